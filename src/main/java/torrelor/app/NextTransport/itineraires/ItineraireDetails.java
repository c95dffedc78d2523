/*
 * Shows the step-by-step details of one saved route for one of four networks, chosen by the
 * optionville extra. onCreate reads the route's stored adresseurl value and the start and end
 * names. RefreshItineraireDetailsThread then runs the matching getItineraireResults method on a
 * worker thread. For Lyon and Mulhouse that method parses the stored value directly as XML or
 * HTML; for Strasbourg and Vialsace it downloads the value as an address and scrapes the page.
 * Every parser writes rows into the shared mTabItineraire table. populateFields then maps the
 * first twelve rows onto fixed views on the UI thread, and the same table feeds the clipboard text
 * and the stop list sent to AccesListe.
 */
package torrelor.app.NextTransport.itineraires;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.ByteArrayInputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import torrelor.app.NextTransport.R;
import torrelor.app.NextTransport.acces.AccesListe;
import torrelor.app.NextTransport.common.UrlHelper;

/**
 * Extends the ActionBarSherlock activity, so the action bar is reached through getSupportActionBar
 * and the options menu uses the Sherlock Menu and MenuItem types rather than the platform ones.
 */
public class ItineraireDetails extends SherlockActivity {

    /**
     * Tag for every Log.v call in this activity, including the retry counter and the parser
     * failure messages.
     */
    public static final String LOG_TAG = "NextTransport";
	/**
	 * Opened in onCreate only long enough to read the stored route row, then closed again; no
	 * other method uses it.
	 */
	private ItineraireListeDbAdapter mItineraireDbHelper;
	/**
	 * Row id of the saved route. It is taken from the saved instance state first, then from the
	 * launching intent, and it is written back in onSaveInstanceState.
	 */
	private Long mRowId;
	
	/**
	 * Outcome of the last fetch. The worker thread sets it true once a city parser reports no
	 * error, and the UI runnable reads it to decide whether to offer a retry.
	 */
	boolean mGetItineraireDetails;
    /**
     * Created once in onCreate and shown again by every refresh. It is not cancelable, so it stays
     * up until the worker's UI runnable dismisses it.
     */
    ProgressDialog mProgressDialog = null;
    
    /**
     * Menu item ids created in onCreateOptionsMenu and matched in onOptionsItemSelected; the
     * numbers only need to differ from each other and from android.R.id.home.
     */
    public static final int ID_ACTION_CHECK_ACCESS = 3;
    public static final int ID_ACTION_REFRESH = 1;
    public static final int ID_ACTION_SHARE = 2;

    /**
     * Codes passed to AlertNoConnectionRetry to say which operation failed; only OPERATION_REFRESH
     * makes the retry button start a new fetch.
     */
    private static final int OPERATION_REFRESH = 0;
    private static final int OPERATION_GETRESULTSVIALSACE = 1;
    private static final int OPERATION_GETRESULTSSTRASBOURG = 2;
    private static final int OPERATION_GETRESULTSLYON = 3;
    
    /**
     * Request code used when starting AccesListe; onActivityResult passes every result straight to
     * the superclass.
     */
    private static final int ACTIVITY_ACCESLISTE 	= 0; 
    
	String mDepart;
	String mArrivee;
	/**
	 * Value of the route row's adresseurl column. Strasbourg and Vialsace download it as an
	 * address, while the Lyon and Mulhouse parsers read it directly as the XML or HTML body of the
	 * route.
	 */
	String mAdresse;
	/**
	 * Network name normalized in onCreate. It selects the parser in the worker thread, the column
	 * layout read by populateFields and whether the access menu entry exists.
	 */
	String mVille;
	boolean mUrlOperation;

	/**
	 * Shared result table with one row per displayed step and up to four used columns. Each parser
	 * fills it in its own layout, and populateFields, the clipboard text and the access list read
	 * it. Rows are written by index and are not cleared between refreshes.
	 */
	String[][] mTabItineraire;
	
	LinearLayout mItidetails_titlebar;
	
	/**
	 * Each display row has three views: an Img view whose background shows the transport icon, an
	 * Heure view for the time and a Text view for the step description. populateFields only ever
	 * makes them visible, so their initial visibility comes from the layout.
	 */
	TextView mItineraireDetailsLigne1Img;
	TextView mItineraireDetailsLigne1Heure;
	TextView mItineraireDetailsLigne1Text;
	
	TextView mItineraireDetailsLigne2Img;
	TextView mItineraireDetailsLigne2Heure;
	TextView mItineraireDetailsLigne2Text;
	
	TextView mItineraireDetailsLigne3Img;
	TextView mItineraireDetailsLigne3Heure;
	TextView mItineraireDetailsLigne3Text;

	TextView mItineraireDetailsLigne4Img;
	TextView mItineraireDetailsLigne4Heure;
	TextView mItineraireDetailsLigne4Text;

	TextView mItineraireDetailsLigne5Img;
	TextView mItineraireDetailsLigne5Heure;
	TextView mItineraireDetailsLigne5Text;
	
	TextView mItineraireDetailsLigne6Img;
	TextView mItineraireDetailsLigne6Heure;
	TextView mItineraireDetailsLigne6Text;

	TextView mItineraireDetailsLigne7Img;
	TextView mItineraireDetailsLigne7Heure;
	TextView mItineraireDetailsLigne7Text;

	TextView mItineraireDetailsLigne8Img;
	TextView mItineraireDetailsLigne8Heure;
	TextView mItineraireDetailsLigne8Text;

	TextView mItineraireDetailsLigne9Img;
	TextView mItineraireDetailsLigne9Heure;
	TextView mItineraireDetailsLigne9Text;

	TextView mItineraireDetailsLigne10Img;
	TextView mItineraireDetailsLigne10Heure;
	TextView mItineraireDetailsLigne10Text;

	TextView mItineraireDetailsLigne11Img;
	TextView mItineraireDetailsLigne11Heure;
	TextView mItineraireDetailsLigne11Text;

	TextView mItineraireDetailsLigne12Img;
	TextView mItineraireDetailsLigne12Heure;
	TextView mItineraireDetailsLigne12Text;
	
	/**
	 * Header views: populateFields puts the start name in Details1, and the localized 'vers'
	 * string plus the destination in Details2.
	 */
	private TextView mtitleItineraireDetails;
	private TextView mtitleItineraireDetailsDetails1;
	private TextView mtitleItineraireDetailsDetails2;

	private int nAffich;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The layout must be set before the findViewById calls below; otherwise every lookup
        // returns null and populateFields fails on its first setText.
        setContentView(R.layout.itineraire_details);
        
        // Shows the home icon as an up affordance. Pressing it reaches onOptionsItemSelected as
        // android.R.id.home, which finishes the activity.
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
                
        // Lookups for the twelve fixed rows. populateFields addresses each row through its own
        // field, so a thirteenth step in mTabItineraire is never displayed.
        mItineraireDetailsLigne1Img = (TextView)	findViewById(R.id.itineraireDetailsLigne1Img);
    	mItineraireDetailsLigne1Heure = (TextView)	findViewById(R.id.itineraireDetailsLigne1Heure);
		mItineraireDetailsLigne1Text = (TextView)	findViewById(R.id.itineraireDetailsLigne1Text);

		mItineraireDetailsLigne2Img = (TextView)	findViewById(R.id.itineraireDetailsLigne2Img);
    	mItineraireDetailsLigne2Heure = (TextView)	findViewById(R.id.itineraireDetailsLigne2Heure);
		mItineraireDetailsLigne2Text = (TextView)	findViewById(R.id.itineraireDetailsLigne2Text);

		mItineraireDetailsLigne3Img = (TextView)	findViewById(R.id.itineraireDetailsLigne3Img);
    	mItineraireDetailsLigne3Heure = (TextView)	findViewById(R.id.itineraireDetailsLigne3Heure);
		mItineraireDetailsLigne3Text = (TextView)	findViewById(R.id.itineraireDetailsLigne3Text);

		mItineraireDetailsLigne4Img = (TextView)	findViewById(R.id.itineraireDetailsLigne4Img);
    	mItineraireDetailsLigne4Heure = (TextView)	findViewById(R.id.itineraireDetailsLigne4Heure);
		mItineraireDetailsLigne4Text = (TextView)	findViewById(R.id.itineraireDetailsLigne4Text);

		mItineraireDetailsLigne5Img = (TextView)	findViewById(R.id.itineraireDetailsLigne5Img);
    	mItineraireDetailsLigne5Heure = (TextView)	findViewById(R.id.itineraireDetailsLigne5Heure);
		mItineraireDetailsLigne5Text = (TextView)	findViewById(R.id.itineraireDetailsLigne5Text);

		mItineraireDetailsLigne6Img = (TextView)	findViewById(R.id.itineraireDetailsLigne6Img);
    	mItineraireDetailsLigne6Heure = (TextView)	findViewById(R.id.itineraireDetailsLigne6Heure);
		mItineraireDetailsLigne6Text = (TextView)	findViewById(R.id.itineraireDetailsLigne6Text);

		mItineraireDetailsLigne7Img = (TextView)	findViewById(R.id.itineraireDetailsLigne7Img);
    	mItineraireDetailsLigne7Heure = (TextView)	findViewById(R.id.itineraireDetailsLigne7Heure);
		mItineraireDetailsLigne7Text = (TextView)	findViewById(R.id.itineraireDetailsLigne7Text);

		mItineraireDetailsLigne8Img = (TextView)	findViewById(R.id.itineraireDetailsLigne8Img);
    	mItineraireDetailsLigne8Heure = (TextView)	findViewById(R.id.itineraireDetailsLigne8Heure);
		mItineraireDetailsLigne8Text = (TextView)	findViewById(R.id.itineraireDetailsLigne8Text);

		mItineraireDetailsLigne9Img = (TextView)	findViewById(R.id.itineraireDetailsLigne9Img);
    	mItineraireDetailsLigne9Heure = (TextView)	findViewById(R.id.itineraireDetailsLigne9Heure);
		mItineraireDetailsLigne9Text = (TextView)	findViewById(R.id.itineraireDetailsLigne9Text);

		mItineraireDetailsLigne10Img = (TextView)	findViewById(R.id.itineraireDetailsLigne10Img);
    	mItineraireDetailsLigne10Heure = (TextView)	findViewById(R.id.itineraireDetailsLigne10Heure);
		mItineraireDetailsLigne10Text = (TextView)	findViewById(R.id.itineraireDetailsLigne10Text);

		mItineraireDetailsLigne11Img = (TextView)	findViewById(R.id.itineraireDetailsLigne11Img);
    	mItineraireDetailsLigne11Heure = (TextView)	findViewById(R.id.itineraireDetailsLigne11Heure);
		mItineraireDetailsLigne11Text = (TextView)	findViewById(R.id.itineraireDetailsLigne11Text);

		mItineraireDetailsLigne12Img = (TextView)	findViewById(R.id.itineraireDetailsLigne12Img);
    	mItineraireDetailsLigne12Heure = (TextView)	findViewById(R.id.itineraireDetailsLigne12Heure);
		mItineraireDetailsLigne12Text = (TextView)	findViewById(R.id.itineraireDetailsLigne12Text);
		
		mtitleItineraireDetails = (TextView) findViewById(R.id.titleItineraireDetails);
		mtitleItineraireDetailsDetails1 = (TextView) findViewById(R.id.titleItineraireDetailsDetails1);
		mtitleItineraireDetailsDetails2 = (TextView) findViewById(R.id.titleItineraireDetailsDetails2);
		
		// Twenty rows of twenty null strings. populateFields treats a null column 0 as an empty
		// row and skips it, so any row a parser does not write stays hidden. A parser that writes
		// past row 19 throws ArrayIndexOutOfBoundsException, which its own catch blocks then
		// handle.
		mTabItineraire = new String [20][20];
				
		// The adapter is opened here only to read one column of the saved route row.
		mItineraireDbHelper = new ItineraireListeDbAdapter(this);
		mItineraireDbHelper.open();
        // After a configuration change or a process restore the saved id wins. On a first launch
        // the bundle is null and the intent extras are consulted instead.
        mRowId = (savedInstanceState == null) ? null :
            savedInstanceState.getLong("_id");
        
        if (mRowId == null) {
            Bundle extras = getIntent().getExtras();
            // Bundle.getLong returns 0 when the key is missing, so mRowId stays null only when the
            // intent carries no extras at all.
            mRowId = extras != null ? extras.getLong("_id") 
                                    : null;
        }

        if (mRowId != null) {
            // The cursor is handed to the activity for lifecycle management, and adresseurl is
            // read from the cursor's current position. getColumnIndexOrThrow throws if the column
            // is absent, which would abort onCreate.
            Cursor iti_Cursor = mItineraireDbHelper.fetchItineraire(mRowId);
            startManagingCursor(iti_Cursor);

            mAdresse = iti_Cursor.getString(
                	iti_Cursor.getColumnIndexOrThrow("adresseurl"));
        }
        // The database is closed as soon as the address has been copied into mAdresse. A failure
        // to close is only printed, so the screen still loads.
        try{
	        if (mItineraireDbHelper != null) {
	        	mItineraireDbHelper.close();
	        }
        }catch(Exception e)
		{
			e.printStackTrace();
		}
        
		// Start and end names come straight from the intent extras and appear verbatim in the
		// header and the clipboard text; they are null when there are no extras.
		Bundle extras = getIntent().getExtras(); 
		mDepart = extras != null ? extras.getString("depart") 
                                    : null;

		mArrivee = extras != null ? extras.getString("arrivee")
                                    : null;

		String temp = extras != null ? extras.getString("optionville") : null;
		// Maps the optionville extra onto one of four city names by exact, case-sensitive
		// comparison. Any value other than Mulhouse, Strasbourg or Vialsace is treated as Lyon;
		// for example, 'strasbourg' in lower case selects Lyon.
		if(temp.contentEquals("Mulhouse") )
		{
			mVille = "Mulhouse";
		}
		else if(temp.contentEquals("Strasbourg") )
		{
			mVille = "Strasbourg";
		}
		else if(temp.contentEquals("Vialsace") )
		{
			mVille = "Vialsace";
		}
		else
		{
			mVille = "Lyon";
		}
		
		// The dialog object is created once here and then configured and shown by each call to
		// RefreshItineraireDetailsThread, which starts the first fetch immediately.
		mProgressDialog = new ProgressDialog(this);
		RefreshItineraireDetailsThread();
    }

	
	/**
	 * Runs one fetch-and-parse cycle. It shows the blocking progress dialog, then a worker thread
	 * tries the city parser up to four times. Finally it posts populateFields, the dialog
	 * dismissal and, on failure, a retry prompt to the UI thread. Refresh from the menu and the
	 * retry button both call it again, reusing the same mTabItineraire table.
	 */
	protected void RefreshItineraireDetailsThread()
	{
		// Reset before the dialog is shown, so a result from an earlier refresh cannot be mistaken
		// for success of this one.
		mGetItineraireDetails = false;
		
		mProgressDialog.setTitle(getString(R.string.mes_pleaseWait));
		mProgressDialog.setMessage(getString(R.string.mes_downloading));
		mProgressDialog.setIcon(R.drawable.logo_36px);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
		// The parsers do network and string work that must stay off the UI thread; only the final
		// Runnable touches views.
		new Thread() {
			public void run() {		
				try{
					// Short pause before the first attempt. sleep is the Thread method because
					// this is an anonymous Thread subclass, and an InterruptedException lands in
					// the catch below like any parser failure.
					sleep(100);
					
						mGetItineraireDetails = false;
						// The getItineraireResults methods return true on error, so each branch
						// stores the inverse. Example: the first try fails and the flag stays
						// false; the second pass logs GET_URL_NB_TRIES details=1 and, if it
						// succeeds, sets the flag true and the loop stops. After four failures the
						// flag is still false.
						for(int cmpt=0; mGetItineraireDetails == false && cmpt < 4; cmpt++)
						{
							if(cmpt>0)
							{
								Log.v(LOG_TAG, "GET_URL_NB_TRIES details=" + String.valueOf(cmpt));
							}
							// Compared case-insensitively although onCreate already normalized the
							// name; the final else catches Lyon and every unrecognized value.
							if(mVille.equalsIgnoreCase("Mulhouse"))
							{
								if(getItineraireResultsMulhouse(mAdresse))
								{
									mGetItineraireDetails = false;
								}
								else
								{
									mGetItineraireDetails = true;
								}
							}
							else if(mVille.equalsIgnoreCase("Strasbourg"))
							{
								if(getItineraireResultsStrasbourg(mAdresse))
								{
									mGetItineraireDetails = false;
								}
								else
								{
									mGetItineraireDetails = true;
								}
							}
							else if(mVille.equalsIgnoreCase("Vialsace"))
							{
								if(getItineraireResultsVialsace(mAdresse))
								{
									mGetItineraireDetails = false;
								}
								else
								{
									mGetItineraireDetails = true;
								}
							}
							else // lyon
							{
								if(getItineraireResultsLyon(mAdresse))
								{
									mGetItineraireDetails = false;
								}
								else
								{
									mGetItineraireDetails = true;
								}
							}
						}
				} catch (Exception e) {
					// Any unexpected exception counts as a failed fetch, so the UI runnable still
					// runs and offers a retry instead of leaving the dialog up.
					e.printStackTrace();
					Log.v(LOG_TAG, "create - itiDet :Exception + erreur " + e.getMessage());
					mGetItineraireDetails = false;
				}
				// populateFields runs even after a failure, so whatever rows were filled, or left
				// from a previous run, are shown. The dialog is dismissed only after
				// populateFields returns, and the retry prompt appears on top of the filled
				// screen.
				runOnUiThread(new Runnable() {
                    public void run() {
                        populateFields();
                        mProgressDialog.dismiss();
                        if (mGetItineraireDetails == false)
                        {
                        	AlertNoConnectionRetry(OPERATION_REFRESH);
                        }
                    }
                });
			}
		}.start();
	}
	
	/**
	 * Opens the accessibility list for the stops of the displayed route. formatArretsForAccess
	 * packs the stop names into one string, which is passed as the AccesArretsSequence extra; the
	 * menu item that leads here exists only for Lyon.
	 */
	protected void CheckAccess() {
		Intent i = new Intent(this, AccesListe.class);
		
		String strArrets = formatArretsForAccess();
		i.putExtra("AccesArretsSequence", strArrets);
		startActivityForResult(i, ACTIVITY_ACCESLISTE);
	}
	
	/**
	 * For Lyon the stored adresseurl value is not fetched. It is parsed directly as the XML text
	 * of the route, one <etape> element per step. Returns true when parsing fails. Row layout: [0]
	 * step type, [1] boarding time, [2] display text, [3] empty.
	 */
	protected boolean getItineraireResultsLyon(String in)
	{
	   	boolean erreur = false;

		// A DOM parser is used because the whole route is already a string in memory and each step
		// is read by child element name.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance(); ///// DOM
		// no external entities
		try {
			// Turning off external entities keeps the parser from resolving entity references to
			// outside resources. If the parser rejects either feature, the exception is printed
			// and parsing continues with the default settings.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	    try 
	    {	    	
	    	// Using factory get an instance of document builder
	    	DocumentBuilder builder = factory.newDocumentBuilder(); ///// DOM
	    	
	    	// The string is turned into bytes with the platform default charset and parsed from an
	    	// in-memory stream; nothing is read from the network.
	    	byte[] xmlBytes = in.getBytes();
			ByteArrayInputStream xmlStream = new ByteArrayInputStream(xmlBytes); 
			Document xml = builder.parse(xmlStream);

	    	// normalize merges adjacent text nodes, so getFirstChild below returns the whole text
	    	// of each field rather than a fragment.
	    	xml.getDocumentElement().normalize();

	    	Element root = xml.getDocumentElement(); ///// DOM

        	// These values are declared outside the step loop, so a field missing from one etape
        	// keeps the previous step's value rather than becoming empty.
        	String type = "";
	    	String arretMontee = "";
	    	String direction = "";
	    	String heureMontee = "";
	    	String ligne = "";
	    	String duree = "";
	    	String arretDescente = "";
	    	String heureDescente = "";
	    	String contenu = "";
	    	
	    	// getElementsByTagName searches the whole subtree in document order, so nested etape
	    	// elements would also be counted as steps.
	    	NodeList etapes = root.getElementsByTagName("etape"); ///// DOM
	    	for (int i = 0; i < etapes.getLength(); i++) {

	    		NodeList infosEtape = etapes.item(i).getChildNodes();
	    		for (int j = 0; j < infosEtape.getLength(); j++) {
	    			Node infoEtape = infosEtape.item(j);
	    			String name = infoEtape.getNodeName();
		    		// Field names are matched case-insensitively. An element with no text child
		    		// makes getFirstChild return null, and the resulting exception ends the whole
		    		// parse with erreur set to true.
		    		if (name.equalsIgnoreCase("type")) {
		    			type = new String( ((infoEtape.getFirstChild().getNodeValue())).getBytes("UTF-8"), "UTF-8");
		    		}else if (name.equalsIgnoreCase("arretMontee")) {
		    			arretMontee = new String( ((infoEtape.getFirstChild().getNodeValue())).getBytes("UTF-8"), "UTF-8");
		    		}else if (name.equalsIgnoreCase("direction")) {
		    			direction = new String( ((infoEtape.getFirstChild().getNodeValue())).getBytes("UTF-8"), "UTF-8");
		    		}else if (name.equalsIgnoreCase("heureMontee")) {
		    			heureMontee = new String( ((infoEtape.getFirstChild().getNodeValue())).getBytes("UTF-8"), "UTF-8");
		    		}else if (name.equalsIgnoreCase("ligne")) {
		    			ligne = new String( ((infoEtape.getFirstChild().getNodeValue())).getBytes("UTF-8"), "UTF-8");
		    		}else if (name.equalsIgnoreCase("duree")) {
		    			duree = new String( ((infoEtape.getFirstChild().getNodeValue())).getBytes("UTF-8"), "UTF-8");
		    		}else if (name.equalsIgnoreCase("arretDescente")) {
		    			arretDescente = new String( ((infoEtape.getFirstChild().getNodeValue())).getBytes("UTF-8"), "UTF-8");
		    		}else if (name.equalsIgnoreCase("heureDescente")) {
		    			heureDescente = new String( ((infoEtape.getFirstChild().getNodeValue())).getBytes("UTF-8"), "UTF-8");
		    		}else if (name.equalsIgnoreCase("contenu")) {
		    			contenu = new String( ((infoEtape.getFirstChild().getNodeValue())).getBytes("UTF-8"), "UTF-8");
		    		}
	    		}
	    		// Step i goes directly to row i, so a route with more than twenty etape elements
	    		// overflows the table and is reported as an error.
	    		mTabItineraire[i][0] = type; 
	    		mTabItineraire[i][1] = heureMontee; 
	    		mTabItineraire[i][3] = "";

	    		// Walking steps keep the free text of contenu. For Lyon, populateFields shows
	    		// column 2 alone, with the walking icon, when column 0 contains 'pied'.
	    		if(type.equalsIgnoreCase("pied"))
	    		{
		    		mTabItineraire[i][2] = contenu;
	    		}
	    		else
	    		{
		    		// Transit steps get a multi-line description. formatArretsForAccess later
		    		// extracts the stop name from its first line, so the 'A l'arrêt : ' prefix and
		    		// the newline after the name must stay as they are.
		    		mTabItineraire[i][2] = 
		    			  "A l'arrêt : " + arretMontee + "\n"
		    			+ "Prendre la ligne : " + ligne + "\n"
		    			+ "Direction : " + direction + "\n"
		    			+ "Descendre à l'arrêt : " + arretDescente + " à " + heureDescente + "\n"
		    			+ "Durée : " + duree + "\n";
	    		}
	    	}
	    }catch(Exception e)
		{
			// Any failure, including a malformed document or a null text node, is reported through
			// the return value, so the worker loop retries.
			e.printStackTrace();
			erreur = true;
		}
		return erreur;
	}
	
	
	/**
	 * Scrapes an HTML route table rather than XML. It cuts out the text after the first
	 * tableau_itineraire_detail marker, splits it into pieces ending in 'tr>', and fills
	 * mTabItineraire rows from the cells marked class="page1. The returned string is always empty;
	 * the result is the table it writes.
	 */
	protected String ParseItineraireResultsLyon(String in)
	{
		String out = "";
		
		// The limit of 3 keeps at most three pieces; only piece 1, between the first and second
		// marker or up to the end, is used.
		String[] tabCurString = in.split("class=\"tableau_itineraire_detail\"", 3);
		String[] tabCurStringItem= new String[20];
		Log.v(LOG_TAG, "ParseItiRes_0a - itiDet : inSize - "+  in.length() );
		try{
			// If the marker is missing, index 1 throws, the error is printed and tabCurStringItem
			// remains the array of twenty nulls allocated above. The contains call in the loop
			// below then throws out of this method.
			tabCurStringItem = tabCurString[1].split("tr>", 29);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		Log.v(LOG_TAG, "ParseItiRes_0b - itiDet ");
		String[] tabCurStringLigne;
		int kResult = 0;
		
		// Pieces 0 and 1 are skipped. The inner while moves k forward to the next piece containing
		// class="page1 but stops at the last piece even when it lacks the marker, so that last
		// piece is still split and may fail into the catch.
		for(int k=2;k<tabCurStringItem.length;k++)
		{
			// skip to the next step line
		     while(tabCurStringItem[k].contains("class=\"page1") == false && k<(tabCurStringItem.length-1))
		     {
		    	 k++;
		     }
			try{
				// Splitting on the cell marker puts the text before the first cell in [0] and one
				// piece per cell after it; cells from [2] onward become columns 0, 1 and so on of
				// the result row.
				tabCurStringLigne = tabCurStringItem[k].split("class=\"page1", 20);
				// Tramway cells wrap part of their text in language spans. Replacing those tags
				// with spaces keeps the later '>' and '<' splits from stopping at them.
				if( (tabCurStringLigne[2].contains("Tramway")) ) // tramway: "Quai" + son lettre
		    	{
					tabCurStringLigne[2] = tabCurStringLigne[2].replace("<span lang=\"en\">", " ");
					tabCurStringLigne[2] = tabCurStringLigne[2].replace("</span>", " ");
		    	}

				// Each cell's visible text is the part between its first '>' and the next '<'.
				// Example: the piece '">12:05</td>' splits on '>' into '"', '12:05</td' and the
				// rest, and '12:05' remains. Tabs and line breaks are then removed, and a cell
				// without such text ends the column loop for this row.
				for(int k1 = 0; k1<(tabCurStringLigne.length-2); k1++ )
		    	{
		    		try{
		            	mTabItineraire[kResult][k1] = tabCurStringLigne[k1+2].split(">")[1].split("<")[0];
	            		mTabItineraire[kResult][k1] = mTabItineraire[kResult][k1].replace("\t", "");
	            		mTabItineraire[kResult][k1] = mTabItineraire[kResult][k1].replace("\r", "");
	            		mTabItineraire[kResult][k1] = mTabItineraire[kResult][k1].replace("\n", "");
			        }catch (Exception e) {
		              e.printStackTrace();
		              Log.v(LOG_TAG, "ParseRes2 - itiDet :Exception + erreur " + e.getMessage());
		              break;
		            }
		    	}
				//tabCurStringLigne[1] - à pied
				if(tabCurStringLigne[1].contains("à pied"))
				{
					// For walking rows, the text of the cell before the first data cell is placed
					// in front of column 0, separated by a space.
					String temp =  tabCurStringLigne[1].split(">")[1].split("<")[0];
            		temp = temp.replace("\t", "");
            		temp = temp.replace("\r", "");
            		temp = temp.replace("\n", "");
            		mTabItineraire[kResult][0] = temp.concat(" " + mTabItineraire[kResult][0]);
				}
				
				// tram
				if(tabCurStringLigne[2].contains("<br"))
				{
					// When the first data cell contains a line break tag, its text between the
					// second and third '>' is appended on a new line. A fragment of the next cell,
					// taken after its fifth '>', then follows a colon.
					String temp =  tabCurStringLigne[2].split(">")[2].split("<")[0];
            		temp = temp.replace("\t", "");
            		temp = temp.replace("\r", "");
            		temp = temp.replace("\n", "");
            		mTabItineraire[kResult][0] = mTabItineraire[kResult][0].concat("\n" + temp + " ");
            			
					temp =  tabCurStringLigne[3].split(">")[5].split("<")[0];
            		temp = temp.replace("\t", "");
            		temp = temp.replace("\r", "");
            		temp = temp.replace("\n", "");
            		mTabItineraire[kResult][0] = mTabItineraire[kResult][0].concat(": " + temp);
				}

				// Pads 'en direction de' with spaces so it does not run into the surrounding words
				// once the tags are stripped.
				mTabItineraire[kResult][0] = mTabItineraire[kResult][0].replace("en direction de", " en direction de ");

				mTabItineraire[kResult][3] = "";
								
	    		// kResult counts only rows that parsed; a failure in the outer try returns at once
	    		// and leaves the rows written so far.
	    		kResult++;
			}catch(Exception e)
					{
						Log.v(LOG_TAG, "getItRes1 - itiDet :Exception + erreur " + e.getMessage());
						e.printStackTrace();
						return out;
					}

		}
		return out;
	}

	/**
	 * Parses the stored value directly as HTML, with no download. It returns true only when the
	 * parser throws; the parser itself catches most format errors and just stops early, which
	 * counts as success here.
	 */
	protected boolean getItineraireResultsMulhouse(String StrDetails)
	{
		boolean erreur = false;
		
		try {
			ParseItineraireResultsMulhouse(StrDetails);
		} catch (Exception e) {
			Log.v(LOG_TAG, "getItRes2 - itiDet :Exception + erreur " + e.getMessage());
			e.printStackTrace();
			erreur = true;
		}
		
		return erreur;
	}
	
	/**
	 * Reads the first HTML table of the page row by row. Result row 0 starts as a 'Départ '
	 * placeholder, and walking steps ('Aller à ') overwrite the placeholder before them. A transit
	 * ride takes two table rows, boarding then alighting, merged into one result row and followed
	 * by a 'Correspondance' row when more table rows follow. The returned string is always empty.
	 */
	protected String ParseItineraireResultsMulhouse(String in)
	{
		String out = "";
		String[] tabCurStringItem= new String[20];
		String sep = "<tr>";
		String[] tabCurString;
		
		try{
			// Everything after the first </table> is discarded, and the rest is split on <tr> into
			// at most 19 pieces; piece 0, the text before the first row, is skipped because k
			// starts at 1. If the split fails, the array of twenty nulls stays and the first
			// iteration fails into the outer catch.
			tabCurString = in.split("</table>", 2);
			tabCurStringItem = tabCurString[0].split(sep, 19);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
		
		// From here on, sep splits a table row into its cells. The cell indexes below count the
		// text before the first <td as cell 0.
		sep = "<td";
		String[] tabCurStringLigne;
		int kResult = 0;
		// Placeholder start row. If the first step is a walk it replaces this row; otherwise the
		// row keeps its 'Départ ' label and a blank column 1.
		mTabItineraire[kResult][0] = "Départ ";
		mTabItineraire[kResult][1] = " ";
		mTabItineraire[kResult][3] = "";
		kResult++;
		// True between a boarding row and its alighting row; it decides whether the next
		// non-walking table row starts a ride or finishes one.
		boolean step1IsOver = false;
		
		// Scratch slots for one table row: 0 step text, 1 line, 2 the cell-4 text used as the time
		// column, 3 direction, 4 icon name taken from the image alt text.
		String[] TabItineraireTemp = new String[20];
		
		for(int k=1;k<tabCurStringItem.length;k++)
		{
			try{
				// At most 20 cells per row. A row with fewer than seven pieces makes the cell
				// lookups throw, which ends parsing through the inner catch's break.
				tabCurStringLigne = tabCurStringItem[k].split(sep, 20);
		        try {
		        	// Cell text is taken between the first '>' and the next '<'. Example: the cell
		        	// piece ' class="h">08:12</td>' gives '08:12'.
		        	TabItineraireTemp[2] = tabCurStringLigne[4].split(">")[1].split("<")[0];
		        	TabItineraireTemp[3] = tabCurStringLigne[6].split(">")[1].split("<")[0]; // the direction
		        
		        	// The icon name is the alt text up to the image extension; for example,
		        	// alt="tram2.png" yields 'tram2'. A cell with no image leaves slot 4 empty, so
		        	// the bus and tram replacements below only add a space.
		        	if(tabCurStringLigne[5].contains("jpg"))
		        	{
		        		TabItineraireTemp[4] = tabCurStringLigne[5].split("alt=\"")[1].split(".jpg")[0];
		        	}
		        	else if(tabCurStringLigne[5].contains("png"))
		        	{
		        		TabItineraireTemp[4] = tabCurStringLigne[5].split("alt=\"")[1].split(".png")[0];
		        	}
		        	else{
		        		TabItineraireTemp[4] = "";
		        	}
		        	
		        	// The line cell's text can end with spaces, tabs or line breaks, which the
		        	// loop below trims.
		        	TabItineraireTemp[1] = tabCurStringLigne[3].split(">")[1].split("<")[0]; // the line
		        	// strip trailing whitespace
		        	String tmp1 = "";
		        	String tempStr = TabItineraireTemp[1];
		        	int cmpt = 0;
		        	
					// Trims from the end one character at a time. Example: '15 \n' loses '\n',
					// then ' ', and becomes '15'. An empty cell, or one made only of whitespace,
					// makes substring throw, which the inner catch turns into the end of parsing.
					// The counter caps the loop at 1000 removals.
					tmp1 = tempStr.substring(tempStr.length()-1, tempStr.length());
					boolean GoOnDel = false;
					if(tmp1.contentEquals(" ") || tmp1.contentEquals("\n") || tmp1.contentEquals("\t"))
					{
						GoOnDel = true;
					}
					while(GoOnDel && cmpt < 1000)
					{
						tempStr = tempStr.substring(0, tempStr.length() - 1);
						tmp1 = tempStr.substring(tempStr.length()-1, tempStr.length());
						if(tmp1.contentEquals(" ") || tmp1.contentEquals("\n") || tmp1.contentEquals("\t"))
						{
							GoOnDel = true;
						}
						else
						{
							GoOnDel = false;
						}
						cmpt++;
					}
					
					TabItineraireTemp[1] = tempStr;
		        	
		        	// accents
		        	TabItineraireTemp[0] = tabCurStringLigne[2].split("<strong>")[1].split("<")[0]; // the step
					TabItineraireTemp[0] = TabItineraireTemp[0].replace("&agrave;", "à");
					TabItineraireTemp[0] = TabItineraireTemp[0].replace("&acirc;", "â");
					TabItineraireTemp[0] = TabItineraireTemp[0].replace("&ccedil;", "ç");
					TabItineraireTemp[0] = TabItineraireTemp[0].replace("&egrave;", "è");
					TabItineraireTemp[0] = TabItineraireTemp[0].replace("&eacute;", "é");
					TabItineraireTemp[0] = TabItineraireTemp[0].replace("&ecirc;", "ê");
					TabItineraireTemp[0] = TabItineraireTemp[0].replace("&euml;", "ë");
					TabItineraireTemp[0] = TabItineraireTemp[0].replace("&icirc;", "î");
					TabItineraireTemp[0] = TabItineraireTemp[0].replace("&ocirc;;", "ô");
					TabItineraireTemp[0] = TabItineraireTemp[0].replace("&ugrave;", "ù");
					TabItineraireTemp[0] = TabItineraireTemp[0].replace("&ucirc;", "û");
				} catch (Exception e) {
					// A row without the expected cells stops the whole loop and keeps the rows
					// written so far; the method does not report this as an error.
					Log.v(LOG_TAG, "ParseRes2 - itiDet :Exception + erreur " + e.getMessage());
					e.printStackTrace();
					break;
				}
				mTabItineraire[kResult][3] = "";
		        // Worked sequence for walk, board, alight, walk. Row 0 is 'Départ ' and kResult is
		        // 1. The first walk sees kResult 1 and overwrites row 0. Boarding writes row 1.
		        // Alighting appends to row 1 and puts 'Correspondance' in row 2, leaving kResult
		        // at 3. The second walk sees kResult 3, steps back and overwrites row 2.
		        if(TabItineraireTemp[0].contains("Aller à ") && kResult == 1)
		        {
		        	kResult = 0;
            		mTabItineraire[kResult][0] = TabItineraireTemp[0] + " " +TabItineraireTemp[1];
            		// For this first walk, column 1 holds the direction followed by ' à pied.',
            		// which screen row 1 and the clipboard text show after ' : '.
            		mTabItineraire[kResult][1] = " " + TabItineraireTemp[3]+ " à pied.";
            		mTabItineraire[kResult][2] = TabItineraireTemp[2];
            		mTabItineraire[kResult][3] = "";
		        	kResult++;
		        }
		        else if(TabItineraireTemp[0].contains("Aller à ") && kResult > 1)
		        {
		        	// Steps back one row, so a walk that follows a finished ride replaces the
		        	// 'Correspondance' placeholder written after it.
		        	kResult--;
            		mTabItineraire[kResult][0] = TabItineraireTemp[0] + " " +TabItineraireTemp[1];
            		mTabItineraire[kResult][1] = " " ;
            		mTabItineraire[kResult][2] = TabItineraireTemp[2];
            		mTabItineraire[kResult][3] = "";
		        	kResult++;
		        }
		        else
		        {
		        	// Second row of a ride. The alighting time, step text and line are appended to
		        	// the boarding text on a new line, with '. ' after the time, and only now does
		        	// kResult advance past the ride.
		        	if(step1IsOver)
		        	{
	            		mTabItineraire[kResult][0] = mTabItineraire[kResult][0]  
	            				+ "\n" + TabItineraireTemp[2] + ". " + TabItineraireTemp[0] + " " + TabItineraireTemp[1]; 
	            		mTabItineraire[kResult][3] = ""; 
			        	kResult++;
				        // 'Correspondance' is added only when another table row follows, so the
				        // last ride is not followed by a change row.
				        if((k+1)<tabCurStringItem.length)
				        {
		            		mTabItineraire[kResult][0] = "Correspondance";
		            		mTabItineraire[kResult][3] = "";
		            		kResult++;
				        }
						
	            		step1IsOver = false;
		        	}
		        	else
		        	{
	            		// First row of a ride. The time goes to column 2, and the step, the line,
	            		// ' en direction de ' and the direction go to column 0. kResult is not
	            		// advanced, so the alighting row appends to this same row.
	            		mTabItineraire[kResult][2] = TabItineraireTemp[2];

	            		mTabItineraire[kResult][0] = TabItineraireTemp[0] + " "
	            			+ TabItineraireTemp[1]; // step
	            		mTabItineraire[kResult][0] = mTabItineraire[kResult][0] + " en direction de " + TabItineraireTemp[3]; // Direction

	            		mTabItineraire[kResult][3] = "";
	            		// Inserts the icon name after the mode word, while populateFields can
	            		// still find ' bus ' or ' Tram ' in the text to choose the icon. Example:
	            		// icon 'tram2' becomes 'Tram 2', so ' Tram ' turns into ' Tram 2 '.
	            		if(mTabItineraire[kResult][0].contains(" bus "))
	            		{
	            			String strTemp = " bus " + TabItineraireTemp[4] + " ";
            				mTabItineraire[kResult][0] = mTabItineraire[kResult][0].replace(" bus ", strTemp);
	            		}
	            		else if(mTabItineraire[kResult][0].contains(" Tram "))
	            		{
	            			String strTemp = " " + TabItineraireTemp[4].replace("tram", "Tram ") + " "; 
            				mTabItineraire[kResult][0] = mTabItineraire[kResult][0].replace(" Tram ", strTemp);
	            		}
	            		
			    		// From now on, the next non-walking row closes this ride.
			    		step1IsOver = true;
		        	}
		        }
			}catch(Exception e)
					{
						// Any other failure returns quietly with the rows written so far;
						// getItineraireResultsMulhouse sees an exception only if one escapes this
						// catch.
						e.printStackTrace();
						Log.v(LOG_TAG, "getItRes1 - itiDet :Exception + erreur " + e.getMessage());
						return out;
					}

		}
		return out;
	}

	/**
	 * Downloads the route page from the stored address and scrapes it. When the result carries the
	 * encoding-error marker, the download is retried with the ISO charset variant. Returns true
	 * for a download exception or a parser exception; a page that is merely missing parts is
	 * parsed as far as it goes and counts as success.
	 */
	protected boolean getItineraireResultsStrasbourg(String adresse)
	{
		String out;
		boolean erreur = false;

		try {
			// The returned text is checked for marker strings, so a download that does not throw
			// can still lead to the fallback or the retry dialog below.
			out = UrlHelper.downloadString(adresse);
			if(out.contains("oupsEncodingError"))
			{
				out = UrlHelper.downloadStringEncodageISO(adresse);
				Log.v(LOG_TAG, "Encoding error: switch to ISO charset");
			}
		}catch(Exception e)
		{
			e.printStackTrace();
			Log.v(LOG_TAG, "getItRes1 - itiDet :Exception + erreur " + e.getMessage());
			erreur = true;
			return erreur;
		}

		// A result containing the connection-error marker shows the retry dialog with
		// OPERATION_GETRESULTSSTRASBOURG, and parsing still runs on the returned text.
		if(out.contains("oupsConnectionError"))
		{
			AlertNoConnectionRetry(OPERATION_GETRESULTSSTRASBOURG);
		}

		try {
			ParseItineraireResultsStrasbourg(out);
		} catch (Exception e) {
			Log.v(LOG_TAG, "getItRes2 - itiDet :Exception + erreur " + e.getMessage());
			e.printStackTrace();
			erreur = true;
		}
		
		return erreur;
	}
	
	/**
	 * Cuts the route table out of the page: after the goatSelection paragraph, inside the first
	 * table with a summary attribute, up to </table>. It then splits the table on the description
	 * cell header, so each piece holds one step's description followed by the next step's mode and
	 * time cells. Each recognised step wording adds one row from row 1 on: description in column
	 * 0, time in column 2 and mode image name in column 3.
	 */
	protected String ParseItineraireResultsStrasbourg(String in)
	{
		String out = "";
		String[] tabCurStringItem=new String[20];
			
			String sep = "td headers=\"desc";
			try{
				// If any marker is missing, the chained index 1 throws, the error is printed and
				// the array of twenty nulls stays. The first split in the loop then throws into
				// the outer catch, and no row is added.
				tabCurStringItem = in.split("<p class=\"goatSelection\">", 2)[1].split("<table summary=", 2)[1].split("</table>", 2)[0].split(sep, 19);
				Log.v(LOG_TAG, "split 1 OK: " );
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			
			// Within a piece, fields are separated by <br /> tags, so each kk piece below holds
			// one labelled field.
			sep = "<br />";
		String[] tabCurStringLigne;
		int kResult = 0;
		// Row 0 gets only columns 1 to 3 and its column 0 is left as it was. On a fresh table
		// populateFields therefore skips row 0, and the first displayed step is row 1.
		mTabItineraire[kResult][1] = "départ";
		mTabItineraire[kResult][2] = "";
		mTabItineraire[kResult][3] = "";
		kResult++;

		// Scratch slots: 1 stop, 2 boarding time, 3 direction, 4 line, 5 alighting stop or
		// distance, 6 mode image name, 7 duration. A slot that a branch does not assign keeps the
		// previous step's value.
		String[] TabItineraireTemp = new String[20];
		
		for(int k=0;k<tabCurStringItem.length;k++)
		{
			try{
				tabCurStringLigne = tabCurStringItem[k].split(sep, 20);
		        try {
		        	// The branches test a ride, a labelled walk, an unlabelled walk and two kinds
		        	// of start, in the same order as the row-building tests below.
		        	if(tabCurStringItem[k].contains("Prenez la ligne :"))
		        	{
			        	// The boarding time is the text of the cell with the horaire header inside
			        	// the same piece.
			        	TabItineraireTemp[2] = tabCurStringItem[k].split("headers=\"horaire")[1].split(">")[1].split("<")[0];
			        	for (int kk=0;kk<tabCurStringLigne.length;kk++)
			        	{
			        		// Each labelled field is the first <br />-separated piece containing
			        		// its label, and its value is the bold text after the label; a missing
			        		// label leaves the slot unchanged.
			        		if(tabCurStringLigne[kk].contains("A l'arrêt :"))
			        		{
			        			TabItineraireTemp[1] = tabCurStringLigne[kk].split("<strong>")[1].split("</strong>")[0]; // the stop
			        			break;
			        		}
			        	}
			        	
			        	for (int kk=0;kk<tabCurStringLigne.length;kk++)
			        	{
			        		if(tabCurStringLigne[kk].contains("Direction :"))
			        		{
			        			TabItineraireTemp[3] = tabCurStringLigne[kk].split("<strong>")[1].split("</strong>")[0]; // direction
			        			break;
			        		}
			        	}
			        	
			        	for (int kk=0;kk<tabCurStringLigne.length;kk++)
			        	{
			        		if(tabCurStringLigne[kk].contains("Prenez la ligne :"))
			        		{
			        			// The line value is the text after the first quote-and-'>' in the
			        			// field, up to the next tag, rather than a bold element as for the
			        			// other labels.
			        			TabItineraireTemp[4] = tabCurStringLigne[kk].split("\">")[1].split("<")[0]; // the line
			        			break;
			        		}
			        	}
			        	
			        	for (int kk=0;kk<tabCurStringLigne.length;kk++)
			        	{
			        		if(tabCurStringLigne[kk].contains("Descendez à l'arrêt :"))
			        		{
			        			TabItineraireTemp[5] = tabCurStringLigne[kk].split("<strong>")[1].split("</strong>")[0]; // the stop
			        			break;
			        		}
			        	}
			        	
			        	TabItineraireTemp[6] = "";
			        	// This step's mode and duration sit in the previous piece, after the mode
			        	// header. The image name is the file name between the image folder path
			        	// and the .gif or .png extension, and the text of the first <span> becomes
			        	// the duration.
			        	String strTemp = tabCurStringItem[k-1].split("class=\"mode\" headers=\"mode")[1];
						if(k>0)
			        	{
							if(strTemp.contains("gif"))
							{
								TabItineraireTemp[6] = strTemp.split("../img/xGoat/")[1].split(".gif")[0];
							}
							else if (strTemp.contains("png"))
							{
								TabItineraireTemp[6] = strTemp.split("../img/xGoat/")[1].split(".png")[0];
							}
							else{
								TabItineraireTemp[6] = "";
							}
						}

						TabItineraireTemp[7] = "";
						if(k>0)
			        	{
							TabItineraireTemp[7] = strTemp.split("<span>")[1].split("</span>")[0];
						}
		        	}
		        	else if(tabCurStringItem[k].contains("Marchez jusqu'à l'arrêt :"))
		        	{
			        	// Labelled walks are tested before the unlabelled 'Marchez jusqu'à
			        	// l'arrêt' branch because that text is a prefix of this one. Swapping the
			        	// order would send labelled walks to the branch that reads no distance or
			        	// line.
			        	for (int kk=0;kk<tabCurStringLigne.length;kk++)
			        	{
			        		if(tabCurStringLigne[kk].contains("Marchez jusqu'à l'arrêt :"))
			        		{
			        			TabItineraireTemp[1] = tabCurStringLigne[kk].split("<strong>")[1].split("</strong>")[0]; // the stop
			        			break;
			        		}
			        	}
					 
			        	for (int kk=0;kk<tabCurStringLigne.length;kk++)
			        	{
			        		if(tabCurStringLigne[kk].contains("De la ligne :"))
			        		{
			        			TabItineraireTemp[4] = tabCurStringLigne[kk].split("<strong>")[1].split("</strong>")[0]; // the line
			        			break;
			        		}
			        	}
			        	
			        	for (int kk=0;kk<tabCurStringLigne.length;kk++)
			        	{
			        		if(tabCurStringLigne[kk].contains("Distance :"))
			        		{
			        			// The distance is the bold text up to the next tag. When the field
			        			// shows the unit as a separate '>m<' element, ' m' is appended, so
			        			// '350' becomes '350 m'.
			        			TabItineraireTemp[5] = tabCurStringLigne[kk].split("<strong>")[1].split("<")[0];

			        			if(tabCurStringLigne[kk].contains(">m<"))
			        			{
			        				TabItineraireTemp[5] = TabItineraireTemp[5] + " m";
			        			}
			        			break;
			        		}
			        	}
			        	
			        	TabItineraireTemp[6] = "";
			        	String strTemp = tabCurStringItem[k-1].split("class=\"mode\" headers=\"mode")[1];
						if(k>0)
			        	{
							if(strTemp.contains("gif"))
							{
								TabItineraireTemp[6] = strTemp.split("../img/xGoat/")[1].split(".gif")[0];
							}
							else if (strTemp.contains("png"))
							{
								TabItineraireTemp[6] = strTemp.split("../img/xGoat/")[1].split(".png")[0];
							}
							else{
								TabItineraireTemp[6] = "";
							}
						}

						TabItineraireTemp[7] = "";
						if(k>0)
			        	{
							// Here a missing span only prints the error, so the walk is still
							// added with an empty duration.
							try{
								TabItineraireTemp[7] = strTemp.split("<span>")[1].split("</span>")[0];
							}catch(Exception e)
							{
								e.printStackTrace();
							}
						}
		        	}
		        	else if(tabCurStringItem[k].contains("Marchez jusqu'à l'arrêt"))
		        	{
			        	// Unlabelled walks carry only a stop name. Slots 2 and 4 to 7 are emptied,
			        	// so nothing from an earlier ride is shown for them.
			        	for (int kk=0;kk<tabCurStringLigne.length;kk++)
			        	{
			        		if(tabCurStringLigne[kk].contains("Marchez jusqu'à l'arrêt"))
			        		{
			        			TabItineraireTemp[1] = tabCurStringLigne[kk].split("<strong>")[1].split("<")[0]; // the stop
			        			break;
			        		}
			        	}
					 
			        	TabItineraireTemp[2] = "";
			        	TabItineraireTemp[5] = "";
			        	TabItineraireTemp[4] = "";
			        	TabItineraireTemp[6] = "";
			        	TabItineraireTemp[7] = "";
		        	}
		        	else if(tabCurStringItem[k].contains("Vous partez de l'arrêt"))
		        	{
			        	// Start at a stop: the name is the text of the first <span> in the
			        	// matching field.
			        	for (int kk=0;kk<tabCurStringLigne.length;kk++)
			        	{
			        		if(tabCurStringLigne[kk].contains("Vous partez de l'arrêt"))
			        		{
			        			TabItineraireTemp[1] = tabCurStringLigne[kk].split("<span>")[1].split("</span>")[0]; // the stop
			        			break;
			        		}
			        	}
					 
			        	TabItineraireTemp[2] = "";
			        	TabItineraireTemp[5] = "";
			        	TabItineraireTemp[4] = "";
			        	TabItineraireTemp[6] = "";
			        	TabItineraireTemp[7] = "";
		        	}
		        	else if(tabCurStringItem[k].contains("Vous partez de l'adresse"))
		        	{
			        	// Start at an address, read the same way as a start at a stop.
			        	for (int kk=0;kk<tabCurStringLigne.length;kk++)
			        	{
			        		if(tabCurStringLigne[kk].contains("Vous partez de l'adresse"))
			        		{
			        			TabItineraireTemp[1] = tabCurStringLigne[kk].split("<span>")[1].split("</span>")[0];
			        			break;
			        		}
			        	}
					 
			        	TabItineraireTemp[2] = "";
			        	TabItineraireTemp[5] = "";
			        	TabItineraireTemp[4] = "";
			        	TabItineraireTemp[6] = "";
			        	TabItineraireTemp[7] = "";
		        	}
		        } catch (Exception e) {
		              // A field that does not split as expected ends parsing and keeps the rows
		              // written so far.
		              e.printStackTrace();
		              Log.v(LOG_TAG, "ParseRes2 - itiDet :Exception + erreur " + e.getMessage());
		              return out;
		        }

		        // Column 0 gets the whole multi-line description. Column 1 is a blank, so
		        // populateFields shows the time from column 2 and the mode icon from column 3.
		        if(tabCurStringItem[k].contains("Prenez la ligne :"))
		        {
		        mTabItineraire[kResult][0] = "A l'arrêt : " + TabItineraireTemp[1]
		            + "\n\nPrenez la ligne : " + TabItineraireTemp[4]
		            + "\nDirection : " + TabItineraireTemp[3]
		            + "\nDescendez à l'arrêt : " + TabItineraireTemp[5]
		            + "\nDurée : " + TabItineraireTemp[7] + "\n";
		        mTabItineraire[kResult][1] = " ";
	        	mTabItineraire[kResult][2] = TabItineraireTemp[2];
	        	mTabItineraire[kResult][3] = TabItineraireTemp[6];

			    kResult++;
		        }
		        else if(tabCurStringItem[k].contains("Marchez jusqu'à l'arrêt :"))
		        {
			        // These walk rows do not contain 'pied', so populateFields treats them as
			        // ordinary rows, and their icon can only come from the mode name in column 3.
			        mTabItineraire[kResult][0] = "Marchez jusqu'à l'arrêt : " + TabItineraireTemp[1] + "\n";
		        	if(tabCurStringItem[k].contains("De la ligne :"))
		        	{
		        		mTabItineraire[kResult][0] = mTabItineraire[kResult][0].concat("De la ligne : " + TabItineraireTemp[4] + "\n");
			        }
		        	mTabItineraire[kResult][0] = mTabItineraire[kResult][0].concat("Distance : " + TabItineraireTemp[5] + "\n");
			        mTabItineraire[kResult][0] = mTabItineraire[kResult][0].concat("Durée : " + TabItineraireTemp[7] + "\n");
				mTabItineraire[kResult][1] = " ";
				mTabItineraire[kResult][2] = " ";
				mTabItineraire[kResult][3] = TabItineraireTemp[6];

				kResult++;
		        }
		        else if(tabCurStringItem[k].contains("Marchez jusqu'à l'arrêt"))
		        {
			        // Unlabelled walk row: only the stop name, with no distance or duration.
			        mTabItineraire[kResult][0] = "Marchez jusqu'à l'arrêt " + TabItineraireTemp[1] + "\n";
				mTabItineraire[kResult][1] = " ";
				mTabItineraire[kResult][2] = " ";
				mTabItineraire[kResult][3] = TabItineraireTemp[6];

				kResult++;
		        }
		        else if(tabCurStringItem[k].contains("Vous partez de l'arrêt"))
		        {
			        // Start rows have an empty column 3, since their parse branches cleared slot
			        // 6.
			        mTabItineraire[kResult][0] = "Vous partez de l'arrêt " + TabItineraireTemp[1] + "\n";
				mTabItineraire[kResult][1] = " ";
				mTabItineraire[kResult][2] = " ";
				mTabItineraire[kResult][3] = TabItineraireTemp[6];

				kResult++;
		        }
		        else if(tabCurStringItem[k].contains("Vous partez de l'adresse"))
		        {
			        mTabItineraire[kResult][0] = "Vous partez de l'adresse " + TabItineraireTemp[1] + "\n";
				mTabItineraire[kResult][1] = " ";
				mTabItineraire[kResult][2] = " ";
				mTabItineraire[kResult][3] = TabItineraireTemp[6];

				kResult++;
		        }
		}catch(Exception e)
		{
			// Any exception while building a row stops the loop. The method returns normally, so
			// the caller does not report a parse error.
			Log.v(LOG_TAG, "getItRes1 - itiDet :Exception + erreur " + e.getMessage());
			e.printStackTrace();
			return out;
			}

		}

		return out;
	}

	
	/**
	 * Same download, charset fallback and error handling as getItineraireResultsStrasbourg, but
	 * with the Vialsace parser and its own operation code.
	 */
	protected boolean getItineraireResultsVialsace(String adresse)
	{
		String out;
		boolean erreur = false;

	try {
		out = UrlHelper.downloadString(adresse);
		if(out.contains("oupsEncodingError"))
		{
			out = UrlHelper.downloadStringEncodageISO(adresse);
			Log.v(LOG_TAG, "Encoding error: switch to ISO charset");
		}
	}catch(Exception e)
	{
		e.printStackTrace();
		Log.v(LOG_TAG, "getItRes1 - itiDet :Exception + erreur " + e.getMessage());
		erreur = true;
		return erreur;
	}

	// The connection-error marker shows the retry dialog but does not stop parsing of the returned
	// text.
	if(out.contains("oupsConnectionError"))
	{
		AlertNoConnectionRetry(OPERATION_GETRESULTSVIALSACE);
	}

	try {
		ParseItineraireResultsVialsace(out);
	} catch (Exception e) {
		Log.v(LOG_TAG, "getItRes2 - itiDet :Exception + erreur " + e.getMessage());
		e.printStackTrace();
		erreur = true;
	}
	
	return erreur;
	}
	
	/**
	 * Works like the Strasbourg parser with three differences: it finds the table after the route
	 * sheet heading, it reads an extra 'Réseau :' field into slot 9, and it writes rows only for
	 * rides, labelled walks and starts at a stop.
	 */
	protected String ParseItineraireResultsVialsace(String in)
	{
		String out = "";
		String[] tabCurStringItem=new String[20];

		String sep = "td headers=\"desc";
		try{
			// Same chained cut as for Strasbourg with a different starting marker. A missing
			// marker leaves the null array, and the loop's first split throws into the outer
			// catch.
			tabCurStringItem = in.split("<h2>Feuille de route de l'itinéraire</h2>", 2)[1].split("<table summary=", 2)[1].split("</table>", 2)[0].split(sep, 19);
			Log.v(LOG_TAG, "split 1 OK: " );
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
		sep = "<br />";
	String[] tabCurStringLigne;
	int kResult = 0;
	// Row 0 again gets only columns 1 to 3, so steps start at row 1.
	mTabItineraire[kResult][1] = "départ";
	mTabItineraire[kResult][2] = "";
	mTabItineraire[kResult][3] = "";
	kResult++;

	String[] TabItineraireTemp = new String[20];
	
	for(int k=0;k<tabCurStringItem.length;k++)
	{
		try{
			tabCurStringLigne = tabCurStringItem[k].split(sep, 20);
	        try {
	        	if(tabCurStringItem[k].contains("Prenez la ligne :"))
	        	{
		        	TabItineraireTemp[2] = tabCurStringItem[k].split("headers=\"horaire")[1].split(">")[1].split("<")[0];
		        	for (int kk=0;kk<tabCurStringLigne.length;kk++)
		        	{
		        		if(tabCurStringLigne[kk].contains("A l'arrêt :"))
		        		{
		        			TabItineraireTemp[1] = tabCurStringLigne[kk].split("<strong>")[1].split("</strong>")[0]; // the stop
		        			break;
		        		}
		        	}
		        	
		        	for (int kk=0;kk<tabCurStringLigne.length;kk++)
		        	{
		        		if(tabCurStringLigne[kk].contains("Direction :"))
		        		{
		        			TabItineraireTemp[3] = tabCurStringLigne[kk].split("<strong>")[1].split("</strong>")[0]; // direction
		        			break;
		        		}
		        	}
		        	
		        	for (int kk=0;kk<tabCurStringLigne.length;kk++)
		        	{
		        		if(tabCurStringLigne[kk].contains("Prenez la ligne :"))
		        		{
		        			// Unlike the Strasbourg parser, this one reads the line as bold text.
		        			TabItineraireTemp[4] = tabCurStringLigne[kk].split("<strong>")[1].split("</strong>")[0]; 
		        			break;
		        		}
		        	}
		        	
		        	for (int kk=0;kk<tabCurStringLigne.length;kk++)
		        	{
		        		if(tabCurStringLigne[kk].contains("Descendez à l'arrêt :"))
		        		{
		        			TabItineraireTemp[5] = tabCurStringLigne[kk].split("<strong>")[1].split("</strong>")[0]; // the stop
		        			break;
		        		}
		        	}
		        	
		        	for (int kk=0;kk<tabCurStringLigne.length;kk++)
		        	{
		        		// The network name is kept in slot 9 and printed on its own line in the
		        		// ride description.
		        		if(tabCurStringLigne[kk].contains("Réseau :"))
		        		{
		        			TabItineraireTemp[9] = tabCurStringLigne[kk].split("<strong>")[1].split("</strong>")[0]; 
		        			break;
		        		}
		        	}
		        	
		        	// The mode image name and duration come from the previous piece, as in the
		        	// Strasbourg parser.
		        	TabItineraireTemp[6] = "";
		        	String strTemp = tabCurStringItem[k-1].split("class=\"mode\" headers=\"mode")[1];
					if(k>0)
		        	{
						if(strTemp.contains("gif"))
						{
							TabItineraireTemp[6] = strTemp.split("../img/xGoat/")[1].split(".gif")[0];
						}
						else if (strTemp.contains("png"))
						{
							TabItineraireTemp[6] = strTemp.split("../img/xGoat/")[1].split(".png")[0];
						}
						else{
							TabItineraireTemp[6] = "";
						}
					}
					
					TabItineraireTemp[7] = "";
					if(k>0)
		        	{
						TabItineraireTemp[7] = strTemp.split("<span>")[1].split("</span>")[0];
					}
					
	        	}
	        	else if(tabCurStringItem[k].contains("Marchez jusqu'à l'arrêt :"))
	        	{
		        	for (int kk=0;kk<tabCurStringLigne.length;kk++)
		        	{
		        		if(tabCurStringLigne[kk].contains("Marchez jusqu'à l'arrêt :"))
		        		{
		        			TabItineraireTemp[1] = tabCurStringLigne[kk].split("<strong>")[1].split("</strong>")[0]; // the stop
		        			break;
		        		}
		        	}
				 
		        	for (int kk=0;kk<tabCurStringLigne.length;kk++)
		        	{
		        		if(tabCurStringLigne[kk].contains("De la ligne :"))
		        		{
		        			TabItineraireTemp[4] = tabCurStringLigne[kk].split("<strong>")[1].split("</strong>")[0]; // the line
		        			break;
		        		}
		        	}
		        	
		        	for (int kk=0;kk<tabCurStringLigne.length;kk++)
		        	{
		        		if(tabCurStringLigne[kk].contains("Distance :"))
		        		{
		        			// The distance is copied as the bold text, with no unit handling.
		        			TabItineraireTemp[5] = tabCurStringLigne[kk].split("<strong>")[1].split("</strong>")[0];
		        			break;
		        		}
		        	}
		        	
		        	TabItineraireTemp[6] = "";
		        	String strTemp = tabCurStringItem[k-1].split("class=\"mode\" headers=\"mode")[1];
					if(k>0)
		        	{
						if(strTemp.contains("gif"))
						{
							TabItineraireTemp[6] = strTemp.split("../img/xGoat/")[1].split(".gif")[0];
						}
						else if (strTemp.contains("png"))
						{
							TabItineraireTemp[6] = strTemp.split("../img/xGoat/")[1].split(".png")[0];
						}
						else{
							TabItineraireTemp[6] = "";
						}
					}

					TabItineraireTemp[7] = "";
					if(k>0)
		        	{
						TabItineraireTemp[7] = strTemp.split("<span>")[1].split("</span>")[0];
					}
			        			
	        	}
	        	else if(tabCurStringItem[k].contains("Vous partez de l"))
	        	{

		        	// This branch matches both a start at a stop and a start at an address, and
		        	// the name is the first <span> text; only the stop form produces a row below.
		        	for (int kk=0;kk<tabCurStringLigne.length;kk++)
		        	{
		        		if(tabCurStringLigne[kk].contains("Vous partez de "))
		        		{
		        			TabItineraireTemp[1] = tabCurStringLigne[kk].split("<span>")[1].split("</span>")[0]; // the stop
		        			break;
		        		}
		        	}
				 
		        	TabItineraireTemp[2] = "";
		        	TabItineraireTemp[5] = "";
		        	TabItineraireTemp[4] = "";
		        	TabItineraireTemp[6] = "";
		        	TabItineraireTemp[7] = "";
	        	}
	        } catch (Exception e) {
	              e.printStackTrace();
	              Log.v(LOG_TAG, "ParseRes2 - itiDet :Exception + erreur " + e.getMessage());
	              return out;
	        }

	        if(tabCurStringItem[k].contains("Prenez la ligne :"))
	        {

	        // Ride row: the description goes to column 0, with the network line between the line
	        // and the direction; the boarding time goes to column 2 and the mode image name to
	        // column 3.
	        mTabItineraire[kResult][0] = "A l'arrêt : " + TabItineraireTemp[1]
	            + "\n\nPrenez la ligne : " + TabItineraireTemp[4]
	            + "\nRéseau : " + TabItineraireTemp[9]
	            + "\nDirection : " + TabItineraireTemp[3]
	            + "\nDescendez à l'arrêt : " + TabItineraireTemp[5]
	            + "\nDurée : " + TabItineraireTemp[7] + "\n";
	        mTabItineraire[kResult][1] = " ";
        	mTabItineraire[kResult][2] = TabItineraireTemp[2];
        	mTabItineraire[kResult][3] = TabItineraireTemp[6];
		    kResult++;
        	
	        }
	        else if(tabCurStringItem[k].contains("Marchez jusqu'à l'arrêt :"))
	        {

	        	// Labelled walk row; the line field appears only when the piece has one.
	        	mTabItineraire[kResult][0] = "Marchez jusqu'à l'arrêt : " + TabItineraireTemp[1] + "\n";
	        	if(tabCurStringItem[k].contains("De la ligne :"))
	        	{
	        		mTabItineraire[kResult][0] = mTabItineraire[kResult][0]  + "De la ligne : " + TabItineraireTemp[4] + "\n";
		        }
	        	mTabItineraire[kResult][0] = mTabItineraire[kResult][0]  + "Distance : " + TabItineraireTemp[5] + "\n";
		        mTabItineraire[kResult][0] = mTabItineraire[kResult][0]  + "Durée : " + TabItineraireTemp[7] + "\n";
			mTabItineraire[kResult][1] = " ";
			mTabItineraire[kResult][2] = " ";
			mTabItineraire[kResult][3] = TabItineraireTemp[6];
			kResult++;
				
	        }
	        else if(tabCurStringItem[k].contains("Vous partez de l'arrêt"))
	        {

	        	// Start-at-stop row. Its branch cleared slot 6, so column 3 is empty.
	        	mTabItineraire[kResult][0] = "Vous partez de l'arrêt " + TabItineraireTemp[1] + "\n";

			mTabItineraire[kResult][1] = " ";
			mTabItineraire[kResult][2] = " ";
			mTabItineraire[kResult][3] = TabItineraireTemp[6];

			kResult++;
	        }
		}catch(Exception e)
		{
			Log.v(LOG_TAG, "getItRes1 - itiDet :Exception + erreur " + e.getMessage());
			e.printStackTrace();
			return out;
		}

	}

	return out;
	}

	/**
	 * Copies the first twelve rows of mTabItineraire into the twelve fixed view rows and fills the
	 * header. Each row block follows the same rules. A null column 0 leaves the row hidden, and a
	 * column 0 containing 'pied' is drawn as a walk. Any other row shows a time, a text and an
	 * icon chosen from keywords in column 0 or the mode name in column 3. Lyon rows use column 1
	 * as the time and column 2 as the text; other cities use column 2 as the time and column 0 as
	 * the text.
	 */
	private void populateFields() {
		Resources res = getResources();
		
		for(int l = 0; l<mTabItineraire.length;l++)
		{
			if(mTabItineraire[l] != null)
				nAffich++;
		}
		
		// Screen row 1 shows table row 0 and differs from the others: for non-Lyon rides its text
		// is column 0, then ' : ', then column 1. Mulhouse's first walk keeps its direction and '
		// à pied.' in that column 1.
		if(mTabItineraire[0][0] != null)
		{
			// 'pied' is matched anywhere in column 0, which holds the XML step type for Lyon; for
			// other cities it matches only when the scraped text itself contains the word.
			if(mTabItineraire[0][0].contains("pied"))
			{
				mItineraireDetailsLigne1Text.setVisibility(View.VISIBLE);
				// Lyon walks show the free text from column 2; other cities show column 0, with
				// column 2 labelled as the duration.
				if(mVille.equalsIgnoreCase("Lyon"))
					mItineraireDetailsLigne1Text.setText(mTabItineraire[0][2]);
				else
					mItineraireDetailsLigne1Text.setText(mTabItineraire[0][0] + "\nDurée : " +mTabItineraire[0][2]); 
				
				mItineraireDetailsLigne1Img.setVisibility(View.VISIBLE);
				// The same walking drawable is used for every city on this path.
				mItineraireDetailsLigne1Img.setBackgroundDrawable(res.getDrawable(R.drawable.tcl_marche));
			}
			else
			{
				// Only the Heure and Text views are made visible here. The Img view becomes
				// visible only if one of the keyword tests below matches, so a row with an unknown
				// mode has no icon.
				mItineraireDetailsLigne1Heure.setVisibility(View.VISIBLE);
				mItineraireDetailsLigne1Text.setVisibility(View.VISIBLE);
				
				if(mVille.equalsIgnoreCase("Lyon"))
				{
					mItineraireDetailsLigne1Heure.setText(mTabItineraire[0][1]);
					mItineraireDetailsLigne1Text.setText(mTabItineraire[0][2]);
				}
				else
				{
					mItineraireDetailsLigne1Heure.setText(mTabItineraire[0][2]);
					mItineraireDetailsLigne1Text.setText(mTabItineraire[0][0] +" : " + mTabItineraire[0][1]);
				}
				
				// The tests run in order and the first match wins. Keywords in column 0 come
				// first; they are case-sensitive, so 'Bus' and ' bus ' select different icons, and
				// 'Tramway' is tested before ' Tram '. Then comes the mode image name in column 3,
				// which must not be null when no column 0 keyword matches.
				if(mTabItineraire[0][0].contains("Bus"))
				{
				mItineraireDetailsLigne1Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne1Img.setBackgroundDrawable(res.getDrawable(R.drawable.tcl_bus));
				}
				else if(mTabItineraire[0][0].contains("Métro"))
				{
					mItineraireDetailsLigne1Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne1Img.setBackgroundDrawable(res.getDrawable(R.drawable.tcl_metro));
				}
				else if(mTabItineraire[0][0].contains("Tramway"))
				{
					mItineraireDetailsLigne1Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne1Img.setBackgroundDrawable(res.getDrawable(R.drawable.tcl_tramway));
				}
				else if(mTabItineraire[0][0].contains("Funiculaire"))
				{
					mItineraireDetailsLigne1Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne1Img.setBackgroundDrawable(res.getDrawable(R.drawable.tcl_funiculaire));
				}
								
				else if(mTabItineraire[0][0].contains(" Tram ")) // Solea
				{
					// Matched only with the surrounding spaces, as inserted by the Mulhouse
					// parser.
					mItineraireDetailsLigne1Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne1Img.setBackgroundDrawable(res.getDrawable(R.drawable.solea_tram));
				}
				
				else if(mTabItineraire[0][0].contains(" bus ")) // Solea
				{
					mItineraireDetailsLigne1Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne1Img.setBackgroundDrawable(res.getDrawable(R.drawable.solea_bus));
				}
				
				else if(mTabItineraire[0][3].contains("BUS")) // Vialsace
				{
					// From here the mode image name in column 3 decides, as filled by the
					// Strasbourg and Vialsace parsers. 'BUS' and 'TRAM' are upper-case, so they do
					// not collide with the column 0 tests above.
					mItineraireDetailsLigne1Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne1Img.setBackgroundDrawable(res.getDrawable(R.drawable.vialsace_bus));
				}
				else if(mTabItineraire[0][3].contains("TRAM"))
				{
					mItineraireDetailsLigne1Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne1Img.setBackgroundDrawable(res.getDrawable(R.drawable.vialsace_tram));
				}
				else if(mTabItineraire[0][3].contains("marche"))
				{
					mItineraireDetailsLigne1Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne1Img.setBackgroundDrawable(res.getDrawable(R.drawable.vialsace_marche));
				}
				else if(mTabItineraire[0][3].contains("TER"))
				{
					mItineraireDetailsLigne1Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne1Img.setBackgroundDrawable(res.getDrawable(R.drawable.vialsace_ter));
				}
				else if(mTabItineraire[0][3].contains("CAR"))
				{
					mItineraireDetailsLigne1Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne1Img.setBackgroundDrawable(res.getDrawable(R.drawable.vialsace_car));
				}
			}
		}
		// Screen row 2 shows table row 1 under the general rules: non-Lyon rides show column 0
		// alone as the text and column 2 as the time.
		if(mTabItineraire[1][0] != null)
		{
			if(mTabItineraire[1][0].contains("pied"))
			{
				mItineraireDetailsLigne2Text.setVisibility(View.VISIBLE);
				if(mVille.equalsIgnoreCase("Lyon"))
					mItineraireDetailsLigne2Text.setText(mTabItineraire[1][2]);
				else
					mItineraireDetailsLigne2Text.setText(mTabItineraire[1][0] + "\nDurée : " +mTabItineraire[1][2]); 
					
				mItineraireDetailsLigne2Img.setVisibility(View.VISIBLE);
				mItineraireDetailsLigne2Img.setBackgroundDrawable(res.getDrawable(R.drawable.tcl_marche));
			}
			else
			{
				// For rows 2 to 12 the Text view is made visible after its text is set, unlike row
				// 1; the order has no effect on what is shown.
				mItineraireDetailsLigne2Heure.setVisibility(View.VISIBLE);
				
				if(mVille.equalsIgnoreCase("Lyon"))
				{
					mItineraireDetailsLigne2Heure.setText(mTabItineraire[1][1]);
					mItineraireDetailsLigne2Text.setText(mTabItineraire[1][2]);
				}
				else
				{
					mItineraireDetailsLigne2Heure.setText(mTabItineraire[1][2]);
					mItineraireDetailsLigne2Text.setText(mTabItineraire[1][0]);
				}
				mItineraireDetailsLigne2Text.setVisibility(View.VISIBLE);
				if(mTabItineraire[1][0].contains("Bus"))
				{
					mItineraireDetailsLigne2Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne2Img.setBackgroundDrawable(res.getDrawable(R.drawable.tcl_bus));
				}
				else if(mTabItineraire[1][0].contains("Métro"))
				{
					mItineraireDetailsLigne2Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne2Img.setBackgroundDrawable(res.getDrawable(R.drawable.tcl_metro));
				}
				else if(mTabItineraire[1][0].contains("Tramway"))
				{
					mItineraireDetailsLigne2Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne2Img.setBackgroundDrawable(res.getDrawable(R.drawable.tcl_tramway));
				}
				else if(mTabItineraire[1][0].contains("Funiculaire"))
				{
					mItineraireDetailsLigne2Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne2Img.setBackgroundDrawable(res.getDrawable(R.drawable.tcl_funiculaire));
				}
								
				else if(mTabItineraire[1][0].contains(" Tram ")) // Solea
				{
					mItineraireDetailsLigne2Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne2Img.setBackgroundDrawable(res.getDrawable(R.drawable.solea_tram));
				}
				
				else if(mTabItineraire[1][0].contains(" bus ")) // Solea
				{
					mItineraireDetailsLigne2Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne2Img.setBackgroundDrawable(res.getDrawable(R.drawable.solea_bus));
				}
				
				else if(mTabItineraire[1][3].contains("BUS")) // Vialsace
				{
					mItineraireDetailsLigne2Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne2Img.setBackgroundDrawable(res.getDrawable(R.drawable.vialsace_bus));
				}
				else if(mTabItineraire[1][3].contains("TRAM"))
				{
					mItineraireDetailsLigne2Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne2Img.setBackgroundDrawable(res.getDrawable(R.drawable.vialsace_tram));
				}
				else if(mTabItineraire[1][3].contains("marche"))
				{
					mItineraireDetailsLigne2Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne2Img.setBackgroundDrawable(res.getDrawable(R.drawable.vialsace_marche));
				}
				else if(mTabItineraire[1][3].contains("TER"))
				{
					mItineraireDetailsLigne2Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne2Img.setBackgroundDrawable(res.getDrawable(R.drawable.vialsace_ter));
				}
				else if(mTabItineraire[1][3].contains("CAR"))
				{
					mItineraireDetailsLigne2Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne2Img.setBackgroundDrawable(res.getDrawable(R.drawable.vialsace_car));
				}
			}
		}
		// Screen row 3 shows table row 2 under the same rules.
		if(mTabItineraire[2][0] != null)
		{
			if(mTabItineraire[2][0].contains("pied"))
			{
				mItineraireDetailsLigne3Text.setVisibility(View.VISIBLE);
				if(mVille.equalsIgnoreCase("Lyon"))
					mItineraireDetailsLigne3Text.setText(mTabItineraire[2][2]);
				else
					mItineraireDetailsLigne3Text.setText(mTabItineraire[2][0] + "\nDurée : " +mTabItineraire[2][2]); 
					
				mItineraireDetailsLigne3Img.setVisibility(View.VISIBLE);
				mItineraireDetailsLigne3Img.setBackgroundDrawable(res.getDrawable(R.drawable.tcl_marche));
			}
			else
			{
				mItineraireDetailsLigne3Heure.setVisibility(View.VISIBLE);
				if(mVille.equalsIgnoreCase("Lyon"))
				{
					mItineraireDetailsLigne3Heure.setText(mTabItineraire[2][1]);
					mItineraireDetailsLigne3Text.setText(mTabItineraire[2][2]);
				}
				else
				{
					mItineraireDetailsLigne3Heure.setText(mTabItineraire[2][2]);
					mItineraireDetailsLigne3Text.setText(mTabItineraire[2][0]);
				}
				mItineraireDetailsLigne3Text.setVisibility(View.VISIBLE);
				if(mTabItineraire[2][0].contains("Bus"))
				{
					mItineraireDetailsLigne3Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne3Img.setBackgroundDrawable(res.getDrawable(R.drawable.tcl_bus));
				}
				else if(mTabItineraire[2][0].contains("Métro"))
				{
					mItineraireDetailsLigne3Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne3Img.setBackgroundDrawable(res.getDrawable(R.drawable.tcl_metro));
				}
				else if(mTabItineraire[2][0].contains("Tramway"))
				{
					mItineraireDetailsLigne3Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne3Img.setBackgroundDrawable(res.getDrawable(R.drawable.tcl_tramway));
				}
				else if(mTabItineraire[2][0].contains("Funiculaire"))
				{
					mItineraireDetailsLigne3Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne3Img.setBackgroundDrawable(res.getDrawable(R.drawable.tcl_funiculaire));
				}
								
				else if(mTabItineraire[2][0].contains(" Tram ")) // Solea
				{
					mItineraireDetailsLigne3Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne3Img.setBackgroundDrawable(res.getDrawable(R.drawable.solea_tram));
				}
				
				else if(mTabItineraire[2][0].contains(" bus ")) // Solea
				{
					mItineraireDetailsLigne3Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne3Img.setBackgroundDrawable(res.getDrawable(R.drawable.solea_bus));
				}
				
				else if(mTabItineraire[2][3].contains("BUS")) // Vialsace
				{
					mItineraireDetailsLigne3Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne3Img.setBackgroundDrawable(res.getDrawable(R.drawable.vialsace_bus));
				}
				else if(mTabItineraire[2][3].contains("TRAM"))
				{
					mItineraireDetailsLigne3Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne3Img.setBackgroundDrawable(res.getDrawable(R.drawable.vialsace_tram));
				}
				else if(mTabItineraire[2][3].contains("marche"))
				{
					mItineraireDetailsLigne3Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne3Img.setBackgroundDrawable(res.getDrawable(R.drawable.vialsace_marche));
				}
				else if(mTabItineraire[2][3].contains("TER"))
				{
					mItineraireDetailsLigne3Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne3Img.setBackgroundDrawable(res.getDrawable(R.drawable.vialsace_ter));
				}
				else if(mTabItineraire[2][3].contains("CAR"))
				{
					mItineraireDetailsLigne3Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne3Img.setBackgroundDrawable(res.getDrawable(R.drawable.vialsace_car));
				}
			}
		}
		// Screen row 4 shows table row 3.
		if(mTabItineraire[3][0] != null)
		{
			if(mTabItineraire[3][0].contains("pied"))
			{
				mItineraireDetailsLigne4Text.setVisibility(View.VISIBLE);
				if(mVille.equalsIgnoreCase("Lyon"))
					mItineraireDetailsLigne4Text.setText(mTabItineraire[3][2]);
				else
					mItineraireDetailsLigne4Text.setText(mTabItineraire[3][0] + "\nDurée : " +mTabItineraire[3][2]); 
					
				mItineraireDetailsLigne4Img.setVisibility(View.VISIBLE);
				mItineraireDetailsLigne4Img.setBackgroundDrawable(res.getDrawable(R.drawable.tcl_marche));
			}
			else
			{
				mItineraireDetailsLigne4Heure.setVisibility(View.VISIBLE);
				if(mVille.equalsIgnoreCase("Lyon"))
				{
					mItineraireDetailsLigne4Heure.setText(mTabItineraire[3][1]);
					mItineraireDetailsLigne4Text.setText(mTabItineraire[3][2]);
				}
				else
				{
					mItineraireDetailsLigne4Heure.setText(mTabItineraire[3][2]);
					mItineraireDetailsLigne4Text.setText(mTabItineraire[3][0]);
				}
				mItineraireDetailsLigne4Text.setVisibility(View.VISIBLE);
				if(mTabItineraire[3][0].contains("Bus"))
				{
					mItineraireDetailsLigne4Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne4Img.setBackgroundDrawable(res.getDrawable(R.drawable.tcl_bus));
				}
				else if(mTabItineraire[3][0].contains("Métro"))
				{
					mItineraireDetailsLigne4Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne4Img.setBackgroundDrawable(res.getDrawable(R.drawable.tcl_metro));
				}
				else if(mTabItineraire[3][0].contains("Tramway"))
				{
					mItineraireDetailsLigne4Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne4Img.setBackgroundDrawable(res.getDrawable(R.drawable.tcl_tramway));
				}
				else if(mTabItineraire[3][0].contains("Funiculaire"))
				{
					mItineraireDetailsLigne4Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne4Img.setBackgroundDrawable(res.getDrawable(R.drawable.tcl_funiculaire));
				}
								
				else if(mTabItineraire[3][0].contains(" Tram ")) // Solea
				{
					mItineraireDetailsLigne4Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne4Img.setBackgroundDrawable(res.getDrawable(R.drawable.solea_tram));
				}
				
				else if(mTabItineraire[3][0].contains(" bus ")) // Solea
				{
					mItineraireDetailsLigne4Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne4Img.setBackgroundDrawable(res.getDrawable(R.drawable.solea_bus));
				}
				
				else if(mTabItineraire[3][3].contains("BUS")) // Vialsace
				{
					mItineraireDetailsLigne4Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne4Img.setBackgroundDrawable(res.getDrawable(R.drawable.vialsace_bus));
				}
				else if(mTabItineraire[3][3].contains("TRAM"))
				{
					mItineraireDetailsLigne4Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne4Img.setBackgroundDrawable(res.getDrawable(R.drawable.vialsace_tram));
				}
				else if(mTabItineraire[3][3].contains("marche"))
				{
					mItineraireDetailsLigne4Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne4Img.setBackgroundDrawable(res.getDrawable(R.drawable.vialsace_marche));
				}
				else if(mTabItineraire[3][3].contains("TER"))
				{
					mItineraireDetailsLigne4Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne4Img.setBackgroundDrawable(res.getDrawable(R.drawable.vialsace_ter));
				}
				else if(mTabItineraire[3][3].contains("CAR"))
				{
					mItineraireDetailsLigne4Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne4Img.setBackgroundDrawable(res.getDrawable(R.drawable.vialsace_car));
				}
			}
		}
		// Screen row 5 shows table row 4. A Mulhouse 'Correspondance' row, wherever it lands,
		// matches none of the icon tests because its column 3 is empty, so it shows text without
		// an icon.
		if(mTabItineraire[4][0] != null)
		{
			if(mTabItineraire[4][0].contains("pied"))
			{
				mItineraireDetailsLigne5Text.setVisibility(View.VISIBLE);
				if(mVille.equalsIgnoreCase("Lyon"))
					mItineraireDetailsLigne5Text.setText( mTabItineraire[4][2]);
				else
					mItineraireDetailsLigne5Text.setText(mTabItineraire[4][0] + "\nDurée : " +mTabItineraire[4][2]); 
				
				mItineraireDetailsLigne5Img.setVisibility(View.VISIBLE);
				mItineraireDetailsLigne5Img.setBackgroundDrawable(res.getDrawable(R.drawable.tcl_marche));
			}
			else
			{
				mItineraireDetailsLigne5Heure.setVisibility(View.VISIBLE);
				if(mVille.equalsIgnoreCase("Lyon"))
				{
					mItineraireDetailsLigne5Heure.setText(mTabItineraire[4][1]);
					mItineraireDetailsLigne5Text.setText(mTabItineraire[4][2]);
				}
				else
				{
					mItineraireDetailsLigne5Heure.setText(mTabItineraire[4][2]);
					mItineraireDetailsLigne5Text.setText(mTabItineraire[4][0]);
				}
				mItineraireDetailsLigne5Text.setVisibility(View.VISIBLE);
				if(mTabItineraire[4][0].contains("Bus"))
				{
					mItineraireDetailsLigne5Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne5Img.setBackgroundDrawable(res.getDrawable(R.drawable.tcl_bus));
				}
				else if(mTabItineraire[4][0].contains("Métro"))
				{
					mItineraireDetailsLigne5Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne5Img.setBackgroundDrawable(res.getDrawable(R.drawable.tcl_metro));
				}
				else if(mTabItineraire[4][0].contains("Tramway"))
				{
					mItineraireDetailsLigne5Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne5Img.setBackgroundDrawable(res.getDrawable(R.drawable.tcl_tramway));
				}
				else if(mTabItineraire[4][0].contains("Funiculaire"))
				{
					mItineraireDetailsLigne5Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne5Img.setBackgroundDrawable(res.getDrawable(R.drawable.tcl_funiculaire));
				}
								
				else if(mTabItineraire[4][0].contains(" Tram ")) // Solea
				{
					mItineraireDetailsLigne5Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne5Img.setBackgroundDrawable(res.getDrawable(R.drawable.solea_tram));
				}
				
				else if(mTabItineraire[4][0].contains(" bus ")) // Solea
				{
					mItineraireDetailsLigne5Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne5Img.setBackgroundDrawable(res.getDrawable(R.drawable.solea_bus));
				}
				
				else if(mTabItineraire[4][3].contains("BUS")) // Vialsace
				{
					mItineraireDetailsLigne5Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne5Img.setBackgroundDrawable(res.getDrawable(R.drawable.vialsace_bus));
				}
				else if(mTabItineraire[4][3].contains("TRAM"))
				{
					mItineraireDetailsLigne5Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne5Img.setBackgroundDrawable(res.getDrawable(R.drawable.vialsace_tram));
				}
				else if(mTabItineraire[4][3].contains("marche"))
				{
					mItineraireDetailsLigne5Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne5Img.setBackgroundDrawable(res.getDrawable(R.drawable.vialsace_marche));
				}
				else if(mTabItineraire[4][3].contains("TER"))
				{
					mItineraireDetailsLigne5Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne5Img.setBackgroundDrawable(res.getDrawable(R.drawable.vialsace_ter));
				}
				else if(mTabItineraire[4][3].contains("CAR"))
				{
					mItineraireDetailsLigne5Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne5Img.setBackgroundDrawable(res.getDrawable(R.drawable.vialsace_car));
				}
			}
		}
		// Screen row 6 shows table row 5.
		if(mTabItineraire[5][0] != null)
		{
			if(mTabItineraire[5][0].contains("pied"))
			{
				mItineraireDetailsLigne6Text.setVisibility(View.VISIBLE);
				if(mVille.equalsIgnoreCase("Lyon"))
					mItineraireDetailsLigne6Text.setText(mTabItineraire[5][2]);
				else
					mItineraireDetailsLigne6Text.setText(mTabItineraire[5][0] + "\nDurée : " +mTabItineraire[5][2]); 
				
				mItineraireDetailsLigne6Img.setVisibility(View.VISIBLE);
				mItineraireDetailsLigne6Img.setBackgroundDrawable(res.getDrawable(R.drawable.tcl_marche));
			}
			else
			{
				mItineraireDetailsLigne6Heure.setVisibility(View.VISIBLE);
				if(mVille.equalsIgnoreCase("Lyon"))
				{
					mItineraireDetailsLigne6Heure.setText(mTabItineraire[5][1]);
					mItineraireDetailsLigne6Text.setText(mTabItineraire[5][2]);
				}
				else
				{
					mItineraireDetailsLigne6Heure.setText(mTabItineraire[5][2]);
					mItineraireDetailsLigne6Text.setText(mTabItineraire[5][0]);
				}
				mItineraireDetailsLigne6Text.setVisibility(View.VISIBLE);
				if(mTabItineraire[5][0].contains("Bus"))
				{
					mItineraireDetailsLigne6Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne6Img.setBackgroundDrawable(res.getDrawable(R.drawable.tcl_bus));
				}
				else if(mTabItineraire[5][0].contains("Métro"))
				{
					mItineraireDetailsLigne6Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne6Img.setBackgroundDrawable(res.getDrawable(R.drawable.tcl_metro));
				}
				else if(mTabItineraire[5][0].contains("Tramway"))
				{
					mItineraireDetailsLigne6Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne6Img.setBackgroundDrawable(res.getDrawable(R.drawable.tcl_tramway));
				}
				else if(mTabItineraire[5][0].contains("Funiculaire"))
				{
					mItineraireDetailsLigne6Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne6Img.setBackgroundDrawable(res.getDrawable(R.drawable.tcl_funiculaire));
				}
								
				else if(mTabItineraire[5][0].contains(" Tram ")) // Solea
				{
					mItineraireDetailsLigne6Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne6Img.setBackgroundDrawable(res.getDrawable(R.drawable.solea_tram));
				}
				
				else if(mTabItineraire[5][0].contains(" bus ")) // Solea
				{
					mItineraireDetailsLigne6Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne6Img.setBackgroundDrawable(res.getDrawable(R.drawable.solea_bus));
				}
				
				else if(mTabItineraire[5][3].contains("BUS")) // Vialsace
				{
					mItineraireDetailsLigne6Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne6Img.setBackgroundDrawable(res.getDrawable(R.drawable.vialsace_bus));
				}
				else if(mTabItineraire[5][3].contains("TRAM"))
				{
					mItineraireDetailsLigne6Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne6Img.setBackgroundDrawable(res.getDrawable(R.drawable.vialsace_tram));
				}
				else if(mTabItineraire[5][3].contains("marche"))
				{
					mItineraireDetailsLigne6Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne6Img.setBackgroundDrawable(res.getDrawable(R.drawable.vialsace_marche));
				}
				else if(mTabItineraire[5][3].contains("TER"))
				{
					mItineraireDetailsLigne6Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne6Img.setBackgroundDrawable(res.getDrawable(R.drawable.vialsace_ter));
				}
				else if(mTabItineraire[5][3].contains("CAR"))
				{
					mItineraireDetailsLigne6Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne6Img.setBackgroundDrawable(res.getDrawable(R.drawable.vialsace_car));
				}
			}
		}
		// Screen row 7 shows table row 6.
		if(mTabItineraire[6][0] != null)
		{
			if(mTabItineraire[6][0].contains("pied"))
			{
				mItineraireDetailsLigne7Text.setVisibility(View.VISIBLE);
				if(mVille.equalsIgnoreCase("Lyon"))
					mItineraireDetailsLigne7Text.setText(mTabItineraire[6][2]);
				else
					mItineraireDetailsLigne7Text.setText(mTabItineraire[6][0] + "\nDurée : " +mTabItineraire[6][2]); 
				
				mItineraireDetailsLigne7Img.setVisibility(View.VISIBLE);
				mItineraireDetailsLigne7Img.setBackgroundDrawable(res.getDrawable(R.drawable.tcl_marche));
			}
			else
			{
				mItineraireDetailsLigne7Heure.setVisibility(View.VISIBLE);
				if(mVille.equalsIgnoreCase("Lyon"))
				{
					mItineraireDetailsLigne7Heure.setText(mTabItineraire[6][1]);
					mItineraireDetailsLigne7Text.setText(mTabItineraire[6][2]);
				}
				else
				{
					mItineraireDetailsLigne7Heure.setText(mTabItineraire[6][2]);
					mItineraireDetailsLigne7Text.setText(mTabItineraire[6][0]);
				}
				mItineraireDetailsLigne7Text.setVisibility(View.VISIBLE);
				if(mTabItineraire[6][0].contains("Bus"))
				{
					mItineraireDetailsLigne7Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne7Img.setBackgroundDrawable(res.getDrawable(R.drawable.tcl_bus));
				}
				else if(mTabItineraire[6][0].contains("Métro"))
				{
					mItineraireDetailsLigne7Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne7Img.setBackgroundDrawable(res.getDrawable(R.drawable.tcl_metro));
				}
				else if(mTabItineraire[6][0].contains("Tramway"))
				{
					mItineraireDetailsLigne7Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne7Img.setBackgroundDrawable(res.getDrawable(R.drawable.tcl_tramway));
				}
				else if(mTabItineraire[6][0].contains("Funiculaire"))
				{
					mItineraireDetailsLigne7Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne7Img.setBackgroundDrawable(res.getDrawable(R.drawable.tcl_funiculaire));
				}
								
				else if(mTabItineraire[6][0].contains(" Tram ")) // Solea
				{
					mItineraireDetailsLigne7Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne7Img.setBackgroundDrawable(res.getDrawable(R.drawable.solea_tram));
				}
				
				else if(mTabItineraire[6][0].contains(" bus ")) // Solea
				{
					mItineraireDetailsLigne7Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne7Img.setBackgroundDrawable(res.getDrawable(R.drawable.solea_bus));
				}
				
				else if(mTabItineraire[6][3].contains("BUS")) // Vialsace
				{
					mItineraireDetailsLigne7Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne7Img.setBackgroundDrawable(res.getDrawable(R.drawable.vialsace_bus));
				}
				else if(mTabItineraire[6][3].contains("TRAM"))
				{
					mItineraireDetailsLigne7Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne7Img.setBackgroundDrawable(res.getDrawable(R.drawable.vialsace_tram));
				}
				else if(mTabItineraire[6][3].contains("marche"))
				{
					mItineraireDetailsLigne7Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne7Img.setBackgroundDrawable(res.getDrawable(R.drawable.vialsace_marche));
				}
				else if(mTabItineraire[6][3].contains("TER"))
				{
					mItineraireDetailsLigne7Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne7Img.setBackgroundDrawable(res.getDrawable(R.drawable.vialsace_ter));
				}
				else if(mTabItineraire[6][3].contains("CAR"))
				{
					mItineraireDetailsLigne7Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne7Img.setBackgroundDrawable(res.getDrawable(R.drawable.vialsace_car));
				}
			}
		}
		// Screen row 8 shows table row 7.
		if(mTabItineraire[7][0] != null)
		{
			if(mTabItineraire[7][0].contains("pied"))
			{
				mItineraireDetailsLigne8Text.setVisibility(View.VISIBLE);
				if(mVille.equalsIgnoreCase("Lyon"))
					mItineraireDetailsLigne8Text.setText(mTabItineraire[7][2]);
				else
					mItineraireDetailsLigne8Text.setText(mTabItineraire[7][0] + "\nDurée : " +mTabItineraire[7][2]); 
				
				mItineraireDetailsLigne8Img.setVisibility(View.VISIBLE);
				mItineraireDetailsLigne8Img.setBackgroundDrawable(res.getDrawable(R.drawable.tcl_marche));
			}
			else
			{
				mItineraireDetailsLigne8Heure.setVisibility(View.VISIBLE);
				if(mVille.equalsIgnoreCase("Lyon"))
				{
					mItineraireDetailsLigne8Heure.setText(mTabItineraire[7][1]);
					mItineraireDetailsLigne8Text.setText(mTabItineraire[7][2]);
				}
				else
				{
					mItineraireDetailsLigne8Heure.setText(mTabItineraire[7][2]);
					mItineraireDetailsLigne8Text.setText(mTabItineraire[7][0]);
				}
				mItineraireDetailsLigne8Text.setVisibility(View.VISIBLE);
				if(mTabItineraire[7][0].contains("Bus"))
				{
					mItineraireDetailsLigne8Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne8Img.setBackgroundDrawable(res.getDrawable(R.drawable.tcl_bus));
				}
				else if(mTabItineraire[7][0].contains("Métro"))
				{
					mItineraireDetailsLigne8Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne8Img.setBackgroundDrawable(res.getDrawable(R.drawable.tcl_metro));
				}
				else if(mTabItineraire[7][0].contains("Tramway"))
				{
					mItineraireDetailsLigne8Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne8Img.setBackgroundDrawable(res.getDrawable(R.drawable.tcl_tramway));
				}
				else if(mTabItineraire[7][0].contains("Funiculaire"))
				{
					mItineraireDetailsLigne8Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne8Img.setBackgroundDrawable(res.getDrawable(R.drawable.tcl_funiculaire));
				}
								
				else if(mTabItineraire[7][0].contains(" Tram ")) // Solea
				{
					mItineraireDetailsLigne8Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne8Img.setBackgroundDrawable(res.getDrawable(R.drawable.solea_tram));
				}
				
				else if(mTabItineraire[7][0].contains(" bus ")) // Solea
				{
					mItineraireDetailsLigne8Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne8Img.setBackgroundDrawable(res.getDrawable(R.drawable.solea_bus));
				}
				
				else if(mTabItineraire[7][3].contains("BUS")) // Vialsace
				{
					mItineraireDetailsLigne8Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne8Img.setBackgroundDrawable(res.getDrawable(R.drawable.vialsace_bus));
				}
				else if(mTabItineraire[7][3].contains("TRAM"))
				{
					mItineraireDetailsLigne8Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne8Img.setBackgroundDrawable(res.getDrawable(R.drawable.vialsace_tram));
				}
				else if(mTabItineraire[7][3].contains("marche"))
				{
					mItineraireDetailsLigne8Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne8Img.setBackgroundDrawable(res.getDrawable(R.drawable.vialsace_marche));
				}
				else if(mTabItineraire[7][3].contains("TER"))
				{
					mItineraireDetailsLigne8Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne8Img.setBackgroundDrawable(res.getDrawable(R.drawable.vialsace_ter));
				}
				else if(mTabItineraire[7][3].contains("CAR"))
				{
					mItineraireDetailsLigne8Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne8Img.setBackgroundDrawable(res.getDrawable(R.drawable.vialsace_car));
				}
			}
		}
		// Screen row 9 shows table row 8.
		if(mTabItineraire[8][0] != null)
		{
			if(mTabItineraire[8][0].contains("pied"))
			{
				mItineraireDetailsLigne9Text.setVisibility(View.VISIBLE);
				if(mVille.equalsIgnoreCase("Lyon"))
					mItineraireDetailsLigne9Text.setText(mTabItineraire[8][2]);
				else
					mItineraireDetailsLigne9Text.setText(mTabItineraire[8][0] + "\nDurée : " +mTabItineraire[8][2]); 
				
				mItineraireDetailsLigne9Img.setVisibility(View.VISIBLE);
				mItineraireDetailsLigne9Img.setBackgroundDrawable(res.getDrawable(R.drawable.tcl_marche));
			}
			else
			{
				mItineraireDetailsLigne9Heure.setVisibility(View.VISIBLE);
				if(mVille.equalsIgnoreCase("Lyon"))
				{
					mItineraireDetailsLigne9Heure.setText(mTabItineraire[8][1]);
					mItineraireDetailsLigne9Text.setText(mTabItineraire[8][2]);
				}
				else
				{
					mItineraireDetailsLigne9Heure.setText(mTabItineraire[8][2]);
					mItineraireDetailsLigne9Text.setText(mTabItineraire[8][0]);
				}
				mItineraireDetailsLigne9Text.setVisibility(View.VISIBLE);
				if(mTabItineraire[8][0].contains("Bus"))
				{
					mItineraireDetailsLigne9Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne9Img.setBackgroundDrawable(res.getDrawable(R.drawable.tcl_bus));
				}
				else if(mTabItineraire[8][0].contains("Métro"))
				{
					mItineraireDetailsLigne9Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne9Img.setBackgroundDrawable(res.getDrawable(R.drawable.tcl_metro));
				}
				else if(mTabItineraire[8][0].contains("Tramway"))
				{
					mItineraireDetailsLigne9Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne9Img.setBackgroundDrawable(res.getDrawable(R.drawable.tcl_tramway));
				}
				else if(mTabItineraire[8][0].contains("Funiculaire"))
				{
					mItineraireDetailsLigne9Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne9Img.setBackgroundDrawable(res.getDrawable(R.drawable.tcl_funiculaire));
				}
								
				else if(mTabItineraire[8][0].contains(" Tram ")) // Solea
				{
					mItineraireDetailsLigne9Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne9Img.setBackgroundDrawable(res.getDrawable(R.drawable.solea_tram));
				}
				
				else if(mTabItineraire[8][0].contains(" bus ")) // Solea
				{
					mItineraireDetailsLigne9Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne9Img.setBackgroundDrawable(res.getDrawable(R.drawable.solea_bus));
				}
				
				else if(mTabItineraire[8][3].contains("BUS")) // Vialsace
				{
					mItineraireDetailsLigne9Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne9Img.setBackgroundDrawable(res.getDrawable(R.drawable.vialsace_bus));
				}
				else if(mTabItineraire[8][3].contains("TRAM"))
				{
					mItineraireDetailsLigne9Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne9Img.setBackgroundDrawable(res.getDrawable(R.drawable.vialsace_tram));
				}
				else if(mTabItineraire[8][3].contains("marche"))
				{
					mItineraireDetailsLigne9Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne9Img.setBackgroundDrawable(res.getDrawable(R.drawable.vialsace_marche));
				}
				else if(mTabItineraire[8][3].contains("TER"))
				{
					mItineraireDetailsLigne9Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne9Img.setBackgroundDrawable(res.getDrawable(R.drawable.vialsace_ter));
				}
				else if(mTabItineraire[8][3].contains("CAR"))
				{
					mItineraireDetailsLigne9Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne9Img.setBackgroundDrawable(res.getDrawable(R.drawable.vialsace_car));
				}
			}
		}
		// Screen row 10 shows table row 9.
		if(mTabItineraire[9][0] != null)
		{
			if(mTabItineraire[9][0].contains("pied"))
			{
				mItineraireDetailsLigne10Text.setVisibility(View.VISIBLE);
				if(mVille.equalsIgnoreCase("Lyon"))
					mItineraireDetailsLigne10Text.setText(mTabItineraire[9][2]);
				else
					mItineraireDetailsLigne10Text.setText(mTabItineraire[9][0] + "\nDurée : " +mTabItineraire[9][2]); 
				
				mItineraireDetailsLigne10Img.setVisibility(View.VISIBLE);
				mItineraireDetailsLigne10Img.setBackgroundDrawable(res.getDrawable(R.drawable.tcl_marche));
			}
			else
			{
				mItineraireDetailsLigne10Heure.setVisibility(View.VISIBLE);
				if(mVille.equalsIgnoreCase("Lyon"))
				{
					mItineraireDetailsLigne10Heure.setText(mTabItineraire[9][1]);
					mItineraireDetailsLigne10Text.setText(mTabItineraire[9][2]);
				}
				else
				{
					mItineraireDetailsLigne10Heure.setText(mTabItineraire[9][2]);
					mItineraireDetailsLigne10Text.setText(mTabItineraire[9][0]);
				}
				mItineraireDetailsLigne10Text.setVisibility(View.VISIBLE);
				if(mTabItineraire[9][0].contains("Bus"))
				{
					mItineraireDetailsLigne10Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne10Img.setBackgroundDrawable(res.getDrawable(R.drawable.tcl_bus));
				}
				else if(mTabItineraire[9][0].contains("Métro"))
				{
					mItineraireDetailsLigne10Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne10Img.setBackgroundDrawable(res.getDrawable(R.drawable.tcl_metro));
				}
				else if(mTabItineraire[9][0].contains("Tramway"))
				{
					mItineraireDetailsLigne10Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne10Img.setBackgroundDrawable(res.getDrawable(R.drawable.tcl_tramway));
				}
				else if(mTabItineraire[9][0].contains("Funiculaire"))
				{
					mItineraireDetailsLigne10Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne10Img.setBackgroundDrawable(res.getDrawable(R.drawable.tcl_funiculaire));
				}
								
				else if(mTabItineraire[9][0].contains(" Tram ")) // Solea
				{
					mItineraireDetailsLigne10Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne10Img.setBackgroundDrawable(res.getDrawable(R.drawable.solea_tram));
				}
				
				else if(mTabItineraire[9][0].contains(" bus ")) // Solea
				{
					mItineraireDetailsLigne10Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne10Img.setBackgroundDrawable(res.getDrawable(R.drawable.solea_bus));
				}
				
				else if(mTabItineraire[9][3].contains("BUS")) // Vialsace
				{
					mItineraireDetailsLigne10Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne10Img.setBackgroundDrawable(res.getDrawable(R.drawable.vialsace_bus));
				}
				else if(mTabItineraire[9][3].contains("TRAM"))
				{
					mItineraireDetailsLigne10Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne10Img.setBackgroundDrawable(res.getDrawable(R.drawable.vialsace_tram));
				}
				else if(mTabItineraire[9][3].contains("marche"))
				{
					mItineraireDetailsLigne10Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne10Img.setBackgroundDrawable(res.getDrawable(R.drawable.vialsace_marche));
				}
				else if(mTabItineraire[9][3].contains("TER"))
				{
					mItineraireDetailsLigne10Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne10Img.setBackgroundDrawable(res.getDrawable(R.drawable.vialsace_ter));
				}
				else if(mTabItineraire[9][3].contains("CAR"))
				{
					mItineraireDetailsLigne10Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne10Img.setBackgroundDrawable(res.getDrawable(R.drawable.vialsace_car));
				}
			}
		}
		// Screen row 11 shows table row 10.
		if(mTabItineraire[10][0] != null)
		{
			if(mTabItineraire[10][0].contains("pied"))
			{
				mItineraireDetailsLigne11Text.setVisibility(View.VISIBLE);
				if(mVille.equalsIgnoreCase("Lyon"))
					mItineraireDetailsLigne11Text.setText(mTabItineraire[10][2]);
				else
					mItineraireDetailsLigne11Text.setText(mTabItineraire[10][0] + "\nDurée : " +mTabItineraire[10][2]); 
				
				mItineraireDetailsLigne11Img.setVisibility(View.VISIBLE);
				mItineraireDetailsLigne11Img.setBackgroundDrawable(res.getDrawable(R.drawable.tcl_marche));
			}
			else
			{
				mItineraireDetailsLigne11Heure.setVisibility(View.VISIBLE);
				if(mVille.equalsIgnoreCase("Lyon"))
				{
					mItineraireDetailsLigne11Heure.setText(mTabItineraire[10][1]);
					mItineraireDetailsLigne11Text.setText(mTabItineraire[10][2]);
				}
				else
				{
					mItineraireDetailsLigne11Heure.setText(mTabItineraire[10][2]);
					mItineraireDetailsLigne11Text.setText(mTabItineraire[10][0]);
				}
				mItineraireDetailsLigne11Text.setVisibility(View.VISIBLE);
				if(mTabItineraire[10][0].contains("Bus"))
				{
					mItineraireDetailsLigne11Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne11Img.setBackgroundDrawable(res.getDrawable(R.drawable.tcl_bus));
				}
				else if(mTabItineraire[10][0].contains("Métro"))
				{
					mItineraireDetailsLigne11Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne11Img.setBackgroundDrawable(res.getDrawable(R.drawable.tcl_metro));
				}
				else if(mTabItineraire[10][0].contains("Tramway"))
				{
					mItineraireDetailsLigne11Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne11Img.setBackgroundDrawable(res.getDrawable(R.drawable.tcl_tramway));
				}
				else if(mTabItineraire[10][0].contains("Funiculaire"))
				{
					mItineraireDetailsLigne11Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne11Img.setBackgroundDrawable(res.getDrawable(R.drawable.tcl_funiculaire));
				}
								
				else if(mTabItineraire[10][0].contains(" Tram ")) // Solea
				{
					mItineraireDetailsLigne11Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne11Img.setBackgroundDrawable(res.getDrawable(R.drawable.solea_tram));
				}
				
				else if(mTabItineraire[10][0].contains(" bus ")) // Solea
				{
					mItineraireDetailsLigne11Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne11Img.setBackgroundDrawable(res.getDrawable(R.drawable.solea_bus));
				}
				
				else if(mTabItineraire[10][3].contains("BUS")) // Vialsace
				{
					mItineraireDetailsLigne11Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne11Img.setBackgroundDrawable(res.getDrawable(R.drawable.vialsace_bus));
				}
				else if(mTabItineraire[10][3].contains("TRAM"))
				{
					mItineraireDetailsLigne11Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne11Img.setBackgroundDrawable(res.getDrawable(R.drawable.vialsace_tram));
				}
				else if(mTabItineraire[10][3].contains("marche"))
				{
					mItineraireDetailsLigne11Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne11Img.setBackgroundDrawable(res.getDrawable(R.drawable.vialsace_marche));
				}
				else if(mTabItineraire[10][3].contains("TER"))
				{
					mItineraireDetailsLigne11Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne11Img.setBackgroundDrawable(res.getDrawable(R.drawable.vialsace_ter));
				}
				else if(mTabItineraire[10][3].contains("CAR"))
				{
					mItineraireDetailsLigne11Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne11Img.setBackgroundDrawable(res.getDrawable(R.drawable.vialsace_car));
				}
			}
		}
		// Screen row 12 shows table row 11. Table rows 12 to 19 are never displayed, although the
		// clipboard text still includes them.
		if(mTabItineraire[11][0] != null)
		{
			if(mTabItineraire[11][0].contains("pied"))
			{
				mItineraireDetailsLigne12Text.setVisibility(View.VISIBLE);
				if(mVille.equalsIgnoreCase("Lyon"))
					mItineraireDetailsLigne12Text.setText(mTabItineraire[11][2]);
				else
					mItineraireDetailsLigne12Text.setText(mTabItineraire[11][0] + "\nDurée : " +mTabItineraire[11][2]); 
				
				mItineraireDetailsLigne12Img.setVisibility(View.VISIBLE);
				mItineraireDetailsLigne12Img.setBackgroundDrawable(res.getDrawable(R.drawable.tcl_marche));
			}
			else
			{
				mItineraireDetailsLigne12Heure.setVisibility(View.VISIBLE);
				if(mVille.equalsIgnoreCase("Lyon"))
				{
					mItineraireDetailsLigne12Heure.setText(mTabItineraire[11][1]);
					mItineraireDetailsLigne12Text.setText(mTabItineraire[11][2]);
				}
				else
				{
					mItineraireDetailsLigne12Heure.setText(mTabItineraire[11][2]);
					mItineraireDetailsLigne12Text.setText(mTabItineraire[11][0]);
				}
				mItineraireDetailsLigne12Text.setVisibility(View.VISIBLE);
				if(mTabItineraire[11][0].contains("Bus"))
				{
					mItineraireDetailsLigne12Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne12Img.setBackgroundDrawable(res.getDrawable(R.drawable.tcl_bus));
				}
				else if(mTabItineraire[11][0].contains("Métro"))
				{
					mItineraireDetailsLigne12Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne12Img.setBackgroundDrawable(res.getDrawable(R.drawable.tcl_metro));
				}
				else if(mTabItineraire[11][0].contains("Tramway"))
				{
					mItineraireDetailsLigne12Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne12Img.setBackgroundDrawable(res.getDrawable(R.drawable.tcl_tramway));
				}
				else if(mTabItineraire[11][0].contains("Funiculaire"))
				{
					mItineraireDetailsLigne12Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne12Img.setBackgroundDrawable(res.getDrawable(R.drawable.tcl_funiculaire));
				}
								
				else if(mTabItineraire[11][0].contains(" Tram ")) // Solea
				{
					mItineraireDetailsLigne12Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne12Img.setBackgroundDrawable(res.getDrawable(R.drawable.solea_tram));
				}
				
				else if(mTabItineraire[11][0].contains(" bus ")) // Solea
				{
					mItineraireDetailsLigne12Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne12Img.setBackgroundDrawable(res.getDrawable(R.drawable.solea_bus));
				}
				
				else if(mTabItineraire[11][3].contains("BUS")) // Vialsace
				{
					mItineraireDetailsLigne12Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne12Img.setBackgroundDrawable(res.getDrawable(R.drawable.vialsace_bus));
				}
				else if(mTabItineraire[11][3].contains("TRAM"))
				{
					mItineraireDetailsLigne12Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne12Img.setBackgroundDrawable(res.getDrawable(R.drawable.vialsace_tram));
				}
				else if(mTabItineraire[11][3].contains("marche"))
				{
					mItineraireDetailsLigne12Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne12Img.setBackgroundDrawable(res.getDrawable(R.drawable.vialsace_marche));
				}
				else if(mTabItineraire[11][3].contains("TER"))
				{
					mItineraireDetailsLigne12Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne12Img.setBackgroundDrawable(res.getDrawable(R.drawable.vialsace_ter));
				}
				else if(mTabItineraire[11][3].contains("CAR"))
				{
					mItineraireDetailsLigne12Img.setVisibility(View.VISIBLE);
					mItineraireDetailsLigne12Img.setBackgroundDrawable(res.getDrawable(R.drawable.vialsace_car));
				}
			}
		}
		
		// The intent must supply the depart and arrivee extras for these calls. The destination
		// line is the localized 'vers' string, a space and the end name.
		String text = mDepart.toString();
		mtitleItineraireDetailsDetails1.setText(text);
		text = getString(R.string.itidetailsStrVers) + " " + mArrivee.toString();
		mtitleItineraireDetailsDetails2.setText(text);
		
    }

	/**
	 * Builds the text copied by the share dialog: a fixed header line, the start name, the 'vers'
	 * line, then one or two lines for each non-empty row of the whole table, not just the twelve
	 * displayed ones.
	 */
	private String formatDetailedRouteForClipboard(){
    	// compile route
    	String out = "";
		if(mTabItineraire != null)
		{
			out = out.concat("Next Transport - itinéraire:\n");

			String text = mDepart.toString();
			out = out.concat(text + "\n");
			text = getString(R.string.itidetailsStrVers) + " " + mArrivee.toString();
			out = out.concat(text + "\n\n");

	    	// Rows are taken in table order, and a row is skipped when it or its column 0 is null.
	    	for(int k=0; k<mTabItineraire.length; k++)
	    	{
				if(mTabItineraire[k]!=null && mTabItineraire[k][0] != null)
				{
			    	// Walk rows use column 0 with column 2 as the duration, as in the non-Lyon
			    	// screen format; for Lyon walks, column 0 is just the step type.
			    	if(mTabItineraire[k][0].contains("pied"))
			    	{
			    		out = out.concat(mTabItineraire[k][0] + "\nDurée : " +mTabItineraire[k][2] + "\n");
			    	}
			    	else
			    	{
			    		// Other rows print column 2 first, which is the time for scraped cities
			    		// and the full description for Lyon, and then the row text.
			    		out = out.concat(mTabItineraire[k][2] + "\n");
			    		// Row 0 adds column 1 after ' : ', matching screen row 1.
			    		if(k == 0)
			    		{
			    			out = out.concat(mTabItineraire[0][0] + " : " +mTabItineraire[0][1] + "\n");
			    		}
			    		else
			    		{
				    		out = out.concat(mTabItineraire[k][0] + "\n");
			    		}

			    	}        	
				}
	    	}
	    	
	    	return out;
		}
		else
			return out;
    }
    
    // formatArretsForAccess
    // <station><station>
    private String formatArretsForAccess(){
    	// compile route
    	String out = "";
    	// Builds '<A><B>' from the stop names found in the rows: walk rows are searched after a
    	// stop marker in column 0, other rows after a marker in column 2. A row that lacks its
    	// marker throws inside its own try and is skipped.
    	String tmpStr;
		if(mTabItineraire != null)
		{
			out =  out.concat("<");
			
	    	for(int k=0; k<mTabItineraire.length; k++)
	    	{
				if(mTabItineraire[k]!=null && mTabItineraire[k][0] != null)
				{
			    	if(mTabItineraire[k][0].contains("pied"))
			    	{
			    		try{
			    			// Encoding first puts the text in the same escaped form as the marker,
			    			// so the split compares like with like. The limit of 2 keeps
			    			// everything after the first marker, which is then decoded back to
			    			// text.
			    			tmpStr = URLEncoder.encode(mTabItineraire[k][0]).split("l%27arr%C3%AAt%C2%A0+",2)[1];
			    			tmpStr = URLDecoder.decode(tmpStr);
			    			// A single leading space left after the marker is removed.
			    			if(tmpStr.startsWith(" "))
			    			{
			    				tmpStr = tmpStr.substring(1);
			    			}
			    			out = out.concat(tmpStr + "><");
			    		}catch(Exception e)
			    		{
			    			e.printStackTrace();
			    		}
			    	}
			    	else
			    	{
			    		try{
			    			// This matches the first line that getItineraireResultsLyon writes
			    			// into column 2 for rides, 'A l'arrêt : ' followed by the stop name. A
			    			// row in another format fails the split and is skipped.
			    			tmpStr = URLEncoder.encode(mTabItineraire[k][2]).split("l%27arr%C3%AAt+",2)[1];
			    			// For rows that are not walks, the first two decoded characters (": ")
			    			// are dropped before the leading-space check, and the name ends at its line.
			    			tmpStr = URLDecoder.decode(tmpStr).substring(2).split("\n")[0];

			    			if(tmpStr.startsWith(" "))
			    			{
			    				tmpStr = tmpStr.substring(1);
			    			}
			    			out = out.concat(tmpStr + "><");
			    		}catch(Exception e)
			    		{
			    			e.printStackTrace();
			    		}
			    	}        	
				}
	    	}
	    	
	    	// Worked example: two names give '<A><B><', and dropping the last character yields
	    	// '<A><B>'. When nothing was added the string is only '<', and an empty string is
	    	// returned instead.
	    	if(out.contentEquals("<"))
	    	{
	    		out = "";
	    	}
	    	else{
		    	out = out.substring(0, out.length() - 1);
	    	}
	    	return out;
		}
		else
			return out;
    }

    
    /**
     * Asks for confirmation and, on yes, copies formatDetailedRouteForClipboard's text to the
     * clipboard. It then reads the clipboard back to choose between the success and the failure
     * toast. The dialog can be closed only through its buttons.
     */
    protected void AlertShareItineraireDetails()
    {
        
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
        alt_bld
            .setTitle(getString(R.string.menu_share))
            .setMessage(getString(R.string.mes_shareItineraireDetails))
            .setIcon(R.drawable.logo_36px)
            .setCancelable(false)
            .setPositiveButton(getString(R.string.staticTxtBtOui),
                    new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                	
                	// android.text.ClipboardManager is the text-only clipboard interface; setText
                	// replaces whatever the clipboard held before.
                	ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
		            String iti = formatDetailedRouteForClipboard();
		            clipboard.setText(iti);
                    // Verify the copy was successful
		            if (clipboard.getText().equals(iti))
		            {
		                 Toast.makeText(getBaseContext(),getString(R.string.mes_shareItineraireDetailsSuccess), Toast.LENGTH_LONG).show();
		            }
		            else{
		                Toast.makeText(getBaseContext(),getString(R.string.mes_OperationFailed), Toast.LENGTH_LONG).show();
		            }
                }
            })
            .setNegativeButton(getString(R.string.staticTxtBtNon),
                    new DialogInterface.OnClickListener() {
                // No takes no action; the button click itself dismisses the dialog.
                public void onClick(DialogInterface dialog, int id) {
                }
            });
        // The title and icon are set again on the built dialog, with the same values given to the
        // builder.
        AlertDialog alert = alt_bld.create();
        alert.setTitle(getString(R.string.menu_share));
        alert.setIcon(R.drawable.logo_36px);
        alert.show();
    }// AlertShareItineraireDetails
    
    /**
     * Single-button notice for a connection error, with an empty title; the OK button only closes
     * it.
     */
    public void AlertNoConnection() {
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
        alt_bld.setMessage(getString(R.string.mes_ConnexionError))
                .setCancelable(false)
                .setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int id) {
                            }
                        });
        AlertDialog alert = alt_bld.create();
        alert.setTitle("");
        alert.show();
    }
    
    /**
     * Offers a retry after a failed fetch. The listener captures the operation code, and only
     * OPERATION_REFRESH starts RefreshItineraireDetailsThread again; cancel leaves the screen as
     * it was populated.
     */
    public void AlertNoConnectionRetry(final int operation) {
    	AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
    	alt_bld.setMessage(getString(R.string.mes_ConnexionErrorRetry))
    	.setCancelable(false)
    	.setPositiveButton(getString(R.string.retry),
    			new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog,
    				int id) {
    	        // retry operation
    			if(operation == OPERATION_REFRESH)
    			{
    				RefreshItineraireDetailsThread();
    			}
    		}
    	})
    	.setNegativeButton(getString(R.string.cancel),
    			new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int id) {
    		}
    	});
    	AlertDialog alert = alt_bld.create();
    	alert.setTitle(getString(R.string.mes_warning));
    	// Uses the platform alert icon rather than the app logo used by the other dialogs.
    	alert.setIcon(android.R.drawable.ic_dialog_alert);
    	alert.show();
    }
    

    
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (newConfig.orientation != ActivityInfo.CONFIG_ORIENTATION) {
			super.onConfigurationChanged(newConfig);
		}
	}
	
	
	/**
	 * Builds the action bar items each time the menu is created: refresh is always shown, share
	 * when there is room, and the access entry only for Lyon. formatArretsForAccess extracts that
	 * entry's stop list from the Lyon row format.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// The item ids are those handled in onOptionsItemSelected.
		MenuItem refreshItem = menu.add(Menu.NONE, ID_ACTION_REFRESH, 1, R.string.menu_refresh);
		// The order arguments 1, 2 and 3 fix the order of the items in the bar.
		refreshItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		refreshItem.setIcon(R.drawable.ic_menu_refresh);
		MenuItem shareItem = menu.add(Menu.NONE, ID_ACTION_SHARE, 2, R.string.menu_share);
		shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		shareItem.setIcon(R.drawable.ic_menu_share);
		// Access data is Lyon's (TCL) only.
		if(mVille.equalsIgnoreCase("Lyon"))
			menu.add(Menu.NONE, ID_ACTION_CHECK_ACCESS, 3, R.string.staticTxtHomeAccessBt).setIcon(R.drawable.ic_menu_acces);

		return super.onCreateOptionsMenu(menu);
	} // onCreateOptionsMenu



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Dispatches the menu ids created in onCreateOptionsMenu. Each handled item returns true,
        // so the event is not passed on.
        switch (item.getItemId()) {
        
            // Respond to the one of the actions.
        case ID_ACTION_REFRESH:
            // Refresh reruns the whole fetch and reparses into the same table.
            RefreshItineraireDetailsThread();  
        	return true;
        case ID_ACTION_SHARE:
            AlertShareItineraireDetails();
        	return true;
        case ID_ACTION_CHECK_ACCESS:
        	CheckAccess();
        	return true;

        // The up arrow enabled in onCreate simply closes this screen.
        case android.R.id.home:
            finish();
        	return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the route id so that onCreate finds it in savedInstanceState when the activity is
        // recreated. mRowId must be non-null here because putLong takes a primitive.
        super.onSaveInstanceState(outState);
        outState.putLong("_id", mRowId);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

	    @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	        // Results from AccesListe are not used; the call only forwards to the superclass.
	        super.onActivityResult(requestCode, resultCode, intent);
	    }
	    
	}
