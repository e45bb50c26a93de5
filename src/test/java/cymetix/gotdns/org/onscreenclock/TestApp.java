package cymetix.gotdns.org.onscreenclock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import cymetix.gotdns.org.onscreenclock.activity.SplashActivity;
import cymetix.gotdns.org.onscreenclock.service.ClockService;

/**
 * Starts the app as Android does, from the service the application starts and the launcher's
 * SplashActivity, and reads what is on screen.
 */
public final class TestApp {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Creates the ClockService that the application started, and hands its binder to bindService.
     */
    public static ClockService startClockService() {
        // The application's startService is recorded, not run. This creates that service, so call
        // it once per test.
        Intent intent = shadowOf(app()).getNextStartedService();
        ClockService service = Robolectric.buildService(ClockService.class, intent).create().get();
        // Makes bindService from activities connect to this same instance instead of creating a
        // second service.
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
        return service;
    }

    public static <T extends Activity> T launch(Class<T> expected) {
        // The splash, as in a launcher start, decides which activity comes next.
        Robolectric.buildActivity(SplashActivity.class).setup();
        return follow(expected);
    }

    /**
     * Starts the activity that the app started next, which must be of the expected class.
     */
    public static <T extends Activity> T follow(Class<T> expected) {
        Intent next = shadowOf(app()).getNextStartedActivity();
        // Fails when another activity was started. When none was, next is null and the test fails
        // too.
        assertEquals(expected.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(expected, next).setup().get();
        // Runs what the new activity posted, such as the service connect, before the test reads
        // state.
        idle();
        return activity;
    }

    /**
     * Depth-first in child order. Returns the first match, or null.
     */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static void idle() {
        // Runs only tasks due now. Delayed ones, such as the one-second tick, need idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    public static List<String> drawn(View view) {
        List<String> texts = new ArrayList<>();
        for (Object[] call : record(view)) {
            texts.add((String) call[0]);
        }
        return texts;
    }

    /**
     * Where the view draws its last text, and how large: x, y and text size.
     */
    public static int[] geometry(View view) {
        List<Object[]> calls = record(view);
        // The last drawText, which is the fill pass for an outlined clock. Throws if nothing was
        // drawn.
        return (int[]) calls.get(calls.size() - 1)[1];
    }

    /**
     * Each text that the view draws: "text #colour", with x, y and text size.
     */
    private static List<Object[]> record(View view) {
        final List<Object[]> calls = new ArrayList<>();
        // Only drawText is captured. Other drawing leaves no record.
        view.draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                // The colour is ARGB in hex: 0xFF00FF00 gives "ff00ff00". Positions and size are
                // rounded to ints.
                calls.add(new Object[] {text + " #" + Integer.toHexString(paint.getColor()),
                        new int[] {Math.round(x), Math.round(y), Math.round(paint.getTextSize())}});
            }
        });
        return calls;
    }

    public static String time(String pattern) {
        // Uses the default locale and time zone.
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /**
     * The expected text holds %s for the time, which may be the one read before or the one now.
     */
    public static void assertTime(String expected, String pattern, String before, String actual) {
        // Compares with the time read before first, then with the current time. For example,
        // before "12:59" and drawn "13:00" passes.
        if (!actual.equals(String.format(expected, before))) {
            assertEquals(String.format(expected, time(pattern)), actual);
        }
    }

    /**
     * Clicks a preference as a tap on its row in the settings list does.
     */
    public static void click(PreferenceActivity activity, String key) {
        PreferenceScreen screen = activity.getPreferenceScreen();
        // onItemClick takes the row position in the flattened list, which can differ from the
        // preference's index in its group. So the row is found by identity.
        for (int i = 0; i < screen.getRootAdapter().getCount(); i++) {
            if (screen.getRootAdapter().getItem(i) == activity.findPreference(key)) {
                screen.onItemClick(null, null, i, 0);
            }
        }
        idle();
    }

    public static View dialogView(int id) {
        // Only the most recent dialog is searched.
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    public static void dialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }
}
