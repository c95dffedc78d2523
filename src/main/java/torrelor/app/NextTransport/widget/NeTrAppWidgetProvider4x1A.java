/*
 * Builds the default view of widget A and wires its taps. On each system update it pushes a
 * default layout to every given widget id and points the refresh button at a broadcast back to
 * this same provider. It points the widget body at the main activity, then starts NeTrServiceA to
 * fill in real data. When the refresh broadcast returns, onReceive starts the same service, so
 * both paths end with NeTrServiceA rewriting the views.
 */
package torrelor.app.NextTransport.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import torrelor.app.NextTransport.NeTrMain;
import torrelor.app.NextTransport.R;

public class NeTrAppWidgetProvider4x1A extends AppWidgetProvider 
{
	//-------------------------------------------
	// VARIABLES
	//-------------------------------------------
	public static String CMDAPPWIDGETUPDATE = "appwidgetupdate";
	/**
	 * Codes 0 and 1 differ from widget B's 2 and 3. The two widgets' activity intents differ only
	 * in an extra, and extras play no part in matching PendingIntents. Equal codes would make them
	 * one PendingIntent, and FLAG_UPDATE_CURRENT would overwrite one widget's extra with the
	 * other's.
	 */
	public static int REQUEST_CMDAPPWIDGETUPDATE = 0;
	public static int REQUEST_NETRMAIN = 1;
	
	static final String LOG_TAG = "NextTransportAppWidgetProvider4x1A";

	//-------------------------------------------
	// Recevoir messages Broadcastés
	//-------------------------------------------
	@Override
	public void onReceive(Context ctxt, Intent intent) 
	{
		// Only this provider's own refresh action matches. Widget B's action string is different,
		// so each provider restarts only its own service.
		if (CMDAPPWIDGETUPDATE.equals(intent.getAction())) 
		{
		    ctxt.startService(new Intent(ctxt, NeTrServiceA.class));
			Log.v(LOG_TAG, "WidgetAProvider Update");
		} 
		else 
		{
			// The base class dispatches the standard widget broadcasts, including the one that
			// leads to onUpdate.
			super.onReceive(ctxt, intent);
		}
	}

	//-------------------------------------------
	// Init Widget
	//-------------------------------------------
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) 
	{
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.album_appwidget_4x1a);

		// Lancer rafraichissement de widget si on click sur bouton refresh
		Intent active = new Intent(context, NeTrAppWidgetProvider4x1A.class);
		active.setAction(CMDAPPWIDGETUPDATE);
		active.putExtra("msg", "Message for Button Refresh");
		// With flags 0, a matching PendingIntent the system already holds is returned unchanged.
		// Since component and action are fixed, every update reuses the same refresh trigger.
		PendingIntent actionPendingIntent = PendingIntent.getBroadcast(context, REQUEST_CMDAPPWIDGETUPDATE, active, 0);
		remoteViews.setOnClickPendingIntent(R.id.control_next, actionPendingIntent);
		
		// Lancer l'application si on click sur le widget
		Intent intNetrMain = new Intent(context, NeTrMain.class);
		intNetrMain.putExtra("optionwidget", "A");
		PendingIntent pendIntNetrMain = PendingIntent.getActivity(context, REQUEST_NETRMAIN, intNetrMain, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.main_appwidget, pendIntNetrMain);

		Log.v(LOG_TAG, "Default app Widget");

		// Affichage par défaut si pas encore de données, dans les vues poussées ci-dessous
		remoteViews.setTextViewText(R.id.title1, "");
		remoteViews.setTextViewText(R.id.horaire1_debut, "");
		remoteViews.setTextViewText(R.id.horaire1_details, "");
		remoteViews.setTextViewText(R.id.horaire2_debut, "");
		remoteViews.setViewVisibility(R.id.horaire2, View.GONE);
		remoteViews.setTextViewText(R.id.horaire2, "");
		// Until NeTrServiceA pushes real times, the second time line is hidden and the first shows
		// the initialization text.
		remoteViews.setTextViewText(R.id.horaire1, context.getString(R.string.staticTxtWidgetInitialization));
		remoteViews.setTextViewText(R.id.horaire2_details, "");
		remoteViews.setTextViewText(R.id.dateUpdate, "..:..:..");
		remoteViews.setViewVisibility(R.id.container_horaires, View.VISIBLE);
		remoteViews.setTextViewText(R.id.title1, context.getString(R.string.staticTxtWidgetTitle));
		
        // Push des vues avec les actions de click vers tous les widgets
		appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
		
	    // Lancer service pour mettre à jour les données
		context.startService(new Intent(context, NeTrServiceA.class));
	}
}
