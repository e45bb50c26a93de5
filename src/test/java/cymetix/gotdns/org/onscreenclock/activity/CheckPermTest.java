/*
 * Starts ClockService without the overlay permission, which leaves the service with no view and
 * opens CheckPermActivity. The tests then check each way out of that screen: a granted result, a
 * denied result followed by a retry, and a device with no permission screen where a test window
 * decides. asked() checks the settings intent the screen sends each time.
 */
package cymetix.gotdns.org.onscreenclock.activity;

import static cymetix.gotdns.org.onscreenclock.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

import cymetix.gotdns.org.onscreenclock.R;
import cymetix.gotdns.org.onscreenclock.clock.TextClockView;
import cymetix.gotdns.org.onscreenclock.service.ClockService;

/**
 * Nothing grants the overlay permission before the service starts, so every test begins on
 * CheckPermActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckPermTest {

    private ClockService service;
    private CheckPermActivity checkPerm;

    /**
     * Without the permission the clock service keeps no view and opens CheckPermActivity.
     */
    private void startWithoutPermission() {
        service = startClockService();
        // A null view shows that recreateView returned before building a clock.
        assertNull(service.getClockView());
        checkPerm = follow(CheckPermActivity.class);
    }

    private Intent asked() {
        // Taken from the for-result queue, so a plain startActivity would fail this check.
        Intent asked = shadowOf(checkPerm).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
        // The data URI carries this app's package, so settings opens the switch for this app.
        assertEquals("package:cymetix.gotdns.org.onscreenclock", asked.getDataString());
        // In a new task the result would come back at once as cancelled.
        assertEquals(0, asked.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        return asked;
    }

    @Test
    public void grantedResultRebindsTheServiceWhichShowsTheClock() {
        startWithoutPermission();
        Intent asked = asked();
        // Granted before the result is delivered, as it would be after the user turns on the
        // switch.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(checkPerm).receiveResult(asked, Activity.RESULT_OK, null);
        // Idling lets the rebind and the service's recreateView run on the main looper.
        idle();

        assertTrue(service.getClockView() instanceof TextClockView);
        assertTrue(windows().contains(service.getClockView()));
        // The screen closes itself once the clock is showing.
        assertTrue(checkPerm.isFinishing());
    }

    @Test
    public void deniedResultShowsRetryWhichAsksAgain() {
        startWithoutPermission();
        // The permission is still off and the result is cancelled.
        shadowOf(checkPerm).receiveResult(asked(), Activity.RESULT_CANCELED, null);
        assertEquals("Permission was denied.", ((TextView) checkPerm.findViewById(R.id.infoText)).getText());
        View retry = checkPerm.findViewById(R.id.retryButton);
        assertEquals(View.VISIBLE, retry.getVisibility());

        // Retry sends the same settings request again, which asked() verifies, and the button
        // hides itself.
        retry.performClick();
        asked();
        assertEquals(View.GONE, retry.getVisibility());
    }

    @Test
    public void withoutAPermissionScreenAWorkingTestWindowRebindsTheService() {
        // With checkActivities on, Robolectric refuses intents that no activity resolves, so the
        // settings screen counts as missing and the test-window path is taken.
        shadowOf(app()).checkActivities(true);
        startWithoutPermission();

        // The test window is added, so the service is rebound, which shows the clock and closes
        // this screen.
        assertTrue(service.getClockView() instanceof TextClockView);
        assertTrue(windows().contains(service.getClockView()));
        assertTrue(checkPerm.isFinishing());
    }
}
