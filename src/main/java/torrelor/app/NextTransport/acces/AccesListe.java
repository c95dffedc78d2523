/*
 * Shows a list of accessibility problems for each transit line and stop, downloaded on a
 * background thread and optionally filtered to the stops of one route, and opens a detail screen
 * for the tapped stop. onCreate installs an empty adapter, then RefreshAccesThread loads data into
 * m_acces_data through getAccesListe and, back on the UI thread, either calls fillData or offers a
 * retry dialog. fillData turns m_acces_data into Indisponibilite rows and writes each stop's row
 * index back with setPos. onListItemClick searches those indexes to map a tapped row back to its
 * line and stop.
 */
package torrelor.app.NextTransport.acces;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import torrelor.app.NextTransport.R;
import torrelor.app.NextTransport.common.TclParseHelper;
import torrelor.app.NextTransport.common.preferences_screen_home;

public class AccesListe extends ListActivity {
	    static final String LOG_TAG = "NextTransport";

	    private static final int OPERATION_GETACCESLISTE=0;
	    /**
	     * Result of the last download: 0 on success, -1 while it runs or after a failure. It is
	     * written on the worker thread and read in the UI-thread callback.
	     */
	    int mGetUrlSuccess;
		private AccesAdapter mAdapter;
		private String mVille;
		private static final int ACTIVITY_ACCESDETAILS =0;
		/**
		 * Request code for the preferences screen. onActivityResult rebuilds the list for this
		 * code and for ACTIVITY_ACCESDETAILS alike.
		 */
		private static int CODE_RETOUR = 1;
		
		//Used menu
		public static final int PREF_ID = Menu.FIRST;
		public static final int ABOUTAPP_ID = Menu.FIRST+1;
		public static final int REFRESHLIST_ID = Menu.FIRST+2;

		ProgressDialog mProgressDialog=null;
		LinearLayout mAcceslist_titlebar;
		private TextView mtitleAccesList;
		private TextView mtitleAccesDetails;
		/**
		 * Data from the last download, or null if it failed. fillData and onListItemClick both
		 * read it, and setPos stores row indexes into it.
		 */
		AccesData m_acces_data=null;
		/**
		 * Route filter taken from the launching intent; the empty string means no filter.
		 */
		String  m_optAccesStr="";
		
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        //NE PAS Afficher la barre de titre de la fenetre
	        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.acces_list);
	        mtitleAccesList = (TextView) findViewById(R.id.titleAccesList);
	        mtitleAccesDetails = (TextView) findViewById(R.id.titleAccesDetails);
			mProgressDialog = new ProgressDialog(this);
			Resources res = getResources(); 

			//Set Ville to display in title
			mVille = "Lyon";

			//Title
			mtitleAccesList.setGravity(Gravity.CENTER_HORIZONTAL);
			mtitleAccesList.setTextColor(getResources().getColor(R.color.solid_white));

			//Info
			mtitleAccesDetails.setGravity(Gravity.RIGHT);
			mtitleAccesDetails.setTextColor(getResources().getColor(R.color.grey));

			//Top Bar
			mAcceslist_titlebar = (LinearLayout) findViewById(R.id.acceslist_title_bar);
			mAcceslist_titlebar.setBackgroundDrawable(res.getDrawable(R.drawable.netrbar9));

	        // The adapter must exist before the download starts, because fillData clears and
	        // refills it rather than creating one.
	        fillDataInit();
	        registerForContextMenu(getListView());

			// Get intent extra data
			String optAccesSeq=null;
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				// Only a non-null extra replaces the default empty filter, so a launch without
				// this extra shows every stop.
				optAccesSeq = extras.getString("AccesArretsSequence");
			}
			if (optAccesSeq != null) {
				m_optAccesStr=optAccesSeq;
			}
			RefreshAccesThread();
			
	        
	    }
	    

		/**
		 * Shows a non-cancelable progress dialog and runs the download on a new thread. Its
		 * UI-thread callback fills the list or offers a retry. Calling it again, from Retry or the
		 * refresh menu, repeats the whole sequence.
		 */
		protected void RefreshAccesThread() {
			//Display progressbar while waiting when getting the list
			mProgressDialog.setTitle(getString(R.string.mes_pleaseWait));;
			mProgressDialog.setMessage(getString(R.string.mes_downloading));
			mProgressDialog.setIcon(R.drawable.logo_36px);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
			
		    new Thread() {  
		        public void run() {  
		        	try {  
		        		mGetUrlSuccess=-1;
		        		Thread.sleep(100);  
		        		mGetUrlSuccess=getAccesListe();
		                // The pause keeps the progress dialog on screen after a fast download; the
		                // list is not filled until it ends.
		                Thread.sleep(2000);  
		            } catch (Exception e) {
		                e.printStackTrace();
		        		mGetUrlSuccess=-1;
		            }  
		            // dismiss the progress dialog  
		            runOnUiThread(new Runnable() {
		            	      public void run() {
		            	    	// onDestroy dismissed the dialog: the screen is gone, show nothing on it.
		            	    	if (!mProgressDialog.isShowing()) return;
		    					if (mGetUrlSuccess==0) {
		    						fillData();
		    					} else {
		    						//Download error display error
		    						AlertNoConnectionRetry(OPERATION_GETACCESLISTE);;
		    					}
		            	    	mProgressDialog.dismiss();
		            	      }
		            	    });
		        }
		    }.start();    
		}	    
	    
	    
		/**
		 * Returns 0 when TclParseHelper produced data and -1 when it returned null. It runs on the
		 * worker thread and replaces m_acces_data before the UI callback reads it.
		 */
		protected int getAccesListe() {
			int erreur=0;
			m_acces_data = TclParseHelper.getTclAcces();
			if (m_acces_data == null) {
				erreur=-1;
			}
			return erreur;
		}	    
	    
	    
		/**
		 * Installs an adapter over an empty list. The refresh menu calls it so the old rows vanish
		 * while the new download runs.
		 */
		private void fillDataInit() {
			ArrayList<Indisponibilite> listIndispo = new ArrayList<Indisponibilite>();
			mAdapter = new AccesAdapter(this, R.layout.acces_row, listIndispo);
			setListAdapter(mAdapter);
		}	    
	    
	    /**
	     * Rebuilds every row from m_acces_data. Without a filter, each stop gets num=j, so only
	     * the first stop of a line (j=0) shows the bold line title. With a filter, each matching
	     * stop gets num=0, so every row shows its line title. Each added stop's adapter index is
	     * saved with setPos for the click lookup.
	     */
	    private void fillData() {
			mAdapter.clear();

			if (m_acces_data != null) {

				String []dataLigne = m_acces_data.getLignesStr();

				/* Optional filter on the given stop sequence */
				String split[];
				split=null;
				if(!m_optAccesStr.equals("")) {
					// Each piece loses its first character; for example "-Bellecour>-Perrache"
					// gives "Bellecour" and "Perrache".
					split = m_optAccesStr.split(">");
					for(int k=0; k<split.length; k++){
						split[k] = split[k].substring(1);
						Log.v(LOG_TAG,"AccesListe - arrets filtre="+split[k]);
					}
					// With a filter, row 0 is always this header with id -1. The count check near
					// the end relies on it.
					mAdapter.add(new Indisponibilite(-1, 1, "Accès :", getString(R.string.mes_ItiDetailcheckAccessListeAccesPb)));
				}
				
				for (int i = 0; i < m_acces_data.getSize(); i++) {
					for (int j = 0; j < m_acces_data.getNumberOfArrets(i); j++) {

						Log.v(LOG_TAG,"AccesListe - add i="+String.valueOf(i));
						if (m_optAccesStr.equals("")) {
							mAdapter.add(new Indisponibilite(m_acces_data.getId(i,j), j, dataLigne[i], m_acces_data.getFormattedArretStr(i,j)));
							m_acces_data.setPos(i,j,mAdapter.getCount()-1);
						} else {
							// A stop matching several pieces is added once, at its first match.
							for(int k=0; k<split.length; k++) {
								// A stop matches when either string contains the other, so a short
								// stop name can match a longer piece and the reverse.
								if( (m_acces_data.getFormattedArretStr(i,j).contains(split[k])) || (split[k].contains(m_acces_data.getFormattedArretStr(i,j))) ) {
									mAdapter.add(new Indisponibilite(m_acces_data.getId(i,j), 0, dataLigne[i], m_acces_data.getFormattedArretStr(i,j)));
									m_acces_data.setPos(i,j,mAdapter.getCount()-1);
									break;
								} else {
									Log.v(LOG_TAG,"AccesListe - refuse="+m_acces_data.getFormattedArretStr(i,j));
								}
							}
						}
						
					}
				}
				
			} else {
				// Placeholder rows used when no data was loaded; no stop position points at them.
				mAdapter.add(new Indisponibilite(0, 0, "titre1", "aucun problème"));
				mAdapter.add(new Indisponibilite(1, 1, "titre2", "houla ca va pas du tout"));
				mAdapter.add(new Indisponibilite(2, 0, "titre3", "bla bla popo"));
				mAdapter.add(new Indisponibilite(3, 0, "titre4", "aucun problème"));
			}


			if (!m_optAccesStr.equals("")) {
				// Only the header was added, so no stop on the route matched. The list is replaced
				// by a single message saying no access problem was found.
				if (mAdapter.getCount()<2) {
					mAdapter.clear();
					mAdapter.add(new Indisponibilite(-1, 1, "Accès :", getString(R.string.mes_ItiDetailcheckAccessNoAccesPb)));
				}
			}

			setListAdapter(mAdapter);
			
	    }
	    
	    
	public void AlertNoConnection() {
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		alt_bld.setMessage(getString(R.string.mes_ConnexionError))
		.setCancelable(false)
		.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		AlertDialog alert = alt_bld.create();
		alert.setTitle("");
		alert.show();
	}
	    
	    
	    
	    
	/**
	 * Offers Retry and Cancel. Retry re-runs the download only when operation equals
	 * OPERATION_GETACCESLISTE; any other value makes it do nothing.
	 */
	public void AlertNoConnectionRetry(final int operation) {
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		alt_bld.setMessage(getString(R.string.mes_ConnexionErrorRetry))
		.setCancelable(false)
		.setPositiveButton(getString(R.string.retry),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				switch (operation) {
				case OPERATION_GETACCESLISTE:
					//Get URL Again
					RefreshAccesThread();
					break;
				}
			}
		}).setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		AlertDialog alert = alt_bld.create();
		alert.setTitle(getString(R.string.mes_warning));
		alert.setIcon(android.R.drawable.ic_dialog_alert);
		alert.show();
	}
	
	    
	    @Override
	    protected void onDestroy() {
	        super.onDestroy();
	        // Dismissing here makes isShowing false, which the pending download callback checks
	        // before it touches the screen.
	        mProgressDialog.dismiss();
	    }



	    
	    @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	    	super.onCreateOptionsMenu(menu);
			MenuItem item;
			item=menu.add(Menu.NONE, REFRESHLIST_ID, 0, getString(R.string.mes_refresh));
			item.setIcon(R.drawable.ic_menu_refresh_old);
			item=menu.add(Menu.NONE, ABOUTAPP_ID, 0, getString(R.string.menu_aboutApp));
			item.setIcon(R.drawable.ic_menu_info_details);
			item=menu.add(Menu.NONE, PREF_ID, 0, getString(R.string.menu_prefscreen));
			item.setIcon(android.R.drawable.ic_menu_preferences);
	    	return true;
	    }	    
	    
	    
		
	    @Override
	    public boolean onMenuItemSelected(int featureId, MenuItem item) {
			boolean result = true;
			switch (item.getItemId()) {
			case PREF_ID:
					Intent intentprefactivity = new Intent(this, preferences_screen_home.class);
					startActivityForResult(intentprefactivity,CODE_RETOUR);
			    	break;
			case ABOUTAPP_ID:
				AlertAbout();
		    	break;
			case REFRESHLIST_ID:
				// Empties the list before downloading again, so rows from the previous data are
				// not shown while the new download runs.
				fillDataInit();
				RefreshAccesThread();
		    	break;
			default:
			    result = super.onMenuItemSelected(featureId, item);
			    break;
			}
		    return result;
	    }	    
	    
	    
	    
	    
	    
	    
	    @Override
	    protected void onListItemClick(ListView l, View v, int position, long id) {
	        super.onListItemClick(l, v, position, id);

	        
	        int idd=-1;
        	int jdd=0; //as we have filter we need to loop to get i,j originals
        	if (m_acces_data != null) {
				// The scan goes over every stop of every line and compares its saved position with
				// the tapped row index. It keeps the last match it finds.
				for (int i = 0; i < m_acces_data.getSize(); i++) {
					for (int j = 0; j < m_acces_data.getNumberOfArrets(i); j++) {
						Log.v(LOG_TAG,"AccesListe - addresseUrl : i,j "+m_acces_data.getUrlDetails(i,j)+","+String.valueOf(i)+","+String.valueOf(j));
						Log.v(LOG_TAG,"AccesListe - m_acces_data.getId(i, j) "+m_acces_data.getId(i, j));
						// break leaves only the inner loop, so later lines are still scanned; if
						// no recorded position equals the clicked row (a header or placeholder
						// row, or no data), idd stays -1 and nothing is opened.
						if (m_acces_data.getPos(i, j) == position) {
			        		idd=i;
			        		jdd=j;
			        		break;
			        	}
					}
				}
        	}
        	if (idd == -1) return;
        
	        Intent i = new Intent(this, AccesDetails.class);
		        
	        String strAdresse = m_acces_data.getUrlDetails(idd,jdd); //as we have filter we need to loop to get i,j originals
	        // The detail screen receives a fixed base address joined to the stop's relative detail
	        // path.
	        i.putExtra("adresse","http://acces.tcl.preprod.navitia.com/"+strAdresse);
	        Log.v(LOG_TAG,"AccesListe - position :"+position);
	        Log.v(LOG_TAG,"AccesListe - id :"+id);
	        Log.v(LOG_TAG,"AccesListe - addresseUrl CurId=http://acces.tcl.preprod.navitia.com/"+strAdresse);
	        Log.v(LOG_TAG,"AccesListe - addresseUrl Idd,Jdd="+idd+","+jdd);
	        startActivityForResult(i,ACTIVITY_ACCESDETAILS);
	    }
	    
	    
	        
	    @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	        super.onActivityResult(requestCode, resultCode, intent);
			// Any return, from the details or the preferences screen, redraws from the data
			// already held; nothing is downloaded again.
			fillData();
	    }	    
	  
	    
	    
	
	public void AlertAbout() {
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		alt_bld.setTitle(getString(R.string.menu_helpApp))
		 .setMessage(getString(R.string.mes_aProposAcces))
		 .setIcon(R.drawable.logo_36px)
		 .setCancelable(false)
		 .setPositiveButton("Ok", 
		 new DialogInterface.OnClickListener() {
			 public void onClick(DialogInterface dialog, int id) {
				 // Close the dialog window
			 }
				}
			 );
		AlertDialog alert = alt_bld.create();
		alert.setTitle(getString(R.string.menu_aboutApp));
		alert.setIcon(R.drawable.logo_36px);
		alert.show();
	}
	
	
	
	
	
	

	/* Checks if external storage is available for read and write */
	public boolean isExternalStorageWritable() {
	    // Only the MEDIA_MOUNTED state counts as writable; read-only and missing media return
	    // false.
	    String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	        return true;
	    }
	    return false;
	}
	
	
	/* Create App Folder in Sdcard */
	private int createSdcardAppFolder() {
		int erreur=0;
		Context lecontext = getBaseContext();
		
		//Check if Folder already exist or not, create it otherwise
		File sdcardfolder = new File(Environment.getExternalStorageDirectory() + getString(R.string.fn_sdcardFolder));
		if(!(sdcardfolder.exists()) && !sdcardfolder.mkdir()) {
				 //Cannot create app folder in Sdcard
				 Toast.makeText(lecontext, getString(R.string.mes_appFolderCreationError),	Toast.LENGTH_SHORT).show();
	             erreur=-1;
	         }
		
		return erreur;
	}
	        	
	
	
	
	
	
	
	
	
	
	
	
	/**
	 * Draws each row as an optional bold-titled line plus a detail text. It reuses convertView
	 * when the list supplies one and inflates acces_row otherwise.
	 */
	public class AccesAdapter extends ArrayAdapter<Indisponibilite> {
		public AccesAdapter(Context context, int textViewResourceId,
				List<Indisponibilite> objects) {
			super(context, textViewResourceId, objects);
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;

			if (view == null) {
				LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.acces_row, null);
			}

			Indisponibilite indispo_text = getItem(position);
			if (indispo_text != null) {
				TextView tvObjet = (TextView) view.findViewById(R.id.textAccesRow);
				
				// Information line
				if (indispo_text.getNum()==0) {
					SpannableString ss = new SpannableString(indispo_text.getObjet());
					// Only the part before the first colon is bold; for "Accès :" the span covers
					// characters 0 to 5.
					ss.setSpan(new StyleSpan(Typeface.BOLD), 0, indispo_text.getObjetLigneTitleLength(), 0);
					tvObjet.setText(ss);
					tvObjet.setVisibility(View.VISIBLE);
				} else {
					tvObjet.setVisibility(View.GONE);					
				}
				
				TextView tvObjet2 = (TextView) view.findViewById(R.id.textAccesRowDetails);
				SpannableString ss2 = new SpannableString(indispo_text.getDetail());
				// The leading newline puts the detail one blank line below the title, or at the
				// top when the title is hidden.
				tvObjet2.setText("\n"+ss2);
			}

			return view;
		}
	}




    /**
     * Holds one list row: objet is the title, detail the body text, num decides whether the title
     * is shown (0 shows it), and id is the stop id, or -1 for header rows.
     */
    public class Indisponibilite {
    private String objet;
    private String detail;
    private int num;
    private int id;
	
    public Indisponibilite(int id,int num,String titre,String detail) {
		super();
    	this.objet = titre;
    	this.detail = detail;
    	this.num = num;
    	this.id = id;
    }
    
    public void setObjet(String objet) {
		this.objet = objet;
	}
	
	public String getObjet() {
		return objet;
	}
	
	/**
	 * Returns the index of the first colon, or the full length when there is none. For example,
	 * "Accès :" gives 6 and "Ligne A" gives 7. The result is used as the end of the bold span.
	 */
	public int getObjetLigneTitleLength() {
		int endofLine;
		endofLine=objet.indexOf(":");
		if (endofLine==-1) {
			endofLine=objet.length();
		}
		return endofLine;
	}

	public String getDetail() {
		return detail;
	}
	
	public int getNum() {
		return num;
	}
	
	public int getId() {
		return id;
	}
}
}
