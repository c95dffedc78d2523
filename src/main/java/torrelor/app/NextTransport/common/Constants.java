/*
 * Holds shared constant values for the app: a log tag, a folder name, retry and schedule settings,
 * city coordinates, a preferences file name, intent action strings, widget component names and
 * Bundle keys. Code that sends an intent or Bundle and code that reads it must both use these same
 * constants, or the values will not match.
 */
package torrelor.app.NextTransport.common;

public class Constants {

	public static final String LOG_TAG = "NextTransport";
	/**
	 * The value starts with a slash so it can be appended directly to a directory path string.
	 */
	public static final String mSdCardFolder = "/.Next_Transport";

	////////////////////////////////////////////////////////////////////////////
	//	Config constants
	////////////////////////////////////////////////////////////////////////////
	// Number of tries allowed when trying to get data from wanted url
	public static final int GET_URL_NB_TRIES = 4;
	// Number of "horaires" to retrieve from webservice
	public static final int DEFAULT_NB_HORAIRES = 25;		
	// number of cities supported by this application
	public static final int Nombre_villes = 6;
	// hour of the day associated with change of schedule (0-24)
	public static final int SCHED_HOUR_CHANGEDAY = 4;
	
	/**
	 * Each array is {latitude, longitude} in decimal degrees, so index 0 is latitude. Western
	 * longitudes are negative, as in the Toronto entry.
	 */
	public static final double[] Lyon_gps_coords      = {45.767503, 4.833478};
	public static final double[] Strasbourg_gps_coords= {48.583233, 7.745728};
	public static final double[] Mulhouse_gps_coords  = {47.746843, 7.338507};
	public static final double[] Vialsace_gps_coords  = {48.259875, 7.443416};
	public static final double[] Lille_gps_coords     = {50.631824, 3.057289};
	public static final double[] Toronto_gps_coords   = {43.651727, -79.381199};
	
	////////////////////////////////////////////////////////////////////////////
	//	Constants definition
	////////////////////////////////////////////////////////////////////////////
	// SharedPref
	public static final String PREFS_NAME = "NeTrPrefsFile";
	
	////////////////////////////////////////////////////////////////////////////
	//	Intent actions
	////////////////////////////////////////////////////////////////////////////
	public final static String UPDATE_WIDGET_ACTION   = "torrelor.app.NextTransport.widgetservicecommand.update";
	/**
	 * The A and B actions pair with the two widget provider class names below, so a new variant
	 * needs a matching action and component.
	 */
	public final static String UPDATE_WIDGETA_ACTION  = "torrelor.app.NextTransport.widgetservicecommand.updatea";
	public final static String UPDATE_WIDGETB_ACTION  = "torrelor.app.NextTransport.widgetservicecommand.updateb";
	public final static String LAUNCH_APP_WIDGET_ACTION  = "torrelor.app.NextTransport.widgetservicecommand.launch";
	public final static String LAUNCH_APP_WIDGETA_ACTION = "torrelor.app.NextTransport.widgetservicecommand.launcha";
	public final static String LAUNCH_APP_WIDGETB_ACTION = "torrelor.app.NextTransport.widgetservicecommand.launchb";
	/**
	 * Both widget variants live in the same package, so the two values are equal.
	 */
	public final static String WIDGETA_COMPONENT_PACKAGE  = "torrelor.app.NextTransport";
	public final static String WIDGETB_COMPONENT_PACKAGE  = "torrelor.app.NextTransport";
	public final static String WIDGET_COMPONENT_4x1A   = "torrelor.app.NextTransport.widget.NeTrAppWidgetProvider4x1A";
	public final static String WIDGET_COMPONENT_4x1B   = "torrelor.app.NextTransport.widget.NeTrAppWidgetProvider4x1B";
	
	////////////////////////////////////////////////////////////////////////////
	//	Bundle keys
	////////////////////////////////////////////////////////////////////////////
	public final static String KEY_SCHEDID = "_id";
	/**
	 * These keys name values put into and read back from Bundles. A mismatch gives no error at
	 * compile time, and the reader just finds no value under the key.
	 */
	public final static String KEY_VILLE = "ville";
	public final static String KEY_PERIODE = "periode";
	public final static String KEY_LABEL = "label";
	public final static String KEY_LABELDETAILS = "labelDetails";
	public final static String KEY_REMAININGMINUTES = "remainingMinutes";
	public final static String KEY_HOUR = "hour";
	public final static String KEY_MINUTE = "minute";
	public final static String KEY_DAY = "day";
	public final static String KEY_DIRECTION = "direction";
	public final static String KEY_LIGNE = "ligne";
	public final static String KEY_ARRET = "arret";

}
