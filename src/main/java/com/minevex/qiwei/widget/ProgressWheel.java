/*
 * Draws a 90-degree arc and moves its start 8 degrees on every frame while spinning, so the arc
 * goes round once every 45 frames. spin and stopSpinning flip the flag and ask for a redraw, and
 * onDraw keeps requesting the next frame itself.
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
 * Loading wheel: an arc that turns round while spinning (between spin and stopSpinning).
 */
public class ProgressWheel extends View {

    private static final int BAR_LENGTH = 90;
    private static final int SPIN_SPEED = 8;

    private boolean spinning;
    private int progress;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public ProgressWheel(Context context) {
        super(context);
        init();
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        barPaint.setColor(Color.WHITE);
    }

    public boolean isSpinning() {
        return spinning;
    }

    public void spin() {
        spinning = true;
        invalidate();
    }

    public void stopSpinning() {
        spinning = false;
        // Resetting progress makes the next spin start again at the top.
        progress = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!spinning) {
            return;
        }
        float stroke = barPaint.getStrokeWidth();
        // Inset by the stroke width inside the padding so the thick line is not cut off at the
        // edges.
        oval.set(getPaddingLeft() + stroke, getPaddingTop() + stroke,
                getWidth() - getPaddingRight() - stroke, getHeight() - getPaddingBottom() - stroke);
        // Subtracting 90 degrees moves the start from the right-hand side, where the canvas counts
        // zero, to the top.
        canvas.drawArc(oval, progress - 90, BAR_LENGTH, false, barPaint);
        progress = (progress + SPIN_SPEED) % 360;
        postInvalidateOnAnimation();
    }
}
