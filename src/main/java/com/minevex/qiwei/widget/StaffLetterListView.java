/*
 * Draws 27 index labels stacked in equal bands over the view's height and maps touch positions to
 * those bands. dispatchTouchEvent turns the y of each event into a band index, stores it in choose
 * and notifies the listener only when the index changes. onDraw paints the chosen label in a
 * highlight colour. Lifting or cancelling the touch clears choose, so the highlight vanishes and
 * touching the same letter again reports it again.
 */
package com.minevex.qiwei.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The letter bar beside the staff list: "#" and A to Z from top to bottom. Touching or sliding
 * over it reports each letter the finger reaches.
 */
public class StaffLetterListView extends View {

    /**
     * This order is both the drawing order and the index mapping, and its length sets every band's
     * height.
     */
    private static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
            "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private OnTouchingLetterChangedListener mListener;
    /**
     * -1 means no letter is touched; otherwise it is an index into LETTERS.
     */
    private int choose = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    public StaffLetterListView(Context context) {
        super(context);
        init();
    }

    public StaffLetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        if (height == 0) {
            return;
        }
        // Each label gets an equal band: a 540 px tall view gives 20 px bands, and putting the
        // baseline at three quarters of the band places label 1 at y = 35.
        float singleHeight = (float) height / LETTERS.length;
        float x = getWidth() / 2f;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? Color.parseColor("#3399ff") : Color.parseColor("#666666"));
            canvas.drawText(LETTERS[i], x, singleHeight * i + singleHeight * 0.75f, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int height = getHeight();
        if (height == 0) {
            // Before layout there are no bands to map, so the event is consumed and ignored.
            return true;
        }
        // This uses the same band arithmetic as onDraw: y = 35 in a 540 px view gives 35 / 540 *
        // 27 = 1.75, truncated to 1, the letter A. Truncation toward zero maps a point just above
        // the top to 0, while points well outside give indexes the range check below rejects.
        int index = (int) (event.getY() / height * LETTERS.length);
        // Up and cancel are handled before the range check, so the highlight clears even when the
        // finger ends outside the bar.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            choose = -1;
            invalidate();
            return true;
        }
        if (index != choose && index >= 0 && index < LETTERS.length) {
            choose = index;
            if (mListener != null) {
                mListener.onTouchingLetterChanged(LETTERS[index]);
            }
            invalidate();
        }
        // Returning true for every event keeps the rest of the gesture, including moves, coming to
        // this view.
        return true;
    }
}
