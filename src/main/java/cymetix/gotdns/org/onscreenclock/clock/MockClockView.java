package cymetix.gotdns.org.onscreenclock.clock;

import android.content.Context;
import android.util.Log;

import java.util.Calendar;

import lib.analytics.core.events.tracking.EventTracker;

/**
 * Draws nothing. Every hook only writes a log line and an analytics action.
 */
public class MockClockView extends ClockView  {

    public MockClockView(Context context) {
        super(context);
    }

    @Override
    protected void onClockSizeChanged(int clockSize) {
        Log.d("MockClockView", "clockSizeChanged");
        EventTracker.logAction("MockClockView", "clockSizeChanged");
    }

    @Override
    protected void createPaint() {
        Log.d("MockClockView", "createPaint");
        EventTracker.logAction("MockClockView", "createPaint");
    }

    @Override
    public void setTime(Calendar d) {
        Log.d("MockClockView", "setTime");
        EventTracker.logAction("MockClockView", "setTime");
    }

    @Override
    public void setAmPmFormat(boolean twelveHourFormat, boolean showAmPm) {
        Log.d("MockClockView", "setAmPmFormat");
        EventTracker.logAction("MockClockView", "setAmPmFormat");
    }
}
