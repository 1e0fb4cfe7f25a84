/*
 * Checks one staff's own circle, opened from a post in the shared feed. Posts by 10002 and 10003
 * are put on the StubServer for corp 7001, and 10001 opens the circle tab. Tapping the avatar on
 * the post by 10002 opens StaffDetailActivity, and its circle row opens StaffCircleActivity. There
 * a like on that post shows the likers' row, the other staff's post is absent, and the server's
 * view of the circle for 10003 carries the like as a comment by 10001.
 */
package com.minevex.qiwei.activity;

import static com.minevex.qiwei.activity.CircleSupport.feed;
import static com.minevex.qiwei.activity.CircleSupport.post;
import static com.minevex.qiwei.activity.CircleSupport.postsSeenBy;
import static com.minevex.qiwei.activity.CircleSupport.row;
import static com.minevex.qiwei.activity.CircleSupport.waitForRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.google.gson.JsonObject;
import com.minevex.qiwei.R;
import com.minevex.qiwei.stub.AppHost;
import com.minevex.qiwei.stub.StubServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StaffCircleActivityTest {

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
     * From a post's avatar, the staff's detail opens their own circle: only their posts,
     * where a like is counted for the others too.
     */
    @Test
    public void oneStaffsPostsWithLike() throws Exception {
        post(server, "10002", "7001", "{\"text\":\"出差归来\"}");
        post(server, "10003", "7001", "{\"text\":\"报销截止周五\"}");
        ListView feed = feed(CircleSupport.openCircleTab(host, server, "10001"));
        // Waiting for both posts makes sure the feed is complete before the avatar is tapped.
        waitForRow(host, feed, "报销截止周五");
        waitForRow(host, feed, "出差归来").findViewById(R.id.staffImageView).performClick();
        host.step();
        assertTrue(host.top() instanceof StaffDetailActivity);
        host.click("staffCircleLayout");

        final StaffCircleActivity circle = (StaffCircleActivity) host.top();
        final ListView list = (ListView) circle.findViewById(android.R.id.list);
        // The like is tapped on the row found by its text, so the tap follows the post wherever
        // the list places it.
        waitForRow(host, list, "出差归来").findViewById(R.id.circlePraiseCountLayout).performClick();
        // row returns null when no row shows the text, so this proves this circle lists only the
        // staff's own posts.
        assertNull(row(list, "报销截止周五"));
        assertTrue(host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // isShown is true only when the view and all its ancestors are visible, so this
                // waits for the likers' row to appear after the server answers.
                return row(list, "出差归来").findViewById(R.id.circlePraiseStaffLayout).isShown();
            }
        }, 10000));
        // The first comment returned for 10003 is taken as the like, and its uid is the user who
        // liked.
        JsonObject like = postsSeenBy(server, "10003", "7001").getAsJsonArray("comments").get(0).getAsJsonObject();
        assertEquals("10001", like.get("uid").getAsString());
    }
}
