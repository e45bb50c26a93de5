/*
 * Builds the support screen from its launching intent. The "adUnit" extra is handed to the ad
 * view's loadAd. The donate button writes the outcome of DonationBilling.donate into a status
 * line, and the bug tracker button passes the "bugtrackerURL" extra to WebLauncher.openWebsite.
 */
package cymetix.gotdns.org.supportme;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cymetix.gotdns.org.onscreenclock.R;
import standin.ads.AdView;
import standin.billing.DonationBilling;

/**
 * Support screen: an ad slot for the "adUnit" extra, a donate button and a link to the
 * "bugtrackerURL" extra.
 */
public class AdOrDonateActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_or_donate);

        ((AdView) findViewById(R.id.adView)).loadAd(getIntent().getStringExtra("adUnit"));

        // Final so the click listener can write to it; it shows the done text when donate returns
        // true and the not-done text otherwise.
        final TextView donateStatus = findViewById(R.id.donateStatus);
        findViewById(R.id.donateButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                donateStatus.setText(DonationBilling.donate() ? R.string.donate_done : R.string.donate_not_done);
            }
        });
        findViewById(R.id.bugtrackerButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The extra is read at click time from the activity's current intent, not captured
                // in onCreate.
                WebLauncher.openWebsite(AdOrDonateActivity.this, getIntent().getStringExtra("bugtrackerURL"));
            }
        });
    }
}
