/*
 * Drives PullToRefreshListView's two callbacks, load-more at the bottom and refresh at the top,
 * and counts how often each fires. show() installs a plain adapter and lays the list out at
 * 480x800, so whether the last row is visible depends only on the row count. scrollStops() reports
 * the scroll coming to rest, which is when load-more is decided. Touch tests pull the top down
 * from y = 10 by different distances.
 */
package com.minevex.qiwei.widget;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PullToRefreshListViewTest {

    private PullToRefreshListView listView;
    /**
     * Count of onRefresh calls. JUnit makes a new instance per test, so each test starts at zero.
     */
    private int refreshes;
    private int loads;

    @Before
    public void setUp() {
        listView = new PullToRefreshListView(RuntimeEnvironment.getApplication());
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            public void onRefresh() {
                refreshes++;
            }
        });
        listView.setOnLoadMoreListener(new PullToRefreshListView.OnLoadMoreListener() {
            public void onLoadMore() {
                loads++;
            }
        });
    }

    private void show(int rows) {
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < rows; i++) {
            items.add("row " + i);
        }
        // A new adapter and a fresh measure and layout are needed for each row count before the
        // visible positions mean anything.
        listView.setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(),
                android.R.layout.simple_list_item_1, items));
        listView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        listView.layout(0, 0, 480, 800);
    }

    private void scrollStops() {
        listView.onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void historyPageLoadsMoreOnceWhenTheLastRowIsReached() {
        // Three rows fit in 800 px, so the last row is on screen.
        show(3);
        scrollStops();
        // The second stop comes while the first load is still pending, so it asks nothing more.
        scrollStops();
        assertEquals(1, loads);

        // the page came back: the next stop at the end asks again
        listView.onLoadMoreComplete();
        scrollStops();
        assertEquals(2, loads);
    }

    @Test
    public void noLoadMoreBeforeTheEndNorOnAnEmptyList() {
        // An empty list has no last row to reach.
        show(0);
        scrollStops();
        // With 200 rows freshly laid out, the list sits at the top and the last row is off screen,
        // so no load is asked for.
        show(200);
        scrollStops();
        assertEquals(0, loads);
    }

    @Test
    public void pullingTheTopDownAndLettingGoRefreshes() {
        show(3);
        long t = SystemClock.uptimeMillis();
        listView.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // This moves the finger 600 px down from the press.
        listView.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 610, 0));
        listView.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 610, 0));
        assertEquals(1, refreshes);

        // a short pull only springs back
        listView.onRefreshComplete();
        listView.onTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // A 20 px pull is too short, and letting go only springs the header back.
        listView.onTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_MOVE, 100, 30, 0));
        listView.onTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, 30, 0));
        assertEquals(1, refreshes);
    }
}
