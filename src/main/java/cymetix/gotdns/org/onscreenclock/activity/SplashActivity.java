package cymetix.gotdns.org.onscreenclock.activity;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

/**
 * Chooses the start screen by UI mode: the TV activity on television devices, MainActivity
 * everywhere else.
 */
public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
		// The mode is read once in onCreate; the splash screen then finishes, so back leaves the app.
		if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
			Log.d("SplashActivity", "Running on a TV Device");
			startActivity(new Intent(this, MainTvActivity.class));
		} else {
			Log.d("SplashActivity", "Running on a non-TV Device");
			startActivity(new Intent(this, MainActivity.class));
		}
		finish();
	}
}
