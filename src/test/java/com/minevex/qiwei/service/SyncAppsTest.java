package com.minevex.qiwei.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.activity.ChatSupport;
import com.minevex.qiwei.database.AppAO;
import com.minevex.qiwei.database.AppColumnAO;
import com.minevex.qiwei.database.MessageAO;
import com.minevex.qiwei.database.message.AppInfo;
import com.minevex.qiwei.database.message.Session;
import com.minevex.qiwei.http.models.AppGetRequest;
import com.minevex.qiwei.http.requests.AppGetHttpRequest;
import com.minevex.qiwei.stub.AppHost;
import com.minevex.qiwei.stub.PublicationApi;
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
 * The columns and posts a message receive brings are stored (SyncApps); the publication
 * fetch, which nothing in the app calls, stores them as well when called.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncAppsTest {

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

    private int receives() {
        int n = 0;
        for (String line : server.log()) {
            n += line.startsWith("POST " + QiWei.ReceiveMessageUrl + " ") ? 1 : 0;
        }
        return n;
    }

    /**
     * A notice and a publication of a column the same receive brings are stored (the notice as
     * type 21 with its text, the publication as type 22 with its page), unread, and no second
     * receive asks for the columns again.
     */
    @Test
    public void receiveStoresTheColumnAndItsPostsOnce() throws Exception {
        PublicationApi.column(server.state(), "7001", 90001, "企业公告");
        String notice = PublicationApi.publish(server.state(), "7001", 90001, 21, "国庆放假通知", "10月1日至7日放假。", null, null);
        String paper = PublicationApi.publish(server.state(), "7001", 90001, 22, "第三季度简报", "本季度销售额增长。",
                server.root() + "web/img/q3.png", "10002");
        ChatSupport.logIn(server, "10001");
        ChatSupport.sync(host);

        assertEquals("企业公告", new AppColumnAO(ProviderFactory.getConn()).getAppColumnByColumnId("90001").getTitle());
        AppAO appAO = new AppAO(ProviderFactory.getConn());
        AppInfo n = appAO.getAllAppInfoList(notice);
        assertEquals(21, n.getType());
        assertTrue(n.getContent().contains("10月1日至7日放假。"));
        AppInfo p = appAO.getAllAppInfoList(paper);
        assertEquals(22, p.getType());
        assertEquals(server.root() + "web/publication/" + paper, p.getUrl());
        assertEquals("10002", p.getUserId());
        assertEquals(2, appAO.getUnreadAppInfoCount(90001));
        assertEquals(1, receives());
    }

    /** A post naming a column the app does not have makes the app ask for the columns again. */
    @Test
    public void postOfAnUnknownColumnAsksForTheColumnsAgain() throws Exception {
        PublicationApi.publish(server.state(), "7001", 90002, 21, "临时通知", "明天停电。", null, null);
        ChatSupport.logIn(server, "10001");
        ChatSupport.sync(host);
        assertEquals(2, receives());
    }

    /** The publication fetch, called as a caller would, stores the posts and makes their sessions. */
    @Test
    public void publicationFetchStoresThePostsAndTheirSessions() throws Exception {
        final String paper = PublicationApi.publish(server.state(), "7001", -10000000002L, 22, "第三季度简报", "本季度销售额增长。",
                server.root() + "web/img/q3.png", null);
        PublicationApi.publish(server.state(), "7001", -10000000001L, 21, "国庆放假通知", "10月1日至7日放假。", null, null);
        ChatSupport.logIn(server, "10001");
        Application app = RuntimeEnvironment.getApplication();
        AppGetRequest request = new AppGetRequest();
        new AppGetHttpRequest(null, request, app, ProviderFactory.getRegProvider()).startGetAppInfo(request);
        assertTrue(host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return new MessageAO(ProviderFactory.getConn()).getSessionBySidAndSessionType("-2", 2) != null;
            }
        }, 20000));
        assertEquals(server.root() + "web/publication/" + paper, new AppAO(ProviderFactory.getConn()).getAllAppInfoList(paper).getUrl());
        Session papers = new MessageAO(ProviderFactory.getConn()).getSessionBySidAndSessionType("-2", 2);
        assertEquals("第三季度简报", papers.getLastContent());
        assertEquals(1, papers.getNewMsgCount());
        assertEquals("公告", new MessageAO(ProviderFactory.getConn()).getSessionBySidAndSessionType("-1", 2).getTitle());
    }
}
