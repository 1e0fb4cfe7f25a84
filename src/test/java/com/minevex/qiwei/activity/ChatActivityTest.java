/*
 * Runs ChatActivity end to end. Each test logs a staff member in against a shared local
 * StubServer, syncs, opens a chat through ChatSupport and acts on views found by id name. The
 * results are then checked on two sides: in the server's message list (state().messages), and in
 * the device store read through MessageAO and ContentCacheAO. Switching who is logged in with
 * ChatSupport.logIn and sync lets one test play sender and receiver on the same device. Sends are
 * awaited by polling the server's message count, never by sleeping.
 */
package com.minevex.qiwei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.minevex.multiimagepicker.MultiImagePickerActivity;
import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.R;
import com.minevex.qiwei.adapter.models.ChatMessageListItem;
import com.minevex.qiwei.database.contact.Staff;
import com.minevex.qiwei.database.message.ChatMessage;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.PullToRefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import com.google.gson.JsonObject;
import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.database.ContentCacheAO;
import com.minevex.qiwei.database.MessageAO;
import com.minevex.qiwei.database.message.Session;
import com.minevex.qiwei.stub.AppHost;
import com.minevex.qiwei.stub.StaffClient;
import com.minevex.qiwei.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    private static StubServer server;
    private AppHost host;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 picks a free port; one server serves all tests, so state is reset per test below.
        server = StubServer.start(0);
    }

    @Before
    public void setUp() throws Exception {
        server.reset();
        host = new AppHost(server);
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Assumes the top screen is a chat; the cast fails otherwise.
     */
    private List<String> shownTexts() {
        return ChatSupport.shownContents((ChatActivity) host.top());
    }

    private int storedMessages() {
        // The server's list is read under the lock on its state object, the same lock the history
        // test holds while seeding it.
        synchronized (server.state()) {
            return server.state().messages.size();
        }
    }

    /** The chat screen shows the session's stored messages, oldest first. */
    @Test
    public void showsTheSessionsMessages() throws Exception {
        // ChatSupport.session(sid, type, corpId): type 0 with an empty corp is a one-to-one chat,
        // here with staff 10002.
        ChatSupport.logIn(server, "10001");
        ChatSupport.sync(host);
        ChatSupport.openChat(host, ChatSupport.session("10002", 0, ""));
        assertEquals("周明远", ((TextView) host.view("chatTitleTextView")).getText().toString());
        List<String> texts = shownTexts();
        assertEquals(2, texts.size());
        assertEquals("下午三点开会，别忘了。", texts.get(0));
        assertEquals("收到。", texts.get(1));
    }

    /**
     * Staff A's text reaches B: B's receive puts it in B's session with A, unread, and
     * B's chat shows it. A's unsent text stays as the draft. B's answer, sent from a second chat
     * opened from A's card, shows in the first chat when B comes back to it.
     */
    @Test
    public void textSentByAReachesBsSessionAndChat() throws Exception {
        ChatSupport.logIn(server, "10001");
        ChatSupport.sync(host);
        ChatSupport.openChat(host, ChatSupport.session("10002", 0, ""));
        // The count before sending is the index the new message takes in the server's list.
        int before = storedMessages();
        host.type("chatMessageEditText", "合同已经签好了");
        host.click("chatSendButton");
        waitForSent(before + 1);
        JsonObject sent = server.state().messages.get(before);
        assertEquals("10002", sent.get("to").getAsString());
        assertEquals("合同已经签好了", sent.getAsJsonObject("info").get("content").getAsString());

        // Text typed but not sent; finishing the chat must keep it as a draft for this sid.
        host.type("chatMessageEditText", "还有一件事");
        host.top().finish();
        host.step();
        assertEquals("还有一件事", new ContentCacheAO(ProviderFactory.getConn()).getContentCached("10002", -1));
        ChatSupport.openChat(host, ChatSupport.session("10002", 0, ""));
        assertEquals("还有一件事", ((TextView) host.view("chatMessageEditText")).getText().toString());
        host.top().finish();
        host.step();

        // Same device, now as the receiver; sync pulls what 10001 sent.
        ChatSupport.logIn(server, "10002");
        ChatSupport.sync(host);
        Session session = new MessageAO(ProviderFactory.getConn()).getSessionBySidAndSessionType("10001", 0);
        assertNotNull(session);
        // The session's last content is prefixed with the sender's name and a colon.
        assertEquals("林晓:合同已经签好了", session.getLastContent());
        assertTrue(session.getNewMsgCount() > 0);
        ChatActivity theirs = ChatSupport.openChat(host, ChatSupport.session("10001", 0, ""));
        List<String> texts = shownTexts();
        assertEquals("合同已经签好了", texts.get(texts.size() - 1));
        // Opening the chat clears the unread count in the store.
        assertEquals(0, new MessageAO(ProviderFactory.getConn()).getSessionBySidAndSessionType("10001", 0).getNewMsgCount());

        // The sender's avatar opens the staff detail, whose send-message button opens a second,
        // separate chat screen.
        theirs.onStaffLogoClicked("10001");
        host.settle(300, 5000);
        assertTrue(host.top() instanceof StaffDetailActivity);
        host.clickText("发消息");
        host.settle(300, 10000);
        assertTrue(host.top() instanceof ChatActivity && host.top() != theirs);
        int answered = storedMessages();
        host.type("chatMessageEditText", "收到，谢谢");
        host.click("chatSendButton");
        waitForSent(answered + 1);
        // Two backs: out of the second chat, then out of the staff detail, which must leave the
        // first chat instance on top.
        host.top().onBackPressed();
        host.settle(300, 5000);
        host.top().onBackPressed();
        host.settle(300, 5000);
        assertSame(theirs, host.top());
        texts = ChatSupport.shownContents(theirs);
        assertEquals("收到，谢谢", texts.get(texts.size() - 1));
    }

    /** White space alone is no message: the send button stays off and nothing is sent. */
    @Test
    public void emptyMessageIsNotSent() throws Exception {
        ChatSupport.logIn(server, "10001");
        ChatSupport.sync(host);
        ChatActivity chat = ChatSupport.openChat(host, ChatSupport.session("10002", 0, ""));
        int before = storedMessages();
        // Only spaces disable the send button.
        host.type("chatMessageEditText", "   ");
        assertFalse(host.view("chatSendButton").isEnabled());
        // The click handler is called directly, past the disabled button, to prove it sends
        // nothing either.
        chat.onSendClicked(host.view("chatSendButton"));
        host.settle(500, 5000);
        assertEquals(before, storedMessages());
        // Still only the two messages the session had to start with.
        assertEquals(2, shownTexts().size());
    }

    private ChatMessage lastStored(String sid, String corpId) {
        return new MessageAO(ProviderFactory.getConn()).getLatestMessageBySidAndCorpId(sid, corpId);
    }

    /**
     * Newest message the server received; callers only use it after a send, so the list is not
     * empty.
     */
    private JsonObject lastSent() {
        synchronized (server.state()) {
            List<JsonObject> all = server.state().messages;
            return all.get(all.size() - 1);
        }
    }

    /**
     * Waits up to 15 s for the server to hold exactly count messages, then settles so the chat's
     * follow-up work shows before the caller's checks.
     */
    private void waitForSent(final int count) throws Exception {
        assertTrue("sent " + count, host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return storedMessages() == count;
            }
        }, 15000));
        host.settle(300, 5000);
    }

    /**
     * A picture from the picker, a file and a voice note recorded on the button are
     * uploaded and sent; the other staff's receive stores them with their picture, size and sound.
     * The voice note deleted from its bubble's long press stays gone after a receive and reopening.
     */
    @Test
    public void pictureFileAndVoiceReachTheOtherStaff() throws Exception {
        ChatSupport.logIn(server, "10001");
        ChatSupport.sync(host);
        ChatActivity chat = ChatSupport.openChat(host, ChatSupport.session("10002", 0, ""));
        int before = storedMessages();

        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
        // A real 64x48 PNG, so the app has a decodable image to upload and thumbnail.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(picture);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        host.click("chatMoreButton");
        host.click("chatPickImageButton");
        Activity picker = host.top();
        assertTrue(picker instanceof MultiImagePickerActivity);
        Intent picked = new Intent();
        picked.putStringArrayListExtra(MultiImagePickerActivity.IMAGE_SELECT_EXTRA,
                new ArrayList<>(Arrays.asList(picture.getPath())));
        // The picker's result, with the file's path, reaches the chat when the picker finishes.
        picker.setResult(Activity.RESULT_OK, picked);
        picker.finish();
        waitForSent(before + 1);
        JsonObject image = lastSent();
        assertEquals(2, image.get("type").getAsInt());
        // The sent url points at the upload endpoint, and the device stores that same url as the
        // message content.
        assertTrue(image.getAsJsonObject("info").get("url").getAsString().contains(QiWei.FileUploadUrl + "/"));
        assertTrue(image.getAsJsonObject("info").get("thumb").getAsString().length() > 0);
        assertEquals(image.getAsJsonObject("info").get("url").getAsString(), lastStored("10002", "").getContent());

        File report = new File(RuntimeEnvironment.getApplication().getFilesDir(), "report.pdf");
        FileOutputStream file = new FileOutputStream(report);
        // 1234 zero bytes; the sent fileSize must equal the file's length, as a string.
        file.write(new byte[1234]);
        file.close();
        // The file chooser's result is delivered straight to the chat with request code 2, instead
        // of opening a chooser.
        chat.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(report)));
        waitForSent(before + 2);
        assertEquals("report.pdf", lastSent().getAsJsonObject("info").get("fileName").getAsString());
        assertEquals("1234", lastSent().getAsJsonObject("info").get("fileSize").getAsString());

        // The permission is granted up front so pressing the record button starts recording.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        host.click("chatVoiceModeButton");
        View record = host.view("chatVoiceRecordButton");
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        long start = System.currentTimeMillis();
        // Holds the button about 1.3 s, stepping the main looper every 50 ms so the recorder's
        // scheduled work runs; the sent length is 1.
        while (System.currentTimeMillis() - start < 1300) {
            host.step();
            Thread.sleep(50);
        }
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        waitForSent(before + 3);
        JsonObject voice = lastSent();
        assertEquals(3, voice.get("type").getAsInt());
        assertEquals(1, voice.getAsJsonObject("info").get("length").getAsInt());
        assertTrue(voice.getAsJsonObject("info").get("data").getAsString().length() > 0);
        ListView list = (ListView) host.view("chatListView");
        int row = list.getAdapter().getCount() - 1;
        // Walks back from the last row to the newest voice message (type 3), skipping rows that
        // are not message items.
        while (!(list.getAdapter().getItem(row) instanceof ChatMessageListItem)
                || ((ChatMessageListItem) list.getAdapter().getItem(row)).getMessage().getMsgType() != 3) {
            row--;
        }
        String note = ((ChatMessageListItem) list.getAdapter().getItem(row)).getMessage().getUuid();
        // Scrolls the row into view so it has a child view; getChildAt takes the index among the
        // visible rows, hence the subtraction.
        list.setSelection(row);
        host.step();
        list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.voiceContainer).performLongClick();
        ((AlertDialog) host.dialog()).getListView().performItemClick(null, 0, 0);
        host.step();
        // Voice note gone: the two starting texts plus the picture and the file.
        assertEquals(4, ChatSupport.shownContents(chat).size());
        chat.finish();
        host.step();
        ChatSupport.sync(host);
        // After a receive the deleted note is absent from the store, and reopening still shows
        // four.
        assertNull(new MessageAO(ProviderFactory.getConn()).getMessageByUuidAndSid(note, "10002"));
        assertEquals(4, ChatSupport.shownContents(ChatSupport.openChat(host, ChatSupport.session("10002", 0, ""))).size());
        host.top().finish();
        host.step();

        ChatSupport.logIn(server, "10002");
        ChatSupport.sync(host);
        List<ChatMessage> theirs = new MessageAO(ProviderFactory.getConn()).getLatestThirtyMessageBySidAndCorpId("10001", "");
        // On the receiver's side the three newest messages are, in order, picture, file and voice.
        ChatMessage gotImage = theirs.get(theirs.size() - 3);
        assertEquals(2, gotImage.getMsgType());
        // The picture was downloaded to a non-empty local file.
        assertTrue(new File(Tools.getMessageAndImageSavedFilePath("10001", gotImage.getLocalPath())).length() > 0);
        assertEquals("report.pdf", theirs.get(theirs.size() - 2).getLocalPath());
        ChatMessage gotVoice = theirs.get(theirs.size() - 1);
        assertEquals(3, gotVoice.getMsgType());
        assertEquals("1", gotVoice.getContent());
        ChatActivity theirChat = ChatSupport.openChat(host, ChatSupport.session("10001", 0, ""));
        // The two starting texts plus the three received.
        assertEquals(5, ChatSupport.shownContents(theirChat).size());
    }

    /** A shared picture is sent once: recreating the chat (a rotation) does not send it again. */
    @Test
    public void sharedPictureIsSentOnce() throws Exception {
        ChatSupport.logIn(server, "10001");
        ChatSupport.sync(host);
        int before = storedMessages();
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "shared.png");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra(ChatActivity.SESSION_EXTRA, ChatSupport.session("10002", 0, ""));
        // Paths passed in the intent are sent when the chat starts, with no picker involved.
        intent.putExtra(ChatActivity.SHARED_IMAGES_EXTRA, new String[] {picture.getPath()});
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        waitForSent(before + 1);

        // Recreating rebuilds the activity from the same intent; the count must stay at one new
        // message.
        chat.recreate();
        host.settle(1000, 10000);
        assertEquals(before + 1, storedMessages());
    }

    /**
     * A chat whose messages are not on the device asks the server: the latest page
     * shows, and pulling the list down brings the page before it, in order.
     */
    @Test
    public void olderHistoryComesPageByPage() throws Exception {
        synchronized (server.state()) {
            // Twenty texts alternate between 10001 and 10005, one second apart, each with its own
            // unique id (old-1 to old-20).
            for (int i = 1; i <= 20; i++) {
                JsonObject info = new JsonObject();
                info.addProperty("from", i % 2 == 0 ? "10001" : "10005");
                info.addProperty("content", "第" + i + "条");
                info.addProperty("timestamp", 1600000000000L + i * 1000L);
                info.addProperty("unique", "old-" + i);
                JsonObject m = new JsonObject();
                m.addProperty("type", 1);
                m.addProperty("chatType", 1);
                m.addProperty("corpId", "0");
                m.addProperty("groupId", 0);
                m.addProperty("workflowId", 0);
                m.addProperty("to", i % 2 == 0 ? "10005" : "10001");
                m.add("info", info);
                server.state().messages.add(m);
            }
        }
        ChatSupport.logIn(server, "10001");
        ChatSupport.sync(host);
        // Local copies are deleted so opening the chat has to ask the server.
        new MessageAO(ProviderFactory.getConn()).deleteSessionMessageBySidAndCorpId("10005", "");

        ChatActivity chat = ChatSupport.openChat(host, ChatSupport.session("10005", 0, ""));
        List<String> shown = ChatSupport.shownContents(chat);
        // The first page holds the newest 15: messages 6 to 20.
        assertEquals(15, shown.size());
        assertEquals("第6条", shown.get(0));
        assertEquals("第20条", shown.get(14));

        ChatSupport.pullDown(host, (PullToRefreshListView) host.view("chatListView"));
        host.settle(500, 10000);
        shown = ChatSupport.shownContents(chat);
        // The pull adds messages 1 to 5 in front, 20 in all.
        assertEquals(20, shown.size());
        assertEquals("第1条", shown.get(0));
        assertEquals("第6条", shown.get(5));
    }

    /**
     * From a one-to-one chat's drawer a third staff is added, which makes a group chat;
     * in the group's drawer it is renamed, muted, its powers changed, a member removed, added back
     * (listed as soon as the add is confirmed) and left. The remaining members' next receive shows
     * the group as it now is.
     */
    @Test
    public void chatDrawerRunsTheGroup() throws Exception {
        ChatSupport.logIn(server, "10001");
        ChatSupport.sync(host);
        ChatActivity single = ChatSupport.openChat(host, ChatSupport.session("10002", 0, ""));
        // Menu item 1 opens the chat's drawer, which lists two members in a one-to-one chat.
        single.onOptionsItemSelected(new RoboMenuItem(1));
        host.settle(300, 5000);
        assertEquals("全部成员(2人)", ((TextView) host.view("staffNumHint")).getText().toString());
        host.click("addStaffsFrame");
        host.settle(300, 5000);
        Activity search = host.top();
        assertTrue(search instanceof StaffSearchActivity);
        Intent picked = new Intent();
        // Staff 10003 in corp 7001, returned as the staff search would; this intent is reused for
        // the re-add below.
        picked.putStringArrayListExtra("selected_staff_ids", new ArrayList<>(Arrays.asList("10003")));
        picked.putExtra("SELECTED_CORPID", "7001");
        search.setResult(Activity.RESULT_OK, picked);
        search.finish();
        host.settle(300, 10000);
        assertTrue(host.top() instanceof AddStaffChatPreviewActivity);
        host.click("add_group_chat_btn");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) popup.getContentView().findViewById(R.id.groupchatTitle)).setText("项目组");
        popup.getContentView().findViewById(R.id.enterButton).performClick();
        assertTrue(host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return host.top() instanceof ChatActivity && host.top() != single;
            }
        }, 10000));
        host.settle(300, 5000);
        final ChatActivity group = (ChatActivity) host.top();
        // The new group's sid comes from the session the group chat was started with.
        final String sid = group.getIntent().<Session>getParcelableExtra("session_extra").getSid();

        group.onOptionsItemSelected(new RoboMenuItem(1));
        host.settle(300, 5000);
        final ListView members = (ListView) host.view("staffListViews");
        // Members load asynchronously; three are expected: the two of the chat and 10003.
        assertTrue(host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return members.getAdapter() != null && members.getAdapter().getCount() == 3;
            }
        }, 5000));

        host.click("changeTitleFrame");
        AlertDialog rename = (AlertDialog) host.dialog();
        ((EditText) rename.findViewById(R.id.groupchatTitle)).setText("项目二组");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle(500, 5000);
        assertEquals("项目二组", ((TextView) host.view("chatTitleTextView")).getText().toString());

        ((CheckBox) host.view("allPushEventCheckbox")).setChecked(false);
        host.settle(500, 5000);
        MessageAO messageAO = new MessageAO(ProviderFactory.getConn());
        // Unchecking the box marks the session as not pushed and leaves the box usable.
        assertTrue(messageAO.isSessionNoPush(sid));
        assertTrue(host.view("allPushEventCheckbox").isEnabled());

        // Checking addAttendees changes the stored author power from 3 to 1.
        assertEquals(3, messageAO.getGroupSessionInfo(sid).getAuthorPower());
        ((CheckBox) host.view("addAttendeesCheckbox")).setChecked(true);
        host.settle(500, 5000);
        assertEquals(1, messageAO.getGroupSessionInfo(sid).getAuthorPower());

        int row = -1;
        // Finds the row of staff 10003; the listener is then called directly with that row.
        for (int i = 0; i < members.getAdapter().getCount(); i++) {
            if (((Staff) members.getAdapter().getItem(i)).getId().equals("10003")) {
                row = i;
            }
        }
        members.getOnItemLongClickListener().onItemLongClick(members, members.getChildAt(row), row, row);
        ((AlertDialog) host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return members.getAdapter().getCount() == 2;
            }
        }, 5000));
        // Adds 10003 back with the same picked intent; the member count is checked on returning to
        // the group, with no further sync.
        host.click("addStaffsFrame");
        host.settle(300, 5000);
        Activity adding = host.top();
        assertTrue(adding instanceof StaffSearchActivity);
        adding.setResult(Activity.RESULT_OK, picked);
        adding.finish();
        host.settle(300, 10000);
        assertTrue(host.top() instanceof AddStaffChatPreviewActivity);
        host.click("add_group_chat_btn");
        assertTrue(host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return host.top() == group && members.getAdapter().getCount() == 3;
            }
        }, 10000));

        host.click("exit_save_message");
        ((AlertDialog) host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Leaving the group closes its chat, and the store marks the session with status 1.
        assertTrue(host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return group.isDestroyed();
            }
        }, 5000));
        assertEquals(1, messageAO.getSessionBySidAndSessionType(sid, 1).getSessionStatus());

        host.close();
        ChatSupport.logIn(server, "10002");
        ChatSupport.sync(host);
        messageAO = new MessageAO(ProviderFactory.getConn());
        // After the receive, the remaining member sees the new title, members 10002 and 10003, and
        // the exit notice as the latest message.
        assertEquals("项目二组", messageAO.getSessionBySidAndSessionType(sid, 1).getTitle());
        List<String> left = new ArrayList<>();
        for (Staff staff : messageAO.getAllStaffsOfGroupSession(sid, "7001")) {
            left.add(staff.getId());
        }
        // Sorted so the store's member order does not matter.
        Collections.sort(left);
        assertEquals(Arrays.asList("10002", "10003"), left);
        assertEquals("林晓退出了群聊", lastStored(sid, "7001").getContent());
    }

    /**
     * A text forwarded from one chat opens the chat picked in the staff search with the
     * text waiting in its input; forwarded to the chat it is in, it waits in that chat's input.
     */
    @Test
    public void forwardedTextWaitsInThePickedChat() throws Exception {
        ChatSupport.logIn(server, "10001");
        ChatSupport.sync(host);
        ChatActivity chat = ChatSupport.openChat(host, ChatSupport.session("10002", 0, ""));
        ListView list = (ListView) host.view("chatListView");
        ChatMessageListItem first = null;
        // Takes the first row that is a message item; the list may contain other kinds of rows.
        for (int i = 0; i < list.getAdapter().getCount() && first == null; i++) {
            if (list.getAdapter().getItem(i) instanceof ChatMessageListItem) {
                first = (ChatMessageListItem) list.getAdapter().getItem(i);
            }
        }
        // Forwarded to the chat it is in: the same screen stays on top with the text in its input.
        forward(chat, first, ChatSupport.session("10002", 0, ""));
        assertSame(chat, host.top());
        assertEquals("下午三点开会，别忘了。", ((TextView) host.view("chatMessageEditText")).getText().toString());
        // Forwarded to another staff: this chat is finished and a chat for 10004 opens with the
        // text waiting.
        forward(chat, first, ChatSupport.session("10004", 0, ""));
        assertTrue(chat.isDestroyed());
        assertEquals("10004", host.top().getIntent().<Session>getParcelableExtra("session_extra").getSid());
        assertEquals("下午三点开会，别忘了。", ((TextView) host.view("chatMessageEditText")).getText().toString());
    }

    /** The text forwarded from the chat's operations (转发) to the session picked in the staff search. */
    private void forward(ChatActivity chat, ChatMessageListItem text, Session session) throws Exception {
        // Item 1 of the long-press operations opens the staff search in forward mode.
        chat.itemLongClicked(text, 0, 0);
        AlertDialog operations = (AlertDialog) host.dialog();
        operations.getListView().performItemClick(null, 1, 1);
        host.settle(300, 5000);
        Activity search = host.top();
        assertTrue(search instanceof StaffSearchActivity);
        assertEquals(StaffSearchActivity.STAFF_SEARCH_FORWARD, search.getIntent().getIntExtra("search_type", 0));
        Intent picked = new Intent();
        // The picked session goes back as the search's result.
        picked.putExtra("select_session_extra", session);
        search.setResult(Activity.RESULT_OK, picked);
        search.finish();
        host.settle(300, 10000);
    }

    /**
     * A message that comes in while its chat is open shows at once, and the session keeps no
     * unread count for it.
     */
    @Test
    public void messageReceivedWhileOpenShowsAtOnce() throws Exception {
        ChatSupport.logIn(server, "10001");
        ChatSupport.sync(host);
        ChatActivity chat = ChatSupport.openChat(host, ChatSupport.session("10002", 0, ""));
        // Sent as staff 10002 straight to the server, so nothing on the device takes part in
        // sending it.
        new StaffClient(server, "10002").call(QiWei.SendMessageUrl,
                "{\"to\":\"10001\",\"corpId\":\"\",\"type\":1,\"chatType\":1,\"content\":\"到会议室来\",\"suuid\":\"x1\",\"uuid\":\"x1\"}");
        ChatSupport.sync(host);
        List<String> texts = ChatSupport.shownContents(chat);
        assertEquals("到会议室来", texts.get(texts.size() - 1));
        // The chat was open when the message came in, so the session keeps no unread count.
        assertEquals(0, new MessageAO(ProviderFactory.getConn()).getSessionBySidAndSessionType("10002", 0).getNewMsgCount());
    }

    /**
     * A message the server refuses (a group the sender is not in) is marked failed, to resend; its
     * resend goes out again with no broken update of the store and is marked as its answer says.
     */
    @Test
    public void refusedMessageIsMarkedForResend() throws Exception {
        ChatSupport.logIn(server, "10001");
        ChatSupport.sync(host);
        // Group 30009999 in corp 7001, which 10001 is not a member of; the server refuses the
        // send.
        final ChatActivity chat = ChatSupport.openChat(host, ChatSupport.session("30009999", 1, "7001"));
        host.type("chatMessageEditText", "有人吗");
        host.click("chatSendButton");
        assertTrue(host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                ChatMessage m = lastStored("30009999", "7001");
                // Status 4 is what the store holds once the server has refused the message.
                return m != null && m.getStatus() == 4;
            }
        }, 10000));
        host.settle(300, 5000);
        ListView list = (ListView) host.view("chatListView");
        // The refused text is expected on the second-to-last row.
        int row = list.getAdapter().getCount() - 2;
        final ChatMessageListItem shown = (ChatMessageListItem) list.getAdapter().getItem(row);
        assertEquals("有人吗", shown.getMessage().getContent());
        assertEquals(4, shown.getMessage().getStatus());

        list.setSelection(row);
        host.step();
        View resend = list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.resendButton);
        // System.err is captured while resending and restored in finally, so a database error
        // printed during the click fails the test.
        ByteArrayOutputStream errors = new ByteArrayOutputStream();
        PrintStream stderr = System.err;
        System.setErr(new PrintStream(errors, true));
        try {
            resend.performClick();
        } finally {
            System.setErr(stderr);
        }
        assertFalse(errors.toString(), errors.toString().contains("SQLiteException"));
        // Right after the click the message shows status -1, before any answer.
        assertEquals(-1, shown.getMessage().getStatus());
        assertTrue(host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // A second refusal in the server's log, with the message back at status 4, shows
                // the resend went out and took its answer.
                return Collections.frequency(server.log(), "POST message/send (user 10001) -> 1401 not_in_group") == 2
                        && shown.getMessage().getStatus() == 4;
            }
        }, 10000));
        assertEquals(4, lastStored("30009999", "7001").getStatus());
    }
}
