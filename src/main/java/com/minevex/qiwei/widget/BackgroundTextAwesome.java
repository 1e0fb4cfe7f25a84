/*
 * Gives a TextAwesome view a replaceable background. The background can be a solid color parsed
 * from a color string, any drawable, or a bottom-to-top two-color gradient rectangle with slightly
 * rounded corners.
 */
package com.minevex.qiwei.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;

/**
 * 设置背景变化的字体的自定义view
 */
public class BackgroundTextAwesome extends TextAwesome {

    public BackgroundTextAwesome(Context context) {
        super(context);
    }

    public BackgroundTextAwesome(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 同用颜色设置
     */
    public void setBackGroundWithColor(String bgCorlor){
        // Color.parseColor throws IllegalArgumentException for an unrecognized string. Passing the
        // same color as both ends turns the gradient into a flat fill.
        int color = Color.parseColor(bgCorlor);
        setGradientColors(color, color);
    }

    /**
     * drawable设置
     */
    @SuppressWarnings("deprecation")
    public void setBackGroundWithDrawable(Drawable drawable){
        // setBackground exists only from API 16 (Jelly Bean), so older devices fall back to the
        // deprecated setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            super.setBackgroundDrawable(drawable);
        } else {
            super.setBackground(drawable);
        }
    }

    /**
     * 设置颜色渐变的背景色
     * @param bottomColor 底部颜色
     * @param topColor 顶部颜色
     */
    @SuppressWarnings("deprecation")
    public void setGradientColors(int bottomColor, int topColor){
        GradientDrawable bg = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{bottomColor, topColor});
        bg.setShape(GradientDrawable.RECTANGLE);
        bg.setCornerRadius(3f);
        setBackgroundDrawable(bg);
    }

}
