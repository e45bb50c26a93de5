/*
 * Makes a view click once on press and then keep clicking while it is held, for both touch and the
 * d-pad centre / A keys. A press cancels any pending repeat, remembers the view, schedules
 * repeatRunnable after initialDelay and clicks immediately. The runnable reposts itself every
 * repeatInterval and clicks downView. Release or cancel removes the callbacks and clears downView.
 * The Handler binds to the Looper of the thread that constructs the listener.
 */
package cymetix.gotdns.org.onscreenclock.util;

import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import common.lib.android.app.util.Analytics;

public class AutoRepeatClickListener implements View.OnTouchListener, View.OnKeyListener {

    private static final String TAG = AutoRepeatClickListener.class.getSimpleName();
    private Handler handler = new Handler();
    private int initialDelay;
    private final int repeatInterval;
    /**
     * The view currently held down, or null when nothing is pressed.
     */
    private View downView;
    private Runnable repeatRunnable = new Runnable() {

        @Override
        public void run() {
            Log.d(TAG, "repeating click..");
            // Reposting before the click keeps the next tick measured from the start of this one.
            handler.postDelayed(this, repeatInterval);
            if (downView != null) {
                downView.performClick();
            } else {
                Log.d(TAG, "handlerRunnable not executed because downView == null");
                Analytics.logEvent("handlerRunnableDownViewNull", null);
            }
        }
    };

    public AutoRepeatClickListener(int initialDelay, int repeatInterval) {
        // Zero is allowed for either value and means the next post runs as soon as the Handler is
        // free.
        if (initialDelay < 0 || repeatInterval < 0) {
            throw new IllegalArgumentException("negative interval");
        }

        this.initialDelay = initialDelay;
        this.repeatInterval = repeatInterval;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // for d-pad navigation devices
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_BUTTON_A) {
            int action = event.getAction();
            // Every ACTION_DOWN, including any repeats the system sends while the key is held,
            // restarts the initial delay and clicks once more.
            if (action == KeyEvent.ACTION_DOWN) {
                Log.d(TAG, "dpad down");
                // stop in case
                handler.removeCallbacks(repeatRunnable);
                downView = v;
                // initial delay
                handler.postDelayed(repeatRunnable, initialDelay);
                return downView.performClick();
            } else if (action == KeyEvent.ACTION_UP) {
                Log.d(TAG, "dpad up");
                handler.removeCallbacks(repeatRunnable);
                downView = null;
                return true;
            }
        }
        // Other keys return false so normal key handling still runs.
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {

        case MotionEvent.ACTION_DOWN:
            Log.d(TAG, "touch down");
            // stop in case
            handler.removeCallbacks(repeatRunnable);
            // initial delay
            handler.postDelayed(repeatRunnable, initialDelay);
            downView = v;
            return v.performClick();

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            Log.d(TAG, "touch up");
            handler.removeCallbacks(repeatRunnable);
            downView = null;
            return true;
        }
        // Other actions such as ACTION_MOVE are not consumed, and repeating continues while the
        // finger moves.
        return false;
    }
}
