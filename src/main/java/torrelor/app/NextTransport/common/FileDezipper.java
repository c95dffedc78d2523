/*
 * Extracts a zip archive into a target folder in the background while showing a cancelable
 * horizontal progress dialog. The constructor counts the entries and creates the target folder.
 * onPreExecute shows the dialog, and doInBackground streams each entry, publishing a percent.
 * onPostExecute, or onCancelled on cancel, dismisses the dialog and reports to the MapListeItem
 * through doAfterOk, doAfterError or doAfterCancel.
 */
package torrelor.app.NextTransport.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import torrelor.app.NextTransport.R;
import torrelor.app.NextTransport.cartes.MapListe;
import torrelor.app.NextTransport.cartes.MapListeItem;

public class FileDezipper extends AsyncTask<String, String, String> {

   private Context mBaseContext;
   
   private ProgressDialog mProgressDialog;
   
   public static final int DIALOG_DOWNLOAD_PROGRESS = 0;

   private String _zipFile;
   private String _location;
   
   private MapListeItem mMapListeItem = null;

   private volatile boolean running = true;
   
   /**
    * Entry count from ZipFile.size(), used as the progress denominator. It stays 0 if the archive
    * could not be opened in the constructor, and then the first percent division throws
    * ArithmeticException, which is caught as ERROR.
    */
   private int nbFiles = 0;
   
   public FileDezipper (MapListe mapListe, final MapListeItem mapListeItem, String zipFile, String location, String message) {
	   
	  this.mBaseContext = mapListe.getBaseContext();
	  mMapListeItem = mapListeItem;
	  this.mProgressDialog = new ProgressDialog(mapListe);

	  this.mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	  this.mProgressDialog.setTitle(this.mBaseContext.getString(R.string.mes_pleaseWait));
	  this.mProgressDialog.setMessage(message);
	  this.mProgressDialog.setIcon(R.drawable.logo_36px);
	  this.mProgressDialog.setCancelable(true);
	  this.mProgressDialog.setMax(100);
	  // cancel(true) makes AsyncTask run onCancelled instead of onPostExecute, so the item gets
	  // doAfterCancel either way.
	  this.mProgressDialog.setButton(this.mBaseContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int id) {
			  cancel(true);
		  }
	  });
      _zipFile = zipFile;
      _location = location;
      try {
          ZipFile oZipFile = new ZipFile(_zipFile);
          nbFiles = oZipFile.size();
          oZipFile.close();
      } catch (Exception e) {
          e.printStackTrace();
      }
      // An empty suffix creates the target folder itself, including missing parents.
      dirChecker("");
   }

   /**
    * Rejects any name with a ".." path segment, splitting on both slash kinds. For example,
    * "maps/../x" gives false, while "a..b/c" gives true because ".." is not a whole segment.
    */
   private static boolean isEntryNameInsideLocation(final String name) {
      for (String segment : name.split("[/\\\\]")) {
         if ("..".equals(segment)) {
            return false;
         }
      }
      return true;
   }

   private void dirChecker(final String dir) {
      // The entry name is appended with no separator, so "d/" under location "out" becomes "outd/"
      // unless _location ends with a separator.
      File f = new File(_location + dir);

      if(!f.isDirectory()) {
         f.mkdirs();
      }
   }

   @Override
   protected void onPreExecute() {
	  super.onPreExecute();
	  mProgressDialog.show();
   }

   @Override
   protected void onCancelled() {
	  running = false;
	  mMapListeItem.doAfterCancel();
   }
    
   @Override
   protected String doInBackground(final String...params) {
	  String retour = "OK";
	   
	  if (!running) {
		return null;
	  }
	  
      ZipInputStream zin = null;
      FileOutputStream fout = null;
      try {
         FileInputStream fin = new FileInputStream(_zipFile);
         zin = new ZipInputStream(new BufferedInputStream(fin));
         ZipEntry ze = null;
         long total = 0;
         while ((ze = zin.getNextEntry()) != null) {
        	 
        	// Cancellation is checked once per entry, so a file already being copied finishes
        	// before the loop stops.
        	if (isCancelled()) {
        		retour = "CANCEL";
        		break;
        	}
        	 
            total = total + 1;
            // For an archive of 4 entries, the third entry gives 3 * 100 / 4 = 75. total is a
            // long, so the multiplication cannot overflow an int.
            publishProgress("" + (int) ((total * 100) / nbFiles));
            if (!isEntryNameInsideLocation(ze.getName())) {
               Log.v("Decompress", "Entrée ignorée : " + ze.getName());
            } else if(ze.isDirectory()) {
               Log.v("Decompress", "Directory " + ze.getName());
               dirChecker(ze.getName());
            } else {
               Log.v("Decompress", "Unzipping " + ze.getName());
               String filename = ze.getName();
               // An existing path is left untouched, so running again skips files that are already
               // on disk.
               if (new File (_location + filename).exists()) {
                  Log.v("Decompress", "Déjà extrait : " + ze.getName());
               }
               else {
                  // Parent folders of a file entry are not created here. If the archive has no
                  // directory entry for that parent, the constructor throws and the task returns
                  // ERROR.
                  fout = new FileOutputStream(_location + filename);
                  byte[] buffer = new byte[1024];
                  int count=0;
                  while ((count = zin.read(buffer)) != -1) {
                     fout.write(buffer, 0, count);
                  }
                  fout.close();
                  zin.closeEntry();
               }
            }

         }
         zin.close();
      } catch(Exception e) {
         e.printStackTrace();
         retour = "ERROR";
      } finally {
         // also after a failed read or write, where the lines above do not close them
         try {
            if (fout != null) fout.close();
            if (zin != null) zin.close();
         } catch(Exception e) {
            e.printStackTrace();
         }
      }
      
      return retour;
   }

   @Override
   protected void onProgressUpdate(final String... progress) {
	  // Progress travels as a decimal string and is parsed back to an int here, on the UI thread.
	  mProgressDialog.setProgress(Integer.parseInt(progress[0]));
   }

   @Override
   protected void onPostExecute(final String result) {
	   
	  if (mProgressDialog.isShowing())
		 mProgressDialog.dismiss();
	  
	  // 2 : zip extraction step
	  if ("OK".equalsIgnoreCase(result)) {
		  // Any other result, including the null returned when running was false, triggers no
		  // callback.
		  mMapListeItem.doAfterOk(MapListeItem.ACTION_EXTRAIRE);
	  }
	  else if ("ERROR".equalsIgnoreCase(result)) {
		  mMapListeItem.doAfterError(MapListeItem.ACTION_EXTRAIRE);
	  }
	  else if ("CANCEL".equalsIgnoreCase(result)) {
		  mMapListeItem.doAfterCancel();
	  }
   }
}
