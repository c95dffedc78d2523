/*
 * Shows one transit alert, an HTML page kept on external storage, inside a WebView. onCreate
 * styles the title bar and sets up the WebView. It then reads the alert number and city from the
 * intent extras and calls ShowHtmlAlerteDetails. That method checks storage on a worker thread,
 * builds a file URL, and passes both the page load and the progress-dialog outcome back to the UI
 * thread. CarteClient keeps link navigation inside the WebView and scrolls each finished page to
 * mScrollX/mScrollY. Two further methods fetch any missing map HTML and JPG files into the storage
 * folder, stopping at the first failed download.
 */
package torrelor.app.NextTransport.acces;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import torrelor.app.NextTransport.R;
import torrelor.app.NextTransport.common.MyWebView;
import torrelor.app.NextTransport.common.UrlHelper;

public class AlerteDetails extends Activity {

	public static final String LOG_TAG = "NextTransport";

	private TextView mtitleAccesDetails;
	private TextView mtitleAccesList;
	String mVille;

	ProgressDialog mProgressDialog = null;

	/**
	 * Written by the worker thread in ShowHtmlAlerteDetails and read by the UI-thread runnable it
	 * posts afterwards. It becomes true as soon as storage is mounted and returns to false if any
	 * exception is thrown.
	 */
	boolean alerteLoaded;

	MyWebView mWebView;

	private static final int ACTIVITY_METRO_TRAM = 0;
	private static final int ACTIVITY_AGGLOMERATION = 1;
	private static final int METRO_TRAM_ID = Menu.FIRST;
	private static final int AGGLOMERATION_ID = Menu.FIRST + 1;

	/**
	 * Scroll target that CarteClient applies when a page finishes loading; both values are reset
	 * to 0 just before each load.
	 */
	int mScrollX;
	int mScrollY;

	LinearLayout mAcceslist_titlebar;

	private static final FrameLayout.LayoutParams ZOOM_PARAMS = new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.FILL_PARENT,
			FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);

	/**
	 * Part of the alert file name; it is 0 when the intent carries no extras.
	 */
	int m_alerteNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alerte_details);

		Resources res = getResources(); // Resource object to get Drawables

		// This default is replaced below by the "optionville" extra, which leaves null when there
		// are no extras.
		mVille = "Lyon";

		mtitleAccesList = (TextView) findViewById(R.id.titleAlertesList);
		mtitleAccesDetails = (TextView) findViewById(R.id.titleAlertesDetails);
		mtitleAccesList.setGravity(Gravity.CENTER_HORIZONTAL);
		mtitleAccesList.setTextColor(getResources()
				.getColor(R.color.solid_white));

		mtitleAccesDetails.setGravity(Gravity.RIGHT);
		mtitleAccesDetails.setTextColor(getResources()
				.getColor(R.color.grey));

		mAcceslist_titlebar = (LinearLayout)findViewById(R.id.alerteslist_title_bar);
		mAcceslist_titlebar.setBackgroundDrawable(res.getDrawable(R.drawable.netrbar9));
		
		mWebView = (MyWebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDefaultTextEncodingName("utf-8");

		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setDisplayZoomControls(false);
		// Starting zoom of 150 percent; ShowHtmlAlerteDetails lowers it to 80 just before loading
		// the alert page.
		mWebView.setInitialScale(150);

		mScrollX = 0;
		mScrollY = 0;

		mProgressDialog = new ProgressDialog(AlerteDetails.this);

		Bundle extras = getIntent().getExtras();
		m_alerteNum = (extras != null) ? extras.getInt("numero_alerte") : 0;

		mVille = (extras != null) ? extras.getString("optionville") : null;

		// The actual loadUrl is posted to the UI thread from a worker thread, so it runs after
		// onCreate returns. By then the WebViewClient set on the next line is already installed.
		ShowHtmlAlerteDetails();

		mWebView.setWebViewClient(new CarteClient());

	}


	/**
	 * The dialog cannot be cancelled, and its only button finishes the activity, so the user
	 * leaves the empty details screen.
	 */
	public void AlertNoAlertToShow() {
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		alt_bld.setMessage(getString(R.string.mes_noAlertToShow))
				.setCancelable(false)
				.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								AlerteDetails.this.finish();

							}
						});

		AlertDialog alert = alt_bld.create();
		alert.setTitle("");
		alert.show();
	}

	/* Checks if external storage is available for read and write */
	public boolean isExternalStorageWritable() {
		// Only MEDIA_MOUNTED counts; a read-only mount such as MEDIA_MOUNTED_READ_ONLY returns
		// false.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}

	/**
	 * The progress dialog is shown on the calling UI thread, and the method returns true at once;
	 * the real outcome arrives asynchronously. Only the storage state is checked, not whether the
	 * file exists, so a missing page is left to the WebView to display.
	 */
	public boolean ShowHtmlAlerteDetails() {

		mProgressDialog.setTitle(getString(R.string.mes_pleaseWait));
		mProgressDialog.setMessage(getString(R.string.mes_LoadingAlertesSDCard));

		mProgressDialog.show();

		new Thread() {
			public void run() {
				try {
					// An interruption here is caught below, which leaves alerteLoaded false and
					// leads to the no-alert dialog.
					sleep(100);

					alerteLoaded = false;

					if (isExternalStorageWritable()) {
						alerteLoaded = true;

						String filename;
						final String addrUrl;

						// For example, city "Lyon" and alert 3 give "Lyon_alerte_3.html". The file
						// sits in the alerts subfolder under the app folder on external storage.
						filename = mVille.toString() + "_alerte_"
								+ String.valueOf(m_alerteNum) + ".html";

						addrUrl = "file:///"
								+ Environment.getExternalStorageDirectory()
								+ getString(R.string.fn_sdcardFolder)
								+ getString(R.string.fn_alertesFolder) + "/"
								+ filename;

						// set the html document, on the UI thread as a WebView requires
						Log.v(LOG_TAG, "Html file :" + addrUrl);
						runOnUiThread(new Runnable() {
							public void run() {
								mWebView.setInitialScale(80);
								mScrollX = 0;
								mScrollY = 0;
								mWebView.loadUrl(addrUrl);
							}
						});
					}

				} catch (Exception e) {
					e.printStackTrace();
					alerteLoaded = false;
				}
				// Runs whether or not an exception occurred, so the progress dialog is dismissed
				// on both paths. The no-alert dialog appears only when loading was not started.
				runOnUiThread(new Runnable() {
					public void run() {
						if (alerteLoaded) {
							mProgressDialog.dismiss();
						} else {
							mProgressDialog.dismiss();
							AlertNoAlertToShow();
						}
					}
				});
			}

		}.start();
		return true;
	}

	/**
	 * Makes sure the city's metro/tram HTML page and its four JPG images exist directly in the app
	 * storage folder. Each missing file is downloaded from url_folder + city + "/cartes/" + name.
	 * Files already present are skipped, so a later call resumes after an earlier failure. The
	 * first failed download returns false, and the remaining files are not attempted.
	 */
	public boolean getJpgCarte() {
		boolean ret = true;
		String filename;
		filename = mVille.toString() + "_metro_tram" + ".html";
		File sdcardfile = new File(Environment.getExternalStorageDirectory()
				+ getString(R.string.fn_sdcardFolder) + "/" + filename);
		if (!sdcardfile.exists()) {
			String fileString;
			fileString = getString(R.string.url_folder) + mVille.toString()
					+ "/cartes" + "/" + filename;
			try {
				UrlHelper.downloadFile(fileString, sdcardfile);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		// For example, "Lyon_metro_tram_1.jpg"; the _2 to _4 images that follow use the same path
		// scheme.
		filename = mVille.toString() + "_metro_tram_1" + ".jpg";
		File metroTram1File = new File(
				Environment.getExternalStorageDirectory()
						+ getString(R.string.fn_sdcardFolder) + "/" + filename);
		if (!metroTram1File.exists()) {
			String fileString;
			fileString = getString(R.string.url_folder) + mVille.toString()
					+ "/cartes" + "/" + filename;
			try {
				UrlHelper.downloadFile(fileString, metroTram1File);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		filename = mVille.toString() + "_metro_tram_2" + ".jpg";
		File metroTram2File = new File(
				Environment.getExternalStorageDirectory()
						+ getString(R.string.fn_sdcardFolder) + "/" + filename);
		if (!metroTram2File.exists()) {
			String fileString;
			fileString = getString(R.string.url_folder) + mVille.toString()
					+ "/cartes" + "/" + filename;
			try {
				UrlHelper.downloadFile(fileString, metroTram2File);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		filename = mVille.toString() + "_metro_tram_3" + ".jpg";
		File metroTram3File = new File(
				Environment.getExternalStorageDirectory()
						+ getString(R.string.fn_sdcardFolder) + "/" + filename);
		if (!metroTram3File.exists()) {
			String fileString;
			fileString = getString(R.string.url_folder) + mVille.toString()
					+ "/cartes" + "/" + filename;
			try {
				UrlHelper.downloadFile(fileString, metroTram3File);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		filename = mVille.toString() + "_metro_tram_4" + ".jpg";
		File metroTram4File = new File(
				Environment.getExternalStorageDirectory()
						+ getString(R.string.fn_sdcardFolder) + "/" + filename);
		if (!metroTram4File.exists()) {
			String fileString;
			fileString = getString(R.string.url_folder) + mVille.toString()
					+ "/cartes" + "/" + filename;
			try {
				UrlHelper.downloadFile(fileString, metroTram4File);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return ret;
	}

	/**
	 * Same fetch-if-missing scheme as getJpgCarte, applied to the agglomeration HTML page plus 18
	 * numbered JPG images. It returns false on the first failed download.
	 */
	public boolean getJpgCarteAgglomeration() {
		boolean ret = true;
		String filename;
		filename = mVille.toString() + "_agglomeration" + ".html";
		File sdcardfile = new File(Environment.getExternalStorageDirectory()
				+ getString(R.string.fn_sdcardFolder) + "/" + filename);
		if (!sdcardfile.exists()) {
			String fileString;
			fileString = getString(R.string.url_folder) + mVille.toString()
					+ "/cartes" + "/" + filename;
			try {
				UrlHelper.downloadFile(fileString, sdcardfile);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		// i runs from 0 to 17, and the file numbers are one-based, so the names run from
		// "Lyon_agglo_1.jpg" to "Lyon_agglo_18.jpg".
		for (int i = 0; i < 18; i++) {
			filename = mVille.toString() + "_agglo_" + String.valueOf(i + 1)
					+ ".jpg";
			File agglomerationFile = new File(
					Environment.getExternalStorageDirectory()
							+ getString(R.string.fn_sdcardFolder) + "/"
							+ filename);
			if (!agglomerationFile.exists()) {
				String fileString;
				fileString = getString(R.string.url_folder) + mVille.toString()
						+ "/cartes" + "/" + filename;
				try {
					UrlHelper.downloadFile(fileString, agglomerationFile);
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}
		}
		return ret;
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		return super.onMenuItemSelected(featureId, item);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Keeps link navigation inside this WebView and applies the stored scroll position after every
	 * page load.
	 */
	private class CarteClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true means a clicked link opens inside this
			// WebView instead of being handed to another app.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Restores the position held in mScrollX/mScrollY; with the values set before each
			// load, that is the top-left corner of the page.
			view.scrollTo(mScrollX, mScrollY);
		}
	}

}
