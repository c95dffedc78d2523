package torrelor.app.NextTransport.histoire;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.webkit.WebView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;
import torrelor.app.NextTransport.NeTrMain;
import torrelor.app.NextTransport.NeTrMainTest;
import torrelor.app.NextTransport.R;
import torrelor.app.NextTransport.StandInTest;

/** Mulhouse's history pages, from the home grid's Histoire entry. */
@RunWith(RobolectricTestRunner.class)
public class HistoireTest extends StandInTest {

	/** Mulhouse chosen, its grid entry Histoire clicked: the screen it starts. */
	static Histoire openHistoire(NeTrMain home) {
		// Index 1 in the home grid is Mulhouse, the city that has a history entry.
		return openEntry(home, 1, "Histoire", Histoire.class);
	}

	static File saved(String name) {
		// saved("") is the history folder itself, which the tests use to check that nothing is
		// left.
		return new File(Environment.getExternalStorageDirectory() + "/.Next_Transport/Mulhouse/histoire/" + name);
	}

	static String shownUrl(Histoire h) {
		// This is the URL most recently loaded into the WebView, or null if no page was loaded.
		return shadowOf((WebView) h.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	/** Waits for the latest dialog to have this message, then clicks the button. */
	static void answer(String message, int button) throws Exception {
		// The null check comes first because no dialog may have been shown yet; String.valueOf
		// also copes with a dialog that has no message.
		waitFor(message, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void pagesAreSavedAndShownFromTheCopyOrOnlineAndTheCopyIsDeleted() throws Exception {
		NeTrMain home = NeTrMainTest.start();

		// a page the server lacks: the download fails, the pages are offered online
		serveCopy("histoire/img/pg12.jpg");
		// As the preceding comment says, the download fails on the missing page; accepting the
		// dialog shows the pages online.
		Histoire online = openHistoire(home);
		answer(online.getString(R.string.mes_DownloadHistoireFilesFailedWebOrCancel), AlertDialog.BUTTON_POSITIVE);
		waitFor("pages online", () -> "http://proxy.example/NeTr/Mulhouse/histoire/index.html".equals(shownUrl(online)));
		// Pages fetched before the failure stay on storage, while the missing one is absent.
		assertTrue(saved("img/pg11.jpg").isFile());
		assertFalse(saved("img/pg12.jpg").exists());

		// the server whole again: only the missing file is fetched, the copy is shown
		System.clearProperty("standin.data");
		// The index is backdated so that the next check can show it is not downloaded again.
		assertTrue(saved("index.html").setLastModified(1420070400000L));
		Histoire h = openHistoire(home);
		File index = saved("index.html");
		waitFor("copy shown", () -> ("file://" + index.getPath()).equals(shownUrl(h)));
		// The unchanged timestamp proves that files already present are kept and only the missing
		// one is fetched.
		assertEquals(1420070400000L, index.lastModified());
		File served = StandInServer.data("histoire");
		// Every regular file under the served tree is compared with the saved file at the same
		// relative path; the path is the assertion message, so a failure names the file.
		try (Stream<Path> files = Files.walk(served.toPath())) {
			// The cast turns the stream's iterator into an Iterable for the for-each loop;
			// try-with-resources closes the walk.
			for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator)
				assertArrayEquals(p.toString(), Files.readAllBytes(p),
						Files.readAllBytes(saved(served.toPath().relativize(p).toString()).toPath()));
		}

		// its menu deletes the copy and leaves
		selectMenuItem(h, Histoire.DELETEDB_ID);
		waitFor("left", () -> h.isFinishing());
		// Deleting removes the whole history folder, not just its files.
		assertFalse(saved("").exists());
	}

	@Test
	public void itLeavesWithoutStorageOrWhenThePagesAreNotWantedOnline() throws Exception {
		NeTrMain home = NeTrMainTest.start();
		// With storage removed, the screen shows a dialog, leaves once it is answered and creates
		// nothing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Histoire noCard = openHistoire(home);
		answer(noCard.getString(R.string.mes_NoExternalStorageWritable), AlertDialog.BUTTON_POSITIVE);
		assertTrue(noCard.isFinishing());
		assertFalse(saved("").exists());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// With style.css missing the download fails; refusing to read online finishes the screen
		// before any page is loaded.
		serveCopy("histoire/style.css");
		Histoire refused = openHistoire(home);
		answer(refused.getString(R.string.mes_DownloadHistoireFilesFailedWebOrCancel), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(refused.isFinishing());
		assertNull(shownUrl(refused));
	}
}
