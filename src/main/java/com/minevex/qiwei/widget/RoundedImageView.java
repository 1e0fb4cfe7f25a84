package com.minevex.qiwei.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its pictures with rounded corners: every bitmap it is given is wrapped in a
 * RoundedDrawable. Other drawables (colours, shapes) are shown unchanged.
 */
public class RoundedImageView extends ImageView {

    private static final float CORNER_RADIUS_DP = 5f;

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Also reached from ImageView's constructor for android:src, before this class's fields are
    // set, so the radius is worked out here rather than kept in a field.
    private float cornerRadius() {
        return CORNER_RADIUS_DP * getResources().getDisplayMetrics().density;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(RoundedDrawable.fromDrawable(drawable, cornerRadius()));
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        if (bm == null) {
            super.setImageDrawable(null);
        } else {
            super.setImageDrawable(new RoundedDrawable(bm, cornerRadius()));
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        Drawable drawable = getDrawable();
        Drawable rounded = RoundedDrawable.fromDrawable(drawable, cornerRadius());
        if (rounded != drawable) {
            super.setImageDrawable(rounded);
        }
    }
}
