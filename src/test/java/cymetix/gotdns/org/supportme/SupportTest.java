/*
 * Drives the support features under Robolectric. It opens support from MainActivity and checks the
 * ad banner, the donation status and the bug tracker button, then confirms the returned result
 * clears the support flag. It also checks how WebLauncher chooses between an outside app and
 * WebActivity for web pages and the store listing, and that it enables only a layout's direct
 * children.
 */
package cymetix.gotdns.org.supportme;

import static cymetix.gotdns.org.onscreenclock.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

import cymetix.gotdns.org.onscreenclock.OnScreenClockApplication;
import cymetix.gotdns.org.onscreenclock.R;
import cymetix.gotdns.org.onscreenclock.activity.MainActivity;
import standin.billing.DonationBilling;

@RunWith(RobolectricTestRunner.class)
public class SupportTest {

    @Test
    public void supportScreenFromTheSettings() {
        ShadowSettings.setCanDrawOverlays(true);
        startClockService();
        MainActivity main = launch(MainActivity.class);
        // Clicking the support entry marks the support screen active at once, before any result
        // comes back.
        click(main, "support");
        assertTrue(((OnScreenClockApplication) app()).isSupportScreenActive());
        // The started intent is kept so the result can be fed back to MainActivity at the end.
        Intent supportIntent = shadowOf(main).peekNextStartedActivityForResult().intent;
        AdOrDonateActivity support = follow(AdOrDonateActivity.class);

        // AdView sets its text from the unit handed to loadAd, so this text shows which ad unit
        // the screen asks for.
        assertEquals("Ad placeholder: ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", ((TextView) support.findViewById(R.id.adView)).getText());
        // DonationBilling answers unpaid by default, so the first click must report the donation
        // as not completed.
        support.findViewById(R.id.donateButton).performClick();
        assertEquals("The donation was not completed.", ((TextView) support.findViewById(R.id.donateStatus)).getText());
        DonationBilling.setPaidForTest(true);
        support.findViewById(R.id.donateButton).performClick();
        // Reset right after the click because paid is a static field that later tests would
        // otherwise see as true. The status text was already set during the click.
        DonationBilling.setPaidForTest(false);
        assertEquals("Thank you, the donation went through.", ((TextView) support.findViewById(R.id.donateStatus)).getText());

        // The bug tracker button must start a view intent for the tracker page, filtered to new
        // and open issues.
        support.findViewById(R.id.bugtrackerButton).performClick();
        assertEquals("https://tracker.example/clock-app/issues?status=new&status=open", shadowOf(support).getNextStartedActivity().getDataString());

        // Returning RESULT_CANCELED to MainActivity must clear the support flag that the click
        // set.
        shadowOf(main).receiveResult(supportIntent, Activity.RESULT_CANCELED, null);
        assertFalse(((OnScreenClockApplication) app()).isSupportScreenActive());
    }

    @Test
    public void pagesOpenInTheBrowserOrElseInWebActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        WebLauncher.openWebsite(activity, "https://weblog.example/a");
        // By default Robolectric resolves any intent, so openWebsite's ACTION_VIEW intent is
        // started as if a browser took it.
        assertEquals(Intent.ACTION_VIEW, shadowOf(app()).getNextStartedActivity().getAction());

        // With activity checks on, startActivity throws ActivityNotFoundException for an intent
        // that no declared activity handles. No browser is found, so the test expects
        // launchWebsite to start WebActivity, which then loads the page into its WebView.
        shadowOf(app()).checkActivities(true);
        WebLauncher.launchWebsite(activity, "https://weblog.example/b", false);
        Intent web = shadowOf(app()).getNextStartedActivity();
        WebActivity webActivity = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        assertEquals("https://weblog.example/b", shadowOf(find(webActivity.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());

        // Checks are off again, yet in television UI mode the launcher must still pass the page in
        // the "url" extra rather than open a browser view.
        shadowOf(app()).checkActivities(false);
        shadowOf((UiModeManager) app().getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        WebLauncher.launchWebsite(activity, "https://weblog.example/c", false);
        assertEquals("https://weblog.example/c", shadowOf(app()).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void playStoreListingOrElseItsWebPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        WebLauncher.openPlayStore(activity);
        // With every intent resolving, the listing must open through a market-scheme intent for
        // the app's package.
        assertEquals("market://details?id=cymetix.gotdns.org.onscreenclock", shadowOf(app()).getNextStartedActivity().getDataString());

        // Once activity checks are on, nothing handles the market scheme, so the listing's web
        // page must go in the "url" extra instead.
        shadowOf(app()).checkActivities(true);
        WebLauncher.openPlayStore(activity);
        assertEquals("http://play.google.com/store/apps/details?id=cymetix.gotdns.org.onscreenclock", shadowOf(app()).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void setChildrenEnabledSwitchesOnlyDirectChildren() {
        LinearLayout layout = new LinearLayout(app());
        LinearLayout child = new LinearLayout(app());
        View grandchild = new View(app());
        child.addView(grandchild);
        layout.addView(child);
        // Disabling must reach the child but not the grandchild, so nested views keep their own
        // enabled state.
        WebLauncher.setChildrenEnabled(layout, false);
        assertFalse(child.isEnabled());
        assertTrue(grandchild.isEnabled());
    }
}
