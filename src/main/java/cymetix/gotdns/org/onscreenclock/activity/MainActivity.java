/*
 * Settings screen for the clock. On most screens it builds one single list in onPostCreate; on API
 * 11+ extra-large screens it uses headers and fragments, and only the class names accepted by
 * isValidFragment are allowed. One ClockServiceConnection is bound in onStart and unbound in
 * onStop. onSharedPreferenceChanged sends each changed value either to analytics or to the running
 * service's ClockView. The first start after an upgrade can queue a command to turn off
 * notifications and open the changelog page. The support entry sets a flag on the application that
 * is cleared when request 108 returns.
 */
package cymetix.gotdns.org.onscreenclock.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

import common.lib.android.app.util.Analytics;
import common.lib.android.app.util.ArrayUtils;
import cymetix.gotdns.org.onscreenclock.GrantPermActivity;
import cymetix.gotdns.org.onscreenclock.OnScreenClockApplication;
import cymetix.gotdns.org.onscreenclock.R;
import cymetix.gotdns.org.onscreenclock.service.ClockService;
import cymetix.gotdns.org.onscreenclock.service.ClockServiceConnection;
import cymetix.gotdns.org.onscreenclock.clock.ClockView;
import cymetix.gotdns.org.supportme.AdOrDonateActivity;
import cymetix.gotdns.org.supportme.WebLauncher;

public class MainActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * The log tag is the simple class name, "MainActivity".
     */
    private static final String logTag = MainActivity.class.getSimpleName();

    /**
     * The allow-list that isValidFragment checks: a header whose fragment class name is not among
     * these four is refused.
     */
    private static final String[] fragmentNames = {
            GeneralPreferenceFragment.class.getName(),
            AboutPreferenceFragment.class.getName(),
            NotificationPreferenceFragment.class.getName(),
            SyncPreferenceFragment.class.getName(),
    };

    /**
     * A preference value change listener that updates the preference's summary
     * to reflect its new value.
     */
    private static Preference.OnPreferenceChangeListener summaryUpdater = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            // value must be non-null. bindSummary passes the stored string, with "" as the default
            // when none is stored.
            String stringValue = value.toString();

            if (preference instanceof ListPreference) {
                // For list preferences, look up the correct display value in
                // the preference's 'entries' list.
                ListPreference listPreference = (ListPreference) preference;
                // findIndexOfValue returns -1 when no entry value matches. For example, a stored
                // "7" that is not among the entry values gives index -1, and the summary is
                // cleared to null.
                int prefIndex = listPreference.findIndexOfValue(stringValue);
                preference.setSummary(prefIndex >= 0 ? listPreference.getEntries()[prefIndex] : null);
            } else if (preference instanceof RingtonePreference) {
                // For ringtone preferences, look up the correct display value
                // using RingtoneManager.
                if (TextUtils.isEmpty(stringValue)) {
                    // Empty values correspond to 'silent' (no ringtone).
                    preference.setSummary(R.string.pref_ringtone_silent);
                } else {
                    Ringtone ringtone = RingtoneManager.getRingtone(preference.getContext(), Uri.parse(stringValue));
                    if (ringtone == null) {
                        // Clear the summary if there was a lookup error.
                        preference.setSummary(null);
                    } else {
                        // Set the summary to reflect the new ringtone display name.
                        String name = ringtone.getTitle(preference.getContext());
                        preference.setSummary(name);
                    }
                }
            } else {
                // For all other preferences, set the summary to the value's simple string representation.
                preference.setSummary(stringValue);
            }
            // Returning true lets the new value be saved after the summary has been updated.
            return true;
        }
    };

    /**
     * One connection per activity instance, reused across every onStart and onStop pair.
     * getService() on it returns null until it has connected.
     */
    private ClockServiceConnection clockConnection = new ClockServiceConnection();

    public ClockServiceConnection getClockConnection() {
        return clockConnection;
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // This is an exact match on the fully qualified class name.
        return ArrayUtils.contains(fragmentNames, fragmentName);
    }


    /**
     * Binds a preference's summary to its value. More specifically, when the
     * preference's value is changed, its summary (line of text below the
     * preference title) is updated to reflect the value. The summary is also
     * immediately updated upon calling this method. The exact display format is
     * dependent on the type of preference.
     *
     * @see #summaryUpdater
     */
    private static void bindSummary(Preference preference) {
        // Set the listener to watch for value changes.
        preference.setOnPreferenceChangeListener(summaryUpdater);

        // Trigger the listener immediately with the preference's current value.
        summaryUpdater.onPreferenceChange(preference,
                PreferenceManager
                        .getDefaultSharedPreferences(preference.getContext())
                        .getString(preference.getKey(), ""));
    }

    private static boolean isSimplePrefs(Context context) {
        // The list is simple below Honeycomb or on any screen smaller than extra-large. For
        // example, a normal phone on API 21 gives true, and an extra-large tablet on API 21 gives
        // false.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB || !isLargeScreen(context);
    }

    private static boolean isLargeScreen(Context context) {
        // Only the size bits of screenLayout are kept. The comparison is >= XLARGE, so large
        // screens still count as not large here.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    private boolean isClockPrefKey(final String key) {
        // These keys need the whole clock view rebuilt rather than a setter called on the existing
        // ClockView.
        return getString(R.string.pref_clock_type_key).equals(key)
                || getString(R.string.pref_workaround_recreate_on_tick_key).equals(key)
                ;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(logTag, "onActivityResult for " + requestCode);
        // 108 is the code used when opening the support screen. The flag is cleared for every
        // result code, including cancel.
        if (requestCode == 108) {
            ((OnScreenClockApplication) getApplicationContext()).setSupportScreenActive(false);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onIsMultiPane() {
        // Because isSimplePrefs is false on extra-large screens from Honeycomb on, this is true
        // exactly for extra-large screens on API 11 and above.
        return isLargeScreen(this) && !isSimplePrefs(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onBuildHeaders(List<Header> target) {
        if (!isSimplePrefs(this)) {
            // In simple mode no headers are added, and addSimplePrefs fills the single list
            // instead.
            loadHeadersFromResource(R.xml.pref_headers, target);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OnScreenClockApplication app = (OnScreenClockApplication) getApplication();
        // Logs the event with no parameters.
        Analytics.logEvent("testFB", null);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The application object is registered as well, so it receives the same changes as this
        // activity.
        prefs.registerOnSharedPreferenceChangeListener(app);
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        // Only the activity's own listener is removed here, before the base class is torn down.
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // Unbinds even before the service has connected, as onStart bound it.
        clockConnection.unbind(this);

        super.onStop();
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The single list is built after onCreate, in onPostCreate.
        addSimplePrefs();
    }

    private void addSimplePrefs() {
        // In header mode the fragments provide the preferences, so nothing is added here.
        if (!isSimplePrefs(this)) {
            return;
        }

        Log.d(logTag, "SIMPLIFIED PREFS");
        // The order of the add calls fixes the order on screen: general preferences, the
        // workaround header and its items, then the about header and its items.
        addPreferencesFromResource(R.xml.pref_general);

        PreferenceCategory workaroundsCategory = new PreferenceCategory(this);
        workaroundsCategory.setTitle(R.string.pref_workaround_header);
        getPreferenceScreen().addPreference(workaroundsCategory);
        addPreferencesFromResource(R.xml.pref_workaround);

        // These lookups use keys from the XML just inflated. A key missing from that XML would
        // return null here.
        Preference recreateClock = findPreference(getString(R.string.pref_workaround_recreate_manually_key));
        recreateClock.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(final Preference preference) {
                Log.d(logTag, "recreate clock manually");
                // Does nothing while the service isn't bound yet.
                if (getClockConnection().isConnected()) {
                    getClockConnection().getService().recreateView();
                }
                return true;
            }
        });

        PreferenceCategory aboutCategory = new PreferenceCategory(this);
        aboutCategory.setTitle(R.string.pref_about_header);
        getPreferenceScreen().addPreference(aboutCategory);

        addPreferencesFromResource(R.xml.pref_about);

        Preference support = findPreference(getString(R.string.pref_support_key));
        support.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(final Preference preference) {
                ((OnScreenClockApplication) getApplicationContext()).setSupportScreenActive(true);

                Intent intent = new Intent(MainActivity.this, AdOrDonateActivity.class);
                // Both values go to the support activity as string extras under these names.
                intent.putExtra("bugtrackerURL", "https://tracker.example/clock-app/issues?status=new&status=open");
                intent.putExtra("adUnit", "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
                // Started for a result so that request code 108 comes back to onActivityResult.
                startActivityForResult(intent, 108);

                return true;
            }
        });

        Preference website = findPreference(getString(R.string.pref_website_key));
        website.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(final Preference preference) {
                Log.d(logTag, "show website");
                // Logs which link was opened, under the "url" parameter.
                Analytics.logParamEvent("url", "blog");

                WebLauncher.openWebsite(MainActivity.this, "https://weblog.example/category/coding-excursions/clock");
                return true;
            }
        });

        Preference privacyPolicy = findPreference(getString(R.string.pref_privacypolicy_key));
        privacyPolicy.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(final Preference preference) {
                Log.d(logTag, "show privacy policy");
                Analytics.logParamEvent("url", "privacy-policy");

                WebLauncher.openWebsite(MainActivity.this, "https://weblog.example/privacy-policies/clock-privacy-policy");
                return true;
            }
        });

        Preference appVersion = findPreference(getString(R.string.pref_appver_key));
        // The version summary is a fixed string set here, not read from the installed package.
        appVersion.setSummary("v0.7.3 (33)");
        appVersion.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(final Preference preference) {
                // Tapping the version entry opens the permission-granting screen.
                Intent intent = new Intent(MainActivity.this, GrantPermActivity.class);
                startActivity(intent);
                return true;
            }
        });

        // Shows the current clock type at once and keeps the summary updated on later changes.
        bindSummary(findPreference("clock_type"));
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
        Log.d(logTag, "pref changed: " + key);

        // The analytics and changelog keys are handled first and return early, so they take effect
        // even before the service is bound.
        if (getString(R.string.pref_analytics_enabled_key).equals(key)) {
            // An unset value counts as enabled.
            boolean value = sharedPreferences.getBoolean(key, true);
            Analytics.setEnabled(value);
            return;
        } else if (getString(R.string.pref_general_changelognotify_key).equals(key)) {
            Analytics.setUserProperty("release_notify", String.valueOf(sharedPreferences.getBoolean(getString(R.string.pref_general_changelognotify_key), true)));
            return;
        } else if (getString(R.string.pref_general_changelognotify_type_key).equals(key)) {
            Analytics.setUserProperty("release_notify_type", sharedPreferences.getString(getString(R.string.pref_general_changelognotify_type_key), "1"));
            return;
        }

        // A change that arrives before the connection has bound is only logged and reported. It is
        // not applied later.
        ClockService service = getClockConnection().getService();
        if (service == null) {
            Log.d(logTag, "not so fast, dude!");
            Analytics.logIssue("prefChangedServiceNull");
            return; // not yet initialized
        }

        // Changing the clock type or the recreate-on-tick option marks the configuration as
        // changed and rebuilds the view. Any per-view setting below would act on a view being
        // replaced.
        if (isClockPrefKey(key)) {
            service.markConfigChanged();
            service.recreateView();
            // The stored type is a numeric string used as an index into the titles. For example,
            // "2" gives the third title, and with nothing stored the default "0" gives the first.
            // A non-numeric value or one out of range would throw.
            Analytics.setUserProperty("clock_type", getResources().getStringArray(R.array.pref_clock_type_titles)[Integer.parseInt(sharedPreferences.getString(getString(R.string.pref_clock_type_key), "0"))]);
            return; // as this changes clockView, all other prefs are for no use
        }

        // The service can be bound while it has no view yet, and changes made in that state are
        // dropped.
        ClockView clockView = service.getClockView();
        if (clockView == null) {
            Log.d(logTag, "ignoring clockview pref change due to clockview==null");
            Analytics.logIssue("prefChangedClockViewNull " + key);
            return; // have no view yet
        }

        if (getString(R.string.pref_clock_color_key).equals(key)) {
            // Green is used when no color has been stored.
            int value = sharedPreferences.getInt(getString(R.string.pref_clock_color_key), Color.GREEN);
            clockView.setColor(value);
            Analytics.setUserProperty("clock_color", String.valueOf(value));
        } else if (getString(R.string.pref_clock_outline_key).equals(key)) {
            boolean value = sharedPreferences.getBoolean(getString(R.string.pref_clock_outline_key), true);
            Analytics.setUserProperty("clock_outline_enabled", String.valueOf(value));
            // Turning the outline on applies the stored outline color, black by default. Turning
            // it off passes null.
            if (value) {
                clockView.setOutlineColor(sharedPreferences.getInt(getString(R.string.pref_clock_outline_color_key), Color.BLACK));
            } else {
                clockView.setOutlineColor(null);
            }
        } else if (getString(R.string.pref_clock_outline_color_key).equals(key)) {
            int value = sharedPreferences.getInt(getString(R.string.pref_clock_outline_color_key), Color.BLACK);
            clockView.setOutlineColor(value);
            Analytics.setUserProperty("clock_outline_color", String.valueOf(value));
        } else if (getString(R.string.pref_clock_ampm_key).equals(key)) {
            // setAmPmFormat takes both flags, so each branch reads the other one from preferences.
            // Both default to false.
            boolean value = sharedPreferences.getBoolean(key, false);
            clockView.setAmPmFormat(value, sharedPreferences.getBoolean(getString(R.string.pref_clock_show_ampm_key), false));
            Analytics.setUserProperty("clock_ampm", String.valueOf(value));
        } else if (getString(R.string.pref_clock_show_ampm_key).equals(key)) {
            boolean value = sharedPreferences.getBoolean(getString(R.string.pref_clock_ampm_key), false);
            boolean show = sharedPreferences.getBoolean(key, false);
            clockView.setAmPmFormat(value, show);
            Analytics.setUserProperty("clock_show_ampm", String.valueOf(show));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        Intent intent = new Intent(this, ClockService.class);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The flag defaults to true, so a fresh install counts too. It is cleared at once, so this
        // block runs only once per stored flag.
        if (prefs.getBoolean(getString(R.string.pref_firstRunAfterUpgrade), true)) {
            prefs.edit().putBoolean(getString(R.string.pref_firstRunAfterUpgrade), false).apply();
            if (prefs.getBoolean(getString(R.string.pref_general_changelognotify_key), true)) {
                // Only notify type "1", which is also the default, takes this path.
                if ("1".equals(prefs.getString(getString(R.string.pref_general_changelognotify_type_key), "1"))) {
                    // The command receives the connection and turns off notifications on its
                    // service.
                    clockConnection.addCommand(new ClockServiceConnection.ServiceCommand() {
                        @Override
                        public void run(final ClockServiceConnection conn) {
                            conn.getService().setNotifyEnabled(false);
                        }
                    });
                    // When the changelog resource string is empty, no page is opened.
                    if (!"".equals(getString(R.string.changelog_blogpost))) {
                        WebLauncher.openWebsite(MainActivity.this, getString(R.string.changelog_blogpost));
                    }
                }
            }
        }

        // Binding happens after the command has been added, and it runs on every start, paired
        // with the unbind in onStop.
        bindService(intent, clockConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * This fragment shows notification preferences only. It is used when the
     * activity is showing a two-pane settings UI.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class NotificationPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_notification);

            // Bind the summaries of EditText/List/Dialog/Ringtone preferences
            // to their values. When their values change, their summaries are
            // updated to reflect the new value, per the Android Design
            // guidelines.
            bindSummary(findPreference("notifications_new_message_ringtone"));
        }
    }

    /**
     * This fragment shows about preferences only. It is used when the
     * activity is showing a two-pane settings UI.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class AboutPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_about);
        }
    }

    /**
     * This fragment shows sync preferences only. It is used when the
     * activity is showing a two-pane settings UI.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class SyncPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_data_sync);

            // Bind the summaries of EditText/List/Dialog/Ringtone preferences
            // to their values. When their values change, their summaries are
            // updated to reflect the new value, per the Android Design
            // guidelines.
            bindSummary(findPreference("sync_frequency"));
        }
    }

    /**
     * This fragment shows general preferences only. It is used when the
     * activity is showing a two-pane settings UI.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class GeneralPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Uses the same general XML as the simple list, so both layouts show the same entries.
            addPreferencesFromResource(R.xml.pref_general);

            // Bind the summaries of EditText/List/Dialog/Ringtone preferences
            // to their values. When their values change, their summaries are
            // updated to reflect the new value, per the Android Design
            // guidelines.
            bindSummary(findPreference("clock_type"));
        }
    }
}
