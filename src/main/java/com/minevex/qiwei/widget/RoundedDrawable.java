/*
 * Paints a bitmap through a clamped BitmapShader into a rounded rectangle. The constructor sets up
 * the shader and paint once. onBoundsChange maps the bitmap's full rectangle onto the new bounds
 * through the shader's local matrix. draw only fills drawRect with a round rect using that paint,
 * so until bounds are set, drawRect is empty and nothing shows. fromDrawable wraps arbitrary
 * drawables and passes through any that carry no bitmap.
 */
package com.minevex.qiwei.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap stretched over its bounds with rounded corners. getBitmap gives back the bitmap
 * it shows, unrounded.
 */
public class RoundedDrawable extends Drawable {

    private final Bitmap bitmap;
    private final Paint paint;
    private final BitmapShader shader;
    /**
     * This is the source rectangle in bitmap pixels, fixed at construction, and the FILL mapping
     * scales it onto drawRect.
     */
    private final RectF bitmapRect;
    private final RectF drawRect = new RectF();
    private final Matrix shaderMatrix = new Matrix();
    private final float cornerRadius;

    public RoundedDrawable(Bitmap bitmap, float cornerRadius) {
        this.bitmap = bitmap;
        this.cornerRadius = cornerRadius;
        bitmapRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // CLAMP repeats edge pixels beyond the bitmap, though the FILL matrix makes the bitmap
        // cover the whole drawRect anyway.
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
    }

    /**
     * Wraps a bitmap drawable; any other drawable (colour, shape, null) is returned as it is.
     */
    static Drawable fromDrawable(Drawable drawable, float cornerRadius) {
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            // A BitmapDrawable can hold no bitmap; that case falls through, and the original
            // drawable is returned unwrapped.
            if (bitmap != null) {
                return new RoundedDrawable(bitmap, cornerRadius);
            }
        }
        return drawable;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        drawRect.set(bounds);
        // FILL scales each axis separately, so the aspect ratio is not kept: a 200 by 100 bitmap
        // in 100 by 100 bounds is squeezed to half its width.
        shaderMatrix.setRectToRect(bitmapRect, drawRect, Matrix.ScaleToFit.FILL);
        shader.setLocalMatrix(shaderMatrix);
    }

    @Override
    public void draw(Canvas canvas) {
        // The radius is the same in x and y and is in drawable pixels, so it does not scale with
        // the bitmap.
        canvas.drawRoundRect(drawRect, cornerRadius, cornerRadius, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        // Alpha is held on the paint used by draw, and invalidateSelf asks for a redraw so the
        // change shows.
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // The rounded corners leave transparent pixels, so the drawable is never reported as
        // opaque.
        return PixelFormat.TRANSLUCENT;
    }
}
