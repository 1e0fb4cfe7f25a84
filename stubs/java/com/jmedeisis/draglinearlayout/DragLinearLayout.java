// Stands in for DragLinearLayout of com.jmedeisis:draglinearlayout, which no registry serves any
// more: a vertical LinearLayout whose draggable children are moved to a new place by dragging
// their handle, with the members CreateVoteDragCircleActivity calls.
package com.jmedeisis.draglinearlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.HashMap;

public class DragLinearLayout extends LinearLayout {

    public interface OnViewSwapListener {
        /**
         * firstView, the dragged child, has just left firstPosition, and secondView has moved from
         * secondPosition into its place.
         */
        void onSwap(View firstView, int firstPosition, View secondView, int secondPosition);
    }

    /**
     * Draggable child to its handle.
     */
    private final HashMap<View, View> draggableChildren = new HashMap<View, View>();

    private OnViewSwapListener swapListener;

    private ScrollView containerScrollView;

    private View draggedView;

    private float downRawY;

    private int downScrollY;

    /**
     * The dragged child's laid-out top when the touch began.
     */
    private int downTop;

    /**
     * How far the dragged child's laid-out top has moved by swaps since the touch began.
     */
    private int layoutShift;

    public DragLinearLayout(Context context) {
        this(context, null);
    }

    public DragLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnViewSwapListener(OnViewSwapListener swapListener) {
        this.swapListener = swapListener;
    }

    /**
     * The scroll view holding this layout: it scrolls along while a child is dragged near its
     * edges.
     */
    public void setContainerScrollView(ScrollView scrollView) {
        this.containerScrollView = scrollView;
    }

    public void addDragView(View child, View dragHandle, int index) {
        addView(child, index);
        setViewDraggable(child, dragHandle);
    }

    public void setViewDraggable(final View child, View dragHandle) {
        if (draggableChildren.containsKey(child)) {
            return;
        }
        draggableChildren.put(child, dragHandle);
        dragHandle.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onHandleTouch(child, event);
            }
        });
    }

    public void removeDragView(View child) {
        View handle = draggableChildren.remove(child);
        if (handle != null) {
            handle.setOnTouchListener(null);
        }
        if (child == draggedView) {
            draggedView = null;
        }
        removeView(child);
    }

    private boolean onHandleTouch(View child, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                draggedView = child;
                downRawY = event.getRawY();
                downScrollY = containerScrollView != null ? containerScrollView.getScrollY() : 0;
                downTop = child.getTop();
                layoutShift = 0;
                // Keeps the scroll view from taking the gesture over as a scroll.
                getParent().requestDisallowInterceptTouchEvent(true);
                child.setAlpha(0.8f);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (draggedView != child) {
                    return false;
                }
                scrollContainer(event.getRawY());
                int scrolled = containerScrollView != null ? containerScrollView.getScrollY() - downScrollY : 0;
                int offset = Math.round(event.getRawY() - downRawY) + scrolled;
                swapWithNeighbour(child, offset);
                child.setTranslationY(offset - layoutShift);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (draggedView == child) {
                    child.setTranslationY(0);
                    child.setAlpha(1f);
                    draggedView = null;
                }
                return true;
        }
        return false;
    }

    /**
     * Once the dragged child's middle passes the middle of a draggable neighbour, the neighbour
     * moves to the other side of it.
     */
    private void swapWithNeighbour(View child, int offset) {
        int index = indexOfChild(child);
        float middle = downTop + child.getHeight() / 2f + offset;
        View above = index > 0 ? getChildAt(index - 1) : null;
        View below = index < getChildCount() - 1 ? getChildAt(index + 1) : null;
        if (above != null && draggableChildren.containsKey(above) && middle < above.getTop() + above.getHeight() / 2f) {
            // The neighbour is moved, not the dragged child, which keeps receiving the touch.
            removeView(above);
            addView(above, index);
            layoutShift -= above.getHeight();
            if (swapListener != null) {
                swapListener.onSwap(child, index, above, index - 1);
            }
        } else if (below != null && draggableChildren.containsKey(below) && middle > below.getTop() + below.getHeight() / 2f) {
            removeView(below);
            addView(below, index);
            layoutShift += below.getHeight();
            if (swapListener != null) {
                swapListener.onSwap(child, index, below, index + 1);
            }
        }
    }

    private void scrollContainer(float rawY) {
        if (containerScrollView == null) {
            return;
        }
        int[] location = new int[2];
        containerScrollView.getLocationOnScreen(location);
        int edge = containerScrollView.getHeight() / 8;
        if (rawY < location[1] + edge) {
            containerScrollView.scrollBy(0, -edge / 4);
        } else if (rawY > location[1] + containerScrollView.getHeight() - edge) {
            containerScrollView.scrollBy(0, edge / 4);
        }
    }
}
