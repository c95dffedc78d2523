/*
 * Downloads the content at a URL into a file on a background thread while a horizontal progress
 * dialog shows the percent done, then reports the outcome to a MapListeItem. The constructor
 * builds the dialog, onPreExecute shows it, doInBackground copies the stream in 1024-byte chunks
 * and publishes percents as strings, and onProgressUpdate feeds them to the bar. onPostExecute
 * closes the dialog and acts on the result string "OK", "ERROR" or "CANCEL". The dialog's cancel
 * button calls cancel(true), which leads to onCancelled deleting the file and notifying the item.
 */
package torrelor.app.NextTransport.cartes;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import torrelor.app.NextTransport.R;

public class MapDownloader extends AsyncTask<String, String, String> {
	
	private ProgressDialog mProgressDialog;
	private Context mBaseContext = null;
	private File destFile;
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;

	private MapListe mMapListe = null;
	private MapListeItem mMapListeItem = null;

	private volatile boolean running = true;

	
	/**
	 * mapListe must not be null, since its base context supplies the dialog's strings.
	 */
	public MapDownloader(MapListe mapListe, MapListeItem item, File filedest, String message) {
		destFile = filedest;
		mMapListeItem = item;
		mMapListe = mapListe;
	    mBaseContext = mMapListe.getBaseContext();

	    mProgressDialog = new ProgressDialog(mapListe);
	    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	    mProgressDialog.setTitle(mBaseContext.getString(R.string.mes_pleaseWait));
	    mProgressDialog.setMessage(message);
	    mProgressDialog.setIcon(R.drawable.logo_36px);
	    mProgressDialog.setCancelable(true);
	    mProgressDialog.setMax(100);
 	    // The cancel button cancels the task; doInBackground sees this through isCancelled between
 	    // chunks.
 	    mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mBaseContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int id) {
	        	// Annulation du download
	        	cancel(true);
	        }
	    });

	}
	
	/**
	 * A null result, returned when running was false, matches none of the branches, so nothing is
	 * deleted or notified.
	 */
	@Override
	protected void onPostExecute(String result) {
		// Ferme la fenêtre de progression si elle est encore affichée
		if (mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		
		// Le téléchargement s'est terminé normalement
		if ("OK".equalsIgnoreCase(result)) {
			// Lance le traitement (appelé après le traitement)
			this.mMapListeItem.doAfterOk(MapListeItem.ACTION_TELECHARGER);
		} else { // Téléchargement et terminé et on a appuyé sur Cancel dans la fenêtre de progression, ou ERREUR
			// Supprime le fichier
			if ("ERROR".equalsIgnoreCase(result)) {
				destFile.delete();
				// Lance le traitement (appelé après le traitement) en passant en mode erreur
				this.mMapListeItem.doAfterError(MapListeItem.ACTION_TELECHARGER);
			} else if ("CANCEL".equalsIgnoreCase(result)) {
				// Supprime le fichier téléchargé
				destFile.delete();
				this.mMapListeItem.doAfterCancel();
			}
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mProgressDialog.show();
	}

	@Override
	protected void onProgressUpdate(String... progress) {
		// Each progress value is a decimal percent string, such as "50", built in doInBackground.
		mProgressDialog.setProgress(Integer.parseInt(progress[0]));
	}

	/**
	 * Replaces the dialog and the destination file, dismissing the new dialog if it is showing.
	 */
	public void setInfos(ProgressDialog progressdialog, File file) {
		mProgressDialog = progressdialog;
		if (mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		destFile = file;
	}

	/**
	 * Setting running to false stops doInBackground from opening the connection if it has not yet
	 * started.
	 */
	@Override
	protected void onCancelled() {
		// Empêche le démarrage du téléchargement
		this.running = false;
		destFile.delete();
		mMapListeItem.doAfterCancel();
	}

	@Override
	protected String doInBackground(String... aurl) {
		// Annule l'exécution si l'arrêt a été demandé
		if (this.running) {
			int count;
			try {
				URL url = new URL(aurl[0]);
				URLConnection conexion = url.openConnection();
				// With a 5000 ms read timeout, a stalled read throws, which ends in "ERROR".
				conexion.setReadTimeout(5000);
				conexion.connect();

				int lenghtOfFile = conexion.getContentLength();

				InputStream input = new BufferedInputStream(conexion.getInputStream());
				OutputStream output = new FileOutputStream(destFile);

				byte data[] = new byte[1024];

				long total = 0;

				// For example, after 51200 bytes of a 102400-byte file, the published value is
				// 51200*100/102400 = 50.
				while ((count = input.read(data)) != -1) {
					// Checking before each write closes both streams and stops the copy with
					// "CANCEL".
					if (this.isCancelled()) {
						output.close();
						input.close();
						return "CANCEL";
					}

					total += count;

					publishProgress("" + (int) ((total * 100) / lenghtOfFile));

					output.write(data, 0, count);
				}

				output.flush();

				output.close();
				input.close();

				return "OK";
			} catch (Exception e) { 
				e.printStackTrace(); 
				return "ERROR"; 
			}
		}
		return null;
	}
	
}
