/*
 * Downloads one URL on an AsyncTask background thread and reports the result to an
 * OnPostExecuteListener. The result is either the body decoded as UTF-8, or 'OK' once the body is
 * written to the given file path. Failures arrive as 'TIMEOUT' for socket timeouts and unknown
 * hosts, and as 'ERROR' otherwise. The constructor builds a cancelable progress dialog whose
 * Cancel button cancels the task; a cancelled task skips onPostExecute, so the listener is not
 * called, and onCancelled deletes the partly written file.
 */
package torrelor.app.NextTransport.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;

import torrelor.app.NextTransport.R;

public class UrlDownloader extends AsyncTask<Void, Void, String>
{
	private OnPostExecuteListener mPostExecuteListener     = null;

	private volatile boolean    running = true;
	private ProgressDialog      mPgDlg;

	private final String        mUrl;
	private File                mDestFile;
	private Context             mBaseContext;
	private Activity            mCaller;


	public UrlDownloader(Activity caller, String msg, String url, String outputFilePath, OnPostExecuteListener listener) throws Exception
	{
		// Only spaces are escaped, as %20; every other character reaches new URL unchanged.
		mUrl = url.replace(" ", "%20");

		/* Si le fichier de destination est null, le contenu du fichier est renvoyé en string. */
		/* Sinon, le fichier est enregistré à l'endroit indiqué. */
		if (outputFilePath != null) {
			mDestFile = new File(outputFilePath);
			// Any existing file at the path is removed before the download writes a new one.
			if (mDestFile.exists()) mDestFile.delete();
		}

		mPostExecuteListener = listener;
		mCaller              = caller;

		// The listener is required, since onPostExecute delivers the result only through it.
		if (mPostExecuteListener == null)
			throw new Exception("Param cannot be null.");

		mBaseContext = mCaller.getBaseContext();

		mPgDlg = new ProgressDialog(mCaller);
		mPgDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mPgDlg.setTitle(mBaseContext.getString(R.string.mes_pleaseWait));
		mPgDlg.setMessage(msg);
		mPgDlg.setIcon(R.drawable.logo_36px);
		mPgDlg.setCancelable(true);
		mPgDlg.setButton(DialogInterface.BUTTON_NEGATIVE, mBaseContext.getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// cancel(true) interrupts the background thread, and the read loop also checks
				// isCancelled after each chunk.
				cancel(true);
			}
		});
	}


	public interface OnPostExecuteListener
	{
		public void onPostExecute(String output);
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	protected String doInBackground(Void... voids)
	{
		String result;

		if (!running) return null;

		InputStream input = null;
		OutputStream output = null;
		try
		{
			URL url = new URL(mUrl);
			Log.v("UrlDownloader", "mUrl = " + mUrl);

			URLConnection urlConn = url.openConnection();
			// Connecting and each read give up after 5 seconds, which surfaces as
			// SocketTimeoutException and the 'TIMEOUT' result.
			urlConn.setReadTimeout(5000);
			urlConn.setConnectTimeout(5000);
			urlConn.connect();			

			input = new BufferedInputStream(urlConn.getInputStream());

			//Deux cas possibles : chaine de retour ou fichier
			if (mDestFile != null)	{
				output = new FileOutputStream(mDestFile);
			} else {
				output = new ByteArrayOutputStream();
			}

			byte data[] = new byte[1024];
			int count;
			while ((count = input.read(data)) != -1) {
				// Checked between 1024-byte chunks. 'CANCEL' never reaches the listener, because
				// after cancel AsyncTask calls onCancelled instead of onPostExecute.
				if (isCancelled()) return "CANCEL";

				output.write(data, 0, count);
			}

			//On retourne ok si fichier
			if (mDestFile != null) {
				output.flush();
				output.close();
				input.close();

				result = "OK";
			} else {
				//On retourne le contenu si c'est une chaine
				result = ((ByteArrayOutputStream)output).toString("UTF-8");
				output.flush();
				output.close();
				input.close();
			}

		} catch (SocketTimeoutException e1) {
			e1.printStackTrace();
			result = "TIMEOUT";
		} catch (UnknownHostException e2) {
			e2.printStackTrace();
			// An unknown host is also reported as 'TIMEOUT', so callers cannot tell it apart from
			// a timeout.
			result = "TIMEOUT";
		} catch (Exception w) {
			w.printStackTrace();
			result = "ERROR";
		} finally {
			// also on a cancel or a failure, where the lines above do not close them
			try {
				if (output != null) output.close();
				if (input != null) input.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onCancelled()
	{
		// Removes the partial download left by a cancelled file transfer.
		if (mDestFile != null) {
			mDestFile.delete();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onPostExecute(String result)
	{
		// Dismissed only if it is showing, since nothing in this class shows it.
		if (mPgDlg.isShowing()){
			mPgDlg.dismiss();
		}

		if (mPostExecuteListener != null) {
			mPostExecuteListener.onPostExecute(result);
		}
	}
}
