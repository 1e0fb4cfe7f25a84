/*
 * Draws a circular progress ring with a percentage label in its centre. setProgress clamps the
 * value into 0 to MAX and invalidates. onDraw recomputes the ring's square box from the current
 * view size on every pass, then draws a faint full ring, a white arc over it and the centred text,
 * in that order.
 */
package com.minevex.qiwei.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round upload progress: a ring filled clockwise from the top up to the progress (0 to 100) with
 * the rate as "NN%" in its middle.
 */
public class RateTextCircularProgressBar extends View {

    /**
     * Progress is a percentage, and the arc sweep is 360 * progress / MAX, so 25 gives a 90 degree
     * arc.
     */
    private static final int MAX = 100;

    private int progress;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public RateTextCircularProgressBar(Context context) {
        super(context);
        init();
    }

    public RateTextCircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3 * density);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setProgress(int progress) {
        // Out-of-range values are clamped, so -5 becomes 0 and 150 becomes 100, and the sweep
        // never goes past a full circle.
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = ringPaint.getStrokeWidth();
        // The stroke is centred on the oval's edge, so shrinking the side by one stroke width
        // keeps half a stroke inside the view on each side; a 100 by 80 view with a 6 px stroke
        // gets a 74 px square at left 13, top 3, centred at (50, 40).
        float size = Math.min(getWidth(), getHeight()) - stroke;
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        oval.set(left, top, left + size, top + size);
        // Both rings share one paint, so its colour is set again before each arc; the faint ring
        // must be drawn first so the white arc lies on top.
        ringPaint.setColor(Color.parseColor("#66ffffff"));
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        ringPaint.setColor(Color.WHITE);
        // Android angles start at three o'clock and grow clockwise, so -90 starts the sweep at
        // twelve o'clock.
        canvas.drawArc(oval, -90, 360f * progress / MAX, false, ringPaint);
        // Ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // until the glyphs' vertical middle sits at the view centre.
        float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(progress + "%", getWidth() / 2f, y, textPaint);
    }
}
