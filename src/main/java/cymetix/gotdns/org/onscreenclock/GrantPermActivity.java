package cymetix.gotdns.org.onscreenclock;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Tells the user how to grant the overlay permission by hand where the device has no screen for it.
 */
public class GrantPermActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById; the text is formatted with the package name,
        // which the user needs to grant the permission by hand.
        setContentView(R.layout.activity_grantperm);
        ((TextView) findViewById(R.id.grantText)).setText(getString(R.string.grantperm_text, getPackageName()));
    }
}
