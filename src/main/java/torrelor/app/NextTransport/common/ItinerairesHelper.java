/*
 * Builds an autocompletion list of stop-area names for a city from a ".dat" file in the app folder
 * on external storage, downloading the file first if it is missing. It returns the trimmed lines,
 * skipping those that start with "//".
 */
package torrelor.app.NextTransport.common;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import torrelor.app.NextTransport.R;

public class ItinerairesHelper {

	////////////////////////////////////////////////////////////////////////////
	//	Return autocompletion tab
	//	entree : ville
	//	sortie : tab of strings
	////////////////////////////////////////////////////////////////////////////
	public static String[] getAutocompleteTab (final Context lecontext, final String ville) {
		ArrayList<String> autocompleteTab = new ArrayList<String>();
		// For ville "X" this gives "autocompletion_-_X_stoparea_names.dat". The same name is used
		// for the local file and the remote file.
		String filename = "autocompletion_-_" + ville + "_stoparea_names.dat";
		String fileString;
		File sdcardfile = new File(Environment.getExternalStorageDirectory()+lecontext.getString(R.string.fn_sdcardFolder) + "/" + filename);
		InputStream fIn;
		
		if (!sdcardfile.exists()) {
			fileString = lecontext.getString(R.string.url_folder) + ville.toString() + "/" + filename;
			// obtenir le fichier
			try {
				// Only an exception aborts the method here. If the download fails without
				// throwing, the file open below fails instead, and the method still returns {""}.
				UrlHelper.downloadFile(fileString, sdcardfile);
			} catch (Exception e) {
				e.printStackTrace();
				// On failure the result is a one-element array holding an empty string, never
				// null.
				return new String[] {""};
			}
		}
		
		try {
			fIn = new FileInputStream(sdcardfile);
	    	InputStreamReader isr = new InputStreamReader(fIn); 
			BufferedReader br = new BufferedReader(isr);
			String line;
			while ((line = br.readLine()) != null) {
				// lire les lignes du fichier et les ajouter à la liste
				if (!line.startsWith("//")) {
					// An empty or all-comment file yields a zero-length array, not {""}.
					autocompleteTab.add(line.trim());
				}
			}
	    	fIn.close();
		} catch (Exception e) {
			e.printStackTrace();
			return new String[] {""};
		}
		
		return autocompleteTab.toArray(new String[autocompleteTab.size()]);
	}

}
