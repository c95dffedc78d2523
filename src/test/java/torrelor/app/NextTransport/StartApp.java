package torrelor.app.NextTransport;

import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

/**
 * The app's start in its host (Robolectric): builds the launcher activity NeTrMain and prints
 * what its home screen shows. Not a test; run it with {@code mvn -q test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		StandInServer.ensureStarted();
		NeTrMain home = NeTrMainTest.start();
		Thread.sleep(1000);
		ShadowLooper.idleMainLooper();
		Spinner cities = NeTrMainTest.citySpinner(home.getWindow().getDecorView());
		StringBuilder list = new StringBuilder();
		for (int i = 0; i < cities.getAdapter().getCount(); i++)
			list.append(i == 0 ? "" : ", ").append(cities.getAdapter().getItem(i));
		System.out.println("Cities:  " + list);
		System.out.println("City:    " + cities.getSelectedItem());
		System.out.println("Entries: " + NeTrMainTest.gridLabels(home));
		System.out.println("Alerts:  " + ((TextView) home.findViewById(R.id.alertsFrame)).getText());
	}
}
