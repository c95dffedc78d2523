/*
 * Android list screen for the user's saved favourites (stop, line and direction) in one city, each
 * opening its timetable in HorairesListe or its editor in FavorisModif. The city comes from the
 * "optionville" extra and filters both the database query and the timetable file names. Returning
 * from any child activity refreshes the list through fillData, which also offers to create a
 * favourite when the list is empty. Bulk delete and reset work runs on a worker thread behind a
 * non-cancellable progress dialog, then rebuilds the app folder on external storage and copies the
 * bundled villes resource into it as villes.dat.
 */
package torrelor.app.NextTransport.horaires;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URLEncoder;

import torrelor.app.NextTransport.R;
import torrelor.app.NextTransport.common.HorairesHelper;

/**
 * List activity built on ActionBarSherlock, so the options menu uses the library's Menu types
 * while the context menu uses the platform's.
 */
public class FavorisListe extends SherlockListActivity{
	/**
	 * Request codes for startActivityForResult; onActivityResult ignores them and refreshes the
	 * list for every one.
	 */
	private static final int ACTIVITY_CREATE = 0;
    private static final int ACTIVITY_EDIT = 1;
    private static final int ACTIVITY_SCHEDULES = 2;
	
	/**
	 * Context and action ids are distinct values from Menu.FIRST upward, so one id never maps to
	 * two handlers; only the overflow submenu uses the fixed id 0.
	 */
	private static final int ID_CONTEXT_DELETE = Menu.FIRST + 1;
	private static final int ID_CONTEXT_EDIT = Menu.FIRST + 2; 
	private static final int ID_CONTEXT_WIDGETA = Menu.FIRST + 4;
	private static final int ID_CONTEXT_WIDGETB = Menu.FIRST + 7;
	private static final int ID_SUBMENU_OVERFLOW = 0;
	private static final int ID_ACTION_INSERT = Menu.FIRST + 0;
	private static final int ID_ACTION_DELETE_ALL = Menu.FIRST + 8;
	private static final int ID_ACTION_REINIT = Menu.FIRST + 3;
	public static final int ID_ACTION_SETTINGS = Menu.FIRST + 5;
	public static final int ID_ACTION_HELP = Menu.FIRST + 6;
	
	/**
	 * Replaced by the submenu item's real id in onCreateOptionsMenu, and read by onKeyUp to open
	 * the overflow from the hardware menu key.
	 */
	private int overFlowSubMenuId = ID_SUBMENU_OVERFLOW;
	/**
	 * Stays null until the first onCreateOptionsMenu call; onKeyUp checks for null before using
	 * it.
	 */
	private Menu optionsMenu;
    
    private FavorisDbAdapter mDbHelper;
    LinearLayout mNotelist_titlebar;
    /**
     * City filter passed to the favourites query, to FavorisModif and into schedule file names; it
     * is null when the intent has no extras.
     */
    private String mVille;
    
    /**
     * One dialog instance shared by deleteAllFavoris and reinitFavoris, reconfigured with a new
     * message on each call.
     */
    ProgressDialog mProgressDialog = null;
    boolean mReinitSchedulesSuccess = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favoris_list); 
        
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true); 
        
        Bundle extras = getIntent().getExtras();
        // Without extras the city stays null and is passed to fetchFavorisByVille as is.
        mVille = (extras != null) ? extras.getString("optionville") : null;
        
        mProgressDialog = new ProgressDialog(this); 
        
        mDbHelper = new FavorisDbAdapter(this);
        // The database must be open before the widget lookup and fillData below; it is closed only
        // in onDestroy.
        mDbHelper.open();  
           
        // Launch from a widget: a non-empty "optionwidget" string names the widget, whose
        // favourite opens straight in HorairesListe. The same key goes out as a boolean false, so
        // the incoming and outgoing extras differ in type. If no row matches, the list is shown as
        // usual.
        String favWidget = (extras != null) ? extras.getString("optionwidget") : null;
        if(favWidget != null && favWidget.length() != 0) 
        {	  
        	Long favoriRowId = mDbHelper.getFavorisIdFromWidget(favWidget);
        	if(favoriRowId != null)
    		{
    			Intent i = new Intent(getBaseContext(), HorairesListe.class);
                i.putExtra("optionwidget", false);	// retour impossible dans l'écran
                i.putExtra("_id", favoriRowId);
                startActivityForResult(i, ACTIVITY_SCHEDULES);
    		}
        }
        
        // The list is filled even after the widget path starts HorairesListe, so this screen is
        // ready underneath when that activity returns.
        fillData();
        registerForContextMenu(getListView());
    }
    
    // Demande la confirmation avant la réinitialisation des horaires
    public void AlertReinitSchedules(){
    	// The positive button calls deleteAllFavoris, the same work as the delete-all
    	// confirmation. The builder title is replaced by mes_warning when the dialog is created.
    	AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		AlertDialog alert;
		alt_bld.setTitle(getString(R.string.mes_pleaseWait))
			   .setMessage(getString(R.string.mes_ReinitSchedulesMessage20100714))
			   .setIcon(R.drawable.logo_36px)
			   .setPositiveButton("Ok", 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id){
						deleteAllFavoris();
					}
				}
			)
			.setNegativeButton(getString(R.string.cancel), 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
    		  		}
				}
			);
		alert = alt_bld.create();
		alert.setTitle(getString(R.string.mes_warning));
		alert.setIcon(R.drawable.logo_36px); 
		alert.show();
    }
    
    // Demande la confirmation avant la suppression des horaires
    public void AlertBeforeDeleteAllFavoris(){    	
    	// Reached from the delete-all action. "Yes" starts the background deletion and "No" just
    	// dismisses the dialog.
    	AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		AlertDialog alert;
		alt_bld.setTitle(getString(R.string.mes_pleaseWait))
			   .setMessage(getString(R.string.mes_ConfirmDeleteFavoris))
			   .setIcon(R.drawable.logo_36px)
			   .setPositiveButton(getString(R.string.yes), 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id){
						deleteAllFavoris();
					}
				}
			)
			.setNegativeButton(getString(R.string.no), 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
    		  		}
				}
			);
		alert = alt_bld.create();
		alert.setTitle(getString(R.string.mes_warning));
		alert.setIcon(R.drawable.logo_36px); 
		alert.show();
    }

    public void alertReinitializationDone(){
    	// Shown by reinitFavoris on the UI thread after its worker finishes; the title is again
    	// overridden to mes_warning.
    	AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		AlertDialog alert;
		alt_bld.setTitle(getString(R.string.mes_pleaseWait))
			.setMessage(getString(R.string.mes_ReinitFavorisDone))
			.setIcon(R.drawable.logo_36px)
			.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id){
					}
				}
			);
	
		alert = alt_bld.create();
		alert.setTitle(getString(R.string.mes_warning));
		alert.setIcon(R.drawable.logo_36px); 
		alert.show();
	}

    
    /**
     * The cursor is handed to startManagingCursor so the activity deactivates and requeries it
     * with its own lifecycle. Each call builds a new adapter over a fresh query. Because
     * onActivityResult calls this after every child activity, the creation prompt returns each
     * time the user comes back to an empty list.
     */
    private void fillData() {
    	// Get all of the notes from the database and create the item list
        Cursor notesCursor = mDbHelper.fetchFavorisByVille(mVille);
        startManagingCursor(notesCursor);
        String[] from = new String[] { "title" };
        int[] to = new int[] { R.id.textNoteRow };
        
        // Now create an array adapter and set it to display using our row
        SimpleCursorAdapter notes = 
            new SimpleCursorAdapter(this, 
            		R.layout.favoris_row, notesCursor, from, to);
        setListAdapter(notes);
        
        // Empty means the city filter matched no rows; the prompt's "Oui" leads to createFavori.
        if(notes.isEmpty()) AlerteWouldYouCreateNote();
    }
    
    /**
     * Unlike the edit path, no "_id" extra is sent, only the city.
     */
    private void createFavori() {
        Intent i = new Intent(this, FavorisModif.class);
        i.putExtra("optionville", mVille);
        startActivityForResult(i, ACTIVITY_CREATE);
    }
    
    /**
     * The dialog is non-cancellable so the list can't be used while files and tables are being
     * removed. On the worker thread, all four steps share one try, so an exception in any of them
     * skips the remaining ones, including the folder rebuild. The dialog is still dismissed and
     * the list reloaded, which can trigger the empty-list prompt.
     */
    public void deleteAllFavoris(){     
        mProgressDialog.setTitle(this.getString(R.string.mes_pleaseWait));
		mProgressDialog.setMessage(this.getString(R.string.mes_schedulesDeleting));
		mProgressDialog.setIcon(R.drawable.logo_36px);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
		
		Thread thread = new Thread() 
		{
			@Override
		  	public void run()
			{	
				try{					
					// suppression de tous les Favoris et des notes
					HorairesHelper.deleteSchedulesFiles(FavorisListe.this, mVille);
					HorairesHelper.deleteNotes(FavorisListe.this);
					HorairesHelper.deleteSchedules(FavorisListe.this);
					createSdcardAppFolder();
				} catch(Exception e){
    				e.printStackTrace();
    			}
				
    			// Dismissing the dialog and rebinding the list touch views, so they are posted to
    			// the UI thread rather than run on the worker.
    			runOnUiThread(new Runnable(){
    				 public void run(){ 	    				
    					mProgressDialog.dismiss();
    					fillData();
    				 }
    			});
    		}
		};
		thread.start();
    }
    
    /**
     * Differs from deleteAllFavoris: the notes are kept, the period files are removed as well, and
     * a completion dialog appears before the list reloads. The menu action calls it with no
     * confirmation.
     */
    public void reinitFavoris(){     
        mProgressDialog.setTitle(this.getString(R.string.mes_pleaseWait));
		mProgressDialog.setMessage(this.getString(R.string.mes_reinit));
		mProgressDialog.setIcon(R.drawable.logo_36px);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
		
		Thread thread = new Thread() 
		{
			@Override
		  	public void run()
			{	
				// As in deleteAllFavoris, the first exception aborts the remaining steps but the
				// UI callback still runs.
				try{	
					// suppression de tous les horaires
					HorairesHelper.deleteSchedulesFiles(FavorisListe.this, mVille);
					HorairesHelper.deleteSchedules(FavorisListe.this);
					HorairesHelper.deletePeriodeFiles(FavorisListe.this);
					createSdcardAppFolder();
				} catch(Exception e){
    				e.printStackTrace();
    			}
				
    			runOnUiThread(new Runnable(){
    				 public void run(){ 	    				
    					mProgressDialog.dismiss();
    					alertReinitializationDone();
    					fillData();
    				 }
    			});
    		}
		};
		thread.start();
    }
    
    public boolean DeleteScheduleFile(String ligne, String arret, String direction){ 
		// The name is "horaires_-_" then city, line, stop and direction joined by "_-_", then
		// ".dat". Slashes become "_rrr_" before URL encoding, and the encoder's "+" for spaces
		// becomes "%20". Example: city Lyon, line C3, stop "Part Dieu", direction "A/B" gives
		// horaires_-_Lyon_-_C3_-_Part%20Dieu_-_A_rrr_B.dat. The one-argument URLEncoder.encode
		// uses the platform default charset.
		String noteFileName = URLEncoder.encode(("horaires_-_"+mVille.toString()+"_-_"+ligne.toString()+"_-_"+arret.toString()+"_-_"+direction.toString()+".dat").replace("/", "_rrr_")).replace("+", "%20");
		File sdcardfile = new File(Environment.getExternalStorageDirectory()+getString(R.string.fn_sdcardFolder)+"/"+noteFileName);
		// File.delete returns false when no such file exists; the only caller here ignores the
		// result.
		return sdcardfile.delete();
	}
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		mDbHelper.close();
	}
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event){
    	//respond to menu hard key presses.
    	boolean handled = false;
    	// With the action bar, the hardware menu key opens the overflow submenu through its saved
    	// id. Until the menu is built, or if it lacks that item, the key falls through to the
    	// default handling.
    	if (keyCode == KeyEvent.KEYCODE_MENU 
    		&& event.getAction() == KeyEvent.ACTION_UP 
    		&& optionsMenu != null 
    		&& optionsMenu.findItem(overFlowSubMenuId)!=null) {
    		optionsMenu.performIdentifierAction(overFlowSubMenuId, 0);
    		handled = true;
    	} 
    	else {
    		handled = super.onKeyUp(keyCode, event);
    	}
    	return handled;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// The "add" action always shows as an icon in the bar; everything else goes under the
    	// overflow submenu.
    	final MenuItem addAction = menu.add(Menu.NONE, ID_ACTION_INSERT, 1, R.string.menu_insert_favori);
    	addAction.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    	addAction.setIcon(R.drawable.ic_menu_add);
    	
    	// add sub_menu
    	SubMenu subMenu = menu.addSubMenu(Menu.NONE, ID_SUBMENU_OVERFLOW, 2, "Actions");  
    	subMenu.add(Menu.NONE, ID_ACTION_REINIT, 2, R.string.menu_reinitSchedules);
    	subMenu.add(Menu.NONE, ID_ACTION_DELETE_ALL, 3, R.string.menu_suppressSchedules);
    	subMenu.add(Menu.NONE, ID_ACTION_HELP, 4, R.string.menu_helpApp);  
    
    	// add sub menu overflow Item
    	MenuItem subMenuItem = subMenu.getItem();
    	subMenuItem.setIcon(R.drawable.ic_menu_moreoverflow);
    	subMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    	// The id is read back from the created item rather than assumed, then used by onKeyUp.
    	overFlowSubMenuId = subMenuItem.getItemId(); // save for easy access later
    	optionsMenu = menu;
    	
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean handled = true;
        switch (item.getItemId()) {
        // Up navigation, enabled in onCreate, just closes this screen.
        case android.R.id.home:
			finish();
			break;
        case ID_ACTION_INSERT:
            createFavori();
            break;
        // Reset starts immediately, while delete-all below goes through a confirmation dialog
        // first.
        case ID_ACTION_REINIT:
        	reinitFavoris();
        	break;
        case ID_ACTION_DELETE_ALL:
        	AlertBeforeDeleteAllFavoris();
        	break;
        case ID_ACTION_HELP:
        	AlertAbout();
        	break;
        default:
        	handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The order values, not the call order, decide placement: the two widget entries (0 and 1)
        // come before edit (2) and delete (3).
        menu.add(ContextMenu.NONE, ID_CONTEXT_EDIT, 2, R.string.edit_favori);
        menu.add(ContextMenu.NONE, ID_CONTEXT_DELETE, 3, R.string.menu_delete_favori);
        menu.add(ContextMenu.NONE, ID_CONTEXT_WIDGETA, 0, R.string.menu_widgetfavorite);
        menu.add(ContextMenu.NONE, ID_CONTEXT_WIDGETB, 1, R.string.menu_widgetfavoriteB);
    }

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
        switch (item.getItemId()) {
        // The favourite's line, stop and direction are read before its row is deleted, because
        // they name the schedule file and the adapted schedules to remove afterwards. If the
        // lookup throws, the "none" defaults are used, and the row is still deleted.
        case ID_CONTEXT_DELETE: {
        	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        	
        	String ligne = "none";
        	String arret = "none";
        	String direction = "none";
        	try{
	        	Cursor note = mDbHelper.fetchFavori(info.id);
	             startManagingCursor(note);
	             ligne = note.getString(note.getColumnIndexOrThrow("ligne"));
	             arret = note.getString(note.getColumnIndexOrThrow("arret"));
	             direction = note.getString(note.getColumnIndexOrThrow("direction"));
				
        	} catch (SQLException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
     	
        	// supprimer le Favori
        	mDbHelper.deleteFavori(info.id);
        	
        	// supprimer le fichier Horaire associé, si besoin
        	DeleteScheduleFile(ligne, arret, direction);
        	
        	// supprimer les note associées dans la base de notes
        	HorairesDbAdapter schedDbHelper = new HorairesDbAdapter(this);
            // A separate schedules adapter is opened and closed around this single delete, scoped
            // by city, line, stop and direction.
            schedDbHelper.open(); 
            schedDbHelper.deleteAllAdaptedSchedules(mVille, ligne, arret, direction);
            schedDbHelper.close();              
        	
            // Rebinds the list so the deleted row disappears; an emptied list brings up the
            // creation prompt.
            fillData();
            return true;
        }
        case ID_CONTEXT_EDIT: { 
        	// Editing passes the row id as a long along with the city, and the result comes back
        	// through onActivityResult.
        	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        	
        	Intent i = new Intent(this, FavorisModif.class);
            i.putExtra("_id", info.id);
            i.putExtra("optionville", mVille);
            startActivityForResult(i, ACTIVITY_EDIT);

            return true;
        }
        case ID_CONTEXT_WIDGETA:
        	{
        		// The city check reads the saved preference "ville", defaulting to "Lyon", not the
        		// mVille extra of this screen. Only Lyon, Mulhouse and Strasbourg proceed; any
        		// other city only shows a toast.
        		SharedPreferences settings = getBaseContext().getSharedPreferences("NeTrPrefsFile", Context.MODE_PRIVATE);
             	String paramVille = settings.getString("ville", "Lyon");        	
            	
	            //Checks if city is Lyon, Mulhouse or Strasbourg
	            if(!paramVille.equals("Lyon") && !paramVille.equals("Mulhouse") && !paramVille.equals("Strasbourg")) Toast.makeText(getBaseContext(), getString(R.string.widget_notavailable_ville), Toast.LENGTH_SHORT).show();
        		else
        		{
        			AdapterView.AdapterContextMenuInfo infoWidgetA = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        			// Widget A is marked by the boolean extra "optionwidget" set to true.
        			Intent intent = new Intent(this, HorairesListe.class);
        			intent.putExtra("_id", infoWidgetA.id);
        			intent.putExtra("optionwidget", true);
        			startActivityForResult(intent, ACTIVITY_SCHEDULES);
        		}
        	}
            return true;
        case ID_CONTEXT_WIDGETB:
        	{
        		SharedPreferences settings = getBaseContext().getSharedPreferences("NeTrPrefsFile", Context.MODE_PRIVATE);
             	String paramVille = settings.getString("ville", "Lyon");        	
            	
	            //Checks if city is Lyon, Mulhouse or Strasbourg
	            if(!paramVille.equals("Lyon") && !paramVille.equals("Mulhouse") && !paramVille.equals("Strasbourg")) Toast.makeText(getBaseContext(), getString(R.string.widget_notavailable_ville), Toast.LENGTH_SHORT).show();
        		else
        		{
        			AdapterView.AdapterContextMenuInfo infoWidgetB = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        			// Widget B uses a different key, "optionwidgetb", instead of a different value
        			// under "optionwidget".
        			Intent intent = new Intent(this, HorairesListe.class);
        			intent.putExtra("_id", infoWidgetB.id);
        			intent.putExtra("optionwidgetb", true);
        			startActivityForResult(intent, ACTIVITY_SCHEDULES);
        		}
        	}
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // A normal tap opens the timetable with "optionwidget" false; the id is the row id the
        // cursor adapter supplies.
        Intent i = new Intent(this, HorairesListe.class);
        i.putExtra("_id", id);
        i.putExtra("optionwidget", false);
        startActivityForResult(i, ACTIVITY_SCHEDULES);
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	    super.onActivityResult(requestCode, resultCode, intent);
	    // Every child activity may have changed favourites, so the list is reloaded whatever the
	    // request or result code.
	    fillData();
	}
    
    public void AlertAbout(){
    	// Not cancellable, so only Ok closes it; the builder title is replaced by menu_aboutApp.
    	AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		AlertDialog alert;
		alt_bld.setTitle(getString(R.string.menu_helpApp))
			   .setMessage(getString(R.string.mes_aProposHoraires))
			   .setIcon(R.drawable.logo_36px)
			   .setCancelable(false)
			   .setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id){
    		  		}
				}
			);
		alert = alt_bld.create();
		alert.setTitle(getString(R.string.menu_aboutApp));
		alert.setIcon(R.drawable.logo_36px); 
		alert.show();
	}
    
    public void AlerteWouldYouCreateNote(){
    	// Non-cancellable, so the user must choose: "Oui" opens the creation screen and "Non"
    	// leaves the empty list.
    	AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		AlertDialog alert;
		alt_bld.setTitle(getString(R.string.menu_aboutApp))
			   .setMessage(getString(R.string.mes_noFavoritesWouldYouCreate))
			   .setIcon(R.drawable.logo_36px)
			   .setCancelable(false)
			   .setPositiveButton(getString(R.string.staticTxtBtOui),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id){
    		  			// Action on "Oui" click
    		  			createFavori();
    		  		}
				}
			)
			.setNegativeButton(getString(R.string.staticTxtBtNon),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id){
    		  		}
				}
			);
		alert = alt_bld.create();
		alert.setTitle(getString(R.string.menu_aboutApp));
		alert.setIcon(R.drawable.logo_36px); 
		alert.show();
	}
    
    // Checks if external storage is readable and writable
  	public boolean isExternalStorageWritable() {
  	    // Only MEDIA_MOUNTED counts as writable, so storage mounted read-only, or missing, returns
  	    // false.
  	    boolean DISK_AVAILABLE = false;
  	    String state = Environment.getExternalStorageState();
  	    if (Environment.MEDIA_MOUNTED.equals(state)) {
  	    	DISK_AVAILABLE = true;
  	    }
  	    return DISK_AVAILABLE;
  	}
      
	// Creates application folder on memory card if needed
	private int createSdcardAppFolder()
	{
		// Returns -1 when the folder is missing and mkdir fails, after a toast. Otherwise
		// villes.dat is copied, but the copy's result is ignored and 0 is returned. mkdir creates
		// only the last path level, so the parent must already exist. Called from the worker
		// threads of deleteAllFavoris and reinitFavoris.
		int erreur = 0;
		Context lecontext = this.getBaseContext();
		File sdcardfolder = new File(Environment.getExternalStorageDirectory()+getString(R.string.fn_sdcardFolder));
		 
	    //Create application folder
	    if (!sdcardfolder.exists() && sdcardfolder.mkdir() == false){
	    	Toast toast = Toast.makeText(lecontext, getString(R.string.mes_appFolderCreationError), Toast.LENGTH_SHORT);
	        toast.show();
	        erreur = -1;
	    }
	    else 
	    {
	    	// copier le fichier des villes dans le dossier
	    	createSdcardFile1();
	    }
	    
	    return erreur;
	}
      
	// Creates application file villes.dat on memory card if needed
	private int createSdcardFile1()
	{
	    // The resource is read with a single read call into a 32768-char buffer, so the copy holds
	    // at most what that one call returns. If the resource is empty, read returns -1, the
	    // String constructor throws, and the catch returns -1 after a toast. Reader and writer use
	    // the platform default charset.
	    int erreur = 0;
	    Context lecontext = this.getBaseContext();

	    char[]     inputBuffer = new char[32768];
	    String     data = null;
	
	    // lecture du fichier des villes dans raw
	    try{
	    	InputStream fIn = lecontext.getResources().openRawResource(R.raw.villes);
		    InputStreamReader isr = new InputStreamReader(fIn);
		    int nbRead = isr.read(inputBuffer);
		    isr.close();
		    data = new String(inputBuffer, 0, nbRead);
	    }
	    catch(Exception ex){
	    	ex.printStackTrace();
	    	Toast toast = Toast.makeText(lecontext, getString(R.string.mes_trajetNotReaded), Toast.LENGTH_SHORT);
	        toast.show();
	        return -1;
	    }
	
	    File sdcardfolder = new File(Environment.getExternalStorageDirectory()+getString(R.string.fn_sdcardFolder));
	    File sdcardfile;
	    FileOutputStream fOut = null;
	    OutputStreamWriter osw = null;
	
	    // Reports -1 without writing anything when the app folder is absent.
	    if (!sdcardfolder.exists()){
	        erreur = -1;
	    }
	    else {
		    //Create villes.dat file
		    sdcardfile = new File(Environment.getExternalStorageDirectory()+getString(R.string.fn_sdcardFolder)+"/"+"villes.dat");
		     
		    // The copy is made only when villes.dat does not exist; an existing file is left as it
		    // is, whatever its content.
		    if (!sdcardfile.exists()){
		        try {
		        	sdcardfile.createNewFile();
		        } catch (IOException ex) {
		        	ex.printStackTrace();
		        	Log.e("IOException",getString(R.string.mes_appFolderCreationError));
		        	return -1;
		        }
		        try {
		            fOut = new FileOutputStream(sdcardfile);
		            osw = new OutputStreamWriter(fOut);
		            osw.write(data);
		            osw.flush();
		        } 
		        catch (Exception ex) {
		        	ex.printStackTrace();
		            Toast.makeText(lecontext, getString(R.string.mes_appFolderCreationError),Toast.LENGTH_SHORT).show();
		            erreur = -1;
		        }  
		        finally {
		            // The writer is closed before the stream it wraps; a close failure is reported
		            // the same way as a write failure.
		            try
		            {
		                osw.close();
		                fOut.close();
		            }
		            catch (IOException ex) {
		            	ex.printStackTrace();
		                Toast.makeText(lecontext, getString(R.string.mes_appFolderCreationError),Toast.LENGTH_SHORT).show();
		                erreur = -1;
		            }
		        }
		    }
	    }
	
	    return erreur;
	}
}
