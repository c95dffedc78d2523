/*
 * Refreshes widget A from the route saved in preferences. Each start runs a worker thread that
 * pushes a first frame built without a database query, then animates by padding the first time
 * slot with spaces. It then pushes a frame with the next two times read from the database.
 * buildUpdate calls getWidgetPrefs to load city, line, stop, direction and the terminus flag into
 * fields. When asked to query, it also calls getPeriodes to load that city's period data before
 * asking HorairesDbAdapter for two times, so the prefs must be read first.
 */
package torrelor.app.NextTransport.widget;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.Date;

import torrelor.app.NextTransport.R;
import torrelor.app.NextTransport.common.HorairesHelper;
import torrelor.app.NextTransport.horaires.HorairesDbAdapter;

public class NeTrServiceA extends Service 
{
	//-------------------------------------------
	// VARIABLES
	//-------------------------------------------
	static final String LOG_TAG = "NeTrService";

	/**
	 * getWidgetPrefs overwrites these on every buildUpdate call, and buildUpdate and getPeriodes
	 * read them. An empty string means that part of the route is not set.
	 */
	String mVille = "";
	String mLigne = "";
	String mArret = "";
	String mDirection = "";

	/**
	 * Taken from the default preferences. When true, each time gets a detail text and the logo is
	 * hidden.
	 */
	boolean mAfficheTerminus = false;

	//-------------------------------------------
	// Animation logo
	//-------------------------------------------
	@Override
	public void onStart(Intent intent, int startId) 
	{
		Log.i(LOG_TAG, "on start");
		
		// The work runs off the main thread because the animation sleeps and the last frame opens
		// the database. onStart itself returns at once.
		new Thread() {
            @Override
            public void run() 
            {
            	// The first frame has no query, so nextHoraires stays null and buildUpdate takes
            	// its fallback branch. The title shows when the route is complete, and the time
            	// slots are blank.
            	RemoteViews updateViews = buildUpdate(NeTrServiceA.this, false, 0);

        	    // Push update pour ce widget uniquement
        	    ComponentName thisWidget = new ComponentName(NeTrServiceA.this, NeTrAppWidgetProvider4x1A.class);
        	    AppWidgetManager manager = AppWidgetManager.getInstance(NeTrServiceA.this);
        	    // Pushing by ComponentName replaces the views of every instance of widget A, not
        	    // just one id.
        	    manager.updateAppWidget(thisWidget, updateViews);

            	    // Animation: Décalage animation du logo 
            	    for (int kk=1; kk< 25; kk=kk+3) // entre 1 et 22 espaces
            	    {
            	    	try 
            	    	{
							Thread.sleep(50);
						} 
            	    	catch (InterruptedException e) {	e.printStackTrace();}
            	    	// kk takes 1, 4, 7, 10, 13, 16, 19 and 22, giving eight frames about 50 ms
            	    	// apart. Each frame writes kk spaces into horaire1 of the same RemoteViews
            	    	// and pushes it again.
            	    	String strDecLogo = "";
            	    	for (int k=0; k<kk; k++) strDecLogo = strDecLogo.concat(" ");
						updateViews.setTextViewText(R.id.horaire1, strDecLogo);
            	    	manager.updateAppWidget(thisWidget, updateViews);
            	    }
            	    
    	    		// Données à jour
            	    updateViews = buildUpdate(NeTrServiceA.this, true, 0);
            	    // The final frame is rebuilt from scratch, so the spaces written into horaire1
            	    // during the animation do not carry over.
            	    manager.updateAppWidget(thisWidget, updateViews);
            }
        }.start();
		
	}

	//-------------------------------------------
	// Build a widget update 
	//-------------------------------------------
	public RemoteViews buildUpdate(Context context, boolean doQuery, int decalageLogo) 
	{
		// The update stamp, e.g. "à 14:05:09", is taken before the preferences and the database
		// are read.
		Log.v(LOG_TAG, "build update");
		RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.album_appwidget_4x1a);

	    // mise à jour demandée
		String dateUpdateStr = "à "+ DateFormat.format("kk:mm:ss", new Date());
		
		// OK Données access + prefs
		int getWidgetPrefsSuccess = getWidgetPrefs();
		
		// Liste des horaires
		ArrayList<String[]> nextHoraires = null;
		// Without doQuery no database work happens and the fallback branch is certain. The query
		// also runs when getWidgetPrefs returned -1, passing the empty fields as they are.
		if (doQuery)
		{
			// DataBase access
			HorairesDbAdapter mDbHelper = new HorairesDbAdapter(this);
			mDbHelper.open();  	

			// Périodes d'horaires
			getPeriodes();
    	
			// Liste des horaires
			nextHoraires = mDbHelper.getNextHoraires(2, mVille, mLigne, mArret, mDirection,
					HorairesHelper.getPeriodeDuJour(0), HorairesHelper.getPeriodeDuJour(1));
			mDbHelper.close();
		}

		// Only a list of exactly two entries is shown; null, empty, one entry or more than two all
		// go to the else branch. Each entry's [0] is the time label, and [1] is the detail text
		// read only when the terminus option is on.
		if (nextHoraires != null && nextHoraires.size() == 2)
		{
			// Premier Horaire 
			String label1 = nextHoraires.get(0)[0];
			String horaire1Direction = "";
			if (mAfficheTerminus)
			{
				String labelDetails1 = nextHoraires.get(0)[1];
				
				// Example: the details "... Terminus : Gare" split into ["... ", "Gare"], giving
				// "label1 - Gare". If nothing follows the marker, split drops the trailing empty
				// piece, so length is 1 and the detail stays empty. Without the marker, the saved
				// direction is used.
				if (labelDetails1.contains("Terminus : "))
				{
					String[] detailStrTerminus = labelDetails1.split("Terminus : "); 
					if(detailStrTerminus.length>1) horaire1Direction = label1.concat(" - " + detailStrTerminus[1]);
				}
				else horaire1Direction = label1.concat(" - " + mDirection);
			}

			updateViews.setTextViewText(R.id.title1, mVille+" - Ligne "+mLigne+" - "+mArret+" vers "+mDirection);
			updateViews.setTextViewText(R.id.horaire1_debut, "Prochain ");
			updateViews.setTextViewText(R.id.horaire1, label1);
			updateViews.setTextViewText(R.id.horaire1_details, horaire1Direction);

			// Deuxième Horaire 
			String label2 = nextHoraires.get(1)[0];
			String horaire2Direction = "";
			if (mAfficheTerminus)
			{
				String labelDetails2 = nextHoraires.get(1)[1];
				
				if (labelDetails2.contains("Terminus : "))
				{
					String[] detailStrTerminus = labelDetails2.split("Terminus : "); 
					if(detailStrTerminus.length>1) horaire2Direction = label2.concat(" - " + detailStrTerminus[1]);
				}
				else horaire2Direction = label2.concat(" - " + mDirection);
			}

			updateViews.setTextViewText(R.id.horaire2_debut, "Suivant ");
			updateViews.setViewVisibility(R.id.horaire2, View.VISIBLE);
			updateViews.setTextViewText(R.id.horaire2, label2);
			updateViews.setTextViewText(R.id.horaire2_details, horaire2Direction);

			if (mAfficheTerminus)
				updateViews.setViewVisibility(R.id.widget_logo, View.GONE);
			else
				updateViews.setViewVisibility(R.id.widget_logo, View.VISIBLE);

			// Date de mise à jour
			updateViews.setTextViewText(R.id.dateUpdate, dateUpdateStr);

			updateViews.setViewVisibility(R.id.container_horaires, View.VISIBLE);
		}
		else 
		{
			// A nonzero result means at least one route field is empty, so no title is formed.
			if (getWidgetPrefsSuccess != 0)
			{
				updateViews.setTextViewText(R.id.title1, "");
			}
			else
			{
				updateViews.setTextViewText(R.id.title1, mVille+" - Ligne "+mLigne+" - "+mArret+" vers "+ mDirection);
			}
			updateViews.setTextViewText(R.id.horaire1_debut, "");
			updateViews.setTextViewText(R.id.horaire1_details, "");
			updateViews.setTextViewText(R.id.horaire2, "");
			updateViews.setTextViewText(R.id.horaire2_debut, "");
			updateViews.setViewVisibility(R.id.horaire2, View.GONE);

			// With a query, the message tells an incomplete route apart from a complete route that
			// gave no pair of times. Without one, the time text is blank, and that is the frame
			// the animation then pads.
			if (doQuery){
				updateViews.setTextViewText(R.id.horaire1, "Next Transport");
				if (getWidgetPrefsSuccess != 0)
				{
					updateViews.setTextViewText(R.id.horaire2_details, "Aucun favori n'est sélectionné...");
				}
				else
				{
					updateViews.setTextViewText(R.id.horaire2_details, "Aucun horaire.\nVérifiez le favoris.");
				}
				updateViews.setTextViewText(R.id.dateUpdate, "..:..:..");
				updateViews.setViewVisibility(R.id.container_horaires, View.VISIBLE);
			}
			else 
			{
				updateViews.setTextViewText(R.id.horaire1, "");
				updateViews.setTextViewText(R.id.horaire2_details, "");
			}

			updateViews.setViewVisibility(R.id.widget_logo, View.VISIBLE);
		}

		return updateViews;
	}

	//-------------------------------------------
	// Recupère préférences
	//-------------------------------------------
	public int getWidgetPrefs()
	{
		int erreur =0;
		
		// Retrieve the shared preferences.
		SharedPreferences settings = getSharedPreferences( "NeTrPrefsFile", MODE_MULTI_PROCESS);
		// MODE_MULTI_PROCESS has the file reloaded when another process has changed it. Widget A
		// reads the widget_ keys, and NeTrServiceB reads widgetb_ keys from the same file.
		mVille = settings.getString("widget_ville", "");
		mLigne = settings.getString("widget_ligne", "");
		mArret = settings.getString("widget_arret", "");
		mDirection = settings.getString("widget_direction", "");

		// Get the shared preferences preferences manager
		SharedPreferences settings2 = PreferenceManager.getDefaultSharedPreferences(this);
		mAfficheTerminus = settings2.getBoolean("widget_display_terminus", false);

		// Every read has an empty or false default, so missing keys end here as -1 rather than
		// failing; all four values set gives 0.
		if (mVille.length()==0 || mLigne.length()==0 || mArret.length()==0 || mDirection.length()==0)
		{
			erreur = -1;
		}
		
		return erreur;
	}

	//-------------------------------------------
	// Init période data
	//-------------------------------------------
	public int getPeriodes()
	{
		int erreur =0;
		
		//
    	// Périodes d'horaires
    	//
		if (!HorairesHelper.is_mPeriodesDataInitialized())
	    {
	    	// The version check runs only while HorairesHelper reports its period data
	    	// uninitialized.
	    	HorairesHelper.checkVersionPeriodes(getBaseContext(), mVille);
	    }
		// The period data are shared by every city, so this widget's city is loaded each time.
		HorairesHelper.loadPeriodes(getBaseContext(), mVille);
		// Always 0; buildUpdate ignores the result.
		return erreur;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null refuses binding, so the service is only ever started.
		return null;
	}
}
