/*
 * Robolectric tests drive the itinerary screens for Mulhouse, Strasbourg and Vialsace along the
 * path a user takes: the home grid opens the form (Itineraire), validating it starts the list
 * (ItineraireListe), and a row click starts the details (ItineraireDetails). Each screen is built
 * from the Intent the previous one started, so the helpers chain: openForm, then search or
 * replayHistory, then openList, then openDetails. History files are written into the app's storage
 * folder before a form opens, because the form reads them when it opens. setUp and tearDown switch
 * on, then off, one Robolectric spinner property around every test.
 */
package torrelor.app.NextTransport.itineraires;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.Looper;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import torrelor.app.NextTransport.NeTrMain;
import torrelor.app.NextTransport.NeTrMainTest;
import torrelor.app.NextTransport.R;
import torrelor.app.NextTransport.StandInTest;

/**
 * Itinerary jobs for Mulhouse (Soléa), Strasbourg and Vialsace (vialsace.eu) against the stand-in
 * server: the form, the list of trips and a trip's details, then the rules they rest on.
 * Strasbourg and Vialsace show their form as unavailable: there the trip history is the way the
 * form offers to a search.
 */
@RunWith(RobolectricTestRunner.class)
public class ItineraireAlsaceTest extends StandInTest {

	/**
	 * City positions passed to NeTrMainTest.chooseCity on the home screen.
	 */
	static final int MULHOUSE = 1, STRASBOURG = 2, VIALSACE = 3;
	/**
	 * Placeholder first item of every spinner read here, so real choices start at position 1. That
	 * is why history and choice selections use 1 or more.
	 */
	static final String CHOOSE = "-- Choisir --";
	/** Searches as the app's validateAll writes them for Strasbourg and Vialsace, at 8:05 on a past day. */
	static final String STRASBOURG_URL = "http://www.vialsace.eu/ri/index.asp?comDep=67000&pointDep=HOMME%2BDE%2BFER$67000$HDF"
			+ "&numDep=&comArr=67400&pointArr=ILLKIRCH%2BLIXENBUHL$67400$ILK&numArr=&laDate=5/03/2025&lHeure=8&laMinute=5"
			+ "&leMeridien=&typeDate=68&critereRI=1&goodWalker=&showEco=&modeBus=1&modeCar=0&modeTrain=0&modeTram=1&modeTAD=0"
			+ "&modeAvion=&modeVelo=&depMode=4&arrMode=4&rub_code=4&laction=synthese&itimode=1";
	/**
	 * Same search as STRASBOURG_URL except for the arrival point and the travel modes.
	 * noTripGivesTheNoTripRow swaps its arrival point to get a search that has no trip.
	 */
	static final String VIALSACE_URL = "http://www.vialsace.eu/ri/index.asp?comDep=67000&pointDep=HOMME%2BDE%2BFER$67000$HDF"
			+ "&numDep=&comArr=68000&pointArr=COLMAR%2BGARE$68000$COL&numArr=&laDate=5/03/2025&lHeure=8&laMinute=5"
			+ "&leMeridien=&typeDate=68&critereRI=1&goodWalker=&showEco=&modeBus=1&modeCar=1&modeTrain=1&modeTram=1&modeTAD="
			+ "&modeAvion=&modeVelo=&depMode=4&arrMode=4&rub_code=4&laction=synthese&itimode=1";
	/**
	 * Display names saved in the history lines; the list titles and the Intent extras are expected
	 * to show them unchanged.
	 */
	static final String HDF = "Homme de Fer (Strasbourg)", ILK = "Illkirch Lixenbuhl (Illkirch-Graffenstaden)",
			COL = "Colmar Gare (Colmar)";

	/**
	 * Runs before each test, so every spinner selection below fires its listener once.
	 */
	@Before
	public void setUp() throws Exception {
		// a spinner tells its listener of a new selection once, as on a device
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@After
	public void tearDown() {
		// Cleared after each test so that tests run later in the same JVM do not inherit the
		// setting.
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	// ------------------------------------------------------------------ helpers

	static void idle() {
		// Advances the main looper's clock 20 ms and runs what falls due. Posted callbacks from
		// clicks and selections run here, not inside the click.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	static File appFile(String name) {
		// The folder is the external storage path joined with the app's fn_sdcardFolder string,
		// the same place the app keeps its history files.
		File folder = new File(Environment.getExternalStorageDirectory()
				+ RuntimeEnvironment.getApplication().getString(R.string.fn_sdcardFolder));
		// Creates the folder in Robolectric's fresh storage so that write can create files in it;
		// the result is ignored when the folder already exists.
		folder.mkdirs();
		return new File(folder, name);
	}

	static void write(String name, String text) throws Exception {
		// Creates or overwrites the file, in UTF-8 so accented stop names such as "Arrêt" keep
		// their bytes.
		Files.write(appFile(name).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/** Home, the city, then the grid's Itinéraire entry: the form as the app opens it. */
	static ActivityController<Itineraire> openForm(int city) throws Exception {
		NeTrMain home = NeTrMainTest.start();
		NeTrMainTest.chooseCity(home, city);
		GridView grid = (GridView) home.findViewById(R.id.menuGridView);
		// Position 0 of the home grid is the itinerary entry; the view comes from the adapter
		// because the click needs one.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		// The Intent the home screen started builds the form, and setup() takes it through create,
		// start and resume.
		ActivityController<Itineraire> form = Robolectric.buildActivity(Itineraire.class,
				shadowOf(home).getNextStartedActivity()).setup();
		// A real 100 ms sleep before idle() gives any work started during setup time to finish,
		// and idle() then runs what it posted to the main looper.
		Thread.sleep(100);
		idle();
		return form;
	}

	/**
	 * Sets the text directly, with no key events; the form reads the field when it is validated.
	 */
	static void type(Activity a, int field, String text) {
		((TextView) a.findViewById(field)).setText(text);
	}

	static String text(Activity a, int view) {
		return ((TextView) a.findViewById(view)).getText().toString();
	}

	static void select(Spinner spinner, int position) {
		// idle() follows so the selection listener's callback has run before the caller checks the
		// form.
		spinner.setSelection(position);
		idle();
	}

	static boolean visible(Activity a, int view) {
		// Only VISIBLE counts; INVISIBLE and GONE both give false.
		return a.findViewById(view).getVisibility() == View.VISIBLE;
	}

	/** Validates a form whose two ends get resolved by the operator, then validates again. */
	static Intent search(Itineraire form) throws Exception {
		// Menu item 1 is validate. The first press resolves the typed ends with the operator, and
		// the second starts the list once both flags are set. An end that matches several choices
		// leaves its flag unset, so this helper only suits ends that match one choice.
		selectMenuItem(form, 1);
		waitFor("both ends chosen", () -> form.mDepartSelected && form.mArriveeSelected);
		selectMenuItem(form, 1);
		Intent list = started(form);
		// Fails early if validation started any screen other than the list.
		assertEquals(ItineraireListe.class.getName(), list.getComponent().getClassName());
		return list;
	}

	/** The rows of the list as shown: "time | summary". */
	static List<String> rows(ItineraireListe list) {
		List<String> rows = new ArrayList<String>();
		ListView view = list.getListView();
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			// Builds a fresh row view for each position with getView(i, null, view), so every row
			// of the adapter is read whether or not it is on screen. Example: "23h13 | 19 min - 1
			// correspondance".
			View row = view.getAdapter().getView(i, null, view);
			rows.add(((TextView) row.findViewById(R.id.textItineraireHeure)).getText() + " | "
					+ ((TextView) row.findViewById(R.id.textItineraireInfo)).getText());
		}
		return rows;
	}

	static ItineraireListe openList(Intent intent) throws Exception {
		ItineraireListe list = Robolectric.buildActivity(ItineraireListe.class, intent).setup().get();
		// Waits for at least one row, so a list that fails to load never returns.
		// siteDownOffersRetry builds its list directly for that reason.
		waitFor("trips listed", () -> list.getListAdapter() != null && list.getListAdapter().getCount() > 0);
		return list;
	}

	/** Runs a list action and waits for the list it loads anew. */
	static void reload(ItineraireListe list, Runnable action) throws Exception {
		// The adapter before the action is kept, and the wait only ends when a different adapter
		// with rows is set and the progress panel is hidden. An action that refilled the same
		// adapter would never end the wait.
		ListAdapter before = list.getListAdapter();
		action.run();
		waitFor("trips listed again", () -> list.getListAdapter() != before && list.getListAdapter().getCount() > 0
				&& !visible(list, R.id.progress_panel));
	}

	/**
	 * Strasbourg and Vialsace: a trip kept in the history by an earlier use, chosen in the form's
	 * trip history; returns the form, which has started the list.
	 */
	static Itineraire replayHistory(int city, String ville, String url, String from, String to) throws Exception {
		// One history line is "url>>from>>to". It is written before openForm so the form finds it
		// when it opens.
		write("historique_" + ville + ".dat", url + ">>" + from + ">>" + to + "\n");
		Itineraire form = openForm(city).get();
		waitFor("trip history shown", () -> visible(form, R.id.historiqueContainer));
		Spinner history = (Spinner) form.findViewById(R.id.historiqueSpinner);
		// The spinner shows the placeholder, then "from vers to" for the one saved line.
		assertEquals(Arrays.asList(CHOOSE, from + " vers " + to), items(history.getAdapter()));
		// Choosing the saved trip makes the form start the list with the saved URL as its
		// "adresse" extra.
		select(history, 1);
		return form;
	}

	static Intent started(Activity a) {
		// getNextStartedActivity takes the Intent off the shadow's queue, so a second call returns
		// the next one, or null when none is left (as checked after a failed validation).
		return shadowOf(a).getNextStartedActivity();
	}

	static ItineraireDetails openDetails(ItineraireListe list, int row) throws Exception {
		ListView view = list.getListView();
		// Position and id are both the row index; the click starts the details screen.
		view.performItemClick(view.getAdapter().getView(row, null, view), row, row);
		Intent intent = started(list);
		assertEquals(ItineraireDetails.class.getName(), intent.getComponent().getClassName());
		ItineraireDetails details = Robolectric.buildActivity(ItineraireDetails.class, intent).setup().get();
		// The details screen counts as loaded once its progress dialog is no longer showing.
		waitFor("steps shown", () -> !details.mProgressDialog.isShowing());
		return details;
	}

	/**
	 * One row per shown step line: hour view, text view, icon view. Index n picks the row, so
	 * step(d, 1) is the second line on screen.
	 */
	static final int[][] STEP_VIEWS = {
			{ R.id.itineraireDetailsLigne1Heure, R.id.itineraireDetailsLigne1Text, R.id.itineraireDetailsLigne1Img },
			{ R.id.itineraireDetailsLigne2Heure, R.id.itineraireDetailsLigne2Text, R.id.itineraireDetailsLigne2Img },
			{ R.id.itineraireDetailsLigne3Heure, R.id.itineraireDetailsLigne3Text, R.id.itineraireDetailsLigne3Img },
			{ R.id.itineraireDetailsLigne4Heure, R.id.itineraireDetailsLigne4Text, R.id.itineraireDetailsLigne4Img } };

	/** Step n as shown: "time | text", or null when its row is hidden. */
	static String step(ItineraireDetails d, int n) {
		// The text view's visibility decides whether the whole step counts as hidden.
		if (!visible(d, STEP_VIEWS[n][1]))
			return null;
		return text(d, STEP_VIEWS[n][0]) + " | " + text(d, STEP_VIEWS[n][1]);
	}

	static int icon(ItineraireDetails d, int n) {
		View img = d.findViewById(STEP_VIEWS[n][2]);
		// Gives the resource id the icon's background was created from, so it compares with
		// R.drawable ids; 0 when the icon is not visible.
		return img.getVisibility() == View.VISIBLE ? shadowOf(img.getBackground()).getCreatedFromResId() : 0;
	}

	/** Share: the dialog's yes copies the route; returns the clipboard's text. */
	static String share(ItineraireDetails details) {
		// The share item first asks for confirmation; only the positive button copies, and a toast
		// then reports success.
		selectMenuItem(details, ItineraireDetails.ID_ACTION_SHARE);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(details.getString(R.string.mes_shareItineraireDetails), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(details.getString(R.string.mes_shareItineraireDetailsSuccess), ShadowToast.getTextOfLatestToast());
		// Reads back through android.text.ClipboardManager, the same clipboard type this test
		// imports.
		return ((ClipboardManager) details.getSystemService(Activity.CLIPBOARD_SERVICE)).getText().toString();
	}

	/** Picks this hour in the list's time dialog. */
	static void setHour(ItineraireListe list, int hour, int minute) throws Exception {
		// Runs inside reload, so it returns only once the list has loaded for the new hour.
		reload(list, () -> {
			selectMenuItem(list, ItineraireListe.ID_ACTION_HEURESET);
			TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
			// updateTime sets the picker, and the positive button applies it as a user's OK would.
			picker.updateTime(hour, minute);
			picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
		});
	}

	/** Minutes from the given time to the time shown ("8h05"), over midnight if need be. */
	static int minutesAfter(LocalDateTime t, String shown) {
		// Takes the first word ("23h13") and splits it at "h" into hours and minutes.
		String[] hm = shown.split(" ")[0].split("h");
		int m = Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]) - (t.getHour() * 60 + t.getMinute());
		// Folds the difference into -720..719 so a time just past midnight counts as later.
		// Example: t 23:55, shown "0h05": 5 - 1435 = -1430; floorMod(-710, 1440) = 730; 730 - 720
		// = 10 minutes.
		return Math.floorMod(m + 720, 1440) - 720;
	}

	/** The date and time a Mulhouse search asks for, as the moment it was made. */
	static LocalDateTime asked(String url) {
		// Reads the day/month/year after "datedebut=". The minutes are taken as everything after
		// "&min=", so min must be the URL's last parameter. Example
		// "datedebut=05/03/2025&heure=8&min=5" gives 2025-03-05T08:05.
		String date = url.split("datedebut=")[1].split("&")[0];
		String[] dmy = date.split("/");
		return LocalDateTime.of(Integer.parseInt(dmy[2]), Integer.parseInt(dmy[1]), Integer.parseInt(dmy[0]),
				Integer.parseInt(url.split("&heure=")[1].split("&")[0]), Integer.parseInt(url.split("&min=")[1]));
	}

	// ------------------------------------------------------------------ jobs: Mulhouse

	/**
	 * Mulhouse: ends chosen among Soléa's choices, the type labels choosing the type of their own
	 * end, today and now, both histories, reset.
	 */
	@Test
	public void mulhouseFormChoosesBothEndsFromSoleaAndKeepsItsHistories() throws Exception {
		// lines of an earlier use saved with an empty address: skipped
		write("historique_Mulhouse.dat", ">>Gare Centrale>>Zoo\n");
		// Both histories hold only empty-address lines, so the trip history stays hidden (checked
		// on the next lines).
		write("historique_stop_Mulhouse.dat", ">>Zoo - (Arrêt)\n");
		ActivityController<Itineraire> controller = openForm(MULHOUSE);
		Itineraire form = controller.get();
		assertFalse(visible(form, R.id.historiqueContainer));
		type(form, R.id.depart, "gare");
		TextView lieu = (TextView) form.findViewById(R.id.itiTypeArriveeLi);
		// Clicking the arrival's place label bolds it and unbolds the arrival's stop label. The
		// departure's stop label stays bold, so each end keeps its own type.
		lieu.performClick();
		assertEquals(Typeface.DEFAULT_BOLD, lieu.getTypeface());
		assertEquals(Typeface.DEFAULT, ((TextView) form.findViewById(R.id.itiTypeArriveeAr)).getTypeface());
		assertEquals(Typeface.DEFAULT_BOLD, ((TextView) form.findViewById(R.id.itiTypeDepartAr)).getTypeface());
		type(form, R.id.arrivee, "zoo");
		// The first validate: "zoo" matches one choice and is written back into its field, while
		// "gare" shows the departure spinner with its choices.
		selectMenuItem(form, 1);
		Spinner depart = (Spinner) form.findViewById(R.id.departSpinner);
		waitFor("choices", () -> depart.getVisibility() == View.VISIBLE && form.mArriveeSelected);
		assertEquals(Arrays.asList(CHOOSE, "Gare Centrale", "Gare de Dornach", "Aucun ne convient"), items(depart.getAdapter()));
		assertEquals("Parc Zoologique", text(form, R.id.arrivee));
		select(depart, 1);
		// Taken just before the second validate so the time the URL asks for can be checked within
		// five minutes.
		LocalDateTime now = LocalDateTime.now();
		selectMenuItem(form, 1);
		Intent list = started(form);
		String url = list.getStringExtra("adresse");
		// start_type and end_type follow the labels chosen above (stop at the start, place at the
		// end).
		assertTrue(url, url.startsWith("http://www.solea.info/arret.html?itineraire=1&geo_itineraire_action=etape2"
				+ "&start_type=Ar&end_type=Li&start_no_rue=&end_no_rue=&start=GC&end=ZOOL&choix=D&datedebut="));
		assertTrue(url, Math.abs(Duration.between(now, asked(url)).toMinutes()) <= 5);
		assertEquals("Gare Centrale", list.getStringExtra("depart"));
		// The arrival extra carries its type suffix, while the departure chosen in the spinner has
		// none.
		assertEquals("Parc Zoologique - (Lieu public)", list.getStringExtra("arrivee"));

		// Pausing and resuming plays the return from the list; the form then shows the histories
		// it has just saved.
		controller.pause().resume(); // back from the list
		waitFor("trip history", () -> visible(form, R.id.historiqueContainer) && visible(form, R.id.departHisto));
		Spinner history = (Spinner) form.findViewById(R.id.historiqueSpinner);
		assertEquals(Arrays.asList(CHOOSE, "Gare Centrale vers Parc Zoologique - (Lieu public)"), items(history.getAdapter()));
		select(history, 1);
		// Choosing the saved trip starts the list again with exactly the URL of the first search.
		assertEquals(url, started(form).getStringExtra("adresse"));

		// The first click switches the departure from the spinner of choices back to the text
		// field; the second opens the saved-stop spinner.
		form.findViewById(R.id.departHisto).performClick(); // from the choices back to the text
		assertTrue(visible(form, R.id.depart));
		form.findViewById(R.id.departHisto).performClick();
		assertEquals(Arrays.asList(CHOOSE, "Gare Centrale - (Arrêt)", "Parc Zoologique - (Lieu public)"),
				items(depart.getAdapter()));
		// Position 2 on each end picks the other saved stop, so the trip is reversed, and the
		// types in the URL swap with it.
		select(depart, 2);
		form.findViewById(R.id.arriveHisto).performClick();
		Spinner arrivee = (Spinner) form.findViewById(R.id.arriveeSpinner);
		assertEquals(Arrays.asList(CHOOSE, "Parc Zoologique - (Lieu public)", "Gare Centrale - (Arrêt)"),
				items(arrivee.getAdapter()));
		select(arrivee, 2);
		selectMenuItem(form, 1);
		assertTrue(started(form).getStringExtra("adresse")
				.contains("&start_type=Li&end_type=Ar&start_no_rue=&end_no_rue=&start=ZOOL&end=GC&"));

		// Menu item 2 resets the form: it hides both histories and deletes both history files.
		selectMenuItem(form, 2);
		waitFor("histories reset", () -> !visible(form, R.id.historiqueContainer) && !visible(form, R.id.departHisto)
				&& !appFile("historique_Mulhouse.dat").exists() && !appFile("historique_stop_Mulhouse.dat").exists());
	}

	/** Mulhouse: the trips of the search, another time, the way back, now again. */
	@Test
	public void mulhouseListShowsTheTripsAtTheChosenTimeBothWays() throws Exception {
		Itineraire form = openForm(MULHOUSE).get();
		type(form, R.id.depart, "republique");
		type(form, R.id.arrivee, "zoo");
		Intent intent = search(form);
		LocalDateTime now = LocalDateTime.now();
		ItineraireListe list = openList(intent);
		assertEquals("République - (Arrêt)", text(list, R.id.titleItineraireListeDetails1));
		assertEquals("vers Zoo - (Arrêt)", text(list, R.id.titleItineraireListeDetails2));
		List<String> rows = rows(list);
		// The search gives three trips; the first must leave within -5 to 24 minutes of when it
		// was made.
		assertEquals(3, rows.size());
		assertTrue(rows.toString(), rows.get(0).endsWith("min - 1 correspondance"));
		int wait = minutesAfter(now, rows.get(0));
		assertTrue(rows.toString(), wait >= -5 && wait < 25);

		// At 23:00 the times are fixed, so the whole list is checked row by row.
		setHour(list, 23, 0);
		assertEquals(Arrays.asList("23h13 | 19 min - 1 correspondance", "23h23 | 24 min - 1 correspondance",
				"23h43 | 19 min - 1 correspondance"), rows(list));

		// Inverting the route swaps both titles and loads the trips of the way back at the same
		// hour.
		reload(list, () -> selectMenuItem(list, ItineraireListe.ID_ACTION_INVERTROUTE));
		assertEquals("Zoo - (Arrêt)", text(list, R.id.titleItineraireListeDetails1));
		assertEquals("vers République - (Arrêt)", text(list, R.id.titleItineraireListeDetails2));
		assertEquals(Arrays.asList("23h05 | 22 min - 1 correspondance", "23h20 | 17 min - 1 correspondance",
				"23h35 | 22 min - 1 correspondance"), rows(list));

		reload(list, () -> selectMenuItem(list, ItineraireListe.ID_ACTION_REFRESH));
		// Refresh goes back to the current time. Measured from five minutes ahead, -5..24 accepts
		// a first departure from now to 29 minutes later.
		wait = minutesAfter(LocalDateTime.now().plusMinutes(5), rows(list).get(0));
		assertTrue(rows(list).toString(), wait >= -5 && wait < 25);
	}

	/** Mulhouse: a trip's steps with their vehicles, and the route copied to the clipboard. */
	@Test
	public void mulhouseDetailsShowTheStepsAndCopyTheRoute() throws Exception {
		Itineraire form = openForm(MULHOUSE).get();
		type(form, R.id.depart, "republique");
		type(form, R.id.arrivee, "zoo");
		ItineraireListe list = openList(search(form));
		setHour(list, 23, 0);
		// Row 0 at 23:00 is the 23h13 trip, whose steps follow.
		ItineraireDetails details = openDetails(list, 0);
		assertEquals("23:13 | Prendre le Tram 1 à République en direction de Nordfeld\n23:16. Descendre à Porte Jeune",
				step(details, 1));
		assertEquals(R.drawable.solea_tram, icon(details, 1));
		// A change of vehicle shows as its own step line with an empty hour.
		assertEquals(" | Correspondance", step(details, 2));
		assertEquals("23:20 | Prendre le bus C4 à Porte Jeune en direction de Zoo\n23:32. Descendre à Zoo", step(details, 3));
		assertEquals(R.drawable.solea_bus, icon(details, 3));
		assertEquals("République - (Arrêt)", text(details, R.id.titleItineraireDetailsDetails1));
		String copy = share(details);
		assertTrue(copy, copy.startsWith("Next Transport - itinéraire:\nRépublique - (Arrêt)\nvers Zoo - (Arrêt)\n\n"));
		assertTrue(copy, copy.contains("23:20\nPrendre le bus C4 à Porte Jeune en direction de Zoo\n23:32. Descendre à Zoo\n"));
		// access is Lyon's alone: a Mulhouse trip offers no check-access item
		MenuBuilder menu = new MenuBuilder(details);
		details.onCreateOptionsMenu(menu);
		assertNull(menu.findItem(ItineraireDetails.ID_ACTION_CHECK_ACCESS));
	}

	// ------------------------------------------------------------------ jobs: Strasbourg

	/**
	 * Strasbourg and Vialsace: the form is shown unavailable (Validate finds no stop in its hidden
	 * fields); its trip history replays a search; reset.
	 */
	@Test
	public void strasbourgAndVialsaceFormsAreUnavailableButReplayAndResetTheirTripHistory() throws Exception {
		int[] cities = { STRASBOURG, VIALSACE };
		String[][] searches = { { "Strasbourg", STRASBOURG_URL, ILK }, { "Vialsace", VIALSACE_URL, COL } };
		// Both cities run the same steps, each with its own history file, URL and arrival.
		for (int i = 0; i < cities.length; i++) {
			String ville = searches[i][0];
			Itineraire form = replayHistory(cities[i], ville, searches[i][1], HDF, searches[i][2]);
			// Takes the Intent the history selection started, so the queue is empty before
			// validate is tried below.
			Intent list = started(form);
			assertEquals(ItineraireListe.class.getName(), list.getComponent().getClassName());
			assertEquals(searches[i][1], list.getStringExtra("adresse"));
			assertEquals(HDF, list.getStringExtra("depart"));
			assertEquals(searches[i][2], list.getStringExtra("arrivee"));
			assertEquals(ville, list.getStringExtra("optionville"));
			// The unavailable notice shows in place of the departure and arrival fields.
			assertTrue(visible(form, R.id.indispoText));
			assertFalse(visible(form, R.id.departContainer));
			assertFalse(visible(form, R.id.arriveeContainer));
			// Clears earlier dialogs so the wait below can only end on a dialog from this
			// validation.
			ShadowAlertDialog.reset();
			selectMenuItem(form, 1);
			waitFor("no stop for the hidden fields", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
			assertEquals(form.getString(R.string.mes_ConnexionErrorRetry),
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			// The failed validation started nothing.
			assertNull(started(form));
			selectMenuItem(form, 2);
			waitFor("history reset", () -> !visible(form, R.id.historiqueContainer)
					&& !appFile("historique_" + ville + ".dat").exists());
		}
	}

	/** Strasbourg: tram trips of the replayed search, another time, the way back, now again. */
	@Test
	public void strasbourgListShowsTheTripsAtTheChosenTimeBothWays() throws Exception {
		ItineraireListe list = openList(started(replayHistory(STRASBOURG, "Strasbourg", STRASBOURG_URL, HDF, ILK)));
		assertEquals(HDF, text(list, R.id.titleItineraireListeDetails1));
		assertEquals("vers " + ILK, text(list, R.id.titleItineraireListeDetails2));
		// Trips start at 8h05, the hour the saved URL asks for (lHeure=8, laMinute=5), and then
		// run every six minutes.
		assertEquals(Arrays.asList("8h05 | 16 min - trajet direct", "8h11 | 16 min - trajet direct",
				"8h17 | 16 min - trajet direct"), rows(list));
		setHour(list, 23, 0);
		assertEquals("23h05 | 16 min - trajet direct", rows(list).get(0));
		reload(list, () -> selectMenuItem(list, ItineraireListe.ID_ACTION_INVERTROUTE));
		assertEquals(ILK, text(list, R.id.titleItineraireListeDetails1));
		assertEquals(Arrays.asList("23h00 | 16 min - trajet direct", "23h06 | 16 min - trajet direct",
				"23h12 | 16 min - trajet direct"), rows(list));
		reload(list, () -> selectMenuItem(list, ItineraireListe.ID_ACTION_REFRESH));
		int wait = minutesAfter(LocalDateTime.now().plusMinutes(5), rows(list).get(0));
		// After a refresh, -5..6 from five minutes ahead accepts a first tram from now to 11
		// minutes later.
		assertTrue(rows(list).toString(), wait >= -5 && wait < 7);
	}

	/** Strasbourg: the route sheet of a trip (CTS page) and its copy. */
	@Test
	public void strasbourgDetailsShowTheRouteSheetAndCopyIt() throws Exception {
		ItineraireListe list = openList(started(replayHistory(STRASBOURG, "Strasbourg", STRASBOURG_URL, HDF, ILK)));
		ItineraireDetails details = openDetails(list, 1);
		// The first step line has a blank hour made of two spaces and names the starting stop.
		assertEquals("  | Vous partez de l'arrêt " + HDF + "\n", step(details, 1));
		assertEquals("8:11 | A l'arrêt : " + HDF + "\n\nPrenez la ligne : A\nDirection : " + ILK
				+ "\nDescendez à l'arrêt : " + ILK + "\nDurée : 16 min\n", step(details, 2));
		assertEquals(R.drawable.vialsace_tram, icon(details, 2));
		// The route has two step lines, so the next row is hidden.
		assertNull(step(details, 3));
		assertTrue(share(details).contains("8:11\nA l'arrêt : " + HDF + "\n\nPrenez la ligne : A\n"));
	}

	// ------------------------------------------------------------------ jobs: Vialsace

	/** Vialsace: tram and train trips with a change, another time, the way back, now again. */
	@Test
	public void vialsaceListShowsTheTripsAtTheChosenTimeBothWays() throws Exception {
		ItineraireListe list = openList(started(replayHistory(VIALSACE, "Vialsace", VIALSACE_URL, HDF, COL)));
		assertEquals(Arrays.asList("8h28 | 39 min - 1 correspondance", "8h58 | 39 min - 1 correspondance",
				"9h28 | 39 min - 1 correspondance"), rows(list));
		setHour(list, 23, 0);
		assertEquals("23h28 | 39 min - 1 correspondance", rows(list).get(0));
		reload(list, () -> selectMenuItem(list, ItineraireListe.ID_ACTION_INVERTROUTE));
		assertEquals(COL, text(list, R.id.titleItineraireListeDetails1));
		assertEquals("vers " + HDF, text(list, R.id.titleItineraireListeDetails2));
		// The way back at 23:00 keeps the departure time but takes 43 minutes instead of 39.
		assertEquals("23h28 | 43 min - 1 correspondance", rows(list).get(0));
		reload(list, () -> selectMenuItem(list, ItineraireListe.ID_ACTION_REFRESH));
		int wait = minutesAfter(LocalDateTime.now().plusMinutes(5), rows(list).get(0));
		// The window runs to 34 minutes from five minutes ahead.
		assertTrue(rows(list).toString(), wait >= -5 && wait < 35);
	}

	/** Vialsace: the route sheet (regional page, with each line's network) and its copy. */
	@Test
	public void vialsaceDetailsShowTheRouteSheetAndCopyIt() throws Exception {
		ItineraireListe list = openList(started(replayHistory(VIALSACE, "Vialsace", VIALSACE_URL, HDF, COL)));
		ItineraireDetails details = openDetails(list, 0);
		// Each regional step also names the line's network after the line.
		assertEquals("  | Vous partez de l'arrêt " + HDF + "\n", step(details, 1));
		assertEquals("8:28 | A l'arrêt : " + HDF + "\n\nPrenez la ligne : A\nRéseau : CTS\nDirection : "
				+ "Hautepierre Maillon (Strasbourg)\nDescendez à l'arrêt : Gare Centrale (Strasbourg)\nDurée : 4 min\n",
				step(details, 2));
		assertEquals(R.drawable.vialsace_tram, icon(details, 2));
		assertEquals("8:35 | A l'arrêt : Gare Centrale (Strasbourg)\n\nPrenez la ligne : TER 200\nRéseau : TER Alsace\n"
				+ "Direction : Mulhouse Gare (Mulhouse)\nDescendez à l'arrêt : " + COL + "\nDurée : 32 min\n", step(details, 3));
		assertEquals(R.drawable.vialsace_ter, icon(details, 3));
		String copy = share(details);
		assertTrue(copy, copy.startsWith("Next Transport - itinéraire:\n" + HDF + "\nvers " + COL + "\n\n"));
		assertTrue(copy, copy.contains("8:35\nA l'arrêt : Gare Centrale (Strasbourg)\n\nPrenez la ligne : TER 200\n"));
	}

	// ------------------------------------------------------------------ rules and mended faults

	/** A Mulhouse arrival with several choices is picked in its own spinner (it used to fail). */
	@Test
	public void mulhouseArrivalAmongSeveralChoicesIsPickedInItsSpinner() throws Exception {
		Itineraire form = openForm(MULHOUSE).get();
		type(form, R.id.depart, "republique");
		type(form, R.id.arrivee, "gare");
		selectMenuItem(form, 1);
		Spinner arrivee = (Spinner) form.findViewById(R.id.arriveeSpinner);
		waitFor("arrival choices", () -> arrivee.getVisibility() == View.VISIBLE && form.mDepartSelected);
		assertEquals(Arrays.asList(CHOOSE, "Gare Centrale", "Gare de Dornach", "Aucun ne convient"), items(arrivee.getAdapter()));
		// Position 3, "Aucun ne convient", leaves the arrival unselected.
		select(arrivee, 3);
		assertFalse(form.mArriveeSelected);
		// "Gare de Dornach" completes the arrival; the departure is already resolved, so one
		// validate starts the list.
		select(arrivee, 2);
		selectMenuItem(form, 1);
		Intent list = started(form);
		assertTrue(list.getStringExtra("adresse").contains("&start=RE&end=GD&"));
		assertEquals("Gare de Dornach", list.getStringExtra("arrivee"));
	}

	/** No trip between the stops: the list shows its one "no trip" row (Soléa and vialsace.eu pages). */
	@Test
	public void noTripGivesTheNoTripRow() throws Exception {
		Itineraire form = openForm(MULHOUSE).get();
		type(form, R.id.depart, "musees");
		type(form, R.id.arrivee, "zoo");
		ItineraireListe list = openList(search(form));
		// The list shows one row: an empty time " - " and the mes_noTrajet text.
		assertEquals(Arrays.asList(" -  | " + list.getString(R.string.mes_noTrajet)), rows(list));
		// The Vialsace search is replayed with its arrival point changed to a stop with no trip.
		list = openList(started(replayHistory(VIALSACE, "Vialsace", VIALSACE_URL.replace("COLMAR%2BGARE$68000$COL",
				"RIBEAUVILLE%2BMAIRIE$68150$RIB"), HDF, "Ribeauvillé Mairie (Ribeauvillé)")));
		assertEquals(Arrays.asList(" -  | " + list.getString(R.string.mes_noTrajet)), rows(list));
	}

	/** The operator's site is down: the stop lookup and the list offer to retry; the list's retry loads it. */
	@Test
	public void siteDownOffersRetry() throws Exception {
		Itineraire form = openForm(MULHOUSE).get();
		type(form, R.id.depart, "republique");
		type(form, R.id.arrivee, "zoo");
		// siteDown comes from the base class; after it, the stop lookup fails and offers a retry.
		siteDown();
		selectMenuItem(form, 1);
		waitFor("retry offered", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(form.getString(R.string.mes_ConnexionErrorRetry),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Once the property standin.data is cleared, the search that follows succeeds, so a failed
		// lookup leaves the form usable.
		System.clearProperty("standin.data");
		Intent intent = search(form);
		siteDown();
		// Built directly, without openList, because that helper waits for rows that never come
		// here.
		ItineraireListe list = Robolectric.buildActivity(ItineraireListe.class, intent).setup().get();
		waitFor("retry offered", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
						.equals(list.getString(R.string.mes_ConnexionErrorRetryOrChangeHour)));
		// The failed load leaves the list empty behind its retry dialog.
		assertEquals(0, list.getListAdapter().getCount());
		System.clearProperty("standin.data");
		// The positive button retries the load, which now succeeds with the three trips.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("trips listed", () -> list.getListAdapter().getCount() == 3);
	}
}
