/*
 * On each scroll, finds the nearest section row at or above the first visible row, builds a copy
 * of it from the adapter and paints that copy over the list's top edge. updatePinned chooses the
 * row and its vertical offset, and dispatchDraw only paints what updatePinned left in pinnedView.
 * Any adapter change or adapter swap clears the copy so it is rebuilt from fresh data. Outside
 * scroll listeners are forwarded to.
 */
package com.minevex.qiwei.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that keeps the section row of the rows in view pinned at its top while they scroll
 * under it; the next section row pushes it up out of the way. Section rows are those whose view
 * type the adapter reports as pinned.
 */
public class PinnedSectionListView extends ListView implements AbsListView.OnScrollListener {

    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    private OnScrollListener mOnScrollListener;
    /**
     * Off-screen copy of the pinned row, made by the adapter with no recycled view; it is not a
     * child of the list.
     */
    private View pinnedView;
    private int pinnedPosition = -1;
    /**
     * Zero or negative: how far the copy is shifted up while the next section row pushes it.
     */
    private int pinnedOffset;

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            clearPinned();
        }

        @Override
        public void onInvalidated() {
            clearPinned();
        }
    };

    public PinnedSectionListView(Context context) {
        super(context);
        super.setOnScrollListener(this);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        ListAdapter old = getAdapter();
        if (old != null) {
            old.unregisterDataSetObserver(dataSetObserver);
        }
        clearPinned();
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
    }

    private void clearPinned() {
        pinnedView = null;
        pinnedPosition = -1;
    }

    private boolean isPinned(ListAdapter adapter, int position) {
        // Header views make the list wrap the adapter in a HeaderViewListAdapter; the pinned check
        // asks the wrapped adapter, while the view type comes from the outer one, which gives
        // header and footer rows negative types that are filtered out below.
        ListAdapter inner = adapter instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
        if (!(inner instanceof PinnedSectionListAdapter)) {
            return false;
        }
        int viewType = adapter.getItemViewType(position);
        return viewType >= 0 && ((PinnedSectionListAdapter) inner).isItemViewTypePinned(viewType);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        updatePinned(firstVisibleItem, visibleItemCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    private void updatePinned(int firstVisibleItem, int visibleItemCount) {
        ListAdapter adapter = getAdapter();
        if (adapter == null || visibleItemCount == 0 || getChildCount() == 0) {
            clearPinned();
            return;
        }
        int section = -1;
        // Searches upward from the first visible row, capped at the last adapter position, so the
        // nearest section above wins.
        for (int i = Math.min(firstVisibleItem, adapter.getCount() - 1); i >= 0; i--) {
            if (isPinned(adapter, i)) {
                section = i;
                break;
            }
        }
        // No section above, or the section row itself lies fully in view at the top.
        if (section < 0 || (section == firstVisibleItem && getChildAt(0).getTop() >= getListPaddingTop())) {
            clearPinned();
            return;
        }
        // A new copy is built only when the section changes or was cleared; while scrolling within
        // one section the same view is reused.
        if (section != pinnedPosition || pinnedView == null) {
            View view = adapter.getView(section, null, this);
            // Measured at the list's inner width and its own natural height, then laid out at the
            // origin, because it is drawn by hand.
            int width = getWidth() - getListPaddingLeft() - getListPaddingRight();
            view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            pinnedView = view;
            pinnedPosition = section;
        }
        // The next section row in view pushes the pinned one up.
        pinnedOffset = 0;
        int pinnedHeight = pinnedView.getHeight();
        for (int i = 1; i < visibleItemCount && i < getChildCount(); i++) {
            if (isPinned(adapter, firstVisibleItem + i)) {
                int top = getChildAt(i).getTop() - getListPaddingTop();
                // Example: a copy 40 px tall with the next section row 25 px below the padding top
                // gives an offset of -15, so the copy slides up as that row rises.
                if (top < pinnedHeight) {
                    pinnedOffset = top - pinnedHeight;
                }
                break;
            }
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pinnedView != null) {
            int saveCount = canvas.save();
            canvas.translate(getListPaddingLeft(), getListPaddingTop() + pinnedOffset);
            // Drawn after the children so it covers them; the clip is in the shifted coordinates,
            // so it limits drawing to the copy's own bounds.
            canvas.clipRect(0, 0, pinnedView.getWidth(), pinnedView.getHeight());
            pinnedView.draw(canvas);
            canvas.restoreToCount(saveCount);
        }
    }
}
