/*
 * Drives the home screen under Robolectric: each test starts NeTrMain, runs the main looper until
 * idle so posted work has happened, then acts through the action bar spinner, the grid or the
 * overflow menu. It checks the intents started, the city saved in preferences, the dialogs shown
 * and the files and tables left after a reset. The static helpers can be reused by other tests.
 * chooseCity and gridLabels work on a home already returned by start.
 */
package torrelor.app.NextTransport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static torrelor.app.NextTransport.StandInTest.findView;
import static torrelor.app.NextTransport.StandInTest.items;
import static torrelor.app.NextTransport.StandInTest.selectMenuItem;
import static torrelor.app.NextTransport.StandInTest.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import torrelor.app.NextTransport.cartes.MapListe;
import torrelor.app.NextTransport.common.preferences_screen_home;
import torrelor.app.NextTransport.histoire.Histoire;
import torrelor.app.NextTransport.horaires.FavorisDbAdapter;
import torrelor.app.NextTransport.horaires.FavorisListe;
import torrelor.app.NextTransport.horaires.HorairesDbAdapter;
import torrelor.app.NextTransport.itineraires.Itineraire;

/** The home screen's jobs: city list, choice of a city, grid entries, overflow menu. */
@RunWith(RobolectricTestRunner.class)
public class NeTrMainTest {

	/**
	 * Spinner positions index this array, so chooseCity(home, 1) selects Mulhouse.
	 */
	static final String[] CITIES = { "Lyon", "Mulhouse", "Strasbourg", "Vialsace", "Toronto" };

	public static NeTrMain start() {
		// setup() takes the activity through create, start and resume; the idle then runs whatever
		// it posted to the main looper before the test inspects it.
		NeTrMain home = Robolectric.buildActivity(NeTrMain.class).setup().get();
		ShadowLooper.idleMainLooper();
		return home;
	}

	/** The action bar's city spinner, found in the window's views. */
	static Spinner citySpinner(View v) {
		// The predicate accepts any spinner, so the first Spinner findView meets is taken.
		return findView(v, Spinner.class, spinner -> true);
	}

	static List<String> gridLabels(NeTrMain home) {
		GridView grid = (GridView) home.findViewById(R.id.menuGridView);
		List<String> labels = new ArrayList<String>();
		// v starts null so the first cell is inflated fresh; a grid with no adapter gives an empty
		// list.
		View v = null;
		// each cell after the first is the previous one recycled, as the grid does when it scrolls
		for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
			// Passing the previous cell back uses the adapter's recycling path, so a cell that
			// kept stale text shows up as a wrong label.
			v = grid.getAdapter().getView(i, v, grid);
			labels.add(((TextView) v.findViewById(R.id.grid_item_label)).getText().toString());
		}
		return labels;
	}

	public static void chooseCity(NeTrMain home, int pos) {
		// The idle runs what the selection change queued, so the grid and the saved city are up to
		// date before the caller checks them.
		citySpinner(home.getWindow().getDecorView()).setSelection(pos);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void homeListsTheFiveCitiesInTheActionBar() {
		NeTrMain home = start();
		Spinner spinner = citySpinner(home.getWindow().getDecorView());
		assertNotNull(spinner);
		assertEquals(Arrays.asList(CITIES), items(spinner.getAdapter()));
		assertEquals(Arrays.asList("Itinéraire", "Horaires", "Cartes"), gridLabels(home));
	}

	@Test
	public void choosingACityShowsItsEntriesAndSavesIt() {
		NeTrMain home = start();
		// Rows follow CITIES: Lyon and Strasbourg three entries, Mulhouse four with Histoire,
		// Vialsace two, Toronto only Cartes.
		String[][] expected = { { "Itinéraire", "Horaires", "Cartes" },
				{ "Itinéraire", "Horaires", "Cartes", "Histoire" },
				{ "Itinéraire", "Horaires", "Cartes" }, { "Itinéraire", "Cartes" }, { "Cartes" } };
		// Walking from the last city down means each call changes the selection; selecting the
		// position already selected fires no callback.
		for (int i = CITIES.length - 1; i >= 0; i--) {
			chooseCity(home, i);
			assertEquals(Arrays.asList(expected[i]), gridLabels(home));
			assertEquals(CITIES[i], home.getSharedPreferences(NeTrMain.PREFS_NAME, Context.MODE_PRIVATE)
					.getString("ville", null));
		}
	}

	@Test
	public void eachGridEntryStartsItsScreenWithTheCity() {
		NeTrMain home = start();
		// Mulhouse is the only city with four entries, so grid positions 0 to 3 line up with
		// screens.
		chooseCity(home, 1);
		Class<?>[] screens = { Itineraire.class, FavorisListe.class, MapListe.class, Histoire.class };
		GridView grid = (GridView) home.findViewById(R.id.menuGridView);
		for (int i = 0; i < screens.length; i++) {
			grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
			Intent started = shadowOf(home).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			assertEquals("Mulhouse", started.getStringExtra("optionville"));
			// Building each screen from its started intent checks that it accepts the extras and
			// does not finish at once.
			assertFalse(Robolectric.buildActivity(screens[i].asSubclass(Activity.class), started).setup().get().isFinishing());
		}
	}

	@Test
	public void aTapOnTheOtherWidgetWhileHomeRunsOpensThatWidgetsCity() {
		Context app = RuntimeEnvironment.getApplication();
		// commit() writes before returning, so the activity sees both widget cities when it is
		// created.
		app.getSharedPreferences(NeTrMain.PREFS_NAME, Context.MODE_PRIVATE).edit().putString("widget_ville", "Lyon")
				.putString("widgetb_ville", "Mulhouse").commit();
		ActivityController<NeTrMain> home = Robolectric.buildActivity(NeTrMain.class,
				new Intent().putExtra("optionwidget", "A")).setup();
		// Started with optionwidget A, home at once starts another screen carrying the same widget
		// id.
		assertEquals("A", shadowOf(home.get()).getNextStartedActivity().getStringExtra("optionwidget"));
		// newIntent hands B to the running activity; the idle lets it act before the next started
		// intent is read.
		home.newIntent(new Intent().putExtra("optionwidget", "B"));
		ShadowLooper.idleMainLooper();
		Intent favoris = shadowOf(home.get()).getNextStartedActivity();
		assertEquals("B", favoris.getStringExtra("optionwidget"));
		// The city comes from widgetb_ville, so widget B uses the widgetb_ prefix, as in
		// FavorisDbAdapter.
		assertEquals("Mulhouse", favoris.getStringExtra("optionville"));
	}

	@Test
	public void overflowMenuOpensPreferencesAboutAndExits() {
		NeTrMain home = start();
		// Positions as the asserts after each call show: 4 preferences, 2 about, 3 reset, 5 exit.
		selectMenuItem(home, 4);
		Intent pref = shadowOf(home).getNextStartedActivity();
		assertEquals(preferences_screen_home.class.getName(), pref.getComponent().getClassName());
		PreferenceActivity prefs = Robolectric.buildActivity(preferences_screen_home.class, pref).setup().get();
		PreferenceScreen screen = prefs.getPreferenceScreen();
		List<String> keys = new ArrayList<String>();
		for (int i = 0; i < screen.getPreferenceCount(); i++)
			keys.add(((CheckBoxPreference) screen.getPreference(i)).getKey());
		assertEquals(Arrays.asList("schedules_display_fiche", "widget_display_terminus",
				"widgetb_display_terminus"), keys);

		selectMenuItem(home, 2);
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.mes_aPropos), shadowOf(about).getMessage().toString());

		selectMenuItem(home, 5);
		assertTrue(home.isFinishing());
	}

	@Test
	public void resetEmptiesTheAppFoldersAndDeletesFavouritesAndSchedules() throws Exception {
		// With storage mounted, start creates the app folder; createNewFile below fails if that
		// folder is missing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		NeTrMain home = start();
		File folder = new File(Environment.getExternalStorageDirectory() + home.getString(R.string.fn_sdcardFolder));
		File saved = new File(folder, "periodes_-_Lyon.dat");
		assertTrue(saved.createNewFile());
		// Both adapters stay open across the reset, and the counts at the end are read through
		// them.
		FavorisDbAdapter favoris = new FavorisDbAdapter(home).open();
		favoris.createFavoris("Trajet", "Lyon", "A", "Bellecour", "Perrache", 0, 5);
		HorairesDbAdapter horaires = new HorairesDbAdapter(home).open();
		horaires.insertSchedule("A", "", "Lyon", "A", "Bellecour", "Perrache", "1", "2", 8, 5);
		selectMenuItem(home, 3);
		// Confirming starts the reset, which shows a progress dialog; waitFor polls until that
		// dialog is no longer showing.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor("reset done", () -> !progress.isShowing());
		// the folders are made again, as at start, so the app works on without a restart
		assertFalse(saved.exists());
		assertTrue(new File(folder.getPath() + home.getString(R.string.fn_userFolder)).isDirectory());
		assertEquals(0, favoris.fetchFavorisByVille("Lyon").getCount());
		// A day of "" makes the LIKE pattern %%, which matches any day code, and period "1" is the
		// one inserted above, so only a real delete gives 0.
		assertEquals(0, horaires.fetchAdaptedSchedulesFiche("Lyon", "A", "Bellecour", "Perrache", "1", "").getCount());
	}
}
