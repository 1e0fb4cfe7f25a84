/*
 * Shows a square 72 dp wide with a 3 dp outline at the tap. showFocus draws it white, and
 * onFocusResult recolours it and posts hideRunnable to clear it 800 ms later.
 */
package com.minevex.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the focus square over the preview: white where the user tapped while the camera focuses,
 * then green or red by the result, and gone shortly after.
 */
public class FocusView extends View {

    private static final int HIDE_DELAY = 800;

    private Paint paint;

    private float focusX;

    private float focusY;

    private boolean showing;

    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            showing = false;
            invalidate();
        }
    };

    public FocusView(Context context) {
        this(context, null);
    }

    public FocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    public void showFocus(float x, float y) {
        // Drops a pending hide from an earlier focus so that it cannot clear the new square.
        removeCallbacks(hideRunnable);
        focusX = x;
        focusY = y;
        paint.setColor(Color.WHITE);
        showing = true;
        invalidate();
    }

    public void onFocusResult(boolean success) {
        // Does not set showing, so a result that arrives after the square is hidden changes only
        // the paint.
        paint.setColor(success ? Color.GREEN : Color.RED);
        invalidate();
        postDelayed(hideRunnable, HIDE_DELAY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showing) {
            // The 36 dp half side, converted to pixels on each draw.
            float half = 36 * getResources().getDisplayMetrics().density;
            canvas.drawRect(focusX - half, focusY - half, focusX + half, focusY + half, paint);
        }
    }
}
