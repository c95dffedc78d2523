package torrelor.app.NextTransport.horaires;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static torrelor.app.NextTransport.horaires.HorairesTestSupport.*;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import torrelor.app.NextTransport.R;
import torrelor.app.NextTransport.StandInTest;
import torrelor.app.NextTransport.common.HorairesHelper;

/** Next departures of a favourite: list and fiche modes, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class HorairesListeTest extends StandInTest {

	private static final String VAULX = "Vaulx-en-Velin La Soie";

	private Context app;
	private File folder;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The folder is created first, so the tests can write seed files before the screen opens.
		folder = new File(Environment.getExternalStorageDirectory() + app.getString(R.string.fn_sdcardFolder));
		folder.mkdirs();
	}

	@After
	public void tearDown() {
		// The clock is unpinned so that the next test does not start at this test's time.
		unpinClock();
	}

	private static String text(HorairesListe horaires, int id) {
		return ((TextView) horaires.findViewById(id)).getText().toString();
	}

	private static String details(HorairesListe horaires, int position) {
		Object row = horaires.getListAdapter().getItem(position);
		// List mode rows are String[] with the detail at index 1; fiche mode rows are Fiche
		// objects.
		return row instanceof String[] ? ((String[]) row)[1] : ((HorairesListe.Fiche) row).getDetail();
	}

	@Test
	public void favouriteListsItsNextDeparturesFromTheDownloadedTimetable() throws Exception {
		// Friday at 23:35, so the list has to cross midnight and the change of day.
		pinClock(Calendar.FRIDAY, 23, 35);
		favori(app, "Lyon", "A", "Bellecour", VAULX, 5);
		ActivityController<HorairesListe> screen = openHoraires(LYON, 0);
		HorairesListe horaires = screen.get();
		waitForList(horaires);
		assertTrue(new File(folder, "horaires_-_Lyon_-_A_-_Bellecour_-_Vaulx-en-Velin%20La%20Soie.dat").isFile());
		assertEquals(Arrays.asList("Ligne A", "Bellecour", "vers " + VAULX), Arrays.asList(text(horaires,
				R.id.titleScheduleList), text(horaires, R.id.titleScheduleDetails1), text(horaires, R.id.titleScheduleDetails2)));
		// Friday evening, then Friday's runs after midnight, then Saturday's
		List<String> next = Arrays.asList("23:43", "00:03", "00:23", "06:13", "06:43");
		assertEquals(next, rows(horaires.getListAdapter()));
		// A detail reads as day label, period and time, so the fourth row is labelled with
		// Saturday.
		assertEquals("sem. - LYO1 - 23h43", details(horaires, 0));
		assertEquals("sam. - LYO1 - 6h13", details(horaires, 3));

		selectMenuItem(horaires, HorairesListe.ID_ACTION_REFRESH);
		waitForList(horaires);
		assertEquals(next, rows(horaires.getListAdapter()));

		// a rotation recreates the screen from its saved state: the same departures again
		screen.recreate();
		waitForList(screen.get());
		assertEquals(next, rows(screen.get().getListAdapter()));
	}

	@Test
	public void ficheModeListsTheDaysHoursOnceEach() throws Exception {
		pinClock(Calendar.FRIDAY, 12, 0);
		// With fiche mode on, each row is one hour from 5h to 23h, 19 rows, and its detail lists
		// that hour's minutes; index 0 is 5h and index 18 is 23h.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("schedules_display_fiche", true).commit();
		favori(app, "Lyon", "C3", "Hôtel de Ville - Louis Pradel", "Laurent Bonnevay / Astroballe", 5);
		HorairesListe horaires = openHoraires(LYON, 0).get();
		List<String> hours = new ArrayList<String>();
		for (int h = 5; h < 24; h++)
			hours.add(h + "h");
		waitForList(horaires);
		assertEquals(hours, rows(horaires.getListAdapter()));
		assertEquals("35    50    \n\n", details(horaires, 0));
		assertEquals("05    20    35    50    \n\n", details(horaires, 1));
		assertEquals("05    20    35    \n\n", details(horaires, 18));

		selectMenuItem(horaires, HorairesListe.ID_ACTION_REFRESH);
		waitForList(horaires);
		assertEquals(hours, rows(horaires.getListAdapter()));
	}

	@Test
	public void nextDeparturesKeepTheDayBeforeUntilFourThenUseTodaysAndTomorrowsPeriods() throws Exception {
		// Saturday at 00:10. The written periods make P1 end today and P2 start tomorrow.
		pinClock(Calendar.SATURDAY, 0, 10);
		SimpleDateFormat date = new SimpleDateFormat("dd/MM/yyyy");
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		Files.write(new File(folder, "periodes_-_Lyon.dat").toPath(), ("//20240101\nP1>>01/01/2020>>"
				+ date.format(Calendar.getInstance().getTime()) + "\nP2>>" + date.format(tomorrow.getTime())
				+ ">>31/12/2035\n").getBytes(StandardCharsets.UTF_8));
		// loadPeriodes returns 0 here, and then day 0 maps to P1 and day 1 to P2.
		assertEquals(0, HorairesHelper.loadPeriodes(app, "Lyon"));
		assertEquals(Arrays.asList("P1", "P2"), Arrays.asList(HorairesHelper.getPeriodeDuJour(0),
				HorairesHelper.getPeriodeDuJour(1)));

		favori(app, "Lyon", "A", "Bellecour", "Perrache", 10);
		// a recent copy of the timetable: the departures screen shows the stored departures
		Files.write(new File(folder, "horaires_-_Lyon_-_A_-_Bellecour_-_Perrache.dat").toPath(),
				"//20240101\n".getBytes(StandardCharsets.UTF_8));
		HorairesDbAdapter db = new HorairesDbAdapter(app).open();
		// Each entry is period, day code, hour and minute. Of the P1 day-6 rows only 0:20 is after
		// 00:10; P1 day-7 gives 08:00 and 00:15; P2 day-7 and P1 day-1 are skipped; P2 day-1 gives
		// 07:30.
		String[][] departures = { { "P1", "6", "23", "50" }, { "P1", "6", "0", "5" }, { "P1", "6", "0", "20" },
				{ "P1", "7", "8", "0" }, { "P1", "7", "0", "15" }, { "P2", "7", "9", "0" }, { "P1", "1", "7", "0" },
				{ "P2", "1", "7", "30" } };
		for (String[] d : departures)
			db.insertSchedule("", d[0] + " " + d[1], "Lyon", "A", "Bellecour", "Perrache", d[0], d[1],
					Integer.parseInt(d[2]), Integer.parseInt(d[3]));
		db.close();
		HorairesListe horaires = openHoraires(LYON, 0).get();
		waitForList(horaires);
		// Friday's 0h20 (Friday's service day until 4h), Saturday's (P1), then Sunday's (P2)
		assertEquals(Arrays.asList("00:20", "08:00", "00:15", "07:30"), rows(horaires.getListAdapter()));
	}

	@Test
	public void aRecentCopyIsShownWithoutAskingButAnOldOneIsUpdatedFromTheServer() throws Exception {
		// Friday at 11:50, with a copy of the timetable and one stored departure at 11:55.
		pinClock(Calendar.FRIDAY, 11, 50);
		favori(app, "Lyon", "A", "Bellecour", VAULX, 2);
		File copy = new File(folder, "horaires_-_Lyon_-_A_-_Bellecour_-_Vaulx-en-Velin%20La%20Soie.dat");
		Files.write(copy.toPath(), "//20200101\nLYO1>>23456>>11>>55\n".getBytes(StandardCharsets.UTF_8));
		HorairesDbAdapter db = new HorairesDbAdapter(app).open();
		db.insertSchedule("", "sem. - LYO1 - 11h55", "Lyon", "A", "Bellecour", VAULX, "LYO1", "23456", 11, 55);
		db.close();
		HorairesListe horaires = openHoraires(LYON, 0).get();
		waitForList(horaires);
		// The copy counts as recent, so the stored 11:55 is shown without a download.
		assertEquals(Arrays.asList("11:55"), rows(horaires.getListAdapter()));

		// Backdating the copy makes it out of date; a new screen on the same intent fetches the
		// server's timetable, which replaces 11:55 with 12:03 and 12:23.
		copy.setLastModified(new GregorianCalendar(2020, Calendar.JANUARY, 1).getTimeInMillis());
		HorairesListe again = Robolectric.buildActivity(HorairesListe.class, horaires.getIntent()).setup().get();
		waitForList(again);
		assertEquals(Arrays.asList("12:03", "12:23"), rows(again.getListAdapter()));
	}

	@Test
	public void aTimetableTheServerDoesNotKnowOffersToDeleteTheFavourite() throws Exception {
		favori(app, "Lyon", "A", "Bellecour", "Perrache", 5);
		long cordeliers = favori(app, "Lyon", "A", "Cordeliers", "Perrache", 5);
		// Position 1 is the Cordeliers favourite, whose timetable the server does not have.
		HorairesListe horaires = openHoraires(LYON, 1).get();
		waitFor("question", () -> app.getString(R.string.mes_horaireInconnu).equals(latestDialogMessage()));
		// Accepting deletes only that favourite and closes the screen; the Bellecour favourite
		// remains.
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(horaires.isFinishing());
		FavorisDbAdapter favoris = new FavorisDbAdapter(app).open();
		assertEquals(0, count(favoris.fetchFavori(cordeliers)));
		assertEquals(1, count(favoris.fetchFavorisByVille("Lyon")));
		favoris.close();
	}
}
