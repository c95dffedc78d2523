package torrelor.app.NextTransport;

import android.os.Environment;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandInServer;

/**
 * Base of the tests that reach the stand-in server: before each test the server runs and the
 * external storage is mounted; after it, the stand-in serves its own data again.
 */
public abstract class StandInTest {

	@Before
	public void startStandIn() throws IOException {
		StandInServer.ensureStarted();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void restoreStandInData() {
		System.clearProperty("standin.data");
	}
}
