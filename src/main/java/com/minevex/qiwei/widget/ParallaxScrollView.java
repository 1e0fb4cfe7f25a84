/*
 * Applies the same stretch-and-spring behaviour to a ScrollView. overScrollBy enlarges the header
 * image while the content is dragged down past its top. When the finger lifts or the gesture is
 * cancelled, onTouchEvent animates the image back to the resting height saved by setParallaxImage.
 * Both do nothing while no image is set or its resting height is still zero.
 */
package com.minevex.qiwei.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

/**
 * ScrollView whose header picture stretches when the content is pulled down past its top and
 * springs back to its resting height on release.
 */
public class ParallaxScrollView extends ScrollView {

    private ImageView mImageView;
    private int mImageViewHeight;

    public ParallaxScrollView(Context context) {
        super(context);
    }

    public ParallaxScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The picture to stretch; its height now (or as laid out) is its resting height, so this is
     * called again once the picture has been laid out.
     */
    public void setParallaxImage(ImageView imageView) {
        mImageView = imageView;
        int height = imageView.getHeight();
        if (height <= 0 && imageView.getLayoutParams() != null) {
            height = imageView.getLayoutParams().height;
        }
        if (height > 0) {
            mImageViewHeight = height;
        }
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                   int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // A scrollY at or below zero means the content is at its top; a further finger drag down
        // (negative deltaY), not a fling, stretches the image.
        if (mImageView != null && mImageViewHeight > 0 && isTouchEvent && deltaY < 0 && scrollY <= 0) {
            // Half the drag is added, and the result must stay within twice the resting height:
            // with a resting height of 150 and a current height of 290, a deltaY of -24 gives 302,
            // which is over 300, so this step is skipped.
            int height = mImageView.getHeight() - deltaY / 2;
            if (height <= mImageViewHeight * 2) {
                setImageHeight(height);
            }
        }
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && mImageView != null && mImageViewHeight > 0 && mImageView.getHeight() > mImageViewHeight) {
            // The spring-back runs only when the image is taller than its resting height; it lasts
            // 300 ms and sets each animated height.
            ValueAnimator animator = ValueAnimator.ofInt(mImageView.getHeight(), mImageViewHeight);
            animator.setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setImageHeight((Integer) animation.getAnimatedValue());
                }
            });
            animator.start();
        }
        return super.onTouchEvent(ev);
    }

    private void setImageHeight(int height) {
        ViewGroup.LayoutParams lp = mImageView.getLayoutParams();
        lp.height = height;
        mImageView.setLayoutParams(lp);
    }
}
