/*
 * Opens MainActivity over a running ClockService and drives each preference as a tap would,
 * checking both the stored value and what the overlay draws. The setup grants the permission and
 * stores first_run_after_upgrade as false, so the clock has no mark and no release notes open.
 * Draw checks use drawn and geometry: index 1 is the fill text, index 0 the outline, and geometry
 * gives the x, y and text size of the last text. Dialogs apply changes live, OK stores them and
 * Cancel restores the stored value.
 */
package cymetix.gotdns.org.onscreenclock.activity;

import static cymetix.gotdns.org.onscreenclock.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.thebluealliance.spectrum.SpectrumPalette;
import com.thebluealliance.spectrum.internal.SelectedColorChangedEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

import cymetix.gotdns.org.onscreenclock.GrantPermActivity;
import cymetix.gotdns.org.onscreenclock.R;
import cymetix.gotdns.org.onscreenclock.clock.AnalogClockView;
import cymetix.gotdns.org.onscreenclock.clock.ClockView;
import cymetix.gotdns.org.onscreenclock.service.ClockService;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The same default preferences the service and the activity read, so writes here reach both of
     * them.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
    private ClockService service;
    private MainActivity main;

    @Before
    public void startSettings() {
        ShadowSettings.setCanDrawOverlays(true);
        // apply updates the in-memory values at once, so the service's read in onCreate already
        // sees false.
        prefs.edit().putBoolean("first_run_after_upgrade", false).apply();
        service = startClockService();
        main = launch(MainActivity.class);
    }

    /**
     * Fetched on every use because many settings replace the view object.
     */
    private ClockView clock() {
        return service.getClockView();
    }

    @Test
    public void clockTypeShowsItsTitleAndRebuildsTheClock() {
        click(main, "clock_type");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        idle();
        ListPreference type = (ListPreference) main.findPreference("clock_type");
        assertEquals("Analog clock", type.getSummary());
        // A type change must build the new view type and add it as a window.
        assertTrue(clock() instanceof AnalogClockView);
        assertTrue(windows().contains(clock()));

        // A value that is not in the list clears the summary.
        type.getOnPreferenceChangeListener().onPreferenceChange(type, "7");
        assertNull(type.getSummary());
    }

    @Test
    public void colourPickShowsAtOnceOkKeepsItCancelPutsItBack() {
        click(main, "clock_color");
        ((SpectrumPalette) dialogView(R.id.palette)).onSelectedColorChanged(new SelectedColorChangedEvent(0xFFFF0000));
        assertEquals(" #ffff0000", drawn(clock()).get(1).substring(5));
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        // OK writes the picked colour to the preference.
        assertEquals(0xFFFF0000, prefs.getInt("clock_color", 0));

        // OK without a pick keeps the colour.
        click(main, "clock_outline_color");
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0xFF000000, prefs.getInt("clock_outline_color", 0));
        click(main, "clock_outline_color");
        ((SpectrumPalette) dialogView(R.id.palette)).onSelectedColorChanged(new SelectedColorChangedEvent(0xFFFFFFFF));
        // The outline is element 0 because it is drawn before the fill.
        assertEquals(" #ffffffff", drawn(clock()).get(0).substring(5));
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        // Cancel puts the live outline back to black, and the preference below stays unchanged.
        assertEquals(" #ff000000", drawn(clock()).get(0).substring(5));
        assertEquals(0xFF000000, prefs.getInt("clock_outline_color", 0));
    }

    @Test
    public void outlineOffAndOn() {
        // Each click toggles the checkbox: one drawn text means fill only, two means outline plus
        // fill.
        click(main, "clock_outline");
        assertEquals(1, drawn(clock()).size());
        click(main, "clock_outline");
        assertEquals(2, drawn(clock()).size());
    }

    @Test
    public void twelveHourFormatWithAmPm() {
        click(main, "clock_ampm");
        // Both switches start off. The pattern gives text such as "3:07 PM", compared in green.
        click(main, "clock_show_ampm");
        String before = time("h:mm aaa");
        assertTime("%s #ff00ff00", "h:mm aaa", before, drawn(clock()).get(1));
    }

    @Test
    public void positionArrowsMoveTheClockHoldingRepeatsOkStoresCancelMovesBack() {
        // Taken before any move. With the default "0,0" offsets, this is where the unshifted clock
        // draws.
        int[] start = geometry(clock());
        click(main, "clock_position");
        dialogView(R.id.button6).performClick();
        // button6 and button8 each add one to x and to y, giving stored offsets of 1,1 so far.
        dialogView(R.id.button8).performClick();
        assertEquals(start[0] + 1, geometry(clock())[0]);
        assertEquals(start[1] + 1, geometry(clock())[1]);

        // Held for 620 ms: one click on press, then at 500, 550 and 600 ms.
        View left = dialogView(R.id.button4);
        left.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(620));
        left.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // A further second of idling after release must add no moves. Four left steps take x from
        // 1 to -3, which gives the stored "-3,1".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("-3,1", prefs.getString("clock_position", null));

        click(main, "clock_position");
        dialogView(R.id.button2).performClick();
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        // Cancel after button2 puts y back at the stored value, one above the start.
        assertEquals(start[1] + 1, geometry(clock())[1]);

        click(main, "clock_position");
        dialogView(R.id.button5).performClick();
        // After button5, x is back at its value before any move.
        assertEquals(start[0], geometry(clock())[0]);
    }

    @Test
    public void sizeButtonsResizeTheClockOkStoresCancelResizesBack() {
        click(main, "clock_size");
        dialogView(R.id.incButton).performClick();
        // Size starts at the default 50, and one increment draws the text at size 51.
        assertEquals(51, geometry(clock())[2]);
        // The d-pad centre held for 520 ms: one click on press, then one at 500 ms.
        View dec = dialogView(R.id.decButton);
        dec.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, 23));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(520));
        // One step on press and one repeat take the size from 51 to 49, which OK then stores.
        dec.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, 23));
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(49, prefs.getInt("clock_size", 0));

        click(main, "clock_size");
        dialogView(R.id.resetButton).performClick();
        // Reset shows the default size of 50 live.
        assertEquals(50, geometry(clock())[2]);
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        // Cancel returns the clock to the stored 49.
        assertEquals(49, geometry(clock())[2]);
    }

    @Test
    public void recreateNowAndOnEveryTick() {
        ClockView first = clock();
        click(main, "workaround_recreate_manually");
        // A manual recreate builds a new view, adds it and removes the old window.
        assertNotSame(first, clock());
        assertTrue(windows().contains(clock()) && !windows().contains(first));

        click(main, "workaround_recreate_on_tick");
        ClockView second = clock();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // With recreate-on-tick enabled, one second of looper time lets the tick build yet another
        // view.
        assertNotSame(second, clock());
    }

    @Test
    public void analyticsOffAndOn() {
        click(main, "analytics_enabled");
        // The Analytics log tag records each switch; only its latest entry is checked.
        assertEquals("enabled=false", last(ShadowLog.getLogsForTag("Analytics")).msg);
        click(main, "analytics_enabled");
        assertEquals("enabled=true", last(ShadowLog.getLogsForTag("Analytics")).msg);
    }

    private static <T> T last(java.util.List<T> list) {
        return list.get(list.size() - 1);
    }

    @Test
    public void aboutEntriesOpenTheirPages() {
        // Each about entry starts an activity whose data is its page address.
        click(main, "website");
        assertEquals("https://weblog.example/category/coding-excursions/clock", shadowOf(main).getNextStartedActivity().getDataString());
        click(main, "privacy_policy");
        assertEquals("https://weblog.example/privacy-policies/clock-privacy-policy", shadowOf(main).getNextStartedActivity().getDataString());

        click(main, "app_version");
        // app_version opens GrantPermActivity, whose text is formatted with the package name into
        // an adb command.
        GrantPermActivity grant = follow(GrantPermActivity.class);
        String text = ((TextView) grant.findViewById(R.id.grantText)).getText().toString();
        assertTrue(text, text.contains("adb shell appops set cymetix.gotdns.org.onscreenclock SYSTEM_ALERT_WINDOW allow"));
    }

    @Test
    public void changeWhileUnboundWaitsForTheNextRecreate() {
        // After unbinding, the preference change does not reach the clock, which stays green until
        // a recreateView reads the colour again.
        main.getClockConnection().unbind(main);
        prefs.edit().putInt("clock_color", 0xFFFF0000).apply();
        assertEquals(" #ff00ff00", drawn(clock()).get(1).substring(5));
        service.recreateView();
        assertEquals(" #ffff0000", drawn(clock()).get(1).substring(5));
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void twoPaneHeadersOpenTheirFragmentsAndOthersAreRefused() {
        // The xlarge qualifier gives a two-pane layout; each of the four headers must open the
        // fragment class it names.
        assertTrue(main.onIsMultiPane());
        assertEquals(4, main.getListAdapter().getCount());
        for (int i = 0; i < 4; i++) {
            PreferenceActivity.Header header = (PreferenceActivity.Header) main.getListAdapter().getItem(i);
            main.switchToHeader(header);
            idle();
            assertEquals(header.fragment, main.getFragmentManager().getFragments().get(0).getClass().getName());
        }
        // A fragment name that matches no header must make create throw IllegalArgumentException.
        Intent evil = new Intent(app(), MainActivity.class).putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, "java.lang.Object");
        assertThrows(IllegalArgumentException.class, () -> Robolectric.buildActivity(MainActivity.class, evil).create());
    }
}
