/*
 * Signs in as 10001 through SignedIn.start, firing the next scheduled alarm so the push channel
 * pulls once. It then adds a chat message from 10002 straight into the server state and fires the
 * alarm again. The test waits for notification 1000 and for the local session with 10002 to show
 * the text, then sends the notification's content intent. ChatActivity is passed to host.hold
 * before sign-in, and the intent aimed at it is read back from host.held() to check its target and
 * session extra.
 */
package com.minevex.qiwei.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.SignedIn;
import com.minevex.qiwei.activity.ChatActivity;
import com.minevex.qiwei.database.MessageAO;
import com.minevex.qiwei.database.message.Session;
import com.minevex.qiwei.stub.AppHost;
import com.minevex.qiwei.stub.State;
import com.minevex.qiwei.stub.StubServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XGPushCustomReceiverTest {

    private static StubServer server;
    private AppHost host;
    private final Application app = RuntimeEnvironment.getApplication();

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
     * Counts server log lines containing push/pull; comparing counts before and after shows that a
     * pull happened.
     */
    private int pulls() {
        int n = 0;
        for (String line : server.log()) {
            n += line.contains("push/pull") ? 1 : 0;
        }
        return n;
    }

    /** The heartbeat alarm goes off: the push channel pulls from the push server. */
    private void heartbeat() throws Exception {
        final int before = pulls();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Takes the next scheduled alarm to be the heartbeat and sends its PendingIntent, as the
        // alarm going off would.
        shadowOf(alarms).peekNextScheduledAlarm().operation.send();
        // Waits for at least one more pull than before, within a 10000 limit.
        assertTrue(host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return pulls() > before;
            }
        }, 10000));
        host.step();
    }

    /**
     * When another staff writes, the push server's message shows a notification that
     * opens the chat session, and a sync brings the message.
     */
    @Test
    public void anotherStaffsMessageIsNotifiedAndOpensTheSession() throws Exception {
        host.hold(ChatActivity.class.getName());
        SignedIn.start(host, server, "10001");
        // The first heartbeat runs before the message exists, so only the second pull can deliver
        // it.
        heartbeat();

        State state = server.state();
        JsonObject info = new JsonObject();
        info.addProperty("from", "10002");
        info.addProperty("content", "合同我已经签好了");
        // The timestamp comes from state.tick(), the server state's own clock.
        info.addProperty("timestamp", state.tick());
        info.addProperty("unique", "push-1");
        JsonObject message = new JsonObject();
        message.addProperty("type", 1);
        message.addProperty("chatType", 1);
        message.addProperty("corpId", "0");
        message.addProperty("groupId", 0);
        message.addProperty("workflowId", 0);
        message.addProperty("to", "10001");
        message.add("info", info);
        // Added under the state's lock, as other accesses to the message list synchronize on the
        // state.
        synchronized (state) {
            state.messages.add(message);
        }
        heartbeat();

        final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // 1000 is the notification id the test expects the push message to use.
                return shadowOf(notifications).getNotification(1000) != null;
            }
        }, 10000));
        assertTrue(host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Looks up the local session by sid 10002 and session type 0, and waits until its
                // last content contains the sent text, which shows the sync has stored the
                // message.
                Session s = new MessageAO(ProviderFactory.getConn()).getSessionBySidAndSessionType("10002", 0);
                return s != null && s.getLastContent() != null && s.getLastContent().contains("合同我已经签好了");
            }
        }, 15000));

        Notification shown = shadowOf(notifications).getNotification(1000);
        // Sending the content intent stands for the user tapping the notification; host.step then
        // lets the resulting start reach the held list.
        shown.contentIntent.send();
        host.step();
        // The first held intent must target ChatActivity and carry, under session_extra, a session
        // whose sid is 10002.
        Intent chat = host.held().get(0);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        Session session = chat.getParcelableExtra("session_extra");
        assertNotNull(session);
        assertEquals("10002", session.getSid());
    }
}
