package torrelor.app.NextTransport.itineraires;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import java.net.URLEncoder;

import torrelor.app.NextTransport.R;

public class Itineraire extends SherlockActivity {

	/* Departure */
	private Spinner mDepartSpinner;
	private AutoCompleteTextView mDepartText;

	/* Arrivée */
	private Spinner mDestinationSpinner;
	private AutoCompleteTextView mArriveeText;
	private TextView mArriveeTypeSep1;	
	private TextView mArriveeTypeAd;
	private TextView mArriveeTypeAr;
	private TextView mArriveeTypeLi;
	
	/* Historique */
	private Spinner mHistoriqueSpinner;
	
	/* Options */
	String mVille;
	
	private AutoCompleteDb mAutoCompleteDb;
	
	// Valeurs renseignées par les spinner ou les autocompletes selon le cas
	// Utilisées pour la requête au site SOLEA de l'agglomération
	String mDepartTypeStr = "Ad";
	String mArriveeTypeStr = "Ad";
	String mDepartHiddenValue;
	String mArriveeHiddenValue;
	String mArriveeValue;
	
	String mDepartName;
	String mArriveeName;
	String[][] mDepart_array;
	String[][] mDestination_array;
	
	String[][] mHistoriqueStop_array;
	String[][] mHistorique_array;
	int mDay;
	String mMonth;
	int mYear;
	int mHour;
	String mMinute;
	
	boolean mDepartSelected = false;
	boolean mArriveeSelected = false;
	private boolean mAutoCompleteGenerated = false;

	/**
	 * A single empty entry, used to clear arrival suggestions in the Ad and Li modes.
	 */
	private static final String[] AUTOCOMPLETETAB_EMPTY = {""};

	/**
	 * Change le type d'adresse : adresse postale/lieu public/arrêt
	 */	
	private void toggleArriveeType() {
		// The separator's colours serve as the colour for the unselected labels.
		ColorStateList csl = mArriveeTypeSep1.getTextColors();
		
		//La valeur est donc Ad
		if (mArriveeTypeStr.equals("Ad")) {
			mArriveeTypeStr = "Li";	
			mArriveeTypeAd.setTypeface(Typeface.DEFAULT);
			mArriveeTypeAd.setTextColor(csl.getDefaultColor());
			
			mArriveeTypeLi.setTypeface(Typeface.DEFAULT_BOLD);
			mArriveeTypeLi.setTextColor(this.getResources().getColor(R.color.solid_white));
			
			mArriveeTypeAr.setTypeface(Typeface.DEFAULT);
			mArriveeTypeAr.setTextColor(csl.getDefaultColor());
			
			//Reset autocomplete			
	        ArrayAdapter<String> ArriveeAutoCompleteAdapter = new ArrayAdapter<String>(Itineraire.this,android.R.layout.simple_dropdown_item_1line,AUTOCOMPLETETAB_EMPTY);
			mArriveeText.setAdapter(ArriveeAutoCompleteAdapter);
		}
		//La valeur est donc Li
		else if (mArriveeTypeStr.equals("Li")) {
			mArriveeTypeStr = "Ar";
			mArriveeTypeAd.setTypeface(Typeface.DEFAULT);
			mArriveeTypeAd.setTextColor(csl.getDefaultColor());

			mArriveeTypeLi.setTypeface(Typeface.DEFAULT);
			mArriveeTypeLi.setTextColor(csl.getDefaultColor());

			mArriveeTypeAr.setTypeface(Typeface.DEFAULT_BOLD);
			mArriveeTypeAr.setTextColor(this.getResources().getColor(R.color.solid_white));

			//Enable autocomplete
	        ArrayAdapter<String> ArriveeAutoCompleteAdapter = new ArrayAdapter<String>(Itineraire.this,android.R.layout.simple_dropdown_item_1line,AUTOCOMPLETETAB_MULHOUSE);
			mArriveeText.setAdapter(ArriveeAutoCompleteAdapter);					
		}
		//La valeur est donc Ar
		else {
			mArriveeTypeStr = "Ad";
			mArriveeTypeAd.setTypeface(Typeface.DEFAULT_BOLD);
			mArriveeTypeAd.setTextColor(this.getResources().getColor(R.color.solid_white));

			mArriveeTypeLi.setTypeface(Typeface.DEFAULT);
			mArriveeTypeLi.setTextColor(csl.getDefaultColor());

			mArriveeTypeAr.setTypeface(Typeface.DEFAULT);
			mArriveeTypeAr.setTextColor(csl.getDefaultColor());

			//Reset autocomplete
	        ArrayAdapter<String> ArriveeAutoCompleteAdapter = new ArrayAdapter<String>(Itineraire.this,android.R.layout.simple_dropdown_item_1line,AUTOCOMPLETETAB_EMPTY);
			mArriveeText.setAdapter(ArriveeAutoCompleteAdapter);
		}
	}
	
	private void validateFromHistorique(int histoPos) {
		// The autocomplete database is only open once it has been generated, and it is closed
		// before leaving for the list.
		if(mAutoCompleteGenerated) {
			// Fermer la database
			mAutoCompleteDb.close();
		}
		
		// Transmission des informations à l'activité d'affichage de la liste 
		Intent i = new Intent(getBaseContext(), ItineraireListe.class);
		// Each history row holds the full URL in column 0, the departure name in column 1 and the
		// arrival name in column 2.
		i.putExtra("adresse", mHistorique_array[histoPos][0]);
		i.putExtra("depart", mHistorique_array[histoPos][1]);
		i.putExtra("arrivee", mHistorique_array[histoPos][2]);
		i.putExtra("optionville", mVille);
        startActivityForResult(i, 0);
	}

	private void validateInput() 
	{		
		// Both lookups finish later on their own threads, so a field looked up in this call is not
		// yet selected at the check below. validateAll runs only when both fields were already
		// selected by earlier calls.
		if (mDepartSelected == false) {
			// Rechercher le départ
			validateDepart();
		}
		if (mArriveeSelected == false) {
			// Rechercher l'arrivée
			validateArrivee();
		}
		if (mDepartSelected == true && mArriveeSelected == true) {
			//Hide soft keyboard
	        InputMethodManager in = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	        in.hideSoftInputFromWindow(mArriveeText.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			validateAll();
		}
	}
	
	private void setDepart()
	{
		// Called from the worker thread in validateDepart, and views may only be changed on the UI
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() 
			{
				// A null array means no match, so the free-text field comes back. Several rows
				// mean the user picks one in the spinner. Otherwise the first row is taken as the
				// choice.
				if(mDepart_array == null)
				{
					mDepartSelected = false;
					mDepartText.setVisibility(View.VISIBLE);
					mDepartSpinner.setVisibility(View.GONE);
					
					setEnabledDepartType(true);
				}
				else if (mDepart_array.length > 1) 
				{
					mDepartSelected = false;
					mDepartText.setVisibility(View.GONE);
					mDepartSpinner.setVisibility(View.VISIBLE);
					setEnabledDepartType(false);
					majDepartSpinner();
				}
				else
				{
					mDepartText.setText(mDepart_array[0][1].toString());
					mDepartHiddenValue = mDepart_array[0][0].toString(); //départ
					mDepartName = mDepart_array[0][1].toString();
					
					mDepartSelected = true;
					// The history is only written when external storage is writable. mDepartName
					// keeps the type suffix added here, so it also appears in the history and in
					// the "depart" extra. For example, "Gare" with type "Ar" becomes "Gare -
					// (Arrêt)".
					if(isExternalStorageWritable() == true)
					{
						if(mVille.equalsIgnoreCase("Mulhouse"))
						{
							if(mDepartTypeStr.equals("Ar"))
								mDepartName = mDepartName.concat(" - (Arrêt)");
							else if(mDepartTypeStr.equals("Ad"))
								mDepartName = mDepartName.concat(" - (Adresse)");
							else if(mDepartTypeStr.equals("Li"))
								mDepartName = mDepartName.concat(" - (Lieu public)");							
						}
						//Add in histo database
						addHistoriqueStopEntry(mDepartHiddenValue, mDepartName);
					}
				}
			}	
		});
	}
	
	private void setArrivee()
	{
		// Called from the worker thread in validateArrivee, and views may only be changed on the
		// UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() 
			{
				if(mDestination_array == null)
				{
					mArriveeSelected = false;
					mArriveeText.setVisibility(View.VISIBLE);
					mDestinationSpinner.setVisibility(View.GONE);
					
					setEnabledArriveeType(true);
				}
				else if (mDestination_array.length > 1) 
				{
					mArriveeSelected = false;
					mArriveeText.setVisibility(View.GONE);
					mDestinationSpinner.setVisibility(View.VISIBLE);
					
					setEnabledArriveeType(false);
					majDestinationSpinner();
				}
				else
				{
					// Rows may have a third column. Only then is mArriveeValue set; otherwise it
					// keeps its previous value.
					if(mDestination_array[0].length > 2)	
						mArriveeValue = mDestination_array[0][2].toString(); //arrivée
					
					mArriveeText.setText(mDestination_array[0][1].toString());
					
					setEnabledArriveeType(false);
					
					mArriveeHiddenValue = mDestination_array[0][0].toString(); //arrivée
					mArriveeName = mDestination_array[0][1].toString();
					
					mArriveeSelected = true;
					// As for the departure, mArriveeName keeps the suffix and passes it on to the
					// history and to the "arrivee" extra.
					if(isExternalStorageWritable() == true)
					{
						if(mVille.equalsIgnoreCase("Mulhouse"))
						{
							if(mArriveeTypeStr.equals("Ar"))
								mArriveeName = mArriveeName.concat(" - (Arrêt)");
							else if(mArriveeTypeStr.equals("Ad"))
								mArriveeName = mArriveeName.concat(" - (Adresse)");
							else if(mArriveeTypeStr.equals("Li"))
								mArriveeName = mArriveeName.concat(" - (Lieu public)");
						}
						//Add in histo database
						addHistoriqueStopEntry(mArriveeHiddenValue, mArriveeName);
					}
				}
			}	
		});
	}

	private void validateDepart()
	{
		mDepartHiddenValue = mDepartText.getText().toString();
		//Remplacement des accents pas conventionels pour sécuriser l'url
		mDepartHiddenValue = mDepartHiddenValue.replace("é", "e");
		mDepartHiddenValue = mDepartHiddenValue.replace("è", "e");
		mDepartHiddenValue = mDepartHiddenValue.replace("ê", "e");
		//Thread chargé de récupérer les correspondances départ
		new Thread() 
		{
			public void run() 
			{
				//Lancement de la recherche sur les serveurs
				if(getDepartChoix() != -1)
				{
					setDepart();
				}
				else
				{
					runOnUiThread(new Runnable() {
						@Override
						public void run()
						{
							AlertNoConnectionRetry(0);
						}
					});
				}
			}
		}.start();
	}
	
	private void validateArrivee()
	{
		mArriveeHiddenValue = mArriveeText.getText().toString();
		//Remplacement des accents pas conventionels pour sécuriser l'url
		mArriveeHiddenValue = mArriveeHiddenValue.replace("é", "e");
		mArriveeHiddenValue = mArriveeHiddenValue.replace("è", "e");
		mArriveeHiddenValue = mArriveeHiddenValue.replace("ê", "e");
		//Thread chargé de récupérer les correspondances arrivée
		new Thread() 
		{
			public void run() 
			{
				if(getArriveeChoix() != -1)
				{
					setArrivee();
				}
				else
				{
					runOnUiThread(new Runnable() {
						@Override
						public void run()
						{
							AlertNoConnectionRetry(0);
						}
					});
				}
			}
		}.start();		
	}

	
	private void validateAll() 
	{ 
		//Concaténation de l'url de recherche
		String adresse = "";		
		// Date and time fields are refreshed first so the query uses the current moment.
		initDateVariables();
		
	    //On formate l'URL utilisée pour récupérer les informations
	    try 
	    {
	    	// Mulhouse
			if (mVille.equalsIgnoreCase("Mulhouse")) {
				adresse = "http://www.solea.info/arret.html?"
						+ "itineraire=1"
						+ "&geo_itineraire_action=etape2"
						+ "&start_type=" + mDepartTypeStr.toString() //Ad / Li / Ar
						+ "&end_type=" + mArriveeTypeStr.toString() //Ad / Li / Ar
						+ "&start_no_rue=&end_no_rue="
						+ "&start=" + mDepartHiddenValue.toString() //valeur hidden
						+ "&end=" + mArriveeHiddenValue.toString() //valeur hidden
						+ "&choix=D"
						+ "&datedebut=" + Integer.toString(mDay) + "/" + mMonth + "/" + Integer.toString(mYear) //Format jour/mois/année
						+ "&heure=" + Integer.toString(mHour) + "&min=" + mMinute;
			}
			// Strasbourg
			else if (mVille.equalsIgnoreCase("Strasbourg")) {
				// RECUPERATION
				String comDep = "";
				String pointDep = "";
				String comArr = "";
				String pointArr = "";
				
				// Récupération des champs
				try {
					// Same layout as in the branch below: point before "<sepcomStop>", commune
					// after it. Here the values go into the URL without encoding.
					pointDep = mDepartHiddenValue.split("<sepcomStop>")[0];
					comDep = mDepartHiddenValue.split("<sepcomStop>")[1];
					
					pointArr = mArriveeHiddenValue.split("<sepcomStop>")[0];
					comArr = mArriveeHiddenValue.split("<sepcomStop>")[1];
				}
				catch (Exception e) {
					e.printStackTrace();
					comDep = "";
					pointDep = "";
					comArr = "";
				}
				adresse = "http://www.vialsace.eu/ri/index.asp?"
						+"comDep="+comDep
						+ "&pointDep="+pointDep
						+ "&numDep="
						+ "&comArr="+comArr
						+ "&pointArr="+pointArr
						+ "&numArr="
						+ "&laDate="+Integer.toString(mDay) + "/" + mMonth + "/" + Integer.toString(mYear)
						+ "&lHeure="+Integer.toString(mHour)
						+ "&laMinute="+mMinute
						+ "&leMeridien="
						+ "&typeDate=68"
						+ "&critereRI=1" 
						+ "&goodWalker="
						+ "&showEco="
						+ "&modeBus=1&modeCar=0&modeTrain=0&modeTram=1&modeTAD=0&modeAvion=&modeVelo="
						+ "&depMode=4&arrMode=4&rub_code=4"
						+ "&laction=synthese"
						+ "&itimode=1";
			}
			// Vialsace
			else if (mVille.equalsIgnoreCase("Vialsace")) {
				// RECUPERATION
				String comDep = "";
				String pointDep = "";
				String comArr = "";
				String pointArr = "";
				
				// Récupération des champs
				try {
					// A hidden value holds the point before "<sepcomStop>" and the commune after
					// it, so "X<sepcomStop>Y" gives point X and commune Y. Without the separator,
					// index 1 throws and the catch leaves the departure point, departure commune
					// and arrival commune empty.
					pointDep = mDepartHiddenValue.split("<sepcomStop>")[0];
					comDep = mDepartHiddenValue.split("<sepcomStop>")[1];
					
					pointArr = mArriveeHiddenValue.split("<sepcomStop>")[0];
					comArr = mArriveeHiddenValue.split("<sepcomStop>")[1];
				}
				catch (Exception e) {
					e.printStackTrace();
					comDep = "";
					pointDep = "";
					comArr = "";
				}
				pointDep = URLEncoder.encode(pointDep,"ISO-8859-1");
				pointArr = URLEncoder.encode(pointArr,"ISO-8859-1");
				// URLEncoder turns '$' into %24; this puts the literal '$' back in the point
				// values while every other reserved character stays encoded.
				pointDep = pointDep.replace("%24", "$");
				pointArr = pointArr.replace("%24", "$");
				
				adresse = "http://www.vialsace.eu/ri/index.asp?"
						+"comDep="+comDep
						+ "&pointDep="+pointDep
						+ "&numDep="
						+ "&comArr="+comArr
						+ "&pointArr="+pointArr
						+ "&numArr="
						+ "&laDate="+Integer.toString(mDay) + "/" + mMonth + "/" + Integer.toString(mYear)
						+ "&lHeure="+Integer.toString(mHour)
						+ "&laMinute="+mMinute
						+ "&leMeridien="
						+ "&typeDate=68"
						+ "&critereRI=1" 
						+ "&goodWalker="
						+ "&showEco="
						+ "&modeBus=1&modeCar=1&modeTrain=1&modeTram=1&modeTAD=&modeAvion=&modeVelo="
						+ "&depMode=4&arrMode=4&rub_code=4"
						+ "&laction=synthese"
						+ "&itimode=1";
			}
			else if (mVille.equalsIgnoreCase("Lyon")) {
				// Unlike the other cities, all four values are encoded as ISO-8859-1, and three
				// itineraries are always requested.
				adresse = getString(R.string.url_folder) + "Parser_Lyon.php" + "?" + "nbItineraires=" + "3"
						+ "&depart=" + URLEncoder.encode(mDepartName,"ISO-8859-1") 
						+ "&departValue=" + URLEncoder.encode(mDepartHiddenValue,"ISO-8859-1") + "&arrivee=" + URLEncoder.encode(mArriveeName,"ISO-8859-1")
						+ "&arriveeValue=" + URLEncoder.encode(mArriveeHiddenValue,"ISO-8859-1");
			}
			
			// The whole URL is stored so that validateFromHistorique can replay it without a new
			// lookup.
			if (isExternalStorageWritable() == true)
			{	
				//Add the query in database
				addHistoriqueEntry(adresse, mDepartName, mArriveeName);
			}
								
			if(mAutoCompleteGenerated) {
				//Close the database
				mAutoCompleteDb.close();
			}

			// Transmission des informations à l'activité d'affichage de la liste
			Intent i = new Intent(getBaseContext(), ItineraireListe.class);
			i.putExtra("adresse", adresse);
			i.putExtra("depart", mDepartName);
			i.putExtra("arrivee", mArriveeName);
			i.putExtra("optionville", mVille);
	        startActivityForResult(i, 0);
	        
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while building the URL, such as an encoding error, skips the history and
			// the list and only shows this toast.
			Toast.makeText(getBaseContext(), getString(R.string.mes_ConnexionError), Toast.LENGTH_SHORT).show();
		}

	} 

	private void cancelButtonDepart()
	{
		mDepartText.getText().toString();
		String editDesttStr = mArriveeText.getText().toString();

		// Each press undoes the latest step. With both fields chosen, only the arrival is
		// reopened. With only the departure chosen and no arrival list, a first press clears typed
		// arrival text and a second press resets both fields.
		if (mDepartSelected == true && mArriveeSelected == true)
		{
			// On remet le champ éditable uniquement
			initEntriesA();
			mDestination_array = null;
		}
		else if (mDepartSelected == true && mArriveeSelected == false)
		{
			if(mDestination_array == null)
			{
				if(editDesttStr.length() > 0)
					mArriveeText.setText("");
				else
					initEntriesDA();
			}
			else if(mDestination_array.length > 1)
			{	
				// On remet le champ éditable uniquement
				initEntriesA();
				mDestination_array = null;
			}
			else
			{
				// On remet le champ éditable uniquement
				initEntriesA();
				mDestination_array = null;
			}
		}
		else
		{	
			// With no departure chosen, the text is cleared if there is no match list; otherwise
			// both fields are reset.
			if(mDepart_array == null)
			{
				mDepartText.setText("");
			}
			else
			{
				initEntriesDA();
			}
		}
	}

	/**
	 * Drops the departure matches but leaves mDestination_array untouched; callers null it
	 * themselves where needed.
	 */
	private void initEntriesDA() 
	{
		mDepartSelected = false;
		mArriveeSelected = false;
		mDepart_array = null;
		
		mDepartText.setVisibility(View.VISIBLE);
		mDepartText.setEnabled(true);
		setEnabledDepartType(true);
		
		mDepartSpinner.setVisibility(View.GONE);

		mArriveeText.setVisibility(View.VISIBLE);
		mArriveeText.setEnabled(true);
		setEnabledArriveeType(true);
		
		mDestinationSpinner.setVisibility(View.GONE);

	}

	private void initEntriesA()
	{
		mArriveeSelected = false;

		mArriveeText.setVisibility(View.VISIBLE);
		mArriveeText.setEnabled(true);

		setEnabledArriveeType(true);
		
		mDestinationSpinner.setVisibility(View.GONE);
	}

	private int populateHistoriqueFields() {
		// Always returns 0.
		int erreur = 0;

		majHistoriqueSpinner();
		// The spinner stays disabled when the history is null or empty.
		if(mHistorique_array != null){
			if(mHistorique_array.length < 1)
				mHistoriqueSpinner.setEnabled(false);
			else
				mHistoriqueSpinner.setEnabled(true);
		}
		else {
			mHistoriqueSpinner.setEnabled(false);
		}

		return(erreur);
	}
	
	private void populateHistoriqueStopField(int field)
	{
		int k;
		if(mHistoriqueStop_array != null){
			switch (field) {
			case 1:
				mDepart_array = null;
				// Only the first two columns are copied, so picking from the history never sets
				// mArriveeValue.
				String [][] newArray1 = new String[mHistoriqueStop_array.length][2];
				mDepart_array = newArray1;
				
				for (k = 0; k < mHistoriqueStop_array.length; k++) {
					mDepart_array[k][0] = mHistoriqueStop_array[k][0];
					mDepart_array[k][1] = mHistoriqueStop_array[k][1];
				}
				
				// An empty history list leaves the text field in place.
				if(mDepart_array.length > 0)
				{
					mDepartText.setVisibility(View.GONE);
					mDepartSpinner.setVisibility(View.VISIBLE);
					
					setEnabledDepartType(false);
					
					majDepartSpinner();
					// Opens the dropdown right away so the user picks from the history at once.
					mDepartSpinner.performClick();
				}
						
				break;
			
			case 2:
				mDestination_array = null;
				String[][] newArray = new String[mHistoriqueStop_array.length][2];
				mDestination_array = newArray;
				
				for (k = 0; k < mHistoriqueStop_array.length; k++) {
					mDestination_array[k][0] = mHistoriqueStop_array[k][0];
					mDestination_array[k][1] = mHistoriqueStop_array[k][1];
				}
				
				if(mDestination_array.length > 0)
				{
					mArriveeText.setVisibility(View.GONE);
					mDestinationSpinner.setVisibility(View.VISIBLE);
					
					setEnabledArriveeType(false);
					
					majDestinationSpinner();
					mDestinationSpinner.performClick();
				}
				
				break;

			default:
				break;
			}
		}
		else {
			Toast.makeText(getBaseContext(), getString(R.string.mes_noHistoStops), Toast.LENGTH_SHORT).show();
		}
	}
}
