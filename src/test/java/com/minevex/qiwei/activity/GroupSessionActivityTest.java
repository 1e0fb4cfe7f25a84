/*
 * A Robolectric test of the group chat list against a stub server; before each test, 10001 is
 * logged in and a sync runs. The test starts a new group from the list, fakes the staff search's
 * result, names the group in the preview's popup, waits for its chat, and returns to the list to
 * open the group from there.
 */
package com.minevex.qiwei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.minevex.qiwei.R;
import com.minevex.qiwei.adapter.GroupSessionAdapter;
import com.minevex.qiwei.database.message.Session;
import com.minevex.qiwei.stub.AppHost;
import com.minevex.qiwei.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class GroupSessionActivityTest {

    private static StubServer server;
    private AppHost host;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @Before
    public void setUp() throws Exception {
        // Reset first, so the login and sync below see only default server data.
        server.reset();
        host = new AppHost(server);
        ChatSupport.logIn(server, "10001");
        ChatSupport.sync(host);
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * The group list's add creates a group chat through the staff search and the
     * preview; back on the list the group shows under its corp and opens its chat.
     */
    @Test
    public void createdGroupIsListedAndOpens() throws Exception {
        // Settles for up to 5 s so the list loads before addNewGroup is called.
        final GroupSessionActivity groups = (GroupSessionActivity) host.launch(
                new Intent(RuntimeEnvironment.getApplication(), GroupSessionActivity.class));
        host.settle(300, 5000);
        groups.addNewGroup();
        host.step();
        Activity search = host.top();
        assertTrue(search instanceof StaffSearchActivity);
        // The staff search is not driven through its UI. Its result is set directly with two staff
        // ids and the corp, and finishing it delivers that result to the list.
        Intent picked = new Intent();
        picked.putStringArrayListExtra("selected_staff_ids", new ArrayList<>(Arrays.asList("10002", "10003")));
        picked.putExtra("SELECTED_CORPID", "7001");
        search.setResult(Activity.RESULT_OK, picked);
        search.finish();
        host.settle(300, 10000);
        // The preview screen's add button opens a popup that asks for the group's title.
        host.click("add_group_chat_btn");
        // Takes the most recently shown popup, which is the title prompt.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) popup.getContentView().findViewById(R.id.groupchatTitle)).setText("周会");
        popup.getContentView().findViewById(R.id.enterButton).performClick();
        // Creating the group opens its chat; this waits up to 10 s for that.
        assertTrue(host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return host.top() instanceof ChatActivity;
            }
        }, 10000));
        host.top().finish();
        host.settle(300, 10000);
        // Finishing the chat must land back on the same list instance.
        assertTrue(host.top() == groups);

        ListView list = (ListView) groups.findViewById(android.R.id.list);
        // Two rows: the corp the group is listed under and the new group at index 1.
        assertEquals(2, list.getAdapter().getCount());
        // One step lets the list lay out its children before getChildAt is called.
        host.step();
        GroupSessionAdapter.GroupSessionHolder holder = (GroupSessionAdapter.GroupSessionHolder) list.getChildAt(1).getTag();
        assertEquals("周会", holder.session.getTitle());
        list.performItemClick(list.getChildAt(1), 1, 1);
        host.settle(300, 5000);
        Session opened = host.top().getIntent().getParcelableExtra("session_extra");
        assertEquals(1, opened.getSessionType());
        assertEquals(holder.session.getSid(), opened.getSid());
        // The new chat shows only the system line naming the inviter and the two invited staff.
        assertEquals(Arrays.asList("林晓邀请周明远、陈静加入了群聊"), ChatSupport.shownContents((ChatActivity) host.top()));
    }
}
