/*
 * Refreshes widget B like NeTrServiceA refreshes widget A, but reads its route from the widgetb_
 * preference keys and pushes to NeTrAppWidgetProvider4x1B. Each start runs a worker thread: a
 * frame without a query, eight animation frames that pad the first time slot, then a frame with
 * two times from the database. buildUpdate first fills the route fields through getWidgetPrefs.
 * When querying, it then calls getPeriodes for that city and asks HorairesDbAdapter for two times.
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

public class NeTrServiceB extends Service 
{
	//-------------------------------------------
	// VARIABLES
	//-------------------------------------------
	static final String LOG_TAG = "NeTrService";

	/**
	 * Route of widget B, rewritten from preferences by each buildUpdate and read by getPeriodes
	 * and the query. Empty means not set.
	 */
	String mVille = "";
	String mLigne = "";
	String mArret = "";
	String mDirection = "";

	/**
	 * When true, a detail text is built for each time and the logo is hidden.
	 */
	boolean mAfficheTerminus = false;

	//-------------------------------------------
	// Animation logo
	//-------------------------------------------
	@Override
	public void onStart(Intent intent, int startId) 
	{
		Log.i(LOG_TAG, "on start");
		
		// A separate thread keeps the sleeps and the database access off the caller's thread.
		new Thread() {
            @Override
            public void run() 
            {
            	// No query yet: the fallback branch gives the title alone, or nothing if the route
            	// is incomplete, with blank time slots.
            	RemoteViews updateViews = buildUpdate(NeTrServiceB.this, false, 0);

        	    // Push update pour ce widget uniquement
        	    ComponentName thisWidget = new ComponentName(NeTrServiceB.this, NeTrAppWidgetProvider4x1B.class);
        	    AppWidgetManager manager = AppWidgetManager.getInstance(NeTrServiceB.this);
        	    // The ComponentName targets every instance of widget B at once.
        	    manager.updateAppWidget(thisWidget, updateViews);

            	    // Animation: Décalage animation du logo 
            	    for (int kk=1; kk< 25; kk=kk+3) // entre 1 et 22 espaces
            	    {
            	    	try 
            	    	{
							Thread.sleep(50);
						} 
            	    	catch (InterruptedException e) {	e.printStackTrace();}
            	    	// Eight passes (kk = 1, 4, ..., 22) about 50 ms apart write kk spaces into
            	    	// horaire1 and push the same RemoteViews each time, roughly 0.4 s in all.
            	    	String strDecLogo = "";
            	    	for (int k=0; k<kk; k++) strDecLogo = strDecLogo.concat(" ");
						updateViews.setTextViewText(R.id.horaire1, strDecLogo);
            	    	manager.updateAppWidget(thisWidget, updateViews);
            	    }
            	    
    	    		// Données à jour
            	    updateViews = buildUpdate(NeTrServiceB.this, true, 0);
            	    // A fresh RemoteViews with the query replaces the padded frame, so no spaces
            	    // remain in horaire1.
            	    manager.updateAppWidget(thisWidget, updateViews);
            }
        }.start();
		
	}

	//-------------------------------------------
	// Build a widget update 
	//-------------------------------------------
	public RemoteViews buildUpdate(Context context, boolean doQuery, int decalageLogo) 
	{
		Log.v(LOG_TAG, "build update");
		RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.album_appwidget_4x1a);

	    // mise à jour demandée
		String dateUpdateStr = "à "+ DateFormat.format("kk:mm:ss", new Date());
		
		// OK Données access + prefs
		int getWidgetPrefsSuccess = getWidgetPrefs();
		
		// Liste des horaires
		ArrayList<String[]> nextHoraires = null;
		// The database is opened and closed only when querying; the times are looked up for two
		// periods from getPeriodeDuJour with 0 and 1.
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

		// Exactly two entries are required; any other size, or null, shows the fallback texts
		// instead.
		if (nextHoraires != null && nextHoraires.size() == 2)
		{
			// Premier Horaire 
			String label1 = nextHoraires.get(0)[0];
			String horaire1Direction = "";
			if (mAfficheTerminus)
			{
				String labelDetails1 = nextHoraires.get(0)[1];
				
				// For example, the details "... Terminus : Centre" give "label1 - Centre". A
				// marker with nothing after it leaves the detail empty, because split drops the
				// trailing empty string. No marker falls back to the saved direction.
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

			// Clear Logo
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
			// getWidgetPrefs returns -1 when any route part is empty, and then the title is
			// cleared.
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

			// The query ran, so a message explains the missing times: no route selected, or no
			// times found for it. In the first frame these texts stay blank.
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
		mVille = settings.getString("widgetb_ville", "");
		mLigne = settings.getString("widgetb_ligne", "");
		mArret = settings.getString("widgetb_arret", "");
		mDirection = settings.getString("widgetb_direction", "");

		// Get the shared preferences preferences manager
		SharedPreferences settings2 = PreferenceManager.getDefaultSharedPreferences(this);
		// The terminus option lives in the default preferences under widget B's own key.
		mAfficheTerminus = settings2.getBoolean("widgetb_display_terminus", false);

		// Returns -1 if any route value is empty, otherwise 0.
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
	    	// Runs only while HorairesHelper reports no period data initialized; the load below
	    	// runs on every call.
	    	HorairesHelper.checkVersionPeriodes(getBaseContext(), mVille);
	    }
		// The period data are shared by every city, so this widget's city is loaded each time.
		HorairesHelper.loadPeriodes(getBaseContext(), mVille);
		// The result is always 0 and unused by buildUpdate.
		return erreur;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Null here means clients cannot bind; the providers only start the service.
		return null;
	}
}
