/*
 * A SubsamplingScaleImageView that paints a faint, rotated text watermark on top of whatever the
 * view has drawn. setWaterMaskText stores the text, size and colour and calls invalidate so onDraw
 * repaints. Each draw rebuilds the paint and layout, offsets the canvas from the view size and
 * text metrics, and draws the text under a save/restore pair.
 */
package com.minevex.qiwei.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

public class WaterMarkSubsamplingScaleImageView extends SubsamplingScaleImageView {

    private String waterMaskText = "";
    private int textColor = Color.BLACK;
    private float waterMaskTextSize = 60;

    public WaterMarkSubsamplingScaleImageView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public WaterMarkSubsamplingScaleImageView(Context context) {
        super(context);
    }

    public void setWaterMaskText(String waterMaskText, float size, int color) {
        this.waterMaskText = waterMaskText;
        this.waterMaskTextSize = size;
        this.textColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // No image check is made here, so the watermark appears whenever the view has a size and
        // the text is non-empty.
        if (getWidth() == 0 || getHeight() == 0 || waterMaskText == null || waterMaskText.length() == 0)
            return;

        int _width = getWidth();
        int _height = getHeight();

        Typeface font = Typeface.create("宋体", Typeface.NORMAL);
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTypeface(font);
        textPaint.setTextSize(waterMaskTextSize);
        float textwidth = textPaint.measureText(waterMaskText);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float textHeight = (float) Math.ceil(fm.descent - fm.ascent);

        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setStrokeJoin(Paint.Join.ROUND);
        textPaint.setTextAlign(Paint.Align.CENTER);

        // With width 300 the offset is 30; wider views, where width/10 exceeds 50, use twice the
        // text height instead.
        int rotateYd = _width / 10;
        if (rotateYd > 50) {
            rotateYd = (int) (textHeight * 2);
        }
        // Horizontal start is half the space left beside the text minus 140, never less than 110:
        // width 720 with text 300 wide gives 210 - 140 = 70, raised to 110.
        int cvmovedx = (int) (_width - textwidth) / 2 - 140;
        if (cvmovedx < 110) {
            cvmovedx = 110;
        }
        int cvmovedy = _height / 2 + rotateYd;

        // The canvas is rotated 25 degrees counterclockwise about its origin before the
        // translation, so the offsets apply along the tilted axes; restore undoes both.
        canvas.save();
        canvas.rotate(-25);
        canvas.translate(cvmovedx, cvmovedy);

        textPaint.setColor(textColor);
        // setColor also sets alpha, so this override must follow it; 60 out of 255 keeps the mark
        // translucent.
        textPaint.setAlpha(60);
        textPaint.setStrokeWidth(0);
        textPaint.setFakeBoldText(false);
        StaticLayout staticLayout = new StaticLayout(waterMaskText, textPaint, (int) textwidth, Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, true);
        staticLayout.draw(canvas);

        canvas.restore();
    }
}
