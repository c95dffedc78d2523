/*
 * Robolectric tests that drive the Lyon itinerary screens the way a user would: the form with its
 * downloaded stop list, autocompletion and history files, the list of trips, and a trip's details.
 * The static helpers chain into one flow. openForm reaches the form from the home grid,
 * answerDownload and pick fill it, validate returns the list's intent, and search does all of
 * these, so other tests can build the list from a real form. Histories live as files under
 * .Next_Transport on external storage, and lines reads them back. Each asynchronous step is
 * awaited with waitFor on a condition the user could see.
 */
package torrelor.app.NextTransport.itineraires;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import torrelor.app.NextTransport.NeTrMain;
import torrelor.app.NextTransport.NeTrMainTest;
import torrelor.app.NextTransport.R;
import torrelor.app.NextTransport.StandInTest;

/** Lyon itineraries: the form (autocompletion, histories), the list of trips, a trip's details. */
@RunWith(RobolectricTestRunner.class)
public class ItineraireLyonTest extends StandInTest {

	/**
	 * Base of every adresse extra; the tests append the depart/arrivee names and values to it, and
	 * each list below expects three rows.
	 */
	static final String SEARCH = "http://proxy.example/NeTr/Parser_Lyon.php?nbItineraires=3";
	/**
	 * Stop ids URL-encoded as they appear in the adresse (%3A is ':'); the stop history holds them
	 * decoded, as the regex at the end of the first test shows.
	 */
	static final String BELLECOUR = "stop_area%3ATCL%3ASA%3A30103", PART_DIEU = "stop_area%3ATCL%3ASA%3A30202";

	/**
	 * Downloaded stop list and history files are all looked up by name in this one directory.
	 */
	static File file(String name) {
		return new File(Environment.getExternalStorageDirectory() + "/.Next_Transport/" + name);
	}

	/**
	 * A missing file reads as an empty list. That lets waitFor check a size before the app has
	 * written the file, and lets a deleted history count as empty instead of throwing.
	 */
	static List<String> lines(String name) throws Exception {
		return file(name).exists() ? Files.readAllLines(file(name).toPath(), StandardCharsets.UTF_8)
				: new ArrayList<String>();
	}

	/** NeTrMain, Lyon (the first city), grid entry Itinéraire: the form's controller. */
	static ActivityController<Itineraire> openForm() {
		NeTrMain home = NeTrMainTest.start();
		GridView grid = (GridView) home.findViewById(R.id.menuGridView);
		// The click only records the started activity; the form is then built from that very
		// intent so it gets whatever extras home put in.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		return Robolectric.buildActivity(Itineraire.class, shadowOf(home).getNextStartedActivity()).setup();
	}

	/** Answers the download dialog of the stop list, and waits for the suggestions when yes. */
	static void answerDownload(Itineraire form, int message, boolean yes) throws Exception {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Checking the message tells the download offer apart from the update offer, which the
		// same helper answers.
		assertEquals(form.getString(message), shadowOf(dialog).getMessage().toString());
		dialog.getButton(yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
		// Runs the button's handler, which was posted to the main looper.
		ShadowLooper.idleMainLooper();
		final AutoCompleteTextView depart = (AutoCompleteTextView) form.findViewById(R.id.depart);
		// Only a yes downloads; after a no the adapter stays null, as the stop-list test asserts.
		if (yes)
			waitFor("suggestions", () -> depart.getAdapter() != null);
	}

	/** Types the start of a name in a stop field and taps that stop in the suggestions. */
	static void pick(Itineraire form, int field, final String typed, String name) throws Exception {
		final AutoCompleteTextView text = (AutoCompleteTextView) form.findViewById(field);
		text.requestFocus();
		text.setText(typed);
		// Waits until every suggestion contains the typed text, so a result of an earlier filter
		// (e.g. for the other field) is not tapped by mistake.
		waitFor("suggestions for " + typed, () -> text.getAdapter().getCount() > 0
				&& items(text.getAdapter()).stream().allMatch(s -> s.contains(typed)));
		text.showDropDown();
		// the drop-down list under the field, where the user taps a stop
		ListPopupWindow popup = ReflectionHelpers.getField(text, "mPopup");
		// Position of the full name among the suggestions, e.g. "Bellecour" among those for
		// "Bell".
		popup.performItemClick(items(text.getAdapter()).indexOf(name));
		assertEquals(name, text.getText().toString());
	}

	/** Validates the form; returns the started ItineraireListe intent. */
	static Intent validate(Itineraire form) throws Exception {
		// Menu item 1 is the form's validate action in the tests below.
		selectMenuItem(form, 1);
		Intent list = shadowOf(form).getNextStartedActivity();
		assertEquals(ItineraireListe.class.getName(), list.getComponent().getClassName());
		return list;
	}

	/** The form's whole search from one stop to another, both picked in the autocompletion list. */
	public static Intent search(String depart, String arrivee) throws Exception {
		Itineraire form = openForm().get();
		answerDownload(form, R.string.mes_downloadAutoCompleteDb, true);
		// Types the first four characters, e.g. "Bell" for "Bellecour", then taps the full name.
		pick(form, R.id.depart, depart.substring(0, 4), depart);
		pick(form, R.id.arrivee, arrivee.substring(0, 4), arrivee);
		// Each picked stop adds one line to the stop history; validating before both are written
		// would race the saving.
		waitFor("stops kept", () -> lines("historique_stop_Lyon.dat").size() == 2);
		return validate(form);
	}

	static String row(ListView list, int i) {
		// One row as "time info", e.g. "10:04 24 min - 1 correspondance".
		View v = list.getAdapter().getView(i, null, list);
		return ((TextView) v.findViewById(R.id.textItineraireHeure)).getText() + " "
				+ ((TextView) v.findViewById(R.id.textItineraireInfo)).getText();
	}

	/** Waits for a list other than the one before, with n rows; returns them. */
	static List<String> reloaded(final ItineraireListe list, final Object before, int n) throws Exception {
		// The adapter must differ by identity from the one before and the progress panel must be
		// hidden, so old rows are never read as new ones; null for before accepts the first list.
		waitFor(n + " trips listed", () -> list.getListAdapter() != before && list.getListAdapter().getCount() == n
				&& list.findViewById(R.id.progress_panel).getVisibility() == View.INVISIBLE);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < n; i++)
			rows.add(row(list.getListView(), i));
		return rows;
	}

	/** Sets the departure time in the list's time picker; returns the list shown before. */
	static Object setTime(ItineraireListe list, int hour, int minute) {
		// Captured before the picker so the caller can pass it to reloaded and wait for a new
		// list.
		Object before = list.getListAdapter();
		selectMenuItem(list, ItineraireListe.ID_ACTION_HEURESET);
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		return before;
	}

	static String title(Activity a, int first, int second) {
		// The two title views joined by a space, e.g. "Bellecour vers Part-Dieu".
		return ((TextView) a.findViewById(first)).getText() + " " + ((TextView) a.findViewById(second)).getText();
	}

	@Test
	public void formPicksStopsFromTheAutocompletionListAndKeepsHistories() throws Exception {
		ActivityController<Itineraire> controller = openForm();
		Itineraire form = controller.get();
		answerDownload(form, R.string.mes_downloadAutoCompleteDb, true);
		// A yes leaves the downloaded stop list on disk.
		assertTrue(file("autocompletion_-_Lyon.dat").exists());
		pick(form, R.id.depart, "Bell", "Bellecour");
		pick(form, R.id.arrivee, "Part", "Part-Dieu");
		waitFor("stops kept", () -> lines("historique_stop_Lyon.dat").size() == 2);
		Intent list = validate(form);
		// Names go in plainly, stop ids encoded; the same string is expected as the history's
		// first field.
		String url = SEARCH + "&depart=Bellecour&departValue=" + BELLECOUR + "&arrivee=Part-Dieu&arriveeValue="
				+ PART_DIEU;
		assertEquals(url, list.getStringExtra("adresse"));
		assertEquals("Part-Dieu", list.getStringExtra("arrivee"));
		// A search history line is the url, then departure and arrival, joined by ">>".
		assertEquals(Arrays.asList(url + ">>Bellecour>>Part-Dieu"), lines("historique_Lyon.dat"));

		// back on the form: the search history replays the search
		controller.pause().resume();
		Spinner history = (Spinner) form.findViewById(R.id.historiqueSpinner);
		waitFor("search history", () -> form.findViewById(R.id.historiqueContainer).getVisibility() == View.VISIBLE);
		// Entry 0 is the "-- Choisir --" placeholder; a search reads "departure vers arrival".
		assertEquals(Arrays.asList("-- Choisir --", "Bellecour vers Part-Dieu"), items(history.getAdapter()));
		// Choosing entry 1 starts the list again with the stored url, without validating.
		history.setSelection(1);
		ShadowLooper.idleMainLooper();
		assertEquals(url, shadowOf(form).getNextStartedActivity().getStringExtra("adresse"));

		// after the list, a new departure from the suggestions, the arrival from the stop history
		pick(form, R.id.depart, "Char", "Charpennes");
		waitFor("stop kept", () -> lines("historique_stop_Lyon.dat").size() == 3);
		// The history button opens the arrival spinner with the kept stops.
		form.findViewById(R.id.arriveHisto).performClick();
		Spinner arrivals = (Spinner) form.findViewById(R.id.arriveeSpinner);
		// The newest stop comes first here, while the file itself lists them as Bellecour,
		// Charpennes, Part-Dieu.
		assertEquals(Arrays.asList("-- Choisir --", "Charpennes", "Part-Dieu", "Bellecour"),
				items(arrivals.getAdapter()));
		// Index 3 is Bellecour, so the new search goes from Charpennes to Bellecour.
		arrivals.setSelection(3);
		ShadowLooper.idleMainLooper();
		assertEquals(SEARCH + "&depart=Charpennes&departValue=stop_area%3ATCL%3ASA%3A30107&arrivee=Bellecour"
				+ "&arriveeValue=" + BELLECOUR, validate(form).getStringExtra("adresse"));
		// The replayed search is not added again; only the new one makes a second line.
		assertEquals(2, lines("historique_Lyon.dat").size());
		// Joining the lines and removing each "id>>" leaves only the stop names.
		assertEquals("Bellecour>>Charpennes>>Part-Dieu", String.join(">>", lines("historique_stop_Lyon.dat"))
				.replaceAll("stop_area:TCL:SA:\\d+>>", ""));

		// reset
		selectMenuItem(form, 2);
		waitFor("histories reset", () -> !file("historique_Lyon.dat").exists() && !file("historique_stop_Lyon.dat").exists()
				&& form.findViewById(R.id.historiqueContainer).getVisibility() == View.GONE);
		assertEquals(View.GONE, form.findViewById(R.id.departHisto).getVisibility());
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void listShowsTheTripsAtTheChosenTimeInvertsAndRefreshes() throws Exception {
		ItineraireListe list = Robolectric.buildActivity(ItineraireListe.class, search("Bellecour", "Part-Dieu")).setup().get();
		assertEquals("Bellecour vers Part-Dieu", title(list, R.id.titleItineraireListeDetails1,
				R.id.titleItineraireListeDetails2));
		// The first load runs at the current time, so only the row format is checked.
		for (String row : reloaded(list, null, 3))
			assertTrue(row, row.matches("\\d\\d:\\d\\d .+ - 1 correspondance"));

		// A departure at 10:02 gives trips from 10:04 onwards.
		assertEquals(Arrays.asList("10:04 24 min - 1 correspondance", "10:24 16 min - 1 correspondance",
				"10:34 18 min - 1 correspondance"), reloaded(list, setTime(list, 10, 2), 3));

		Object before = list.getListAdapter();
		// Inverting swaps the title at once and loads the reverse trips.
		selectMenuItem(list, ItineraireListe.ID_ACTION_INVERTROUTE);
		assertEquals("Part-Dieu vers Bellecour", title(list, R.id.titleItineraireListeDetails1,
				R.id.titleItineraireListeDetails2));
		assertEquals(Arrays.asList("10:09 18 min - 1 correspondance", "10:21 16 min - 1 correspondance",
				"10:33 24 min - 1 correspondance"), reloaded(list, before, 3));

		// inverted twice at once, three times over: the trips of the route shown, each once
		for (int i = 0; i < 3; i++) {
			before = list.getListAdapter();
			selectMenuItem(list, ItineraireListe.ID_ACTION_INVERTROUTE);
			selectMenuItem(list, ItineraireListe.ID_ACTION_INVERTROUTE);
			assertEquals(Arrays.asList("10:09 18 min - 1 correspondance", "10:21 16 min - 1 correspondance",
					"10:33 24 min - 1 correspondance"), reloaded(list, before, 3));
		}

		// Computed before and after the refresh, so a 5-minute boundary crossed meanwhile still
		// passes.
		String soon = soon();
		before = list.getListAdapter();
		selectMenuItem(list, ItineraireListe.ID_ACTION_REFRESH);
		reloaded(list, before, 3);
		// The time parameters are the tail of the address, so everything from &DepartHeure on is
		// compared.
		String time = list.mAdresse.substring(list.mAdresse.indexOf("&DepartHeure"));
		assertTrue(time, time.equals(soon) || time.equals(soon()));
	}

	/** The time parameters of a search 5 minutes from now. */
	static String soon() {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MINUTE, 5);
		// Rounds down to a multiple of 5 after adding 5 minutes, e.g. 10:57 gives 11:02, so
		// "&DepartHeure=11&DepartMinute=0"; the hour is not zero-padded.
		return "&DepartHeure=" + c.get(Calendar.HOUR_OF_DAY) + "&DepartMinute=" + c.get(Calendar.MINUTE) / 5 * 5;
	}

	/** The text of a view of the details, "" when it is hidden. */
	static String shown(Activity a, int id) {
		TextView v = (TextView) a.findViewById(id);
		// Hidden views read as "", so the expected steps can use "" for a step with no time or no
		// step at all.
		return v.getVisibility() == View.VISIBLE ? v.getText().toString() : "";
	}

	/** The id of a view of step i (0 for the first) of the details. */
	static int step(Activity a, int i, String view) {
		// For i = 0 and "Heure" this looks up itineraireDetailsLigne1Heure.
		return a.getResources().getIdentifier("itineraireDetailsLigne" + (i + 1) + view, "id", a.getPackageName());
	}

	static int icon(Activity a, int id) {
		View v = a.findViewById(id);
		// The drawable resource of a visible icon, 0 when hidden; this lets a missing icon be
		// compared with 0.
		return v.getVisibility() == View.VISIBLE ? shadowOf(v.getBackground()).getCreatedFromResId() : 0;
	}

	@Test
	public void detailsShowTheStepsOfATripAndCopyIt() throws Exception {
		ItineraireListe list = Robolectric.buildActivity(ItineraireListe.class, search("Bellecour", "Part-Dieu")).setup().get();
		reloaded(list, null, 3);
		// Setting 10:02 makes the first row the 10:04 trip whose steps are checked.
		reloaded(list, setTime(list, 10, 2), 3);
		ListView rows = list.getListView();
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(ItineraireDetails.class.getName(), intent.getComponent().getClassName());
		ActivityController<ItineraireDetails> controller = Robolectric.buildActivity(ItineraireDetails.class, intent).setup();
		ItineraireDetails details = controller.get();
		waitFor("steps shown", () -> !shown(details, R.id.itineraireDetailsLigne1Heure).isEmpty());
		assertEquals("Bellecour vers Part-Dieu", title(details, R.id.titleItineraireDetailsDetails1,
				R.id.titleItineraireDetailsDetails2));
		String metro = "A l'arrêt : Bellecour\nPrendre la ligne : A\nDirection : Charpennes\n"
				+ "Descendre à l'arrêt : Hôtel de Ville - Louis Pradel à 10:07\nDurée : 3 min\n";
		String walk = "Correspondance à pied à Hôtel de Ville - Louis Pradel : 2 min";
		String bus = "A l'arrêt : Hôtel de Ville - Louis Pradel\nPrendre la ligne : C3\n"
				+ "Direction : Gare Part-Dieu Villette\nDescendre à l'arrêt : Part-Dieu à 10:28\nDurée : 10 min\n";
		// Metro, walk, bus, then a fourth step that shows nothing; the walk has no time.
		String[][] steps = { { "10:04", metro }, { "", walk }, { "10:18", bus }, { "", "" } };
		int[] icons = { R.drawable.tcl_metro, R.drawable.tcl_marche, R.drawable.tcl_bus, 0 };
		for (int i = 0; i < steps.length; i++) {
			assertEquals(steps[i][0], shown(details, step(details, i, "Heure")));
			assertEquals(steps[i][1], shown(details, step(details, i, "Text")));
			assertEquals(icons[i], icon(details, step(details, i, "Img")));
		}

		selectMenuItem(details, ItineraireDetails.ID_ACTION_SHARE);
		// The confirming dialog's yes copies the trip.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		ClipboardManager clipboard = (ClipboardManager) details.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copied text has the title on two lines, each step's text, and its mode line.
		assertEquals("Next Transport - itinéraire:\nBellecour\nvers Part-Dieu\n\n" + metro + "\nMétro : 10:04\n"
				+ "pied\nDurée : " + walk + "\n" + bus + "\nBus\n", clipboard.getText().toString());
		assertEquals(details.getString(R.string.mes_shareItineraireDetailsSuccess),
				ShadowToast.getTextOfLatestToast());

		// made again from its saved state (e.g. after the process was ended): the same trip
		ItineraireDetails again = controller.recreate().get();
		waitFor("steps shown again", () -> !shown(again, R.id.itineraireDetailsLigne1Heure).isEmpty());
		assertEquals(bus, shown(again, step(again, 2, "Text")));
	}

	/** A step of a mode that has no icon is shown without one. */
	@Test
	public void detailsShowAStepOfAModeWithoutIcon() throws Exception {
		// Line C3's mode is rewritten in the served copy of lignes.txt so its step has a mode with
		// no icon.
		File lignes = new File(serveCopy(), "itineraires/lyon/lignes.txt");
		Files.write(lignes.toPath(), new String(Files.readAllBytes(lignes.toPath()), StandardCharsets.UTF_8)
				.replace("C3|Bus|", "C3|Trolleybus|").getBytes(StandardCharsets.UTF_8));
		ItineraireListe list = Robolectric.buildActivity(ItineraireListe.class, search("Bellecour", "Part-Dieu")).setup().get();
		reloaded(list, setTime(list, 10, 2), 3);
		ListView rows = list.getListView();
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		ItineraireDetails details = Robolectric.buildActivity(ItineraireDetails.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		waitFor("steps shown", () -> !shown(details, R.id.itineraireDetailsLigne3Heure).isEmpty());
		assertEquals("10:18", shown(details, step(details, 2, "Heure")));
		assertTrue(shown(details, step(details, 2, "Text")).contains("Prendre la ligne : C3\n"));
		// The step's time and text still show; only the icon is hidden.
		assertEquals(0, icon(details, step(details, 2, "Img")));
	}

	@Test
	public void stopListIsDownloadedAgainOnlyWhenTheServerHasANewerOne() throws Exception {
		Itineraire form = openForm().get();
		// After a no, no stop list is loaded.
		answerDownload(form, R.string.mes_downloadAutoCompleteDb, false);
		assertNull(((AutoCompleteTextView) form.findViewById(R.id.depart)).getAdapter());
		// A new form offers the download again, and this time it is accepted.
		answerDownload(openForm().get(), R.string.mes_downloadAutoCompleteDb, true);

		// a file older than 7 days: the server's state decides; '0', it is as new as the server's
		File dat = file("autocompletion_-_Lyon.dat");
		// First line set to a date and the file made 30 days old, past the 7-day limit.
		age(dat, "//20240301", System.currentTimeMillis() - 30L * 24 * 3600 * 1000);
		// Cleared so that the null below proves this form offered no dialog.
		ShadowAlertDialog.reset();
		form = openForm().get();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(dat.exists());
		// The suggestions are loaded from the kept file.
		assertTrue(((AutoCompleteTextView) form.findViewById(R.id.depart)).getAdapter() != null);
		// An older date line and a modification time of 0 make the server's list newer.
		age(dat, "//20230101", 0);
		form = openForm().get();
		// the server has newer data: file and table deleted, download offered again
		assertFalse(dat.exists());
		answerDownload(form, R.string.mes_updateAutoCompleteDb, true);
		// The new file's first line carries the server's date.
		assertEquals("//20240301", lines(dat.getName()).get(0));
	}

	@Test
	public void typedStopsAreLookedUpAtTheOperatorAndChosenWhenSeveralMatch() throws Exception {
		Itineraire form = openForm().get();
		// With no stop list, the typed names are looked up when the form is validated.
		answerDownload(form, R.string.mes_downloadAutoCompleteDb, false);
		AutoCompleteTextView depart = (AutoCompleteTextView) form.findViewById(R.id.depart);
		AutoCompleteTextView arrivee = (AutoCompleteTextView) form.findViewById(R.id.arrivee);
		depart.setText("Fourvière");
		arrivee.setText("Hotel de Ville");
		selectMenuItem(form, 1);
		waitFor("stops looked up", () -> ShadowToast.getLatestToast() != null
				&& arrivee.getText().toString().equals("Hôtel de Ville - Louis Pradel"));
		// The departure, typed as "Fourvière", matches nothing, so a toast says so and the field
		// stays as typed.
		assertEquals(form.getString(R.string.mes_noStopFound), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, depart.getVisibility());

		depart.setText("Part-Dieu");
		selectMenuItem(form, 1);
		Spinner departs = (Spinner) form.findViewById(R.id.departSpinner);
		// Part-Dieu matches two stops, so a spinner offers both.
		waitFor("departure choices", () -> departs.getVisibility() == View.VISIBLE);
		assertEquals(Arrays.asList("-- Choisir --", "Part-Dieu", "Gare Part-Dieu Villette"),
				items(departs.getAdapter()));
		departs.setSelection(2);
		ShadowLooper.idleMainLooper();
		// Spaces are sent as '+', and ô as the single byte %F4 rather than UTF-8.
		assertEquals(SEARCH + "&depart=Gare+Part-Dieu+Villette&departValue=stop_area%3ATCL%3ASA%3A30203"
				+ "&arrivee=H%F4tel+de+Ville+-+Louis+Pradel&arriveeValue=stop_area%3ATCL%3ASA%3A30105",
				validate(form).getStringExtra("adresse"));
	}

	/** The list of a search as the form starts it. */
	static ItineraireListe list(String depart, String departValue, String arrivee, String arriveeValue) {
		// The extras the list needs, built by hand so no form or download is involved.
		Intent i = new Intent().putExtra("adresse", SEARCH + "&depart=" + depart + "&departValue=" + departValue
				+ "&arrivee=" + arrivee + "&arriveeValue=" + arriveeValue).putExtra("depart", depart)
				.putExtra("arrivee", arrivee).putExtra("optionville", "Lyon");
		return Robolectric.buildActivity(ItineraireListe.class, i).setup().get();
	}

	@Test
	public void listOffersRetryWhenTheServerFailsAndTellsWhenNoTripExists() throws Exception {
		// Requests fail from here on, so the list's first load offers a retry.
		siteDown();
		ItineraireListe list = list("Bellecour", BELLECOUR, "Part-Dieu", PART_DIEU);
		waitFor("retry offered", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(list.getString(R.string.mes_ConnexionErrorRetryOrChangeHour),
				shadowOf(retry).getMessage().toString());
		// With that property cleared, the retry loads the three trips.
		System.clearProperty("standin.data");
		Object before = list.getListAdapter();
		retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(3, reloaded(list, before, 3).size());

		// The same stop at both ends gives a single row saying there is no trip.
		list = list("Bellecour", BELLECOUR, "Bellecour", BELLECOUR);
		assertEquals(Arrays.asList(" -  " + list.getString(R.string.mes_noTrajet)), reloaded(list, null, 1));
		// its details cannot be read: after 4 tries, retry is offered
		ListView rows = list.getListView();
		// That row still opens details, and their load fails.
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		ShadowAlertDialog.reset();
		ItineraireDetails details = Robolectric.buildActivity(ItineraireDetails.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		// ProgressDialog is an AlertDialog too, so the wait skips the loading dialog and stops at
		// the retry offer.
		waitFor("retry offered", () -> ShadowAlertDialog.getLatestAlertDialog() instanceof AlertDialog
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertEquals(details.getString(R.string.mes_ConnexionErrorRetry),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// No step is shown after the failure.
		assertEquals(View.GONE, details.findViewById(R.id.itineraireDetailsLigne1Text).getVisibility());
	}

	/** Sets the date line and the modification time of a downloaded file. */
	static void age(File file, String date, long modified) throws Exception {
		List<String> rows = lines(file.getName());
		rows.set(0, date);
		Files.write(file.toPath(), rows, StandardCharsets.UTF_8);
		// setLastModified returns false when it cannot set the time, and the stop-list test
		// depends on it.
		assertTrue(file.setLastModified(modified));
	}

	@Test
	public void listLeftWhileItLoadsShowsNothingMoreAndTheNextListLoads() throws Exception {
		Intent search = search("Bellecour", "Part-Dieu");
		// Only dialogs from here on matter for the check at the end.
		ShadowAlertDialog.reset();
		// The first list is taken to destroy at once, with its load still running.
		Robolectric.buildActivity(ItineraireListe.class, search).create().start().resume().pause().stop().destroy();
		ItineraireListe list = Robolectric.buildActivity(ItineraireListe.class, search).setup().get();
		assertEquals(3, reloaded(list, null, 3).size());
		// The destroyed list showed no dialog when its load ended, and the second list loaded
		// normally.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
