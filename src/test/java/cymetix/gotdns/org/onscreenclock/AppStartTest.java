/*
 * Starts the app as a launcher does: TestApp builds the service that the application started, then
 * runs SplashActivity and follows the activity it opens. Each test grants the overlay permission
 * in ShadowSettings before the service is created, because ClockService checks the permission in
 * onCreate. The tests cover the phone settings screen with the clock overlay, the TV card that
 * leads to settings, and a notify type that keeps the clock mark without opening the release
 * notes.
 */
package cymetix.gotdns.org.onscreenclock;

import static cymetix.gotdns.org.onscreenclock.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import androidx.leanback.widget.ImageCardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

import cymetix.gotdns.org.onscreenclock.activity.MainActivity;
import cymetix.gotdns.org.onscreenclock.activity.MainTvActivity;
import cymetix.gotdns.org.onscreenclock.service.ClockService;

/**
 * The app from its launcher start; README's start command runs this class and prints the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void phoneStartShowsSettingsAndClockOverlay() {
        ShadowSettings.setCanDrawOverlays(true);
        // Read before the clock first draws, so assertTime accepts either this minute or the
        // current one when the test crosses a minute boundary.
        String before = time("HH:mm");
        // With the outline on by default the clock draws its text twice: element 0 is the black
        // outline and element 1 is the green fill.
        ClockService service = startClockService();
        // The first run after an upgrade marks the clock until the settings open.
        assertTime("!%s #ff00ff00", "HH:mm", before, drawn(service.getClockView()).get(1));

        MainActivity main = launch(MainActivity.class);

        System.out.println("== " + main.getTitle());
        PreferenceScreen screen = main.getPreferenceScreen();
        // Only top-level preferences are printed; children of nested screens are not listed.
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            Preference preference = screen.getPreference(i);
            System.out.println(preference.getTitle() + (preference.getSummary() == null ? "" : ": " + preference.getSummary()));
        }
        System.out.println("== overlay: " + service.getClockView().getClass().getSimpleName() + " " + drawn(service.getClockView()));

        // The default type "0" gives the text clock, whose title is shown as the summary.
        assertEquals("Text clock", main.findPreference("clock_type").getSummary());
        assertTrue(windows().contains(service.getClockView()));
        // Once the settings have opened, the fill text has lost its leading "!" mark.
        assertTime("%s #ff00ff00", "HH:mm", before, drawn(service.getClockView()).get(1));
        // Because first_run_after_upgrade defaults to true, the first activity MainActivity starts
        // is the release notes page.
        assertEquals(main.getString(R.string.changelog_blogpost), shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void televisionStartShowsSettingsCardThatOpensSettings() {
        UiModeManager uiModeManager = (UiModeManager) app().getSystemService(Context.UI_MODE_SERVICE);
        // In television mode, SplashActivity must lead to MainTvActivity; launch asserts the
        // class.
        shadowOf(uiModeManager).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        ShadowSettings.setCanDrawOverlays(true);
        startClockService();
        MainTvActivity tv = launch(MainTvActivity.class);

        // A depth-first search of the decor view returns the first card it finds.
        ImageCardView card = find(tv.getWindow().getDecorView(), ImageCardView.class);
        System.out.println("== TV card: " + card.getTitleText());
        assertEquals("Settings", card.getTitleText());
        assertTrue(card.getMainImage() != null);

        card.performClick();
        // The click must start MainActivity next; follow fails if any other activity comes first.
        follow(MainActivity.class);
    }

    @Test
    public void markOnlyNotifyTypeKeepsTheMarkAndOpensNoReleaseNotes() {
        ShadowSettings.setCanDrawOverlays(true);
        // Stored before the service reads its preferences, so it applies from the very first
        // start.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("changelog_notify_type", "2").apply();
        ClockService service = startClockService();
        MainActivity main = launch(MainActivity.class);

        // After the settings have opened, the "!" mark is still on the fill text and no activity
        // has been started.
        assertTrue(drawn(service.getClockView()).get(1).startsWith("!"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
