/*
 * Base view that holds the settings shared by every clock face: colour, outline colour, size,
 * offsets and the notification flag. Each public setter stores its value, then either rebuilds
 * state through an abstract hook (createPaint, onClockSizeChanged) or calls applyOffsets.
 * setColor, setOutlineColor, setSize and applyOffsets finish with postInvalidate, so changes can
 * come from any thread. onDraw here only logs, and subclasses call it before doing their own
 * drawing.
 */
package cymetix.gotdns.org.onscreenclock.clock;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;

import java.util.Calendar;

public abstract class ClockView extends View {

    /**
     * Null means no outline, and subclasses skip the outline pass when it is null.
     */
    protected Paint outlinePaint;
    protected int textSize;
    protected Paint paint;
    protected Integer color;
    protected Integer outlineColor;
    protected int offsetX;
    protected int offsetY;
    protected boolean notifyEnabled;
    protected int viewWidth;

    public ClockView(Context context) {
        super(context);
    }

    /**
     * This reads textSize at call time, so the outline text size becomes stale after setSize
     * unless a subclass calls this again.
     */
    protected void createOutlinePaint() {
        if (outlineColor == null) {
            outlinePaint = null;
        } else {
            outlinePaint = new TextPaint();
            outlinePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            outlinePaint.setColor(outlineColor);
            outlinePaint.setTextAlign(Paint.Align.RIGHT);
            outlinePaint.setTextSize(textSize);
            outlinePaint.setStyle(Paint.Style.STROKE);
            outlinePaint.setStrokeWidth(3);
        }
    }

    public void applyOffsets(int offsetX, int offsetY) {
        Log.d("ClockView", "updating offsets: " + offsetX + "," + offsetY);
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        Log.d("ClockView", "padding: " + getPaddingLeft() + " " + getPaddingTop()
                + " " + getPaddingRight() + " " + getPaddingBottom());

        String layoutHint = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? "landscape" : "portrait");

        Log.d("ClockView", " canvas: " + canvas.getWidth() + "x" + canvas.getHeight() + " " + layoutHint
                + " view: " + getWidth() + "x" + getHeight());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Log.d("ClockView", "onLayout " + changed + " " + left + " " + top + " " + right + " " + bottom);
        // right is in the parent's coordinates, so this equals the view's width only when left is
        // 0.
        viewWidth = right;
    }

    public void setColor(Integer color) {
        this.color = color;
        // The colour is stored before createPaint because subclasses read the color field while
        // building their paint.
        createPaint();
        postInvalidate();
    }

    protected abstract void createPaint();

    public void setNotifyEnabled(boolean notifyEnabled) {
        Log.d("ClockView", "setNotifyEnabled=" + notifyEnabled);
        this.notifyEnabled = notifyEnabled;
    }

    /**
     * Parses "x,y" and uses the first two parts. "10,-5" applies (10, -5). "1,2,3" applies (1, 2).
     * "10" or null are ignored. "a,5" or " 5,5" throw NumberFormatException, which is logged and
     * leaves the offsets unchanged.
     */
    public void setOffsets(String offsetStr) {
        if (offsetStr == null) {
            return;
        }
        String[] splitted = offsetStr.split(",");
        if (splitted.length < 2) {
            return;
        }
        try {
            applyOffsets(Integer.parseInt(splitted[0]), Integer.parseInt(splitted[1]));
        } catch (NumberFormatException ex) {
            Log.w("ClockView", "error parsing offsets, ignoring", ex);
        }
    }

    public void setOutlineColor(Integer outlineColor) {
        Log.d("ClockView", "setOutlineColor " + outlineColor);
        this.outlineColor = outlineColor;
        createOutlinePaint();
        postInvalidate();
    }

    /**
     * Final, so textSize is always updated before the subclass hook runs and can read the new
     * value.
     */
    public final void setSize(int size) {
        Log.d("ClockView", "updating size: " + size);
        this.textSize = size;
        onClockSizeChanged(size);
        postInvalidate();
    }

    protected abstract void onClockSizeChanged(int clockSize);

    public abstract void setTime(Calendar d);

    public abstract void setAmPmFormat(boolean twelveHourFormat, boolean showAmPm);

}
