/*
 * Shows the timetable of one saved favorite, identified by city, line, stop and direction, either
 * as a list of next departures or as an hourly sheet. onCreate reads the favorite's row id and
 * loads its fields into the title. It then asks HorairesHelper.getEtatHoraires for the schedule
 * state. getLastHoraires takes a status string, and its first character decides whether to show
 * stored rows, reload the .dat file into the database, offer deletion or report an error. Database
 * and file work runs on background threads, and view changes made there are posted back with
 * runOnUiThread. The mVille/mLigne/mArret/mDirection fields are shared state read almost
 * everywhere, and a code-1 status rewrites three of them before reloading.
 */
package torrelor.app.NextTransport.horaires;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import torrelor.app.NextTransport.R;
import torrelor.app.NextTransport.common.HorairesHelper;
import torrelor.app.NextTransport.common.UrlHelper;

public class HorairesListe extends SherlockListActivity 
{	
	  /**
	   * Menu item ids. ID_SUBMENU_OVERFLOW is also the starting value of overFlowSubMenuId until
	   * the menu reports the id it really assigned.
	   */
	  public static final int ID_SUBMENU_OVERFLOW = 0;
	    public static final int ID_ACTION_REFRESH = 1;
		public static final int ID_ACTION_DELETE = 2;
	    public static final int ID_ACTION_WIDGETA = 3;
	    public static final int ID_ACTION_WIDGETB = 4;
	    public static final int ID_ACTION_SIGNALERROR = 5;

    public static final String LOG_TAG = "NextTransport";
	/**
	 * Replaced in onCreateOptionsMenu with the "Actions" submenu's id, so onKeyUp can open that
	 * submenu from the hardware menu key.
	 */
	private int overFlowSubMenuId = ID_SUBMENU_OVERFLOW;
	/**
	 * Null until onCreateOptionsMenu runs; onKeyUp checks for that before using it.
	 */
	private Menu optionsMenu;
	private TextView mtitleScheduleList;
	private TextView mtitleScheduleDetails1;
	private TextView mtitleScheduleDetails2;
	private LinearLayout mProgress;
	private TextView mProgressLabel;

    /**
     * Opened in onCreate and closed in onDestroy; the UI thread and the worker threads below both
     * use this one instance.
     */
    private HorairesDbAdapter mDbHelper = null;
    /**
     * Recreated and opened in populateFields; other methods reopen and close it around a single
     * update or delete.
     */
    private FavorisDbAdapter mFavorisDbHelper = null;
	
	/**
	 * Row id of the favorite in the favorites table, taken from saved state first and the
	 * launching intent second.
	 */
	private Long mRowId;
	/**
	 * Key of the displayed schedule, filled by populateFields; it filters database queries and
	 * builds the local .dat file name.
	 */
	String mVille;
	String mLigne;
	String mArret;
	String mDirection;
	String mWalkingDelay;
	String mUrgentDelay;
	String mPeriode;
	
	boolean fastSchedulesProcess;
	/**
	 * How many upcoming departures displayDataSchedules asks for; starts at 60 and is replaced by
	 * the favorite's urgent_delay column.
	 */
	int mNRowsToDisplay;
	
	/**
	 * Tells AlertRetry what its retry button repeats: 0 asks for the schedule state again, 1
	 * clears and reloads the favorite.
	 */
	private static final int
    
    // The operation of the task
    OPERATION_DOWNLOADSCHEDULE = 0,
    OPERATION_OPENSCHEDULES = 1;

	/**
	 * Created only when the hourly-sheet preference is on, which is the only case in which
	 * displayDataFiche uses it.
	 */
	private FicheAdapter mFicheAdapter = null;
	/**
	 * Mirrors the "schedules_display_fiche" preference; true shows the hourly sheet instead of the
	 * next-departures list.
	 */
	private boolean mAffichFich = false;
	/**
	 * Widget flags from the intent; when true, displayDataGeneric stores this schedule for widget
	 * A or B after loading it.
	 */
	Boolean m_optWidget;
	Boolean m_optWidgetb;
	int mGetUrlSuccess;
	
	AlertDialog mAlertDialog = null;
	boolean mImportSchedules = false;

    protected HorairesListeAdapter mHorairesAdapter = null;

	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {

        super.onCreate(savedInstanceState);
        // Must be requested before setContentView; Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        setContentView(R.layout.horaires_list);
        
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
		
		// The progress panel starts visible and is hidden once a list adapter is set or an error
		// path gives up.
		mProgress = (LinearLayout) findViewById(R.id.progress_panel);
		mProgress.setVisibility(View.VISIBLE);
		mProgressLabel = (TextView) findViewById(R.id.progress_large_label);
		
        mtitleScheduleList = (TextView) findViewById(R.id.titleScheduleList);
        mtitleScheduleDetails1 = (TextView) findViewById(R.id.titleScheduleDetails1);
        mtitleScheduleDetails2 = (TextView) findViewById(R.id.titleScheduleDetails2);

        mDbHelper = new HorairesDbAdapter(this);
        mDbHelper.open();

        // A saved "_id" wins over the intent, so a recreated activity keeps the same favorite. An
        // intent with extras but no "_id" yields 0 from getLong, not null.
        mRowId = (savedInstanceState != null && savedInstanceState.containsKey("_id")) ? savedInstanceState.getLong("_id") : null;
        if (mRowId == null) {
            Bundle extras = getIntent().getExtras();
            mRowId = extras != null ? extras.getLong("_id") : null;
        }
        
        Bundle extras = getIntent().getExtras();
        // getBoolean returns false for a missing key, so these are null only when the intent has
        // no extras at all.
        m_optWidget = extras != null ? extras.getBoolean("optionwidget") : null;
        m_optWidgetb = extras != null ? extras.getBoolean("optionwidgetb") : null;

        // Defaults; populateFields, reached through the title display below, overwrites the row
        // count when the favorite is found.
        mNRowsToDisplay = 60;
        fastSchedulesProcess = false;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        mAffichFich = prefs.getBoolean("schedules_display_fiche", false);

        // The adapter starts empty; displayDataFiche clears and refills it with hourly rows on the
        // UI thread.
        if ( mAffichFich == true )
        {
        	mFicheAdapter = new FicheAdapter(this, R.layout.horaires_row,
        			new ArrayList<Fiche>());      	
        }

        // load data to display
        displayTitleData();

		/** Check if schedules already exists and downloads, if necessary */
		HorairesHelper.getEtatHoraires(this, mVille, mLigne, mArret, mDirection);
        
    }
    
    public void getLastHoraires( final Context baseContext, final String retour )
    {

    	new Thread() 
    	{
            public void run() 
            { 
        		
        		/** Load periods */
        		 HorairesHelper.loadPeriodes(  getBaseContext(), mVille );            	   
                
            	   
            	   
               // Codes: '0' unchanged, '1' renamed, '2' updated, '3' deletion offered, '8' unknown
               // schedule, '9' connection error; any other value goes to default.
               switch ( retour.charAt(0) )
               {
                // No changes
                case '0':
               	
               		displayDataGeneric();
               						
               	break;    
               	
                // The schedule has been modified: line, stop and direction are replaced
                case '1':
                
               		// Needs at least five pieces; indexes 2, 3 and 4 carry the new line, stop and
               		// direction.
               		String parseStr[] = retour.split("_-_");
               		Log.v( LOG_TAG, "retour :" + retour + ", parseStr.length :" + parseStr.length );
               		
               		if( parseStr.length > 4 )
               		{
	               		runOnUiThread(new Runnable() 
	                	{
		                    public void run() 
		                    {
		                        String retourStr = getString(R.string.mes_horaireModifie);
		                        Toast.makeText( baseContext, retourStr, Toast.LENGTH_LONG).show();
		                    }
		                });       		
	               		
	               		
	               		/** Delete existing data in db */
	               		DeleteScheduleFile();
	               		// File and rows are removed under the old key before the fields change;
	               		// doing it after the renaming would target the new key and leave the old
	               		// data behind.
	               		mDbHelper.deleteAllAdaptedSchedules(mVille, mLigne, mArret, mDirection);
	               		
	               		
	          			mLigne = parseStr[2];
	          			mArret = parseStr[3];
	          			mDirection = parseStr[4];
	          			
	          			/** Refresh the favorite */
	          			mFavorisDbHelper.open();
	          			String libelleFav = mLigne.toString() + " : " + mArret.toString() + " vers " + mDirection.toString();
	          						
	          			
	          			mFavorisDbHelper.updateFavori( mRowId, libelleFav, mVille, mLigne, mArret, mDirection , 5, 5 );
	          			if (mFavorisDbHelper != null) {
	          				mFavorisDbHelper.close();
	          			}
	                  
	          			try 
	          			{
	        				// Downloads the file under the new name if it is absent and fills the
	        				// database; any failure offers a retry that clears and reloads the
	        				// favorite.
	        				insertSchedulesInDb(); 
	        				           								
	        			} 
	          			catch (Exception e) 
	        			{
	        				e.printStackTrace();
        					runOnUiThread(new Runnable() 
                        	{
                        	    public void run() 
                        	    {
                        	    	AlertRetry(OPERATION_OPENSCHEDULES);
                        	    }
        					});
	        			}
               		}
               		else
               		{
	               		// Too few pieces: an error toast is shown, and the schedule is still
	               		// displayed under its unchanged key.
	               		runOnUiThread(new Runnable() 
	                	{
		                    public void run() 
		                    {
		                        String retourStr = getString(R.string.mes_horaireERR) ;
		                        Toast.makeText( baseContext, retourStr, Toast.LENGTH_LONG).show();
		                    }
		                });
               		}
	                       	    
               		/** display data */
               		displayDataGeneric();
               	break;            
                    
              // The schedule has been updated
                case '2':
                
	               	/** Refresh schedule */
	               	runOnUiThread(new Runnable() 
	            	{
	                    public void run() 
	                    {
	                        String retourStr = getString(R.string.mes_horaireMAJ);
	                        Toast.makeText(baseContext, retourStr, Toast.LENGTH_LONG).show();
	                                                                       
	                    }
	                });       		
               		
               		/** Delete existing data in db */
               		DeleteScheduleFile();
               		// Deleting the file matters: insertSchedulesInDb downloads only when the file
               		// is missing, so this forces a fresh copy.
               		mDbHelper.deleteAllAdaptedSchedules(mVille, mLigne, mArret, mDirection);              		
               		
               		/** Insert new data into db */
      			
        			try 
        			{
        				// Display runs only after a successful insert; on failure the retry dialog
        				// replaces it.
        				insertSchedulesInDb(); 
				              								
        				/** display data */
        				displayDataGeneric();
        				
        			} 
        			catch (Exception e) 
        			{
        				e.printStackTrace();
    					runOnUiThread(new Runnable() 
                    	{
                    	    public void run() 
                    	    {
                    	    	AlertRetry(OPERATION_OPENSCHEDULES);
                    	    }
    					});
        			}
               	break; 
               	
               	// 3 is the delete schedule process
               	case '3':
               	
               		// Codes '3' and '8' open the same confirmation with different messages; No
               		// redisplays the schedule, Yes deletes the favorite and closes.
               		runOnUiThread(new Runnable() 
               		{
               			public void run() 
               			{
               				alertBeforeDelete( getString(R.string.mes_horaireSupprime) );
               			}
               		});               
               	break;          	
               
               	// 8 is the schedule not known case
               	case '8':

	               	runOnUiThread(new Runnable() 
	                {
	                    public void run() 
	                    {
	                    	alertBeforeDelete( getString(R.string.mes_horaireInconnu) );
	                    }
	                });     
               	break;
                    
                // A connexion error occures
                case '9':
                	runOnUiThread(new Runnable() 
                	{
                	    public void run() 
                	    {
                	        String retourStr = getString(R.string.mes_horaireERR);
                	        Toast.makeText(baseContext, retourStr, Toast.LENGTH_LONG).show();
                	    }
                	});
                	
                	// An existing schedule file is taken to mean the rows were loaded earlier, so
                	// they are shown. Without it, one "no schedule" entry fills the list.
                	if( isScheduleFileExist() == false )
                	{
                		runOnUiThread(new Runnable() 
                		{
                			public void run() 
                			{
                				mProgress.setVisibility(View.INVISIBLE);
                				String[] aStr = new String[1];
                				aStr[0] = getString(R.string.no_horaire);
                				setListAdapter( new ArrayAdapter<String>(HorairesListe.this, android.R.layout.simple_list_item_1, aStr ));
                			}
                		});
                	}
                	else
                		displayDataGeneric();
                break;
                
                // A timeout or another error occurs
                default:
                	// A literal "TIMEOUT", compared ignoring case, offers a retry that asks for
                	// the state again. Other values toast an error, and without a file they only
                	// hide the progress panel, leaving the list empty.
                	if( retour.equalsIgnoreCase( "TIMEOUT" ) )
                	{
                    	runOnUiThread(new Runnable() 
                    	{
                    	    public void run() 
                    	    {
                    	    	AlertRetry(OPERATION_DOWNLOADSCHEDULE);
                    	    }
                    	});
                	}
                	else
                	{
                		runOnUiThread(new Runnable() 
                    	{
                    	    public void run() 
                    	    {
                    	        String retourStr = getString(R.string.mes_horaireERR);
                    	        Toast.makeText(baseContext, retourStr, Toast.LENGTH_LONG).show();
                    	    }
                    	});
                		
                		if( isScheduleFileExist() == false )
						{
                			runOnUiThread(new Runnable() 
                			{
                				public void run() 
                				{
                					mProgress.setVisibility(View.INVISIBLE);
                				}
                			});
						}         		
                		else
                			displayDataGeneric();
  
                	}
                	break;
            }             	                    	

            }
    
        }.start();

    }	
      
    /**
     * Saves the current key under the widget_* entries and confirms on the UI thread, since the
     * background display thread calls this too. It returns 0 in every case.
     */
    public int setWidgetA()
    {
    	int erreur = 0;
    	
    	addModifyPrefEntry( "widget_ville", mVille );
    	addModifyPrefEntry( "widget_ligne", mLigne );
    	addModifyPrefEntry( "widget_arret", mArret );
    	addModifyPrefEntry( "widget_direction", mDirection );
    	
	    runOnUiThread(new Runnable() 
	    {
	        public void run() 
	        {
	        	AlertWidgetIsSet();
	        }
	    });
    	
    	return erreur;
    }

    /**
     * Same as setWidgetA but writes the widgetb_* entries.
     */
    public int setWidgetB()
    {
    	int erreur = 0;
    	
    	addModifyPrefEntry( "widgetb_ville", mVille );
    	addModifyPrefEntry( "widgetb_ligne", mLigne );
    	addModifyPrefEntry( "widgetb_arret", mArret );
    	addModifyPrefEntry( "widgetb_direction", mDirection );
    	
	    runOnUiThread(new Runnable() 
	    {
	        public void run() 
	        {
	        	AlertWidgetIsSet();
	        }
	    });
    	
    	return erreur;
    }

    public void SignalError()
    {
     	// Builds a send intent whose text names the current city, line, stop, direction and date,
     	// and lets the user pick an app.
     	Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
     	 
     	//define plain text format 
     	emailIntent.setType("plain/text");
     	 
     	//define the to emailaddress 
     	emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
     	new String[] { "contact@mail.example" });
     	 
     	//define the subject of the email 
     	emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Next Transport: bug");
     	 
     	//Text message 
        String plainText = "Bonjour, \n\nj'ai rencontré un problème avec l'horaire suivant :\n" +
        "Ville: villeReplace\n" +
        "Ligne: ligneReplace\n" +
        "Arret: arretReplace\n" +
        "Direction: directionReplace\n" +
        "Date: dateReplace\n";
        
        // Each placeholder word in the template is swapped for the matching field value.
        plainText = plainText.replace("villeReplace", mVille);
        plainText = plainText.replace("ligneReplace", mLigne);
        plainText = plainText.replace("arretReplace", mArret);
        plainText = plainText.replace("directionReplace", mDirection);
        
		Calendar c = Calendar.getInstance(); 
		// Calendar.MONTH counts from 0, hence the +1; parts are not zero-padded, so the fifth of
		// March is written with -3-5 at the end.
		String date = String.valueOf(c.get(Calendar.YEAR)) + "-" +
						String.valueOf(c.get(Calendar.MONTH) + 1) + "-" +
						String.valueOf(c.get(Calendar.DAY_OF_MONTH));
		
		plainText = plainText.replace("dateReplace", date);
		
		plainText = plainText.concat( "\n\nDétails: \n\n\n" );
		
     	emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, plainText); 
     	 
     	//need this to prompts email client only 
     	startActivity(Intent.createChooser(emailIntent, "Send mail..."));

    }
    
    /**
     * Writes one string into the "NeTrPrefsFile" preferences file. MODE_MULTI_PROCESS makes the
     * file be reloaded when another process has changed it, and commit writes synchronously.
     */
    public void addModifyPrefEntry( String typeParam, String valParam )
    {
    	SharedPreferences settings = getSharedPreferences( "NeTrPrefsFile",
    			MODE_MULTI_PROCESS );
    	SharedPreferences.Editor editor = settings.edit();
    	editor.putString( typeParam, valParam );	     	
    	editor.commit();   
    }
	  
    /**
     * Confirmation shown after a widget is set; its Ok button finishes the activity.
     */
    public void AlertWidgetIsSet()
    {
    	AlertDialog.Builder alt_bld = new AlertDialog.Builder( HorairesListe.this );

    	alt_bld.setMessage(getString(R.string.widget_hasbeen_set))
        .setCancelable(false)
        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int id) {
            	 finish();
            }
        });
    	
    	AlertDialog alert = alt_bld.create();
    	// Title for AlertDialog
    	alert.setTitle("Widget");
    	// Icon for AlertDialog
    	alert.setIcon(R.drawable.logo_36px);
    	alert.show(); 
    }

    /**
     * Informational dialog; its Ok button only dismisses it.
     */
    public void AlertNoConnection()
    {
    	AlertDialog.Builder alt_bld = new AlertDialog.Builder( HorairesListe.this );

    	alt_bld.setMessage( getString(R.string.mes_ConnexionError) )
        .setCancelable(false)
        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int id) {

            }
        });
    	
    	AlertDialog alert = alt_bld.create();
    	// Title for AlertDialog
    	alert.setTitle("");
    	alert.show(); 
    }
    
    /**
     * Picks the message from operation: 0 gives the connection message, 1 the open-schedules
     * message, anything else the generic error. Retry repeats that operation; cancel shows one "no
     * schedule" row and hides the progress panel.
     */
    public void AlertRetry(final int operation)
    {
    	String message = getString(R.string.mes_error);
    	if( operation == OPERATION_DOWNLOADSCHEDULE )
    		message = getString(R.string.mes_ConnexionErrorRetry);
    	else if( operation == OPERATION_OPENSCHEDULES )
    		message = getString(R.string.mes_OpenSchedulesErrorRetry);
    	
    	AlertDialog.Builder alt_bld = new AlertDialog.Builder( HorairesListe.this );

    	alt_bld.setMessage( message )
        .setCancelable(false)
        .setPositiveButton( getString(R.string.retry), new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int id) {
            	
            	 if( operation == OPERATION_DOWNLOADSCHEDULE )
            		 HorairesHelper.getEtatHoraires( HorairesListe.this, mVille, mLigne, mArret, mDirection ); 
            	 else if( operation == OPERATION_OPENSCHEDULES )
             		 reinitializeFavorite();
            }
        })
        .setNegativeButton( getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
           	
					mProgress.setVisibility(View.INVISIBLE);
			        String[] aStr = new String[1];
			        aStr[0] = getString(R.string.no_horaire);
			        setListAdapter( new ArrayAdapter<String>(HorairesListe.this, android.R.layout.simple_list_item_1, aStr ));
					
           }
       });
    	
    	AlertDialog alert = alt_bld.create();
    	// Title for AlertDialog
    	alert.setTitle( getString(R.string.mes_error) );
    	// Icon for AlertDialog
    	alert.setIcon(android.R.drawable.ic_dialog_alert);
    	alert.show(); 
    }
    
    
    /**
     * Sets the loading label, then reads the database on a new thread in whichever layout the
     * preference chose.
     */
    private void displayDataGeneric()
    {
		setProgressLabel( getString( R.string.mes_horaireLoading ) );
       	
        new Thread() 
        { 
            public void run() 
            {	
         	   if( mAffichFich == true )
               	   displayDataFiche( mVille, mLigne, mArret, mDirection );
                else
                	displayDataSchedules( mVille, mLigne, mArret, mDirection );
         	   
         	   // Widget saving comes after the display call, so its dialog is posted after the
         	   // list update.
         	   if( m_optWidget == true )
         		   setWidgetA();
         	   
         	   if( m_optWidgetb == true )
         		   setWidgetB();
            }	
        }.start();          	
    }
    

    /**
     * Queries on the calling worker thread. The adapter is built and set on the UI thread, which
     * is also where the progress panel is hidden.
     */
    private void displayDataSchedules( String ville, String ligne, String arret, String direction )
    {
        final ArrayList<String[]> nextHoraires = mDbHelper.getNextHoraires( mNRowsToDisplay, ville, ligne, arret, direction,
        		HorairesHelper.getPeriodeDuJour(0),
        		HorairesHelper.getPeriodeDuJour(1));
        
    	runOnUiThread(new Runnable() 
    	{
            public void run() 
            {	
		        mHorairesAdapter = new HorairesListeAdapter( HorairesListe.this, R.layout.horaires_row, nextHoraires );
		        setListAdapter( mHorairesAdapter );
		        mProgress.setVisibility(View.GONE);
            }
        });
    }
    
    /**
     * Builds one row per hour that has departures, from the schedules matching today's period and
     * day code.
     */
    @SuppressWarnings("unchecked")
	private void displayDataFiche( String ville, String ligne, String arret, String direction )
    { 
    	Calendar c = Calendar.getInstance();
        int dayJour = c.get(Calendar.DAY_OF_WEEK);
        // A holiday result of 1 maps today to Calendar.SUNDAY. A result of 2 maps it to code 10,
        // and any other result keeps the real weekday.
        if( HorairesHelper.isJourFerie(c.get(Calendar.DATE), c.get(Calendar.MONTH)+1, mVille) == 1 )
        	dayJour = Calendar.SUNDAY;
        else if( HorairesHelper.isJourFerie(c.get(Calendar.DATE), c.get(Calendar.MONTH)+1, mVille) == 2 )
        	dayJour = 10;

        /** Query data in the database*/
        Cursor schedulesCursor = mDbHelper.fetchAdaptedSchedulesFiche( ville, ligne, arret, direction, 
        		HorairesHelper.getPeriodeDuJour(0), String.valueOf(dayJour) );
    	// Ties the cursor to the activity lifecycle so the activity deactivates and closes it.
    	startManagingCursor(schedulesCursor);
    	
    	// Twenty-four buckets indexed by hour; the hour column must lie in 0..23 because it is
    	// used directly as the index.
    	final ArrayList[] fiches = new ArrayList[24];
    	for( int i = 0; i < 24; i++ )
    	{
    		fiches[i] = new ArrayList();
    	}
    	
    	/** Loop on the cursor */
		for( int i = 0; i < schedulesCursor.getCount(); i++ )
		{
    		schedulesCursor.moveToPosition(i);
    	
			int hour = schedulesCursor.getInt(schedulesCursor.getColumnIndex("hour"));
			int minute = schedulesCursor.getInt(schedulesCursor.getColumnIndex("minute"));
			fiches[hour].add(minute);
		}
		
		String[] ficheStr = new String[24];
		// The rows are built here and handed to the adapter on the UI thread.
		final ArrayList<Fiche> lignesFiche = new ArrayList<Fiche>();

		String tmpStr = "";
		// Hours 4 to 23 are listed first and 0 to 3 last, so departures after midnight appear
		// after 23h.
		for( int i = 4; i < 24; i++ )
		{
			Collections.sort(fiches[i]);
			ficheStr[i] = "";
			for( int ii = 0; ii < fiches[i].size(); ii++ )
			{
				tmpStr = String.valueOf(fiches[i].get(ii));
				
				// Pads single-digit minutes, e.g. 5 becomes "05".
				if( tmpStr.length() < 2 )
					tmpStr = "0".concat(tmpStr);
				
				// Each minute is followed by four spaces, e.g. minutes [30, 5] sort to "05    30
				// ".
				ficheStr[i] = ficheStr[i].concat(String.valueOf(tmpStr).concat("    "));
			}
			
			// Hours with no departures get no row. A row's id is the hour, num 0 marks it for a
			// bold title, and its title reads like "7h".
			if( fiches[i].size() > 0 )
			{
				ficheStr[i] = ficheStr[i].concat( "\n\n" );
	    		lignesFiche.add( new Fiche( i, 0, String.valueOf(i).concat("h"), ficheStr[i] ) );				
			}
		}
		
		for( int i = 0; i < 4; i++ )
		{
			Collections.sort(fiches[i]);
			ficheStr[i] = "";
			for( int ii = 0; ii < fiches[i].size(); ii++ )
			{				
				tmpStr = String.valueOf(fiches[i].get(ii));
				
				if( tmpStr.length() < 2 )
					tmpStr = "0".concat(tmpStr);
				
				ficheStr[i] = ficheStr[i].concat(String.valueOf(tmpStr).concat("    "));
			}		
			
			if( fiches[i].size() > 0 )
			{
				ficheStr[i] = ficheStr[i].concat( "\n\n" );
	    		lignesFiche.add( new Fiche( i, 0, String.valueOf(i).concat("h"), ficheStr[i] ) );		                          		
			}
		}
		
		/** set list */
		runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				// Adapter contents change only here on the UI thread; the worker thread passes
				// them in through the final list.
				mFicheAdapter.clear();
				for( Fiche fiche : lignesFiche )
					mFicheAdapter.add( fiche );
				setListAdapter( mFicheAdapter );	

				// Reloads the favorite, so the title follows a rename made by getLastHoraires.
				displayTitleData();
		
				mProgress.setVisibility(View.GONE); 
			}
		});
    }

    
    /**
     * Loads the favorite and fills the three title views, blanking any missing part. If the
     * favorite is absent or unreadable, the first view shows a reading message instead. It touches
     * views, so it runs on the UI thread.
     */
    private void displayTitleData()
    {
        // set title
        try 
        {
 			populateFields();
 			 	
 			if( mLigne != null )
 	        	mtitleScheduleList.setText( getString(R.string.ligne) + " " + mLigne );
 	        else
 	        	mtitleScheduleList.setText("");
 			
 			if( mArret != null )
 				mtitleScheduleDetails1.setText( mArret );
	        else
	        	mtitleScheduleDetails1.setText("");

 			if( mDirection != null )
 				mtitleScheduleDetails2.setText( getString(R.string.itidetailsStrVers) + " " + mDirection );
 	        else
 	        	mtitleScheduleDetails2.setText("");
 		} 
        catch (Exception e) 
 		{
 			e.printStackTrace();

 			mtitleScheduleList.setText( getString(R.string.mes_favorisReading) );
 			mtitleScheduleDetails1.setText("");
 			mtitleScheduleDetails2.setText("");
 		}				 
    }
    
    /**
     * Empties the list, deletes the local file and rows on a worker thread, then asks for the
     * schedule state again on the UI thread. The next load therefore starts without local data.
     */
    private void reinitializeFavorite()
    {
		mProgress.setVisibility(View.VISIBLE);					
		setListAdapter(null);
		
		new Thread() 
        { 
            public void run() 
            {	

        		try
        		{
    				DeleteScheduleFile();
        			
        			mDbHelper.deleteAllAdaptedSchedules(mVille, mLigne, mArret, mDirection);
        		}
        		catch (Exception e)
        		{
        			e.printStackTrace();
        		}
            	runOnUiThread(new Runnable() 
            	{
                     public void run() 
                     {	        			
           	          HorairesHelper.getEtatHoraires(  HorairesListe.this, mVille, mLigne, mArret, mDirection );           

                     }
            	});
            }
        }.start();

    }
    
    
    /**
     * Reloads the rows for the current key from the local .dat file, downloading it first when it
     * is missing.
     */
    private void insertSchedulesInDb() throws Exception
    {
    	mDbHelper.deleteAllAdaptedSchedules(mVille, mLigne, mArret, mDirection);
    	
    	// One read call fills this buffer; positions it does not reach keep the zero character.
    	char[] inputBuffer = new char[131070];
    	int nlist = 0;
    	
        String filename = ( "horaires_-_" + mVille.toString() +
        		"_-_" + mLigne.toString() + "_-_" + mArret.toString() +
        		"_-_" + mDirection.toString() + ".dat" );
	
        // A slash would split the path, so it becomes "_rrr_"; URL encoding then follows, with "+"
        // turned into "%20". Example: line "1/2" gives "..._-_1_rrr_2_-_...".
        filename = filename.replace("/", "_rrr_");
        
		filename = URLEncoder.encode( filename, "UTF-8" ).replace("+", "%20");
        
        File sdcardfile = new File( Environment.getExternalStorageDirectory() + getString(R.string.fn_sdcardFolder) + "/" + filename );
        
        if( !sdcardfile.exists() )
        {
            String fileString = 
            		getString(R.string.url_folder) +
            		mVille.toString() + "/" +
            		filename;
     
    		setProgressLabel( getString(R.string.mes_horaireDownloading) );

    		UrlHelper.downloadFile( fileString, sdcardfile );
        }
        
		setProgressLabel( getString(R.string.mes_horaireFilling) );
		
		InputStream fIn = new FileInputStream( sdcardfile );
		InputStreamReader isr = new InputStreamReader(fIn);
		
		isr.read(inputBuffer);
		String dataListHoraires = new String( inputBuffer );
		String dataListLignes[] = dataListHoraires.split("\n");
		// The last piece is dropped; it is the text after the final newline, which holds the
		// unused zero-filled rest of the buffer.
		nlist = dataListLignes.length - 1;
		
        try {
    	// The inserts commit together. endTransaction in finally undoes them unless
    	// setTransactionSuccessful was reached, and since the old rows were deleted first, a parse
    	// error leaves none for this key.
    	mDbHelper.beginTransaction();
    	for( int kligne = 0; kligne < nlist; kligne++ )
		{
			// Lines starting with "//" are skipped.
			if( !dataListLignes[kligne].startsWith( "//" ) )
			{
				// Fields are separated by ">>": [0] stored as is, [1] day digits, [2] hour, [3]
				// minute, [4] optional note.
				String[] sData = dataListLignes[kligne].split( ">>" );

				int sHour = Integer.parseInt( sData[2] );
				int sMinute = Integer.parseInt( sData[3] );
				
				String dayString = "?";
				
				// Day label from digits as Calendar numbers them: 7 gives "sam.", 1 "dim.", 2
				// "sem.", checked in that order. "A>>23456>>7>>5" gives "sem. - A - 7h5", the
				// minute unpadded.
				if( sData[1].contains(String.valueOf(Calendar.SATURDAY)) )
					dayString = "sam.";
				else if( sData[1].contains(String.valueOf(Calendar.SUNDAY)) )
					dayString = "dim.";
				else if( sData[1].contains(String.valueOf(Calendar.MONDAY)) )
					dayString = "sem.";  
				
				StringBuilder detailsString = new StringBuilder();
				detailsString.append( dayString );
				detailsString.append( " - " );
				detailsString.append( sData[0] );
				detailsString.append( " - " );
				detailsString.append( sData[2] );
				detailsString.append( "h" );
				detailsString.append( sData[3] );
				
				// Add note to string
				if( sData.length >= 5 && !sData[4].equalsIgnoreCase("") )
				{
					detailsString.append( "\n" );
					detailsString.append( "Note : " );
					detailsString.append( sData[4] );
				}			
					
				mDbHelper.insertSchedule("", detailsString.toString(), mVille, mLigne, mArret, mDirection,
						sData[0], sData[1], sHour, sMinute);		

			}
    	}		
    	mDbHelper.setTransactionSuccessful();
        } finally {mDbHelper.endTransaction();}
    }
    
    
    /**
     * Fills the key and delays from the favorite row when mRowId is set; a missing row throws,
     * leaving the fields unchanged.
     */
    private void populateFields() throws Exception 
	{
        mFavorisDbHelper = new FavorisDbAdapter(this);
        mFavorisDbHelper.open();
        if (mRowId != null) 
        {
            Cursor note = mFavorisDbHelper.fetchFavori(mRowId);
            if( note == null || note.getCount() < 1 )
            	throw new Exception( "Favoris non trouvé" );

            mVille = note.getString(
            		note.getColumnIndexOrThrow("ville"));
            mLigne = note.getString(
            		note.getColumnIndexOrThrow("ligne"));
            mArret = note.getString(
            		note.getColumnIndexOrThrow("arret"));
            mDirection = note.getString(
            		note.getColumnIndexOrThrow("direction"));
            mWalkingDelay = note.getString(
            		note.getColumnIndexOrThrow("walking_delay"));
            mUrgentDelay = note.getString(
            		note.getColumnIndexOrThrow("urgent_delay"));
            
            // urgent_delay must be numeric; otherwise parseInt throws, and displayTitleData
            // catches that.
            mNRowsToDisplay = Integer.parseInt(mUrgentDelay);
     	}
        
        if (mFavorisDbHelper != null) {
        	mFavorisDbHelper.close();
		}
    }
    
    /**
     * Closes the schedules database; a failure while closing is only printed.
     */
    @Override
    protected void onDestroy()
    {
    	Log.v( LOG_TAG, "entering schedules ondestroy" );
    	
        super.onDestroy(); 

      	try
    	{
    		if( mDbHelper != null )
    		{
	    		mDbHelper.close();
    		}
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) 
    {
    	// The hardware menu key opens the "Actions" submenu instead of the standard menu, once the
    	// menu exists.
    	if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_UP
                && optionsMenu != null) 
        {
            MenuItem bar = optionsMenu.findItem(overFlowSubMenuId);

            if (bar != null) 
            {
                optionsMenu.performIdentifierAction(overFlowSubMenuId, 0);
                return true;
            }
        }
    	return super.onKeyUp(keyCode, event);
    }

    /**
     * Refresh always sits on the action bar. Submenu items sort by their order values, so delete
     * (2) lists above the widget and report items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        MenuItem refresh = menu.add(Menu.NONE, ID_ACTION_REFRESH, 1, R.string.menu_refresh);
        refresh.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        refresh.setIcon(R.drawable.ic_menu_refresh);
        
        SubMenu sub = menu.addSubMenu(Menu.NONE, ID_SUBMENU_OVERFLOW, 2, "Actions");

        sub.add(Menu.NONE, ID_ACTION_WIDGETA, 3, R.string.menu_widgetfavorite);
        sub.add(Menu.NONE, ID_ACTION_WIDGETB, 4, R.string.menu_widgetfavoriteB);
        sub.add(Menu.NONE, ID_ACTION_SIGNALERROR, 5, R.string.menu_signalError);
        sub.add(Menu.NONE, ID_ACTION_DELETE, 2, R.string.menu_deleteDb);
        
        MenuItem subMenuItem = sub.getItem();

        subMenuItem.setIcon(R.drawable.ic_menu_moreoverflow);
        subMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        
        // Keeps the id the menu really assigned, for onKeyUp.
        overFlowSubMenuId = subMenuItem.getItemId();
        optionsMenu = menu; 

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Called on the UI thread. No redisplays the stored schedule; Yes deletes the local file, the
     * rows and the favorite, then closes the activity.
     */
    public void alertBeforeDelete( String message )
	{
    	AlertDialog.Builder alt_bld = new AlertDialog.Builder( HorairesListe.this );
		
        alt_bld
        .setTitle( getString(R.string.mes_pleaseWait) )
        .setMessage( message )
        .setIcon( R.drawable.logo_36px )
        .setCancelable(false)
        .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int id) {
                      
         		displayDataGeneric();
         		
            }
        })
        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                   	    
        		/** Delete existing data in db */
	       		DeleteScheduleFile();
	      		mDbHelper.deleteAllAdaptedSchedules(mVille, mLigne, mArret, mDirection);
	      		
	           	/** Delete the favorite */
        		mFavorisDbHelper.open();
        		mFavorisDbHelper.deleteFavori(mRowId);
        		if (mFavorisDbHelper != null) {
     			mFavorisDbHelper.close();
	    		}
	          	finish();
        	}
       });

       AlertDialog alert = alt_bld.create();
       alert.show(); 	
	}   

    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        boolean handled = true;

		switch (item.getItemId()) 
		{
			// Handle item selection
			case ID_ACTION_REFRESH:
				// Refresh re-reads the database only; it does not ask for the schedule state
				// again.
				mProgress.setVisibility(View.VISIBLE);					
				setListAdapter(null);
				
				displayDataGeneric();
				return true;
				
			case ID_ACTION_DELETE:
				// The delete action clears the local file and rows and asks for the state again;
				// the favorite itself stays.
				reinitializeFavorite();
				return true;				

			// The action-bar home button, enabled as up in onCreate, closes this screen.
			case android.R.id.home:
				this.finish();
				return true;
				
			case ID_ACTION_WIDGETA:
				setWidgetA();
				return true;

			case ID_ACTION_WIDGETB:
				setWidgetB();
				return true;	
				
			case ID_ACTION_SIGNALERROR:
				SignalError();
				return true;				

			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}

        return handled;
    }

    
    /**
     * One hourly-sheet row: id is the hour, objet the bold title such as "7h", detail the minute
     * string; num 0 makes the title visible.
     */
    public class Fiche
    {
    	private String objet;
    	private String detail;
    	private int num;
    	private int id;
    	
    	public Fiche ( int id, int num, String objet, String detail )
    	{
    		this.objet = objet;
    		this.detail = detail;
    		this.num = num;
    		this.id = id;
    	}
    	public void setObjet( String s )
    	{
    		objet = s;
    	}
    	public String getObjet()
    	{
    		return objet;
    	}  
    	
    	/**
    	 * Length of the bold part: up to the first ':' or the whole title, so "7h" gives 2.
    	 */
    	public int getObjetLigneTitleLength()
    	{
    		return objet.indexOf(":")==-1 ? objet.length() : objet.indexOf(":");
    	}    	
    	
    	public String getDetail()
    	{
    		return detail;
    	} 
    	
    	public int getNum()
    	{
    		return num;
    	} 
    	
    	public int getId()
    	{
    		return id;
    	}     	
    }
    
    // Liste de fiches
	
	public class FicheAdapter extends ArrayAdapter<Fiche> 
	{

		public FicheAdapter(Context context, int textViewResourceId, List<Fiche> objects) 
		{
			super(context, textViewResourceId, objects);
		}

		/**
		 * Reuses the recycled view when given and inflates one otherwise. A num of 0 shows the
		 * bolded title and any other value hides it. Details are set with a leading newline.
		 */
		@Override
		public View getView(int position, View v, ViewGroup parent) 
		{
			View view = v;
			if (view == null) 
			{
					LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
					view = vi.inflate(R.layout.horaires_row, null);
			}
			final Fiche fiche = getItem(position);
			if ( fiche != null ) 
			{
				TextView tvObjet = (TextView) view.findViewById(R.id.textScheduleRow);
				
				if( fiche.getNum() == 0 )
				{
		    		SpannableString ss = new SpannableString(fiche.getObjet());
		    		ss.setSpan( new StyleSpan(Typeface.BOLD), 0, fiche.getObjetLigneTitleLength(), 0); 
		            tvObjet.setText(ss);
		            tvObjet.setVisibility(View.VISIBLE);
				}				
					else
						tvObjet.setVisibility(View.GONE);
				
				tvObjet = (TextView) view.findViewById(R.id.textScheduleDetails);
				
	    		SpannableString ss2 = new SpannableString(fiche.getDetail());
	            tvObjet.setText( "\n" + ss2 );
			}
			return view;
		}

	}   
	
	/**
	 * Uses the same name rules as insertSchedulesInDb; the two must match for this check to find
	 * the downloaded file.
	 */
	public boolean isScheduleFileExist()
	{
        String filename = ( "horaires_-_" + mVille.toString() +
        		"_-_" + mLigne.toString() + "_-_" + mArret.toString() +
        		"_-_" + mDirection.toString() + ".dat" );
	
        filename = filename.replace("/", "_rrr_");
        
        try 
        {
			// UTF-8 is always supported by Java, so this catch is not reached in practice.
			filename = URLEncoder.encode( filename, "UTF-8" ).replace("+", "%20");
        } 
        catch (UnsupportedEncodingException e) 
        {
			e.printStackTrace();
		}
        
        File sdcardfile = new File( Environment.getExternalStorageDirectory() + getString(R.string.fn_sdcardFolder) + "/" + filename );
        
        return sdcardfile.exists();
	}
	
	/**
	 * Returns false when no file was deleted, for example because none existed; the callers ignore
	 * the result.
	 */
	public boolean DeleteScheduleFile()
	{
        String filename = ( "horaires_-_" + mVille.toString() +
        		"_-_" + mLigne.toString() + "_-_" + mArret.toString() +
        		"_-_" + mDirection.toString() + ".dat" );
	
        filename = filename.replace("/", "_rrr_");
        
        try 
        {
			filename = URLEncoder.encode( filename, "UTF-8" ).replace("+", "%20");
        } 
        catch (UnsupportedEncodingException e) 
        {
			e.printStackTrace();
		}
        
        File sdcardfile = new File( Environment.getExternalStorageDirectory() + getString(R.string.fn_sdcardFolder) + "/" + filename );        
        
        return sdcardfile.delete();
	}
	
	/**
	 * Callable from any thread; the label change is posted to the UI thread.
	 */
	public void setProgressLabel( final String label )
	{
        HorairesListe.this.runOnUiThread(new Runnable() 
        {
            public void run() 
            {	
    			mProgressLabel.setText( label );
            }
        });
	}
}
