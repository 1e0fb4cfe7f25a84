/*
 * A ViewPager that, when a touch ends, works out which page the gesture aimed at and moves to it.
 * ACTION_DOWN records the time and raw x. On ACTION_UP, a short and nearly still touch counts as a
 * tap and picks the child under the finger; any other gesture picks the first child found inside
 * the pager's screen area. The picked child's tag must be the adapter's ViewHolder, whose postion
 * becomes touchPosition and the current item. The event is then passed on to the normal ViewPager
 * handling.
 */
package com.cyrovo.tubatu;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ClipViewPager extends ViewPager {
	/**
	 * Page index of the last resolved touch. It is -1 until a touch-up has resolved a child and
	 * keeps its last value afterwards.
	 */
	public int touchPosition = -1;
	private long down_timestamp = 0;
	private long up_timestamp = 0;
	private float xdownpos = 0;

	public ClipViewPager(Context context) {
		super(context);
	}

	public ClipViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		try {
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				float xoffset = ev.getRawX() - xdownpos;
				up_timestamp = System.currentTimeMillis();
				long timeinterval = up_timestamp - down_timestamp;
				View view = null;
				// Tap test: down at x=300 and up at x=306 after 150 ms is a tap (6 <= 10, 150 <=
				// 200). Moving 40 px, or holding for 250 ms, is handled as a swipe.
				if (Math.abs(xoffset) <= 10 && timeinterval <= 200) {
					// 以点击方式切换view
					view = viewOfClickOnScreen(ev);
				} else {
					// 以滑动方式切换view
					view = viewOfCenterOnScreen();
				}
				if (view != null) {
					// A child without a tag leaves holder null, and the resulting exception is
					// caught below, so the method returns false.
					MultipleCorp.TubatuAdapter.ViewHolder holder = (MultipleCorp.TubatuAdapter.ViewHolder) view.getTag();
					touchPosition = holder.postion;
					if (view != null) {
						if (getCurrentItem() != touchPosition) {
							setCurrentItem(touchPosition);
						}
					}
				}
				// Cleared so the next gesture is measured only from its own ACTION_DOWN.
				up_timestamp = 0;
				down_timestamp = 0;
				xdownpos = 0;
			} else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				down_timestamp = System.currentTimeMillis();
				xdownpos = ev.getRawX();
			}
			// Runs after the selection logic, so ViewPager still receives every event and handles
			// dragging and flinging itself.
			return super.dispatchTouchEvent(ev);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns the first child, in child order, whose top-left corner lies inside this pager's
	 * screen bounds (edges included, except the right edge), or null.
	 */
	public View viewOfCenterOnScreen() {
		int[] location = new int[2];
		View result = null;
		this.getLocationOnScreen(location);
		int width = getWidth();
		int height = getHeight();
		for (int i = 0, child_len = getChildCount(); i < child_len; i++) {
			View v = getChildAt(i);
			int[] vLocation = new int[2];
			v.getLocationOnScreen(vLocation);
			int left = location[0];
			int right = location[0] + width;
			int top = location[1];
			int bottom = location[1] + height;
			// Left edge inclusive, right edge exclusive. With the pager at x=0 and width 1080, a
			// child starting at 0 matches and one starting at 1080 does not.
			if (vLocation[0] >= left && vLocation[0] < right && vLocation[1] >= top && vLocation[1] <= bottom) {
				result = v;
				break;
			}
		}
		return result;
	}

	public View viewOfClickOnScreen(MotionEvent ev) {
		View result = null;
		int child_len = this.getChildCount();
		float x = ev.getRawX();
		float y = ev.getRawY();
		int[] location = new int[2];
		this.getLocationOnScreen(location);
		// top and bottom are read before the loop reuses location for each child's coordinates.
		// The vertical span is the pager's and the horizontal span is the child's.
		int top = location[1];
		int bottom = location[1] + this.getHeight();
		for (int i = 0; i < child_len; i++) {
			View v = getChildAt(i);
			v.getLocationOnScreen(location);
			int left = location[0];
			int right = location[0] + v.getWidth();
			// The comparisons are strict, so a point exactly on a child's side edge, or on the
			// pager's top or bottom, matches nothing. The method then returns null and no page
			// change happens.
			if (x > left && x < right && y > top && y < bottom) {
				result = v;
				break;
			}
		}
		return result;
	}

}
