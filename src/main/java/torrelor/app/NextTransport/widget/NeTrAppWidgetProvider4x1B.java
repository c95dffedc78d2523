/*
 * Builds the default view of widget B and wires its taps, mirroring widget A with its own action
 * string, request codes and service. On each system update it pushes a default layout to every
 * given id and points the refresh button at a broadcast back to this provider. It points the body
 * at the main activity with "B" as the widget option, then starts NeTrServiceB. A refresh
 * broadcast coming back starts NeTrServiceB again.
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

public class NeTrAppWidgetProvider4x1B extends AppWidgetProvider 
{	
	//-------------------------------------------
	// VARIABLES
	//-------------------------------------------
	public static String CMDAPPWIDGETUPDATEB = "appwidgetupdateb";
	/**
	 * Codes 2 and 3 keep these PendingIntents apart from widget A's 0 and 1. The two NeTrMain
	 * intents differ only in the "optionwidget" extra, which does not count when matching, so
	 * shared codes would merge them.
	 */
	public static int REQUEST_CMDAPPWIDGETUPDATEB = 2;
	public static int REQUEST_NETRMAINB = 3;
	
	static final String LOG_TAG = "NextTransportAppWidgetProvider4x1B";

	//-------------------------------------------
	// Recevoir messages Broadcastés
	//-------------------------------------------
	@Override
	public void onReceive(Context ctxt, Intent intent) 
	{
		// Matches only "appwidgetupdateb", so a refresh from widget A never reaches NeTrServiceB.
		if (CMDAPPWIDGETUPDATEB.equals(intent.getAction())) 
		{
		    ctxt.startService(new Intent(ctxt, NeTrServiceB.class));
			Log.v(LOG_TAG, "WidgetBProvider Update");
		} 
		else 
		{
			super.onReceive(ctxt, intent);
		}
	}

	//-------------------------------------------
	// Init Widget
	//-------------------------------------------
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) 
	{
		// Uses the same layout as widget A, so the view ids set below and in NeTrServiceB are the
		// same ones.
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.album_appwidget_4x1a);

		// Lancer rafraichissement de widget si on click sur bouton refresh
		Intent active = new Intent(context, NeTrAppWidgetProvider4x1B.class);
		active.setAction(CMDAPPWIDGETUPDATEB);
		active.putExtra("msg", "Message for Button Refresh");
		PendingIntent actionPendingIntent = PendingIntent.getBroadcast(context, REQUEST_CMDAPPWIDGETUPDATEB, active, 0);
		remoteViews.setOnClickPendingIntent(R.id.control_next, actionPendingIntent);
		
		// Lancer l'application si on click sur le widget
		Intent intNetrMain = new Intent(context, NeTrMain.class);
		intNetrMain.putExtra("optionwidget", "B");
		// FLAG_UPDATE_CURRENT refreshes the extras of an existing matching PendingIntent, so the
		// "B" option is written each time the widget is set up.
		PendingIntent pendIntNetrMain = PendingIntent.getActivity(context, REQUEST_NETRMAINB, intNetrMain, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.main_appwidget, pendIntNetrMain);

		Log.v(LOG_TAG, "Default app Widget");

		// Affichage par défaut si pas encore de données, dans les vues poussées ci-dessous
		remoteViews.setTextViewText(R.id.title1, "");
		remoteViews.setTextViewText(R.id.horaire1_debut, "");
		remoteViews.setTextViewText(R.id.horaire1_details, "");
		remoteViews.setTextViewText(R.id.horaire2_debut, "");
		remoteViews.setViewVisibility(R.id.horaire2, View.GONE);
		remoteViews.setTextViewText(R.id.horaire2, "");
		// Only the first time line shows text here, the initialization string, until the service
		// replaces it.
		remoteViews.setTextViewText(R.id.horaire1, context.getString(R.string.staticTxtWidgetInitialization));
		remoteViews.setTextViewText(R.id.horaire2_details, "");
		remoteViews.setTextViewText(R.id.dateUpdate, "..:..:..");
		remoteViews.setViewVisibility(R.id.container_horaires, View.VISIBLE);
		remoteViews.setTextViewText(R.id.title1, context.getString(R.string.staticTxtWidgetTitle));
		
        // Push des vues avec les actions de click vers tous les widgets
		appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
		
	    // Lancer service pour mettre à jour les données
		context.startService(new Intent(context, NeTrServiceB.class));
	}
}
