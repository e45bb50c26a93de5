/*
 * Draws the formatted time as right-aligned text at the view's top-right corner, with an optional
 * stroked outline and an optional background rectangle behind it. setAmPmFormat must run before
 * setTime, because setTime formats with dateFormat. updateMetrics reads paint, color and text, so
 * those must exist before createPaint or a size change calls it. The cached width, baseline and
 * font metrics then position everything in onDraw.
 */
package cymetix.gotdns.org.onscreenclock.clock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TextClockView extends ClockView {
    /**
     * Null until setAmPmFormat is called.
     */
    private SimpleDateFormat dateFormat;
    private String text;
    private float textBaseline;
    private Paint.FontMetrics fontMetrics;
    private float textWidth;
    private Rect textBounds = new Rect();
    private Paint backgroundPaint;

    public TextClockView(Context context) {
        super(context);
    }

    /**
     * update text metrics
     */
    private void updateMetrics() {
        paint.setTextSize(textSize);
        // color is an Integer that gets unboxed here, so it must be non-null.
        paint.setColor(color);
        this.textWidth = paint.measureText(text);
        fontMetrics = paint.getFontMetrics();
        Log.d("TextClockView", " fontmetrics: top:" + fontMetrics.top + " bottom:" + fontMetrics.bottom);
        // FontMetrics.top is negative (above the baseline). With top = -40 the baseline lands at y
        // 40, so the tallest glyphs start at the view's top edge.
        this.textBaseline = -fontMetrics.top;
    }

    @Override
    protected void onClockSizeChanged(int clockSize) {
        // The outline paint copies textSize when it is built, so it is rebuilt on a size change
        // before the metrics are measured.
        this.createOutlinePaint();
        this.updateMetrics();
    }

    @Override
    protected void createPaint() {
        paint = new TextPaint();
        paint.setStyle(Paint.Style.FILL);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.RIGHT);
        updateMetrics();
    }

    /**
     * Sets the time form.
     *
     * @param twelveHourFormat true if time should be 12-hour form, false if it should be 24-hour
     *                         form
     * @param showAmPm         true if 12-hour format shall include AM/PM
     */
    @Override
    @SuppressLint("SimpleDateFormat")
    public void setAmPmFormat(boolean twelveHourFormat, boolean showAmPm) {
        String timeFormat;
        if (twelveHourFormat) {
            // "h:mm aaa" gives e.g. "3:05 PM". Without AM/PM it gives "3:05", and the 24-hour form
            // gives "15:05".
            timeFormat = "h:mm" + (showAmPm ? " aaa" : "");
        } else {
            timeFormat = "HH:mm";
        }
        this.dateFormat = new SimpleDateFormat(timeFormat);
        this.setTime(Calendar.getInstance());
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int paddingRight = getPaddingRight();
        // With right alignment posX is where the text ends, so the text grows leftward from the
        // padded right edge.
        float posX = canvas.getWidth() - paddingRight + offsetX;
        float posY = this.textBaseline + offsetY;
        Log.d("TextClockView", "pos: " + posX + "," + posY);

        if (backgroundPaint != null) {
            // The rectangle spans the text's measured width and its top-to-bottom font extent,
            // padded horizontally by the descent on both sides.
            this.textBounds.set((int) (posX - textWidth - fontMetrics.descent),
                    (int) (posY + fontMetrics.top),
                    (int) (posX + fontMetrics.descent),
                    (int) (posY + fontMetrics.bottom));
            Log.d("TextClockView", "rect = " + textBounds);

            canvas.drawRect(this.textBounds, backgroundPaint);
        }

        if (outlinePaint != null) {
            canvas.drawText(text, posX, posY, outlinePaint);
        }

        canvas.drawText(text, posX, posY, paint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // super.onLayout is not called, so viewWidth is never updated for this face. onDraw
        // positions from the canvas width instead.
        Log.d("TextClockView", "onLayout " + changed + " " + left + " " + top + " " + right + " " + bottom);
    }

    @Override
    public void setNotifyEnabled(boolean notifyEnabled) {
        super.setNotifyEnabled(notifyEnabled);
        // ensure that time will be refreshed in order
        // to show/hide notification symbol
        this.setTime(Calendar.getInstance());
        postInvalidate();
    }

    @Override
    public void setTime(Calendar d) {
        // The width cached by updateMetrics is not remeasured here, so it reflects the text as of
        // the last metrics update.
        text = dateFormat.format(d.getTime());
        if (notifyEnabled) {
            text = "!" + text;
        }
    }
}
