package torrelor.app.NextTransport.acces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;
import torrelor.app.NextTransport.R;
import torrelor.app.NextTransport.StandInTest;
import torrelor.app.NextTransport.itineraires.ItineraireDetails;
import torrelor.app.NextTransport.itineraires.ItineraireListeDbAdapter;

/** Access to Lyon's stations: a trip's details → check access → AccesListe → a station → AccesDetails. */
@RunWith(RobolectricTestRunner.class)
public class AccesTest extends StandInTest {

	static final String A = "Métro A\u00a0: Perrache - Vaulx-en-Velin La Soie";
	static final String B = "Métro B\u00a0: Charpennes - Gare d'Oullins";
	static final String D = "Métro D\u00a0: Gare de Vaise - Gare de Vénissieux";
	static final String WALK = etape("pied", null, null, null, null, "Marcher jusqu'à Hôtel de Ville - Louis Pradel (4 min)");

	/** One step of a Lyon trip as ItineraireDetails' Lyon parser reads it. */
	static String etape(String type, String montee, String ligne, String direction, String descente, String contenu) {
		String xml = "<etape><type>" + type + "</type><heureMontee>08:05</heureMontee>";
		if (montee != null)
			xml += "<arretMontee>" + montee + "</arretMontee><ligne>" + ligne + "</ligne><direction>" + direction
					+ "</direction><arretDescente>" + descente + "</arretDescente><heureDescente>08:15</heureDescente>"
					+ "<duree>10 min</duree>";
		if (contenu != null)
			xml += "<contenu>" + contenu + "</contenu>";
		return xml + "</etape>";
	}

	/**
	 * Stores the trip as ItineraireListe stores a Lyon result (its serialized itineraire element),
	 * opens its details as ItineraireListe does, and selects the check-access menu item.
	 */
	static Intent checkAccess(String... etapes) throws Exception {
		ItineraireListeDbAdapter db = new ItineraireListeDbAdapter(RuntimeEnvironment.getApplication());
		db.open();
		long id = db.createItineraire("08:05", "1", "2", "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>"
				+ "<itineraire><heureDepart>08:05</heureDepart><heureArrivee>08:35</heureArrivee><duree>30 min</duree>"
				+ "<nbCorrespondances>1</nbCorrespondances>" + String.join("", etapes)
				+ "</itineraire>", "30 min");
		db.close();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ItineraireDetails.class).putExtra("_id", id)
				.putExtra("depart", "Départ").putExtra("arrivee", "Arrivée").putExtra("optionville", "Lyon");
		ItineraireDetails details = Robolectric.buildActivity(ItineraireDetails.class, i).setup().get();
		await(ShadowDialog.getLatestDialog());
		MenuBuilder menu = new MenuBuilder(details);
		details.onCreateOptionsMenu(menu);
		details.onOptionsItemSelected(menu.findItem(ItineraireDetails.ID_ACTION_CHECK_ACCESS));
		Intent access = shadowOf(details).getNextStartedActivity();
		assertEquals(AccesListe.class.getName(), access.getComponent().getClassName());
		return access;
	}

	/** Waits for the background download behind this progress dialog to end. */
	static void await(Dialog progress) throws InterruptedException {
		for (int i = 0; i < 100 && progress.isShowing(); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		assertFalse(progress.isShowing());
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) throws Exception {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		await(ShadowDialog.getLatestDialog());
		return activity;
	}

	/** The list's rows as "num|title|detail". */
	static List<String> rows(AccesListe list) {
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = list.getListAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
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

	@Test
	public void aWalkingTripChecksTheWholeListOfStationsWithAnOutage() throws Exception {
		Intent access = checkAccess(WALK);
		assertEquals("", access.getStringExtra("AccesArretsSequence"));
		assertEquals(ALL, rows(open(AccesListe.class, access)));
	}

	static final String TRIP_RIDES = etape("Métro", "Hôtel de Ville - Louis Pradel", "A", "Perrache", "Bellecour", null)
			+ etape("Métro", "Bellecour", "D", "Gare de Vaise", "Gare de Vaise", null);

	@Test
	public void checkAccessListsOnlyTheTripsStations() throws Exception {
		Intent access = checkAccess(WALK, TRIP_RIDES);
		assertEquals("<Hôtel de Ville - Louis Pradel><Bellecour>", access.getStringExtra("AccesArretsSequence"));
		AccesListe list = open(AccesListe.class, access);
		assertEquals(Arrays.asList(
				"1|Accès :|" + list.getString(R.string.mes_ItiDetailcheckAccessListeAccesPb),
				"0|" + A + "|Bellecour - 1 équipement indisponible\n",
				"0|" + A + "|Hôtel de Ville - Louis Pradel - 2 équipements indisponibles\n"), rows(list));
	}

	@Test
	public void refreshDownloadsTheListAgain() throws Exception {
		AccesListe list = open(AccesListe.class, checkAccess(WALK));
		assertEquals(ALL, rows(list));
		// Saxe - Gambetta's lift on line B is back in service
		Path data = Files.createDirectories(Files.createTempDirectory("standin").resolve("acces"));
		Files.copy(StandInServer.data("acces/lignes.txt").toPath(), data.resolve("lignes.txt"));
		Files.writeString(data.resolve("equipements.txt"), Files.readString(StandInServer.data("acces/equipements.txt")
				.toPath()).replace("ligne D|indisponible", "ligne D|disponible"));
		System.setProperty("standin.data", data.getParent().toString());

		MenuBuilder menu = new MenuBuilder(list);
		list.onCreateOptionsMenu(menu);
		list.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(AccesListe.REFRESHLIST_ID));
		assertEquals(0, list.getListAdapter().getCount());
		await(ShadowDialog.getLatestDialog());
		assertEquals(Arrays.asList(ALL.get(0), ALL.get(1), ALL.get(3)), rows(list));
	}

	@Test
	public void aStationOpensItsEquipmentDetails() throws Exception {
		AccesListe list = open(AccesListe.class, checkAccess(TRIP_RIDES));
		ListView lv = list.getListView();
		lv.performItemClick(lv.getAdapter().getView(2, null, lv), 2, 2);
		Intent station = shadowOf(list).getNextStartedActivity();
		assertEquals("http://acces.tcl.preprod.navitia.com/Station.aspx?Station=H%C3%B4tel+de+Ville+-+Louis+Pradel",
				station.getStringExtra("adresse"));

		AccesDetails details = open(AccesDetails.class, station);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < details.getListAdapter().getCount(); i++) {
			AccesDetails.IndisponibiliteDetails row = (AccesDetails.IndisponibiliteDetails) details.getListAdapter().getItem(i);
			rows.add(row.getObjet() + "|" + row.getDetail());
		}
		// each equipment shows its own fields only, not those of the equipment before it
		assertEquals(Arrays.asList(
				"Station Hôtel de Ville - Louis Pradel|Dernière mise à jour 12/04/2015 10:00\n",
				"Ascenseur sortie place Louis Pradel|<b>Equipement : </b>\nAscenseur sortie place Louis Pradel (Métro A)\n\n"
						+ "<b>Cause : </b>\nVandalisme\n\n<b>Conséquence/Moyen de substitution : </b>\nStation Cordeliers\n\n",
				"Escalier mécanique quai direction Perrache|<b>Equipement : </b>\n"
						+ "Escalier mécanique quai direction Perrache (Métro A)\n\n<b>Cause : </b>\nMaintenance programmée\n\n"),
				rows);
	}

	@Test
	public void aTripWhoseStationsAreAllAvailableGetsTheNoProblemRow() throws Exception {
		Intent access = checkAccess(etape("Métro", "Gare de Vaise", "D", "Gare de Vénissieux", "Bellecour", null));
		assertEquals("<Gare de Vaise>", access.getStringExtra("AccesArretsSequence"));
		AccesListe list = open(AccesListe.class, access);
		assertEquals(Arrays.asList("1|Accès :|" + list.getString(R.string.mes_ItiDetailcheckAccessNoAccesPb)),
				rows(list));
	}

	@Test
	public void aSiteDownOffersRetryThatLoadsTheList() throws Exception {
		System.setProperty("standin.data", Files.createTempDirectory("down").toString());
		AccesListe list = open(AccesListe.class, checkAccess(WALK));
		AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(retry.isShowing());
		assertEquals(list.getString(R.string.mes_ConnexionErrorRetry), shadowOf(retry).getMessage().toString());
		assertEquals(0, list.getListAdapter().getCount());

		System.clearProperty("standin.data");
		retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		await(ShadowDialog.getLatestDialog());
		assertEquals(ALL, rows(list));
	}
}
