/*
 * Static helpers open a web address or this app's store listing from a Context, falling back when
 * no handler is installed. On a television, launchWebsite goes straight to the in-app WebActivity;
 * elsewhere it tries any ACTION_VIEW handler first. openPlayStore tries a market: link, then the
 * store web page.
 */
package cymetix.gotdns.org.supportme;

import android.app.UiModeManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.util.Log;
import android.view.ViewGroup;

public class WebLauncher {

    private static final String TAG = WebLauncher.class.getSimpleName();

    /**
     * Without FLAG_ACTIVITY_NEW_TASK, startActivity from a non-Activity Context fails on Android,
     * so callers outside an Activity should use launchWebsite with true.
     */
    public static void openWebsite(Context context, String url) {
        launchWebsite(context, url, false);
    }

    public static void launchWebsite(Context context, String url, boolean inNewTask) {
        Log.d(TAG, "launchWebsite: " + url);
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        // On television mode, the system browser is never tried.
        boolean isRunningOnTV = (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION);
        if (isRunningOnTV) {
            launchWebActivity(context, url, inNewTask);
        } else {
            try {
                launchSystemBrowser(context, url, inNewTask);
            } catch(ActivityNotFoundException e) {
                Log.d(TAG, "system browser not found, launch own webbrowser activity");
                launchWebActivity(context, url, inNewTask);
            }
        }
    }

    public static void launchWebActivity(Context context, String url, boolean inNewTask) {
        Intent intent = new Intent(context, WebActivity.class);
        // WebActivity receives the address as the "url" extra, not as intent data.
        intent.putExtra("url", url);
        if (inNewTask) {
            // OR-ing with the current flags keeps any flags already on the intent.
            intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void launchSystemBrowser(Context context, String url, boolean inNewTask) {
        Log.d(TAG, "launchWebsiteUsingSystemBrowser: " + url);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        if (inNewTask) {
            intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static boolean openAppStore(Context context, String packageName) {
        Uri marketUri = Uri.parse("market://details?id=" + packageName);
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        // NEW_TASK lets this start from any Context, and NO_HISTORY keeps the store out of the
        // back stack once the user leaves it.
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(marketIntent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "app store not found");
            return false;
        }
    }

    public static void openPlayStore(Context context) {
        // A false result means no app handles market: links, so the web listing is opened instead,
        // which may in turn end in WebActivity.
        if (!openAppStore(context, context.getPackageName())) {
            openWebsite(context, "http://play.google.com/store/apps/details?id=" + context.getPackageName());
        }
    }

    public static void setChildrenEnabled(ViewGroup layout, boolean enabled) {
        // Only direct children change, so nested groups' own children keep their state.
        for (int i = 0; i < layout.getChildCount(); i++) {
            layout.getChildAt(i).setEnabled(enabled);
        }
    }

}
