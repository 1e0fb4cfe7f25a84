/*
 * Drives a small state machine from touch events. While the list is at its top, a third of the
 * finger's downward travel slides the head view in through its top padding. Letting go past the
 * head's full height switches to refreshing and calls the refresh listener. Load-more comes from
 * the list's own scroll listener when a scroll stops at the end, and shows a progress row in the
 * footer. Load-more never starts while a refresh runs.
 */
package com.minevex.qiwei.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * ListView with pull-to-refresh and load-more. Pulling the top of the list down by the height of
 * its head view and letting go calls onRefresh; stopping a scroll with the last row in view calls
 * onLoadMore. Each shows its progress row until the owner calls onRefreshComplete /
 * onLoadMoreComplete, and neither is asked again while it runs. A hidden head view (GONE) turns
 * pull-to-refresh off.
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * DONE hides the head; PULL and RELEASE only change its text while the finger sets its
     * padding; REFRESHING keeps the head fully shown.
     */
    private static final int STATE_DONE = 0;
    private static final int STATE_PULL_TO_REFRESH = 1;
    private static final int STATE_RELEASE_TO_REFRESH = 2;
    private static final int STATE_REFRESHING = 3;
    /** The head view follows the finger at a third of its travel. */
    private static final int PULL_RATIO = 3;

    private LinearLayout headView;
    private TextView headTextView;
    /**
     * Measured natural height of the head view, used both as the top padding that hides it and as
     * the pull needed to refresh.
     */
    private int headHeight;
    private View footContent;
    private int state = STATE_DONE;
    private boolean recording;
    private float startY;
    private boolean isLoadingMore;
    private OnRefreshListener mOnRefreshListener;
    private OnLoadMoreListener mOnLoadMoreListener;

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public PullToRefreshListView(Context context) {
        super(context);
        init(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        headView = new LinearLayout(context);
        headView.setGravity(Gravity.CENTER);
        headTextView = new TextView(context);
        headTextView.setPadding(pad, pad, pad, pad);
        headView.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
        headView.addView(headTextView);
        headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headHeight = headView.getMeasuredHeight();
        // A negative top padding equal to its height hides the head above the first row without
        // removing it.
        headView.setPadding(0, -headHeight, 0, 0);
        addHeaderView(headView, null, false);

        FrameLayout footView = new FrameLayout(context);
        LinearLayout footRow = new LinearLayout(context);
        footRow.setGravity(Gravity.CENTER);
        footRow.setPadding(pad, pad, pad, pad);
        footRow.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
        TextView footTextView = new TextView(context);
        footTextView.setText("正在加载...");
        footRow.addView(footTextView);
        footView.addView(footRow);
        footContent = footRow;
        // Only the inner row is hidden; the FrameLayout footer stays in the list, which keeps the
        // footer count constant.
        footContent.setVisibility(View.GONE);
        addFooterView(footView, null, false);

        // The list is its own scroll listener; setOnScrollListener is not overridden here, so a
        // later outside call replaces it and load-more stops.
        setOnScrollListener(this);
    }

    public View getHeadView() {
        return headView;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    public void onRefreshComplete() {
        setState(STATE_DONE);
    }

    public void onLoadMoreComplete() {
        isLoadingMore = false;
        footContent.setVisibility(View.GONE);
    }

    private void setState(int newState) {
        state = newState;
        switch (newState) {
            case STATE_PULL_TO_REFRESH:
                headTextView.setText("下拉刷新");
                break;
            case STATE_RELEASE_TO_REFRESH:
                headTextView.setText("松开刷新");
                break;
            case STATE_REFRESHING:
                headTextView.setText("正在刷新...");
                headView.setPadding(0, 0, 0, 0);
                break;
            default:
                headView.setPadding(0, -headHeight, 0, 0);
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Pull handling is skipped while a refresh runs or the head is hidden, but the event still
        // reaches the list below.
        if (headView.getVisibility() == View.VISIBLE && state != STATE_REFRESHING) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    recording = getFirstVisiblePosition() == 0;
                    startY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A drag that starts mid-list begins counting only once the first row comes
                    // into view, measured from the finger's position at that moment.
                    if (!recording && getFirstVisiblePosition() == 0) {
                        recording = true;
                        startY = ev.getY();
                    }
                    if (recording) {
                        // Example: with a 40 px head, a finger 150 px below startY gives a pull of
                        // 50, so the state is release-to-refresh and the head's top padding is 10.
                        int pulled = (int) (ev.getY() - startY) / PULL_RATIO;
                        if (pulled > 0) {
                            setState(pulled >= headHeight ? STATE_RELEASE_TO_REFRESH : STATE_PULL_TO_REFRESH);
                            headView.setPadding(0, pulled - headHeight, 0, 0);
                        } else if (state != STATE_DONE) {
                            setState(STATE_DONE);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    recording = false;
                    if (state == STATE_RELEASE_TO_REFRESH) {
                        setState(STATE_REFRESHING);
                        if (mOnRefreshListener != null) {
                            mOnRefreshListener.onRefresh();
                        }
                    } else if (state == STATE_PULL_TO_REFRESH) {
                        // A pull shorter than the head's height springs back to hidden without a
                        // refresh.
                        setState(STATE_DONE);
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the header and footer, so the last position is the footer; with one
        // header, one footer and ten rows, the count is 12 and loading starts when position 11 is
        // visible. The size check keeps a list with no data rows from asking for more.
        if (scrollState == SCROLL_STATE_IDLE && !isLoadingMore && state != STATE_REFRESHING
                && mOnLoadMoreListener != null && getLastVisiblePosition() == getCount() - 1
                && getCount() > getHeaderViewsCount() + getFooterViewsCount()) {
            isLoadingMore = true;
            footContent.setVisibility(View.VISIBLE);
            mOnLoadMoreListener.onLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
