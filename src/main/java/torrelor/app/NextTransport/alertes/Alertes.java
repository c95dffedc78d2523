/*
 * Lists transit disruption alerts for the city given in the "mVille" extra. refreshAlertes resets
 * the alerts folder on external storage and starts a background thread. That thread runs the
 * city's download method, whose parser fills mTabAlertes, one row per alert with the title in
 * column 0 and HTML detail in column 1. Back on the UI thread, fillDataAlertes turns the rows into
 * Alerte items in AlertesAdapter, or a retry dialog appears if the download failed. Tapping a row
 * opens AlerteView with that alert's title and detail.
 */
package torrelor.app.NextTransport.alertes;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import torrelor.app.NextTransport.R;
import torrelor.app.NextTransport.common.FileHelper;
import torrelor.app.NextTransport.common.UrlHelper;

public class Alertes extends SherlockListActivity {
	public static final String LOG_TAG = "NextTransport";

	private static final int ACTIVITY_ALERTE_VIEW = 0;
	/**
	 * Operation code the retry dialog checks before calling refreshAlertes again.
	 */
	private static final int OPERATION_GETALERTES = 0;
	/**
	 * Menu.FIRST id given to the refresh action in onCreateOptionsMenu and matched in
	 * onOptionsItemSelected.
	 */
	private static final int REFRESH_ID = Menu.FIRST;

	private AlertesAdapter mAdapter;
	/**
	 * Row k holds a title in column 0 and an HTML detail in column 1. A null column 0 marks an
	 * empty row, and [0][0] being null means no alert was parsed. It is written by the background
	 * thread and read on the UI thread.
	 */
	String[][] mTabAlertes;
	private ListView mListeAlertes;
	private String mVille;
	private ProgressBar mProgressBar;

	/**
	 * Set by the background thread, then read inside its runOnUiThread callback; false there
	 * brings up the retry dialog.
	 */
	boolean mGetAlertesResult;
    boolean mExternalStorageWriteable = false;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, so this call must stay above
        // it.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.alertes);
    	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    	getSupportActionBar().setDisplayShowHomeEnabled(true);

		Bundle extras = getIntent().getExtras(); 
        mVille = extras != null ? extras.getString("mVille") : null;
        
        //TODO gerer automatiquement la taille du tableau
        mTabAlertes = new String[20][20];
        mGetAlertesResult = false;

		mProgressBar = (ProgressBar) findViewById(R.id.progress_large);
		mListeAlertes = (ListView) findViewById(android.R.id.list);
	    	
		// The list stays hidden behind the spinner until the UI callback in refreshAlertes swaps
		// them.
		mListeAlertes.setVisibility(View.INVISIBLE);
	    mProgressBar.setVisibility(View.VISIBLE);

        // The adapter must exist before the download starts, because the UI callback's
        // fillDataAlertes clears and refills mAdapter.
        fillDataAlertesInit();
        
        refreshAlertes();
        
    }

    @Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Reads from the list the adapter wraps, so position matches the order fillDataAlertes
		// added the rows.
		Alerte currentAlerte = ((AlertesAdapter) getListAdapter()).getItem(position);
    	Intent i = new Intent(getBaseContext(), AlerteView.class);
    	i.putExtra("objet", currentAlerte.getObjet());
    	i.putExtra("detail", currentAlerte.getDetail());
    	startActivityForResult(i,ACTIVITY_ALERTE_VIEW);
	}

    @Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
	    // The home case leaves ret at true after finish().
	    boolean ret = true;
	    switch (item.getItemId()) {
	        case REFRESH_ID:
	    		mListeAlertes.setVisibility(View.INVISIBLE);
	    	    mProgressBar.setVisibility(View.VISIBLE);
	        	// Empties the adapter first so old alerts are gone before the new download fills
	        	// it again.
	        	fillDataAlertesReinit();
	        	refreshAlertes();
	            ret = true;
	            break;
	        case android.R.id.home:
	        	finish();
	        	break;
	        default:
	            ret = super.onOptionsItemSelected(item);
	    }
	    return ret;
	}
    
	@Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
    	MenuItem refreshAction = menu.add(Menu.NONE, REFRESH_ID,0,R.string.mes_refresh); 
    	// Keeps the refresh button in the action bar rather than the overflow menu.
    	refreshAction.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    	refreshAction.setIcon(R.drawable.ic_menu_refresh);
	    	
    	return true;
    }    
    
    /**
     * Only Lyon is handled; any other city throws. The comparison ignores case, but the address
     * uses ville as passed, so "lyon" gives baseUrl + "Parser_lyon.php?action=nb_alertes". The
     * downloaded text is returned unchanged.
     */
    public static String getNbAlertes (String ville, String baseUrl) throws Exception {
     	if (ville.equalsIgnoreCase(("Lyon"))) {
	    	String adresse = baseUrl + "Parser_" + ville + ".php?action=nb_alertes";
	    	return UrlHelper.downloadStringUTF8(adresse);
     	} else {
     		throw (new Exception("Ville non supportée"));
     	}
    }
    
    protected void refreshAlertes() {
    	// When storage isn't writable the folder is neither cleared nor created, and each later
    	// save attempt returns -1 without stopping parsing.
    	if (!(FileHelper.isExternalStorageWritable())) {
    		mExternalStorageWriteable = false;
        } else {
        	// suppression des alertes effectuées dans le sdcard
        	FileHelper.deleteFolder(
        			getString(R.string.fn_sdcardFolder) +
        			getString(R.string.fn_alertesFolder));
            createSdcardAlerteFolder();
    		mExternalStorageWriteable = true;
        }
        
        //reinitialisation du tableau de resultats
        for (int k=0;k<mTabAlertes.length;k++) {
        	mTabAlertes[k][0] = null;
        }
          
        // Reset so the UI callback sees the outcome of this run only.
        mGetAlertesResult = false;		
    	
        Thread tgetalertes =  new Thread() {
            public void run() {
            	try {
            		// A city matching none of these names leaves mGetAlertesResult false, which
            		// shows the retry dialog. A null mVille throws here and is caught below before
            		// runOnUiThread, so the spinner stays up.
            		if (mVille.equalsIgnoreCase(("Mulhouse"))) {
            			mGetAlertesResult = getAlertesResultsMulhouse();	   
            		} else if (mVille.equalsIgnoreCase(("Strasbourg"))) {
        		     	mGetAlertesResult = getAlertesResultsStrasbourg();
            		} else if (mVille.equalsIgnoreCase(("Vialsace"))) {
        		    	mGetAlertesResult = getAlertesResultsVialsace();
            		} else if (mVille.equalsIgnoreCase(("Lyon"))) {
    		    		mGetAlertesResult = getAlertesResultsLyon();
            		} else if (mVille.equalsIgnoreCase(("Toronto"))) {
		            	mGetAlertesResult = getAlertesResultsToronto();
            		}

            		// Views may only be touched on the UI thread, hence the hand-off after the
            		// network work.
            		runOnUiThread(new Runnable() {
        				public void run() {
        					if (!mGetAlertesResult) {
        						AlertNoConnectionRetry(OPERATION_GETALERTES);
        					} else if (mGetAlertesResult && (mTabAlertes[0][0] != null)) {
        						fillDataAlertes(1);
        					} else {
        						fillDataAlertes(0);
            				}
        					
        					mProgressBar.setVisibility(View.GONE);
        			    	mListeAlertes.setVisibility(View.VISIBLE);
        				}
        			});
            	} catch(Exception e) {
            		// Failures here only print the trace and clear the flag; no UI update is
            		// posted.
            		e.printStackTrace();
            		mGetAlertesResult = false;
            	}
            }
          };
        tgetalertes.start();	
    }
    
    private void fillDataAlertesInit() {
    	ArrayList<Alerte> arrayList = new ArrayList<Alerte>();
    	// The adapter wraps arrayList, so its clear and add calls change the list that
    	// AlertesAdapter.getItem reads.
    	mAdapter = new AlertesAdapter(this,R.layout.alerte_row,arrayList);
    }

    private void fillDataAlertesReinit() {
    	mAdapter.clear();
    }

    /**
     * paramInt 0 replaces everything with one item whose title and detail are both
     * mes_noPerturbation. Otherwise, each row k with a title becomes Alerte(k, 0, "\n" + title +
     * "\n", detail). For example, a row titled "Ligne 3: travaux" shows bold up to the colon.
     */
    private void fillDataAlertes(int paramInt) {
    	mAdapter.clear();
	    String tmpStr;
	    
	    if (mTabAlertes[0][0] != null) {
		    for (int k=0;k<mTabAlertes.length;k++) {
		    	if (mTabAlertes[k][0] != null) {
			    	// The surrounding newlines pad the list row. AlertesAdapter counts its bold
			    	// span from index 0, so the leading newline is inside it.
			    	tmpStr = "\n" + mTabAlertes[k][0] + "\n";
		    		mAdapter.add(new Alerte(k,0,tmpStr,mTabAlertes[k][1]));
		    	}
		    }
	    } else {
	    	mAdapter.add(new Alerte(0,0,"Alertes à gogo :","c'est la panique !!"));
	    }
	    // A zero paramInt overrides whatever the loop or placeholder added above.
	    if (paramInt == 0) {
		    mAdapter.clear();
		    mAdapter.add(new Alerte(0,0,getString(R.string.mes_noPerturbation),getString(R.string.mes_noPerturbation)));
	    }
    	// Setting the adapter on each fill also covers the first fill, since onCreate only builds
    	// the adapter.
    	this.setListAdapter(mAdapter);
    }
    
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

    /**
     * Returns 0 when the alerts folder exists or was created, and -1 with a toast when mkdir
     * fails. mkdir creates only the last directory, so it succeeds only if the parent path already
     * exists when it runs.
     */
    private int createSdcardAlerteFolder() {
        int erreur = 0;
        
        Context lecontext = getBaseContext();

        // creation d'un repertoire de base
    	FileHelper.createSdcardAppAndUserFolder(lecontext);
        
        // creation d'un repertoire temporaire pour le stockage des alertes pour tts les villes
        File sdcardfolder = new File(Environment.getExternalStorageDirectory() + 
        		getString(R.string.fn_sdcardFolder) +
        		getString(R.string.fn_alertesFolder));
        if ((!sdcardfolder.exists())) {
        	if (!sdcardfolder.mkdir()) {
        		Toast.makeText(lecontext, 
    				getString(R.string.mes_appFolderCreationError), 
    				Toast.LENGTH_SHORT).show();
        		erreur = -1;
        	}
        }
        return erreur;
    }
    
    /**
     * Writes htmlStr in UTF-8 to "<city>_alerte_<num>.html" in the alerts folder; for example,
     * Lyon with num 3 gives "Lyon_alerte_3.html". Returns 0, or -1 if storage isn't writable or
     * writing or closing fails. The parsers ignore the result, so a failed save never stops
     * parsing.
     */
    public int saveAlerteDetailHtmlFile(int num,String htmlStr) {
        int erreur = 0;
        
        if (!FileHelper.isExternalStorageWritable()) {
    		mExternalStorageWriteable = false;
    		erreur = -1;
        } else {
        	BufferedWriter bufferedWriter = null;
        	try {
            	String ville = mVille.toString();
            	String fname=ville + "_alerte_" + String.valueOf(num) +".html";
            	File file =   
        		new File(Environment.getExternalStorageDirectory() + 
        				getString(R.string.fn_sdcardFolder) + 
        				getString(R.string.fn_alertesFolder) +
        				"/" + fname);
                // FileOutputStream replaces any file of the same name from a previous parse.
                bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
                bufferedWriter.write(htmlStr);
        	} catch (Exception e) {
    			e.printStackTrace();
    			erreur = -1;
        	} finally {
        		// Closing flushes the buffered text to the file, so a close failure also counts as
        		// an error.
        		if (bufferedWriter != null) {
	            	try {
						bufferedWriter.close();
					} catch (IOException e) {
						e.printStackTrace();
		    			erreur = -1;
					}
        		}
        	}
        }
        return erreur;
    }

    /**
     * Succeeds only when the parser returns something other than "erreur", so a count of 0 still
     * counts as success. In that case [0][0] stays null and the "no perturbation" message is
     * shown.
     */
    protected boolean getAlertesResultsLyon() {
        String adresse;
        String query = "";
        
        boolean success = false;
        
    	// Address is the url_folder resource followed by "Parser_Lyon.php?action=alertes".
    	adresse = getString(R.string.url_folder) + "Parser_" + "Lyon" + ".php?action=alertes";
    	try {
    		query = UrlHelper.downloadStringEncodage(adresse);
        	// The parser catches its own errors, a failed download's text included, and returns "erreur".
        	if (!"erreur".equals(ParseAlertesResultsLyon (query)))
        		success = true;
    	} catch(Exception e) {
    		success = false;
    		e.printStackTrace();
    	}
    	return success;
    }
    
	/**
	 * Expects XML whose root has a numeric "count" attribute and "alerte" elements with "titre"
	 * and "contenu" children. Returns "pas de perturbations" when count is 0, "erreur" after any
	 * exception, and an empty string when alerts were stored. Row i gets the title and
	 * "<b>title</b>" + content as detail.
	 */
	protected String ParseAlertesResultsLyon( String in) {
		String out = "";
		
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// refus des DOCTYPE (entites externes) si le parseur le permet
		try {
			// This feature name is recognised only by some parser implementations. When it isn't,
			// the exception is printed and parsing goes on with the factory's defaults.
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
				
		try {
		    DocumentBuilder builder = dbf.newDocumentBuilder();
	        // getBytes encodes with the platform default charset, and the parser reads those bytes
	        // back.
	        byte[] xmlData = in.getBytes();
	        ByteArrayInputStream myStream = new ByteArrayInputStream(xmlData);
	        Document doc = builder.parse(myStream);
	        doc.getDocumentElement().normalize();
	
	        Element racine = doc.getDocumentElement();
	        // A missing or non-numeric count makes parseInt throw; the catch below turns that into
	        // "erreur".
	        int resultat = Integer.parseInt(racine.getAttribute("count"));
	        
	        if (resultat == 0) {
	        	mGetAlertesResult = true;
	        	mTabAlertes[0][0] = null;
	        	out = "pas de perturbations";
	        } else {        
		        NodeList itemAlerteListe = racine.getElementsByTagName("alerte");
		        // Grows the table when there are more alerts than rows; for example, 25 alerts
		        // gives a 25 x 20 table. It never shrinks.
		        if (itemAlerteListe.getLength() > mTabAlertes.length) {
		        	mTabAlertes = new String[itemAlerteListe.getLength()][20];
		        }
		
		        // getElementsByTagName matches "alerte" elements at any depth below the root, not
		        // only its direct children.
		        for (int i=0;i<itemAlerteListe.getLength();i++) {
		            Node alerte = itemAlerteListe.item(i);
		            NodeList  listeItemAlerte = alerte.getChildNodes();
		            String titreAlerte = "";
		            String contenuAlerte = "";
		
		            for (int j=0;j<listeItemAlerte.getLength();j++) {
		               Node itemAlerte = listeItemAlerte.item(j);
			               String nomItemAlerte = itemAlerte.getNodeName();
			               
			               if (nomItemAlerte.equalsIgnoreCase("titre")) {
			            	   // An empty titre or contenu element has no first child. The
			            	   // resulting exception makes the whole parse return "erreur".
			            	   titreAlerte = itemAlerte.getFirstChild().getNodeValue();
			               } else if (nomItemAlerte.equalsIgnoreCase("contenu")) {
			            	   contenuAlerte = itemAlerte.getFirstChild().getNodeValue();
			               }
			            }
		         	mTabAlertes[i][0] = titreAlerte;
		        	// Only é is turned into an HTML entity, and only in the content; the title is
		        	// inserted as it arrived.
		        	contenuAlerte = contenuAlerte.replaceAll("é", "&eacute;");
		        	// The same "<b>title</b>content" string goes to the file and to column 1.
		        	saveAlerteDetailHtmlFile(i,"<b>" + titreAlerte + "</b>" +contenuAlerte);
		         	mTabAlertes[i][1] = "<b>" + titreAlerte + "</b>" +contenuAlerte;
		        }	
	        }
		} catch(Exception e){
		    e.printStackTrace();
	    	mGetAlertesResult = false;
	    	mTabAlertes[0][0] = null;
			out = "erreur";
		}    	
		
		return out;
	}
    
    /**
     * Downloads a fixed search page for this network and parses it with
     * ParseAlertesResultsStrasbourg. When the page contains the no-result phrase, parsing is
     * skipped, so the table stays empty and the "no perturbation" message appears. Success depends
     * only on the download and parse not throwing.
     */
    protected boolean getAlertesResultsMulhouse() {
        String query = "";
        
        boolean success = false;
        
    	try {
        	query = UrlHelper.downloadStringEncodage("http://www.vialsace.eu/perturbation/?rub_code=17&reseau=6&periode=today&ladatePert=jj/mm/aaaa&laction=search");
        	if (!query.contains("Aucun résultat ne correspond à votre recherche")) {
        		ParseAlertesResultsStrasbourg(query);
        	}
        	success = true;
    	} catch(Exception e) {
    		success = false;
    		e.printStackTrace();
    	}
    	return success;
    }
    
	/**
	 * Scans the text after the first "<h2>Infos trafic</h2>" and splits it on "<h3>" into at most
	 * 19 pieces. Each piece after the first gives a header (text before "</h3>") and a detail. The
	 * detail is the text between the first "</a>" and the next "</li>", cut before the
	 * BlocMilieuBas div. Without the leading marker, tabCurString[1] throws to the caller.
	 */
	protected String ParseAlertesResultsMulhouse( String in) {
		String out = "";
		
		String sep;
		String []tabCurString;
		String []tabCurStringAlertes;
		String []tabCurStringItem;
				
		sep = "<h2>Infos trafic</h2>";
		tabCurString = in.split(sep,3);
		sep = "<h3>";
		tabCurStringItem = tabCurString[1].split(sep, 19);
		String htmlAlerte;
		sep = "</h3>";
		int kResult = 0;
		for (int k = 1 ;k < tabCurStringItem.length;) {
	        try {
	        	tabCurStringAlertes = tabCurStringItem[k].split(sep, 3);
		        for (int k1=0;k1<tabCurStringAlertes.length;) {
			        try {
			        	// Every column up to the piece count (at most 3) receives the same header
			        	// text. Column 1 is then replaced by the detail when extraction succeeds.
			        	mTabAlertes[kResult][k1] = tabCurStringAlertes[0];
			        	k1++;
			        } catch(Exception e) {
			    		e.printStackTrace();
			    		break;
			        }
		        }
		        // extraction alerte
		        try {
		        	Log.v(LOG_TAG, "Html Alerte extraction start :" + String.valueOf(kResult));
		        	htmlAlerte = tabCurStringItem[k].split("</a>",3)[1];
		        	htmlAlerte = htmlAlerte.split("</li>",3)[0];
		        	if (htmlAlerte.contains("<div id=\"BlocMilieuBas\">")) {
		        		htmlAlerte = htmlAlerte.split("<div id=\"BlocMilieuBas\">")[0];
		        	}
		        	saveAlerteDetailHtmlFile(kResult, htmlAlerte);
		        	mTabAlertes[kResult][1] = htmlAlerte;
		        } catch(Exception e) {
		    		e.printStackTrace();
		        }
	        	k++;
	        	kResult++;
	        } catch(Exception e) {
	    		e.printStackTrace();
	    		break;
	        }
		}
    	return out;
	}
 
    protected boolean getAlertesResultsStrasbourg() {
        String query = "";
        
        boolean success = false;
        
    	try {
        	query = UrlHelper.downloadStringEncodage("http://www.vialsace.eu/perturbation/?rub_code=17&reseau=5&periode=today&ladatePert=jj/mm/aaaa&laction=search");
        	
        	if (!query.contains("Aucun résultat ne correspond à votre recherche")) {
        		ParseAlertesResultsStrasbourg(query);
        	}
        	success = true;
    	} catch(Exception e) {
    		success = false;
    		e.printStackTrace();
    	}
    	return success;
    }
    
	/**
	 * Takes the text after the first resultList div and splits it on "<h2>" into at most 19
	 * pieces, skipping piece 0. Each remaining piece gives a title and an HTML detail stored in
	 * row kResult. If the resultList marker is missing, tabCurString[1] throws out of this method,
	 * the caller returns false, and the retry dialog appears.
	 */
	protected String ParseAlertesResultsStrasbourg( String in) {
		String out = "";
		
		String sep;
		String []tabCurString;
		String []tabCurStringAlertes;
		String []tabCurStringItem;
				
		sep = "<div id=\"resultList\">";
		tabCurString = in.split(sep,3);
		sep = "<h2>";
		tabCurStringItem = tabCurString[1].split(sep, 19);
		String htmlAlerte;
		sep = "</h2>";
		int kResult = 0;
		for (int k = 1 ;k < tabCurStringItem.length;) {
	        try {
	        	tabCurStringAlertes = tabCurStringItem[k].split(sep, 3);
		        for (int k1=0;k1<tabCurStringAlertes.length;) {
			        try {
			        	// The title is the link text inside the header; for example, a header of
			        	// <a href="x">Tram A</a> gives "Tram A". A header with no such link throws
			        	// and stops this inner loop, leaving the row's column 0 unset for this
			        	// piece.
			        	mTabAlertes[kResult][k1] = tabCurStringAlertes[0].split("\">")[1].split("</a>")[0];
			        	k1++;
			        } catch(Exception e) {
			    		e.printStackTrace();
			    		break;
			        }
		        }
		        // extraction alerte
		        try {
		        	Log.v(LOG_TAG, "Html Alerte extraction start :" + String.valueOf(kResult));
		        	// The detail runs from the end of the header link to the next "pert2" list
		        	// item, and is cut before the resultFoot div when one follows.
		        	htmlAlerte = tabCurStringItem[k].split("</a></h2>",3)[1];
		        	htmlAlerte = htmlAlerte.split("<li class=\"pert2\">",3)[0];
		        	if (htmlAlerte.contains("<div class=\"resultFoot\">")) {
		        		htmlAlerte = htmlAlerte.split("<div class=\"resultFoot\">")[0];
		        	}
		        	// Links starting with "./" are made absolute against the perturbation site.
		        	// AlerteView loads the detail with a null base URL, so relative links would
		        	// not resolve there.
		        	htmlAlerte = htmlAlerte.replace("href=\"./", "href=\"http://www.vialsace.eu/perturbation/");
		        	saveAlerteDetailHtmlFile(kResult, htmlAlerte);
		        	mTabAlertes[kResult][1] = htmlAlerte;
		        } catch(Exception e) {
		    		// A failed detail extraction leaves the title in place and still moves to the
		    		// next row.
		    		e.printStackTrace();
		        }
	        	k++;
	        	kResult++;
	        } catch(Exception e) {
	    		e.printStackTrace();
	    		break;
	        }
		}
    	return out;
	}
	
    /**
     * Same flow as the Strasbourg method, but the search is not restricted to one network.
     */
    protected boolean getAlertesResultsVialsace() {
        String query = "";
        
        boolean success = false;
        
    	try {
        	query = UrlHelper.downloadStringEncodage("http://www.vialsace.eu/perturbation/?rub_code=17&periode=today&ladatePert=jj/mm/aaaa&laction=search");
        	if (!query.contains("Aucun résultat ne correspond à votre recherche")) {
        		ParseAlertesResultsVialsace(query);
        	}
        	success = true;
    	} catch(Exception e) {
    		success = false;
    		e.printStackTrace();
    	}
    	return success;
    }
    
	/**
	 * Follows the same steps as ParseAlertesResultsStrasbourg: resultList section, "<h2>" pieces,
	 * link text as title, detail up to the next "pert2" item with relative links made absolute.
	 */
	protected String ParseAlertesResultsVialsace( String in) {
		String out = "";
		
		String sep;
		String []tabCurString;
		String []tabCurStringAlertes;
		String []tabCurStringItem;

		sep = "<div id=\"resultList\">";
		tabCurString = in.split(sep,3);
		sep = "<h2>";
		tabCurStringItem = tabCurString[1].split(sep, 19);
		String htmlAlerte;
		sep = "</h2>";
		int kResult = 0;
		for (int k = 1 ;k < tabCurStringItem.length;) {
	        try {
	        	tabCurStringAlertes = tabCurStringItem[k].split(sep, 3);
		        for (int k1=0;k1<tabCurStringAlertes.length;) {
			        try {
			        	mTabAlertes[kResult][k1] = tabCurStringAlertes[0].split("\">")[1].split("</a>")[0];
			        	k1++;
			        } catch(Exception e) {
			    		e.printStackTrace();
			    		break;
			        }
		        }
		        // extraction alerte
		        try {
		        	Log.v(LOG_TAG, "Html Alerte extraction start :" + String.valueOf(kResult));
		        	htmlAlerte = tabCurStringItem[k].split("</a></h2>",3)[1];
		        	htmlAlerte = htmlAlerte.split("<li class=\"pert2\">",3)[0];
		        	if (htmlAlerte.contains("<div class=\"resultFoot\">")) {
		        		htmlAlerte = htmlAlerte.split("<div class=\"resultFoot\">")[0];
		        	}
		        	htmlAlerte = htmlAlerte.replace("href=\"./", "href=\"http://www.vialsace.eu/perturbation/");
		        	saveAlerteDetailHtmlFile(kResult, htmlAlerte);
		        	mTabAlertes[kResult][1] = htmlAlerte;
		        } catch(Exception e) {
		    		e.printStackTrace();
		        }
	        	k++;
	        	kResult++;
	        } catch(Exception e) {
	    		e.printStackTrace();
	    		break;
	        }
		}
    	return out;
	}
    
    /**
     * Any successful download leads to the parser below, which ignores the page content. So a
     * reachable page always lists one fixed message, and a failed download shows the retry dialog.
     */
    protected boolean getAlertesResultsToronto() {
        String query = "";
        
        boolean success = false;
        
    	try {
        	query = UrlHelper.downloadStringEncodage("http://www3.ttc.ca/");
        	if (!query.contains("Aucun résultat ne correspond à votre recherche")) {
        		ParseAlertesResultsToronto(query);
        	}
        	success = true;
    	} catch(Exception e) {
    		success = false;
    		e.printStackTrace();
    	}
    	return success;
    }
    
	/**
	 * Ignores in and fills row 0 with a fixed English sentence as both title and detail. Because
	 * [0][0] is then non-null, fillDataAlertes lists it as an alert.
	 */
	protected String ParseAlertesResultsToronto( String in) {
		String out = "";
		
		mTabAlertes[0][0] = "There are no major disruptions at this time.";
		mTabAlertes[0][1] = mTabAlertes[0][0];
		
    	return out;
	}
    
    /**
     * Shows a dialog that can't be dismissed by back or an outside tap. Retry reruns
     * refreshAlertes for OPERATION_GETALERTES, but unlike the menu refresh, the spinner is not
     * shown again first. Cancel only closes the dialog, leaving the list as the failed run left
     * it.
     */
    public void AlertNoConnectionRetry(final int operation) {
    	AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
    	alt_bld
			.setMessage(getString(R.string.mes_ConnexionErrorRetry))
			.setCancelable(false)
			.setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					if (operation == OPERATION_GETALERTES) {
			    		refreshAlertes();
					}
				}
			}).setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});
		AlertDialog alert = alt_bld.create();
		alert.setTitle(getString(R.string.mes_warning));
		alert.setIcon(android.R.drawable.ic_dialog_alert);
		alert.show();
    }

}
