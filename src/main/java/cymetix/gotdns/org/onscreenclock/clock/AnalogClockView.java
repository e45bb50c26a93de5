/*
 * Draws the time as an analog dial anchored at the view's top-right corner, plus a red centre dot
 * while notification is enabled. setTime turns the hour and minute into cached end-point offsets
 * for the two hands, scaled by the current radius, so onDraw only draws lines from the centre.
 * onClockSizeChanged, applyOffsets and onLayout each recompute the dial centre. A size change also
 * recomputes the hands, because their offsets depend on the radius.
 */
package cymetix.gotdns.org.onscreenclock.clock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import java.util.Calendar;

public class AnalogClockView extends ClockView {

    /**
     * Dial radius in pixels. It also serves as the clock size passed to setSize, so it sets both
     * the circle size and the hand lengths.
     */
    private int radius;
    private double hourLengthFactor;
    private double minuteLengthFactor;
    private Paint centerPaint = new Paint();

    /**
     * Hand end-point offsets from the dial centre, filled by setTime and read by onDraw.
     */
    private int hourDx;
    private int hourDy;
    private int minuteDx;
    private int minuteDy;
    private int posX;
    private int posY;

    public AnalogClockView(Context context) {
        super(context);
        centerPaint.setColor(Color.RED);
        centerPaint.setStyle(Paint.Style.FILL);
        centerPaint.setAntiAlias(true);
        // textSize is the base class's size field and holds whatever setSize last stored. The
        // hands computed below use this radius and are recomputed whenever the size changes.
        radius = this.textSize;
        hourLengthFactor = 0.4; // ratio on radius to draw hour
        minuteLengthFactor = 0.95; // ratio on radius to draw minute
        this.setTime(Calendar.getInstance());
    }

    private void updatePosition() {
        // Keeps the whole circle inside the right edge: the centre sits one radius left of
        // viewWidth and one radius below the top, then is shifted by the offsets.
        posX = this.viewWidth - radius + offsetX;
        posY = radius + offsetY;
    }

    @Override
    protected void onClockSizeChanged(int clockSize) {
        radius = clockSize;
        this.setTime(Calendar.getInstance());
        updatePosition();
    }

    @Override
    protected void createPaint() {
        paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setAntiAlias(true);
    }

    @Override
    public void applyOffsets(int offsetX, int offsetY) {
        super.applyOffsets(offsetX, offsetY);
        updatePosition();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The x position is recomputed from the current width and right padding on every draw.
        // posY keeps the value set by updatePosition.
        posX = getWidth() - getPaddingRight() - radius + offsetX;

        Log.d("AnalogClockView", "pos = " + posX + "," + posY);
        if (notifyEnabled) {
            // Integer division: with radius 12 the dot radius is 2.
            canvas.drawCircle(posX, posY, radius / 5,
                    centerPaint);
        }

        // The outline goes first so the 2px main stroke lies over the 3px outline stroke, leaving
        // a thin rim on each side.
        if (outlinePaint != null) {
            canvas.drawCircle(posX, posY, radius,
                    outlinePaint);
            canvas.drawLine(posX, posY, posX + hourDx, posY + hourDy, outlinePaint);
            canvas.drawLine(posX, posY, posX + minuteDx, posY + minuteDy,
                    outlinePaint);
        }
        canvas.drawCircle(posX, posY, radius, paint);
        canvas.drawLine(posX, posY, posX + hourDx, posY + hourDy, paint);
        canvas.drawLine(posX, posY, posX + minuteDx, posY + minuteDy, paint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updatePosition();
    }

    @Override
    public void setNotifyEnabled(boolean enabled) {
        super.setNotifyEnabled(enabled);
        // The base setter only stores the flag, and the centre dot depends on it, so a redraw is
        // requested here.
        postInvalidate();
    }

    @Override
    public void setTime(Calendar d) {
        // HOUR is 0–11, and adding minutes/60 makes the hand creep between hours. At 3:30 the
        // value 3.5/12 of a turn gives 7π/12 radians.
        double hourRadians = 2 * Math.PI * (d.get(Calendar.HOUR) + d.get(Calendar.MINUTE) / 60.0)
                / 12.0;
        hourDx = (int) (hourLengthFactor * radius * Math.sin(hourRadians));
        // Negated because screen y grows downward, which makes 12 o'clock point up. With radius
        // 100 at 3:00 the deltas are dx 40, dy 0.
        hourDy = (int) (hourLengthFactor * radius * -Math.cos(hourRadians));

        // At 30 minutes this is π radians. With radius 100, dx = 0 and dy = (int)(95 * 1) = 95, so
        // the hand points straight down.
        double minuteRadians = 2 * Math.PI * (d.get(Calendar.MINUTE) / 60.0);
        minuteDx = (int) (minuteLengthFactor * radius * Math.sin(minuteRadians));
        minuteDy = (int) (minuteLengthFactor * radius * -Math.cos(minuteRadians));
    }

    @Override
    public void setAmPmFormat(boolean twelveHourFormat, boolean showAmPm) {
        // the analog display has no time format
    }
}
