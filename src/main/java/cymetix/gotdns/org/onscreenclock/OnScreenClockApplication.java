/*
 * Runs once per process before any activity or service starts: it applies the stored analytics
 * choice and starts ClockService. It also holds a flag, set through setSupportScreenActive, that
 * ClockService reads on every tick to hide the clock while the flag is true.
 */
package cymetix.gotdns.org.onscreenclock;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import common.lib.android.app.util.Analytics;
import cymetix.gotdns.org.onscreenclock.service.ClockService;

/**
 * Starts the clock service with the app, so the clock stays when the settings screen unbinds, and
 * knows whether the support screen is up.
 */
public class OnScreenClockApplication extends Application implements SharedPreferences.OnSharedPreferenceChangeListener {

    private boolean supportScreenActive;

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The default of true keeps analytics on until the user turns them off in settings.
        Analytics.setEnabled(prefs.getBoolean(getString(R.string.pref_analytics_enabled_key), true));
        startService(new Intent(this, ClockService.class));
    }

    public boolean isSupportScreenActive() {
        return supportScreenActive;
    }

    public void setSupportScreenActive(boolean supportScreenActive) {
        this.supportScreenActive = supportScreenActive;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Log.d("OnScreenClockApplication", "pref changed: " + key);
    }
}
