package torrelor.app.NextTransport.alertes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import torrelor.app.NextTransport.NeTrMain;
import torrelor.app.NextTransport.NeTrMainTest;
import torrelor.app.NextTransport.R;
import torrelor.app.NextTransport.StandInTest;

/** The home screen's alerts banner; the alerts list of each city and the alert view. */
@RunWith(RobolectricTestRunner.class)
public class AlertesTest extends StandInTest {

	/**
	 * This is the copy made by serveCopy, or null until the first setAlerts or removeAlerts. JUnit
	 * creates a new instance for each test, so it starts null every time.
	 */
	private File data;

	/** Points the stand-in at a copy of its data where this network has these alerts ("title|detail"). */
	private void setAlerts(String network, String... alerts) throws IOException {
		copyData();
		// Each alert becomes one line of the file. With no alerts the file is written empty, which
		// the no-alert tests rely on.
		Files.write(new File(data, "alertes/" + network + ".txt").toPath(), Arrays.asList(alerts),
				StandardCharsets.UTF_8);
	}

	/** The same, with the network's file missing: its site answers 404. */
	private void removeAlerts(String network) throws IOException {
		copyData();
		// Files.delete throws if the file is already gone, for example after a second removal of
		// the same network.
		Files.delete(new File(data, "alertes/" + network + ".txt").toPath());
	}

	private void copyData() throws IOException {
		// Only the first call copies. Later calls edit the same copy, so the Lyon and Strasbourg
		// edits in one test stay served together.
		if (data == null)
			data = serveCopy();
	}

	/** Waits for the owner's worker threads (its anonymous Thread classes), then runs what they posted. */
	static void settle(Class<?> owner) throws Exception {
		// This idle runs pending posted tasks first, so threads started from them already exist
		// when the check runs.
		ShadowLooper.idleMainLooper();
		// Threads are matched by the prefix owner.getName() + "$", which covers the owner's nested
		// and anonymous classes such as NeTrMain$1. A plain Thread running a Runnable does not
		// match and is not awaited.
		waitFor(owner.getSimpleName() + "'s threads ended", () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.isAlive() && t.getClass().getName().startsWith(owner.getName() + "$")));
		// This second idle runs the results that the ended threads posted to the main looper.
		ShadowLooper.idleMainLooper();
	}

	/** The home screen once its alert counts have arrived. */
	static NeTrMain home() throws Exception {
		NeTrMain home = NeTrMainTest.start();
		settle(NeTrMain.class);
		return home;
	}

	static TextView banner(NeTrMain home) {
		return (TextView) home.findViewById(R.id.alertsFrame);
	}

	/** Clicks the banner and returns the activity it started, or null. */
	static Intent clickBanner(NeTrMain home) {
		banner(home).performClick();
		// If the banner's click listener started nothing, this returns null.
		return shadowOf(home).getNextStartedActivity();
	}

	static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static Alertes alertes(Intent intent) throws Exception {
		Alertes alertes = Robolectric.buildActivity(Alertes.class, intent).setup().get();
		settle(Alertes.class);
		return alertes;
	}

	static Alertes alertes(String city) throws Exception {
		// The city travels in the "mVille" extra, the same extra the banner puts on its intent.
		return alertes(new Intent(RuntimeEnvironment.getApplication(), Alertes.class).putExtra("mVille", city));
	}

	/** The rows' texts as the list shows them. */
	static List<String> rows(Alertes alertes) {
		ListView list = alertes.getListView();
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			rows.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.textAlertesRow)).getText()
					.toString());
		return rows;
	}

	/** Clicks a row and returns the activity it started. */
	static Intent clickRow(Alertes alertes, int position) {
		ListView list = alertes.getListView();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return shadowOf(alertes).getNextStartedActivity();
	}

	static AlerteView alerteView(Intent intent) {
		// The test fails at once if the click opened some other screen.
		assertEquals(AlerteView.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(AlerteView.class, intent).setup().get();
	}

	// The banner

	@Test
	public void bannerShowsLyonsAlertCountAndOpensAlertes() throws Exception {
		String[] alerts = { "Métro A : perturbation|<p>Trafic interrompu</p>", "Bus C3 : déviation|<p>Travaux</p>" };
		String[] counts = { string(R.string.one_alerte), "2 " + string(R.string.nb_alertes) };
		// n = 1 gives "title : one_alerte", and n = 2 gives "title : 2 " followed by nb_alertes.
		// Each pass rewrites the file and builds a new home screen.
		for (int n = 1; n <= alerts.length; n++) {
			setAlerts("Lyon", Arrays.copyOf(alerts, n));
			NeTrMain home = home();
			assertEquals(string(R.string.title_alertes) + " : " + counts[n - 1], banner(home).getText().toString());
			Intent started = clickBanner(home);
			assertEquals(Alertes.class.getName(), started.getComponent().getClassName());
			assertEquals("Lyon", started.getStringExtra("mVille"));
		}
	}

	@Test
	public void bannerWithoutLyonAlertSaysSoAndOpensNothing() throws Exception {
		setAlerts("Lyon");
		NeTrMain home = home();
		assertEquals(string(R.string.title_alertes) + " : " + string(R.string.no_alertes),
				banner(home).getText().toString());
		// With no Lyon alert the banner has no target, so clicking it starts nothing.
		assertNull(clickBanner(home));
	}

	@Test
	public void otherCitiesBannersOpenTheOperatorsPage() throws Exception {
		NeTrMain home = home();
		// Indexed by the city's position in the spinner. Position 0 is Lyon and is skipped by the
		// loop. null means the banner opens nothing.
		String[] pages = { null, "http://mob.vialsace.eu/perturbation/?rub_code=17&part_id=5",
				"http://mob.vialsace.eu/perturbation/?rub_code=17&part_id=4",
				"http://mob.vialsace.eu/perturbation/?rub_code=17", null };
		for (int city = 1; city < pages.length; city++) {
			NeTrMainTest.chooseCity(home, city);
			settle(NeTrMain.class);
			// These cities' banners show the title alone, with no count.
			assertEquals(string(R.string.title_alertes), banner(home).getText().toString());
			Intent started = clickBanner(home);
			if (pages[city] == null) {
				assertNull(started);
			} else {
				// The banner starts an ACTION_VIEW intent whose data is the operator's page
				// address.
				assertEquals(Intent.ACTION_VIEW, started.getAction());
				assertEquals(pages[city], started.getDataString());
			}
		}
	}

	// The alerts list and the alert view

	@Test
	public void lyonAlertsAreListedSavedAndShownOneByOne() throws Exception {
		setAlerts("Lyon", "Métro A : perturbation|<p>Trafic interrompu entre <b>Perrache</b> et Bellecour</p>",
				"Bus C3 : déviation|<p>Travaux rue Garibaldi</p>");
		Alertes alertes = alertes(clickBanner(home()));
		// Each row shows its title wrapped in newlines. After the load the list is visible and the
		// large progress view is gone.
		assertEquals(Arrays.asList("\nMétro A : perturbation\n", "\nBus C3 : déviation\n"), rows(alertes));
		assertEquals(View.VISIBLE, alertes.getListView().getVisibility());
		assertEquals(View.GONE, alertes.findViewById(R.id.progress_large).getVisibility());

		String detail = "<b>Bus C3 : déviation</b><p>Travaux rue Garibaldi</p>";
		File saved = new File(Environment.getExternalStorageDirectory() + string(R.string.fn_sdcardFolder)
				+ string(R.string.fn_alertesFolder) + "/Lyon_alerte_1.html");
		// The file for the alert at position 1 holds its bold title followed by its detail,
		// exactly as detail shows.
		assertEquals(detail, new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));

		Intent shown = clickRow(alertes, 1);
		assertEquals("\nBus C3 : déviation\n", shown.getStringExtra("objet"));
		assertEquals(detail, shown.getStringExtra("detail"));
		AlerteView view = alerteView(shown);
		assertEquals("\nBus C3 : déviation\n", view.getSupportActionBar().getTitle().toString());
		// the page is given as it is, not as a data URL that the style's '#' would cut short
		String page = shadowOf((WebView) view.findViewById(R.id.alerteview)).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("<body>" + detail + "</body>"));
	}

	@Test
	public void strasbourgAndMulhouseListTheOperatorsDisruptions() throws Exception {
		setAlerts("Strasbourg", "Tram A : travaux|Arrêts Homme de Fer et Langstross non desservis.",
				"Ligne 2 : arrêt déplacé|Arrêt République déplacé de 50 m.");
		setAlerts("Mulhouse", "Tram 1 : interruption|Pas de tram, voir <a href=\"./plan.php?id=12\">le plan</a>.");
		// Each array holds the city, then title and detail pairs. Mulhouse's relative "./plan.php"
		// link must come out absolute on the operator's perturbation path.
		String[][] expected = { { "Strasbourg", "Tram A : travaux", "Arrêts Homme de Fer et Langstross non desservis.",
				"Ligne 2 : arrêt déplacé", "Arrêt République déplacé de 50 m." },
				{ "Mulhouse", "Tram 1 : interruption",
						"Pas de tram, voir <a href=\"http://www.vialsace.eu/perturbation/plan.php?id=12\">le plan</a>." } };
		for (String[] city : expected) {
			Alertes alertes = alertes(city[0]);
			List<String> titles = new ArrayList<String>();
			// Titles sit at odd indexes, so i / 2 gives the row: i = 1 is row 0 and i = 3 is row
			// 1.
			for (int i = 1; i < city.length; i += 2)
				titles.add("\n" + city[i] + "\n");
			assertEquals(titles, rows(alertes));
			for (int i = 1; i < city.length; i += 2) {
				Intent shown = clickRow(alertes, i / 2);
				String detail = shown.getStringExtra("detail");
				// the alert's own text, without the next alert, the network line or the page's foot
				assertTrue(detail, detail.contains(city[i + 1]));
				assertFalse(detail, detail.contains("<h2>") || detail.contains("pert2") || detail.contains("resultFoot"));
				assertEquals("\n" + city[i] + "\n", alerteView(shown).getSupportActionBar().getTitle().toString());
			}
		}
	}

	@Test
	public void vialsaceWithoutDisruptionShowsTheNoDisruptionRow() throws Exception {
		Alertes alertes = alertes("Vialsace");
		String none = string(R.string.mes_noPerturbation);
		assertEquals(Arrays.asList(none), rows(alertes));
		Intent shown = clickRow(alertes, 0);
		assertEquals(none, shown.getStringExtra("detail"));
		assertEquals(none, alerteView(shown).getSupportActionBar().getTitle().toString());
	}

	@Test
	public void torontoShowsItsStandingNotice() throws Exception {
		Alertes alertes = alertes("Toronto");
		String notice = "\nThere are no major disruptions at this time.\n";
		assertEquals(Arrays.asList(notice), rows(alertes));
		Intent shown = clickRow(alertes, 0);
		// The row shows the notice between newlines, while the detail extra carries it trimmed.
		assertEquals(notice.trim(), shown.getStringExtra("detail"));
		assertEquals(notice, alerteView(shown).getSupportActionBar().getTitle().toString());
	}

	@Test
	public void refreshReloadsTheList() throws Exception {
		setAlerts("Lyon", "Métro A : perturbation|<p>Trafic interrompu</p>");
		Alertes alertes = alertes("Lyon");
		assertEquals(Arrays.asList("\nMétro A : perturbation\n"), rows(alertes));
		setAlerts("Lyon");
		RoboMenu menu = new RoboMenu(alertes);
		alertes.onCreateOptionsMenu(menu);
		// Menu.FIRST is the id of the refresh item that onCreateOptionsMenu added.
		alertes.onOptionsItemSelected(menu.findItem(android.view.Menu.FIRST));
		// These are checked before settle, while the refresh download is still running.
		assertEquals(View.INVISIBLE, alertes.getListView().getVisibility());
		assertEquals(View.VISIBLE, alertes.findViewById(R.id.progress_large).getVisibility());
		settle(Alertes.class);
		// An empty alerts file gives the single no-disruption row, not an empty list.
		assertEquals(Arrays.asList(string(R.string.mes_noPerturbation)), rows(alertes));
		assertEquals(View.VISIBLE, alertes.getListView().getVisibility());

		// more than twenty alerts
		String[] many = new String[21];
		for (int i = 0; i < many.length; i++)
			many[i] = "Ligne " + (i + 1) + " : travaux|<p>Arrêt déplacé</p>";
		setAlerts("Lyon", many);
		alertes.onOptionsItemSelected(menu.findItem(android.view.Menu.FIRST));
		settle(Alertes.class);
		// All 21 rows are listed and the last is Ligne 21, so the list is not cut at twenty.
		assertEquals(21, rows(alertes).size());
		assertEquals("\nLigne 21 : travaux\n", rows(alertes).get(20));
	}

	@Test
	public void unreachableSiteOffersARetry() throws Exception {
		removeAlerts("Lyon");
		Alertes lyon = alertes("Lyon");
		// A missing file answers 404, which brings up the retry prompt with no rows.
		assertEquals(string(R.string.mes_ConnexionErrorRetry),
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		assertEquals(Arrays.asList(), rows(lyon));

		removeAlerts("Strasbourg");
		Alertes alertes = alertes("Strasbourg");
		AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string(R.string.mes_ConnexionErrorRetry), shadowOf(retry).getMessage().toString());
		assertEquals(Arrays.asList(), rows(alertes));
		// The file is written before the positive click, so the retried download finds the new
		// alert.
		setAlerts("Strasbourg", "Tram A : travaux|Arrêts non desservis.");
		retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle(Alertes.class);
		assertEquals(Arrays.asList("\nTram A : travaux\n"), rows(alertes));
	}
}
