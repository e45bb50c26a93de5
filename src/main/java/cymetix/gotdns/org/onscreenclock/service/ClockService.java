/*
 * Draws the clock as an overlay window that takes no focus or touches, and redraws it every second
 * from a Handler. recreateView removes any current window, checks the overlay permission once,
 * builds the view type chosen in preferences, applies the stored look and adds it to
 * WindowManager. A missing permission or a failed add hands off to CheckPermActivity. Bound
 * clients reach this instance through LocalBinder to call recreateView, markConfigChanged and
 * setNotifyEnabled, and those calls share clockView and the flags with the tick runnable.
 */
package cymetix.gotdns.org.onscreenclock.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import java.util.Calendar;

import cymetix.gotdns.org.onscreenclock.OnScreenClockApplication;
import cymetix.gotdns.org.onscreenclock.R;
import cymetix.gotdns.org.onscreenclock.activity.CheckPermActivity;
import cymetix.gotdns.org.onscreenclock.clock.AnalogClockView;
import cymetix.gotdns.org.onscreenclock.clock.ClockView;
import cymetix.gotdns.org.onscreenclock.clock.MockClockView;
import cymetix.gotdns.org.onscreenclock.clock.TextClockView;
import cymetix.gotdns.org.onscreenclock.util.OverlayPermission;

/**
 * Keeps the clock view as an overlay window above other apps and ticks it once a second.
 */
public class ClockService extends Service {

    private static final String TAG = ClockService.class.getSimpleName();

    public class LocalBinder extends Binder {
        /**
         * Returns this very object, so the binder is only usable by clients in the same process.
         */
        public ClockService getService() {
            return ClockService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    /**
     * Bound to the looper of the thread that constructs the service, so every tick runs on that
     * thread.
     */
    private final Handler handler = new Handler();
    private ClockView clockView;
    /**
     * Kept here so that a recreated view gets the same mark as the view it replaces.
     */
    private boolean notifyEnabled;
    /**
     * Clock type as last read; null until read, and again after markConfigChanged.
     */
    private String clockType;
    /**
     * Read together with clockType, so a change takes effect only after markConfigChanged followed
     * by recreateView.
     */
    private boolean recreateOnTick;
    /**
     * Once true, recreateView skips the permission check and lets the addView attempt decide.
     */
    private boolean permissionAsked;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // With the workaround on, each tick builds and adds a fresh view instead of redrawing
            // the old one.
            if (recreateOnTick) {
                recreateView();
            } else if (clockView != null) {
                clockView.setTime(Calendar.getInstance());
                clockView.invalidate();
            }
            // Checked after the branch because recreateView can leave clockView null when the
            // permission is missing or the add fails.
            if (clockView != null) {
                // Read every second, so the clock hides or shows within about a second of the flag
                // changing.
                boolean hidden = ((OnScreenClockApplication) getApplication()).isSupportScreenActive();
                clockView.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
            }
            // Reposts itself one second after each run, so ticking goes on until onDestroy removes
            // it.
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Both preferences default to true. On a fresh install with neither key stored, the mark
        // is therefore on; turning either preference off clears it.
        notifyEnabled = prefs.getBoolean(getString(R.string.pref_firstRunAfterUpgrade), true)
                && prefs.getBoolean(getString(R.string.pref_general_changelognotify_key), true);
        // The view is built before the first post, so the first tick already has a view; post runs
        // the tick on a later pass of the looper, not inline.
        recreateView();
        handler.post(tick);
    }

    @Override
    public void onDestroy() {
        // Callbacks go first so that no pending tick can redraw or recreate a window after it has
        // been removed.
        handler.removeCallbacks(tick);
        removeView();
        super.onDestroy();
    }

    private void removeView() {
        // Does nothing when there is no view; nulling the field lets the tick and getClockView see
        // that no window exists.
        if (clockView != null) {
            ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(clockView);
            clockView = null;
        }
    }

    public void recreateView() {
        // Removing the old window first leaves at most one clock window from this service
        // attached.
        removeView();
        // Asked once; CheckPermActivity recreates the view when canDrawOverlays or, without a
        // settings screen, its test window says yes, and from then on a live add decides.
        if (!permissionAsked && !OverlayPermission.isOverlayPermitted(this)) {
            // The method returns with clockView null; ticks keep running but do nothing until a
            // later recreateView.
            askPermission();
            return;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Null means this is the first call or markConfigChanged has run; otherwise the cached
        // type and workaround flag are reused, while colour, size and position are read afresh on
        // every call.
        if (clockType == null) {
            clockType = prefs.getString(getString(R.string.pref_clock_type_key), "0");
            recreateOnTick = prefs.getBoolean(getString(R.string.pref_workaround_recreate_on_tick_key), false);
        }
        // "1" selects the analog view and "2" the mock view; any other value, including the
        // default "0", falls back to the text clock.
        if ("1".equals(clockType)) {
            clockView = new AnalogClockView(this);
        } else if ("2".equals(clockType)) {
            clockView = new MockClockView(this);
        } else {
            clockView = new TextClockView(this);
        }

        // TextClockView needs its format before its colour, and its colour before its size.
        clockView.setAmPmFormat(prefs.getBoolean(getString(R.string.pref_clock_ampm_key), false),
                prefs.getBoolean(getString(R.string.pref_clock_show_ampm_key), false));
        clockView.setColor(prefs.getInt(getString(R.string.pref_clock_color_key), Color.GREEN));
        // With the outline off, null is passed; with it on, the stored colour is used, defaulting
        // to black.
        clockView.setOutlineColor(prefs.getBoolean(getString(R.string.pref_clock_outline_key), true)
                ? prefs.getInt(getString(R.string.pref_clock_outline_color_key), Color.BLACK) : null);
        clockView.setSize(prefs.getInt(getString(R.string.pref_clock_size_key), 50));
        // Position is kept as an "x,y" string with a default of "0,0", and the view parses it.
        clockView.setOffsets(prefs.getString(getString(R.string.pref_clock_position_key), "0,0"));
        clockView.setNotifyEnabled(notifyEnabled);

        // Full width, content height, anchored at the top. From Android O on, the window type must
        // be TYPE_APPLICATION_OVERLAY, so the type depends on the API level.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP;
        // Any RuntimeException from addView is handled as a missing permission: the view is
        // dropped and the permission screen opens again, even when permissionAsked is already
        // true.
        try {
            ((WindowManager) getSystemService(WINDOW_SERVICE)).addView(clockView, params);
        } catch (RuntimeException e) {
            clockView = null;
            askPermission();
        }
    }

    private void askPermission() {
        Log.d(TAG, "no overlay permission");
        permissionAsked = true;
        // FLAG_ACTIVITY_NEW_TASK is required because a Service has no activity task to start into.
        startActivity(new Intent(this, CheckPermActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * The next recreateView reads the clock type and the recreate-on-tick setting again.
     */
    public void markConfigChanged() {
        // Only the cache is cleared; the visible clock keeps its look until recreateView runs.
        clockType = null;
    }

    public void setNotifyEnabled(boolean enabled) {
        // Stored as well as forwarded, so views built later start with the same state.
        notifyEnabled = enabled;
        if (clockView != null) {
            clockView.setNotifyEnabled(enabled);
        }
    }

    public ClockView getClockView() {
        // Null when no window is attached, for example while the permission is missing.
        return clockView;
    }
}
