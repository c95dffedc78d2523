/*
 * Tests of a city's favourites list and of the add/edit form, on favourites and timetables seeded
 * through the test helpers. The list is read through its Cursor rows' "title" column, and the
 * option and context menus are checked by the intents they start. Deleting, resetting and deleting
 * everything are checked on storage files, timetable rows and the favourites table. The form's
 * spinners depend on each other: choosing a line loads its stops and directions, and choosing a
 * stop narrows the directions. So each choice is followed by an idle looper or a wait.
 */
package torrelor.app.NextTransport.horaires;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static torrelor.app.NextTransport.horaires.HorairesTestSupport.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.view.Menu;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.Spinner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import torrelor.app.NextTransport.R;
import torrelor.app.NextTransport.StandInTest;

/** Favourites of a city and their add/edit form, on the stand-in server's data. */
@RunWith(RobolectricTestRunner.class)
public class FavorisTest extends StandInTest {

	private Context app;
	/**
	 * choose holds the spinners' placeholder entry, which is the first item of each spinner and
	 * the selection that marks a field as not filled in.
	 */
	private String choose;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		choose = app.getString(R.string.spinner_default);
	}

	static List<String> titles(FavorisListe favoris) {
		List<String> titles = new ArrayList<String>();
		ListAdapter adapter = favoris.getListAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Cursor row = (Cursor) adapter.getItem(i);
			// The list's adapter returns a Cursor already positioned on the requested row.
			titles.add(row.getString(row.getColumnIndexOrThrow("title")));
		}
		return titles;
	}

	@SuppressWarnings("unchecked")
	static void choose(Spinner spinner, String item) {
		// Selection goes through the adapter's position of the string; idling the looper lets the
		// selection listener load the next spinner.
		spinner.setSelection(((ArrayAdapter<String>) spinner.getAdapter()).getPosition(item));
		ShadowLooper.idleMainLooper();
	}

	static Spinner spinner(Activity form, int id) {
		return (Spinner) form.findViewById(id);
	}

	private File file(String name) {
		// The app's folder comes from a string resource under external storage, so the tests build
		// file names the same way the app does.
		return new File(Environment.getExternalStorageDirectory() + app.getString(R.string.fn_sdcardFolder), name);
	}

	@Test
	public void favouritesOfACityAreListedAddedEditedDeletedResetAndChosenForAWidget() throws Exception {
		long gare = favori(app, "Strasbourg", "C", "Homme de Fer", "Gare Centrale", 5);
		long illkirch = favori(app, "Strasbourg", "A", "Homme de Fer", "Illkirch Lixenbuhl", 5);
		favori(app, "Lyon", "A", "Bellecour", "Perrache", 5);
		// The Lyon favourite must not show up in Strasbourg's list, and line A is listed before
		// line C even though C was added first.
		FavorisListe favoris = openFavoris(STRASBOURG);
		assertEquals(Arrays.asList("A : Homme de Fer vers Illkirch Lixenbuhl", "C : Homme de Fer vers Gare Centrale"),
				titles(favoris));

		// Menu.FIRST is "add"; an intent with no "_id" extra asks the form for a new favourite.
		selectMenuItem(favoris, Menu.FIRST); // add
		Intent add = shadowOf(favoris).getNextStartedActivity();
		assertEquals(FavorisModif.class.getName(), add.getComponent().getClassName());
		assertEquals("Strasbourg", add.getStringExtra("optionville"));
		assertFalse(add.hasExtra("_id"));
		// Context position 1 is the line C favourite, whose id goes to the form as "_id".
		contextItem(favoris, 1, R.string.edit_favori);
		Intent edit = shadowOf(favoris).getNextStartedActivity();
		assertEquals(FavorisModif.class.getName(), edit.getComponent().getClassName());
		assertEquals(gare, edit.getLongExtra("_id", 0));
		assertEquals("Strasbourg", edit.getStringExtra("optionville"));
		// The widget choice opens HorairesListe for the favourite at position 0, with
		// "optionwidgetb" set.
		contextItem(favoris, 0, R.string.menu_widgetfavoriteB);
		Intent widget = shadowOf(favoris).getNextStartedActivity();
		assertEquals(HorairesListe.class.getName(), widget.getComponent().getClassName());
		assertEquals(illkirch, widget.getLongExtra("_id", 0));
		assertTrue(widget.getBooleanExtra("optionwidgetb", false));

		// deleting a favourite deletes its timetable, file and rows
		File gareFile = file("horaires_-_Strasbourg_-_C_-_Homme%20de%20Fer_-_Gare%20Centrale.dat");
		File illkirchFile = file("horaires_-_Strasbourg_-_A_-_Homme%20de%20Fer_-_Illkirch%20Lixenbuhl.dat");
		Files.write(gareFile.toPath(), "//20240101\n".getBytes());
		Files.write(illkirchFile.toPath(), "//20240101\n".getBytes());
		HorairesDbAdapter horaires = new HorairesDbAdapter(app).open();
		horaires.insertSchedule("", "", "Strasbourg", "C", "Homme de Fer", "Gare Centrale", "STR1", "23456", 8, 4);
		horaires.insertSchedule("", "", "Strasbourg", "A", "Homme de Fer", "Illkirch Lixenbuhl", "STR1", "23456", 8, 2);
		// Deleting the line C favourite removes its timetable file and its schedule rows; the line
		// A favourite keeps both.
		contextItem(favoris, 1, R.string.menu_delete_favori);
		assertEquals(Arrays.asList("A : Homme de Fer vers Illkirch Lixenbuhl"), titles(favoris));
		assertFalse(gareFile.exists());
		assertEquals(0, count(horaires.fetchAdaptedSchedulesFiche("Strasbourg", "C", "Homme de Fer", "Gare Centrale",
				"STR1", "2")));

		// reset deletes the timetables, keeps the favourites and writes the cities file again
		selectMenuItem(favoris, Menu.FIRST + 3);
		waitFor("reset done", () -> app.getString(R.string.mes_ReinitFavorisDone).equals(latestDialogMessage()));
		assertFalse(illkirchFile.exists());
		// After the reset, villes.dat holds exactly the raw villes resource.
		assertEquals(new String(app.getResources().openRawResource(R.raw.villes).readAllBytes()),
				new String(Files.readAllBytes(file("villes.dat").toPath())));
		assertEquals(0, count(horaires.fetchAdaptedSchedulesFiche("Strasbourg", "A", "Homme de Fer", "Illkirch Lixenbuhl",
				"STR1", "2")));
		horaires.close();
		// The reset keeps the favourites themselves.
		assertEquals(Arrays.asList("A : Homme de Fer vers Illkirch Lixenbuhl"), titles(favoris));

		// deleting all, once confirmed, deletes every city's favourites; then the list offers to add one
		selectMenuItem(favoris, Menu.FIRST + 8);
		assertEquals(app.getString(R.string.mes_ConfirmDeleteFavoris), latestDialogMessage());
		press(AlertDialog.BUTTON_POSITIVE);
		waitFor("list emptied", () -> titles(favoris).isEmpty());
		// Once the list is empty, it offers to create a favourite.
		assertEquals(app.getString(R.string.mes_noFavoritesWouldYouCreate), latestDialogMessage());
		FavorisDbAdapter all = new FavorisDbAdapter(app).open();
		assertEquals(0, count(all.fetchFavorisByVille("Lyon")));
		all.close();
	}

	@Test
	public void addingOffersTheCitysLinesStopsAndDirectionsAndEditingUpdatesTheFavourite() throws Exception {
		FavorisListe favoris = openFavoris(LYON);
		// Lyon has no favourite, so the list asks right away; accepting opens the form.
		press(AlertDialog.BUTTON_POSITIVE); // no favourite yet: create one
		// The add intent is only peeked and is kept, because receiveResult below needs the request
		// it belongs to.
		Intent add = shadowOf(favoris).peekNextStartedActivity();
		FavorisModif form = next(favoris, FavorisModif.class);
		Spinner ligne = spinner(form, R.id.ligne), arret = spinner(form, R.id.arret), direction = spinner(form, R.id.direction);
		// Lyon's lines load asynchronously, behind the placeholder.
		waitFor("lines", () -> items(ligne.getAdapter()).equals(Arrays.asList(choose, "A", "C3")));
		choose(ligne, "C3");
		// The directions offered for C3 are its two ends, and both are also stops.
		waitFor("stops and directions", () -> items(arret.getAdapter()).equals(Arrays.asList(choose, "Gare Saint-Paul",
				"Hôtel de Ville - Louis Pradel", "Part-Dieu", "Laurent Bonnevay / Astroballe"))
				&& items(direction.getAdapter()).equals(Arrays.asList(choose, "Gare Saint-Paul", "Laurent Bonnevay / Astroballe")));
		choose(arret, "Part-Dieu");
		choose(direction, "Laurent Bonnevay / Astroballe");
		((EditText) form.findViewById(R.id.NbHoraires)).setText("8 départs");
		// Validating a new favourite finishes the form and opens its departures; the new
		// favourite's id is read from that intent.
		selectMenuItem(form, Menu.FIRST); // valid
		assertTrue(form.isFinishing());
		Intent opened = shadowOf(form).getNextStartedActivity();
		assertEquals(HorairesListe.class.getName(), opened.getComponent().getClassName());
		long id = opened.getLongExtra("_id", 0);
		// Delivering the form's result makes the list reload and show the new title.
		shadowOf(favoris).receiveResult(add, Activity.RESULT_OK, null);
		assertEquals(Arrays.asList("C3 : Part-Dieu vers Laurent Bonnevay / Astroballe"), titles(favoris));

		contextItem(favoris, 0, R.string.edit_favori);
		FavorisModif edit = next(favoris, FavorisModif.class);
		Spinner editDirection = spinner(edit, R.id.direction);
		// The form is filled asynchronously, so the test waits until the stored direction is
		// selected.
		waitFor("favourite loaded", () -> "Laurent Bonnevay / Astroballe".equals(editDirection.getSelectedItem()));
		assertEquals("C3", spinner(edit, R.id.ligne).getSelectedItem());
		assertEquals("Part-Dieu", spinner(edit, R.id.arret).getSelectedItem());
		assertEquals("8", ((EditText) edit.findViewById(R.id.NbHoraires)).getText().toString());
		choose(editDirection, "Gare Saint-Paul");
		selectMenuItem(edit, Menu.FIRST); // valid
		assertTrue(edit.isFinishing());
		// Validating an edit only finishes the form and does not open the departures.
		assertNull(shadowOf(edit).getNextStartedActivity());
		FavorisDbAdapter db = new FavorisDbAdapter(app).open();
		Cursor row = db.fetchFavori(id);
		assertEquals("C3 : Part-Dieu vers Gare Saint-Paul", row.getString(row.getColumnIndexOrThrow("title")));
		assertEquals("Gare Saint-Paul", row.getString(row.getColumnIndexOrThrow("direction")));
		// The number of departures is stored in the urgent_delay column.
		assertEquals(8, row.getInt(row.getColumnIndexOrThrow("urgent_delay")));
		row.close();
		db.close();
	}

	@Test
	public void formLeavesTheStopOutOfTheDirectionsAndRefusesAnIncompleteFavourite() throws Exception {
		FavorisListe favoris = openFavoris(LYON);
		// This time the offer to create a favourite is declined, and the form is opened from the
		// menu instead.
		press(AlertDialog.BUTTON_NEGATIVE);
		selectMenuItem(favoris, Menu.FIRST); // add
		FavorisModif form = next(favoris, FavorisModif.class);
		Spinner ligne = spinner(form, R.id.ligne), arret = spinner(form, R.id.arret), direction = spinner(form, R.id.direction);
		// 3 items are the placeholder and lines A and C3; the 5 stops below are the placeholder
		// and C3's four stops.
		waitFor("lines", () -> items(ligne.getAdapter()).size() == 3);
		choose(ligne, "C3");
		waitFor("stops", () -> items(arret.getAdapter()).size() == 5);
		choose(arret, "Gare Saint-Paul");
		// The chosen stop is removed from the directions, and the single direction left is
		// selected automatically.
		assertEquals(Arrays.asList(choose, "Laurent Bonnevay / Astroballe"), items(direction.getAdapter()));
		assertEquals("Laurent Bonnevay / Astroballe", direction.getSelectedItem());

		// With the direction back on the placeholder, validation shows the error dialog, keeps the
		// form open and stores nothing.
		choose(direction, choose);
		selectMenuItem(form, Menu.FIRST); // valid
		assertEquals(app.getString(R.string.mes_ErreurValeursFavoris), latestDialogMessage());
		assertFalse(form.isFinishing());
		FavorisDbAdapter db = new FavorisDbAdapter(app).open();
		assertEquals(0, count(db.fetchFavorisByVille("Lyon")));
		db.close();
	}
}
