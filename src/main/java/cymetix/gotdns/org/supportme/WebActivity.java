package cymetix.gotdns.org.supportme;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page named by the "url" extra, keeping its links inside.
 */
public class WebActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // A plain WebViewClient keeps link loads in this WebView instead of passing them to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        // With no "url" extra, null is passed to loadUrl.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
