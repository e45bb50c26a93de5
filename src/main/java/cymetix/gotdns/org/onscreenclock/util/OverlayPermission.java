package cymetix.gotdns.org.onscreenclock.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

/**
 * Reports whether the app may draw over other apps by asking Settings.canDrawOverlays, and treats
 * any Exception from that query as permission granted.
 */
public class OverlayPermission {

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean isOverlayPermitted(Context context) {

        boolean granted;
        try {
            // This API exists from Android M, which is what the TargetApi annotation above
            // declares.
            granted = Settings.canDrawOverlays(context);
        } catch (Exception ex) {
            Log.w("OverlayPermission", "error while quering overlay permission", ex);
            granted = true; // default to allow in case of error
        }
        return granted;
    }
}
