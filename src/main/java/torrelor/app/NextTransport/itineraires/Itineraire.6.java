package torrelor.app.NextTransport.itineraires;

import android.util.Log;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import torrelor.app.NextTransport.R;
import torrelor.app.NextTransport.common.UrlHelper;

public class Itineraire extends SherlockActivity {
	/** Got info : city */
	String mVille;
	/** Got info : departure stop name */
	String mDepartHiddenValue;
	/** Got info : departure stop type */
	String mDepartTypeStr="Ad";
	/** Got info : arrival stop name */
	String mArriveeHiddenValue;
	/** Got info : arrival stop type */
	String mArriveeTypeStr="Ad";

	
	/** Got info : day */
	int mDay;
	/** Got info : month */
	String mMonth;
	/** Got info : Year */
	int mYear;
	/** Got info : Hour */
	int mHour;
	/** Got info : Minute */
	String mMinute;

	/** Parsed departure stops returned by the itineraire site : 
	 * Each stop : 
	 * - hidden value
	 * - displayed name */
	String mDepart_array[][];
	/** Parsed arrival stops returned by the itineraire site : 
	 * Each stop : 
	 * - hidden value
	 * - displayed name */
	String mDestination_array[][];

	/**
	 * Split stop departure from query string
	 * @return error code
	 */
	protected int getDepartChoix() {
		String adresse;
		String page="";

		String tempStrArrivee;
		adresse=" ";
		// Build site url
		if(mVille.equalsIgnoreCase("Mulhouse"))
		{
			// Only the departure stop is being resolved, so the arrival is a fixed placeholder
			// stop.
			tempStrArrivee="gare";
			adresse="http://www.solea.info/arret.html?itineraire=1&geo_itineraire_action=etape1&start=";
			adresse+=mDepartHiddenValue.toString();
			adresse+="&start_type="+mDepartTypeStr.toString()+"&end=";
			adresse+=tempStrArrivee.toString()+"&end_type=Li&choix=D&datedebut=";
			// mMonth and mMinute are concatenated as-is, so any zero padding must already be in
			// them. mDay 5 and mMonth "03" give "5/03/" followed by the year.
			adresse+=Integer.toString(mDay)+"/"+mMonth+"/"+Integer.toString(mYear)+"&heure=";
			adresse+=Integer.toString(mHour)+"&min=";
			adresse+=mMinute;
		}
		else if(mVille.equalsIgnoreCase("Strasbourg"))
		{
			tempStrArrivee="gare";
			adresse="http://www.vialsace.eu/ri/index.asp?rub_code=4&itimode=1&keywordsDep=";
			adresse+=mDepartHiddenValue.toString();
			adresse+="&comDep=0&comDep2=&pointDep=";
			adresse+="&keywordsArr=";
			adresse+=tempStrArrivee;
			adresse+="&comArr=0&comArr2=&pointArr=";
			adresse+="&laDate=";
			adresse+=Integer.toString(mDay)+"/"+mMonth+"/"+Integer.toString(mYear);
			adresse+="&typeDate=68";
			adresse+="&lHeure=";
			adresse+=Integer.toString(mHour);
			adresse+="&laMinute=";
			adresse+=mMinute;
			adresse+="&submit=Rechercher+mon+trajet&critereRI=1&modeBus=1&modeCar=0&modeTrain=0&modeTram=1&modeTAD=0&depMode=4&arrMode=4&keywordsVia=&comVia=0&comVia2=&pointVia=&dayVia=0&hourVia=0&minuteVia=30";

		}
		else if(mVille.equalsIgnoreCase("Vialsace"))
		{
			tempStrArrivee="gare";
			adresse="http://www.vialsace.eu/ri/index.asp?rub_code=4&itimode=1&keywordsDep=";
			adresse+=mDepartHiddenValue.toString();
			adresse+="&comDep=0&comDep2=&pointDep=";
			adresse+="&keywordsArr=";
			adresse+=tempStrArrivee;
			adresse+="&comArr=0&comArr2=&pointArr=";
			adresse+="&laDate=";
			adresse+=Integer.toString(mDay)+"/"+mMonth+"/"+Integer.toString(mYear);
			adresse+="&typeDate=68";
			adresse+="&lHeure=";
			adresse+=Integer.toString(mHour);
			adresse+="&laMinute=";
			adresse+=mMinute;
			adresse+="&submit=Rechercher+mon+trajet&critereRI=1&modeBus=1&modeCar=1&modeTrain=1&modeTram=1&modeTAD=0&depMode=4&arrMode=4&keywordsVia=&comVia=0&comVia2=&pointVia=&dayVia=0&hourVia=0&minuteVia=30";
		}

		else if(mVille.equalsIgnoreCase("Lyon"))
		{		
			try {
				// Overwrites the field itself: spaces become commas, and the change persists for
				// later calls.
				mDepartHiddenValue=mDepartHiddenValue.toString().replace(" ", ",") ;
				adresse= "http://www.tcl.fr/index.php/navitia/ajax_autocomplete?term=";
				adresse+= mDepartHiddenValue.toString() ;
				// The whole tcl URL is encoded because it travels as the value of the proxy's tab
				// parameter. If encoding fails, the unencoded URL is passed on.
				adresse=URLEncoder.encode(adresse, "ISO-8859-1");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			adresse= "http://proxy.example/NeTr/ptt_curl.php?tab="+adresse;
			}
		//TODO : add cities
		else
			Log.e("NextTransport","Ville inconnue");

		// Download and callback depending on the city website
		try {
			if(mVille.equalsIgnoreCase("Mulhouse")||mVille.equalsIgnoreCase("Strasbourg")||mVille.equalsIgnoreCase("Vialsace"))
			{
				page=UrlHelper.downloadString(adresse);

				// The marker in the page triggers a second download of the same URL with the ISO
				// charset.
				if(page.contains("oupsEncodingError"))
				{
					page=UrlHelper.downloadStringEncodageISO(adresse); 
					Log.v("NextTransport","Encoding error: switch to ISO charset");
				}
			}
			else
			{
				page=UrlHelper.downloadString(adresse); 
			}
			// 0 means the parse filled the stop array (or found no stop, see ParseChoixLyon). -1
			// means an empty download, a parse error or an exception.
			if(page.length()==0)
			{
				return -1;
			}
			if(mVille.equalsIgnoreCase("Mulhouse"))
			{
				page=ParseChoixMulhouse(page,1);

			}
			else if(mVille.equalsIgnoreCase("Strasbourg"))
			{
				page=ParseChoixStrasbourg(page,1);
			}
			else if(mVille.equalsIgnoreCase("Vialsace"))
			{
				page=ParseChoixStrasbourg(page,1);
			}
			else if(mVille.equalsIgnoreCase("Lyon"))
			{
				page=ParseChoixLyon(page,1);				
			}
			//TODO : add cities
			
			else
				Log.e("NextTransport","Ville inconnue");
			// Each parser returns "" on error.
			if(page.length()==0)
				return -1;
			return 0;
		}
		catch (Exception e) {
			e.printStackTrace();
			return -1;
		}

	}
	/**
	 * @brief Split stop arrival from query string
	 * @return error code
	 */
	protected int getArriveeChoix() {
		String adresse=" ";
		String page;
		try {
			String tempStrDepart;

			if(mVille.equalsIgnoreCase("Mulhouse"))
			{
				// Mirror of getDepartChoix: the departure is the fixed placeholder and only the
				// arrival is resolved.
				tempStrDepart="gare";
				adresse="http://www.solea.info/arret.html?itineraire=1&geo_itineraire_action=etape1&start=";
				adresse+=tempStrDepart.toString();
				adresse+="&start_type=Li&end=";
				adresse+=mArriveeHiddenValue.toString() + "&end_type=";
				adresse+=mArriveeTypeStr.toString();

				adresse+="&choix=D&datedebut=";
				adresse+=Integer.toString(mDay)+"/"+mMonth+"/"+Integer.toString(mYear)+"&heure=";
				adresse+=Integer.toString(mHour)+"&min=";
				adresse+=mMinute;
			}
			else if(mVille.equalsIgnoreCase("Strasbourg"))
			{
				tempStrDepart="gare";
				adresse="http://www.vialsace.eu/ri/index.asp?rub_code=4&itimode=1&keywordsDep=";
				adresse+=tempStrDepart.toString();
				adresse+="&comDep=0&comDep2=&pointDep=";
				adresse+="&keywordsArr=";
				adresse+=mArriveeHiddenValue.toString();
				adresse+="&comArr=0&comArr2=&pointArr=";
				adresse+="&laDate=";
				adresse+=Integer.toString(mDay)+"/"+mMonth+"/"+Integer.toString(mYear);
				adresse+="&typeDate=68";
				adresse+="&lHeure=";
				adresse+=Integer.toString(mHour);
				adresse+="&laMinute=";
				adresse+=mMinute;
				adresse+="&submit=Rechercher+mon+trajet&critereRI=1&modeBus=1&modeCar=0&modeTrain=0&modeTram=1&modeTAD=0&depMode=4&arrMode=4&keywordsVia=&comVia=0&comVia2=&pointVia=&dayVia=0&hourVia=0&minuteVia=30";
			}
			else if(mVille.equalsIgnoreCase("Vialsace"))
			{
				tempStrDepart="gare";
				adresse="http://www.vialsace.eu/ri/index.asp?rub_code=4&itimode=1&keywordsDep=";
				adresse+=tempStrDepart.toString();
				adresse+="&comDep=0&comDep2=&pointDep=";
				adresse+="&keywordsArr=";
				adresse+=mArriveeHiddenValue.toString();
				adresse+="&comArr=0&comArr2=&pointArr=";
				adresse+="&laDate=";
				adresse+=Integer.toString(mDay)+"/"+mMonth+"/"+Integer.toString(mYear);
				adresse+="&typeDate=68";
				adresse+="&lHeure=";
				adresse+=Integer.toString(mHour);
				adresse+="&laMinute=";
				adresse+=mMinute;
				adresse+="&submit=Rechercher+mon+trajet&critereRI=1&modeBus=1&modeCar=1&modeTrain=1&modeTram=1&modeTAD=0&depMode=4&arrMode=4&keywordsVia=&comVia=0&comVia2=&pointVia=&dayVia=0&hourVia=0&minuteVia=30";
			}
			else if(mVille.equalsIgnoreCase("Lyon"))
			{		

				// Overwrites the field itself, as in getDepartChoix.
				mArriveeHiddenValue=mArriveeHiddenValue.toString().replace(" ", ",") ;
				adresse= "http://www.tcl.fr/index.php/navitia/ajax_autocomplete?term=";
				adresse+= mArriveeHiddenValue.toString();
				adresse = URLEncoder.encode(adresse, "ISO-8859-1");
				adresse= "http://www.proxy.example/NeTr/ptt_curl.php?tab="+adresse;
			}

			//TODO :Add cities
			else
			{
				Log.e("NextTransport","Ville inconnue");
				// An unknown city fails at once, before any download.
				return -1;
			}

			if(mVille.equalsIgnoreCase("Mulhouse")||mVille.equalsIgnoreCase("Strasbourg")||mVille.equalsIgnoreCase("Vialsace"))
			{
				page=UrlHelper.downloadString(adresse); 
				if(page.contains("oupsEncodingError"))
				{
					page=UrlHelper.downloadStringEncodageISO(adresse); 
					Log.v("NextTransport","Encoding error: switch to ISO charset");
				}
			}
			else
			{
				// For Lyon the arrival uses downloadStringEncodage, while the departure uses
				// downloadString.
				page=UrlHelper.downloadStringEncodage(adresse); 
			}

			if(page.length()==0)
			{
				// TODO : Handle download error failure
				return -1;
			}

			if(mVille.equalsIgnoreCase("Mulhouse"))
			{
				page=ParseChoixMulhouse(page,2);
			}
			else if(mVille.equalsIgnoreCase("Strasbourg"))
			{
				page=ParseChoixStrasbourg(page,2);

			}
			else if(mVille.equalsIgnoreCase("Vialsace"))
			{
				page=ParseChoixStrasbourg(page,2);
			}
			else if(mVille.equalsIgnoreCase("Lyon"))
			{
				page=ParseChoixLyon(page,2);

			}
			// TODO :add cities
			else
			{
				Log.e("NextTransport","Ville inconnue");
			}
			if(page.length()==0)
			{
				return -1;
			}
			else
				return 0;
		}		
		catch (Exception e) {
			e.printStackTrace();
		}

		return -1;
	}

	/**
	 * Parse the Lyon autocomplete answer into the departure (type 1) or arrival (type 2) stop array
	 * @param in downloaded page
	 * @param type 1 for departure, 2 for arrival
	 * @return status text, empty on error
	 */
	protected String ParseChoixLyon(String in, int type) {
		Pattern pattern;
		boolean found;
		Matcher matcher;
		String out = "";
		String[][] mType_array=null;

		//Pattern pour capturer : hiddenValue, hiddenValueFavoris et value
		pattern = Pattern.compile("\"hiddenValue\":\"([^\"]*)\"[^\\}]*\"hiddenValueFavoris\":\"([^\"]*)\"[^\\}]*\"value\":\"([^\"]*)\"[^\\}]*\\}");
		matcher = pattern.matcher(in);
		int hiddenValue=1;
		int value=3;
		try {
			found=matcher.find();
			if(!found)
			{
				//Autre ordre : value, hiddenValue, hiddenValueFavoris
				pattern = Pattern.compile(".*\"value\":\"([^\"]*)\"[^}]*\"hiddenValue\":\"([^\"]*)\"[^}]*\"hiddenValueFavoris\":\"([^\"]*)\"[^}]*.*");
				matcher = pattern.matcher(in);
				// In the second order the value comes first, so the group indices for the first
				// match are swapped.
				value=1;
				hiddenValue=2;
				found=matcher.find();
			}
			if(!found)
			{
				// A Toast must be shown on the UI thread; posting through runOnUiThread lets this
				// method run on any thread.
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getBaseContext(),getString(R.string.mes_noStopFound), Toast.LENGTH_LONG).show();
					}
				});
				// This text is non-empty, so the callers still return 0. Only the null array tells
				// that no stop was found.
				out="non trouvé";
				mType_array=null;
			}
			else
			{
				String[][] firstResult = new String[1][2];// hidden value / value
				firstResult[0][0]=UrlHelper.decodeUnicode(matcher.group(hiddenValue));
				firstResult[0][1]=UrlHelper.decodeUnicode(matcher.group(value));
				int number=1;
				if(!matcher.find())
				{
					mType_array=firstResult;
					// A single match gives a one-row array. The status begins with the type, e.g.
					// "1 trouvé" for a departure.
					out=Integer.toString(type)+" trouvé";
				}
				else
				{
					// At most 100 entries are kept. A further match throws, and the catch below
					// clears the array and returns "". Rows after the last match stay null.
					String[][] tabParsedDepart = new String[100][2];// hidden value / value
					out=Integer.toString(type)+" à choisir";
					tabParsedDepart[0][0]=firstResult[0][0];
					tabParsedDepart[0][1]=firstResult[0][1];
					tabParsedDepart[number][1]=UrlHelper.decodeUnicode(matcher.group(3));
					tabParsedDepart[number][0]=UrlHelper.decodeUnicode(matcher.group(1));
					while(matcher.find())
					{
						number++;
						tabParsedDepart[number][1]=UrlHelper.decodeUnicode(matcher.group(3));
						tabParsedDepart[number][0]=UrlHelper.decodeUnicode(matcher.group(1));

					}
					mType_array=tabParsedDepart;

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			mType_array=null;
			out="";
		}
		// Any type other than 1 or 2 parses but stores nothing.
		switch (type) {
		case 1:
			mDepart_array=mType_array;
			break;
		case 2:
			mDestination_array=mType_array;
			break;

		default:
			break;
		}
		return out;
	}



	/**
	 * Test if a stop string comes from Compagnie des Transports Strasbourgeois (CTS)
	 * @param departStr
	 * @return
	 */
	protected boolean isStopPointFromCTS(String departStr) {
		boolean out;
		// True when the name contains one of the listed communes in parentheses, matched
		// case-insensitively. A null name throws.
		if (departStr.toLowerCase(Locale.FRANCE).contains("(bischheim)"))
		{
			out = true;
		}
		else if (departStr.toLowerCase(Locale.FRENCH).contains("(eckbolsheim)"))
		{
			out = true;
		}
		else if (departStr.toLowerCase(Locale.FRENCH).contains("(eckwersheim)"))
		{
			out = true;
		}
		else if (departStr.toLowerCase(Locale.FRENCH).contains("(entzheim)"))
		{
			out = true;
		}
		else if (departStr.toLowerCase(Locale.FRENCH).contains("(holtzheim)"))
		{
			out = true;
		}
		else if (departStr.toLowerCase(Locale.FRENCH).contains("(illkirch-graffenstaden)"))
		{
			out = true;
		}
		else if (departStr.toLowerCase(Locale.FRENCH).contains("(eschau)"))
		{
			out = true;
		}
		else if (departStr.toLowerCase(Locale.FRENCH).contains("(fegersheim)"))
		{
			out = true;
		}
		else if (departStr.toLowerCase(Locale.FRENCH).contains("(geispolsheim)"))
		{
			out = true;
		}
		else if (departStr.toLowerCase(Locale.FRENCH).contains("(hoenheim)"))
		{
			out = true;
		}
		else if (departStr.toLowerCase(Locale.FRENCH).contains("(lampertheim)"))
		{
			out = true;
		}
		else if (departStr.toLowerCase(Locale.FRENCH).contains("(lingolsheim)"))
		{
			out = true;
		}
		else if (departStr.toLowerCase(Locale.FRENCH).contains("(lipsheim)"))
		{
			out = true;
		}
		else if (departStr.toLowerCase(Locale.FRENCH).contains("(mittelhausbergen)"))
		{
			out = true;
		}
		else if (departStr.toLowerCase(Locale.FRENCH).contains("(niederhausbergen)"))
		{
			out = true;
		}
		else if (departStr.toLowerCase(Locale.FRENCH).contains("(mundolsheim)"))
		{
			out = true;
		}
		else if (departStr.toLowerCase(Locale.FRENCH).contains("(oberhausbergen)"))
		{
			out = true;
		}
		else if (departStr.toLowerCase(Locale.FRENCH).contains("(oberschaeffolsheim)"))
		{
			out = true;
		}
		else if (departStr.toLowerCase(Locale.FRENCH).contains("(ostwald)"))
		{
			out = true;
		}
		else if (departStr.toLowerCase(Locale.FRENCH).contains("(plobsheim)"))
		{
			out = true;
		}
		else if (departStr.toLowerCase(Locale.FRENCH).contains("(reichstett)"))
		{
			out = true;
		}
		else if (departStr.toLowerCase(Locale.FRENCH).contains("(schiltigheim)"))
		{
			out = true;
		}
		else if (departStr.toLowerCase(Locale.FRENCH).contains("(souffelweyersheim)"))
		{
			out = true;
		}
		else if (departStr.toLowerCase(Locale.FRENCH).contains("(vendenheim)"))
		{
			out = true;
		}
		else if (departStr.toLowerCase(Locale.FRENCH).contains("(wolfisheim)"))
		{
			out = true;
		}
		else if (departStr.toLowerCase(Locale.FRENCH).contains("(wantzenau ")) // prefix match only
		{
			out = true;
		}
		else if (departStr.toLowerCase(Locale.FRENCH).contains("(strasbourg)"))
		{
			out = true;
		}
		else 
		{
			out = false;
		}
		return out;
	}
	
	
	
	/**
	 * Parse the Strasbourg / Vialsace page into the departure (type 1) or arrival (type 2) stop array
	 * @param in downloaded page
	 * @param type 1 for departure, 2 for arrival
	 * @return "ok", or empty on error
	 */
	protected String ParseChoixStrasbourg(String in, int type) {

		String sep,sep1,sep2;

		String inputPointName;
		String inputComName;
		String fieldSetName="";
		switch(type)
		{
		case 1:
			inputPointName ="pointDep";
			inputComName ="comDep";
			fieldSetName ="depart";
			break;
		case 2:
			inputPointName ="pointArr";
			inputComName ="comArr";
			fieldSetName ="arrivee";
			break;

		default:
			return "";
		}

		sep= "<fieldset class=\"" + fieldSetName + "\">";
		sep2= "</fieldset>";

		// Throws if the page has no fieldset of this class; the caller's catch then turns it into
		// -1.
		String inFocalise=in.split(sep,2)[1];
		String inFocalise2=inFocalise.split(sep2,2)[0];
		String[][] tabParsed;
sep= "<div class=\"goatSelection\">";
		// Without goatSelection the site offers a list of candidate stops; with it, the site has
		// already settled on one stop.
		if(!inFocalise2.contains(sep))
		{

			tabParsed = new String[100][2];

			sep1="ectionner dans la liste</option>";
			String[] tabCurString=inFocalise2.split(sep1,3);
			// No list prompt option, so there is no option list to parse.
			if(tabCurString.length<=1)
			{
				mDepart_array=null;
				return "";
			}
			//<optgroup label="Groupe 1">
			//<option value="NOM+ARRET$12345$6804001$12345"	class="nodot">Nom arret</option>

			tabCurString[1]=tabCurString[1].split("</select>")[0];
			sep1="<option value=";
			// Limit 100 yields at most 100 pieces. The first is the text before the first option,
			// so at most 99 stops fit the 100-row table. The last piece keeps any remaining
			// options unsplit.
			String[] tabCurStringDepart=tabCurString[1].split(sep1,100);
			String tempStr;
			for(int k=1;k<tabCurStringDepart.length;k++)
			{
				try {
					// The option value is the text between the first pair of quotes. The displayed
					// name is between the first '>' and the next '<'.
					tabParsed[k-1][0]=tabCurStringDepart[k].split("\"",3)[1];
					tempStr=UrlHelper.decodeStras(tabParsed[k-1][0]);
					tabParsed[k-1][0]=tempStr;
					tabParsed[k-1][1]=tabCurStringDepart[k].split(">",3)[1].split("<",3)[0];
					tabParsed[k-1][1]=UrlHelper.decode(tabParsed[k-1][1]);
					sep1="\\$";
					tempStr="67000";
					// Value fields are '$'-separated. For "NOM+ARRET$12345$6804001$12345" no field
					// is five characters long and starts with 67 or 68 ("6804001" has seven), so
					// the default 67000 is kept.
					tabCurString=tabParsed[k-1][0].split(sep1);
					// Look for a postal code (67xxx or 68xxx) in the value
					for(int kk=0;kk<tabCurString.length;kk++)
					{
						if((tabCurString[kk].length()==5)&&((tabCurString[kk].substring(0,2).contains("68"))||(tabCurString[kk].substring(0,2).contains("67"))))
						{
							tempStr=tabCurString[kk];
							break;
						}
					}
					// Stored value format is "<value><sepcomStop><postal or commune code>", in
					// both branches.
					tabParsed[k-1][0]=tabParsed[k-1][0].concat("<sepcomStop>"+tempStr);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("NextTransport","prs: k="+String.valueOf(k));
					// Rows parsed before the failing one are kept. Later rows stay null.
					break;
				}
			}
		}
		else
		{
			String DPointValue;
			tabParsed = new String[1][2];
			sep ="<input type=\"hidden\" name=\"";
			inFocalise =inFocalise2.split(sep)[2].split("\"")[0];

			// The second hidden input must be pointDep or pointArr for the stop type being parsed.
			// Otherwise nothing is stored and "" is returned.
			if(!inFocalise.equalsIgnoreCase(inputPointName))
			{
				return "";
			}
			else
			{
				sep= "<input type=\"hidden\" name=\"" + inputPointName + "\" value=\"";
				DPointValue=UrlHelper.decodeStras(inFocalise2.split(sep)[1].split("\"")[0]);
				tabParsed[0][0]=DPointValue;
				sep= "<input type=\"hidden\" name=\"" + inputComName + "\" value=\"";
				// Unlike the point value, the commune value is stored without decoding.
				DPointValue=inFocalise2.split(sep)[1].split("\"")[0];
				tabParsed[0][0]=tabParsed[0][0].concat("<sepcomStop>"+DPointValue);				
			}

			if(tabParsed[0][0].length()<=0)
			{
				return "";
			}
			else
			{
				sep= "goatSelection";
				DPointValue=inFocalise2.split(sep)[1].split("</span>")[0];
				DPointValue=DPointValue.split("<span>")[1];
				boolean GoOnDel=false;
				int cmpt=0;
				// Trim leading spaces and line feeds
				String tmp1 = DPointValue.substring(0,1);
				if(tmp1.contentEquals(" ")||tmp1.contentEquals("\n"))
				{
					GoOnDel=true;
				}
				// cmpt is shared with the trailing loop, so both trims together remove at most
				// 1000 characters. Only ' ' and '\n' are stripped; tabs and '\r' stay.
				while((GoOnDel==true)&&(cmpt<1000))
				{
					cmpt++;
					DPointValue = DPointValue.substring(1,DPointValue.length());
					tmp1=DPointValue.substring(0,1);
					if(tmp1.contentEquals(" ")||tmp1.contentEquals("\n"))
					{
						GoOnDel=true;
					}	
					else
						GoOnDel=false;
				}
				// Trim trailing spaces and line feeds
				tmp1 = DPointValue.substring(DPointValue.length()-1,DPointValue.length());
				if(tmp1.contentEquals(" ")||tmp1.contentEquals("\n"))
				{
					GoOnDel=true;
				}
				while((GoOnDel==true)&&(cmpt<1000))
				{
					cmpt++;
					DPointValue = DPointValue.substring(0,DPointValue.length()-1);
					tmp1 = DPointValue.substring(DPointValue.length()-1,DPointValue.length());
					if(tmp1.contentEquals(" ")||tmp1.contentEquals("\n"))
					{
						GoOnDel=true;
					}	
					else
						GoOnDel=false;
				}
				tabParsed[0][1]=DPointValue;
			}
		}

		switch(type)
		{
		case 1:
			mDepart_array=tabParsed;
			break;
		case 2:
			mDestination_array=tabParsed;
			break;

		default:
			// Unreachable: any other type already returned "" in the first switch.
			return"";
		}
		return "ok";

	}



}
