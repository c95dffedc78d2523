/*
 * Shows the home settings screen, whose preference entries are inflated from the
 * preference_screen_home XML resource when the activity is created.
 */
package torrelor.app.NextTransport.common;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import torrelor.app.NextTransport.R;

public class preferences_screen_home extends PreferenceActivity {
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preference_screen_home);
	}
}
