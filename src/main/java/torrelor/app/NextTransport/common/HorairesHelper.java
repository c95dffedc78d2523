package torrelor.app.NextTransport.common;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import torrelor.app.NextTransport.R;
import torrelor.app.NextTransport.horaires.FavorisDbAdapter;
import torrelor.app.NextTransport.horaires.HorairesDbAdapter;
import torrelor.app.NextTransport.horaires.HorairesListe;

public class HorairesHelper {
	public static final String LOG_TAG = "NextTransport";
	
	/**
	 * Server state codes are single characters. The getEtat* methods return the server's reply,
	 * and callers compare only its first character against these constants.
	 */
	public final static char RET_OK    = '0';
	public final static char RET_MODIF = '1';
	public final static char RET_MAJ   = '2';
	public final static char RET_SUPPR = '3';
	public final static char RET_INCONNU = '8';
	public final static char RET_ERROR = '9';
	
	/**
	 * Rows of [id, start date, end date], with dates in dd/MM/yyyy form. The array stays null
	 * until a loadPeriodes call finds at least one valid line. It is shared by every caller, so
	 * each load replaces the periods of the previously loaded city.
	 */
	static String mPeriodesData[][] = null;
	
	/**
	 * Month is 1-based (1..12). Returns 2 for Lyon on 1 May, 1 for the other listed holidays, and
	 * 0 otherwise. getDay only treats a result of 1 as a holiday.
	 */
	public static int isJourFerie(int day,int month,String ville)
	{
		int year=1; // année fixe : aucun des cas par année ci-dessous n'est atteint
	    int resultat=1;
	    // This test runs before the general list, so Lyon's 1 May returns 2 instead of the 1 that
	    // the general list would give.
	    if (ville.equalsIgnoreCase("Lyon"))
	    	{
	    		  if ((day == 1) && (month == 5))
	    		     {
	    			   resultat = 2;
	    			   return resultat;
	    		     }
	    	}
	    if (((day == 1) && (month == 1)) ||    // 1er janvier
	    	    ((day == 1) && (month == 5)) ||    // Fête du travail
	    	    ((day == 8) && (month == 5)) ||    // Armistice 39-45
	    	    ((day == 14) && (month == 7)) ||   // Fête nationale
	    	    ((day == 15) && (month == 8)) ||   // Assomption
	    	    ((day ==  1) && (month == 11)) ||  // Toussaint
	    	    ((day == 11) && (month == 11)) ||  // Armistice 14-18
	    	    ((day == 25) && (month == 12))     // Noël
	    	   ) return resultat;     // si un des jours fériés classiques on sort avec 1
	    
	    switch (year) // Quasiment les fêtes religieuses
	    { //         Pâques         Ascension      Pentecôte
	        case 2012:
	                    if (((day ==  9) && (month ==  4)) ||
	                        ((day == 17) && (month ==  5)) ||
	                        ((day == 28) && (month ==  5))    ) return resultat;
	                    break;
	        case 2013:
	                    if (((day ==  1) && (month ==  4)) ||
	                        ((day ==  9) && (month ==  5)) ||
	                        ((day == 20) && (month ==  5))    ) return resultat;
	                    break;
	        case 2014:
	                    if (((day == 21) && (month ==  4)) ||
	                        ((day == 29) && (month ==  5)) ||
	                        ((day ==  9) && (month ==  6))    ) return resultat;
	                    break;
	        case 2015:
	                    if (((day ==  6) && (month ==  4)) ||
	                        ((day == 14) && (month ==  5)) ||
	                        ((day == 25) && (month ==  5))   ) return resultat;
	                    break;          
	    }
	    // For these two cities, 26 December also counts as a holiday. Other cities return 0 on
	    // that date.
	    if (ville.equalsIgnoreCase("Mulhouse")||ville.equalsIgnoreCase("Strasbourg")) // Alsace / Moselle
		{
	    		if ((day==26)&&(month==12)) {return resultat;}     // la Saint Etienne ;)
	    		switch (year)
	    		{
	    		  case 2013:
	    			        if ((day==29)&&(month==3)) {return resultat;}
	    					break;
	    		  case 2014:
	    			        if ((day==18)&&(month==4)) {return resultat;}
	    					break;
	    		  case 2015:
	    			        if ((day==3)&&(month==4)) {return resultat;}
	    					break;	
	    		}
		}
	    return 0;            // sinon on sort de la fonction avec 0
	}
	
	public static boolean is_mPeriodesDataInitialized(){
		if(mPeriodesData != null)
			return true;
		return false;
	}
	
	/**
	 * Returns false whether or not anything was deleted, so the result cannot signal success.
	 */
	public static boolean deletePeriodeFiles(Context lecontext){
        File path = new File(Environment.getExternalStorageDirectory() + lecontext.getString(R.string.fn_sdcardFolder));
        if (path.exists() && path.isDirectory()){
        	File[] files = path.listFiles();
        	for (int i = 0; i < files.length; i++) {
        		// Only plain files named with the periodes prefix are removed. Subfolders and
        		// other data files stay.
        		if (!files[i].isDirectory() && files[i].getName().startsWith("periodes_-_")) {
        			files[i].delete();
        		}
        	}
        } else
        	return false;
		return false;
	}
	
	public static int loadPeriodes(Context lecontext, String ville){
		// A single read fills at most 32768 chars. Any unused tail of the buffer stays '\0' and
		// ends up in s_data.
		char data_buff[] = new char[32768];
		int erreur = 0;
        String filename = "periodes_-_" + ville + ".dat";
        File sdcardfile = new File(Environment.getExternalStorageDirectory() + lecontext.getString(R.string.fn_sdcardFolder) + "/" + filename);
		// The file is downloaded when it is missing, or when the server reports RET_MAJ.
		// getEtatPeriode never returns an empty string, so charAt(0) always has a character to
		// read.
		if (sdcardfile.exists() == false || getEtatPeriode(lecontext, ville).charAt(0) == HorairesHelper.RET_MAJ) {
			String fileString = lecontext.getString(R.string.url_folder) + ville.toString() + "/" + filename;
			try{
				UrlHelper.downloadFile(fileString, sdcardfile);
			}catch(Exception e)
			{
				e.printStackTrace();
				return -1;
			}
		}
        String s_data;
        try{
        	InputStream      fIn  = new FileInputStream(sdcardfile);
        	InputStreamReader isr = new InputStreamReader(fIn);
        	isr.read(data_buff);
        	s_data = new String(data_buff);
        }catch (Exception e) { e.printStackTrace(); return -1; }
	    String[] sDataListPeriodes = s_data.split("\n");				
		// The last split element is dropped because it holds the '\0' padding after the final
		// newline. So the last real line must end with "\n" or it is ignored.
		int nlist = sDataListPeriodes.length-1; int i = 0, k;			/* Variables intermédiaires */
		String[] sArray_periodes = new String[nlist];
        for (k=0; k < nlist; k++) 
        {
        	        if (!sDataListPeriodes[k].startsWith("//")){		// ce n'est pas un commentaire
        	        	sArray_periodes[i]=sDataListPeriodes[k];
                        // Only "id>>start>>end" lines with exactly three fields count. A rejected
                        // line leaves i unchanged, so the next line overwrites its slot.
                        String[] sData=sArray_periodes[i].split(">>");	// On crée un tableau de 3 données : id, datedebut, datefin
                        if (sData.length == 3){							// si on a bien 3 éléments
                        	i++;                                   		// on les prend en compte
                        }
        	        }
		}
        // When no line is valid, -1 is returned and mPeriodesData keeps whatever an earlier load
        // stored.
        if (i==0)
        {
        	erreur = -1;
        } else {
        	mPeriodesData = new String[i][3];						// On cree le tableau de la taille ad hoc
        	for (k=0; k < i; k++)									// Et on remplit
        	{
        		String[] sData=sArray_periodes[k].split(">>");		// On recrée un tableau a trois elements 
        		mPeriodesData[k][0]=sData[0].toString();			// contenant respectivement l'id
        		mPeriodesData[k][1]=sData[1].toString();			// la premiere date
        		mPeriodesData[k][2]=sData[2].toString();			// et la deuxieme date
        	}        	
        }
        return erreur;
	}
	
	/**
	 * Downloads the periods file if it is missing, then decides from its first line whether to
	 * delete it. Returns -1 on a download, read or delete failure, and 0 otherwise.
	 */
	public static int checkVersionPeriodes(Context lecontext, String ville){
		char data_buff[] = new char[32768];
		int erreur = 0;
        String filename = "periodes_-_" + ville + ".dat";
        File sdcardfile = new File(Environment.getExternalStorageDirectory() + lecontext.getString(R.string.fn_sdcardFolder) + "/" + filename);
		if (sdcardfile.exists() == false) {
			String fileString = lecontext.getString(R.string.url_folder) + ville.toString() + "/" + filename;
			try{
				UrlHelper.downloadFile(fileString, sdcardfile);
			}catch(Exception e)
			{
				e.printStackTrace();
				return -1;
			}
		}
        String s_data;
        try{
        	InputStream      fIn  = new FileInputStream(sdcardfile);
        	InputStreamReader isr = new InputStreamReader(fIn);
        	isr.read(data_buff);
        	s_data = new String(data_buff);
        }catch (Exception e) { e.printStackTrace(); return -1; }
	    
	    String[] sDataListPeriodes = s_data.split("\n");
	    boolean isPeriodFileObsolete = false;
	    int i = 0;
        // A periods file whose first line is not a "//" comment is treated as obsolete and
        // removed. The next loadPeriodes then fetches it again.
        if(sDataListPeriodes[i].startsWith("//")) {
            Calendar c = new GregorianCalendar(); //today
            Date c_ojordui = c.getTime();
            c.setTime(c_ojordui);
            Date dateFile = StringOperation.getDateFromString("20100101");
            Date dateMin  = StringOperation.getDateFromString("20100601");
            if(dateMin.after(dateFile))
            	isPeriodFileObsolete = true;
        } else { // le fichier de période est ancien, il faut le supprimer
            isPeriodFileObsolete = true;
        }
        if(isPeriodFileObsolete)
        {
        	if(!sdcardfile.delete())
        		erreur = -1;
        }
        return erreur;
	}
	
	
	/*************************************/
	/* Determine et retourne le n-eme jour de la semaine, en tenant compte des jours feries */
	public static int getDay(String ville, int dayOjordui, int decalage){
        // Calendar.add carries across month and year ends. For example, 31 December plus 1 gives 1
        // January of the next year.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, decalage);    	
		
        int dayValue = c.get(Calendar.DAY_OF_WEEK);
		// Calendar.MONTH is 0-based, so 1 is added to match the 1..12 months used by isJourFerie.
		// A holiday is reported as SUNDAY so the Sunday timetable is used.
		if (isJourFerie(c.get(Calendar.DAY_OF_MONTH) , c.get(Calendar.MONTH) + 1 , ville) == 1){ //jour férié
			dayValue = Calendar.SUNDAY;
		} else {
			isJourFerie(c.get(Calendar.DAY_OF_MONTH) , c.get(Calendar.MONTH) + 1 , ville);
		}
		
		return dayValue;
	}
		
	/**
	 * Returns the id of the first period, in file order, that contains today plus njours. Returns
	 * "erreur" when no periods are loaded, a date fails to parse, or no period matches.
	 */
	public static String getPeriodeDuJour(int njours){
		if(mPeriodesData != null){
			int i = 0;
	        Calendar c = new GregorianCalendar(); //today
	        Date c_ojordui = c.getTime();
	        c.setTime(c_ojordui);
	        // The current time of day is kept, so ojordui is later than the midnight Date that
	        // parse gives for the same calendar day.
	        c.add(Calendar.DAY_OF_MONTH, njours); //today + njours
	        Date ojordui = c.getTime();			  //
			c.add(Calendar.DAY_OF_MONTH, -1); 	  //-1
	        Date hier = c.getTime();			  //
			c.add(Calendar.DAY_OF_MONTH,  1); 	  //+1						
			SimpleDateFormat dateStandard = new SimpleDateFormat("dd/MM/yyyy",Locale.FRENCH);	
			
	        Date dateMin  = StringOperation.getDateFromString("20100101");
	        Date dateMax  = StringOperation.getDateFromString("20100101");
	        
	        boolean continuer = true;
	        while(continuer == true){
		        try {
		        	dateMin = dateStandard.parse(mPeriodesData[i][1]);
		        	dateMax = dateStandard.parse(mPeriodesData[i][2]);
				} catch (ParseException e) {
					e.printStackTrace();
					return "erreur";
				}
				
				// Because of that time of day, a period's start day already passes after(dateMin).
				// Its end day fails before(dateMax), which is why the next test checks hier
				// instead.
				if(ojordui.after(dateMin)&&ojordui.before(dateMax))
				{
					continuer = false;
				} else { 			/* 	si la periode debute aujourd'hui et n'est pas trouvee ok OU
										si la periode a debute hier et n'est pas trouvee ok 			*/
					if((ojordui.after(dateMin)&&hier.before(dateMax)))
					{
						continuer = false;
					} else {
						// Worked case: for 01/09/2012 to 30/09/2012, on 30/09 at 10:00, ojordui is
						// not before 30/09 00:00. But hier, 29/09 at 10:00, is, so the end day
						// still matches.
						if(i>=mPeriodesData.length-1)
						{
							return "erreur";	
						} else {
							i++; // Les dates ne sont pas terminees
						}
					}
				}
	        	
	        }
			if(i>mPeriodesData.length-1)
			{
				return "erreur";	
			} 
			
			return mPeriodesData[i][0];
		} else {
			return "erreur";
		}
	}
	
	/**
	 * True when the file date is more than 7 days old. Example: now is the 15th at 12:00, so the
	 * limit is the 8th at 12:00. A file dated the 8th at 11:00 needs a check.
	 */
	public static boolean isGetEtatNeeded(Date dateFile){
        GregorianCalendar calendar = new GregorianCalendar(); //today - 7 days ago
        calendar.add(GregorianCalendar.DAY_OF_MONTH, -7);
        Date dateLimite = calendar.getTime();
        
        if(dateLimite.after(dateFile))
		{ // La date du documents est ancienne il faut revoir l'etat.
			return true;
		} else { // la demande est recente
			return false;
		}		
	}
	
	public static char getEtatAutoCompletion(Context baseContext, String mVille){
		/***************************************** 
		 *   check date of autocompletion file, if it's 
		 *   more than 7 days ask the server for its state 
		 *   This function returns :
		 *   - RET_OK    = '0' 
		 *   - RET_MODIF = '1' 
		 *   - RET_MAJ   = '2' 
		 *   - RET_SUPPR = '3' 
		 *   - RET_INCONNU = '8'
		 *   - RET_ERROR = '9' error http
		 ****************************************/	
		
		if( "Lyon".equals(mVille)){	
			// Only Lyon has an autocompletion state. Every other city gets '0' without any network
			// call.
			Date dateFile = FileHelper.getFileDate(baseContext, "autocompletion_-_" + mVille);
			if(isGetEtatNeeded(dateFile))
			{ // La date du documents est ancienne il faut revoir l'etat.
				
				String sDate = StringOperation.getStringFromDate(dateFile);
		    	String url = baseContext.getString(R.string.url_folder) + "getEtat.php?action=autocompletion&ville=" + mVille + "&date=" + sDate;
		    	String result = UrlHelper.downloadString(url);

				// An empty server reply is reported as RET_ERROR. Otherwise only its first
				// character is returned.
				if(result.length() == 0)
					return RET_ERROR;
				else 
					return result.charAt(0);
		    	
		     } else { return RET_OK; } // la demande est recente
		}
		return RET_OK; // The request shouldn't be done
		
	}

	/**
	 * The caller must be a HorairesListe. For the three supported cities, getLastHoraires always
	 * receives a state, either directly or once the download finishes. Other cities return without
	 * calling it.
	 */
	public static void getEtatHoraires(final Activity caller, final String mVille, final String ligne, final String arret, final String direction){
		/***************************************** 
		 *   check date of horaire file, if it's 
		 *   more than 7 days ask the server for its state 
		 *   The state passed to getLastHoraires is :
		 *   - RET_OK    => '0' => GOTO 1/éviter message d'attente d'info
		 *   - RET_MODIF => '1' => GOTO 3/modification => on recupere des infos riches, il faudrait le precharger en differé... a faire plus tard... 
		 *   - RET_MAJ   => '2' => GOTO 5/Mise à jour => on recupere des infos riches, il faudrait le precharger en differé... a faire plus tard...
		 *   - RET_SUPPR => '3' => On ne peut plus afficher l'horaire... on le supprime
		 *   - RET_INCONNU => '8'
		 *   - RET_ERROR => '9' error http
		 ****************************************/
		if( ("Lyon".equals(mVille))|| ("Strasbourg".equals(mVille)) || ("Mulhouse".equals(mVille))){	
			final Context baseContext = caller.getBaseContext();
			// This key is both the name whose file date is checked and the value of the horaire
			// parameter. Both must follow the same "horaires_-_ville_-_ligne_-_arret_-_direction"
			// pattern.
			final String horaire = "horaires_-_" + mVille.toString() + "_-_" + ligne.toString() + "_-_" + arret.toString() + "_-_" + direction
					.toString();
			
			Date dateFile = FileHelper.getFileDate(baseContext, horaire);
			if(isGetEtatNeeded(dateFile))
			{ // La date du documents est ancienne il faut revoir l'etat.
				((HorairesListe)caller).setProgressLabel(caller.getString(R.string.mes_horaireChecking));
				String sDate = StringOperation.getStringFromDate(dateFile);
		    	String url = baseContext.getString(R.string.url_folder) + "getEtat.php?action=horaire&ville=" + mVille + "&date=" + sDate + "&horaire=" + horaire;

		    	try{
			    	// The state arrives asynchronously in onPostExecute. If getLastHoraires throws
			    	// there, the activity is finished.
			    	UrlDownloader urlDownloader = new UrlDownloader(caller, baseContext.getString(R.string.mes_pleaseWait), url,  null, new UrlDownloader.OnPostExecuteListener() {			    	
						@Override
						public void onPostExecute(String result) {					
							try {
								((HorairesListe)caller).getLastHoraires(baseContext, result);
								return;
							} catch (Exception e) {
								e.printStackTrace();
								caller.finish();
							}
						}
					});
			    	urlDownloader.execute();
		    	}catch(Exception e){
		    		((HorairesListe)caller).getLastHoraires(baseContext, "9");
		    		e.printStackTrace();
		    		return;
		    	}
		     } else { // la demande est recente, au lieu de le demander on fait comme si
		    	 ((HorairesListe)caller).getLastHoraires(baseContext, "0");
		     }		
		} else {
			return; // The request shouldn't be done
		}	
	}
	
	public static String getEtatPeriode(Context baseContext, String mVille){
		/***************************************** 
		 *   check date of periode file, if it's 
		 *   more than 7 days ask the server for its state 
		 *   This function returns :
		 *   - RET_OK    => '0' 
		 *   - RET_MODIF => '1' => GOTO 2/MAJ
		 *   - RET_MAJ   => '2' => GOTO 2/MAJ
		 *   - RET_SUPPR => '3' => On ne peut plus afficher l'horaire... on le supprime
		 *   - RET_INCONNU => '8'
		 *   - RET_ERROR => '9' error http
		 ****************************************/
		if( ("Lyon".equals(mVille)) || ("Strasbourg".equals(mVille)) || ("Mulhouse".equals(mVille))){	
			// "9" is also returned for unsupported cities. An empty reply becomes "9", so callers
			// can always read charAt(0).
			String result = "9";
			Date dateFile = FileHelper.getFileDate(baseContext, "periodes_-_" + mVille);
			if(isGetEtatNeeded(dateFile))
			{ // La date du documents est ancienne il faut revoir l'etat.
				String sDate = StringOperation.getStringFromDate(dateFile);
		    	String url = baseContext.getString(R.string.url_folder) + "getEtat.php?action=periode&ville=" + mVille + "&date=" + sDate;
		    	result = UrlHelper.downloadString(url);
				if(result.length() == 0)
					result = "9";
		     } else { return "0"; } // la demande est recente
			
			return result;
		} else {
			return "9"; // The request shouldn't be done ! => delete data on main since it shouldn't
		}	
	}
	
	public static String getEtatVille(Context baseContext, String mVille){
		/***************************************** 
		 *   check date of ville file, if it's 
		 *   more than 7 days ask the server for its state 
		 *   This function returns :
		 *   - RET_OK    => '0'  => GOTO 1/éviter message d'attente d'info
		 *   - RET_MODIF => '1'  => rien n'a été modifié, mais le calcul de la date initial n'est plus d'actualité... à charger en tache de fond...
		 *   - RET_MAJ   => '2'  => GOTO 2/téléchargement
		 *   - RET_INCONNU => '8'
		 *   - RET_ERROR => '9'  => error http
		 *   - 'Other'   => il y a un message à afficher
		 ****************************************/
		if( ("Lyon".equals(mVille))|| ("Strasbourg".equals(mVille)) || ("Mulhouse".equals(mVille))){	
			String result = "9";
			// The date key here is the bare city name, which refers to the <ville>.dat line list
			// used by getLignesFromVille.
			Date dateFile = FileHelper.getFileDate(baseContext, mVille);
			if(isGetEtatNeeded(dateFile))
			{ // La date du documents est ancienne il faut revoir l'etat.
				String sDate = StringOperation.getStringFromDate(dateFile);
		    	String url = baseContext.getString(R.string.url_folder) + "getEtat.php?action=ville&ville=" + mVille + "&date=" + sDate;
		    	// The reply may be a message longer than one character. Callers that test only
		    	// charAt(0) against RET_MAJ see just its first character.
		    	result = UrlHelper.downloadString(url);
				if(result.length() == 0)
					result = "9";
		     } else { return "0"; } // la demande est recente
			
			return result;
		} else {
			return "9"; // The request shouldn't be done ! => delete data on main since it shouldn't
		}	
	}
	
	public static String getEtatLigne(Context baseContext, String mVille, String ligne){
		/***************************************** 
		 *   check date of ligne file, if it's 
		 *   more than 7 days ask the server for its state 
		 *   This function returns :
		 *   - RET_OK    => '0' 
		 *   - RET_MODIF => '1' 
		 *   - RET_MAJ   => '2' 
		 *   - RET_SUPPR => '3' 
		 *   - RET_INCONNU => '8'
		 *   - RET_ERROR => '9' error http
		 ****************************************/
		if( ("Lyon".equals(mVille))|| ("Strasbourg".equals(mVille)) || ("Mulhouse".equals(mVille))){
			String result = "9";			
			// This key matches the arrets file name, minus the ".dat" and the URL encoding applied
			// where that file is read.
			String filename = "arrets_-_" + mVille.toString() + "_-_" + ligne.toString();
			Date dateFile = FileHelper.getFileDate(baseContext, filename);
			if(isGetEtatNeeded(dateFile))
			{ // La date du documents est ancienne il faut revoir l'etat.
				String sDate = StringOperation.getStringFromDate(dateFile);
		    	String url = baseContext.getString(R.string.url_folder) + "getEtat.php?action=ligne&ville=" + mVille + "&date=" + sDate + "&ligne=" + UrlHelper.encodeUTF8(ligne);
		    	result = UrlHelper.downloadString(url);
				if(result.length() == 0)
					result = "9";
		     } else { return "0"; } // la demande est recente
			
			return result;
		} else {
			return "9"; // The request shouldn't be done ! => delete data on main since it shouldn't
		}	
	}	
	
	/** Supprime le fichier <ville>.dat des lignes de la ville donnée en argument */ 
	public static void deleteLignesFromVille(Context baseContext, String mVille){
		String filename = mVille.toString() + ".dat";
    	File sdcardfile = new File(Environment.getExternalStorageDirectory()+  baseContext.getString(R.string.fn_sdcardFolder)+"/"+filename);
    	if (sdcardfile.exists()){
    		sdcardfile.delete();
    	}
	}

	/** Renvoie toutes les lignes de transport de la ville donnée en argument. Les lignes sont stockées sur la carte SD dans <fn_sdcardFolder>/<ville>.dat 
	 * Le fichier est téléchargé s'il n'existe pas ou si le serveur signale une mise à jour
	 * @return  le vecteur de chaines de caracteres, ou {"-2"} si aucune ligne 
	 * @throws Exception */ 
	public static String[] getLignesFromVille(Context baseContext, String mVille) throws Exception{
		// The line format is "id>>direction1>>direction2". A download or read failure is thrown as
		// an Exception, not returned as a code.
		char data_buff[] = new char[32768];
        String filename = mVille.toString() + ".dat";
        File sdcardfile = new File(Environment.getExternalStorageDirectory()+baseContext.getString(R.string.fn_sdcardFolder)+"/"+filename);

        if (sdcardfile.exists() == false || getEtatVille(baseContext, mVille).charAt(0) == HorairesHelper.RET_MAJ) {
		   	String fileString = baseContext.getString(R.string.url_folder)  +  mVille.toString()+"/"+filename;
		   	try{
		   		UrlHelper.downloadFile(fileString,sdcardfile);
		   	}catch(Exception e)
		   	{
		   		e.printStackTrace();
		   		throw new Exception("Erreur de téléchargement");
		   	}
        }
        String s_data;
        try{
        	InputStream      fIn  = new FileInputStream(sdcardfile);
        	InputStreamReader isr = new InputStreamReader(fIn);
        	isr.read(data_buff);
        	s_data = new String(data_buff);
        }catch (Exception e) { e.printStackTrace(); throw new Exception("Erreur au chargement du fichier"); }	
	    String[] sDataListLignes = s_data.split("\n");				
		int nlist = sDataListLignes.length-1;					/* Variables intermédiaires */
		int i, k = 0;
		String[] sArray_lignes = new String[nlist];
		String[] sArray_out;
        for (i=0; i < nlist; i++) 
        {
        	if (!sDataListLignes[i].startsWith("//")){					// ce n'est pas un commentaire
        		String[] sData=sDataListLignes[i].split(">>");			// On crée un tableau de 3 données : id, direction1, direction2
        		// A line counts only with at least three fields and two non-empty directions.
        		// getAllDirectionsFromVille applies the same filter, so both outputs stay
        		// index-aligned for the same file.
        		if ((sData.length >= 3)&&(sData[1].length()!=0)&&(sData[2].length()!=0)){// si on a bien 3 éléments
        			sArray_lignes[k]=sData[0];  k++;     			    // on les prend en compte
        		}
        	}
		}
        if (k==0)
        {
        	sArray_out = new String[1];
        	sArray_out[0] = "-2";
        } else {
        	sArray_out = new String[k];							// On retourne le tableau de la taille ad hoc
        	for (i=0; i < k; i++)									// Et on remplit
        	{
        		sArray_out[i] = sArray_lignes[i].toString();		// On recrée un tableau 
        	}        	
        }
        // When no line qualifies, the file is deleted so the next call downloads it again.
        if (sArray_out[0].equals("-2")) { sdcardfile.delete(); }     /* On ne precharge pas ce fichier */
        
		return sArray_out;
	}
	
	public static void deleteArretsFromLigneVille(Context baseContext, String mVille,String mLigne){
		String filename="arrets_-_"+mVille.toString()+"_-_"+mLigne.toString()+".dat";
		try{
			// URLEncoder turns a space into '+', and that is replaced by "%20". For example,
			// "arrets_-_Lyon_-_C 3.dat" becomes "arrets_-_Lyon_-_C%203.dat". The same encoding is
			// used by getArretsFromLigneVille, so the same file is deleted.
			filename = URLEncoder.encode(filename,"ISO-8859-1").replace("+", "%20");
			File sdcardfile = new File(Environment.getExternalStorageDirectory()+  baseContext.getString(R.string.fn_sdcardFolder)+"/"+filename);
	    	if (sdcardfile.exists()){
	    		sdcardfile.delete();
	    	}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/** Renvoie tous les arrets de la ligne et de la ville données en argument. Les arrets sont stockés sur la carte SD dans <fn_sdcardFolder>/arrets_-_<ville>_-_<ligne>.dat 
	 * Le fichier est téléchargé s'il n'existe pas ou si le serveur signale une mise à jour
	 * @return  le vecteur de chaines de caracteres, {"-2"} si aucun arret ou {"-1"} si echec */ 
	public static String[] getArretsFromLigneVille(Context baseContext, String mVille,String mLigne){
		String[] erreur = new String[1];
		erreur[0] = "-1";
		char data_buff[] = new char[32768];
        String filename= "arrets_-_" + mVille.toString() + "_-_" + mLigne.toString()+".dat";
        try{
        	// The encoded name serves as both the local file name and the last segment of the
        	// download URL.
        	filename= URLEncoder.encode(filename,"ISO-8859-1").replace("+", "%20");
        } catch(Exception e) {
           	return erreur;
        }
        File sdcardfile = new File(Environment.getExternalStorageDirectory()+baseContext.getString(R.string.fn_sdcardFolder)+"/"+filename);
        if (sdcardfile.exists() == false || getEtatLigne(baseContext, mVille, mLigne).charAt(0) == HorairesHelper.RET_MAJ) {
        	String fileString = baseContext.getString(R.string.url_folder) + mVille.toString()+"/"+ filename;
        	try{
        		UrlHelper.downloadFile(fileString,sdcardfile);
        	}catch(Exception e){
        		e.printStackTrace();
        		return erreur;
        	}
        }
        String s_data;
        try{
        	InputStream      fIn  = new FileInputStream(sdcardfile);
        	InputStreamReader isr = new InputStreamReader(fIn);
        	isr.read(data_buff);
        	s_data = new String(data_buff);
        }catch (Exception e) { e.printStackTrace(); return erreur; }	
	    String[] sDataListLignes = s_data.split("\n");				/* L0 INTRODUCTION, A TRAITER, et Lend LA FIN */
		int nlist = sDataListLignes.length-1; int i, k=0;  			/* Variables intermédiaires */
		String[] sArray_arrets = new String[nlist];
		String[] sArray_out;
        for (i=0; i < nlist; i++) 
        {
        	        if (!sDataListLignes[i].startsWith("//")){					// ce n'est pas un commentaire
                        String[] sData=sDataListLignes[i].split(">>");			// On découpe la ligne, le premier champ est l'arret
                    	// There is no field-count check here. A non-comment line without ">>" adds
                    	// its whole text as a stop name.
                    	sArray_arrets[k]=sData[0].toString();  k++;             // on les prend en compte
        	        }
		}
        if (k==0)
        {
        	sArray_out = new String[1];
        	sArray_out[0] = "-2";
        } else {
        	sArray_out = new String[k];							// On cree le tableau de la taille ad hoc
        	for (i=0; i < k; i++)								// Et on remplit
        	{
        		sArray_out[i] = sArray_arrets[i].toString();			// On recrée un tableau 
        	}
        }
        if (sArray_out[0].equals("-2")) { sdcardfile.delete(); }     /* On ne precharge pas ce fichier */
        
		return sArray_out;
	}
	
	
	public static void deleteDirectionsFromVilleLigne(Context baseContext, String mVille,String mLigne){
		// This removes the whole <ville>.dat file, which holds every line of the city, not just
		// mLigne's.
		String filename= mVille + ".dat";
        File sdcardfile = new File(Environment.getExternalStorageDirectory()+baseContext.getString(R.string.fn_sdcardFolder)+"/"+filename);
        if (sdcardfile.exists()){
    		sdcardfile.delete();
    	} 
	}

	/** Renvoie les deux directions de la ligne donnée, lues dans le fichier <fn_sdcardFolder>/<ville>.dat de la carte SD 
	 * @return  le vecteur de chaines de caracteres, {"-2"} si la ligne n'est pas trouvée ou {"-1"} si erreur */ 
	public static String[] getDirectionsFromVilleLigne(Context baseContext, String mVille,String mLigne){
    	String[] erreur = new String[1];
    	erreur[0] = "-1";
		char data_buff[] = new char[32768];
        // This method never downloads. A missing file returns {"-1"}.
        File sdcardfile = new File(Environment.getExternalStorageDirectory()+  baseContext.getString(R.string.fn_sdcardFolder)+"/"+mVille.toString()+".dat");        
        if (sdcardfile.exists()) {
	        	String s_data;
	        	try{
	        		InputStream      fIn  = new FileInputStream(sdcardfile);
	        		InputStreamReader isr = new InputStreamReader(fIn);
	        		isr.read(data_buff);
	        		s_data = new String(data_buff);
	        	}catch (Exception e) { 
	        		e.printStackTrace(); 
	        		return erreur; 
	        	}	        			
	        	String[] sDataListLignes = s_data.split("\n"); 	/* L0 INTRO, A TRAITER, et LEND LA FIN */	        	
	        	int nlist = sDataListLignes.length-1; int i, k=0; 	/* Variables intermédiaires */
	        	String[] sArray_direction  = new String[2]; 
	        	for (i=0; i < nlist; i++) 
	        	{	
	        		if (!sDataListLignes[i].startsWith("//")){
	        			String[] sData=sDataListLignes[i].split(">>");
	        			// The line name is matched case-insensitively, and the first match wins.
	        			// The matching line must have at least three fields, because fields 1 and
	        			// 2 are copied.
	        			if (mLigne.equalsIgnoreCase(sData[0])){
	        				for (k=0; k < 2; k++)
	            			{
	                			sArray_direction[k]=sData[k+1].toString();
	            			}
	        				break;
	        			}
	        		}
	        	}
	        	String[] sArray_out;
	        	// After a match the copy loop leaves k at 2. With no match, k stays 0, so the
	        	// output is either both directions or {"-2"}.
	        	if (k==0)
	        	{
	        		sArray_out = new String[1];
	        		sArray_out[0] = "-2";
	        	} else {
	        		sArray_out = new String[k];
	        		for (i=0; i < k; i++)
	        		{
	        			sArray_out[i] = sArray_direction[i].toString();
	        		}
	        	}
	        	return sArray_out;

		} 

        return erreur; 
	}
	
	
	/** Renvoie toutes les directions ("direction1 - direction2") des lignes de la ville donnée, lues dans le fichier <fn_sdcardFolder>/<ville>.dat de la carte SD 
	 * @return  le vecteur de chaines de caracteres, {"-2"} si aucune direction ou {"-1"} si erreur */ 
	public static String[] getAllDirectionsFromVille(Context baseContext, String mVille){
		String[] erreur = new String[1];
		erreur[0] = "-1";
		char data_buff[] = new char[32768];
    	File sdcardfile = new File(Environment.getExternalStorageDirectory()+  baseContext.getString(R.string.fn_sdcardFolder)+"/"+mVille.toString()+".dat");        
    	if (sdcardfile.exists()) {
			String s_data;
				try{
					InputStream      fIn  = new FileInputStream(sdcardfile);
					InputStreamReader isr = new InputStreamReader(fIn);
					isr.read(data_buff);
					s_data = new String(data_buff);
				}catch (Exception e) { 
					e.printStackTrace();
					return erreur;
				}	 	
				String[] sDataListLignes = s_data.split("\n");		/* L0 INTRO, A TRAITER, et LEND LA FIN */	        	
				int nlist = sDataListLignes.length-1; int i, k=0;	/* Variables intermédiaires */
				String[] sArray_direction  = new String[nlist]; 
				for (i=0; i < nlist; i++) 
				{	
					if (!sDataListLignes[i].startsWith("//")){
						String[] sData=sDataListLignes[i].split(">>");
						// This uses the same filter and order as getLignesFromVille, so entry i
						// describes the line at index i of that list.
						if (sData.length >= 3 && (sData[1].length()!=0) && (sData[2].length()!=0)){                            					 			
							sArray_direction[k] = sData[1].toString()+" - "+sData[2].toString();
							k++; 
						}
					}
				}
				String[] sArray_out;
				if (k==0)
				{
					sArray_out = new String[1];
					sArray_out[0] = "-2";
				} else {
					sArray_out = new String[k];
					for (i=0; i < k; i++)
					{
						sArray_out[i] = sArray_direction[i].toString();
					}
				}
				
				return sArray_out;

		} 
		
		return erreur;
	}

	
	/************************************************************/
	public static void deleteNotes(Activity oActivity){
		FavorisDbAdapter dbHelper = new FavorisDbAdapter(oActivity);
		dbHelper.open();
		dbHelper.deleteAll();
	}
	
	public static void deleteSchedules(Activity oActivity){
		HorairesDbAdapter dbHelper = new HorairesDbAdapter(oActivity);
		dbHelper.open();
		dbHelper.deleteAllSchedules();
	}
	
	public static void deleteSchedulesFiles(Context lecontext, String mVille){
        File path = new File(Environment.getExternalStorageDirectory() + lecontext.getString(R.string.fn_sdcardFolder));
        if (path.exists() && path.isDirectory()){
        	File[] files = path.listFiles();
        	for (int i = 0; i < files.length; i++) {
        		if (!files[i].isDirectory()){
        			// The matches are by name prefix. The villes list, the files of every city
        			// carrying the arrets, periodes and horaires prefixes, and mVille's line file
        			// are all deleted.
        			if(		 files[i].getName().startsWith("villes.dat") 
        				  || files[i].getName().startsWith(mVille.toString()+".dat")
        				  || files[i].getName().startsWith("arrets_-_")
        				  || files[i].getName().startsWith("periodes_-_") 
        				  || files[i].getName().startsWith("horaires_-_"))
        			{ files[i].delete();  }
        		}
        	}
        } else {
        	return;
        }
	}
	
}
