/*
 * Takes the staff search's department entry to the department chat. Before each test, user 10001
 * is logged in on the stub server and synced. The test opens the search from the sessions
 * fragment, taps the entry row, and picks the first department row on CorpGroupActivity. It then
 * checks that the search screen is gone and that the chat opened is the department's stored
 * session.
 */
package com.minevex.qiwei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.adapter.CorpDepartmentAdapter;
import com.minevex.qiwei.adapter.models.SessionGroup;
import com.minevex.qiwei.database.message.Session;
import com.minevex.qiwei.stub.AppHost;
import com.minevex.qiwei.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CorpGroupActivityTest {

    private static StubServer server;
    private AppHost host;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @Before
    public void setUp() throws Exception {
        server.reset();
        host = new AppHost(server);
        // Logging in and syncing before each test means the sessions tab and the department list
        // have data when the test starts.
        ChatSupport.logIn(server, "10001");
        ChatSupport.sync(host);
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * The staff search's department entry lists the user's departments; the one picked
     * comes back to the search, which, opened from the sessions tab, opens that department's chat.
     */
    @Test
    public void pickedDepartmentOpensItsChat() throws Exception {
        MainActivity main = ChatSupport.launchMain(host);
        main.sessionFragment.onShowAddGroupChat();
        // Waits up to 10000 ms until the search screen is on top and its list has at least one row
        // past its header views.
        assertTrue(host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                if (!(host.top() instanceof StaffSearchActivity)) {
                    return false;
                }
                ListView list = (ListView) host.top().findViewById(android.R.id.list);
                return list.getAdapter() != null && list.getCount() > list.getHeaderViewsCount();
            }
        }, 10000));
        host.settle(300, 2000);
        StaffSearchActivity search = (StaffSearchActivity) host.top();
        ListView staff = (ListView) search.findViewById(android.R.id.list);
        int entry = -1;
        // Looks for the first row past the headers whose adapter item view type is 3. The
        // positions include header views, so the index can be passed to performItemClick
        // unchanged.
        for (int i = 0; i < staff.getCount() && entry < 0; i++) {
            if (i >= staff.getHeaderViewsCount() && staff.getAdapter().getItemViewType(i) == 3) {
                entry = i;
            }
        }
        assertTrue(entry >= 0);
        staff.performItemClick(null, entry, entry);
        host.settle(300, 5000);
        assertTrue(host.top() instanceof CorpGroupActivity);

        ListView departments = (ListView) host.top().findViewById(android.R.id.list);
        int row = -1;
        // Looks for the first row of the department item type; the row's item is a SessionGroup
        // whose session sid holds the group id.
        for (int i = 0; i < departments.getAdapter().getCount() && row < 0; i++) {
            if (departments.getAdapter().getItemViewType(i) == CorpDepartmentAdapter.ITEM_TYPE_DEPARTMENT) {
                row = i;
            }
        }
        assertTrue(row >= 0);
        long groupId = Long.parseLong(((SessionGroup) departments.getAdapter().getItem(row)).session.getSid());
        // The row is scrolled into view and laid out first, so that getChildAt(row minus first
        // visible position) returns the row's on-screen view for the click.
        departments.setSelection(row);
        host.step();
        departments.performItemClick(departments.getChildAt(row - departments.getFirstVisiblePosition()), row, row);
        host.settle(300, 10000);
        // Picking a department returns through the search, which must have finished on the way to
        // the chat.
        assertTrue(search.isDestroyed());
        ChatActivity chat = (ChatActivity) host.top();
        Session picked = chat.getIntent().getParcelableExtra("session_extra");
        assertEquals(9, picked.getSessionType());
        // The chat is the department's stored session, under its offset id.
        assertEquals(String.valueOf(40000000000L + groupId),
                ProviderFactory.getRegProvider().getString("current_chat_sid"));
    }
}
