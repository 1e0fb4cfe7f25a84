/*
 * A PhotoView that draws a semi-transparent text watermark over its image, rotated 25 degrees
 * counterclockwise. setWaterMaskText stores the text, size and colour and calls invalidate, and
 * onDraw then paints the watermark after the image. The paint, font and layout are rebuilt on
 * every draw from the current fields.
 */
package com.minevex.qiwei.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import uk.co.senab.photoview.PhotoView;

public class WaterMarkPhotoView extends PhotoView {

    private String waterMaskText = "";
    private int textColor = Color.BLACK;
    private float waterMaskTextSize = 60;

    public WaterMarkPhotoView(Context context) {
        super(context);
    }

    public WaterMarkPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WaterMarkPhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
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

        Drawable d = getDrawable();
        // Nothing is drawn without an image, before the view has been measured, or when the text
        // is empty.
        if (d == null || getWidth() == 0 || getHeight() == 0 || waterMaskText == null || waterMaskText.length() == 0)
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

        // Vertical offset: width 400 gives 40, but any width over 509 gives width/10 above 50,
        // which is replaced by twice the text height.
        int rotateYd = _width / 10;
        if (rotateYd > 50) {
            rotateYd = (int) (textHeight * 2);
        }
        // The cast applies to the difference before halving, so width 1080 with text 400 wide
        // gives 340 - 140 = 200; results below 110 are raised to 110.
        int cvmovedx = (int) (_width - textwidth) / 2 - 140;
        if (cvmovedx < 110) {
            cvmovedx = 110;
        }
        int cvmovedy = _height / 2 + rotateYd;

        // The rotation about the top-left origin, and the translation applied in rotated
        // coordinates, are undone by restore, so later drawing is unaffected.
        canvas.save();
        canvas.rotate(-25);
        canvas.translate(cvmovedx, cvmovedy);

        textPaint.setColor(textColor);
        // The alpha is set after setColor because setColor replaces the alpha with the colour's
        // own; 60 of 255 keeps the mark faint.
        textPaint.setAlpha(60);
        textPaint.setStrokeWidth(0);
        textPaint.setFakeBoldText(false);
        // The layout width equals the measured text width, so the text is laid out as one centred
        // line.
        StaticLayout staticLayout = new StaticLayout(waterMaskText, textPaint, (int) textwidth, Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, true);
        staticLayout.draw(canvas);

        canvas.restore();
    }
}
