package com.minevex.qiwei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrovo.tubatu.ClipViewPager;
import com.minevex.qiwei.R;
import com.minevex.qiwei.stub.AppHost;
import com.minevex.qiwei.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactFragmentTest {

    private static StubServer server;
    private AppHost host;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @Before
    public void setUp() throws Exception {
        server.reset();
        host = new AppHost(server).hold(StaffDetailActivity.class.getName());
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Taps the carousel page of a corp, as a finger does. ClipViewPager takes only a tap shorter
     * than 200 ms of the clock, which a first touch on a cold pager can miss: then it taps again.
     */
    private void tapCorp(ClipViewPager pager, String shortName) throws Exception {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (shortName.equals(((TextView) page.findViewById(R.id.circle_corp_name)).getText().toString())) {
                int[] at = new int[2];
                page.getLocationOnScreen(at);
                float x = at[0] + page.getWidth() / 2f;
                float y = at[1] + page.getHeight() / 2f;
                for (int tries = 0; tries < 3 && pager.touchPosition != i; tries++) {
                    long t = SystemClock.uptimeMillis();
                    pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                    pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
                }
                host.settle(800, 10000);
                return;
            }
        }
        throw new IllegalStateException("no carousel page " + shortName);
    }

    /**
     * The contacts tab shows the selected corp's departments; tapping the other corp in
     * the carousel shows its own; a department shows its staff and the toolbar arrow goes back up;
     * a long press on it goes to the root; a search lists the matching staff; a staff row opens
     * the profile.
     */
    @Test
    public void browseCorpsGroupsAndSearch() throws Exception {
        MainActivity main = (MainActivity) ContactSupport.signIn(host, server, "10001");
        host.click("tab1");
        ListView list = main.contactsFragment.getListView();
        assertTrue(ContactSupport.waitForRow(host, list, "销售部"));
        assertTrue(ContactSupport.rows(list).contains("财务部"));

        tapCorp((ClipViewPager) main.contactsFragment.getView().findViewById(R.id.multipleCorp)
                .findViewById(R.id.viewpager), "远帆科技");
        assertTrue(ContactSupport.waitForRow(host, list, "研发部"));
        assertFalse(ContactSupport.rows(list).contains("销售部"));
        assertEquals("远帆示例科技有限公司", ((TextView) host.view("subTitleTextView")).getText().toString());

        ContactSupport.clickRow(host, list, "研发部");
        assertTrue(ContactSupport.waitForRow(host, list, "王浩"));
        assertTrue(ContactSupport.rows(list).contains("赵一帆"));
        assertTrue(main.contactsFragment.isInSubGroup());
        host.click("toolBarBackAwe");
        assertTrue(ContactSupport.waitForRow(host, list, "行政部"));
        assertFalse(main.contactsFragment.isInSubGroup());
        ContactSupport.clickRow(host, list, "研发部");
        assertTrue(ContactSupport.waitForRow(host, list, "王浩"));
        host.view("toolBarBackAwe").performLongClick();
        assertTrue(ContactSupport.waitForRow(host, list, "行政部"));
        assertFalse(main.contactsFragment.isInSubGroup());

        host.type("searchEditText", "wang");
        String found = ContactSupport.rows(list);
        assertTrue(found, found.contains("王浩"));
        assertFalse(found, found.contains("赵一帆"));
        ContactSupport.clickRow(host, list, "王浩");
        assertEquals("10004", host.held().get(0).getStringExtra(StaffDetailActivity.STAFFID_EXTRA));
        assertEquals("7002", host.held().get(0).getStringExtra(StaffDetailActivity.CURRENT_CORPID_EXTRA));
    }
}
