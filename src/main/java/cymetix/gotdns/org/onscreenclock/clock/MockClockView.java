/*
 * Implements each abstract hook of ClockView only by logging the call to logcat and to Analytics,
 * so nothing but the base class's logging happens on draw. createPaint never builds a paint, so
 * paint stays null for this view.
 */
package cymetix.gotdns.org.onscreenclock.clock;

import android.content.Context;
import android.util.Log;

import java.util.Calendar;

import common.lib.android.app.util.Analytics;

public class MockClockView extends ClockView  {

    public MockClockView(Context context) {
        super(context);
    }

    @Override
    protected void onClockSizeChanged(int clockSize) {
        Log.d("MockClockView", "clockSizeChanged");
        Analytics.logParamEvent("MockClockView", "clockSizeChanged");
    }

    @Override
    protected void createPaint() {
        Log.d("MockClockView", "createPaint");
        Analytics.logParamEvent("MockClockView", "createPaint");
    }

    @Override
    public void setTime(Calendar d) {
        Log.d("MockClockView", "setTime");
        Analytics.logParamEvent("MockClockView", "setTime");
    }

    @Override
    public void setAmPmFormat(boolean twelveHourFormat, boolean showAmPm) {
        Log.d("MockClockView", "setAmPmFormat");
        Analytics.logParamEvent("MockClockView", "setAmPmFormat");
    }
}
