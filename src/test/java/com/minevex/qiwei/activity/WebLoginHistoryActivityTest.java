package com.minevex.qiwei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.database.MessageAO;
import com.minevex.qiwei.database.message.Session;
import com.minevex.qiwei.stub.AppHost;
import com.minevex.qiwei.stub.StubServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A browser asks to log in as a staff; the log-in waits for that staff's phone, whose
 * web log-in history approves or refuses it, and then lists what was decided.
 */
@RunWith(RobolectricTestRunner.class)
public class WebLoginHistoryActivityTest {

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

    /** The browser's log-in request; its code. */
    private String askLogIn() throws Exception {
        String page = (String) PublicationSupport.fetch(server.root() + "web/login?phone=13800000001", null)[1];
        return PublicationSupport.element(page, "code");
    }

    private String decided(String code) throws Exception {
        return PublicationSupport.element((String) PublicationSupport.fetch(
                server.root() + "web/login/state?code=" + code, null)[1], "state");
    }

    /**
     * The pending request is listed with its buttons (the web log-in session "-4" counts it, as
     * nothing in the app makes that session any more, the test does); approving logs the browser
     * in and the history shows it; a second request refused stays out.
     */
    @Test
    public void pendingWebLogInIsApprovedOrRefusedAndListed() throws Exception {
        ChatSupport.logIn(server, "10001");
        String first = askLogIn();
        assertEquals("pending", decided(first));
        Session login = ChatSupport.session("-4", 4, "");
        login.setNewMsgCount(1);
        login.setLastTimestamp(System.currentTimeMillis());
        new MessageAO(ProviderFactory.getConn()).saveSession(login);

        final WebLoginHistoryActivity history = (WebLoginHistoryActivity) host.launch(
                new Intent(RuntimeEnvironment.getApplication(), WebLoginHistoryActivity.class));
        host.settle(300, 10000);
        final ListView list = (ListView) history.findViewById(android.R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        host.click("loginOkBtn");
        assertTrue(host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return list.getAdapter().getCount() == 2;
            }
        }, 20000));
        assertEquals("approved", decided(first));
        assertTrue(PublicationSupport.texts(list.getAdapter().getView(1, null, list)).startsWith("已登录|"));
        assertEquals(0, new MessageAO(ProviderFactory.getConn()).getSessionBySidAndSessionType("-4", 4).getNewMsgCount());

        String second = askLogIn();
        history.onCancelButtonClicked();
        assertTrue(host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return list.getAdapter().getCount() == 3;
            }
        }, 20000));
        assertEquals("refused", decided(second));
        assertTrue(PublicationSupport.texts(list.getAdapter().getView(1, null, list)).startsWith("已拒绝|"));
    }
}
