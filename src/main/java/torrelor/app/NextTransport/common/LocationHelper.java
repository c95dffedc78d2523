package torrelor.app.NextTransport.common;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;

/**
 * Position of the device from the last fixes the location providers already have; no new fix
 * is requested.
 */
public class LocationHelper {

	/**
	 * Returns { latitude, longitude } of the most recent last known location among the enabled
	 * providers, or { 0, 0 } when there is none.
	 */
	public static double[] getGPS(Context context) {
		double[] gps = new double[] { 0, 0 };
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		Location best = null;
		List<String> providers = lm.getProviders(true);
		for (int i = 0; i < providers.size(); i++) {
			Location location = lm.getLastKnownLocation(providers.get(i));
			if (location != null && (best == null || location.getTime() > best.getTime())) {
				best = location;
			}
		}

		if (best != null) {
			gps[0] = best.getLatitude();
			gps[1] = best.getLongitude();
		}
		return gps;
	}
}
