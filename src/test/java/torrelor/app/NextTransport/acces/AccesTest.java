package torrelor.app.NextTransport.acces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.internal.view.menu.MenuBuilder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import torrelor.app.NextTransport.R;
import torrelor.app.NextTransport.common.MyWebView;
import torrelor.app.NextTransport.StandInTest;
import torrelor.app.NextTransport.itineraires.ItineraireDetails;
import torrelor.app.NextTransport.itineraires.ItineraireListe;
import torrelor.app.NextTransport.itineraires.ItineraireLyonTest;

/** Access to Lyon's stations: a search's trip details → check access → AccesListe → a station → AccesDetails. */
@RunWith(RobolectricTestRunner.class)
public class AccesTest extends StandInTest {

	/**
	 * These are the line titles as the list shows them, with a no-break space before the colon, so
	 * a plain space would not match.
	 */
	static final String A = "Métro A\u00a0: Perrache - Vaulx-en-Velin La Soie";
	static final String B = "Métro B\u00a0: Charpennes - Gare d'Oullins";
	static final String D = "Métro D\u00a0: Gare de Vaise - Gare de Vénissieux";

	/**
	 * From home, Lyon's itinerary form searches from one stop to another; the first row of its list
	 * opens the trip's details, whose menu checks access: the intent of the AccesListe it starts.
	 */
	static Intent checkAccess(String depart, String arrivee) throws Exception {
		// ItineraireLyonTest.search supplies the intent that ItineraireListe starts with, so the
		// home screen and the form are skipped.
		ItineraireListe list = Robolectric.buildActivity(ItineraireListe.class, ItineraireLyonTest.search(depart, arrivee))
				.setup().get();
		// Both conditions must hold: rows are present and the progress panel is hidden. waitFor
		// polls them every 50 ms for at most 10 s.
		waitFor("trips listed", () -> list.getListAdapter() != null && list.getListAdapter().getCount() > 0
				&& list.findViewById(R.id.progress_panel).getVisibility() == View.INVISIBLE);
		ListView rows = list.getListView();
		// Clicking row 0 starts ItineraireDetails. Its intent is taken from the list's shadow and
		// built by open, which also waits for the details' download.
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		ItineraireDetails details = open(ItineraireDetails.class, shadowOf(list).getNextStartedActivity());
		// selectMenuItem passes the item to the screen's own onOptionsItemSelected, so this
		// reaches the same code as a tap.
		selectMenuItem(details, ItineraireDetails.ID_ACTION_CHECK_ACCESS);
		Intent access = shadowOf(details).getNextStartedActivity();
		assertEquals(AccesListe.class.getName(), access.getComponent().getClassName());
		return access;
	}

	/** Waits for the background download behind this progress dialog to end. */
	static void await(Dialog progress) throws Exception {
		// Polls isShowing, so it passes only once the screen dismisses the dialog. A null dialog
		// makes the lambda throw NullPointerException.
		waitFor("download ended", () -> !progress.isShowing());
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) throws Exception {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		// getLatestDialog is the last dialog created in this test. If setup creates none, an
		// earlier screen's dialog is awaited instead.
		await(ShadowDialog.getLatestDialog());
		return activity;
	}

	/** The list's rows as "num|title|detail". */
	static List<String> rows(AccesListe list) {
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = list.getListAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each item is cast to Indisponibilite, so any other item type in the adapter throws
			// ClassCastException.
			AccesListe.Indisponibilite row = (AccesListe.Indisponibilite) adapter.getItem(i);
			rows.add(row.getNum() + "|" + row.getObjet() + "|" + row.getDetail());
		}
		return rows;
	}

	static final List<String> ALL = Arrays.asList(
			"0|" + A + "|Bellecour - 1 équipement indisponible\n",
			"1|" + A + "|Hôtel de Ville - Louis Pradel - 2 équipements indisponibles\n",
			"0|" + B + "|Saxe - Gambetta - 1 équipement indisponible\n",
			"0|" + D + "|Saxe - Gambetta - 1 équipement indisponible\n");

	/** A trip without stations, here the row of a search without trip (its details list no step). */
	@Test
	public void aSearchWithoutTripChecksTheWholeListOfStationsWithAnOutage() throws Exception {
		Intent access = checkAccess("Charpennes", "Quai Claude Bernard");
		// The sequence is empty, not null, because the details listed no step. The list then keeps
		// every station with an outage.
		assertEquals("", access.getStringExtra("AccesArretsSequence"));
		assertEquals(ALL, rows(open(AccesListe.class, access)));
	}

	@Test
	public void checkAccessListsOnlyTheTripsStations() throws Exception {
		Intent access = checkAccess("Bellecour", "Part-Dieu"); // metro A to Hôtel de Ville, then bus C3
		// Only metro stations appear, each in angle brackets, and the bus leg adds none. The
		// expected list has the header row and then only A's two rows, so the B and D rows are
		// filtered out.
		assertEquals("<Bellecour><Hôtel de Ville - Louis Pradel>", access.getStringExtra("AccesArretsSequence"));
		AccesListe list = open(AccesListe.class, access);
		assertEquals(Arrays.asList(
				"1|Accès :|" + list.getString(R.string.mes_ItiDetailcheckAccessListeAccesPb),
				"0|" + A + "|Bellecour - 1 équipement indisponible\n",
				"0|" + A + "|Hôtel de Ville - Louis Pradel - 2 équipements indisponibles\n"), rows(list));
	}

	@Test
	public void refreshDownloadsTheListAgain() throws Exception {
		AccesListe list = open(AccesListe.class, checkAccess("Charpennes", "Quai Claude Bernard"));
		assertEquals(ALL, rows(list));
		// Saxe - Gambetta's lift on line B is back in service
		Path equipements = serveCopy().toPath().resolve("acces/equipements.txt");
		// The edit goes into the copy that serveCopy just made the served data. The screen keeps
		// its old rows until the refresh below.
		Files.writeString(equipements, Files.readString(equipements).replace("ligne D|indisponible", "ligne D|disponible"));

		MenuBuilder menu = new MenuBuilder(list);
		list.onCreateOptionsMenu(menu);
		// FEATURE_OPTIONS_PANEL with the item is the call the platform makes for an options item,
		// so the screen's refresh handler runs.
		list.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(AccesListe.REFRESHLIST_ID));
		// The refresh empties the adapter right away, before its download ends, so old rows are
		// not shown while loading.
		assertEquals(0, list.getListAdapter().getCount());
		await(ShadowDialog.getLatestDialog());
		assertEquals(Arrays.asList(ALL.get(0), ALL.get(1), ALL.get(3)), rows(list));
	}

	@Test
	public void aStationOpensItsEquipmentDetails() throws Exception {
		AccesListe list = open(AccesListe.class, checkAccess("Bellecour", "Part-Dieu"));
		ListView lv = list.getListView();
		// Row 2 is the Hôtel de Ville row, after the header and Bellecour. Its station name
		// travels URL-encoded in the "adresse" extra, with ô as UTF-8 percent escapes and spaces
		// as +.
		lv.performItemClick(lv.getAdapter().getView(2, null, lv), 2, 2);
		Intent station = shadowOf(list).getNextStartedActivity();
		assertEquals("http://acces.tcl.preprod.navitia.com/Station.aspx?Station=H%C3%B4tel+de+Ville+-+Louis+Pradel",
				station.getStringExtra("adresse"));

		AccesDetails details = open(AccesDetails.class, station);
		// each equipment shows its own fields only, not those of the equipment before it
		List<String> expected = Arrays.asList(
				"Station Hôtel de Ville - Louis Pradel|Dernière mise à jour 12/04/2015 10:00\n",
				"Ascenseur sortie place Louis Pradel|<b>Equipement : </b>\nAscenseur sortie place Louis Pradel (Métro A)\n\n"
						+ "<b>Cause : </b>\nVandalisme\n\n<b>Conséquence/Moyen de substitution : </b>\nStation Cordeliers\n\n",
				"Escalier mécanique quai direction Perrache|<b>Equipement : </b>\n"
						+ "Escalier mécanique quai direction Perrache (Métro A)\n\n<b>Cause : </b>\nMaintenance programmée\n\n");
		// The station header comes first, then one row per unavailable equipment. The escalator
		// has no substitution field, so its detail must stop after the cause.
		assertEquals(expected, rows(details));

		// the site now sends its pages in ISO-8859-1: a refresh still reads the whole page
		Path lignes = serveCopy().toPath().resolve("acces/lignes.txt");
		// expected is reused unchanged, so after the refresh the accented text must read exactly
		// as it did before.
		Files.writeString(lignes, "charset|ISO-8859-1\n" + Files.readString(lignes));
		MenuBuilder menu = new MenuBuilder(details);
		details.onCreateOptionsMenu(menu);
		details.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(AccesDetails.REFRESH_ID));
		await(ShadowDialog.getLatestDialog());
		assertEquals(expected, rows(details));
	}

	/** The details' rows as "title|detail". */
	static List<String> rows(AccesDetails details) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < details.getListAdapter().getCount(); i++) {
			// This cast fails the same way as in the list's rows helper if the adapter holds other
			// items.
			AccesDetails.IndisponibiliteDetails row = (AccesDetails.IndisponibiliteDetails) details.getListAdapter().getItem(i);
			rows.add(row.getObjet() + "|" + row.getDetail());
		}
		return rows;
	}

	@Test
	public void aTripWhoseStationsAreAllAvailableGetsTheNoProblemRow() throws Exception {
		Intent access = checkAccess("Perrache", "Bellecour"); // metro A
		// Only Perrache is in the sequence. Bellecour's outage from ALL therefore yields no row,
		// and only the no-problem header remains.
		assertEquals("<Perrache>", access.getStringExtra("AccesArretsSequence"));
		AccesListe list = open(AccesListe.class, access);
		assertEquals(Arrays.asList("1|Accès :|" + list.getString(R.string.mes_ItiDetailcheckAccessNoAccesPb)),
				rows(list));
	}

	@Test
	public void aSiteDownOffersRetryThatLoadsTheList() throws Exception {
		Intent access = checkAccess("Charpennes", "Quai Claude Bernard");
		// siteDown comes after checkAccess, so only AccesListe's own download meets the empty data
		// folder.
		siteDown();
		AccesListe list = open(AccesListe.class, access);
		// The retry prompt is the latest AlertDialog, created after the progress dialog.
		AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(retry.isShowing());
		assertEquals(list.getString(R.string.mes_ConnexionErrorRetry), shadowOf(retry).getMessage().toString());
		assertEquals(0, list.getListAdapter().getCount());

		System.clearProperty("standin.data");
		retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs what the click posted, so the new progress dialog exists before
		// getLatestDialog picks it.
		ShadowLooper.idleMainLooper();
		await(ShadowDialog.getLatestDialog());
		assertEquals(ALL, rows(list));
	}

	/** Back from the preferences after a failed download, the placeholder rows open no station. */
	@Test
	public void aFailedListBackFromThePreferencesOpensNothing() throws Exception {
		Intent access = checkAccess("Bellecour", "Part-Dieu");
		siteDown();
		AccesListe list = open(AccesListe.class, access);
		// The negative button dismisses the retry prompt without downloading again.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		MenuBuilder menu = new MenuBuilder(list);
		list.onCreateOptionsMenu(menu);
		list.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(AccesListe.PREF_ID));
		// receiveResult delivers RESULT_CANCELED for the preferences screen just started, as a
		// back press would.
		shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		ListView lv = list.getListView();
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	/** A screen closed (or rotated) while it downloads: its dialog goes, and the download's end shows nothing. */
	@Test
	public void aScreenClosedDuringItsDownloadShowsNoDialog() throws Exception {
		Intent access = checkAccess("Bellecour", "Part-Dieu");
		AccesListe list = open(AccesListe.class, access);
		ListView lv = list.getListView();
		// Row 1 is Bellecour; its station intent is reused below to build AccesDetails.
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
		Intent station = shadowOf(list).getNextStartedActivity();
		siteDown();
		// The same steps run for the list and for the details, each with a fresh controller.
		for (ActivityController<?> screen : Arrays.asList(Robolectric.buildActivity(AccesListe.class, access),
				Robolectric.buildActivity(AccesDetails.class, station))) {
			screen.setup();
			Dialog progress = ShadowDialog.getLatestDialog();
			// The screen is destroyed while its download still runs, and its dialog must already
			// be gone.
			screen.pause().stop().destroy();
			assertFalse(progress.isShowing());
			// 3 s covers the failure and its 2 s wait, so anything the download posts at its end
			// is on the main looper for the idle below.
			Thread.sleep(3000); // the download fails and then waits 2 s
			ShadowLooper.idleMainLooper();
			// The same dialog is still the latest, so nothing the download posted after it ended
			// created a retry or error dialog.
			assertSame(progress, ShadowDialog.getLatestDialog());
		}
	}

	/** AlerteDetails loads the alert's saved page into its web view. */
	@Test
	public void anAlertDetailLoadsItsSavedPage() throws Exception {
		// The extras pick the saved page: city "Lyon" and number 1 give the name
		// Lyon_alerte_1.html.
		AlerteDetails alerte = Robolectric.buildActivity(AlerteDetails.class, new Intent()
				.putExtra("numero_alerte", 1).putExtra("optionville", "Lyon")).setup().get();
		Dialog progress = ShadowDialog.getLatestDialog();
		await(progress);
		assertSame(progress, ShadowDialog.getLatestDialog()); // no "no alert" dialog
		assertEquals("file:///" + android.os.Environment.getExternalStorageDirectory() + alerte.getString(R.string.fn_sdcardFolder)
				+ alerte.getString(R.string.fn_alertesFolder) + "/Lyon_alerte_1.html",
				shadowOf((MyWebView) alerte.findViewById(R.id.webview)).getLastLoadedUrl());
	}
}
