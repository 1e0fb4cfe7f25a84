/*
 * Checks that a workflow discussion reaches the workflow's other user and is listed in that corp's
 * workflow-message screen. The test submits a leave workflow on the stub server, then posts a
 * message as 10001 in the discussion chat, opened by the workflow id with session type 8. It then
 * closes the host, syncs as 10002, and opens CorpMsgListActivity for corp 7001 and type 8 to check
 * the single row and the chat it opens.
 */
package com.minevex.qiwei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.database.MessageAO;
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

import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CorpMsgListActivityTest {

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
     * A workflow's discussion (opened as the workflow screen opens it, by the workflow's
     * id) reaches its creator, whose corp's workflow-message list shows it and opens its chat.
     */
    @Test
    public void workflowDiscussionListedForTheCorp() throws Exception {
        // The leave workflow between users 10002 and 10001 is created on the server, and its id is
        // kept to build the session and check the stored sid.
        long leave = WorkflowSupport.submitLeave(server, "10002", "10001");
        ChatSupport.logIn(server, "10001");
        ChatSupport.sync(host);
        Session discuss = ChatSupport.session(String.valueOf(leave), 8, "7001");
        discuss.setTitle("年假三天");
        ChatSupport.openChat(host, discuss);
        // The server's message count is taken before sending, so the wait below passes only once
        // exactly one new message has arrived.
        final int before = server.state().messages.size();
        host.type("chatMessageEditText", "请补充交接安排");
        host.click("chatSendButton");
        assertTrue(host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return server.state().messages.size() == before + 1;
            }
        }, 10000));
        // Closes the first user's screens on the host before the second user logs in and syncs.
        host.close();

        ChatSupport.logIn(server, "10002");
        ChatSupport.sync(host);
        // After the second user's sync, a session with sid "7001" and type 8 must be stored, which
        // the list screen relies on.
        assertNotNull(new MessageAO(ProviderFactory.getConn()).getSessionBySidAndSessionType("7001", 8));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CorpMsgListActivity.class);
        Bundle data = new Bundle();
        data.putString(CorpMsgListActivity.CORPID, "7001");
        data.putInt(CorpMsgListActivity.SESSION_TYPE, 8);
        intent.putExtras(data);
        CorpMsgListActivity list = (CorpMsgListActivity) host.launch(intent);
        host.settle(300, 5000);
        ListView sessions = (ListView) list.findViewById(android.R.id.list);
        // Exactly one session is listed for the corp and type.
        assertEquals(1, sessions.getAdapter().getCount());
        Session workflow = (Session) sessions.getAdapter().getItem(0);
        // The stored sid is the workflow id offset by 50000000000; for example, workflow 3 becomes
        // "50000000003".
        assertEquals(String.valueOf(50000000000L + leave), workflow.getSid());
        assertEquals("年假三天", workflow.getTitle());
        // Only the end of the last content is checked, so any text placed before the message does
        // not fail the assertion.
        assertTrue(workflow.getLastContent().endsWith("请补充交接安排"));
        sessions.performItemClick(sessions.getChildAt(0), 0, 0);
        host.settle(300, 5000);
        ChatActivity chat = (ChatActivity) host.top();
        assertEquals(Arrays.asList("请补充交接安排"), ChatSupport.shownContents(chat));
    }
}
