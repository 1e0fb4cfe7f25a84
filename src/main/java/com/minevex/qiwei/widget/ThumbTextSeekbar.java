/*
 * Extends the platform SeekBar with a text label drawn centred on the thumb after the normal
 * drawing, and a flag that swallows touches. setThumbText stores the label and invalidates. onDraw
 * finds the thumb from its current bounds each time, so the label follows the progress with no
 * extra bookkeeping.
 */
package com.minevex.qiwei.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * SeekBar that writes a short text (e.g. "40%") on its thumb. With setSeekBarEnable(false) the
 * bar ignores touches and its progress is changed only from code.
 */
public class ThumbTextSeekbar extends SeekBar {

    private String thumbText;
    private boolean seekBarEnable = true;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ThumbTextSeekbar(Context context) {
        super(context);
        init();
    }

    public ThumbTextSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setThumbText(String text) {
        thumbText = text;
        invalidate();
    }

    public void setSeekBarEnable(boolean enable) {
        // This changes only touch handling; nothing is redrawn, and the bar looks the same either
        // way.
        seekBarEnable = enable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!seekBarEnable) {
            // Consuming the event here keeps the base class from moving the thumb in response to
            // the touch.
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable thumb = getThumb();
        // Null or empty text draws nothing extra.
        if (TextUtils.isEmpty(thumbText) || thumb == null) {
            return;
        }
        Rect bounds = thumb.getBounds();
        // The base class draws the thumb after shifting the canvas by the left padding minus the
        // thumb offset, so adding the same shift puts the text on the thumb's centre.
        float x = getPaddingLeft() - getThumbOffset() + bounds.exactCenterX();
        // The top padding is the vertical shift, and the ascent/descent term centres the glyphs
        // rather than the baseline.
        float y = getPaddingTop() + bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(thumbText, x, y, textPaint);
    }
}
