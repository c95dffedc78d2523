/*
 * Shows the access details for one address, which arrives as the adresse intent extra. A worker
 * thread fetches the details through TclParseHelper, and the list is rebuilt on the UI thread.
 * onCreate installs an empty adapter first and then starts the fetch; a non-cancelable progress
 * dialog stays up until the result is applied, and its showing state tells the callback whether
 * the screen still exists. The fetch result passes between threads through mGetUrlSuccess and
 * m_accesDetail_data. A failed fetch offers a retry dialog, and each row's detail text turns
 * <b>…</b> runs into bold spans.
 */
package torrelor.app.NextTransport.acces;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import torrelor.app.NextTransport.R;
import torrelor.app.NextTransport.common.TclParseHelper;
import torrelor.app.NextTransport.common.preferences_screen_home;

public class AccesDetails extends ListActivity {
    /**
     * Null until a fetch returns data, and set back to null when a fetch returns nothing.
     */
    AccesDetailData m_accesDetail_data = null;

    private static final int ACTIVITY_ACCESDETAILS = 0;
    private static final int OPERATION_GETACCESDETAILS = 0;

    ProgressDialog mProgressDialog = null;
    /**
     * 0 on success and -1 otherwise; it is written by the worker thread and read by the UI
     * callback that runs after it.
     */
    int mGetUrlSuccess;
    private AccesDetailAdapter mAdapter;

    /**
     * Request code for the preferences screen; onActivityResult does not check it.
     */
    private static int CODE_RETOUR = 1;
    /**
     * The menu ids PREF_ID, ABOUTAPP_ID and REFRESH_ID are Menu.FIRST, +1 and +2, so they are
     * distinct.
     */
    public static final int REFRESH_ID = Menu.FIRST + 2;
    public static final int PREF_ID = Menu.FIRST;
    public static final int ABOUTAPP_ID = Menu.FIRST + 1;

    LinearLayout mAcceslist_titlebar;
    private TextView mtitleAccesDetails;
    private TextView mtitleAccesList;

    String mAdresse;
    private String mVille;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.acces_details);


        mtitleAccesList = (TextView) findViewById(R.id.titleAccesDetail);
        mtitleAccesDetails = (TextView) findViewById(R.id.titleAccesDetailDetails);

        mProgressDialog = new ProgressDialog(this);

        Resources res = getResources();

        mVille = "Lyon";

        mtitleAccesList.setGravity(Gravity.CENTER_HORIZONTAL);
        mtitleAccesList.setTextColor(getResources().getColor(R.color.solid_white));


        mtitleAccesDetails.setGravity(Gravity.RIGHT);
        mtitleAccesDetails.setTextColor(getResources().getColor(R.color.grey));

        mAcceslist_titlebar = (LinearLayout) findViewById(R.id.accesDetail_title_bar);
        mAcceslist_titlebar.setBackgroundDrawable(res.getDrawable(R.drawable.netrbar9));

        Bundle extras = getIntent().getExtras();
        // Without extras the address is null, and the fetch is still started with it.
        mAdresse = extras != null ? extras.getString("adresse") : null;

        // An empty adapter must exist before the fetch, because fillData clears mAdapter and adds
        // to it.
        fillDataInit();
        registerForContextMenu(getListView());
        RefreshAccesDetailThread();
    }


/*****************
 * Thread		                                            *
 *****************/

    protected void RefreshAccesDetailThread() {

        mProgressDialog.setTitle(getString(R.string.mes_pleaseWait));
        mProgressDialog.setMessage(getString(R.string.mes_downloading));
        mProgressDialog.setIcon(R.drawable.logo_36px);
        // The user cannot dismiss the dialog, so it covers the screen until the callback or
        // onDestroy dismisses it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        new Thread() {
            @Override
            public void run() {

                try {
                    // -1 is set first so that an exception before the fetch returns still reads as
                    // a failure.
                    mGetUrlSuccess = -1;
                    // Waits 100 ms before fetching and 2000 ms after, so on success the dialog
                    // shows for at least about 2.1 seconds.
                    Thread.sleep(100);
                    mGetUrlSuccess = getAccesDetail();
                    Thread.sleep(2000);
                } catch (Exception e) {
                    e.printStackTrace();
                    mGetUrlSuccess = -1;
                }
                // The adapter and dialogs may only be touched on the UI thread, so the result is
                // applied there.
                AccesDetails.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // onDestroy dismissed the dialog: the screen is gone, show nothing on it.
                        if (!mProgressDialog.isShowing()) return;
                        // 0 fills the list from m_accesDetail_data; any other value, including one
                        // left by an exception, shows the retry dialog.
                        if (mGetUrlSuccess == 0) {

                            fillData();
                        } else {

                            AlertNoConnectionRetry(OPERATION_GETACCESDETAILS);
                        }
                        mProgressDialog.dismiss();
                    }
                });
            }
        }.start();
    }

    protected int getAccesDetail() {
        int erreur = 0;
        // Runs on the worker thread; the fetch and parse happen inside TclParseHelper, and null
        // marks a failure.
        m_accesDetail_data = TclParseHelper.getTclAccesDetail(mAdresse);

        if (m_accesDetail_data == null) {
            erreur = -1;
        }

        return erreur;
    }

    private void fillDataInit() {
        List<IndisponibiliteDetails> TclIndispoDetails_lignes = new ArrayList<IndisponibiliteDetails>();

        // Each call builds a new empty adapter, so after a refresh the list stays empty until
        // fillData runs.
        mAdapter = new AccesDetailAdapter(this, R.layout.acces_row, TclIndispoDetails_lignes);
        setListAdapter(mAdapter);
    }


    private void fillData() {

        // Clearing first keeps repeated fills from adding the same rows twice.
        mAdapter.clear();

        if (m_accesDetail_data != null) {
            for (int k = 0; k < m_accesDetail_data.getSize(); k++) {
                Log.v("NextTransport", "AccesDetail - add i=" + String.valueOf(k));
                // Every row uses num 0, so the adapter shows each name as a bold header above its
                // status. For example, 3 details give 3 rows in index order.
                mAdapter.add(new IndisponibiliteDetails(0, 0, m_accesDetail_data.getFormattedNomStr(k), m_accesDetail_data.getFormattedArretStr(k)));
            }
        } else {
            Log.v("NextTransport", "AccesDetail - fill data null");
            // With no data, a single placeholder row shows the requested address.
            mAdapter.add(new IndisponibiliteDetails(0, 0, "en dev:..", mAdresse));
        }

        // Reattaches the same adapter, whose rows were already added through it.
        setListAdapter(mAdapter);
    }

    public void AlertNoConnection() {
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
        // A plain notice whose one OK button only closes the dialog.
        alt_bld.setMessage(getString(R.string.mes_ConnexionError)).setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Action for 'Ok' Button

            }
        });
        AlertDialog alert = alt_bld.create();
        alert.setTitle("");
        alert.show();
    }

    /**
     * operation selects which operation Retry restarts, and only OPERATION_GETACCESDETAILS is handled.
     * Cancel leaves the list as it is.
     */
    public void AlertNoConnectionRetry(final int operation) {
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
        alt_bld.setMessage(getString(R.string.mes_ConnexionErrorRetry))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // retry the failed operation
                        if (operation == OPERATION_GETACCESDETAILS)
                            RefreshAccesDetailThread();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert = alt_bld.create();
        alert.setTitle(getString(R.string.mes_warning));
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        alert.show();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        mProgressDialog.dismiss();
    }


    /********************
     * Event Handlers
     ********************/

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Items are added in the order refresh, about, preferences, all with order 0.
        menu.add(Menu.NONE, REFRESH_ID, 0, getString(R.string.mes_refresh))
                .setIcon(R.drawable.ic_menu_refresh_old);
        menu.add(Menu.NONE, ABOUTAPP_ID, 0, getString(R.string.menu_aboutApp))
                .setIcon(R.drawable.ic_menu_info_details);
        menu.add(Menu.NONE, PREF_ID, 0, getString(R.string.menu_prefscreen))
                .setIcon(android.R.drawable.ic_menu_preferences);


        return true;
    }


    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            case PREF_ID:
                Intent i = new Intent(this, preferences_screen_home.class);
                startActivityForResult(i, CODE_RETOUR);
                break;
            case ABOUTAPP_ID:
                AlertAbout();
                break;
            case REFRESH_ID:
                // A new empty adapter is installed before the refetch, so the old rows disappear
                // while the dialog shows.
                fillDataInit();
                RefreshAccesDetailThread();
                break;
            default:
                return super.onMenuItemSelected(featureId, item);
        }
        return true;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Row clicks have no extra action.
        super.onListItemClick(l, v, position, id);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Returning from preferences rebuilds the rows from the data already held, without a new
        // fetch. If no fetch has succeeded yet, the placeholder row is shown.
        fillData();
    }


    public void AlertAbout() {
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
        alt_bld.setTitle(getString(R.string.menu_helpApp)).setMessage(getString(R.string.mes_aProposAccesDetail)).setIcon(R.drawable.logo_36px)
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Action for 'Ok' Button
                    }
                });
        AlertDialog alert = alt_bld.create();
        // Title for AlertDialog
        alert.setTitle(getString(R.string.menu_aboutApp));
        // Icon for AlertDialog
        alert.setIcon(R.drawable.logo_36px);
        alert.show();
    }

    /**
     * Methode verifiant si la memoire externe (SDCARD) est utilisable
     **/
    public boolean isExternalStorageWritable() {
        boolean out;
        String state = Environment.getExternalStorageState();
        // Only the mounted state counts, so a read-only mount returns false as well.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            out = true;
        } else {
            out = false;
        }
        return out;
    }

    /**
     * Methode permettant de creer le répertoire de l'application sur la SDCARD
     **/
    private int createSdcardAppFolder() {

        int erreur = 0;
        // Localisation sur la CARTE SDCARD
        Context lecontext = getBaseContext();

        // The folder name resource is appended to the storage path as is, so it must begin with a
        // separator. mkdir creates only the last level.
        File sdcardfolder = new File(Environment.getExternalStorageDirectory() + getString(R.string.fn_sdcardFolder));
        // Returns 0 when the folder already exists or was created, and -1 with a short toast when
        // mkdir fails.
        if ((!sdcardfolder.exists()) && (!sdcardfolder.mkdir())) {
            Toast.makeText(lecontext, getString(R.string.mes_appFolderCreationError), Toast.LENGTH_SHORT).show();
            erreur = -1;
        }

        return erreur;
    }

    /**
     * Binds each IndisponibiliteDetails to a row: the name as an optional bold header and the
     * detail as text with bold spans.
     */
    public class AccesDetailAdapter extends ArrayAdapter<IndisponibiliteDetails> {

        public AccesDetailAdapter(Context context,
                                  int textViewResourceId, List<IndisponibiliteDetails> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            // At most 10 bold runs are converted per row; any further <b> tags stay as literal
            // text.
            int nb_max_span_style = 10;
            int[] curDeb = new int[nb_max_span_style];
            int[] curFin = new int[nb_max_span_style];

            // Recycled rows are reused, and both text views are set again below for each non-null
            // item.
            if (view == null) {
                LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = li.inflate(R.layout.acces_row, null);
            }

            IndisponibiliteDetails indispo_text = getItem(position);

            if (indispo_text != null) {
                // header text
                TextView tvObjet = (TextView) view.findViewById(R.id.textAccesRow);
                // Only rows with num 0 show the header; other rows hide it with GONE so it takes
                // no space.
                if (indispo_text.getNum() == 0) {
                    SpannableString ss = new SpannableString(indispo_text.getObjet());
                    ss.setSpan(new StyleSpan(Typeface.BOLD), 0, indispo_text.getObjet().length(), 0);
                    tvObjet.setText(ss);
                    tvObjet.setVisibility(View.VISIBLE);
                } else {
                    tvObjet.setVisibility(View.GONE);
                }

                // Indispo SpannableString
                TextView tvObjet2 = (TextView) view.findViewById(R.id.textAccesRowDetails);

                // text between <b> and </b> is shown in bold, the tags themselves are removed
                String tempStr = "\n" + indispo_text.getDetail();
                // The leading newline puts a blank line above the detail, and all indexes below
                // count it.
                int indDeb = 0;
                int indFin;
                int cmpt = 0;

                Log.v("NextTransport", "Indispo listView - before <b> search");
                // Worked example: the detail a<b>x</b>y gives a tempStr with tags at indDeb 2 and
                // indFin 6. After stripping, the text is newline, a, x, y, and the span runs from
                // 2 to 6-3=3, covering x.
                while ((tempStr.indexOf("<b>", indDeb) != -1) && (cmpt < nb_max_span_style)) {
                    indDeb = tempStr.indexOf("<b>", indDeb);
                    Log.v("NextTransport", "Indispo listView - iDeb=" + String.valueOf(indDeb));
                    indFin = tempStr.indexOf("</b>", indDeb);
                    Log.v("NextTransport", "Indispo listView - iFin=" + String.valueOf(indFin));
                    // An opening tag with no later closing tag stops the scan, leaving that tag
                    // and the rest as plain text.
                    if ((indFin < indDeb) || (indDeb == -1) || (indFin == -1)) {
                        Log.v("NextTransport", "Indispo listView - PB break");
                        break;
                    }
                    Log.v("NextTransport", "Indispo listView - before setspan");
                    curDeb[cmpt] = indDeb;
                    curFin[cmpt] = indFin;
                    String str1 = tempStr.substring(indDeb, indFin + 4);
                    String str2 = str1.replace("<b>", "");
                    str2 = str2.replace("</b>", "");
                    // Removing the 3-character opening tag shifts the closing position left by 3,
                    // which gives the exclusive end of the bold text.
                    curFin[cmpt] = curFin[cmpt] - 3;
                    indFin = indFin - 3;
                    tempStr = tempStr.substring(0, indDeb) + str2 + tempStr.substring(indDeb + str1.length());
                    // The next search starts right after this run's text in the rewritten string.
                    indDeb = indFin;
                    cmpt++;
                    Log.v("NextTransport", "Indispo listView - after setspan");
                }
                SpannableString ss = new SpannableString(tempStr);

                // Spans are applied only after all tags are removed, and each later removal lies
                // past earlier runs, so the stored offsets match the final text.
                for (int k = 0; k < cmpt; k++) {
                    ss.setSpan(new StyleSpan(Typeface.BOLD), curDeb[k], curFin[k], 0);
                }
                tvObjet2.setText(ss);
            }

            return view;
        }

    }

    /**
     * Row model: objet is the header, detail is text that may contain <b> tags, and num 0 shows
     * the header.
     */
    public class IndisponibiliteDetails {
        private String objet;
        private String detail;
        private int num;
        private int id;


        public IndisponibiliteDetails(int id, int num, String nom, String detail) {
            this.objet = nom;
            this.detail = detail;
            this.num = num;
            this.id = id;
        }

        public void setObjet(String objet) {
            this.objet = objet;
        }

        public String getObjet() {
            return objet;
        }

        public int getObjetLigneTitleLength() {
            // Index of the first ':' in the name, or -1 when there is none.
            return objet.indexOf(":");
        }

        public String getDetail() {
            return detail;
        }

        public int getNum() {
            return num;
        }

        public int getId() {
            return id;
        }


    }

}
