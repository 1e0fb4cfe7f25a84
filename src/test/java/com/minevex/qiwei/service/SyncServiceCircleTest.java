/*
 * Checks that circle news brought in by a sync updates the circle tab's unread badge and the local
 * circle store. One staff client posts as the user before that user signs in. Another staff client
 * then posts and comments on the first post on the server side. A SYNC_MESSAGE_NOW intent to
 * SyncService triggers the sync, and the test polls the badge until it becomes visible. The stub
 * server is shared by the class and reset per test, and each test gets its own AppHost.
 */
package com.minevex.qiwei.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.R;
import com.minevex.qiwei.SignedIn;
import com.minevex.qiwei.database.CircleAO;
import com.minevex.qiwei.stub.AppHost;
import com.minevex.qiwei.stub.StaffClient;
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
public class SyncServiceCircleTest {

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
     * After a sync that tells of circle news, the new posts and the comments on my posts
     * are counted and the circle tab shows the badge.
     */
    @Test
    public void syncCountsCircleNewsOnTheTabBadge() throws Exception {
        // The answer's data is read as a long, the id of the user's own post, and is reused as the
        // postId of the comment below.
        long mine = new StaffClient(server, "10001").call(QiWei.CircleSendUrl,
                "{\"corpId\":\"7001\",\"type\":1,\"content\":{\"text\":\"周报\"}}").getAsLong();
        // The badge is looked up inside the tab2 view, so both lookups depend on that layout.
        final View main = SignedIn.start(host, server, "10001").findViewById(R.id.tab2);
        final TextView badge = (TextView) main.findViewById(R.id.tab_unread_textview);
        // Before anyone else acts there is no news, so the badge starts hidden.
        assertEquals(View.GONE, badge.getVisibility());

        StaffClient other = new StaffClient(server, "10002");
        other.call(QiWei.CircleSendUrl, "{\"corpId\":\"7001\",\"type\":1,\"content\":{\"text\":\"下午开会\"}}");
        // The comment targets the user's own post by the id captured above.
        other.call(QiWei.CommentSendUrl, "{\"postId\":" + mine + ",\"type\":0,\"sayto\":\"0\",\"content\":\"已读\"}");
        Application app = RuntimeEnvironment.getApplication();
        // The explicit class plus the SYNC_MESSAGE_NOW action is what asks SyncService for a sync.
        app.startService(new Intent(SyncService.SYNC_MESSAGE_NOW).setClass(app, SyncService.class));
        assertTrue(host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return badge.getVisibility() == View.VISIBLE;
            }
        }, 10000));
        // The badge text expected is "1", matching the single new post from 10002 counted in the
        // store below.
        assertEquals("1", badge.getText().toString());
        CircleAO circleAO = new CircleAO(ProviderFactory.getConn());
        assertEquals(1, circleAO.getAllCircleNewPostNum());
        assertEquals("10002", circleAO.getCircleNewPost("7001").getUid());
    }
}
