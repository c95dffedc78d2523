/*
 * Runs the home screen. The city picked in the action bar's list navigation decides which feature
 * buttons fill the grid, is saved as the "ville" preference, and selects whose alert count a
 * background thread fetches for the banner. Each grid tap, and each launch carrying a widget
 * option "A" or "B", starts the matching feature activity with the current city as "optionville".
 * The overflow submenu offers preferences, exit, an about dialog, and a reset that deletes the
 * app's SD-card folder and stored notes and schedules behind a progress dialog, with orientation
 * pinned until the reset ends. mVille is the state that all of these paths read.
 */
package torrelor.app.NextTransport;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import torrelor.app.NextTransport.acces.AccesListe;
import torrelor.app.NextTransport.alertes.Alertes;
import torrelor.app.NextTransport.cartes.MapListe;
import torrelor.app.NextTransport.common.Constants;
import torrelor.app.NextTransport.common.FileHelper;
import torrelor.app.NextTransport.common.HorairesHelper;
import torrelor.app.NextTransport.common.LocationHelper;
import torrelor.app.NextTransport.common.preferences_screen_home;
import torrelor.app.NextTransport.histoire.Histoire;
import torrelor.app.NextTransport.horaires.FavorisListe;
import torrelor.app.NextTransport.itineraires.Itineraire;

public class NeTrMain extends SherlockActivity implements ActionBar.OnNavigationListener {

	int mAnimCmpt;

	boolean mExternalStorageWriteable = false;

	/**
	 * reinitAppThread shows this dialog while the reset runs, and its UI-thread callback dismisses
	 * it.
	 */
	ProgressDialog mProgressDialog = null;
	/**
	 * The reset thread writes reinitApp's result here; the UI thread reads it, then sets it back
	 * to false.
	 */
	boolean mDeleteFolderError = false;

	/**
	 * Preference file that holds the saved city and the widget cities that launchFromWidget reads.
	 */
	public static final String PREFS_NAME = "NeTrPrefsFile";

	/**
	 * Request code for the preferences screen. Its value 1 is the same as ACTIVITY_HORAIRE.
	 */
	private static int CODE_RETOUR = 1;

	/**
	 * These views are read only by toggleVille, to switch the per-city logos, labels and button
	 * rows.
	 */
	private TextView mHomeVilleLogo, mHomeVilleText;
	private TextView m_btReplacement0, m_btReplacement1;
	private TextView mHomeTxt;
	private TextView m_SepView1;
	private TextView mAlertsFrame;
	private TextView mHomeLogoBordDLyon, mHomeLogoBordDStrasbourg,
			mHomeLogoBordDMulhouse;

	ImageButton m_itineraireButton, m_horairesButton, m_cartesButton,
			m_accesButton, m_histoireButton;
	LinearLayout mitineraireBtContainer, mhorairesBtContainer,
			mcartesBtContainer, maccesBtContainer, mhistoireBtContainer;

	/**
	 * The current city. Every launched activity receives it as "optionville", and setNbAlertes
	 * counts alerts for it. onCreate starts it at "Lyon". It must match an entry of mVilles for
	 * the navigation index lookup in launchFromWidget.
	 */
	String mVille;
	/**
	 * City names from R.array.villes. The navigation adapter uses the same array in the same
	 * order, so a list position indexes straight into this array.
	 */
	private String[] mVilles;
	String[][] mParams_array;
	String[][] mTabAlertes;
	boolean mGetAlertesResult;
	int mAnimBordGMax = 65;
	int mAnimBordGMin = 10;
	int mAnimSens = 1;

	/**
	 * Ids of the menu items. onOptionsItemSelected dispatches on them.
	 */
	private static final int ID_SUBMENU_OVERFLOW = 0;
	private static final int ID_ACTION_ABOUT = 2;
	private static final int ID_ACTION_REINITAPP = 3;
	private static final int ID_ACTION_PREF = 4;
	private static final int ID_ACTION_EXIT = 5;

	/**
	 * onCreateOptionsMenu keeps these so onKeyUp can open the overflow submenu from the hardware
	 * menu key.
	 */
	private Menu optionsMenu;
	private int overFlowSubMenuId = ID_SUBMENU_OVERFLOW;

	// ACTIVITY RESULT CONSTANTS
	private static final int ACTIVITY_ITINERAIRE = 0;
	private static final int ACTIVITY_HORAIRE = 1;
	private static final int ACTIVITY_CARTE = 2;
	private static final int ACTIVITY_ACCES = 3;
	private static final int ACTIVITY_ALERTES = 4;
	private static final int ACTIVITY_HISTOIRE = 5;

	private GridView mGridView;
	NeTrMain mHome;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		/** Set home view **/
		setContentView(R.layout.netr_main);

		// The action bar's themed context, used so the spinner items match the bar's style.
		Context context = getSupportActionBar().getThemedContext();

		mVilles = getResources().getStringArray(R.array.villes);
		
		// Built from the same array resource as mVilles, so navigation positions line up with city
		// names.
		ArrayAdapter<CharSequence> listAdapter = ArrayAdapter.createFromResource(
			    context, R.array.villes,
			    R.layout.sherlock_spinner_item);
		
		  listAdapter.setDropDownViewResource(
	                R.layout.sherlock_spinner_dropdown_item);

		// This activity is the navigation listener, so choosing an entry runs
		// onNavigationItemSelected, which rebuilds the grid.
		getSupportActionBar().setListNavigationCallbacks(listAdapter, this);
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		mGridView = (GridView) findViewById(R.id.menuGridView);
		
		// Default city until the navigation list or a widget picks another.
		mVille = "Lyon";

		mAlertsFrame = (TextView) findViewById(R.id.alertsFrame);
		mAlertsFrame.setText(getString(R.string.title_alertes));
		FileHelper.createSdcardAppAndUserFolder(context);
		// Starts the alert-count fetch for the default city. The banner shows only the title until
		// the fetch returns.
		setNbAlertes();

		// Called last, after the views it updates have been looked up.
		launchFromWidget();
	}
	
	private void launchFromWidget(){
		// Main screen and widget have same result
		// Get widget's origin if necessary
		Bundle extras = getIntent().getExtras();
		// Holds "optionwidget" from the launch intent: "A" reads widget_ville, and any other
		// non-empty value reads widgetb_ville.
		String mWidgetAorB = null;
		if (extras != null) {
			mWidgetAorB = extras.getString("optionwidget");
		}

		// Any non-empty option counts as a widget launch. With no extras, or an empty option, the
		// home screen simply stays open.
		if ((mWidgetAorB != null) && (mWidgetAorB.length() != 0)) {
			// Get values stored in prefs, CAREFUL ! different for A or B
			SharedPreferences settings = getSharedPreferences(
					NeTrMain.PREFS_NAME,
					Context.MODE_MULTI_PROCESS);
			String mVille_restored;

			if (mWidgetAorB.equalsIgnoreCase("A")) {
				mVille_restored = settings.getString("widget_ville", "");
			} else {
				mVille_restored = settings.getString("widgetb_ville", "");
			}
			// A non-empty stored widget city is adopted: toggleVilleMenus saves the city and
			// rebuilds the grid, and FavorisListe opens on that city.
			if (mVille_restored.length() != 0) {
				mVille = mVille_restored;
				// Adjust bg toggle
				toggleVilleMenus();
				// indexOf gives -1 when the stored name is not in mVilles, so the stored value
				// must use the same spelling as the array.
				getSupportActionBar().setSelectedNavigationItem(Arrays.asList(mVilles).indexOf(mVille));
			}

			// Launch the file selection activity if coming from widget
			Intent i = new Intent(getBaseContext(), FavorisListe.class);
			i.putExtra("optionville", mVille);
			i.putExtra("optionwidget", mWidgetAorB);
			startActivityForResult(i, NeTrMain.ACTIVITY_HORAIRE);
		}		
	}

	// Will intercept the menu button to open the overflow submenu
	@Override
	public boolean onKeyUp(final int keyCode, final KeyEvent event) {
		boolean result = true;

		// Only a menu-key release opens the submenu, and only once onCreateOptionsMenu has built
		// it. Every other key keeps the default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU
				&& event.getAction() == KeyEvent.ACTION_UP
				&& optionsMenu != null
				&& optionsMenu.findItem(overFlowSubMenuId) != null) {
			optionsMenu.performIdentifierAction(overFlowSubMenuId, 0);
		} else {
			result = super.onKeyUp(keyCode, event);
		}

		return result;
	}
	
	// Defining menu Items
		@Override
		public boolean onCreateOptionsMenu(final Menu menu) {

			// All actions sit in one submenu whose item is always shown as the overflow icon, so
			// the icon and the menu key open the same list.
			SubMenu subMenu = menu.addSubMenu(Menu.NONE,
					ID_SUBMENU_OVERFLOW,
					1, "Actions");
				 
			subMenu.add(Menu.NONE, ID_ACTION_PREF, 1,
					R.string.menu_prefscreen);
			subMenu.add(Menu.NONE, ID_ACTION_REINITAPP, 2,
					R.string.menu_reinitApp);
			subMenu.add(Menu.NONE, ID_ACTION_EXIT, 3,
					R.string.menu_exitApp);
			subMenu.add(Menu.NONE, ID_ACTION_ABOUT, 4,
					R.string.menu_aboutApp);

			MenuItem subMenuItem = subMenu.getItem();
			subMenuItem.setIcon(R.drawable.ic_menu_moreoverflow);
			
			subMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

			// Stored so onKeyUp can trigger this same submenu.
			this.overFlowSubMenuId = subMenuItem.getItemId();
			this.optionsMenu = menu;

			return super.onCreateOptionsMenu(menu);
		}

		@Override
		public boolean onOptionsItemSelected(final MenuItem item) {
			boolean result = true;

			// The switch covers only the four action ids. Any other item, such as the submenu item
			// itself, goes to the default handler.
			switch (item.getItemId()) {

			case ID_ACTION_ABOUT:
				AlertAbout();
				break;
			case ID_ACTION_REINITAPP:
				AlertReinit();
				break;
			case ID_ACTION_PREF:
				Intent pref_i = new Intent(this, preferences_screen_home.class);
				startActivityForResult(pref_i, CODE_RETOUR);
				break;
			case ID_ACTION_EXIT:
				this.finish();
				break;

			default:
				result = super.onOptionsItemSelected(item);
				break;
			}

			return result;
		}

		@Override
		public boolean onNavigationItemSelected(int itemPosition, long itemId)
		{
		// The position indexes mVilles because both come from the same array resource.
		mVille = mVilles[itemPosition];
		toggleVilleMenus();
	    return true;
	}

	/**
	 * Fetches the current city's alert count on a worker thread, then sets the banner text and its
	 * click action on the UI thread. Calls can overlap when the city changes quickly, so each
	 * result is checked against mVille before it is applied.
	 */
	public void setNbAlertes() {
		// The city is captured at the start so that, when the fetch ends, the result can be
		// compared with whatever mVille is by then.
		final String villeCompte = mVille;
		Thread t = new Thread() {
			@Override
			public void run() {

				String tmpNb;
				String tmpTexte;
				try {
					tmpNb = Alertes.getNbAlertes(villeCompte,
							getString(R.string.url_folder));
					// The count is compared as text. "0" and "1" get their own wording; any other
					// string is put into the banner as is, e.g. "3" gives the title + " : 3 " +
					// nb_alertes.
					if (tmpNb.equalsIgnoreCase("0")) {
						tmpTexte = getString(R.string.title_alertes) + " : "
								+ getString(R.string.no_alertes);
					
						if (villeCompte.equals(mVille))
							mAlertsFrame.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
								}
							});
						
						
					} else if (tmpNb.equalsIgnoreCase("1")) {

						tmpTexte = getString(R.string.title_alertes) + " : "
								+ getString(R.string.one_alerte);

					} else {
						tmpTexte = getString(R.string.title_alertes) + " : "
								+ tmpNb + " " + getString(R.string.nb_alertes);
					}
				} catch (Exception e) {
					// On any failure the count is treated as "0", and the banner shows only the
					// title.
					tmpNb = "0";
					e.printStackTrace();
					tmpTexte = getString(R.string.title_alertes);
				}
				final String texte = tmpTexte;

				final String nbFinal = tmpNb;
				
				// The views must be changed on the UI thread.
				runOnUiThread(new Runnable() {
					public void run() {
						// A count fetched for a city left since then is dropped; the new city's own
						// fetch sets the banner.
						if (!villeCompte.equals(mVille))
							return;
						mAlertsFrame.setText(texte);
						if (nbFinal.equalsIgnoreCase("0")){
							// No alerts: open the network's disruption page instead
							mAlertsFrame.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									// Only Strasbourg, Mulhouse and Vialsace have a page, so for
									// other cities the click does nothing. mVille is read when the
									// click happens, not when the listener is set.
									if(mVille.equalsIgnoreCase("Strasbourg")){
										Intent i = new Intent(Intent.ACTION_VIEW);
		                                i.setData(Uri.parse("http://mob.vialsace.eu/perturbation/?rub_code=17&part_id=4"));
		                                startActivity(i);
									}
									else if (mVille.equalsIgnoreCase("Mulhouse")){
										Intent i = new Intent(Intent.ACTION_VIEW);									
		                                i.setData(Uri.parse("http://mob.vialsace.eu/perturbation/?rub_code=17&part_id=5"));	
		                                startActivity(i);
									}
									else if (mVille.equalsIgnoreCase("Vialsace")){
										Intent i = new Intent(Intent.ACTION_VIEW);
		                                i.setData(Uri.parse("http://mob.vialsace.eu/perturbation/?rub_code=17"));
		                                startActivity(i);
										}
									}

								
							});

						} else {

							// With one or more alerts, or any reply other than "0", the click
							// opens Alertes for the city that is current when the click happens.
							mAlertsFrame
									.setOnClickListener(new View.OnClickListener() {
										public void onClick(View v) {

											Intent i = new Intent(
													getBaseContext(),
													Alertes.class);
											i.putExtra("mVille", mVille);
											startActivityForResult(
													i,
													NeTrMain.ACTIVITY_ALERTES);
										}
									});
						}
					}
				});
			}
		};

		t.start();
	}

	/**
	 * Saves mVille, rebuilds the grid with that city's buttons, then resets the banner and fetches
	 * the alert count again. Lyon and Strasbourg get itinerary, schedules and maps; Mulhouse adds
	 * history to those; Vialsace gets itinerary and maps; Toronto gets maps only.
	 */
	void toggleVilleMenus()
	{
		String[] menuValues = null;
		addModifyPrefEntry("ville", mVille);
		if (mVille.contentEquals("Lyon")) {
			menuValues = new String[]{getString(R.string.staticTxtHomeItineraireBt),getString(R.string.staticTxtHomeHorairesBt),getString(R.string.staticTxtHomeMapsBt)};
		} else if (mVille.contentEquals("Mulhouse")) {
			menuValues = new String[]{getString(R.string.staticTxtHomeItineraireBt),getString(R.string.staticTxtHomeHorairesBt),getString(R.string.staticTxtHomeMapsBt),getString(R.string.staticTxtHomeHistoireBt)};
		} else if (mVille.contentEquals("Strasbourg")) {
			menuValues = new String[]{getString(R.string.staticTxtHomeItineraireBt),getString(R.string.staticTxtHomeHorairesBt),getString(R.string.staticTxtHomeMapsBt)};
		} else if (mVille.contentEquals("Vialsace")) {
			menuValues = new String[]{getString(R.string.staticTxtHomeItineraireBt),getString(R.string.staticTxtHomeMapsBt)};
		} else if (mVille.contentEquals("Toronto")){ 
			menuValues = new String[]{getString(R.string.staticTxtHomeMapsBt)};
		}
		
		// For a city outside these five, menuValues stays null, and the previous grid and its
		// listener stay in place.
		if(menuValues!=null){
			mGridView.removeAllViewsInLayout();
			mGridView.setAdapter(new MenuAdapter(this, menuValues));
			mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {

					// The tapped cell is identified by its label text. launchMenuActivity must
					// compare it with the same string resources used to build the grid.
					TextView t = (TextView) v.findViewById(R.id.grid_item_label);
					String txt = t.getText().toString();
					launchMenuActivity(txt);
				}
			});				
		}
		
		// The banner goes back to the bare title until the new city's count arrives.
		mAlertsFrame.setText(getString(R.string.title_alertes));
		setNbAlertes();
	}
	
	/**
	 * Compares the label with each feature's string resource and starts that activity, for a
	 * result, with mVille as "optionville". A label that matches none does nothing.
	 */
	void launchMenuActivity(String s){
		if(s.equals(getString(R.string.staticTxtHomeItineraireBt))){
			Intent i = new Intent(getBaseContext(), Itineraire.class);
			i.putExtra("optionville", mVille);
			startActivityForResult(
					i,
					NeTrMain.ACTIVITY_ITINERAIRE);

		} else if(s.equals(getString(R.string.staticTxtHomeHorairesBt))){

			Intent i = new Intent(getBaseContext(),
					FavorisListe.class);
			i.putExtra("optionville", mVille);
			startActivityForResult(
					i,
					NeTrMain.ACTIVITY_HORAIRE);

		} else if(s.equals(getString(R.string.staticTxtHomeMapsBt))){
			Intent i = new Intent(getBaseContext(), MapListe.class);
			i.putExtra("optionville", mVille);
			startActivityForResult(
					i,
					NeTrMain.ACTIVITY_CARTE);
		} else if(s.equals(getString(R.string.staticTxtHomeAccessBt))){
			Intent i = new Intent(getBaseContext(), AccesListe.class);
			i.putExtra("optionville", mVille);
			startActivityForResult(
					i,
					NeTrMain.ACTIVITY_ACCES);
		} else if(s.equals(getString(R.string.staticTxtHomeHistoireBt))){
			Intent i = new Intent(getBaseContext(), Histoire.class);
			i.putExtra("optionville", mVille);
			startActivityForResult(
					i,
					NeTrMain.ACTIVITY_HISTOIRE);
		}
	}
	
	/**
	 * Cycle order is Lyon, Mulhouse, Strasbourg, Vialsace, Toronto, then back to Lyon; any other
	 * value falls through to Lyon. Each step saves the new city before updating the views.
	 */
	void toggleVille() {

		// Clear up main text
		mHomeTxt.setText("");
		mHomeTxt.append("  >  ");
		mHomeTxt.append("\n\n");

		// Change the gui to the next city
		if (mVille.contentEquals("Lyon")) {
			mVille = "Mulhouse";
			addModifyPrefEntry("ville", mVille);

			mHomeVilleText.setText("MULHOUSE");

			mHomeLogoBordDLyon.setVisibility(View.GONE);
			mHomeLogoBordDStrasbourg.setVisibility(View.GONE);
			mHomeLogoBordDMulhouse.setVisibility(View.VISIBLE);
			Resources res = getResources();
			mHomeVilleLogo.setBackgroundDrawable(res
					.getDrawable(R.drawable.logo_empty));

			m_SepView1.setVisibility(View.VISIBLE);

			m_btReplacement0.setVisibility(View.GONE);
			m_btReplacement1.setVisibility(View.GONE);
			mitineraireBtContainer.setVisibility(View.VISIBLE);
			mhorairesBtContainer.setVisibility(View.VISIBLE);
			maccesBtContainer.setVisibility(View.GONE);
			mhistoireBtContainer.setVisibility(View.VISIBLE);
		} else if (mVille.contentEquals("Mulhouse")) {
			mVille = "Strasbourg";
			addModifyPrefEntry("ville", mVille);
			mHomeVilleText.setText("STRASBOURG");
			mHomeLogoBordDLyon.setVisibility(View.GONE);
			mHomeLogoBordDMulhouse.setVisibility(View.GONE);
			mHomeLogoBordDStrasbourg.setVisibility(View.VISIBLE);
			Resources res = getResources();
			mHomeVilleLogo.setBackgroundDrawable(res
					.getDrawable(R.drawable.logo_empty));
			m_SepView1.setVisibility(View.VISIBLE);
			m_btReplacement0.setVisibility(View.VISIBLE);
			m_btReplacement1.setVisibility(View.GONE);
			
			mitineraireBtContainer.setVisibility(View.VISIBLE);
			mhorairesBtContainer.setVisibility(View.VISIBLE);
			maccesBtContainer.setVisibility(View.GONE);
			mhistoireBtContainer.setVisibility(View.GONE);
		} else if (mVille.contentEquals("Strasbourg")) {
			mVille = "Vialsace";
			addModifyPrefEntry("ville", mVille);
			mHomeVilleText.setText("VIALSACE");
			mHomeLogoBordDLyon.setVisibility(View.GONE);
			mHomeLogoBordDStrasbourg.setVisibility(View.GONE);
			mHomeLogoBordDMulhouse.setVisibility(View.VISIBLE);
			Resources res = getResources();
			mHomeVilleLogo.setBackgroundDrawable(res
					.getDrawable(R.drawable.logo_empty));
			m_SepView1.setVisibility(View.GONE);
			m_btReplacement0.setVisibility(View.VISIBLE);
			m_btReplacement1.setVisibility(View.VISIBLE);
			mitineraireBtContainer.setVisibility(View.VISIBLE);
			mhorairesBtContainer.setVisibility(View.GONE);
			maccesBtContainer.setVisibility(View.GONE);
			mhistoireBtContainer.setVisibility(View.GONE);
		} else if (mVille.contentEquals("Vialsace")) {
			mVille = "Toronto";
			addModifyPrefEntry("ville", mVille);
			mHomeVilleText.setText("TORONTO");
			mHomeLogoBordDLyon.setVisibility(View.VISIBLE);
			mHomeLogoBordDMulhouse.setVisibility(View.GONE);
			mHomeLogoBordDStrasbourg.setVisibility(View.GONE);
			Resources res = getResources();
			mHomeVilleLogo.setBackgroundDrawable(res
					.getDrawable(R.drawable.logo_empty));
			m_SepView1.setVisibility(View.VISIBLE);
			m_btReplacement0.setVisibility(View.VISIBLE);
			m_btReplacement1.setVisibility(View.VISIBLE);
			mitineraireBtContainer.setVisibility(View.GONE);
			mhorairesBtContainer.setVisibility(View.GONE);
			maccesBtContainer.setVisibility(View.GONE);
			mhistoireBtContainer.setVisibility(View.GONE);

		} else{
			mVille = "Lyon";
			addModifyPrefEntry("ville", mVille);
			mHomeVilleText.setText("LYON");
			mHomeLogoBordDMulhouse.setVisibility(View.GONE);
			mHomeLogoBordDStrasbourg.setVisibility(View.GONE);
			mHomeLogoBordDLyon.setVisibility(View.VISIBLE);
			Resources res = getResources();
			mHomeVilleLogo.setBackgroundDrawable(res
					.getDrawable(R.drawable.logo_tcl));
			m_SepView1.setVisibility(View.VISIBLE);
			m_btReplacement0.setVisibility(View.GONE);
			m_btReplacement1.setVisibility(View.GONE);
			mitineraireBtContainer.setVisibility(View.VISIBLE);
			mhorairesBtContainer.setVisibility(View.VISIBLE);
			maccesBtContainer.setVisibility(View.VISIBLE);
			mhistoireBtContainer.setVisibility(View.GONE);
		} 
	}

	/**
	 * Non-cancelable dialog. Yes opens the project's web page through an ACTION_VIEW intent; no
	 * only closes it.
	 */
	public void AlertAbout() {
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		alt_bld.setTitle(getString(R.string.menu_aboutApp))
				.setMessage(getString(R.string.mes_aPropos))
				.setIcon(R.drawable.logo_36px)
				.setCancelable(false)
				.setPositiveButton(getString(R.string.staticTxtBtOui),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Intent intent = new Intent(Intent.ACTION_VIEW,
										Uri.parse("http://www.transit-app.example/next-transport/"));
								startActivity(intent);
							}
						})
				.setNegativeButton(getString(R.string.staticTxtBtNon),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
		AlertDialog alert = alt_bld.create();
		// Title and icon are set again on the built dialog, on top of the builder's settings.
		alert.setTitle(getString(R.string.menu_aboutApp));
		alert.setIcon(R.drawable.logo_36px);
		alert.show();
	}

	/**
	 * Yes runs the network auto-selection and its confirmation; no leaves the current city
	 * unchanged.
	 */
	public void AlertWelcomeAutoSelectNetworkFromCoarseLocation() {
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		alt_bld.setTitle(getString(R.string.mes_warning))
				.setMessage(getString(R.string.mes_welcomeJustInstalled))
				.setIcon(R.drawable.logo_36px)
				.setCancelable(false)
				.setPositiveButton(getString(R.string.staticTxtBtOui),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								AutoSelectNetworkFromCoarseLocationDialog();
							}
						})
				.setNegativeButton(getString(R.string.staticTxtBtNon),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
		AlertDialog alert = alt_bld.create();
		alert.setTitle(getString(R.string.menu_aboutApp));
		alert.setIcon(R.drawable.logo_36px);
		alert.show();
	}

	/**
	 * The selection happens before this dialog is built, so the confirmation appears after mVille
	 * has already changed.
	 */
	public void AutoSelectNetworkFromCoarseLocationDialog() {
		// Compute difference between gps coordinates and each network center
		// Chose the closest one as initial choice

		AutoSelectNetworkFromCoarseLocation();

		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		alt_bld.setTitle(getString(R.string.mes_warning))
				.setMessage(getString(R.string.mes_networkSelected))
				.setIcon(R.drawable.logo_36px)
				.setCancelable(false)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		AlertDialog alert = alt_bld.create();
		alert.setTitle(getString(R.string.menu_aboutApp));
		alert.setIcon(R.drawable.logo_36px);
		alert.show();

	}

	/**
	 * Picks the city whose centre is nearest the device's coarse position, then steps toggleVille
	 * until mVille matches it.
	 */
	public void AutoSelectNetworkFromCoarseLocation() {
		double Latitude;
		double Longitude;
		// gps holds latitude then longitude, in the order compute_distance expects.
		double[] gps = LocationHelper.getGPS(this);
		// A start of 1E19 is far above any distance between degree coordinates, so the first city
		// examined becomes the initial pick.
		double d = 1E19;
		double dcurrent;
		String chosenVille = "";
		String villecurrent = "";

		for (int k = 0; k < Constants.Nombre_villes; k++) {

			switch (k) {
			case (0):
				villecurrent = "Lyon";
				Latitude = Constants.Lyon_gps_coords[0];
				Longitude = Constants.Lyon_gps_coords[1];
				break;
			case (1):
				villecurrent = "Mulhouse";
				Latitude = Constants.Mulhouse_gps_coords[0];
				Longitude = Constants.Mulhouse_gps_coords[1];
				break;
			case (2):
				villecurrent = "Strasbourg";
				Latitude = Constants.Strasbourg_gps_coords[0];
				Longitude = Constants.Strasbourg_gps_coords[1];
				break;
			case (3):
				villecurrent = "Vialsace";
				Latitude = Constants.Vialsace_gps_coords[0];
				Longitude = Constants.Vialsace_gps_coords[1];
				break;
			case (4):
				villecurrent = "Lille";
				Latitude = Constants.Lille_gps_coords[0];
				Longitude = Constants.Lille_gps_coords[1];
				break;
			case (5):
				villecurrent = "Toronto";
				Latitude = Constants.Toronto_gps_coords[0];
				Longitude = Constants.Toronto_gps_coords[1];
				break;
			default:
				Latitude = 0;
				Longitude = 0;
				break;
			}

			dcurrent = compute_distance(gps[0], gps[1], Latitude, Longitude);
			// The strict comparison keeps the earlier city when two distances are equal.
			if (dcurrent < d) {
				chosenVille = villecurrent;
				d = dcurrent;
			}

		}
		// Increment benefit is only 6 times but better to have a limit
		int cmpt = 0;
		// Each toggleVille call moves one step along its cycle. The cap of 10 stops the loop when
		// chosenVille is a value the cycle never produces, such as "Lille" or an empty string.
		while (((!mVille.equals(chosenVille)) && cmpt < 10)) {
			// Select next
			toggleVille();
			cmpt++;
		}
	}

	/**
	 * Flat Euclidean distance in degrees, with no earth curvature and no longitude scaling. For
	 * example, (45, 5) to (48, 7) gives sqrt(9 + 4) ≈ 3.61.
	 */
	private double compute_distance(double lat1, double lon1, double lat2,
			double lon2) {
		return Math.sqrt((lat1 - lat2) * (lat1 - lat2) + (lon1 - lon2)
				* (lon1 - lon2));
	}

	/**
	 * setCancelable(false) means the back key cannot dismiss the dialog; only yes starts the
	 * reset.
	 */
	public void AlertReinit() {
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		alt_bld.setMessage(getString(R.string.mes_reinitAppAlerte))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.staticTxtBtOui),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								reinitAppThread();
							}
						})
				.setNegativeButton(getString(R.string.staticTxtBtNon),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
		AlertDialog alert = alt_bld.create();
		alert.setTitle(getString(R.string.mes_warning));
		alert.setIcon(R.drawable.logo_36px);
		alert.show();
	}

	/**
	 * Runs on reinitAppThread's worker thread. It returns FileHelper.deleteFolder's result, which
	 * the caller treats as an error flag. Notes and schedules are deleted whatever that result is.
	 */
	public boolean reinitApp() {
		boolean erreur = FileHelper.deleteFolder(getBaseContext().getString(
				R.string.fn_sdcardFolder));
		HorairesHelper.deleteNotes(this);
		HorairesHelper.deleteSchedules(this);
		return erreur;
	}

	/**
	 * Pins the requested orientation to the current one while the reset runs. screenUnlock
	 * releases it afterwards.
	 */
	public void screenLock() {
		int currentOrientation = getResources().getConfiguration().orientation;
		if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	/**
	 * The release does not happen at once: RemindTask runs it 2000 ms later on the timer's thread.
	 */
	public void screenUnlock() {
		// Unlock the screen after a little while
		Timer timer = new Timer("refresh");
		timer.schedule(new RemindTask(this), 2000);
	}

	/**
	 * Sets the requested orientation back to unspecified, so the system chooses it again.
	 */
	class RemindTask extends TimerTask {
		NeTrMain mHome;

		public RemindTask(NeTrMain home) {
			mHome = home;
		}

		@Override
		public void run() {
			mHome.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}

	}

	/**
	 * Steps run in this order: pin the orientation, show a non-cancelable progress dialog, delete
	 * on a worker thread, then on the UI thread dismiss the dialog, recreate the folders, report a
	 * deletion error, and release the orientation.
	 */
	public void reinitAppThread() {
		// Lock the screen
		screenLock();

		mProgressDialog = new ProgressDialog(NeTrMain.this);
		mProgressDialog.setTitle(getString(R.string.mes_pleaseWait));
		mProgressDialog.setMessage(getString(R.string.mes_reinit));
		mProgressDialog.setIcon(R.drawable.logo_36px);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();

		Thread t = new Thread() {
			@Override
			public void run() {
				mDeleteFolderError = reinitApp();

				runOnUiThread(new Runnable() {
					public void run() {
						mProgressDialog.dismiss();
						Context lecontext = getBaseContext();
						// The folders that were just deleted are created again before the user
						// carries on.
						FileHelper.createSdcardAppAndUserFolder(lecontext);
						if (mDeleteFolderError) {
							Toast toast = Toast.makeText(lecontext,
									getString(R.string.mes_usrFolderSuppressError),
									Toast.LENGTH_SHORT);
							toast.show();
						}
						// Cleared so a later reset does not start with an old error.
						mDeleteFolderError = false;
						screenUnlock();
					}
				});
			}
		};

		t.start();
	}

	// Saving preference prefEntry
	public void addModifyPrefEntry(String typeParam, String valParam) {
		// commit writes the value before this method returns. The same file is read in
		// launchFromWidget with MODE_MULTI_PROCESS.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(typeParam, valParam);
		editor.commit();

		return;
	}

	// Saving preference prefEntry
	public void addModifyPrefEntryInt(String typeParam, int valParam) {
		// Same as addModifyPrefEntry, but stores an int.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(typeParam, valParam);
		editor.commit();

		return;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// The new intent replaces the launch intent that launchFromWidget reads. When its extras
		// carry a widget option, launchFromWidget adopts that widget's city and reopens FavorisListe.
		setIntent(intent);
		Bundle extras = intent.getExtras();
		String mWidgetAorB = null;
		if (extras != null) {
			mWidgetAorB = extras.getString("optionwidget");
		}
		// An intent without a widget option goes only to the default handling, but it has still
		// replaced the stored intent.
		if ((mWidgetAorB != null) && (mWidgetAorB.length() != 0)) {
			launchFromWidget();
			
		}
		else {
			super.onNewIntent(intent);
		}

	  }
	
}
