package torrelor.app.NextTransport.cartes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;

import torrelor.app.NextTransport.R;

/**
 * Lists the maps of the city passed in the "optionville" extra. Selection for deletion is kept in
 * each item's checked flag.
 */
public class MapListe extends SherlockListActivity {

	static final String LOG_TAG = "NextTransport";
	
	/**
	 * The activity codes list.
	 */
	public static final int 
	ACTIVITY_MAP0=0;
	public static final int ACTIVITY_MAP1=1;
	public static final int ACTIVITY_MAP2=2;
	
	/**
	 * Options menu ids. They must stay distinct from each other and from android.R.id.home in
	 * onOptionsItemSelected.
	 */
	public static final int HELP_ID = Menu.FIRST + 2;
	
	public static final int PREF_ID = Menu.FIRST;
	public static final int UPDATEMAPS_ID = Menu.FIRST + 1;

	/**
	 *  DATES DE MISE A JOUR DES TUILES DE CARTES
	*/
	public static final String[][] TuilesMajDates = new String[][] {
		{"metro_tram", "2015-04-12"},
		{"agglomeration", "2015-04-12"},
		{"lyon_villeurbanne", "2015-04-12"},
		{"mulhouse_semaine", "2015-04-12"},
		{"mulhouse_soirdim", "2015-04-12"},
		{"strasbourg_reseau_urbain", "2015-04-12"},
		{"strasbourg_schema", "2015-04-12"},
		{"strasbourg_nuit", "2015-04-12"},
		{"vialsace_reseau", "2015-04-12"},
		{"vialsace_ter", "2015-04-12"},
		{"toronto_ttcrideguide", "2015-04-12"}
	};

	private MapListeAdapter mAdapter;
	// Gestion des longs clics dans la liste
	private ActionMode mMode;
 
	ListView mapListeView;
	private String mVille;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.maps_list);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		
		mMode = null;
		mapListeView = getListView();
        // Row highlighting and deletion read MapListeItem.isChecked(), not the ListView's own
        // checked state.
        mapListeView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        
        mapListeView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
        	// Un appui long sur un item le sélectionne et active le mode de sélection,
        	// un second appui annule cette sélection 
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Initialise la sélection 
				if (mAdapter.getItem(position).isChecked()) {
					mAdapter.getItem(position).setChecked(false);
					parent.getChildAt(position).setBackgroundColor(Color.TRANSPARENT);
				} else {
					mAdapter.getItem(position).setChecked(true);
					parent.getChildAt(position).setBackgroundColor(getResources().getColor(R.color.translucent_blue_background));
				}
				
				// Vérifie si on n'a pas besoin de créer le menu
				SparseBooleanArray checked = mAdapter.getCheckedItems();
				// The scan stops at the first selected item.
				boolean hasCheckedElement = false;
				// Vérifie s'il y a au moins un élément de sélectionné
				for (int i = 0; (i < checked.size()) && !hasCheckedElement; i++) {
					hasCheckedElement = checked.valueAt(i);
				}
				// Menu activé s'il y a au moins un élément de sélectionné
				if (hasCheckedElement) {
					if (mMode == null) {
						// Only the first selection starts the action mode. Later long presses just
						// update its title.
						mMode = startActionMode(new ModeCallback());
					}
					int nbChecked = mAdapter.getNbChecked();
					// Gestion de la zone de titre
					switch(nbChecked) {
					case 0 : mMode.setTitle(null); break;
					case 1 : mMode.setTitle(getString(R.string.mes_oneItemSelected)); break;
					// For example, 3 selected items give "3" followed by the mes_itemsSelected
					// text.
					default : mMode.setTitle(nbChecked + getString(R.string.mes_itemsSelected));
					}
				} else {
		            // Si le menu est actif mais qu'il n'y a pas de sélection, supprimer le menu 
					if (mMode != null) {
						// finish() triggers onDestroyActionMode, which clears every selection and
						// resets mMode to null.
						mMode.finish();
					}
				}

				// A long press that selects or unselects is consumed, so it never counts as a tap.
				return true;
			}
		});

		// Lit le nom de la ville
		Bundle extras = getIntent().getExtras(); 
		// A missing extra leaves the city null, which getMapListe rejects.
		mVille = extras != null ? extras.getString("optionville") : null;
		
		// An unknown city throws. Here it is logged, and the list is left empty.
		try {
			getMapListe();
		} catch (Exception e) {
			e.printStackTrace();
			mAdapter = new MapListeAdapter(this, R.layout.alerte_row, new ArrayList<MapListeItem>());
			setListAdapter(mAdapter);
		}
		
	}
	
    //---------------------------------------------
    // Récupère la liste des cartes dans la bonne ville 
    //---------------------------------------------
	public void getMapListe() throws Exception {
	
		// crée une liste vide
		ArrayList<MapListeItem> mItems=new ArrayList<MapListeItem>();
		
		if ("Mulhouse".equalsIgnoreCase(mVille)) {
			
			// Each item's index is its position in mItems, so the order of the add calls fixes the
			// indexes.
			mItems.add(new MapListeItem(MapListe.this, mVille, mItems.size(), getString(R.string.staticTxtMapListTitleMulhouseSemaine), "mulhouse_semaine"));
			mItems.add(new MapListeItem(MapListe.this, mVille, mItems.size(), getString(R.string.staticTxtMapListTitleMulhouseSoirDim), "mulhouse_soirdim"));

		} else if ("Strasbourg".equalsIgnoreCase(mVille)) {
	
			mItems.add(new MapListeItem(MapListe.this, mVille, mItems.size(), getString(R.string.staticTxtMapListTitleStrasbourgSchema), "strasbourg_schema"));
			mItems.add(new MapListeItem(MapListe.this, mVille, mItems.size(), getString(R.string.staticTxtMapListTitleStrasbourgReseauUrbain), "strasbourg_reseau_urbain"));
			mItems.add(new MapListeItem(MapListe.this, mVille, mItems.size(), getString(R.string.staticTxtMapListTitleStrasbourgSchemaNuit), "strasbourg_nuit"));

		} else if ("Vialsace".equalsIgnoreCase(mVille)) {
				
			mItems.add(new MapListeItem(MapListe.this, mVille, mItems.size(), getString(R.string.staticTxtMapListTitleVialsaceReseau), "vialsace_reseau"));
			mItems.add(new MapListeItem(MapListe.this, mVille, mItems.size(), getString(R.string.staticTxtMapListTitleVialsaceTER), "vialsace_ter"));

		} else if ("Toronto".equalsIgnoreCase(mVille)) {
			
			mItems.add(new MapListeItem(MapListe.this, mVille, mItems.size(), getString(R.string.staticTxtMapListTitleTorontoTTCRideGuide), "toronto_ttcrideguide"));

		} else if ("Lyon".equalsIgnoreCase(mVille)) {
			
			mItems.add(new MapListeItem(MapListe.this, mVille, mItems.size(), getString(R.string.staticTxtMapListTitleMetroTram), "metro_tram"));
			mItems.add(new MapListeItem(MapListe.this, mVille, mItems.size(), getString(R.string.staticTxtMapListTitleAgglo), "agglomeration"));
			mItems.add(new MapListeItem(MapListe.this, mVille, mItems.size(), getString(R.string.staticTxtMapListTitleLyonVilleurbanne), "lyon_villeurbanne"));

		} else {
			// Erreur si la ville est inconnue
			throw new Exception("Ville non supportée");
		}
		
		mAdapter = new MapListeAdapter(this, R.layout.alerte_row, mItems);

        setListAdapter(mAdapter);
	
	}

	/**
	 * Vérifie si les cartes ont été mises à jour
	 */
	public void updateMaps() {
		boolean mUpdateFound = false;
		// A separate alert is raised for each map that needs an update. "[CARTE]" in the message
		// is replaced by that map's name.
		for (int i = 0; i < mAdapter.getNbItem(); i++) {
			if (mAdapter.getItem(i).isFirstTuileOlderThanMajDate()) {
				mUpdateFound = true;
				mAdapter.getItem(i).AlertBeforeTraitement(getString(R.string.mes_mapUpdate).replace("[CARTE]", mAdapter.getItem(i).getMapName()), MapListeItem.ACTION_UPDATE);
			}
		}
		// The "no updates" message is shown only when no map at all needs an update.
		if (!mUpdateFound) {
			// Construis l'alerte
			AlertDialog.Builder alt_bld = new AlertDialog.Builder(this); //c'est l'activity qui est appelé
			alt_bld.setTitle(this.getString(R.string.mes_warning)).setMessage(this.getString(R.string.mes_noMapUpdatesFound)).setIcon(R.drawable.logo_36px)
			.setNegativeButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});
			AlertDialog alert = alt_bld.create();
			// Affiche la boite de dialogue
			alert.show();
		}

	}

    //--------------------------------------------
	// Notifie l'adaptateur qu'un changement a eu lieu, rafraichit l'écran
	//--------------------------------------------
	protected void updateStatus() {
		mAdapter.notifyDataSetChanged();
	}

    //-------------------------------------------------
	// Affiche les informations sur les cartes
    //-------------------------------------------------
	public void AlertHelp() {
		// Construis l'alerte
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this); //c'est l'activity qui est appelé
		alt_bld.setTitle(this.getString(R.string.menu_helpApp)).setMessage(this.getString(R.string.mes_aProposCartes)).setIcon(R.drawable.logo_36px)
		.setCancelable(false)
		.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		AlertDialog alert = alt_bld.create();
		// Affiche la boite de dialogue
		alert.show();
	}

	//--------------------
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the rows so status icons changed while the activity was paused are shown.
		updateStatus();
	}

	// **************************************************************************************************************
	// Gestion de l'appui sur une ligne de la liste
	// **************************************************************************************************************
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Log.i("Click", "MapListeAdapter clicked on row "+position);
		// This is the same adapter as mAdapter, set in getMapListe.
		MapListeAdapter mapListeAdapter = ((MapListeAdapter)getListAdapter());
		MapListeItem clickedMap = mapListeAdapter.getItem(position);
		clickedMap.onMapListeItemClick();
	}

   		
	// **************************************************************************************************************
	// **************************************************************************************************************
    // Création du menu principal
	// **************************************************************************************************************
	// **************************************************************************************************************
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem refreshAction = menu.add(Menu.NONE, UPDATEMAPS_ID, 0, R.string.menu_update);
		refreshAction.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		refreshAction.setIcon(R.drawable.ic_menu_refresh);
		
		MenuItem helpAction = menu.add(Menu.NONE, HELP_ID, 0, R.string.menu_helpApp);
		helpAction.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		helpAction.setIcon(R.drawable.ic_menu_help);
		
        return super.onCreateOptionsMenu(menu);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    // Génère l'action pour le bouton "Home" de l'ActionBar 
	    case android.R.id.home:
	    	// Arrete l'activité et retourne sur l'activité précédente
	    	finish();
	    	return true;
	    // Gère l'action pour le bouton MAJ
	    case UPDATEMAPS_ID: 
			updateMaps();
	        return true;
	    case HELP_ID: 
	    	AlertHelp();
	        return true;
	    default:
	        return super.onOptionsItemSelected(item);
	    }
	}

	
	// **************************************************************************************************************
	// Gestion du menu contextuel d'une liste en long clic
	// **************************************************************************************************************
	private final class ModeCallback implements ActionMode.Callback {
        // Menu ids. 
        public static final int DELETE_ID = 1;
        
	      @Override 
	      public boolean onCreateActionMode(ActionMode mode, Menu menu) {
	         // Fournit le menu
	         MenuItem deleteAction = menu.add(Menu.NONE, DELETE_ID, 0, R.string.menu_delete_map);	
				deleteAction.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				deleteAction.setIcon(R.drawable.ic_menu_delete);
	         
	         // Le menu a été créé
	         return true; 
	      }
	      
	      @Override 
	      public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
	         // Pas besoin de préparation
	         return false; 
	      }
	      
	      @Override 
	      public void onDestroyActionMode(ActionMode mode) {
	         // Réinitialiser les sélections lors de la fermeture de l'ActionMode
	    		for (int i = 0; i < mAdapter.getCount(); i++) {	
	    			 getListView().getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
	    			 mAdapter.getItem(i).setChecked(false);
	    		}
	         // mMode is cleared only if the mode ending is the current one.
	         if (mode == mMode) {
	            mMode = null;
	         }
	      }		

	      @Override
	      public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
	         SparseBooleanArray checked = mAdapter.getCheckedItems();
	         // Parcourt les éléments sélectionnés
	         boolean hasCheckedElement = false;
	         // getCheckedItems puts a key for every position 0..n-1, so index i here is also list
	         // position i.
	         for (int i = 0; (i < checked.size()) && !hasCheckedElement; i++) {
                 if (checked.valueAt(i)) {
                     switch (item.getItemId()) {
                         // Suppression des maps sélectionnées
                         case DELETE_ID:
                        	 mAdapter.getItem(i).deleteImage();
                             break;
                     }
                 }
	         }
	         
	         // Ending the mode runs onDestroyActionMode, which clears the selection.
	         mode.finish();
	         return true;
	      }  
	   }
	  
}
