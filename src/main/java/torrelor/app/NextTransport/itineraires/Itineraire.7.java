package torrelor.app.NextTransport.itineraires;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import torrelor.app.NextTransport.R;
import torrelor.app.NextTransport.common.UrlHelper;

public class Itineraire  extends SherlockActivity {
	
	String mDepartTypeStr="Ad",mArriveeTypeStr="Ad";
	String mDepartHiddenValue;
	String mArriveeHiddenValue;
	String mDepartName,mArriveeName;
	String mVille; // nom de la ville (Mulhouse, Strasbourg...)
	String mMapAddress;
	ProgressDialog mProgressDialog=null;
	boolean mDeleteHistSuccess=false;
	
	String[][] mDepart_array;
	String[][] mDestination_array;
	String[][] mHistorique_array;
	
	private String mHistoriqueFilename,mHistoriqueStopFilename;

	private Spinner mDepartSpinner,
			 		mDestinationSpinner,
		 			mHistoriqueSpinner;
	Itineraire mIti;
	
	private ArrayAdapter<String>  mAdapter_depart,
	                              mAdapter_destination,
                                  mAdapter_historique;

	/**
	 * Only type 1 (départ) is parsed; any other type returns "" before anything is read. The page
	 * must contain both the départ and the arrivée labels, or the split at index 1 throws.
	 */
	protected String ParseChoixMulhouse(String in, int type) { // extrait les choix de depart de la page html
		String sep, sep1, sep2, selectName, inFocalise;
		String[] tabCurString;
		String[][] tabParsed;
		if (type != 1)
			return "";
		sep = "<label>&nbsp;&nbsp;D&Eacute;PART :</label>";
		sep2 = "<label>&nbsp;ARRIV&Eacute;E :</label>";
		selectName = "start";
		mDepart_array = null;
		// Keeps only the HTML between the départ label and the arrivée label, so the arrival
		// fields cannot be picked up here.
		inFocalise = in.split(sep, 2)[1].split(sep2, 2)[0];
		sep = "<select name=\"" + selectName + "\">";
		if (inFocalise.contains(sep)) { // liste de choix multiples
			// 100 rows are enough: the split below has a limit of 100 and its piece 0 is the text
			// before the first option, so at most 99 options fill rows 0 to 98. Rows left unfilled
			// stay null.
			tabParsed = new String[100][2];
			sep1 = "<select name=\"" + selectName + "\">";
			tabCurString = inFocalise.split(sep1, 3);
			if (tabCurString.length <= 1) {
				mDepart_array = null;
				return "";
			}
			sep1 = "<option value=";
			// Each piece starts just after "<option value=". For example, "\"12\">Gare<" gives the
			// value 12 (between the first two quotes) and the label Gare (between the first '>'
			// and the next '<').
			tabCurString = tabCurString[1].split("</select>")[0].split(sep1, 100);
			int k = 1;
			while (k < tabCurString.length) {
				try {
					tabParsed[k-1][0] = tabCurString[k].split("\"", 3)[1];
					tabParsed[k-1][1] = tabCurString[k].split(">", 3)[1].split("<", 3)[0];
					tabParsed[k-1][1] = UrlHelper.decode(tabParsed[k-1][1]);
					k++;
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("NextTransport", "prs: k="+String.valueOf(k));
					// A piece that cannot be parsed ends the list, and the rows already parsed are
					// kept.
					break;
				}
			}
		} else { // choix unique dans un champ cache
			// A single proposal has no list. Its value comes from the input with id "start", and
			// its label is the text before the first input tag.
			tabParsed = new String[1][2];
			sep = "<input type=\"";
			if (!inFocalise.split(sep)[1].split("\"")[0].equalsIgnoreCase("hidden"))
				return "";
			sep = "id=\"" + selectName + "\" value=\"";
			tabParsed[0][0] = inFocalise.split(sep)[1].split("\"")[0];
			if (tabParsed[0][0].length() <= 0)
				return "";
			sep = "<input type=\"";
			String tempStr = inFocalise.split(sep)[0];
			// One counter is shared by both trimming loops, so together they remove at most 1000
			// characters. Only spaces and '\n' are removed, and the text must not be empty, or
			// substring(0, 1) throws.
			int cmpt = 0;
			// supprime les espaces et retours a la ligne en debut de chaine
			String tmp1 = tempStr.substring(0, 1);
			boolean GoOnDel = tmp1.contentEquals(" ") || tmp1.contentEquals("\n");
			for (; GoOnDel && cmpt < 1000; cmpt++) {
				tempStr = tempStr.substring(1, tempStr.length());
				tmp1 = tempStr.substring(0, 1);
				GoOnDel = tmp1.contentEquals(" ") || tmp1.contentEquals("\n");
			}
			// puis en fin de chaine
			tmp1 = tempStr.substring(tempStr.length() - 1, tempStr.length());
			GoOnDel = tmp1.contentEquals(" ") || tmp1.contentEquals("\n");
			for (; GoOnDel && cmpt < 1000; cmpt++) {
				tempStr = tempStr.substring(0, tempStr.length() - 1);
				tmp1 = tempStr.substring(tempStr.length() - 1, tempStr.length());
				GoOnDel = tmp1.contentEquals(" ") || tmp1.contentEquals("\n");
			}
			tabParsed[0][1] = tempStr;
		}
		switch (type) {
			case 1:
				mDepart_array = tabParsed;
				break;
			case 2:
				mDestination_array = tabParsed;
				break;
			default:
				return "";
		}
		return "ok";
	}
	
	boolean mDepartSelected = false;
	boolean mArriveeSelected = false;
	/**
	 * Position 0 is the spinner's default entry, so position pos reads row pos-1. mDepart_array
	 * and mVille must be set before a selection arrives.
	 */
	private void selectDepartFromSpinner(int pos) {
		if (pos>0)
		{
			mDepartHiddenValue=mDepart_array[pos-1][0].toString();
        	mDepartName = mDepart_array[pos-1][1].toString();
			// The "Aucun ne convient" entry leaves the départ unselected and is not stored in the
			// history.
			if ( mDepartName .contains("Aucun ne convient") )
        		mDepartSelected = false;
        	else {
        		mDepartSelected = true;
				// History entries are written only while external storage is mounted.
				if (isExternalStorageWritable()) { // ajout de l'arret dans l'historique
					String mDepartStrHist = mDepartName ;
					if (!mVille.equalsIgnoreCase("Mulhouse") ) { // si ville autre que Mulhouse
						// rien à faire
					} else // si Mulhouse
						if( ( !mDepartName .contains(" - (Arrêt)")) &&
							( !mDepartName .contains(" - (Adresse)")) &&
							( !mDepartName .contains(" - (Lieu public)")) ) { // si le nom ne contient aucune mention ...
							// For Mulhouse, a name with no type suffix is stored with the suffix
							// of the current type, so the history keeps the type. A name that
							// already has a suffix is stored as it is, and selectDepartType is
							// called with the matching code.
							if ( mDepartTypeStr.equals("Ar"))
								mDepartStrHist = mDepartName.concat(" - (Arrêt)");
							else if ( mDepartTypeStr.equals("Ad"))
								mDepartStrHist = mDepartName.concat(" - (Adresse)");
							else if ( mDepartTypeStr.equals("Li"))
								mDepartStrHist = mDepartName.concat(" - (Lieu public)");
						}
						else 
							if( mDepartName.contains(" - (Arrêt)")) // selon la mention de l'arret selectionne
								selectDepartType("Ar");
							else if( mDepartName.contains(" - (Adresse)"))
								 selectDepartType("Ad");
							else if( mDepartName.contains(" - (Lieu public)"))
								 selectDepartType("Li");
					addHistoriqueStopEntry(mDepartHiddenValue,mDepartStrHist);
				}
        	}
		}
		else
			mDepartSelected = false;
	}
	private void createDepartSpinner(){
        mAdapter_depart = new ArrayAdapter<String >(this, R.layout.sherlock_spinner_item);
        mAdapter_depart.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mDepartSpinner.setAdapter(mAdapter_depart);

        // Until majDepartSpinner runs, the list holds the default entry plus one empty
        // placeholder.
        final String[] array_depart = new String[] {
        		""
        };
        mAdapter_depart.clear();
		mAdapter_depart.add(getString(R.string.spinner_default));
        for(int k=0;k< array_depart.length;k++)
        		mAdapter_depart.add(array_depart[k].toString());
        
        mDepartSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id) {
				selectDepartFromSpinner(position);
			}
			public void onNothingSelected(AdapterView<?> arg0) {
			} });
	}

	
	
	private void selectArriveeFromSpinner(int pos) {
		if (pos>0)
		{
			mArriveeHiddenValue=mDestination_array[pos-1][0].toString();
			mArriveeName = mDestination_array[pos-1][1].toString();
			if ( mArriveeName .contains("Aucun ne convient") )
        		mArriveeSelected = false;
        	else
        	{
        		mArriveeSelected = true;
				if (isExternalStorageWritable()) { // ajout de l'arret dans l'historique
					String mArriveeStrHist = mArriveeName ;
					if (!mVille.equalsIgnoreCase("Mulhouse") ) { // si ville autre que Mulhouse
						// rien à faire
					} else // si Mulhouse
						if( ( !mArriveeName .contains(" - (Arrêt)")) &&
							( !mArriveeName .contains(" - (Adresse)")) &&
							( !mArriveeName .contains(" - (Lieu public)")) ) { // si le nom ne contient aucune mention ...
							if ( mArriveeTypeStr.equals("Ar"))
								mArriveeStrHist = mArriveeName.concat(" - (Arrêt)");
							else if ( mArriveeTypeStr.equals("Ad"))
								mArriveeStrHist = mArriveeName.concat(" - (Adresse)");
							else if ( mArriveeTypeStr.equals("Li"))
								mArriveeStrHist = mArriveeName.concat(" - (Lieu public)");
						}
					else // selon la mention de l'arret selectionne
						if( mArriveeName.contains(" - (Arrêt)"))
							selectArriveeType("Ar");
						else if( mArriveeName.contains(" - (Adresse)"))
							selectArriveeType("Ad");
						else if( mArriveeName.contains(" - (Lieu public)"))
							selectArriveeType("Li");
					addHistoriqueStopEntry(mArriveeHiddenValue,mArriveeStrHist);
				}
        	}
		}
		else
			mArriveeSelected = false;
	}
	private void createDestinationSpinner(){
        mAdapter_destination = new ArrayAdapter<String>(this, R.layout.sherlock_spinner_item);
        mAdapter_destination.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mDestinationSpinner.setAdapter(mAdapter_destination);

        final String[] array_destination = new String[] {
        		""
        };
        mAdapter_destination.clear();
		mAdapter_destination.add(getString(R.string.spinner_default));
        for(int k=0;k< array_destination.length;k++)
        		mAdapter_destination.add(array_destination[k].toString());
        
        mDestinationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id) {
				selectArriveeFromSpinner(position);
			}
			public void onNothingSelected(AdapterView<?> arg0) {
			} });
	}
	private void majDepartSpinner()
	{
		mAdapter_depart .clear();
		mAdapter_depart.add(getString(R.string.spinner_default));
		int k;
		// mDepart_array must not be null. Null or empty names are skipped, and for Strasbourg so
		// are names that isStopPointFromCTS rejects.
		for(k=0;k< mDepart_array.length;k++)
        {
			try {
				if ( ( mVille.equalsIgnoreCase("Strasbourg") && !isStopPointFromCTS(mDepart_array[k][1].toString()) )
						|| ( 	mDepart_array[k][1] == null ||
								mDepart_array[k][1].length()==0
						   ) )
					continue;
				mAdapter_depart.add(mDepart_array[k][1]);
			} catch (Exception e) {
				e.printStackTrace();
				Log.v("NextTransport", "excp majSpinner: k="+String.valueOf (k));
				break;
			}
        }
        // k is greater than 0 whenever the array was not empty, so the spinner returns to position
        // 0 and takes the focus.
        if ( k > 0 ) {
     	    mDepartHiddenValue=mAdapter_depart.getItem(0); // insere la 1ere entree dans la variable temp.
     	    mDepartSpinner.setSelection(0); // positionne le 1er element de la liste deroulante sur cette derniere
     	    mDepartSpinner. requestFocus();
        }
    }
	
	/**
	 * Selects the entry with the most words in common with mMapAddress. On a tie the earlier entry
	 * wins, because the comparison is strict. If no entry scores above 0, or the best one is the
	 * default entry, the selection is left unchanged.
	 */
	private void AutoSelectDepartSpinnerItem()
	{
		int k,kMax=0;
		int rateMax=0,currentRate=0;
		for (k=0;k<mDepartSpinner.getCount();k++)
		{
			currentRate=rateStringConcordance(mMapAddress.toString(), mDepartSpinner.getItemAtPosition(k).toString());
			if ( rateMax < currentRate ) {
				rateMax=currentRate;
				kMax=k;
			}
		}
		if ( kMax > 0 ) {
			mDepartSpinner.setSelection(kMax);
		}
			
	}
	private void AutoSelectArriveeSpinnerItem()
	{
		int k,kMax=0;
		int rateMax=0,currentRate=0;
		for (k=0;k<mDestinationSpinner.getCount();k++)
		{
			currentRate=rateStringConcordance(mMapAddress.toString(), mDestinationSpinner.getItemAtPosition(k).toString());
			if ( rateMax < currentRate ) {
				rateMax=currentRate;
				kMax=k;
			}
		}
		if ( kMax > 0 ) {
			mDestinationSpinner.setSelection(kMax);
		}
			
	}
	/**
	 * Counts every pair of equal words (ignoring case) of at least 4 letters. A repeated word
	 * counts once for each pair. For example, "Rue de la Gare" against "Gare (Rue)" gives 1,
	 * because "Rue" is too short. Apostrophes become spaces, so "l'Europe" yields the word
	 * "Europe".
	 */
	public int rateStringConcordance(String in1,String in2) { // compare les chaines et renvoie un taux de concordance (mot a mot)
		String[] tabCurString1,tabCurString2,tabCurString2Temp,tabCurString2Final;
		char chrSpecial;
		String s1,s2,sep;
		int finalStringSize;
		int k;
		s1=in1.replace("(", ""); // supprime '(' ')' et "'"
		s1=s1.replace(")", "");
		s2=in2.replace("(", "");
		s2=s2.replace(")", "");
		s1=s1.replace("'", " ");
		s2=s2.replace("'", " ");
		int rate=0;
		// traite in1
		sep=" ";
		tabCurString1= s1.split(sep,100);
		// traite in2
		tabCurString2= s2.split(sep,100);
		finalStringSize=0;
		tabCurString2Final= new String[100];
	    chrSpecial = 160;
	    sep = String.valueOf(chrSpecial);
	    for (k= 0; k < tabCurString2.length;k++) {
	    	// The second string is also split on the non-breaking space (char 160). Only its first
	    	// 99 words are compared.
	    	tabCurString2Temp=tabCurString2[k].toString().split(sep,100); // split sur l'espace insecable
	    	for (int l= 0; l < tabCurString2Temp.length;l++) {
	    		if (finalStringSize < 99) {
	    			tabCurString2Final[finalStringSize]=tabCurString2Temp[l].trim();
	    			finalStringSize++;
	    		}
	    	}
	    }
		int l;
	    for (k= 0; k < tabCurString1.length;k++) {
	    	for (l= 0; l < finalStringSize;l++) {
	    		if ( tabCurString1[k].equalsIgnoreCase(tabCurString2Final[l]) && tabCurString1[k].length() > 3 ) // ignore les mots < 4 lettres
	    			rate++;
	    	}
	    }
		return rate;
	}
	private void majDestinationSpinner()
	{
		mAdapter_destination .clear();
		mAdapter_destination.add(getString(R.string.spinner_default));
		int k;
		
		for(k=0;k< mDestination_array.length;k++)
        {
			try {
				if ( ( mVille.equalsIgnoreCase("Strasbourg") && !isStopPointFromCTS(mDestination_array[k][1].toString()) )
						|| 	mDestination_array[k][1] == null ||
						  	mDestination_array[k][1].length() == 0 )
					continue;
				mAdapter_destination.add(mDestination_array[k][1].toString());
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
        }
		if ( k > 0 ) {
     	    mArriveeHiddenValue=mAdapter_destination.getItem(0); // insere la 1ere entree dans la variable temp.
     	    mDestinationSpinner.setSelection(0); // positionne le 1er element de la liste deroulante sur cette derniere
     	    mDestinationSpinner. requestFocus();
		}
    }
	int mHistPos;
	/**
	 * mHistorique_array must not be null here, and each row needs at least 3 columns. A row is
	 * shown as column 1, the "vers" string, then column 2.
	 */
	private void createHistoriqueSpinner(){
        mAdapter_historique = new ArrayAdapter<String>(this, R.layout.sherlock_spinner_item);
        mAdapter_historique.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mHistoriqueSpinner.setAdapter(mAdapter_historique);

        mAdapter_historique.clear();
		mAdapter_historique.add(getString(R.string.spinner_default));
		mHistPos=0;
		for(int k=0;k< mHistorique_array.length;k++) {
        		mAdapter_historique.add(mHistorique_array[k][1].toString()+" "+getString(R.string.itidetailsStrVers)+" "+mHistorique_array[k][2]);
		}
        
        mHistoriqueSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id) {
				// Position 0 is the default entry and loads nothing. Position p loads history row
				// p-1.
				if (position>0) {
					validateFromHistorique(position-1); // insertion auto dans les spinners
				}
			}
			public void onNothingSelected(AdapterView<?> arg0) {
			} });
	}


	/**
	 * Empties a directory recursively, then deletes p itself. Returns false when p did not exist.
	 */
	public static boolean deleteFile(File p )
	{
			if (p.exists() && p.isDirectory()) {
				for (File f : p.listFiles()) {
					if (f.isDirectory())
						deleteFile(f);
					else
						f.delete();
				}
			}
			return p.delete();
	}
	
	private void majHistoriqueSpinner()
	{
		int k=0;
		mAdapter_historique.clear();
		if (mHistorique_array!= null) { // evite le beug si l'historique est vide
			mAdapter_historique.add(getString(R.string.spinner_default));
		
			for(k=0;k< mHistorique_array.length;k++) {
				try {
					mAdapter_historique.add(mHistorique_array[k][1].toString()+" "+getString(R.string.itidetailsStrVers)+" "+mHistorique_array[k][2]);
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
			}
		}
		if ( k > 0 ) {
     	    mHistoriqueSpinner.setSelection(0); // positionne le 1er element de la liste deroulante sur cette derniere
     	    mHistPos=0;
		}
	}
		
	/**
	 * Returns true on failure: when the delete returned false, which includes a file that did not
	 * exist, or when the file is still there afterwards.
	 */
	public boolean deleteHistoriqueFile() {
        boolean erreur=true;
    	File p=new File( Environment.getExternalStorageDirectory()+getString(R.string.fn_sdcardFolder)+"/"+mHistoriqueFilename);
		if ( deleteFile(p) )
			erreur=false;
        if ( p.exists() )
        	erreur=true;
        return erreur;
	}
	public boolean deleteHistoriqueStopFile() {
        boolean erreur=true;
    	File p=new File( Environment.getExternalStorageDirectory()+getString(R.string.fn_sdcardFolder)+"/"+mHistoriqueStopFilename);
		if ( deleteFile(p) )
			erreur=false;
        if ( p.exists() )
        	erreur=true;
        return erreur;
	}
	
	/**
	 * Pins the orientation the screen is in now, so a rotation cannot recreate the activity during
	 * work in progress.
	 */
	public void screenLock() {
		int currentOrientation = getResources().getConfiguration().orientation;
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
   }
	/**
	 * Releases the orientation lock after 2 s, on the Timer's thread. mIti must be non-null by
	 * then.
	 */
	public void screenUnlock() {
	    Timer timer; 
		timer = new Timer("refresh");
		timer.schedule(new RemindTask(mIti), 2000);
	 }
	 class RemindTask extends TimerTask {
	     Itineraire mIti; 

	     public RemindTask(Itineraire iti) { 
	    	 mIti=iti; 
	     }

	     public void run() {
			      mIti.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	     } 
	 }

	 /* Checks if external storage is available for read and write */
	 public boolean isExternalStorageWritable() {
	     String state = Environment.getExternalStorageState();
	     if ( Environment.MEDIA_MOUNTED.equals(state) ) {
	         return true;
	     }
	     return false;
	 }
	

	/**
	 * Called only for the changes the manifest declares as handled, in which case the activity is
	 * not recreated.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		Context context=getBaseContext();
		int ret=Toast.LENGTH_SHORT;
        String text="... !";
      	Toast toast = Toast.makeText(context, text, ret);
        toast.show();
		super.onConfigurationChanged(newConfig);
	}

	

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	protected void onResume() {
		super.onResume();
		// Rebuilds the history lists on every resume, so entries added or deleted elsewhere are
		// shown.
		initHistoriqueButtons();
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		}
	}
	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu){
		// Item ids 1 and 2 must match the cases in onOptionsItemSelected.
		MenuItem addAction = menu.add(Menu.NONE, 1, 1, R.string.menu_valid);
        addAction.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        addAction.setIcon(R.drawable.ic_menu_valid);
        MenuItem reinitAction = menu.add(Menu.NONE, 2, 1, R.string.mes_reinitHistory);
        reinitAction.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        reinitAction.setIcon(R.drawable.ic_menu_delete);
        return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch( item.getItemId() )
		{
			case 1: //  valide
				validateInput();
				break;
			case 2: //  reinit les stops et l'historique
				// The dialog cannot be cancelled, so the user cannot act on the lists while the
				// files are being deleted.
				mProgressDialog=new ProgressDialog(this);
				mProgressDialog.setTitle(getString(R.string.mes_pleaseWait));
				mProgressDialog.setMessage(getString(R.string.mes_reinitHistoryinfo));
				mProgressDialog.setIcon(R.drawable.logo_36px);
				mProgressDialog.setCancelable(false);
				mProgressDialog.show();
				new Thread() {
					public void run() {
						try{
							// les deux fichiers sont supprimes meme si le premier echoue
							mDeleteHistSuccess = deleteHistoriqueFile() | deleteHistoriqueStopFile();
						} catch (Exception e) { e.printStackTrace();}	
						
						// The dialog and the spinners may only be touched on the UI thread.
						runOnUiThread(new Runnable() { 
							public void run() { 
								mProgressDialog.dismiss();
								Context lecontext=getBaseContext();
								// Despite its name, mDeleteHistSuccess is true when at least one
								// deletion failed, and then the error message is shown. It is
								// reset so that the next run starts from false.
								if ( mDeleteHistSuccess )
									Toast.makeText(lecontext, getString(R.string.mes_reinitHistoryError), Toast.LENGTH_SHORT).show();
								mDeleteHistSuccess = false;
								initHistoriqueButtons(); // reinit listes spinner
							}
					   });
					}
				}.start();
				break;
			case android.R.id.home:
				finish();
			    break;
			default: return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
