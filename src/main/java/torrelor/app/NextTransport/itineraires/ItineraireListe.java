/*
 * Shows a list of transit itineraries between a start and a destination. onCreate takes a query
 * URL, the two place names and a network name from the intent, then calls refreshList. refreshList
 * downloads the answer on a single-thread executor, and getItineraireListe hands it to one parser
 * per network. Each parser rewrites the local table. fillData then reads the table back into an
 * ItineraireListeAdapter on the UI thread. The menu actions edit the query URL in place (new
 * departure time, or start and destination swapped) and then call refreshList again. All table
 * work goes through mDbExecutor, so clears, inserts, reads and the final close run in the order
 * they were queued; its shutdown at onDestroy is what late callbacks check before touching the
 * table or the screen.
 */
package torrelor.app.NextTransport.itineraires;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.TimePicker;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import torrelor.app.NextTransport.R;
import torrelor.app.NextTransport.common.UrlHelper;

/**
 * The query URL, the place names and the parsed departure times are kept in fields, because both
 * the menu actions and the background task read and rewrite them between refreshes.
 */
public class ItineraireListe extends SherlockListActivity {

	/**
	 * Request code passed to startActivityForResult when a row is opened; onActivityResult only
	 * forwards to super.
	 */
	private static final int ACTIVITY_VIEW_ITINERAIRE=0;
	
	/**
	 * Passed to AlertNoConnectionRetry so that Retry calls refreshList again. refreshItineraire
	 * also passes it to heureItineraireMajAdresse, where the value 0 means "take the date from
	 * mDay, mMonth and mYear".
	 */
	private static final int OPERATION_REFRESH = 0;
	
	/**
	 * Item ids added in onCreateOptionsMenu and matched in onOptionsItemSelected;
	 * ID_SUBMENU_OVERFLOW is also the starting value of overFlowSubMenuId.
	 */
	public static final int ID_SUBMENU_OVERFLOW = 0;
	public static final int ID_ACTION_REFRESH = 1;
	public static final int ID_ACTION_HEURESET = 2;
	public static final int ID_ACTION_INVERTROUTE = 3;
	
	
	private int overFlowSubMenuId =ID_SUBMENU_OVERFLOW ; //valeur par défaut, remplacée par l'id du sous-menu overflow dans onCreateOptionsMenu
 
	
	private ItineraireListeAdapter mItineraireAdapter=null;
	ProgressDialog mProgressDialog=null;
	/**
	 * Full query URL downloaded by every refresh. invertItineraireVars, moveItineraireMajAdresse
	 * and heureItineraireMajAdresse rewrite it with string replaces, so whatever it holds at the
	 * moment of the refresh is what gets fetched.
	 */
	String mAdresse;
	String mDepart;
	String mArrivee;
	String mVille;
	static final int TIME_DIALOG_ID = 0;
	/**
	 * Hour and minute used by the time picker and by heureItineraireMajAdresse; mDay, mYear and
	 * mMonth are read only in mode 0, and refreshItineraire stores the month 1-based.
	 */
	private int mHour;
    	private int mMinute;
    	private int mDay;
	private int mYear;
	private int mMonth;
	/**
	 * Filled by the Mulhouse and Strasbourg parsers at index k-1 and sized to the number of split
	 * parts; moveItineraireMajAdresse reads the first two and last two departure times from them.
	 */
	String[] mAdresseItineraire;
	/**
	 * Number of rows stored by the last parse. The HTML parsers count inserts; the XML parser
	 * copies the count attribute instead.
	 */
	int nItineraires;
	String m_currentMsg;
	/**
	 * Last result of getItineraireListe, 0 for success or -1 for failure.
	 */
	int mGetUrlSuccess;
	public static final String LOG_TAG = "NextTransport";
	/**
	 * Stays null until onCreateOptionsMenu runs, which onKeyUp checks before using it.
	 */
	private Menu optionsMenu;
	LinearLayout mItilist_titlebar;
	private LinearLayout mProgress;
	private TextView mtitleItineraireListeDetails1;
	private TextView mtitleItineraireListeDetails2;
	private ItineraireListeDbAdapter mItineraireDbHelper;
	private SimpleCursorAdapter mItineraireListeAdapter;
	/**
	 * Runs the work on the table one task at a time, in the order asked: the clear and reload of
	 * fillData, the download and parse of refreshList, and the close at destroy.
	 */
	private final ExecutorService mDbExecutor = Executors.newSingleThreadExecutor();
	/**
	 * Parallel arrays, so index i of both gives the departure time of the i-th listed itinerary.
	 */
	int[] mHeuresItineraire;
	int[] mMinutesItineraire;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.itineraire_liste);

		//ActionBar stuff
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		
		//find progress bar
		mProgress = (LinearLayout) findViewById(R.id.progress_panel);
		// Visible from the start. It is hidden by the result callback in refreshList, and
		// fillData(false) hides it again after the rows are loaded.
		mProgress.setVisibility(View.VISIBLE);
	
		mtitleItineraireListeDetails1= (TextView) findViewById(R.id.titleItineraireListeDetails1);
		mtitleItineraireListeDetails2= (TextView) findViewById(R.id.titleItineraireListeDetails2);
		

		
		// Opened on the UI thread before any executor task is queued; only the last task queued by
		// onDestroy closes it.
		mItineraireDbHelper = new ItineraireListeDbAdapter(this);
		mItineraireDbHelper.open();
	
		Bundle extras = getIntent().getExtras(); 
		mAdresse = extras != null ? extras.getString("adresse") : null;
		// Commas and semicolons in the query are percent-encoded as %2C and %3B before the first
		// download.
		mAdresse =mAdresse.replace(",", "%2C");
		mAdresse =mAdresse.replace(";", "%3B");
		
		mDepart = extras != null ? extras.getString("depart") : null;
		mArrivee = extras != null ? extras.getString("arrivee") : null;
		mVille = extras != null ? extras.getString("optionville") : null;

		
		// First load, using the URL exactly as received in the intent.
		refreshList();

	}

	/**
	 * Runs on mDbExecutor's thread, from refreshList. Returns 0 on success and -1 when the
	 * download fails, comes back empty, carries the connection-error marker, or the parser result
	 * contains "erreur". Once the screen is left, nothing is parsed.
	 */
	protected	int getItineraireListe(String adresse){

		int ret=0;
		String HttpAnswer="";
		Log.v(LOG_TAG, "getItineraireListe: +" + adresse);
		
		try {
			
			// For these three networks, an answer containing "oupsEncodingError" is downloaded a
			// second time with the ISO charset. Every other mVille value goes straight to the
			// UTF-8 download.
			if (mVille.equalsIgnoreCase("Mulhouse")|| mVille.equalsIgnoreCase("Strasbourg")||mVille.equalsIgnoreCase("Vialsace")){
			HttpAnswer=UrlHelper.downloadString(adresse);
			if ( HttpAnswer.contains("oupsEncodingError")){
				// badly encoded Answer received so try with ISO
				HttpAnswer=UrlHelper.downloadStringEncodageISO(adresse);
				Log.v(LOG_TAG, "Encoding error: switch to ISO charset");
			} 
			}
			else  {
				HttpAnswer=UrlHelper.downloadStringUTF8(adresse);
			}
			
			// An empty answer counts as a failure, the same as an exception.
			if( HttpAnswer.length()==0)
				ret=-1;
		} 
		catch (Exception e) {
			e.printStackTrace();
			Log.v(LOG_TAG, "getIti_1 - itiListe :Exception + erreur " + e.getMessage());
			ret=-1;
		}
		
		// Checked after the try, so an answer that did reach HttpAnswer still fails when it
		// carries the connection-error marker.
		if (HttpAnswer.contains("oupsConnectionError")){
			ret=-1;
			Log.v(LOG_TAG, "oupsConnectionError");
		}
		
		
		
		//parse result, unless the screen was left meanwhile: the table is then another list's
		if (ret==0 && !mDbExecutor.isShutdown()){
			try {
				
				// Any mVille value other than the three HTML networks is parsed as the XML format.
				if (mVille.equalsIgnoreCase("Mulhouse")) 
					HttpAnswer=ParseItineraireListeMulhouse(HttpAnswer);
				else if (mVille.equalsIgnoreCase("Strasbourg")) 
					HttpAnswer=ParseItineraireListeStrasbourg(HttpAnswer);
				else if (mVille.equalsIgnoreCase("Vialsace")) 
					HttpAnswer=ParseItineraireListeVialsace(HttpAnswer);
				else
					HttpAnswer=ParseItineraireListeLyon(HttpAnswer);

				
				// On success the XML parser returns "", and the HTML parsers return one "8h5" line
				// per departure. Only the "erreur" marker turns the result into -1.
				if (HttpAnswer.contains("erreur"))
					ret=-1;
		} 
			catch (Exception e) {
				e.printStackTrace();
				Log.v(LOG_TAG, "getIti_2 - itiListe :Exception + erreur " + e.getMessage());
				ret=-1;
			}
		}
		

		return ret;

	}

	@SuppressLint("NewApi")
	protected String ParseItineraireListeLyon(String in){
		
		//XML parser
		
		
		mItineraireDbHelper.deleteAllItineraires();
		
		String out="";

		
		 DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		 try {
			 //no DOCTYPE, so no external entities
			 factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		 }
		 catch (ParserConfigurationException e) {
			 //feature not supported by this parser
		 }
		  Document xml = null;
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			byte[] xmlDataBytes = in.getBytes();
	        ByteArrayInputStream xmlDataStream = new ByteArrayInputStream(xmlDataBytes);
		
			xml = builder.parse(xmlDataStream);
			xml.getDocumentElement().normalize();
			Element root = xml.getDocumentElement();
	  		
	  		// The root's count attribute decides the path. When it is 0, a single placeholder row
	  		// is stored with "-1" as its detail and the no-route message. A value that is not a
	  		// number throws, and the catch below handles it.
	  		nItineraires=Integer.parseInt(root.getAttribute("count"));
	  		
	
	  		
	  		
	  		if (nItineraires!=0){ //il y a qd mm des itinéraires possibles
	  			// Declared outside the loop, so an itineraire without one of these children keeps
	  			// the previous itineraire's value.
	  			String heureDepart="";
	  			String duree = "";
	  			String nbCorrespondances = "";
	  			
	  			//parse data
	  			
	  			
	  			NodeList list = root.getElementsByTagName("itineraire");
	  			// getElementsByTagName searches the whole tree under the root, in document order.
	  			for (int i = 0; i < list.getLength(); i++) {
	  					Node itineraire = list.item(i);
	  					NodeList itineraireInfo = itineraire.getChildNodes();
                   for (int j = 0; j < itineraireInfo.getLength(); j++) {
	  					Node nodeInfo = itineraireInfo.item(j);
	  					String name = nodeInfo.getNodeName();
	  					
	  					// Child names are compared ignoring case. Text nodes between elements are
	  					// named "#text" and match none of the branches.
	  					if (name.equalsIgnoreCase("heureDepart"))
	  						heureDepart = nodeInfo.getFirstChild().getNodeValue();
	  					else if (name.equalsIgnoreCase("heureArrivee"))
	   						nodeInfo.getFirstChild().getNodeValue();
                       else if (name.equalsIgnoreCase("duree"))
                           duree = nodeInfo.getFirstChild().getNodeValue();
                       else if (name.equalsIgnoreCase("nbCorrespondances"))
                           nbCorrespondances = nodeInfo.getFirstChild().getNodeValue();

                   }

                  
                  // Summary label: nbCorrespondances "0" gives duree+" - direct", "1" gives the
                  // singular, and "3" gives duree+" - 3 correspondances". An empty or non-numeric
                  // count throws into the outer catch.
                  String res;
  					
  					//construct data to enter database
                   if (Integer.parseInt(nbCorrespondances)==0)
                       res= duree+" - direct";
                   else if(Integer.parseInt(nbCorrespondances)==1)
	  					res= duree+" - 1 correspondance";
  					else
		  				res= duree+" - "+nbCorrespondances+" correspondances";

  					
          		  // The whole itineraire element is serialised back to XML text through an
          		  // identity Transformer and stored as the row's detail field.
          		  String xmlString = "";
           		  DOMSource domSource = new DOMSource(itineraire);
          		  StringWriter writer = new StringWriter();
           		  StreamResult result = new StreamResult(writer);
           		  TransformerFactory tf = TransformerFactory.newInstance();
           	      Transformer transformer = tf.newTransformer();
           		  transformer.transform(domSource, result);
           		  xmlString = writer.toString();
           		  
	  					// When an insert returns -1 the parse stops with "erreur", and the rows
	  					// already inserted stay in the table.
	  					if (mItineraireDbHelper.createItineraire(heureDepart,"1","2", xmlString,res)==-1){
	  						//db creation issue
	  		  				return "erreur";
	  					}
	  								  					

	  			}
	  		}
	  		else{
					//display no traject found message
	  				if (mItineraireDbHelper.createItineraire(" - ",String.valueOf(1),String.valueOf(2), "-1",getString(R.string.mes_noTrajet))==-1){
	  					//db creation issue
	  					out= "erreur";
	  				}

	  		}
	  		
		}
		catch (Exception e) {
			// Any exception during the parse adds the no-route placeholder after whatever rows
			// were already stored.
			e.printStackTrace();
			
			//show error
			mItineraireDbHelper.createItineraire(" - ",String.valueOf(1),String.valueOf(2), "-1",getString(R.string.mes_noTrajet));
		
			out="erreur";
		}
		
		return out;
	}
	
	protected String ParseItineraireListeMulhouse(String in){
		//clear database
		mItineraireDbHelper.deleteAllItineraires();
		
		String out="";
		 
		// The no-route page stores only the placeholder row. nItineraires is incremented here, not
		// reset.
		if(in.contains("Nous n'avons pas pu déterminer le trajet, nous sommes")){
			//create error message and store in db
			if (mItineraireDbHelper.createItineraire(" - ",String.valueOf(1),String.valueOf(2), "-1",getString(R.string.mes_noTrajet))==-1){
				//db creation issue
				out= "erreur";
			}
			else{
				nItineraires++;	
			}
			return out;

		}
		else {
			//parse result
			String sep="<table class=\"Resume\"";
			String temp=in;
			String[] tabCurString=temp.split(sep, 2);
			String[] tabCurStringItem=new String[8];
			sep="<td class=\"Numero\"";
			try{
				// If the summary marker is missing, indexing the split throws. The exception is
				// logged and the preset array of nulls is kept, so the loop's first split throws
				// and no row is stored.
				tabCurStringItem=tabCurString[1].split(sep, 7);
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
			
			if (tabCurStringItem.length<1){//corrupted result to be tested
				//search for the 'part' keyword
				sep="part ";
				tabCurStringItem=tabCurString[1].split(sep, 7);

			}
			// Counter and arrays are reset before the loop. The arrays hold one slot per split
			// part, so index k-1 always fits.
			nItineraires=0;
			mHeuresItineraire=new int[tabCurStringItem.length];
			mMinutesItineraire=new int[tabCurStringItem.length];
			mAdresseItineraire=new String[tabCurStringItem.length];
			//get all itineraires
			for( int k =1; k< tabCurStringItem.length ;k++){
				try{
					//try get an <h,mn> and remove tail
					sep="<td>";
					// The text after the second "<td>" in the block, up to "</td>", is taken as
					// "H:MM". For example, "8:05" gives hour 8 and minute 5, and a missing colon
					// or a non-number throws.
					temp=tabCurStringItem[k].split(sep, 4)[2].split("</td>",2)[0];
					
					//split <h,mn> to get <h>
					String temp2=temp.split(":")[0]; 
					int hour=Integer.parseInt(temp2);
					//split <h,mn> to get <mn>
					int minute=Integer.parseInt((temp.split(":")[1])); 
					
					//update screen
					out=out.concat(String.valueOf(hour));
					// out collects unpadded lines such as "8h5\n"; getItineraireListe only checks
					// it for "erreur".
					out=out.concat("h");
					out=out.concat(String.valueOf(minute));
					out=out.concat("\n");
                
                    //populate tab
                    mHeuresItineraire[k-1]=hour;
                    mMinutesItineraire[k-1]=minute;
                    
                    //get link to details
                    temp=tabCurStringItem[k].split("class=\"Detail\"", 2)[1];
        			// Everything after class="Detail" in this block is stored unchanged as the
        			// row's detail address.
        			mAdresseItineraire[k-1]=temp;

        			//Total time of trip
        			String duree=tabCurStringItem[k].split(sep, 5)[4].split("</td>",2)[0];
    				
        			//get number of correspondances
        			temp2=tabCurStringItem[k].split(sep, 6)[5].split("</td>",2)[0];
	
                    // sep still holds "<td>" here, so the fifth cell gives the duration and the
                    // sixth the connection count. "0" gives "trajet direct", "1" the singular, and
                    // 2 or more the plural.
                    if(!temp2.equalsIgnoreCase("0")){
	  					String corr=temp2;
	  					if (Integer.parseInt(corr)<2)
		  					temp=duree+ " - " + corr+" correspondance";
	  					else
		  					temp=duree+ " - " + corr+" correspondances";
	  				}
	  				else
 						temp=duree + " - "+"trajet direct";

                    //make one digit minute 2 digit minutes
    				String StrMinute;
                    // The minute is padded for the row label, so 8 and 5 become "8h05", while out
                    // above keeps "8h5".
                    if (minute< 10)
                    		StrMinute="0" +String.valueOf(minute);
                    else
                    		StrMinute=String.valueOf(minute);

                    //store data in db
  					if (mItineraireDbHelper.createItineraire(String.valueOf(hour)+"h"+StrMinute,String.valueOf(1),String.valueOf(2), mAdresseItineraire[k-1], String.valueOf(temp))==-1){
  						//db creation issue
  						out= "erreur";
  					}
  					else{
  						// Only successful inserts are counted, so nItineraires matches the number
  						// of stored rows.
  						nItineraires++;
  					}
	  				
				} 
				catch (Exception e) {
					Log.v(LOG_TAG, "prs - itiListe :Exception + erreur " + e.getMessage());
					e.printStackTrace();
					// The first malformed block ends the loop. The earlier rows stay, and the
					// method returns normally, so the download is still reported as a success.
					break;
				}
				
			}
		}

		
		return out;
	}
	protected String ParseItineraireListeStrasbourg(String in){
		//get Html strings

		//clear database
		mItineraireDbHelper.deleteAllItineraires();
		
		String out="";
		 
		// The no-route page of this network stores only the placeholder row, the same way the
		// Mulhouse parser does.
		if(in.contains("Aucun itinéraire correspondant à votre demande n'a été trouvé")){
			//create error message and store in db
			if (mItineraireDbHelper.createItineraire(" - ",String.valueOf(1),String.valueOf(2), "-1",getString(R.string.mes_noTrajet))==-1){
				//db creation issue
				out= "erreur";
			}
			else{
				nItineraires++;	
			}
			return out;

		}
		else {
			//parse result
			String sep="<div class=\"goatResultTop\">";
			String temp=in;
			// The answer is cut at the first result block. It is then split on the departure
			// header cells into at most 7 parts, part 0 being the text before the first cell.
			String[] tabCurString=temp.split(sep, 2);
			String[] tabCurStringItem=new String[8];
			sep="<td headers=\"depart";
			try{
				tabCurStringItem=tabCurString[1].split(sep, 7);
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
			
			if (tabCurStringItem.length<1){//corrupted result to be tested
				//search for the 'part' keyword
				sep="part ";
				tabCurStringItem=tabCurString[1].split(sep, 7);

			}
			nItineraires=0;
			mHeuresItineraire=new int[tabCurStringItem.length];
			mMinutesItineraire=new int[tabCurStringItem.length];
			mAdresseItineraire=new String[tabCurStringItem.length];
			//get all itineraires
			for( int k =1; k< tabCurStringItem.length ;k++){
				try{
					
					
					//try get an <h,mn> and remove tail
					sep="\">";
					// The text after the first `">` in the block, up to "</td>", is taken as the
					// departure time "H:MM".
					temp=tabCurStringItem[k].split(sep, 4)[1].split("</td>",2)[0];
					
					//split <h,mn> to get <h>
					String sep_hour=":";
					String temp2=temp.split(sep_hour)[0]; 
					int hour=Integer.parseInt(temp2);
					//split <h,mn> to get <mn>
					int minute=Integer.parseInt((temp.split(sep_hour)[1])); 
					
					//update screen
					out=out.concat(String.valueOf(hour));
					out=out.concat("h");
					out=out.concat(String.valueOf(minute));
					out=out.concat("\n");
                
                    //populate tab
                    mHeuresItineraire[k-1]=hour;
                    mMinutesItineraire[k-1]=minute;
                    
                    //get link to details
                    temp=tabCurStringItem[k].split("href=\"", 2)[1].split("\">")[0];
        			//clean link
                    temp="http://www.vialsace.eu/ri"+temp.substring(1, temp.length()).replace("&amp;", "&");
		
                    // The link is the text between the first href=" and the next `">`. Its first
                    // character is dropped, "&amp;" is turned back into "&", and a fixed base
                    // address is put in front.
                    mAdresseItineraire[k-1]=temp;

	  				
        			//Total time of trip
                    sep="<td headers=\"duree";
                    // The duration is the text of the cell whose headers attribute starts with
                    // duree, after its tag closes. Tabs, carriage returns and newlines are removed
                    // and the result is trimmed.
                    String duree=tabCurStringItem[k].split(sep, 2)[1].split(">",2)[1].split("</td>",2)[0];
                    duree=duree.replace("\t", "");
                    duree=duree.replace("\r", "");
                    duree=duree.replace("\n", "");
                    duree=duree.trim(); 

        			//get number of correspondances (we make calculations with number of icons in the list
                    sep="<td class=\"mode\"";
                    // The transport mode icons sit in the cell after the mode column's headers
                    // attribute. Each leg is shown as one .gif image.
                    temp2=tabCurStringItem[k].split(sep, 3)[1]; //-->dans cette string se trouvent les images
                    sep="headers";
                    temp2=temp2.split(sep, 3)[1]; //-->dans cette string se trouvent les images
                    sep=".gif";
                    String[] tmpStringtab=temp2.split(sep); 
                    // When text follows the last icon, splitting on ".gif" gives one part more
                    // than there are icons. Subtracting 2 therefore gives icons minus one, which
                    // is the number of changes: three icons give 4 parts and "2 correspondances".
                    int count=tmpStringtab.length-2;
                    String countStr=String.valueOf(count);
	
                    if(!countStr.equalsIgnoreCase("0")){
	  					int corr=Integer.parseInt(countStr);
	  					if (corr<2)
		  					temp=duree+ " - " + String.valueOf(corr)+" correspondance";
	  					else
		  					temp=duree+ " - " + String.valueOf(corr)+" correspondances";
	  				}
	  				else{
	  					//we have no traject with correspondance so we have to check which icons are present
	                    boolean bike = temp2.contains("BIKE.gif");
	                    boolean walk = temp2.contains("MARCHE.gif");

	                    if (bike ==true)
	                    	temp=duree+ " - " + "trajet à vélo";
	                    else if (walk ==true)
		  					temp=duree+ " - "+"trajet piéton";
	                    else
		  					temp=duree+ " - "+"trajet direct";
	  				
	  				}
                    

                    //make one digit minute 2 digit minutes
    				String StrMinute;
                    if (minute< 10)
                    		StrMinute="0" +String.valueOf(minute);
                    else
                    		StrMinute=String.valueOf(minute);

                    //store data in db
  					if (mItineraireDbHelper.createItineraire(String.valueOf(hour)+"h"+StrMinute,String.valueOf(1),String.valueOf(2), mAdresseItineraire[k-1], String.valueOf(temp))==-1){
  						//db creation issue
  						out= "erreur";
  					}
  					else{
  						nItineraires++;
  					}
	  				
				} 
				catch (Exception e) {
					Log.v(LOG_TAG, "prs - itiListe :Exception + erreur " + e.getMessage());
					e.printStackTrace();
					break;
				}
				
			}
		}

		
		return out;
	}
	protected String ParseItineraireListeVialsace(String in){
		//the parser for Vialsace has the same result format than for strasbourg
		return ParseItineraireListeStrasbourg(in);
	}
	
	/**
	 * The place names used by the titles are swapped first. The URL is changed only for the four
	 * known mVille values; any other value leaves it as it is.
	 */
	protected void invertItineraireVars(){
		String temp=mDepart;
		mDepart=mArrivee;
		mArrivee=temp;
		
		String tempD="";
		String tempDtype="";
		String tempA="";
		String tempAtype="";
		

		
		Log.v(LOG_TAG, "adr bef invert =" + mAdresse);
		if (mVille.equalsIgnoreCase("Mulhouse")){
			// The start value runs from "start=" up to "end=", and the end value from "end=" up to
			// "choix=". Both substrings include the separator that follows them, so a replace
			// touches the whole parameter value.
			String[] tempTab=mAdresse.split("start=", 3);
			String[] tempTab2=tempTab[1].split("end=", 3);
			tempD=tempTab2[0]; //get départ		
        	temp=tempTab2[1];
        	tempA=temp.split("choix=", 3)[0]; //get arrivée
        	
        	
        	// The address types are taken the same way: from "start_type=" up to "end_type=", and
        	// from "end_type=" up to "start_no_rue=".
        	tempTab2=mAdresse.split("start_type=", 3)[1].split("end_type=", 3);
        	tempDtype=tempTab2[0];
        	tempAtype=tempTab2[1].split("start_no_rue=", 3)[0];
			
		} 
		else if (mVille.equalsIgnoreCase("Strasbourg")){
			// For this network the values lie between pointDep=/numDep= and pointArr=/numArr=, and
			// the types between comDep=/pointDep= and comArr=/pointArr=.
			String[] tempTab=mAdresse.split("pointDep=", 3);
			String[] tempTab2=tempTab[1].split("numDep=", 3);
			tempD=tempTab2[0]; //get départ	
        	tempA=mAdresse.split("pointArr=", 3)[1].split("numArr=", 3)[0]; //get arrivée
        	
        	tempDtype=mAdresse.split("comDep=", 3)[1].split("pointDep=", 3)[0];
        	tempAtype=mAdresse.split("comArr=", 3)[1].split("pointArr=", 3)[0];
	
			
		} 
		else if (mVille.equalsIgnoreCase("Vialsace")){
			String[] tempTab=mAdresse.split("pointDep=", 3);
			String[] tempTab2=tempTab[1].split("numDep=", 3);
			tempD=tempTab2[0]; //get départ		
        	tempA=mAdresse.split("pointArr=", 3)[1].split("numArr=", 3)[0]; //get arrivée
        	tempDtype=mAdresse.split("comDep=", 3)[1].split("pointDep=", 3)[0];
        	tempAtype=mAdresse.split("comArr=", 3)[1].split("pointArr=", 3)[0];
		} 
		
		else if (mVille.equalsIgnoreCase("Lyon")){
			//swap the departure and arrival parameters through a temporary name
			mAdresse =mAdresse.replace("&depart=", "&temp=");
			// The marker "&depart=" is not a prefix of "&departValue=", because the "=" sits at a
			// different place, so each replace touches only its own parameter.
			mAdresse =mAdresse.replace("&departValue=", "&tempValue=");
			mAdresse =mAdresse.replace("&arrivee=", "&depart=");
			mAdresse =mAdresse.replace("&arriveeValue=", "&departValue=");
			mAdresse =mAdresse.replace("&temp=", "&arrivee=");
			mAdresse =mAdresse.replace("&tempValue=", "&arriveeValue=");
			
		}
			
		// Lyon was already swapped by renaming the parameters; the other three swap the extracted
		// values.
		if (mVille.equalsIgnoreCase("Mulhouse")||mVille.equalsIgnoreCase("Strasbourg")||mVille.equalsIgnoreCase("Vialsace")){
			// Swap through a placeholder. With start "A&" and end "B&", A& becomes the
			// placeholder, B& becomes A&, and the placeholder becomes B&. Without the placeholder
			// both values would end up as A&. String.replace changes every occurrence, so a value
			// that also appears elsewhere in the URL moves there too.
			temp="_-_temp_-_depart_-_";
			

        	mAdresse=mAdresse.replace(tempD, temp);
        	mAdresse=mAdresse.replace(tempA, tempD);
        	mAdresse=mAdresse.replace(temp, tempA);
			//deal with the type of addresses
        	temp="_-_temp_-_depart_-_";
        	// The types are swapped with the same three steps, through the same placeholder.
        	mAdresse=mAdresse.replace(tempDtype, temp);
        	mAdresse=mAdresse.replace(tempAtype, tempDtype);
        	mAdresse=mAdresse.replace(temp, tempAtype);
			
		} 
		
		Log.v(LOG_TAG, "adr after invert =" + mAdresse);
	}
	
	/**
	 * Reads the date and time already in the URL and shifts them by a number of minutes. It adds 5
	 * more minutes, rounds down to a 5-minute step, and writes the result back. When opt is 0 the
	 * shift comes from the gap between listed departures, in the direction given by sens; any
	 * other opt is used directly as minutes.
	 */
	protected void moveItineraireMajAdresse(int opt, int sens) {
		//
		//Ce code fonctionne si l'heure d'origine fournie par l'utilisateur est celle de départ
		//en reculant on peut avoir le bus de l'heure d'arrivée nécessaire dans le cas où choix = D
		//mais inutile dans le cas où le choix = A
	
		Calendar c = Calendar.getInstance();

    	Log.v(LOG_TAG, "adr bef moveItimajAdr =" + mAdresse);
    	
		
		int DayOld;
		int MonthOld;
		int YearOld;
		int HourOld;
		int MinuteOld;
		String tempDateOld;
		String tempTime1Old;
		String tempTime2Old;
		String sep0;
		String sep1;
		String sep2;

		//get initial heure as base for adding 5min
		if (mVille.equalsIgnoreCase("Mulhouse")){
			sep0="datedebut=";
			sep1="heure=";
			sep2="min=";
			// The old date parameter runs from "datedebut=" up to "heure=" and is read as D/M/Y.
			// The hour runs up to the next "&". The minute is all the text after "min=", so that
			// parameter has to come last.
			String[] tempTab0=mAdresse.split(sep0, 3)[1].split(sep1, 3);
			tempDateOld=sep0+String.valueOf(tempTab0[0]);
			tempTab0=tempTab0[0].split("/", 4);

        	DayOld=Integer.parseInt(tempTab0[0]);
        	MonthOld=Integer.parseInt(tempTab0[1]);
        	YearOld=Integer.parseInt(tempTab0[2].split("\\&")[0]);
        	// Time fields for Mulhouse; the old substrings are kept whole so the replace at the
        	// end swaps the entire parameter.
        	String[] tempTab2=mAdresse.split(sep1, 2)[1].split(sep2, 2);
          	HourOld=Integer.parseInt(tempTab2[0].split("\\&")[0]);
    		MinuteOld=Integer.parseInt(tempTab2[1]);
        	tempTime1Old=sep1+tempTab2[0];
        	tempTime2Old=sep2+tempTab2[1];

		
			
		} 
		else if (mVille.equalsIgnoreCase("Strasbourg")){
			sep0="laDate=";
			sep1="lHeure=";
			sep2="laMinute=";
			String[] tempTab0=mAdresse.split(sep0, 3)[1].split(sep1, 3);
			tempDateOld=sep0+String.valueOf(tempTab0[0]);
			tempTab0=tempTab0[0].split("/", 4);

        	DayOld=Integer.parseInt(tempTab0[0]);
        	MonthOld=Integer.parseInt(tempTab0[1]);
        	YearOld=Integer.parseInt(tempTab0[2].split("\\&")[0]);
        	String[] tempTab2=mAdresse.split(sep1, 2)[1].split(sep2, 2);
          	HourOld=Integer.parseInt(tempTab2[0].split("\\&")[0]);
    		MinuteOld=Integer.parseInt(tempTab2[1].split("\\&leMeridien")[0]);
        	tempTime1Old=sep1+tempTab2[0];
        	tempTime2Old=sep2+tempTab2[1].split("leMeridien")[0];

			
		}
		else if (mVille.equalsIgnoreCase("Vialsace")){
			sep0="laDate=";
			sep1="lHeure=";
			sep2="laMinute=";
			String[] tempTab0=mAdresse.split(sep0, 3)[1].split(sep1, 3);
			tempDateOld=sep0+String.valueOf(tempTab0[0]);
			tempTab0=tempTab0[0].split("/", 4);

        	DayOld=Integer.parseInt(tempTab0[0]);
        	MonthOld=Integer.parseInt(tempTab0[1]);
        	YearOld=Integer.parseInt(tempTab0[2].split("\\&")[0]);
        	String[] tempTab2=mAdresse.split(sep1, 2)[1].split(sep2, 2);
          	HourOld=Integer.parseInt(tempTab2[0].split("\\&")[0]);
    		MinuteOld=Integer.parseInt(tempTab2[1].split("\\&leMeridien")[0]);
        	tempTime1Old=sep1+tempTab2[0];
        	tempTime2Old=sep2+tempTab2[1].split("leMeridien")[0];

			
		}
		else { // Lyon
		 sep0="Date=";
		 sep1="Time=1";
		 sep2="TimeDemand=1";
		 // In the Lyon format the date is read as Y|M|D. The text after "Time=1" looks like
		 // "|8|05&…", so splitting it on "|" gives "" first, then the hour, then the minute.
		 String[] tempTab0=mAdresse.split(sep0, 3)[1].split(sep1, 3);
		 tempDateOld=sep0+String.valueOf(tempTab0[0]);
		 tempTab0=tempTab0[0].split("\\|", 4);
 
		 	YearOld=Integer.parseInt(tempTab0[0]);
		 	MonthOld=Integer.parseInt(tempTab0[1]);
		 	DayOld=Integer.parseInt(tempTab0[2].split("\\&")[0]);
		 	String[] tempTab2=mAdresse.split(sep1, 3)[1].split(sep2, 3);
		 	tempTab0=tempTab2[0].split("\\|"); 
		 	HourOld=Integer.parseInt(tempTab0[1]);
		 	MinuteOld=Integer.parseInt(tempTab0[2].split("\\&")[0]);
		 	tempTime1Old=sep1+tempTab2[0];
		 	tempTime2Old=sep2+tempTab2[1].split("Criteria",3)[0];


		}
    		
    	int shiftMinute;
    	
    	// When opt is 0 the shift depends on the listed departures.
    	if (opt==0){

    		//en gros l'idée c'est que :
    		//- si on clique vers plus tard ->on prend tempDate de de dernier itinéraire parcours et on lui ajoute 
    		//autant de fois tempInter depuis le dernier itinéraire parcouru
    		//- si on clique vers plus tôt->on prend tempDate du premier itinéraire on lui enlève tempInter autant
    		//de fois que de temps depuis le premier itinéraire
	    	if(sens>0){
	    		if (nItineraires>1){ //au moins 2 itinéraires différents
	    		
	    			// Gap between the last two departures. Departures at 8:10 and 8:25 give 15
	    			// minutes, so the shift is 30. A negative gap, such as a list that crosses
	    			// midnight, falls back to 15.
	    			int Hour = mHeuresItineraire[nItineraires-1]- mHeuresItineraire[nItineraires-2];
	    			int Minute=mMinutesItineraire[nItineraires-1]-mMinutesItineraire[nItineraires-2];
	    			if (Hour*60+Minute<0)
	    				shiftMinute=15;
	    			else
	    				shiftMinute=(Hour*60+Minute)*2; //pour compenser le recalage à 5min obligatoire => cela revient à *2
	
	    		}
	    		else{
	    			shiftMinute=15;
	    		}
	    	}
	    	else{
	    		if (nItineraires>1){ //au moins 2 itinéraires différents
		    		// Going earlier uses the gap between the first two departures, negated and
		    		// doubled. With fewer than two rows the shift is -15.
		    		int Hour = mHeuresItineraire[1]- mHeuresItineraire[0];
	    			int Minute=mMinutesItineraire[1]-mMinutesItineraire[0];
	    			if (Hour*60+Minute<0)
	    				shiftMinute=-15;
	    			else
	    				shiftMinute=(Hour*60+Minute)*-2; //pour compenser le recalage à 5min obligatoire => cela revient à *2
	    				
	    		}
	    		else{
	    				shiftMinute=-15;
	    		}
	    	
	    	}
       	
    	}
    	else{
    		shiftMinute=opt;
    	}
 
    	// Calendar months are 0-based, hence MonthOld-1. Calendar.add carries over into the hour,
    	// the day and the month.
    	c.set(YearOld, MonthOld-1, DayOld, HourOld, MinuteOld);
    	c.add(Calendar.MINUTE, shiftMinute);
    	
		// The extra 5 minutes come before the rounding. For example, 8:00 with a shift of 30 goes
		// to 8:30, then 8:35, and stays 8:35; 8:37 with no shift would go to 8:42 and then round
		// to 8:40.
		c.add(Calendar.MINUTE, 5);
    	int Day =c.get(Calendar.DAY_OF_MONTH);
	  	int Hour=c.get(Calendar.HOUR_OF_DAY);
	  	int Minute=c.get(Calendar.MINUTE);
	  	int Year=c.get(Calendar.YEAR);
	    int Month=c.get(Calendar.MONTH);
	    Month=Month+1; //-->on doit corriger le mois
	    //adapter au pas de 5min
	    Minute=Minute / 5;
	    Minute=Minute*5;
	    String StrMinute;
        if (Minute< 10)
        		StrMinute="0" +String.valueOf(Minute);
        else
        		StrMinute=String.valueOf(Minute);

	    
    	String tempDate;
		String tempTime1;
    	String tempTime2;
    	// Mulhouse writes its minute parameter without a trailing "&" because it is last in the
    	// URL. The other two formats end every parameter with "&", and Lyon writes the same H|MM
    	// into both Time and TimeDemand.
    	if (mVille.equalsIgnoreCase("Mulhouse")){
    		tempDate=sep0+String.valueOf(Day)+"/"+String.valueOf(Month)+"/"+String.valueOf(Year)+"&";
    		tempTime1=sep1+String.valueOf(Hour)+"&";
    		tempTime2=sep2+String.valueOf(StrMinute);
		} 
		else if (mVille.equalsIgnoreCase("Strasbourg")|| mVille.equalsIgnoreCase("Vialsace")){
			tempDate=sep0+String.valueOf(Day)+"/"+String.valueOf(Month)+"/"+String.valueOf(Year)+"&";
    		tempTime1=sep1+String.valueOf(Hour)+"&";
    		tempTime2=sep2+String.valueOf(StrMinute)+"&";
		} 
		else{ // Lyon
			tempDate=sep0+String.valueOf(Year)+"|"+String.valueOf(Month)+"|"+String.valueOf(Day)+"&";
        	tempTime1=sep1+"|"+String.valueOf(Hour)+"|"+StrMinute+"&";
        	tempTime2=sep2+"|"+String.valueOf(Hour)+"|"+StrMinute+"&";
		}

        
    	// Each old substring already included its trailing separator, and each new one ends with
    	// "&" (except Mulhouse's minute), so the parameters that follow stay separated.
    	mAdresse=mAdresse.replace(tempDateOld, tempDate);
    	mAdresse=mAdresse.replace(tempTime1Old, tempTime1);
    	mAdresse=mAdresse.replace(tempTime2Old, tempTime2);

    	Log.v(LOG_TAG, "adr after moveItimajAdr =" + mAdresse);
	}
	
	/**
	 * mode 0 takes the date from mDay, mMonth and mYear. Any other mode takes today plus shiftDay
	 * days. The hour comes from mHour, and mMinute is rounded down to 5 minutes.
	 */
	protected void heureItineraireMajAdresse(int mode, int shiftDay){
		//adapter au pas de 5min
		int Hour = mHour;
		int minute = mMinute;

	    // Rounded down to a 5-minute step, so 14:37 becomes 14:35.
	    minute=minute / 5;
	    minute=minute*5;
	    String StrMinute;
        if (minute< 10)
        		StrMinute="0" +String.valueOf(minute);
        else
        		StrMinute=String.valueOf(minute);
		
	  	// Calendar.add moves across month and year ends, so asking for tomorrow on the last day of
	  	// a month gives day 1 of the next month.
	  	Calendar c = Calendar.getInstance();
	  	
	  	//increment day wether it is current or a few days later
	  	c.add(Calendar.DAY_OF_MONTH, shiftDay);
	    int Day;
	    int Year;
	    int Month;
	    if (mode==0){
	    	Day=mDay;
	    	Year=mYear;
	    	Month=mMonth;
	    }
	    else{ 
		   	Day =c.get(Calendar.DAY_OF_MONTH);
		  	Year=c.get(Calendar.YEAR);
		    Month=c.get(Calendar.MONTH);
		    Month=Month+1; //-->on doit corriger le mois
	    }
        
       		
        Log.v(LOG_TAG, "adr bef heureItimajAdr =" + mAdresse);
             
    	String sep0;
		String sep1;
		String sep2;

        if (mVille.equalsIgnoreCase("Mulhouse")){ // Mulhouse
	    	sep0="datedebut=";
			sep1="heure=";
			sep2="min=";

			// Same extraction as in moveItineraireMajAdresse. Only the old substrings are kept,
			// and the date, hour and minute are all replaced.
			String[] tempTab0=mAdresse.split(sep0, 3)[1].split(sep1, 3);
			String tempDateOld=sep0+String.valueOf(tempTab0[0]);
			tempTab0=tempTab0[0].split("/", 4);
			
			Integer.parseInt(tempTab0[0]);
			Integer.parseInt(tempTab0[1]);
			Integer.parseInt(tempTab0[2].split("\\&")[0]);
			String[] tempTab2=mAdresse.split(sep1, 2)[1].split(sep2, 2);
			String tempTime1Old=sep1+tempTab2[0];
			String tempTime2Old=sep2+tempTab2[1];
			
			String tempTime1=sep1+String.valueOf(Hour)+"&";
        	String tempTime2=sep2+String.valueOf(StrMinute);
        	
        	// Written as D/M/Y with no padding, so for example "datedebut=3/7/…&".
        	String tempDate=sep0+String.valueOf(Day)+"/"+String.valueOf(Month)+"/"+String.valueOf(Year)+"&";

	    	mAdresse=mAdresse.replace(tempDateOld, tempDate);
	    	mAdresse=mAdresse.replace(tempTime1Old, tempTime1);
	    	mAdresse=mAdresse.replace(tempTime2Old, tempTime2);
			
	} 
		else if (mVille.equalsIgnoreCase("Strasbourg")){ //Strasbourg
	    	sep0="laDate=";
			sep1="lHeure=";
			sep2="laMinute=";
			String[] tempTab0=mAdresse.split(sep0, 3)[1].split(sep1, 3);
			String tempDateOld=sep0+String.valueOf(tempTab0[0]);
			tempTab0=tempTab0[0].split("/", 4);

			Integer.parseInt(tempTab0[0]);
			Integer.parseInt(tempTab0[1]);
			Integer.parseInt(tempTab0[2].split("\\&")[0]);
			String[] tempTab2=mAdresse.split(sep1, 2)[1].split(sep2, 2);
			String tempTime1Old=sep1+tempTab2[0];
			String tempTime2Old=sep2+tempTab2[1].split("leMeridien")[0];
			
			String tempTime1=sep1+String.valueOf(Hour)+"&";
        	String tempTime2=sep2+String.valueOf(StrMinute)+"&";
        	
        	String tempDate=sep0+String.valueOf(Day)+"/"+String.valueOf(Month)+"/"+String.valueOf(Year)+"&";

	    	mAdresse=mAdresse.replace(tempDateOld, tempDate);
	    	mAdresse=mAdresse.replace(tempTime1Old, tempTime1);
	    	mAdresse=mAdresse.replace(tempTime2Old, tempTime2);
			
		}
        
        else if (mVille.equalsIgnoreCase("Vialsace")){ //Vialsace
	    	sep0="laDate=";
			sep1="lHeure=";
			sep2="laMinute=";
			String[] tempTab0=mAdresse.split(sep0, 3)[1].split(sep1, 3);
			String tempDateOld=sep0+String.valueOf(tempTab0[0]);
			tempTab0=tempTab0[0].split("/", 4);
			
			Integer.parseInt(tempTab0[0]);
			Integer.parseInt(tempTab0[1]);
			Integer.parseInt(tempTab0[2].split("\\&")[0]);
			String[] tempTab2=mAdresse.split(sep1, 2)[1].split(sep2, 2);
			String tempTime1Old=sep1+tempTab2[0];
			String tempTime2Old=sep2+tempTab2[1].split("leMeridien")[0];
			
			String tempTime1=sep1+String.valueOf(Hour)+"&";
        	String tempTime2=sep2+String.valueOf(StrMinute)+"&";
        	
        	String tempDate=sep0+String.valueOf(Day)+"/"+String.valueOf(Month)+"/"+String.valueOf(Year)+"&";

	    	mAdresse=mAdresse.replace(tempDateOld, tempDate);
	    	mAdresse=mAdresse.replace(tempTime1Old, tempTime1);
	    	mAdresse=mAdresse.replace(tempTime2Old, tempTime2);
			
		}
        
        else if (mVille.equalsIgnoreCase("Lyon")){ //Lyon
        	//remove the previous time parameters before appending the new ones
        	int tempIndex=mAdresse.indexOf("&DepartHeure");
        	// Everything from "&DepartHeure" to the end is dropped, so any parameter after it is
        	// lost. The date is not written for Lyon.
        	if (tempIndex!=-1)
        		mAdresse=mAdresse.substring(0, tempIndex);
        	// Appended as, for example, "&DepartHeure=14&DepartMinute=35", with the minute not
        	// padded.
        	mAdresse=mAdresse+"&"+"DepartHeure="+Hour+"&"+"DepartMinute="+minute;
		}

    	
    	Log.v(LOG_TAG, "adr after heureItimajAdr =" + mAdresse);

	}
	
	/**
	 * The executor runs the tasks in order: the clearing pass of fillData(true), then the download
	 * and parse, then, from the result callback, the reading pass of fillData(false). The parse
	 * therefore never races the clear or the read.
	 */
	protected void refreshList(){
		
		mProgress.setVisibility(View.VISIBLE);
		
		fillData(true);

		Runnable task =  new Runnable()
        {
			@Override
			public void run() {
	   		 // mAdresse is read on the executor thread when the task runs, so it holds the URL as
	   		 // it is at that moment.
	   		 mGetUrlSuccess= getItineraireListe(mAdresse);
	   		 final int getUrlSuccess=mGetUrlSuccess;

	         	runOnUiThread(new Runnable() {
			        @Override
			        public void run() {

			        	//the screen was left meanwhile: its table is closed, no list or dialog to show
			        	if (mDbExecutor.isShutdown())
			        		return;

			        	// The panel is hidden on both outcomes before the rows are read.
			        	mProgress.setVisibility(View.INVISIBLE);

			         	if (getUrlSuccess==0)
		                fillData(false);
			         	else {	
			         		// On failure fillData(false) is not queued, so the list keeps the
			         		// empty adapter set by the clearing pass.
			         		AlertNoConnectionRetry(OPERATION_REFRESH);
			         	}

			        }
			    });
				
			}     
        };
        mDbExecutor.execute(task); 

		
		
		
	}

	/**
	 * A plain dialog that cannot be cancelled, whose OK button only dismisses it.
	 */
	public void AlertNoConnection() {	 
	    AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
	    alt_bld.setMessage(getString(R.string.mes_ConnexionError)).setCancelable(
	        false).setPositiveButton("Ok",
	        new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int id) {	  
	         }});
		        	AlertDialog alert = alt_bld.create();
	    alert.setTitle("");
	    alert.show();
	}

	/**
	 * The dialog cannot be cancelled, so it closes only through its two buttons. Retry repeats the
	 * operation and Cancel leaves the screen as it is.
	 */
	public void AlertNoConnectionRetry(final int operation) {	 
	    AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
	    alt_bld.setMessage(getString(R.string.mes_ConnexionErrorRetryOrChangeHour)).setCancelable(
	        false).setPositiveButton(getString(R.string.retry),
	        		
	        new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int id) {	  

	        	// OPERATION_REFRESH is the only operation handled; Retry does nothing for any
	        	// other value.
	        	if (operation==OPERATION_REFRESH)
	        		refreshList();

	         }}).

	         setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() 
	         {
	                  public void onClick(DialogInterface dialog, int id) {
	                        
	                  }
	              });    
	
	        	AlertDialog alert = alt_bld.create();
	    alert.setTitle(getString(R.string.mes_warning));
	    alert.setIcon(android.R.drawable.ic_dialog_alert);

	    alert.show();
	}
	
	
	/**
	 * With init true the table is cleared before reading, and the progress panel stays visible.
	 * Database access runs on mDbExecutor's thread after the work asked before it, and the adapter
	 * is set on the UI thread.
	 */
	private void fillData(final boolean init) {

		// The title views are set on the UI thread right away, before the table task runs.
		String text = mDepart.toString();
        mtitleItineraireListeDetails1.setText(text);
        text = getString(R.string.itidetailsStrVers) +" " + mArrivee.toString();
        mtitleItineraireListeDetails2.setText(text);

        Runnable task =  new Runnable()
        {
			@Override
			public void run() {

			    if (init)
	        		mItineraireDbHelper.deleteAllItineraires();
	        	
	            // Reads what the table holds after the optional clear. Because the executor has
	            // one thread, no parse can insert rows between the clear and this read.
	            final ArrayList<String[]> itineraireListe = mItineraireDbHelper.fetchAllItinerairesListe();

			         	runOnUiThread(new Runnable() {
					        @Override
					        public void run() {
					            mItineraireAdapter=new ItineraireListeAdapter(ItineraireListe.this,R.layout.itineraire_liste_row,itineraireListe );
					            setListAdapter(mItineraireAdapter);
					            // On the clearing pass the panel stays visible, because the
					            // download is still queued behind this task.
					            if (!init)
					            	mProgress.setVisibility(View.INVISIBLE);

					        }
					    });
			}     
        };
        mDbExecutor.execute(task); 
	}
	
	/**
	 * Sets the query to the current date and time plus 5 minutes, rounded down to 5 minutes, then
	 * reloads. For example, 10:58 becomes 11:03 and then 11:00, and at 23:57 the date moves to the
	 * next day.
	 */
	public void refreshItineraire() {
		final Calendar c = Calendar.getInstance();
		c.add(Calendar.MINUTE, 5); //pour être sûr qu'il n'y a pas de problème pour un bus ayant l'heure juste minute-30s
    	mDay =c.get(Calendar.DAY_OF_MONTH);
    	mHour=c.get(Calendar.HOUR_OF_DAY);
    	mMinute=c.get(Calendar.MINUTE);
    	mYear=c.get(Calendar.YEAR);
    	mMonth=c.get(Calendar.MONTH);
    	mMonth=mMonth+1; //-->on doit corriger le mois
		// Mode 0 makes heureItineraireMajAdresse use the date fields set just above, not today's
		// date.
		heureItineraireMajAdresse(OPERATION_REFRESH,0);
		refreshList();
	}
	
	/**
	 * Only TIME_DIALOG_ID builds a dialog, a 24-hour TimePickerDialog; every other id gets null.
	 */
	protected Dialog onCreateDialog(int id) {
	    switch (id) {
	    case TIME_DIALOG_ID:
	        return new TimePickerDialog(this, mTimeSetListener, mHour, mMinute,true);
	    }
	    return null;
	}

	protected void onPrepareDialog(int id, Dialog dialog) {
	    if (id==TIME_DIALOG_ID)
	        //the cached dialog shows the time set by the menu action, not the one of its first opening
	        ((TimePickerDialog) dialog).updateTime(mHour, mMinute);
	}

	 // react to time picking
	private TimePickerDialog.OnTimeSetListener mTimeSetListener =
	    new TimePickerDialog.OnTimeSetListener() {
	        // Only the hours are compared with the current hour. A time picked earlier than it is
	        // taken as tomorrow: at 18:20, choosing 7:30 asks for 7:30 tomorrow, while 18:05 stays
	        // today.
	        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
	            mHour   = hourOfDay;
	            mMinute = minute;
	            final Calendar c = Calendar.getInstance();
	            int HourNow = c.get(Calendar.HOUR_OF_DAY);
        		c.get(Calendar.MINUTE);
        		if (hourOfDay<HourNow){
	            	//cela veut dire que l'utilisateur veut patcher un trajet dans la journée de demain
	            	//puisque l'heure donnée est antérieure à l'heure d'entrée
	            	heureItineraireMajAdresse(1,1);
	            	refreshList();
	            }
        		else{
        			heureItineraireMajAdresse(1,0);
	            	refreshList();
	            }


	        }
	    };

		@Override
		public void onConfigurationChanged(Configuration newConfig) {
		    if (newConfig.orientation != ActivityInfo.CONFIG_ORIENTATION) {
		        super.onConfigurationChanged(newConfig);
		    }
		}
		
		@Override
		protected void onSaveInstanceState(Bundle outState) {
		    super.onSaveInstanceState(outState);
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
		protected void onDestroy() {
			// The close is queued behind any pending download, parse or read. After shutdown those
			// tasks still finish, but isShutdown is now true, which stops the parse and the UI
			// callback.
			super.onDestroy();
			//closed after the work already asked of the table; the executor then takes no more
			mDbExecutor.execute(new Runnable() {
				@Override
				public void run() {
					mItineraireDbHelper.close();
				}
			});
			mDbExecutor.shutdown();

		}
		
		@Override
		protected void onActivityResult(
				int requestCode,
				int resultCode,
				Intent intent)
		{
			super.onActivityResult(requestCode, resultCode, intent);
		}
		@Override
		protected void onListItemClick(ListView l, View v, int position, long id) {
			super.onListItemClick(l, v, position, id);
			//only these networks open the itinerary detail view
			if (mVille.equalsIgnoreCase("Lyon")||mVille.equalsIgnoreCase("Mulhouse")||mVille.equalsIgnoreCase("Strasbourg")||mVille.equalsIgnoreCase("Vialsace")){
				Intent i = new Intent(this, ItineraireDetails.class);
				// The detail screen gets the row id from the adapter, along with the place names
				// and the network name.
				i.putExtra("_id", mItineraireAdapter.getIdItineraire(position));
				i.putExtra("depart", mDepart);
				i.putExtra("arrivee", mArrivee);
				i.putExtra("optionville", mVille);
				startActivityForResult(i, ACTIVITY_VIEW_ITINERAIRE);
			}

		}
		
	/**
	 * When run, it clears the orientation requested for the given activity. A TimerTask runs on
	 * the timer's thread, not the UI thread.
	 */
	class RemindTask extends TimerTask {
		  ItineraireListe mItiListe;
		  public RemindTask(ItineraireListe itiliste){
			mItiListe=itiliste;
		  }
		  @Override
		  public void run() {
			  mItiListe.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		  }
		}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event){
		//the menu key opens the overflow submenu
		if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_UP
				&& optionsMenu != null && optionsMenu.findItem(overFlowSubMenuId) != null) {
	        optionsMenu.performIdentifierAction(overFlowSubMenuId,0);
	        // Opening the overflow submenu consumes the key.
	        return true;
	    }
	    else
	        return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Refresh is always shown in the action bar. The submenu groups the time setting and the
		// route inversion.
		MenuItem ActionItem=menu.add(Menu.NONE, ID_ACTION_REFRESH, 1, R.string.menu_refresh);     
		ActionItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		ActionItem.setIcon(R.drawable.ic_menu_refresh);
	  
	  
		SubMenu subM=menu.addSubMenu(Menu.NONE, ID_SUBMENU_OVERFLOW, 2, "Actions");
		subM.add(Menu.NONE, ID_ACTION_HEURESET, 2, R.string.menu_heureSet);
		subM.add(Menu.NONE, ID_ACTION_INVERTROUTE, 3, R.string.menu_invertRoute);
		
	  

	    MenuItem item = subM.getItem();
	    item.setIcon(R.drawable.ic_menu_moreoverflow);
	    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	    // The id actually given to the submenu's item is kept, so that onKeyUp can open it by id.
	    overFlowSubMenuId = item.getItemId();

		optionsMenu = menu;


		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			
		case ID_ACTION_REFRESH:
			refreshItineraire();
			return true;
			
		case ID_ACTION_HEURESET:
			final Calendar c = Calendar.getInstance();
		    // Presets the picker with the current time; onPrepareDialog applies it each time the
		    // dialog is shown.
		    mHour = c.get(Calendar.HOUR_OF_DAY);
		    mMinute = c.get(Calendar.MINUTE);
			showDialog(TIME_DIALOG_ID);
			return true;

		case ID_ACTION_INVERTROUTE:
			// The query URL and the titles are swapped first, so the reload asks for the reverse
			// route.
			invertItineraireVars();
			refreshList();
			return true;

		case android.R.id.home: //up navigation
			finish();
			return true;
			

		}
		
		return super.onOptionsItemSelected(item);
	}
	
}
