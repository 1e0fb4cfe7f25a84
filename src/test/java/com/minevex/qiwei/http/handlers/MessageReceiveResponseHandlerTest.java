/*
 * Drives message receives end to end against a stub server that is started once for the class and
 * reset before each test. Each test gets a fresh AppHost, closed afterwards. The first test seeds
 * the server with a quick reply, a system mail, a join offer and one chat message before signing
 * in. It then checks what sign-in stored in contacts, mails and sessions, the follow-up requests
 * in the server log, and the cached staff-under-me entry. The second test drops the user from one
 * corp between two syncs and checks which chat sessions remain.
 */
package com.minevex.qiwei.http.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.SignedIn;
import com.minevex.qiwei.activity.ChatSupport;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.MessageAO;
import com.minevex.qiwei.database.SystemMailAO;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.database.contact.StaffUnderMe;
import com.minevex.qiwei.stub.AppHost;
import com.minevex.qiwei.stub.JoinOffers;
import com.minevex.qiwei.stub.QuickReplies;
import com.minevex.qiwei.stub.State;
import com.minevex.qiwei.stub.StubServer;
import com.minevex.qiwei.stub.SystemMails;
import com.minevex.qiwei.utils.Tools;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageReceiveResponseHandlerTest {

    private static StubServer server;
    private AppHost host;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the server take any free port. The server lives for the whole class, so
        // setUp resets its state rather than restarting it.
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
     * The first message receive stores what it brings (the corp, its staff, quick
     * replies, a system mail, a join offer, a chat message as a session) and is followed by the
     * version check and the app config; the staff under me are cached per corp.
     */
    @Test
    public void firstSyncStoresWhatItBringsAndFollowsUp() throws Exception {
        State state = server.state();
        // All seeded data is put into the server state before SignedIn.start, because the checks
        // below expect it to arrive with the first receive.
        QuickReplies.add(state, "7001", "101", "收到，马上处理");
        SystemMails.send(state, "7001", "10002", "放假通知", "周五下午放假");
        JoinOffers.invite(state, "7002", "10003");
        JsonObject info = new JsonObject();
        // The message goes from 10002 to 10003, the user about to sign in. It is expected back as
        // a session keyed by 10002 with session type 0.
        info.addProperty("from", "10002");
        info.addProperty("content", "报表做好了吗？");
        info.addProperty("timestamp", state.tick());
        info.addProperty("unique", "test-1");
        JsonObject message = new JsonObject();
        message.addProperty("type", 1);
        message.addProperty("chatType", 1);
        message.addProperty("corpId", "0");
        message.addProperty("groupId", 0);
        message.addProperty("workflowId", 0);
        message.addProperty("to", "10003");
        message.add("info", info);
        state.messages.add(message);

        // Signs in as 10003, the user both the join offer and the chat message were addressed to.
        SignedIn.start(host, server, "10003");

        ContactAO contacts = new ContactAO(ProviderFactory.getConn());
        List<Corp> corps = contacts.getCorpList();
        assertEquals(1, corps.size());
        assertEquals("7001", corps.get(0).getCorpId());
        assertEquals("周明远", contacts.getStaffById("10002").getName());
        assertEquals("收到，马上处理", contacts.getCorpQuicklyReplies("7001").get(0).getReplyText());
        assertEquals("7002", contacts.getAllNeedJoinCorp().get(0).getCorpId());
        assertEquals("放假通知", new SystemMailAO(ProviderFactory.getConn()).getAllValidSystemMail().get(0).getTitle());
        assertNotNull(new MessageAO(ProviderFactory.getConn()).getSessionBySidAndSessionType("10002", 0));

        String log = server.log().toString();
        // The whole log is passed as the assertion message, so a failure shows which requests were
        // actually made.
        assertTrue(log, log.contains("POST version/check") && log.contains("POST config/get"));
        // staffUnderMeList is a static map keyed by corp id. The signed-in user 10003 is expected
        // among the staff ids cached for corp 7001.
        StaffUnderMe underMe = Tools.staffUnderMeList.get("7001");
        assertTrue(underMe.getStaffIdList().contains("10003"));
    }

    /**
     * A receive that no longer binds me to a corp removes it, and with it the chat with
     * a colleague who was in no other corp of mine; the chat with one still shared stays.
     */
    @Test
    public void leftCorpTakesTheChatWithItsOnlyColleague() throws Exception {
        ChatSupport.logIn(server, "10001");
        ChatSupport.sync(host);
        MessageAO messages = new MessageAO(ProviderFactory.getConn());
        // After the first sync, a chat with 10004 exists as session type 0.
        assertNotNull(messages.getSessionBySidAndSessionType("10004", 0));

        State state = server.state();
        // The stub server also reads this state while answering, so the removal of 10001 from corp
        // 7002 is made under its lock.
        synchronized (state) {
            state.corps.get("7002").staff.remove("10001");
        }
        ChatSupport.sync(host);

        // After the second sync one corp remains. The session with 10004 must be gone while the
        // session with 10002 is kept.
        assertEquals(1, new ContactAO(ProviderFactory.getConn()).getCorpList().size());
        assertNull(messages.getSessionBySidAndSessionType("10004", 0));
        assertNotNull(messages.getSessionBySidAndSessionType("10002", 0));
    }
}
