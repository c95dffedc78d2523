package torrelor.app.NextTransport.cartes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ActionMenuItemView;
import com.android.internal.view.menu.MenuBuilder;
import com.android.internal.widget.ActionBarContextView;

import java.io.File;
import java.nio.file.Files;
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
import torrelor.app.NextTransport.NeTrMain;
import torrelor.app.NextTransport.NeTrMainTest;
import torrelor.app.NextTransport.R;
import torrelor.app.NextTransport.StandInTest;

/** The maps of each city, from the home grid's Cartes entry to MapView. */
@RunWith(RobolectricTestRunner.class)
public class MapListeTest extends StandInTest {

	/** The chosen city's grid entry Cartes, clicked: the map list it starts. */
	static MapListe openMaps(NeTrMain home, int city) {
		// The city index follows the home grid's order: the tests use 0 for Lyon's maps, 3 for
		// Vialsace's and 4 for Toronto's single map.
		return openEntry(home, city, "Cartes", MapListe.class);
	}

	/** Each row as shown: the map's name and its state icon (none when downloaded). */
	static List<String> rows(MapListe liste) {
		List<String> rows = new ArrayList<String>();
		// Each row is built fresh through getView with a null convertView, so the result does not
		// depend on the ListView having laid out any children.
		for (int i = 0; i < liste.getListAdapter().getCount(); i++) {
			View row = liste.getListAdapter().getView(i, null, liste.getListView());
			ImageView icon = (ImageView) row.findViewById(R.id.statusRow);
			// A hidden icon counts as 0, so a downloaded map gets no suffix; a visible one is
			// identified by the resource its drawable was created from, for example ic_download
			// giving "Agglomération [à télécharger]".
			int res = icon.getVisibility() == View.VISIBLE ? shadowOf(icon.getDrawable()).getCreatedFromResId() : 0;
			rows.add(((TextView) row.findViewById(R.id.textMapRow)).getText()
					+ (res == R.drawable.ic_download ? " [à télécharger]" : res == R.drawable.ic_error ? " [erreur]" : ""));
		}
		return rows;
	}

	static File mapFile(String base) {
		// The path must be the one the app writes to, because place, the byte comparisons and the
		// existence checks all go through it.
		return new File(Environment.getExternalStorageDirectory() + "/.Next_Transport/cartes/" + base + ".png");
	}

	static void click(ListView list, int pos) {
		// The row view is built fresh and pos serves as both position and id; idling the looper
		// lets the click's dialog be shown before answer reads it.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		ShadowLooper.idleMainLooper();
	}

	static void answer(String message, int button) {
		// The message is asserted before the click, so answering an unexpected dialog fails the
		// test instead of pressing its button.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	static float scale(ImageView image) {
		// getValues fills the 3x3 matrix's nine entries; only the horizontal scale is read, and
		// the tests compare it as a ratio rather than as an absolute value.
		float[] values = new float[9];
		image.getImageMatrix().getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/** The action mode's item with this id, among the window's views. */
	static View actionItem(View v, int id) {
		// The tests pass id 1, which is the action mode's delete item.
		return findView(v, ActionMenuItemView.class, item -> item.getItemData().getItemId() == id);
	}

	/** A map as if downloaded earlier: the stand-in's file copied where the app keeps it. */
	static File place(String city, String base, long modified) throws Exception {
		File file = mapFile(base);
		file.getParentFile().mkdirs();
		// Files.copy without options throws if the target already exists, so each test places a
		// given map at most once.
		Files.copy(StandInServer.data("cartes/" + city + "/" + base + ".png").toPath(), file.toPath());
		// The timestamp set here is what the update check reads: an old one makes the map due for
		// update and the current time makes it up to date.
		assertTrue(file.setLastModified(modified));
		return file;
	}

	/** The action mode's title, shown in the window's context bar. */
	static String modeTitle(View v) {
		// The predicate accepts the first context bar found, which holds the "N carte(s)
		// sélectionnée(s)" title.
		return String.valueOf(findView(v, ActionBarContextView.class, bar -> true).getTitle());
	}

	/** A long press selects or unselects; it is consumed, so it never also counts as a tap. */
	static void longPress(ListView list, int pos) {
		// The listener is called directly instead of simulating a touch; assertTrue requires that
		// it returns true, which means the press is consumed and no item click follows.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(pos), pos, pos));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void eachCityListsItsMapsOneIsDownloadedViewedUpdatedAndDeleted() throws Exception {
		NeTrMain home = NeTrMainTest.start();
		String[][] expected = { { "Métro et tramway", "Agglomération", "Lyon et Villeurbanne" },
				{ "Réseau de semaine", "Réseau du soir et du dimanche" },
				{ "Schéma du réseau", "Réseau urbain", "Réseau de nuit" },
				{ "Réseau Vialsace", "Réseau TER Alsace" }, { "TTC Ride Guide" } };
		// With nothing on storage yet, every map of every city is listed as still to download.
		for (int c = expected.length - 1; c >= 0; c--) {
			List<String> want = new ArrayList<String>();
			for (String name : expected[c])
				want.add(name + " [à télécharger]");
			assertEquals(want, rows(openMaps(home, c)));
		}

		// Lyon's first map: downloaded once confirmed, then opened
		MapListe liste = openMaps(home, 0);
		// The first click does not download anything: it only asks for confirmation.
		click(liste.getListView(), 0);
		answer(liste.getString(R.string.mes_DownloadBeginning), AlertDialog.BUTTON_POSITIVE);
		// The list starts MapView only once the file is written, so a pending started activity
		// marks the end of the download.
		waitFor("map downloaded", () -> shadowOf(liste).peekNextStartedActivity() != null);
		byte[] served = Files.readAllBytes(StandInServer.data("cartes/Lyon/metro_tram.png").toPath());
		// The saved map must match the served file byte for byte.
		assertArrayEquals(served, Files.readAllBytes(mapFile("metro_tram").toPath()));
		assertEquals(Arrays.asList("Métro et tramway", "Agglomération [à télécharger]",
				"Lyon et Villeurbanne [à télécharger]"), rows(liste));

		// MapView is built from the exact intent the list started, so it opens the map that was
		// just downloaded.
		MapView view = Robolectric.buildActivity(MapView.class, shadowOf(liste).getNextStartedActivity()).setup().get();
		View zoomBar = view.findViewById(R.id.zoomBar);
		// The zoom bar appears once the image is loaded; reading the drawable before that could
		// see no bitmap.
		waitFor("map shown", () -> zoomBar.getVisibility() == View.VISIBLE);
		assertEquals("Métro et tramway", view.getTitle().toString());
		ImageView image = (ImageView) view.findViewById(R.id.mapImgId);
		// 96 is the width of the served image, checked to be sure the bitmap was decoded from the
		// downloaded file.
		assertEquals(96, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		view.findViewById(R.id.zoomInButton).performClick();
		// The first zoom-in sets the baseline. If in is 1.5, the second zoom-in must give 2.0, and
		// the zoom-out brings it back to 1.5.
		float in = scale(image);
		view.findViewById(R.id.zoomInButton).performClick();
		assertEquals(in * 4 / 3, scale(image), 1e-4);
		view.findViewById(R.id.zoomOutButton).performClick();
		assertEquals(in, scale(image), 1e-4);

		// its menu: hide and show the zoom bar, about
		selectMenuItem(view, MapView.TOGGLE_BT_VISIBLE_ID);
		assertEquals(View.INVISIBLE, zoomBar.getVisibility());
		selectMenuItem(view, MapView.TOGGLE_BT_VISIBLE_ID);
		assertEquals(View.VISIBLE, zoomBar.getVisibility());
		selectMenuItem(view, MapView.ABOUTAPP_ID);
		assertEquals(view.getString(R.string.mes_aProposCartesDetail),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The home item finishes MapView and goes back to the list.
		selectMenuItem(view, android.R.id.home);
		assertTrue(view.isFinishing());

		// out of date: the list's update asks, deletes and downloads it again, then opens it
		assertTrue(mapFile("metro_tram").setLastModified(1420070400000L)); // 2015-01-01
		selectMenuItem(liste, MapListe.UPDATEMAPS_ID);
		answer(liste.getString(R.string.mes_mapUpdate).replace("[CARTE]", "Métro et tramway"),
				AlertDialog.BUTTON_POSITIVE);
		waitFor("map updated", () -> shadowOf(liste).peekNextStartedActivity() != null);
		// The "option" extra carries the map's file base name, which MapView opens after the
		// update.
		assertEquals("metro_tram", shadowOf(liste).getNextStartedActivity().getStringExtra("option"));
		// A modification time after the map's date shows that the file was written again.
		assertTrue(mapFile("metro_tram").lastModified() > 1428796800000L); // 2015-04-12

		// a long press selects it; the action mode's delete removes it
		longPress(liste.getListView(), 0);
		// Delete runs in the background; the wait covers both the removed file and the row going
		// back to its download suffix.
		actionItem(liste.getWindow().getDecorView(), 1).performClick();
		waitFor("map deleted", () -> !mapFile("metro_tram").exists() && rows(liste).get(0).endsWith("]"));
		assertEquals("Métro et tramway [à télécharger]", rows(liste).get(0));
	}

	@Test
	public void updateOffersOnlyMapsSavedBeforeTheirDate() throws Exception {
		// Only metro_tram is old enough, so the update must show exactly one question.
		place("Lyon", "metro_tram", 1420070400000L); // 2015-01-01, before 2015-04-12
		place("Lyon", "agglomeration", System.currentTimeMillis());
		MapListe liste = openMaps(NeTrMainTest.start(), 0);
		// Counting the dialogs before and after proves that the up-to-date agglomeration map
		// raised no question of its own.
		int shown = ShadowDialog.getShownDialogs().size();
		selectMenuItem(liste, MapListe.UPDATEMAPS_ID);
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
		answer(liste.getString(R.string.mes_mapUpdate).replace("[CARTE]", "Métro et tramway"),
				AlertDialog.BUTTON_NEGATIVE);
		assertEquals(1420070400000L, mapFile("metro_tram").lastModified());
		assertNull(shadowOf(liste).peekNextStartedActivity());

		// Once every stored map is current, the update shows the "no updates" message instead of a
		// question.
		assertTrue(mapFile("metro_tram").setLastModified(System.currentTimeMillis()));
		selectMenuItem(liste, MapListe.UPDATEMAPS_ID);
		assertEquals(liste.getString(R.string.mes_noMapUpdatesFound),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void aFailedDownloadShowsTheErrorAndTheRowThenOffersItAgain() throws Exception {
		// Toronto has a single map, so its row is the only one to check.
		MapListe liste = openMaps(NeTrMainTest.start(), 4);
		siteDown(); // no maps: Toronto's is missing on the server
		click(liste.getListView(), 0);
		answer(liste.getString(R.string.mes_DownloadBeginning), AlertDialog.BUTTON_POSITIVE);
		// The error dialog comes from the background download, so the test waits for its message
		// before checking the row.
		waitFor("download error", () -> liste.getString(R.string.mes_mapDownloadError).equals(
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		// A failed download leaves the row marked as an error and no partial file on storage.
		assertEquals(Arrays.asList("TTC Ride Guide [erreur]"), rows(liste));
		assertFalse(mapFile("toronto_ttcrideguide").exists());
		answer(liste.getString(R.string.mes_mapDownloadError), AlertDialog.BUTTON_NEGATIVE);

		// a click on the failed map clears it and asks again; the server has it now
		System.clearProperty("standin.data");
		// Clicking an errored row resets it to "to download" and shows the confirmation again, and
		// the download now succeeds.
		click(liste.getListView(), 0);
		waitFor("download offered", () -> liste.getString(R.string.mes_DownloadBeginning).equals(
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		assertEquals(Arrays.asList("TTC Ride Guide [à télécharger]"), rows(liste));
		answer(liste.getString(R.string.mes_DownloadBeginning), AlertDialog.BUTTON_POSITIVE);
		waitFor("map downloaded", () -> shadowOf(liste).peekNextStartedActivity() != null);
		assertTrue(mapFile("toronto_ttcrideguide").isFile());
	}

	@Test
	public void aMapWhoseDownloadFailedIsDeletedFromTheSelectionAndOfferedAgain() throws Exception {
		// Same failing download as the previous test, but this time the errored map is cleared
		// through the action mode.
		MapListe liste = openMaps(NeTrMainTest.start(), 4);
		siteDown();
		click(liste.getListView(), 0);
		answer(liste.getString(R.string.mes_DownloadBeginning), AlertDialog.BUTTON_POSITIVE);
		waitFor("download error", () -> liste.getString(R.string.mes_mapDownloadError).equals(
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		answer(liste.getString(R.string.mes_mapDownloadError), AlertDialog.BUTTON_NEGATIVE);

		// deleted from the action mode, it is not taken for downloaded
		longPress(liste.getListView(), 0);
		actionItem(liste.getWindow().getDecorView(), 1).performClick();
		waitFor("download offered", () -> liste.getString(R.string.mes_DownloadBeginning).equals(
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		assertNull(shadowOf(liste).peekNextStartedActivity());
		assertEquals(Arrays.asList("TTC Ride Guide [à télécharger]"), rows(liste));
	}

	@Test
	public void withoutACityOrWithAnUnknownOneNoMapIsListed() throws Exception {
		// The first intent has no "optionville" extra and the second names a city the list does
		// not know; both must list nothing.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapListe.class);
		for (Intent i : new Intent[] { intent, new Intent(intent).putExtra("optionville", "Lille") }) {
			MapListe liste = Robolectric.buildActivity(MapListe.class, i).setup().get();
			assertEquals(Arrays.asList(), rows(liste));
			// With no maps listed, the update reports that there are no updates instead of
			// failing.
			selectMenuItem(liste, MapListe.UPDATEMAPS_ID);
			assertEquals(liste.getString(R.string.mes_noMapUpdatesFound),
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		}
	}

	@Test
	public void theSelectedMapsAloneAreDeleted() throws Exception {
		long now = System.currentTimeMillis();
		// All three Lyon maps are placed as current, so they appear as downloaded and can be
		// selected for deletion.
		File[] maps = { place("Lyon", "metro_tram", now), place("Lyon", "agglomeration", now),
				place("Lyon", "lyon_villeurbanne", now) };
		MapListe liste = openMaps(NeTrMainTest.start(), 0);
		ListView list = liste.getListView();
		longPress(list, 0);
		longPress(list, 0); // unselecting the only one opens nothing
		longPress(list, 0);
		// The title uses the singular for one map and the plural from two on.
		assertEquals("1 carte sélectionnée", modeTitle(liste.getWindow().getDecorView()));
		longPress(list, 1);
		longPress(list, 2);
		assertEquals("3 cartes sélectionnées", modeTitle(liste.getWindow().getDecorView()));
		// Row 1 is unselected, which leaves rows 0 and 2 selected.
		longPress(list, 1); // a second press leaves it out
		assertEquals("2 cartes sélectionnées", modeTitle(liste.getWindow().getDecorView()));
		actionItem(liste.getWindow().getDecorView(), 1).performClick();
		// Only the two selected files are deleted; agglomeration's file stays and its row keeps no
		// suffix.
		waitFor("maps deleted", () -> !maps[0].exists() && !maps[2].exists());
		assertTrue(maps[1].exists());
		waitFor("rows updated", () -> rows(liste).equals(Arrays.asList("Métro et tramway [à télécharger]", "Agglomération",
				"Lyon et Villeurbanne [à télécharger]")));
	}

	@Test
	public void mapViewLeavesAboutOutForTheVialsaceNetworkOnly() throws Exception {
		place("Vialsace", "vialsace_reseau", System.currentTimeMillis());
		place("Vialsace", "vialsace_ter", System.currentTimeMillis());
		// City 3 is Vialsace, whose two maps are placed above so that a click opens them without a
		// download.
		MapListe liste = openMaps(NeTrMainTest.start(), 3);
		for (int i = 0; i < 2; i++) {
			click(liste.getListView(), i);
			MapView view = Robolectric.buildActivity(MapView.class, shadowOf(liste).getNextStartedActivity())
					.setup().get();
			// A bare MenuBuilder lets the test read which items onCreateOptionsMenu adds, without
			// an action bar.
			MenuBuilder menu = new MenuBuilder(view);
			view.onCreateOptionsMenu(menu);
			// The "about" item is added for the TER map (row 1) but not for the network map (row
			// 0); the zoom-bar toggle is added for both.
			assertEquals(i == 1, menu.findItem(MapView.ABOUTAPP_ID) != null);
			assertNotNull(menu.findItem(MapView.TOGGLE_BT_VISIBLE_ID));
			View zoomBar = view.findViewById(R.id.zoomBar);
			// Waiting for each map to load keeps its loading from overlapping the next iteration.
			waitFor("map shown", () -> zoomBar.getVisibility() == View.VISIBLE);
		}
	}
}
