/*
 * Tests the single-post page against a stub server, with the same per-class server and per-test
 * host as the other circle tests. The user's own post is liked on the page and then deleted. After
 * the delete the page must close, return a result flagging the deletion, and the post must be gone
 * from another staff member's fetch.
 */
package com.minevex.qiwei.activity;

import static com.minevex.qiwei.activity.CircleSupport.feed;
import static com.minevex.qiwei.activity.CircleSupport.post;
import static com.minevex.qiwei.activity.CircleSupport.postsSeenBy;
import static com.minevex.qiwei.activity.CircleSupport.waitForRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.database.ContactAO;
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

@RunWith(RobolectricTestRunner.class)
public class CircleContentDetailActivityTest {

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

    /** One post's page: a like is counted, then deleting the post removes it for all and closes the page. */
    @Test
    public void likeThenDeleteOnThePostsPage() throws Exception {
        long id = post(server, "10001", "7001", "{\"text\":\"年会节目报名\"}");
        // The page is launched only after the post shows in the feed, so the app's local database
        // already holds the corp that getSingleCorp reads below.
        waitForRow(host, feed(CircleSupport.openCircleTab(host, server, "10001")), "年会节目报名");
        // The corp object is passed whole, and the post id goes in as an int extra narrowed from
        // the long the server returned.
        final CircleContentDetailActivity detail = (CircleContentDetailActivity) host.launch(
                new Intent(RuntimeEnvironment.getApplication(), CircleContentDetailActivity.class)
                        .putExtra(CircleContentDetailActivity.CURRENT_CORP,
                                new ContactAO(ProviderFactory.getConn()).getSingleCorp("7001"))
                        .putExtra(CircleContentDetailActivity.CURRENT_POST_ID, (int) id));
        final ListView list = (ListView) detail.findViewById(android.R.id.list);

        waitForRow(host, list, "年会节目报名").findViewById(R.id.circlePraiseCountLayout).performClick();
        assertTrue(host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Child 0 is the post itself, and its like count text turning to "1" means the
                // like went through.
                return "1".equals(((TextView) list.getChildAt(0).findViewById(R.id.circlePraiseCountTextView))
                        .getText().toString());
            }
        }, 10000));

        // The delete button on the user's own post asks for confirmation before deleting.
        list.getChildAt(0).findViewById(R.id.circleDeleteButton).performClick();
        ((AlertDialog) host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Either state counts, since the page may already be past finishing by the time
                // the condition is polled.
                return detail.isFinishing() || detail.isDestroyed();
            }
        }, 10000));
        // The result intent must carry delpost set to true, the flag an opener reads to drop the
        // post from its own lists.
        assertTrue(shadowOf(detail).getResultIntent().getBooleanExtra("delpost", false));
        // The other staff member's fetch for the corp now lists no posts.
        assertEquals(0, postsSeenBy(server, "10002", "7001").getAsJsonArray("posts").size());
    }
}
