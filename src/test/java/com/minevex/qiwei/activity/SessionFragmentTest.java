/*
 * Exercises the sessions tab of the main screen against a StubServer. The server is started once
 * for the class and reset before each test. Each test then gets a fresh AppHost logged in as 10001
 * and synced through ChatSupport, so the local message database holds that user's sessions before
 * MainActivity launches. rowOf and rowView find a session's position and its on-screen row. pick
 * plays the staff search's result back into whichever screen opened it. The tests cover opening
 * chats by session type, the long-press pin/unpin/delete menu, and starting one-to-one and group
 * chats, including what the other member sees after syncing.
 */
package com.minevex.qiwei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.adapter.SessionAdapter;
import com.minevex.qiwei.database.MessageAO;
import com.minevex.qiwei.database.message.ChatMessage;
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

@RunWith(RobolectricTestRunner.class)
public class SessionFragmentTest {

    /**
     * Static because one server serves every test in the class; setUp resets it instead of
     * restarting it.
     */
    private static StubServer server;
    /**
     * Created anew in setUp and closed in tearDown, so no screen or sync state carries over
     * between tests.
     */
    private AppHost host;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @Before
    public void setUp() throws Exception {
        server.reset();
        host = new AppHost(server);
        ChatSupport.logIn(server, "10001");
        ChatSupport.sync(host);
    }

    @After
    public void tearDown() {
        host.close();
    }

    private MainActivity launchMain() throws Exception {
        return ChatSupport.launchMain(host);
    }

    /**
     * Scans the adapter in order and returns the first position whose Session matches both sid and
     * session type, or -1 if none does. For example, rowOf(list, "10004", 0) finds the one-to-one
     * session with 10004. Items that are not Session objects are skipped.
     */
    private static int rowOf(ListView list, String sid, int type) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Session && ((Session) item).getSid().equals(sid)
                    && ((Session) item).getSessionType() == type) {
                return i;
            }
        }
        return -1;
    }

    /** The row's view, scrolled into sight first. */
    private View rowView(ListView list, int position) throws Exception {
        // setSelection scrolls the position into view, and host.step lets the layout pass create
        // its child view. getChildAt takes an index among visible children, so position 12 with
        // first visible position 8 yields child 4.
        list.setSelection(position);
        host.step();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /**
     * The sessions tab lists the chats with their unread counts; a one-to-one session
     * and a department session open the chat screen as their type.
     */
    @Test
    public void sessionsShowUnreadAndOpenByType() throws Exception {
        MainActivity main = launchMain();
        ListView list = main.sessionFragment.getListView();
        int staffRow = rowOf(list, "10004", 0);
        int departmentRow = rowOf(list, "40000800101", 9);
        // Both sessions must be present before their rows are read; otherwise rowView would be
        // asked for position -1.
        assertTrue(staffRow >= 0 && departmentRow >= 0);
        // The adapter keeps its view holder in the row's tag, so the title can be read from it
        // directly.
        SessionAdapter.SessionViewHolder holder = (SessionAdapter.SessionViewHolder) rowView(list, staffRow).getTag();
        assertEquals("王浩", holder.sessionTitleTextView.getText().toString());
        // The row's unread badge shows one unread message for this session.
        assertEquals("1", ((TextView) rowView(list, staffRow).findViewById(R.id.logoMsgCountTextView)).getText().toString());
        assertTrue(main.sessionFragment.getMsgNewCount() >= 1);

        // The position is passed as the id as well, because the click listener gets both values.
        list.performItemClick(rowView(list, staffRow), staffRow, staffRow);
        host.settle(300, 10000);
        ChatActivity chat = (ChatActivity) host.top();
        assertEquals("王浩", ((TextView) chat.findViewById(R.id.chatTitleTextView)).getText().toString());
        // The chat shows exactly one message, the one that arrived in the sync.
        assertEquals(Arrays.asList("明天的方案已经发到你邮箱了。"), ChatSupport.shownContents(chat));
        chat.finish();
        host.settle(300, 10000);

        // The list and the department row are looked up again after returning from the chat, so
        // the click uses the adapter's current contents and order.
        list = main.sessionFragment.getListView();
        departmentRow = rowOf(list, "40000800101", 9);
        list.performItemClick(rowView(list, departmentRow), departmentRow, departmentRow);
        host.settle(300, 10000);
        assertTrue(host.top() instanceof ChatActivity);
        // The chat is opened for the department session, which ChatActivity receives as the
        // "session_extra" Parcelable.
        assertEquals("40000800101", host.top().getIntent().<Session>getParcelableExtra("session_extra").getSid());
    }

    /** A long press pins a session to the top and unpins it; delete hides it, read. */
    @Test
    public void pinUnpinAndDeleteSession() throws Exception {
        MainActivity main = launchMain();
        ListView list = main.sessionFragment.getListView();
        int row = rowOf(list, "10004", 0);
        // The long-click listener is called directly; the menu it shows is fetched as the
        // application's latest PopupWindow.
        list.getOnItemLongClickListener().onItemLongClick(list, rowView(list, row), row, row);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("置顶消息", ((TextView) popup.getContentView().findViewById(R.id.sessionStickTextView)).getText().toString());
        popup.getContentView().findViewById(R.id.sessionStickTextView).performClick();
        host.settle(300, 5000);
        MessageAO messageAO = new MessageAO(ProviderFactory.getConn());
        // Pinning writes a positive isSticky to the stored session, and getAllSession then returns
        // that session first.
        assertTrue(messageAO.getSessionBySidAndSessionType("10004", 0).getIsSticky() > 0);
        assertEquals("10004", messageAO.getAllSession().get(0).getSid());

        list = main.sessionFragment.getListView();
        row = rowOf(list, "10004", 0);
        // In the list, too, the pinned session moves to position 0.
        assertEquals(0, row);
        assertEquals(View.GONE, rowView(list, row).findViewById(R.id.logoRoundedTextAwe).getVisibility());
        list.getOnItemLongClickListener().onItemLongClick(list, rowView(list, row), row, row);
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("取消置顶", ((TextView) popup.getContentView().findViewById(R.id.sessionStickTextView)).getText().toString());
        popup.getContentView().findViewById(R.id.sessionStickTextView).performClick();
        // No settle is done before this check, so the unpin must reach the database within the
        // click itself.
        assertEquals(0, messageAO.getSessionBySidAndSessionType("10004", 0).getIsSticky());

        // The same list is reused here; after the unpin the row is looked up by sid again, since
        // its position can change.
        row = rowOf(list, "10004", 0);
        list.getOnItemLongClickListener().onItemLongClick(list, rowView(list, row), row, row);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.sessionDeleteTextView).performClick();
        host.settle(300, 5000);
        assertEquals(-1, rowOf(main.sessionFragment.getListView(), "10004", 0));
        // Deletion keeps the session record but sets isSticky to -1, and the row disappears from
        // the list.
        assertEquals(-1, messageAO.getSessionBySidAndSessionType("10004", 0).getIsSticky());
        // Every one of the chat's latest thirty messages must end with status 1, which the test's
        // description calls read.
        for (ChatMessage m : messageAO.getLatestThirtyMessageBySidAndCorpId("10004", "")) {
            assertEquals(1, m.getStatus());
        }
    }

    /**
     * Picking one person opens the chat with them; picking two, then naming the group
     * in the preview, creates the group chat, which opens and which the others' next receive
     * brings.
     */
    @Test
    public void startOneToOneChatAndCreateGroupChat() throws Exception {
        // One-to-one chat: a single pick from the search screen opens ChatActivity directly for
        // that staff.
        MainActivity main = launchMain();
        main.sessionFragment.onShowAddGroupChat();
        host.step();
        Activity search = host.top();
        assertTrue(search instanceof StaffSearchActivity);
        pick(search, "10003");
        assertTrue(host.top() instanceof ChatActivity);
        assertEquals("10003", host.top().getIntent().<Session>getParcelableExtra("session_extra").getSid());
        host.top().finish();
        host.settle(300, 5000);

        // Two picks lead to AddStaffChatPreviewActivity; its button opens a popup where the group
        // title is typed and confirmed.
        main.sessionFragment.onShowAddGroupChat();
        host.step();
        pick(host.top(), "10002", "10003");
        AddStaffChatPreviewActivity preview = (AddStaffChatPreviewActivity) host.top();
        host.click("add_group_chat_btn");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) popup.getContentView().findViewById(R.id.groupchatTitle)).setText("季度计划");
        popup.getContentView().findViewById(R.id.enterButton).performClick();
        // Creating the group goes through the server, so the test waits up to 10000 for
        // ChatActivity to reach the top.
        assertTrue(host.waitForTop(ChatActivity.class, 10000));
        host.settle(300, 5000);
        assertTrue(preview.isDestroyed());
        Session group = host.top().getIntent().getParcelableExtra("session_extra");
        assertEquals(1, group.getSessionType());
        assertEquals("季度计划", ((TextView) host.view("chatTitleTextView")).getText().toString());
        // Three members are stored: the two who were picked plus the creator, 10001.
        assertEquals(3, new MessageAO(ProviderFactory.getConn()).getAllStaffsOfGroupSession(group.getSid(), "7001").size());

        // The host is closed and synced again as 10003, to check what another member receives: the
        // group session (type 1) with its title, and an invitation message as the latest message.
        host.close();
        ChatSupport.logIn(server, "10003");
        ChatSupport.sync(host);
        MessageAO messageAO = new MessageAO(ProviderFactory.getConn());
        Session theirs = messageAO.getSessionBySidAndSessionType(group.getSid(), 1);
        assertNotNull(theirs);
        assertEquals("季度计划", theirs.getTitle());
        assertEquals("林晓邀请周明远、陈静加入了群聊",
                messageAO.getLatestMessageBySidAndCorpId(group.getSid(), "7001").getContent());
    }

    /** The staff search returns the picked staff of corp 7001, as its list does. */
    private void pick(Activity search, String... staffIds) throws Exception {
        // Builds the same result the search screen returns: the picked ids as a string ArrayList
        // and the corp id. finish() then delivers it with RESULT_OK, and settle lets the caller
        // handle it.
        Intent data = new Intent();
        data.putStringArrayListExtra("selected_staff_ids", new ArrayList<>(Arrays.asList(staffIds)));
        data.putExtra("SELECTED_CORPID", "7001");
        search.setResult(Activity.RESULT_OK, data);
        search.finish();
        host.settle(300, 10000);
    }
}
