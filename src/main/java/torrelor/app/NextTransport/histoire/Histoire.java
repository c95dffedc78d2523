package torrelor.app.NextTransport.histoire;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import torrelor.app.NextTransport.R;
import torrelor.app.NextTransport.common.AlertDialogs;
import torrelor.app.NextTransport.common.MyWebView;
import torrelor.app.NextTransport.common.UrlHelper;

public class Histoire extends Activity {

    /**
     * Gates the verbose Log.v tracing used throughout; setting it false silences those messages
     * without changing what the activity does.
     */
    boolean debug  = true;

    public static final String LOG_TAG  = "NextTransport";
    MyWebView             mWebView;
    String                mVille;
    ProgressDialog        mProgressDialog        = null;
    boolean               isHtmlFilesPresent     = false;
    boolean               mDownloading;
    /**
     * Cancel flag raised by the horizontal dialog's button on the UI thread and polled once per
     * file by getHtmlFile on the download thread.
     */
    boolean               mStopAndQuit;
    ProgressDialog        mProgressDialogHoriz   = null;
    /**
     * Scroll position applied by CarteClient.onPageFinished after each load; showPage resets both
     * to 0 so every newly shown page opens at its top-left corner.
     */
    int                   mScrollX;
    int                   mScrollY;
    LinearLayout          mAcceslist_titlebar;

    /**
     * Cache path relative to the app folder on external storage; getHtmlFile and
     * ShowHtmlHistoireExternalMem both append it, so files are written and read at the same place.
     */
    String                sdCardBasePathFromNeTrFolder   = "Mulhouse/histoire";
    /**
     * Appended to the url_folder resource when fetching a missing file, so each remote name maps
     * to the local name built from the SD path.
     */
    String                urlBasePathFromNeTrFolder   = "Mulhouse/histoire";
    /**
     * Outcome of the download thread, written there and read by the UI runnable it posts
     * afterwards to choose between the local pages and the failure dialog.
     */
    boolean               getFileChecked;
    private static final FrameLayout.LayoutParams ZOOM_PARAMS = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);

    private TextView                                    mtitleAccesList, mtitleAccesDetails;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.histoire);
        Resources res = getResources();

        mVille = "Lyon";
        mtitleAccesList    = (TextView) findViewById(R.id.titleAlertesList);
        mtitleAccesDetails = (TextView) findViewById(R.id.titleAlertesDetails);
        mtitleAccesList.setGravity(Gravity.CENTER_HORIZONTAL);
        mtitleAccesList.setTextColor(getResources().getColor(R.color.solid_white));
        mtitleAccesDetails.setGravity(Gravity.RIGHT);
        mtitleAccesDetails.setTextColor(getResources().getColor(R.color.grey));

        mAcceslist_titlebar     = (LinearLayout) findViewById(R.id.alerteslist_title_bar);
        mAcceslist_titlebar.setBackgroundDrawable(res.getDrawable(R.drawable.netrbar9));

        // Only constructed here; getHtmlFilesThread configures and shows it, and getHtmlFile sets
        // its maximum to the file count.
        mProgressDialogHoriz = new ProgressDialog(this, ProgressDialog.STYLE_HORIZONTAL);

        mWebView  = (MyWebView) findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);

        // 150 percent for the first display; showPage lowers it to 80 before each history page
        // load.
        mWebView.setInitialScale(150);
        mScrollX = 0;
        mScrollY = 0;
        mProgressDialog = new ProgressDialog(this);
        // récupérer les données
        Bundle extras = getIntent().getExtras();
        // Replaces the default city with the caller's optionville extra, which becomes null when
        // the intent carries no extras; folder creation and deletion build their paths from this
        // value.
        mVille = extras != null ? extras.getString("optionville") : null;

        if(debug) Log.v(this.LOG_TAG, "setWebViewClient todo");
        // Installed before any load so links stay inside this WebView and each finished page is
        // scrolled to the stored position.
        mWebView.setWebViewClient(new CarteClient());
        if(debug) Log.v(this.LOG_TAG, "setWebViewClient done");

        // Downloads are attempted only when external storage is mounted; otherwise the shared
        // alert is shown and no page is loaded here.
        if(!isExternalStorageWritable() ){
            if(debug) Log.v(this.LOG_TAG, "AlertNoExternalStorageWritable todo");
            AlertDialogs.AlertNoExternalStorageWritable(Histoire.this, true);
            if(debug) Log.v(this.LOG_TAG, "AlertNoExternalStorageWritable done");
        }
        else
        {
            if(debug) Log.v(this.LOG_TAG, "createSdcardAppAndHistFolder todo");
            // Zero means every folder level exists or was created; a mkdir failure has already
            // shown its toast, and nothing is downloaded.
            if(createSdcardAppAndHistFolder() ==0  ) // creating folder if missing and able
            {
                if(debug) Log.v(this.LOG_TAG, "createSdcardAppAndHistFolder done");
                getHtmlFilesThread();
                if(debug) Log.v(this.LOG_TAG, "getHtmlFilesThread done");
            }
        }
    }
    /**
     * Mounted is the only accepted state; read-only mounts and removed or unmounted media all
     * return false.
     */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /** Shows a page from the top, on the UI thread as the WebView requires. */
    private void showPage(final String addrUrl)
    {
        // Posted because showPage is called from worker threads; loadUrl only starts the load, so
        // onPageFinished applies the zeroed scroll later.
        runOnUiThread(new Runnable() {
            public void run()
            {
                mWebView.setInitialScale(80);
                mScrollX =0;
                mScrollY =0;
                mWebView.loadUrl(addrUrl);
            }});
    }

    /**
     * Reached from the failure dialog: after a one-second pause on a worker thread it loads
     * index.html from the url_folder resource plus the fixed Mulhouse/histoire path, so nothing is
     * read from storage.
     */
    public boolean ShowHtmlHistoireWeb()
    {
        mProgressDialog.setTitle(getString(R.string.mes_pleaseWait));
        mProgressDialog.setMessage(getString(R.string.mes_LoadingHistoire));
        mProgressDialog.show();

        new Thread() {
            public void run() {
                try{
                    Thread.sleep(1000);
                    StringBuilder addrUrl=new StringBuilder();
                    addrUrl.append(getString(R.string.url_folder)).append("Mulhouse/histoire/index.html");
                    showPage(addrUrl.toString());

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Posted after showPage's runnable, so on the UI queue the load starts before the
                // dialog closes, without waiting for the page to finish; it also runs when the try
                // block throws, so the dialog does not stay open.
                runOnUiThread(new Runnable() {
                    public void run()
                    {
                        mProgressDialog.dismiss();
                    }});
            }
        }.start();
        return true;
    }
    public boolean ShowHtmlHistoireExternalMem()
    {
        mProgressDialog.setTitle(getString(R.string.mes_pleaseWait));
        mProgressDialog.setMessage(getString(R.string.mes_LoadingHistoire));
        mProgressDialog.show();

        new Thread() {
            public void run() {
                try{

                    Thread.sleep(1000);
                    String addrUrl ="file://" + Environment.getExternalStorageDirectory() + getString(R.string.fn_sdcardFolder) + "/" + sdCardBasePathFromNeTrFolder + "/index.html";

                    showPage(addrUrl);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    public void run()
                    {
                        mProgressDialog.dismiss();
                    }});
            }
        }.start();
        return true;
    }


    public void getHtmlFilesThread() // a faire en thread sinon ça bloque
    {
        mProgressDialogHoriz.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialogHoriz.setTitle(getString(R.string.mes_pleaseWait));
        mProgressDialogHoriz.setMessage(getString(R.string.mes_savingOnSDCard));
        mProgressDialogHoriz.setIcon(R.drawable.logo_36px);
        // The button only raises mStopAndQuit; the loop sees it after finishing the file it is on.
        mProgressDialogHoriz.setButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                mStopAndQuit = true;
            }
        });
        // Back and outside taps can't dismiss it, so the Cancel button is the only exit while
        // downloading.
        mProgressDialogHoriz.setCancelable(false);
        mProgressDialogHoriz.show();
        mProgressDialogHoriz.setProgress(0);

        new Thread() {
            public void run() {
                try{
                    Thread.sleep(100);
                    // Both flags are reset here, on the worker thread after the 100 ms pause,
                    // before the first file is handled.
                    mStopAndQuit = false;
                    getFileChecked = false;
                    // 29 entries: the stylesheet, index.html, pg2 to pg12, and 16 images under
                    // img/; the array length becomes the progress maximum, so adding a name here
                    // also lengthens the bar.
                    String [] fnTab = {"style.css", "index.html", "pg2.html", "pg3.html", "pg4.html", "pg5.html", "pg6.html", "pg7.html", "pg8.html", "pg9.html", "pg10.html", "pg11.html", "pg12.html",
                            "img/friseGauche1.png", "img/friseDroite1.png", "img/friseCentre1.png", "img/tram.jpg" , "img/pg2.jpg", "img/pg3.jpg", "img/pg4.jpg", "img/pg4b.jpg", "img/pg5.jpg", "img/pg6.jpg",
                            "img/pg7.jpg", "img/pg8.jpg", "img/pg9.jpg", "img/pg10.jpg", "img/pg11.jpg" , "img/pg12.jpg"};

                    // getFileChecked stays false unless getHtmlFile returns true; an exception
                    // thrown from it also ends at false.
                    if(getHtmlFile(fnTab))
                        getFileChecked = true;

                } catch (Exception e) {
                    e.printStackTrace();
                    getFileChecked = false;
                }
                // The outcome is handled on the UI thread because it dismisses a dialog and shows
                // either the pages or an AlertDialog.
                runOnUiThread(new Runnable() {
                    public void run()
                    {
                        mProgressDialogHoriz.dismiss();
                        if(getFileChecked)
                            ShowHtmlHistoireExternalMem();
                        else
                            AlertDownloadFailed();
                    }});
            }
        }.start();
    }



    /**
     * Walks the names in order and downloads only those absent from external storage, so cached
     * files are kept and a rerun after a partial failure fetches just the rest. It returns false
     * as soon as one download fails, leaving later names unfetched; otherwise it returns true,
     * including when the loop is stopped by cancel.
     */
    public boolean getHtmlFile(String[] fn)
    {
        if(debug) Log.v(LOG_TAG, "getHtmlFile in");
        String fileString;
        StringBuilder str1=new StringBuilder();// fn=index.html ou pg1.html etc
        boolean resultat =true;

        int dim = fn.length;
        // One progress step per name, whether it was downloaded or already present.
        mProgressDialogHoriz.setMax(dim);
        int k = 0;
        mDownloading=true;
        int cur=0;

        for (k = 0; k < dim; ++k)
        {
            if(debug) Log.v(LOG_TAG, "getHtmlFileloop k="+String.valueOf(k));
            // classic : with File lib
            String filename=fn[k];
            // Target path is the storage root, fn_sdcardFolder, a slash,
            // sdCardBasePathFromNeTrFolder, a slash and the name; for img/tram.jpg it ends in
            // Mulhouse/histoire/img/tram.jpg.
            File sdcardfile = new File(Environment.getExternalStorageDirectory() + getString(R.string.fn_sdcardFolder)+"/" + sdCardBasePathFromNeTrFolder+"/"+ filename);

            //1) tester carte memoire existe
            boolean isPresentAndValid = sdcardfile.exists();

            //2) si absent
            if (!isPresentAndValid) //IF NO FOLDER OR NO HISTOIRE HTML
            {
                // copy en carte memoire
                str1.setLength(0);
                // Remote source mirrors the local layout: url_folder resource,
                // urlBasePathFromNeTrFolder, a slash and the same name.
                str1.append(getString(R.string.url_folder)).append(urlBasePathFromNeTrFolder).append("/").append(filename);
                fileString = str1.toString();


                try {
                    // A non-zero status from UrlHelper.downloadFile is turned into an exception so
                    // it takes the same exit as a thrown error.
                    if (UrlHelper.downloadFile(fileString, sdcardfile) != 0)
                        throw new Exception("download failed");

                } catch (Exception e1) {
                    e1.printStackTrace();
                    if(debug) Log.v(LOG_TAG, "getHtmlFileloop k="+String.valueOf(k)+" "+fileString);
                    if(debug) Log.v(LOG_TAG, "getHtmlFileloop k="+String.valueOf(k)+" "+Environment.getExternalStorageDirectory() + getString(R.string.fn_sdcardFolder)+"/" + sdCardBasePathFromNeTrFolder+"/"+ filename);
                    // Returns at once, so names after this one are not attempted in this run.
                    return false;
                }
            }
            // Counted after each name, present or fetched: with 29 names, the third finished name
            // sets the bar to 3 of 29.
            cur=cur+1;
            mProgressDialogHoriz.setProgress(cur);
            // Checked only between files, so cancel takes effect once the current download
            // completes, and the break skips the remaining names.
            if (mStopAndQuit)
            {
                mDownloading=false;
                AlertDownloadFailed();
                break;
            }
        }
        mDownloading=false;
        return(resultat);
    }

    /**
     * Non-cancelable choice after a failed or cancelled download: Cancel finishes the activity,
     * while Go online... loads the pages from the web through ShowHtmlHistoireWeb.
     */
    public void AlertDownloadFailed()
    {
        final AlertDialog.Builder alt_bld = new AlertDialog.Builder(Histoire.this);
        alt_bld.setTitle(getString(R.string.mes_pleaseWait))
                .setMessage(getString(R.string.mes_DownloadHistoireFilesFailedWebOrCancel))
                .setIcon(R.drawable.logo_36px)
                .setCancelable(false)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        finish();
                    }
                })
                .setPositiveButton("Go online...", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        ShowHtmlHistoireWeb();
                    }
                });
        final AlertDialog alert = alt_bld.create();
        // These calls on the built dialog replace the title and icon given to the builder, so the
        // mes_warning title is the one displayed.
        alert.setTitle(getString(R.string.mes_warning));
        alert.setIcon(R.drawable.logo_36px);
        alert.show();
    }

    /**
     * Creates four nested folders one level at a time with mkdir, which does not create parents,
     * so each level is tried only after the one above exists and the first failure stops the
     * chain. Returns 0 when all exist or were made and -1 otherwise; existing folders count as
     * success, so repeat launches return 0.
     */
    private int createSdcardAppAndHistFolder()
    {
        int erreur=0;
        Context lecontext = this.getBaseContext();
        // create app folder
        File sdcardfolder = new File(Environment.getExternalStorageDirectory() + getString(R.string.fn_sdcardFolder));
        boolean folderExist =sdcardfolder.exists();
        if (!folderExist)
        {
            boolean mkdir0 = sdcardfolder.mkdir();
            if ( !mkdir0 )
            {
                Toast.makeText(lecontext, getString(R.string.mes_appFolderCreationError), Toast.LENGTH_SHORT).show();
                erreur=-1;
            }
        }
        if(erreur==0)
        {
            // create city folder
            File sdcardfolder1bis = new File(Environment.getExternalStorageDirectory() + getString(R.string.fn_sdcardFolder)+"/" + mVille.toString());
            boolean folderExist1bis =sdcardfolder1bis.exists();
            if (!folderExist1bis)
            {
                boolean mkdir0 = sdcardfolder1bis.mkdir();
                if ( !mkdir0 )
                {
                    // The _0, _1 and _2 suffixes tell the city, history and img levels apart in
                    // the otherwise shared toast text.
                    Toast.makeText(lecontext, getString(R.string.mes_folderCreationError)+" _0", Toast.LENGTH_SHORT).show();
                    erreur=-1;
                }
            }

            if(erreur==0)
            {
                // create histoire folder
                File sdcardfolder2 = new File(Environment.getExternalStorageDirectory() + getString(R.string.fn_sdcardFolder) + "/" + mVille.toString() + getString(R.string.fn_histoireFolder));
                boolean folderExist2= sdcardfolder2.exists();
                if (!folderExist2)
                {
                    boolean mkdir1 = sdcardfolder2.mkdir();
                    if ( !mkdir1 )
                    {
                        Toast.makeText(lecontext, getString(R.string.mes_folderCreationError)+" _1", Toast.LENGTH_SHORT).show();
                        erreur=-1;
                    }
                }
                if(erreur==0)
                {
                    // create histoire/img folder
                    File sdcardfolder3 = new File(Environment.getExternalStorageDirectory() + getString(R.string.fn_sdcardFolder)+"/" + mVille.toString()+ getString(R.string.fn_histoireFolder) + "/img");
                    boolean folderExist3=sdcardfolder3.exists();
                    if (!folderExist3)
                    {
                        boolean mkdir2 = sdcardfolder3.mkdir();
                        if ( !mkdir2 )
                        {
                            Toast.makeText(lecontext, getString(R.string.mes_folderCreationError)+" _2", Toast.LENGTH_SHORT).show();
                            erreur=-1;
                        }
                    }
                }

            }
        }
        return(erreur);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);

        // A single item with id DELETEDB_ID, the id onOptionsItemSelected matches on.
        menu.add(Menu.NONE, DELETEDB_ID , 0,R.string.menu_deleteDb).setIcon(R.drawable.ic_menu_delete);
        return result;
    }
    public static final int DELETEDB_ID=1;
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result;
        switch (item.getItemId())
        {
            case DELETEDB_ID:
                // Replaces the shared field with a non-cancelable dialog for the deletion; the
                // runnable posted when the thread ends dismisses it.
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setTitle(getString(R.string.mes_pleaseWait));
                mProgressDialog.setMessage(getString(R.string.mes_deleting));
                mProgressDialog.setIcon(R.drawable.logo_36px);
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();

                new Thread() {
                    public void run() {
                        try{
                            Thread.sleep(100);
                            // Its result is ignored: the activity finishes either way once the
                            // thread ends, even after an exception.
                            DeleteHtmlFiles();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        runOnUiThread(new Runnable() {
                            public void run()
                            {
                                mProgressDialog.dismiss();
                                finish();
                            }});
                    }
                }.start();

                result = true;
                break;
            default:
                result= super.onOptionsItemSelected(item);
                break;
        }
        return(result );
    }

    /**
     * Deletes the history folder under the city folder recursively and returns true on failure,
     * false on success; erreur is set when the delete reports failure or the folder still exists
     * afterwards.
     */
    public boolean DeleteHtmlFiles()
    {
        boolean erreur=false;
        String path = Environment.getExternalStorageDirectory() + getString(R.string.fn_sdcardFolder) + "/" + mVille.toString() + getString(R.string.fn_histoireFolder);
        File sdcardfolder = new File(path);
        boolean suppressOk = deleteFile(sdcardfolder);
        if(!suppressOk)
            erreur=true;
        if (sdcardfolder.exists())
        {
            erreur=true;
        }
        return erreur ;
    }

    /**
     * Depth-first removal: a directory's files and subfolders are emptied first, since File.delete
     * cannot remove a non-empty directory. Inner delete results are ignored; only the final delete
     * of path decides the return value, which is false when path does not exist.
     */
    public static boolean deleteFile(File path)
    {
        if( path.exists() && path.isDirectory() ) {
            File[] files = path.listFiles();
            for(int i=0; i<files.length; i++) {
                if(files[i].isDirectory()) {
                    deleteFile(files[i]);
                }
                else {
                    files[i].delete();
                }
            }
        }
        return( path.delete() );
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Keeps navigation inside the activity: each link is reloaded in the same WebView, and
     * returning true tells the WebView the app handled it. After each load the page scrolls to
     * mScrollX and mScrollY, which showPage sets to 0.
     */
    private class CarteClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            view.scrollTo(mScrollX, mScrollY);
        }
    }


}
