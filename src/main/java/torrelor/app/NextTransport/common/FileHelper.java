package torrelor.app.NextTransport.common;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

import torrelor.app.NextTransport.R;

/**
 * Helpers for files in the app folder on external storage.
 */
public class FileHelper {

	////////////////////////////////////////////////////////////////////////////
	//	Get local file contents
	//	Input : path to file
	//	Output : always null
	////////////////////////////////////////////////////////////////////////////
	public String[] getFileContents (final String filename) {
		return null;
	}
	
	////////////////////////////////////////////////////////////////////////////
	//	Create folders application and user folders
	// 	Return : -1 if error, 0 otherwise
	////////////////////////////////////////////////////////////////////////////
	public static int createSdcardAppAndUserFolder (final Context lecontext) {
		int erreur = 0;
		
		File sdcardfolder = new File(Environment.getExternalStorageDirectory()
				+lecontext.getString(R.string.fn_sdcardFolder));
        // This uses mkdir, not mkdirs, so the external storage root must already exist. The user
        // folder is tried only when the app folder exists or was just made.
        if (!sdcardfolder.exists() && !sdcardfolder.mkdir()) {
        	Toast.makeText(lecontext,  lecontext.getString(R.string.mes_appFolderCreationError), Toast.LENGTH_SHORT).show();
        	erreur = -1;
        } else {
        	// Each failure shows its own toast. The result is -1 if either folder could not be
        	// made.
        	sdcardfolder = new File(Environment.getExternalStorageDirectory()
        			+lecontext.getString(R.string.fn_sdcardFolder) + lecontext.getString(R.string.fn_userFolder));
        	if (!sdcardfolder.exists()) {
        		if (!sdcardfolder.mkdir()){
        			Toast.makeText(lecontext,  lecontext.getString(R.string.mes_usrFolderCreationError), Toast.LENGTH_SHORT).show();
        	    	erreur = -1;
        		}
        	}
        }
		
		return erreur;
	}
	
	////////////////////////////////////////////////////////////////////////////
	//	Get file creation date
	//	filename is here the full source url
	//	first line in file should be date formated using yyyyMMdd (20120509)
	//   if no first line : return date created
	//   if cant read date : return 19700101
	////////////////////////////////////////////////////////////////////////////
	public static Date getFileDate (final Context baseContext, final String filename) {
		Date dateFile;
		String dateFileCreationDateStr = null;
		String[] dateFileSplitted = null;
   	    char[] inputBuffer = new char[32768];
   	    
   	    // The cache file name comes from the source url. Slashes become _rrr_, the rest is
   	    // URL-encoded with spaces as %20, and .dat is added. For example, a/b c gives
   	    // a_rrr_b%20c.dat.
   	    String filenameAdaptedForDownload = filename.replace("/", "_rrr_");
   	    String encodedFileURL;
		try {
			encodedFileURL = URLEncoder.encode(filenameAdaptedForDownload, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e1) {
			// Should never be encountered
			e1.printStackTrace();
			dateFile = StringOperation.getDateFromString("19700101");
			return dateFile;
		}
   	    
   	    File sdcardfile = new File(Environment.getExternalStorageDirectory()+baseContext.getString(R.string.fn_sdcardFolder) + "/" 
   	    		+ encodedFileURL + ".dat");
   	    if (sdcardfile.exists()) {
   	    	InputStream fIn;
   	    	try {
    	    	fIn = new FileInputStream(sdcardfile);
				InputStreamReader isr = new InputStreamReader(fIn);
				// Reads once, at most 32768 chars. Only the first line is used.
				isr.read(inputBuffer);
				String data = new String(inputBuffer);
				String tab[] = data.split("\n");
				
				dateFileCreationDateStr = tab[0];
				// The date line may be written as a // comment, so those slashes go first. A
				// single slash can still act as a separator below.
				dateFileCreationDateStr = dateFileCreationDateStr.replace("//","");
				
				// Now check date with its local creation date
				if (dateFileCreationDateStr.indexOf("|") != -1) {
					dateFileSplitted = dateFileCreationDateStr.split("\\|");
				} else if (dateFileCreationDateStr.indexOf("-") != -1) {
					dateFileSplitted = dateFileCreationDateStr.split("-");
				} else if (dateFileCreationDateStr.indexOf("/") != -1) {
					dateFileSplitted = dateFileCreationDateStr.split("/");
				} else if (dateFileCreationDateStr.length() != 8){
					dateFileCreationDateStr = "19700101";
				}
				
				// sanity check
				if (dateFileSplitted != null) {
					// Needs exactly three parts and a year of at least four chars. Month and day
					// are zero-padded, so a month of 5 becomes 05.
					if (dateFileSplitted.length != 3) {
						dateFileCreationDateStr = "19700101";
					} else if (dateFileSplitted[0].length() < 4) {
						dateFileCreationDateStr = "19700101";
					} else {
						// casser en 3 :
						if (dateFileSplitted[1].length() < 2) {
							dateFileSplitted[1] = "0"+dateFileSplitted[1];
						}
						if (dateFileSplitted[2].length() < 2) {
							dateFileSplitted[2] = "0"+dateFileSplitted[2];
						}
						dateFileCreationDateStr = dateFileSplitted[0] + dateFileSplitted[1] + dateFileSplitted[2];
					}
				}
				
				isr.close();
	    		fIn.close();
	    		dateFile = StringOperation.getDateFromString(dateFileCreationDateStr);
	    		
	    		// comparer avec la derniere date de modification
	    		Date dateFileCreationDate = new Date(sdcardfile.lastModified());
	    		if (dateFileCreationDate.after(dateFile)) {
	    			dateFile = dateFileCreationDate;
	    		}
			} catch (Exception e) {
				e.printStackTrace();
				// Any read or parse failure gives 19700101, as does a missing file below.
				dateFile = StringOperation.getDateFromString("19700101");
			}
    	} else {
    		dateFile = StringOperation.getDateFromString("19700101");
    	}
		
   	    return dateFile;
	}
	
	////////////////////////////////////////////////////////////////////////////
	//	Checks if external storage is available for read and write
	//	return value : boolean
	////////////////////////////////////////////////////////////////////////////
	public static boolean isExternalStorageWritable() {
		// Only MEDIA_MOUNTED counts, so a read-only mount returns false.
		boolean out = false;
	    String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	        out = true;
	    }
	    
	    return out;
	}

	////////////////////////////////////////////////////////////////////////////
	//	recursiviement supprimer tout un folder et son contenu
	//	In : path to delete
	//	Out : Erreur ou pas
	////////////////////////////////////////////////////////////////////////////
	public static boolean deleteFile(final File path) {
		// Deletes children depth first and ignores their results. The return value only tells
		// whether path itself was removed, which fails if a child remains or path does not exist.
		if (path.exists() && path.isDirectory()) {
			File[] files = path.listFiles();
			if (files != null) {
				for (int i=0; i<files.length; i++) {
					if (files[i].isDirectory()) {
						deleteFile(files[i]);
					} else {
						files[i].delete();
					}
				}
			}
		}
		return( path.delete() );
	}

	////////////////////////////////////////////////////////////////////////////
	//	Delete a folder
	//	entree : maFolder
	//	Out : Erreur ou pas
	////////////////////////////////////////////////////////////////////////////
	public static boolean deleteFolder(final String maFolder) {
		boolean erreur = true;
		// maFolder is relative to the external storage root and should start with a slash.
		String path = Environment.getExternalStorageDirectory() + maFolder;
        File sdcardfolder = new File(path);
        // Returns true on error, the inverse of deleteFile. A folder that is still present counts
        // as an error even if delete reported success.
        erreur = !deleteFile(sdcardfolder);
        if (sdcardfolder.exists()){
        	erreur = true;
        }
       
        return(erreur);
    }
	
	////////////////////////////////////////////////////////////////////////////
	//	Check if a folder is present
	//	entree : maFolder
	//	Out : present ou pas
	////////////////////////////////////////////////////////////////////////////
	public static boolean isFolderPresent (final String maFolder) {
		// It is true for any existing path, file or folder.
		boolean present = false;
		
		String path = Environment.getExternalStorageDirectory() + maFolder;
        File sdcardfolder = new File(path);
        if (sdcardfolder.exists()) {
        	present = true;
        }
        
        return present;
	}
	
	////////////////////////////////////////////////////////////////////////////
	//	Check if a file is present
	//	entree : fichier cherché
	//	Out : File si present, null si download impossible, else le fichier téléchargé
	//	Out : null si erreur
	////////////////////////////////////////////////////////////////////////////
	public static File getFile (final Context baseContext, final String mVille, final String fileName) {
		File wantedFile = new File (Environment.getExternalStorageDirectory() 
				+ baseContext.getString(R.string.fn_sdcardFolder) + "/" + fileName);
		
		
		// Downloads only when the file is not cached yet, from url_folder/ville/fileName. Returns
		// null only when downloadFile reports -1.
		if (!wantedFile.exists()) {
			if (UrlHelper.downloadFile(baseContext.getString(R.string.url_folder) + "/"
       			+ mVille + "/" + fileName, wantedFile) == -1) {
				wantedFile = null;
			}
       }
		
		return(wantedFile);
	}
	
}
