/*
 * Shows the TV settings layout and logs its start. It keeps no state of its own and binds no
 * service.
 */
package cymetix.gotdns.org.onscreenclock.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import cymetix.gotdns.org.onscreenclock.R;

public class MainTvActivity extends Activity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_tv);

		Log.d("MainTvActivity", "activity started");
	}
}
