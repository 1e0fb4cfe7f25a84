/*
 * Shows a still image until startAnimation swaps in a frame animation taken from the view's XML
 * attributes and plays it. endAnimation stops the animation and restores the still image, and a
 * flag records which of the two is showing.
 */
package com.minevex.qiwei.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.minevex.qiwei.R;

/**
 * 播放帧动画的imageView
 * Animation播放动画<br />
 */
public class AnimationImageView extends ImageView {

    // 是否开始动画
    private boolean running_animation = false;

    // 播放时显示的帧动画
    private AnimationDrawable ad;

    // 未播放动画时显示的图片
    private Drawable d;

    public AnimationImageView(Context context) {
        super(context);
    }

    public AnimationImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Index 0 of the styleable must hold an AnimationDrawable, or the cast throws. Index 1 is
        // the still image shown as soon as the view is created.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.AnimationImageview);
        ad = (AnimationDrawable) array.getDrawable(0);
        d = array.getDrawable(1);
        array.recycle();
        setImageDrawable(d);
    }

    // 切换为帧动画并开始播放，running_animation置为true
    public void startAnimation() {
        setImageDrawable(ad);
        running_animation = true;
        ad.start();
    }

    // 停止帧动画并恢复静态图片，running_animation置为false
    public void endAnimation() {
        ad.stop();
        setImageDrawable(d);
        running_animation = false;
    }

    // 检测是否动画还在运行
    public boolean AnimationIsRun() {
        return running_animation;
    }
}
