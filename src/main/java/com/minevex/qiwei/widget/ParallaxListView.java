/*
 * Stretches a header image on downward over-scroll at the top of the list, springs it back on
 * release, and raises refresh and load-more requests, each guarded by a busy flag. overScrollBy
 * grows the image while the finger drags, and onTouchEvent measures the pull on release and starts
 * the spring-back. The list registers itself as its own scroll listener to watch for the end of
 * the list, and calls any listener set from outside from within its own scroll callbacks.
 */
package com.minevex.qiwei.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * ListView whose header picture stretches when the list is pulled down past its top and springs
 * back on release. A pull of at least REFRESH_DISTANCE_DP asks for a refresh; stopping the scroll
 * with the last row in view asks for more rows. Each request is made once until the owner calls
 * onRefreshComplete / onLoadMoreComplete.
 */
public class ParallaxListView extends ListView implements AbsListView.OnScrollListener {

    private static final int REFRESH_DISTANCE_DP = 60;

    private ImageView mImageView;
    /**
     * Resting height of the image; it stays zero until setParallaxImage finds a positive height,
     * and while it is zero no stretching or spring-back happens.
     */
    private int mImageViewHeight;
    private boolean isRefreshing;
    private boolean isLoadingMore;
    private OnRefreshListener mOnRefreshListener;
    private OnLoadMoreListener mOnLoadMoreListener;
    private OnScrollListener mOnScrollListener;
    /** CircleFragment hands this list to its scroll listener as that listener's own listener. */
    private boolean inScrollCallback;

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public ParallaxListView(Context context) {
        super(context);
        // The super call is needed because the overridden setOnScrollListener only stores a
        // listener to forward to, so the list would never register itself.
        super.setOnScrollListener(this);
    }

    public ParallaxListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    /**
     * The picture to stretch; its height now (or as laid out) is its resting height, so this is
     * called again once the picture has been laid out.
     */
    public void setParallaxImage(ImageView imageView) {
        mImageView = imageView;
        int height = imageView.getHeight();
        if (height <= 0 && imageView.getLayoutParams() != null) {
            // Layout params are used when the view is not laid out yet; MATCH_PARENT and
            // WRAP_CONTENT are negative and fail the check below, which leaves the old resting
            // height.
            height = imageView.getLayoutParams().height;
        }
        if (height > 0) {
            mImageViewHeight = height;
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    public void onRefreshComplete() {
        isRefreshing = false;
    }

    public void onLoadMoreComplete() {
        isLoadingMore = false;
    }

    /** Keeps the list's own scroll handling while passing every scroll on to the listener. */
    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                   int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Only a finger drag (not a fling) pulling down, deltaY below zero, while the first row is
        // in view stretches the image.
        if (mImageView != null && mImageViewHeight > 0 && isTouchEvent && deltaY < 0
                && getFirstVisiblePosition() == 0) {
            // The image grows by half the over-scroll: at a height of 200 px, a deltaY of -30
            // gives 215.
            int height = mImageView.getHeight() - deltaY / 2;
            // Growth stops at twice the resting height; a step that would pass it is dropped, not
            // clamped, so with a resting height of 200 a result of 410 leaves the image as it was.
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
                && mImageView != null && mImageViewHeight > 0) {
            int pulled = mImageView.getHeight() - mImageViewHeight;
            if (pulled > 0) {
                springBack();
                float density = getResources().getDisplayMetrics().density;
                // The threshold is in dp, so at density 3 a pull of 180 px or more asks for a
                // refresh; isRefreshing blocks a second request until onRefreshComplete.
                if (pulled >= REFRESH_DISTANCE_DP * density && !isRefreshing && mOnRefreshListener != null) {
                    isRefreshing = true;
                    mOnRefreshListener.onRefresh();
                }
            }
        }
        return super.onTouchEvent(ev);
    }

    private void springBack() {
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

    private void setImageHeight(int height) {
        ViewGroup.LayoutParams lp = mImageView.getLayoutParams();
        lp.height = height;
        mImageView.setLayoutParams(lp);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Runs when a scroll comes to rest with the final adapter position, header or footer
        // included, in view and no load already running.
        if (scrollState == SCROLL_STATE_IDLE && !isLoadingMore && mOnLoadMoreListener != null
                && getCount() > 0 && getLastVisiblePosition() == getCount() - 1) {
            // The flag is set before the call, so a listener that finishes at once and calls
            // onLoadMoreComplete leaves it cleared.
            isLoadingMore = true;
            mOnLoadMoreListener.onLoadMore();
        }
        if (mOnScrollListener != null && !inScrollCallback) {
            // Blocks re-entry: if the forwarded listener calls back into this list's scroll
            // callbacks, the nested call skips forwarding instead of looping, and finally resets
            // the flag even when the listener throws.
            inScrollCallback = true;
            try {
                mOnScrollListener.onScrollStateChanged(view, scrollState);
            } finally {
                inScrollCallback = false;
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mOnScrollListener != null && !inScrollCallback) {
            inScrollCallback = true;
            try {
                mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            } finally {
                inScrollCallback = false;
            }
        }
    }
}
