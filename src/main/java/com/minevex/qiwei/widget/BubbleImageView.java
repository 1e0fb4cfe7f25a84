/*
 * Shows chat image messages clipped to a speech-bubble shape. After construction, every drawable
 * given to the view goes through setImageDrawable, which requires a BitmapDrawable, scales its
 * bitmap so the longer side equals MAX_PIX, and masks it with a bubble nine-patch whose side
 * depends on direction. The constructor applies the same masking to an image set in the layout.
 * setImageResource first turns bitmap or nine-patch resources into a bitmap. direction is read
 * only while masking, so it must be set before the image.
 */
package com.minevex.qiwei.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;

/**
 * 对话气泡方式显示聊天图片消息
 *
 */
public class BubbleImageView extends ImageView {

    /**
     * Longest side of a masked image, in pixels: 150 density-independent pixels, for example 300
     * at density 2.0. It is read from the application context when the class loads.
     */
    public final static float MAX_PIX = ProviderFactory.getApplicationContext()
            .getResources()
            .getDisplayMetrics().density * 150;

    private Context mContext;
    /**
     * 0 selects the right-side bubble mask and any other value the left-side one. Changing it does
     * not re-mask the image already shown.
     */
    private int direction;

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public BubbleImageView(Context context) {
        super(context);
        mContext = context;
    }

    public BubbleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;

        // The cast requires the layout's image to be a BitmapDrawable. If masking throws, result
        // stays null and a BitmapDrawable without a bitmap is set.
        Drawable originDrawable = getDrawable();
        if (null != originDrawable) {
            /** Get source bitmap */
            BitmapDrawable originBitmapDrawable = (BitmapDrawable) getDrawable();
            Bitmap original = originBitmapDrawable.getBitmap();

            Bitmap result = null;
            try {
                result = makeMaskImageScaleFit(original);
            } catch (Exception e) {

            }

            /** Create drawable */
            Drawable drawable = new BitmapDrawable(mContext.getResources(), result);
            super.setImageDrawable(drawable);
        }
    }

    /** Make mask bitmap with mask texture */
    public Bitmap makeMaskImageScaleFit(Bitmap original) {
        Bitmap result;
        int image_orign_width, image_bounds_width;
        int image_orign_height, image_bounds_height;
        image_orign_width = original.getWidth();
        image_orign_height = original.getHeight();
        // Scales the longer side to MAX_PIX and the other side in proportion, truncating. With
        // MAX_PIX 300, a 600x400 image gets scale 0.5 and bounds 300x200, and a 400x600 image gets
        // 200x300. Square images take the else branch.
        if (image_orign_width < image_orign_height) {
            float scale = MAX_PIX / image_orign_height;;
            image_bounds_height = (int)MAX_PIX;
            image_bounds_width = (int) (image_orign_width * scale);
        } else {
            float scale = MAX_PIX / image_orign_width;;
            image_bounds_width = (int)MAX_PIX;
            image_bounds_height = (int) (image_orign_height * scale);
        }

        if (null == original || original.isRecycled()) {
            result = null;
        } else {
            Bitmap original_scaled = original;

            /** Mask bitmap for alpha */
            if (null == original_scaled || original_scaled.isRecycled()) {
                result = null;
            } else {

                if (image_bounds_width != original.getWidth() || image_bounds_height != original.getHeight()) {
                    original_scaled = Bitmap.createScaledBitmap(original, image_bounds_width,
                            image_bounds_height, false);
                }
                result = Bitmap.createBitmap(image_bounds_width, image_bounds_height, Bitmap.Config.ARGB_8888);
                Canvas mCanvas = new Canvas(result);

                /** Paint for mask bitmap */
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                // DST_IN keeps the photo's pixels only where the mask is opaque, using the mask's
                // alpha, so everything outside the bubble becomes transparent.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

                /** Draw texture bitmap */
                mCanvas.drawBitmap(original_scaled, 0, 0, null);

                /** Mask */
                int coverResId = R.drawable.chat_left_first;
                if (direction == 0) {
                    coverResId = R.drawable.chat_right_first;
                }
                Drawable maskDrawable = getResources().getDrawable(coverResId);
                // The nine-patch is stretched to exactly the target size, so its bubble outline
                // fits the scaled image while its corners keep their shape.
                Bitmap bitmapMask = ninePatchDrawableToBitmap(maskDrawable, image_bounds_width, image_bounds_height);
                Rect maskRect = new Rect(0, 0, image_bounds_width, image_bounds_height);
                mCanvas.drawBitmap(bitmapMask, maskRect, maskRect, paint);

                Log.d("Bubble", "loaded Imagesize: " + result.getRowBytes() * result.getHeight() + " width: " + result.getWidth() + " height: " + result.getHeight());
                paint.setXfermode(null);
            }
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    // ----------------------------------------------------------------------
    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
    }

    @Override
    public void setImageResource(int resId) {
        /** Set image resource */
        Drawable drawable = mContext.getResources().getDrawable(resId);

        Bitmap bitmap = null;
        // A bitmap resource is used as is. A nine-patch is drawn at its intrinsic size onto a new
        // bitmap, which is RGB_565 when the drawable reports itself opaque and ARGB_8888
        // otherwise. Any other drawable type is ignored and the image stays unchanged.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            bitmap = bitmapDrawable.getBitmap();
        } else if (drawable instanceof NinePatchDrawable) {
            bitmap = Bitmap.createBitmap(
                    drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(),
                    drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                            : Bitmap.Config.RGB_565
            );
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            drawable.draw(canvas);
        } else {
            return;
        }

        // ImageView.setImageBitmap wraps the bitmap in a BitmapDrawable and calls
        // setImageDrawable, so the bubble mask is applied there.
        setImageBitmap(bitmap);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // The super constructor calls this before mContext is set; the constructor masks it later.
        if (mContext == null) {
            super.setImageDrawable(drawable);
            return;
        }
        /** Get source bitmap */
        try {
            BitmapDrawable originBitmapDrawable = (BitmapDrawable) drawable;
            Bitmap original = originBitmapDrawable.getBitmap();

            /** Make mask image */
            Bitmap result = makeMaskImageScaleFit(original);

            /** Create drawable */
            BitmapDrawable resultDrawable = new BitmapDrawable(mContext.getResources(), result);
            super.setImageDrawable(resultDrawable);
        } catch (final Exception e) {

        }
    }

    /**
     * Convert nine patch drawable to bitmap
     */
    public Bitmap ninePatchDrawableToBitmap(Drawable d, int width, int height) {
        // Draws the drawable stretched over a new transparent ARGB bitmap of the given size; for a
        // nine-patch only its stretchable areas grow.
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        d.draw(canvas);
        return bmp;
    }

}
