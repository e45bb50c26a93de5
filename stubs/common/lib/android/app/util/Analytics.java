// Stand-in for the maker's analytics library, which is not served: the analytics service is not
// rebuilt, each call only goes to the log, and nothing is written while analytics is disabled.
package common.lib.android.app.util;

import android.os.Bundle;
import android.util.Log;

public class Analytics {

    private static final String TAG = "Analytics";
    private static boolean enabled = true;

    public static void setEnabled(boolean enabled) {
        Analytics.enabled = enabled;
        Log.d(TAG, "enabled=" + enabled);
    }

    public static void logEvent(String name, Bundle params) {
        if (enabled) {
            Log.d(TAG, "event " + name + " " + params);
        }
    }

    public static void logParamEvent(String name, String value) {
        if (enabled) {
            Log.d(TAG, "event " + name + "=" + value);
        }
    }

    public static void logIssue(String issue) {
        if (enabled) {
            Log.w(TAG, "issue " + issue);
        }
    }

    public static void setUserProperty(String key, String value) {
        if (enabled) {
            Log.d(TAG, "user property " + key + "=" + value);
        }
    }
}
