/*
 * Follows text shared from another app into a chat. An ACTION_SEND intent with plain text is sent
 * to ShareChatActivity while 10001 is signed in, and the app passes through its start-up and main
 * screens to ShareToActivity. Choosing to share to a chat opens the staff search, whose result is
 * played back by hand as a picked Session. The test then checks that the chosen chat opens with
 * the shared text in its input and that the static share text in Tools has been cleared.
 */
package com.minevex.qiwei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.minevex.qiwei.SignedIn;
import com.minevex.qiwei.database.message.Session;
import com.minevex.qiwei.stub.AppHost;
import com.minevex.qiwei.stub.StubServer;
import com.minevex.qiwei.utils.Tools;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class ShareToActivityTest {

    /**
     * One server for the whole class, reset before each test; the host is recreated per test and
     * closed afterwards.
     */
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
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Text shared from another app goes through the start-up and main screens to the
     * share screen; sent to a chat, it waits in that chat's input and the share is cleared.
     */
    @Test
    public void sharedTextWaitsInThePickedChat() throws Exception {
        SignedIn.as(server, "10001");
        Intent share = new Intent(Intent.ACTION_SEND);
        // The intent names ShareChatActivity explicitly instead of relying on intent resolution.
        share.setClass(RuntimeEnvironment.getApplication(), ShareChatActivity.class);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, "季度报告已上传");
        host.launch(share);
        // The start-up and main screens come first, so the test allows up to 30000 for
        // ShareToActivity to reach the top.
        assertTrue(host.waitForTop(ShareToActivity.class, 30000));
        host.settle(300, 10000);
        host.click("toChatTextView");
        Activity search = host.top();
        assertTrue(search instanceof StaffSearchActivity);
        Session session = new Session();
        session.setSid("10002");
        session.setSessionType(0);
        // The result carries a ready-made Session under "select_session_extra" (a one-to-one
        // session with 10002), not a list of staff ids.
        search.setResult(Activity.RESULT_OK, new Intent().putExtra("select_session_extra", session));
        search.finish();
        host.settle(300, 10000);
        assertTrue(host.top() instanceof ChatActivity);
        assertEquals("10002", host.top().getIntent().<Session>getParcelableExtra("session_extra").getSid());
        // trim() lets the check ignore whitespace around the text in the input.
        assertEquals("季度报告已上传", ((TextView) host.view("chatMessageEditText")).getText().toString().trim());
        // The shared text is kept in the static Tools.mShareString until it is used; once it has
        // reached the chat input, the field must be null, or a later screen could pick up the same
        // share.
        assertNull(Tools.mShareString);
    }
}
