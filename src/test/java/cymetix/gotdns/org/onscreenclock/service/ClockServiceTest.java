/*
 * Checks the overlay clock service under Robolectric. Stored preferences must shape the first
 * clock drawn, and a changed clock type may take effect only after markConfigChanged. The clock
 * must hide while the support screen is active. Commands given to a ClockServiceConnection must
 * wait until the service binds. Each test starts the service through the shared TestApp helpers.
 */
package cymetix.gotdns.org.onscreenclock.service;

import static cymetix.gotdns.org.onscreenclock.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cymetix.gotdns.org.onscreenclock.OnScreenClockApplication;
import cymetix.gotdns.org.onscreenclock.clock.MockClockView;
import cymetix.gotdns.org.onscreenclock.clock.TextClockView;

@RunWith(RobolectricTestRunner.class)
public class ClockServiceTest {

    /**
     * Runs before each test so ShadowSettings reports the overlay permission as granted to the
     * code under test.
     */
    @Before
    public void grantPermission() {
        ShadowSettings.setCanDrawOverlays(true);
    }

    @Test
    public void storedSettingsBuildTheClockAndANewTypeWaitsForMarkConfigChanged() {
        // apply() stores these before the service starts, so the first view reads them. The test
        // expects 0xFF0000FF back as the colour text #ff0000ff and the position "-4,0" as an x of
        // -4.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("clock_outline", false)
                .putBoolean("clock_ampm", true).putInt("clock_color", 0xFF0000FF).putInt("clock_size", 30)
                .putString("clock_position", "-4,0").putBoolean("changelog_notify", false).apply();
        // The time is captured before the service starts, so the drawn text can be compared
        // against a time read no later than the draw.
        String before = time("h:mm");
        ClockService service = startClockService();

        // Exactly one drawn item is expected: the time in h:mm followed by the colour.
        List<String> drawn = drawn(service.getClockView());
        assertEquals(1, drawn.size());
        assertTime("%s #ff0000ff", "h:mm", before, drawn.get(0));
        // Index 0 of the geometry must carry the x from the stored position, and index 2 the
        // stored size of 30.
        assertEquals(-4, geometry(service.getClockView())[0]);
        assertEquals(30, geometry(service.getClockView())[2]);

        // Type "2" is stored, yet the first recreateView still builds a TextClockView. Only after
        // markConfigChanged does the rebuild take up the new type and yield a MockClockView.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("clock_type", "2").apply();
        service.recreateView();
        assertTrue(service.getClockView() instanceof TextClockView);
        service.markConfigChanged();
        service.recreateView();
        assertTrue(service.getClockView() instanceof MockClockView);
    }

    @Test
    public void clockIsHiddenWhileTheSupportScreenIsUp() {
        View clock = startClockService().getClockView();
        OnScreenClockApplication app = (OnScreenClockApplication) app();
        // Each visibility check runs after the main looper has advanced one second, so any hide or
        // show posted there within that span has already run.
        app.setSupportScreenActive(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.INVISIBLE, clock.getVisibility());
        app.setSupportScreenActive(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, clock.getVisibility());
    }

    @Test
    public void commandsWaitForTheConnectionAndRunAtOnceAfterIt() {
        ClockService service = startClockService();
        ClockServiceConnection connection = new ClockServiceConnection();
        final List<ClockService> ran = new ArrayList<>();
        ClockServiceConnection.ServiceCommand command = new ClockServiceConnection.ServiceCommand() {
            @Override
            public void run(ClockServiceConnection conn) {
                ran.add(conn.getService());
            }
        };
        // Added before the connection binds, the command is held, so nothing has run yet.
        connection.addCommand(command);
        assertTrue(ran.isEmpty());
        // Binding passes the service's binder with a null component name, and the held command
        // runs now. The command added next runs at once, so the list ends with the same service
        // twice.
        connection.onServiceConnected(null, service.onBind(null));
        connection.addCommand(command);
        assertEquals(Arrays.asList(service, service), ran);
    }
}
