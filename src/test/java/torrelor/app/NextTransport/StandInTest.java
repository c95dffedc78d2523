package torrelor.app.NextTransport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.CursorAdapter;
import android.widget.GridView;

import com.android.internal.view.menu.MenuBuilder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

/**
 * Base of the tests that reach the stand-in server: before each test the server runs and the
 * external storage is mounted; after it, the stand-in serves its own data again. It holds the
 * steps that the tests share.
 */
public abstract class StandInTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Before
	public void startStandIn() throws IOException {
		StandInServer.ensureStarted();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void restoreStandInData() {
		System.clearProperty("standin.data");
	}

	/** Points the stand-in at a copy of its data without the files at these paths; returns the copy. */
	protected File serveCopy(String... without) throws IOException {
		Path data = temp.newFolder().toPath();
		Path from = StandInServer.data("").toPath();
		try (Stream<Path> files = Files.walk(from)) {
			for (Path p : (Iterable<Path>) files::iterator)
				if (!p.equals(from) && !Arrays.asList(without).contains(from.relativize(p).toString()))
					Files.copy(p, data.resolve(from.relativize(p).toString()));
		}
		System.setProperty("standin.data", data.toString());
		return data.toFile();
	}

	/** Points the stand-in at an empty data folder: every site it stands in for is down (404). */
	protected void siteDown() throws IOException {
		System.setProperty("standin.data", temp.newFolder().getPath());
	}

	/** Lets the main looper and the app's threads run until done holds (at most 10 s). */
	public static void waitFor(String what, Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(what, done.call());
	}

	/** Builds the options menu as the platform does and selects the item with this id (in a submenu too). */
	public static void selectMenuItem(Activity activity, int id) {
		MenuBuilder menu = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		MenuItem item = id == android.R.id.home ? new RoboMenuItem(id) : menu.findItem(id);
		assertNotNull("menu item " + id, item);
		activity.onOptionsItemSelected(item);
		ShadowLooper.idleMainLooper();
	}

	/** Builds the activity that from started last, checking its class. */
	public static <T extends Activity> T next(Activity from, Class<T> screen) {
		return started(from, screen).get();
	}

	public static <T extends Activity> ActivityController<T> started(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup();
	}

	/** Home: chooses the city and clicks its grid entry with this label; the screen it starts. */
	public static <T extends Activity> T openEntry(NeTrMain home, int city, String label, Class<T> screen) {
		NeTrMainTest.chooseCity(home, city);
		GridView grid = (GridView) home.findViewById(R.id.menuGridView);
		int i = NeTrMainTest.gridLabels(home).indexOf(label);
		grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
		return next(home, screen);
	}

	/** The entries of a spinner, list or stop field's suggestions as text; none without adapter. */
	public static List<String> items(Adapter adapter) {
		List<String> items = new ArrayList<String>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			items.add(String.valueOf(adapter instanceof CursorAdapter
					? ((CursorAdapter) adapter).convertToString((Cursor) adapter.getItem(i)) : adapter.getItem(i)));
		return items;
	}

	/** The first view of this class under v (v included) that passes the test, or null. */
	public static <T extends View> T findView(View v, Class<T> type, Predicate<T> test) {
		if (type.isInstance(v) && test.test(type.cast(v)))
			return type.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = findView(((ViewGroup) v).getChildAt(i), type, test);
			if (found != null)
				return found;
		}
		return null;
	}
}
