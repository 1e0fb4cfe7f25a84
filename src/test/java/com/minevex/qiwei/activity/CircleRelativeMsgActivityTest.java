/*
 * Tests the list of comments and likes that others left on the user's own posts. Each test posts
 * as the user and has another staff member comment or like through StaffClient. It then opens the
 * circle tab so the user's app picks these up, and opens the feed's new-message tip into the
 * message list. The checks cover what the rows show, that every message of a tip is listed even
 * past the first page, and that deleting a post on its detail page removes that post's messages.
 */
package com.minevex.qiwei.activity;

import static com.minevex.qiwei.activity.CircleSupport.feed;
import static com.minevex.qiwei.activity.CircleSupport.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.R;
import com.minevex.qiwei.adapter.CircleRelativeMsgAdapter;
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

@RunWith(RobolectricTestRunner.class)
public class CircleRelativeMsgActivityTest {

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
     * Comments and likes others left on my post come with the sync; the feed's tip opens
     * them as a list.
     */
    @Test
    public void commentsAndLikesOnMyPostsAreListed() throws Exception {
        long mine = post(server, "10001", "7001", "{\"text\":\"新产品发布\"}");
        StaffClient other = new StaffClient(server, "10002");
        // A type 0 call with content is a comment, and the type 1 call below, without content, is
        // a like.
        other.call(QiWei.CommentSendUrl, "{\"postId\":" + mine + ",\"type\":0,\"sayto\":\"0\",\"content\":\"恭喜\"}");
        other.call(QiWei.CommentSendUrl, "{\"postId\":" + mine + ",\"type\":1,\"sayto\":\"0\"}");
        final ListView feed = feed(CircleSupport.openCircleTab(host, server, "10001"));

        // One comment and one like make two new items, so the tip must read the count of 2.
        openTip(feed, "2条新消息");

        CircleRelativeMsgActivity messages = (CircleRelativeMsgActivity) host.top();
        ListView list = (ListView) messages.findViewById(android.R.id.list);
        // Three rows: the two messages plus a footer. Newest comes first, so the later like is at
        // index 0 and the comment at index 1.
        assertEquals(3, list.getAdapter().getCount());
        View comment = list.getAdapter().getView(1, null, list);
        // The commenter's display name as the user's app shows it for staff 10002.
        assertEquals("周明远", ((TextView) comment.findViewById(R.id.circleUserName)).getText().toString());
        assertEquals("恭喜", ((TextView) comment.findViewById(R.id.commentTextView)).getText().toString());
    }

    /** A tip for more than one page of messages lists all of them, not only the first ten. */
    @Test
    public void aTipOfFifteenMessagesListsAllFifteen() throws Exception {
        long mine = post(server, "10001", "7001", "{\"text\":\"新产品发布\"}");
        StaffClient other = new StaffClient(server, "10002");
        // Fifteen comments numbered 1 to 15 in the order they are sent.
        for (int i = 1; i <= 15; i++) {
            other.call(QiWei.CommentSendUrl, "{\"postId\":" + mine + ",\"type\":0,\"sayto\":\"0\",\"content\":\"第" + i + "条\"}");
        }
        final ListView feed = feed(CircleSupport.openCircleTab(host, server, "10001"));

        openTip(feed, "15条新消息");

        ListView list = (ListView) host.top().findViewById(android.R.id.list);
        // The 15 messages plus the footer make 16 rows. Newest first, so index 0 holds comment 15
        // and index 14 holds comment 1.
        assertEquals(16, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("第15条", ((TextView) first.findViewById(R.id.commentTextView)).getText().toString());
        View last = list.getAdapter().getView(14, null, list);
        assertEquals("第1条", ((TextView) last.findViewById(R.id.commentTextView)).getText().toString());
    }

    /** Back from the detail of a post deleted there: its messages go, the others and the footer stay. */
    @Test
    public void deletedPostLeavesTheList() throws Exception {
        long mine = post(server, "10001", "7001", "{\"text\":\"新产品发布\"}");
        long other = post(server, "10001", "7001", "{\"text\":\"周末团建\"}");
        StaffClient staff = new StaffClient(server, "10002");
        staff.call(QiWei.CommentSendUrl, "{\"postId\":" + mine + ",\"type\":0,\"sayto\":\"0\",\"content\":\"恭喜\"}");
        staff.call(QiWei.CommentSendUrl, "{\"postId\":" + other + ",\"type\":0,\"sayto\":\"0\",\"content\":\"好\"}");
        openTip(feed(CircleSupport.openCircleTab(host, server, "10001")), "2条新消息");
        CircleRelativeMsgActivity messages = (CircleRelativeMsgActivity) host.top();
        ListView list = (ListView) messages.findViewById(android.R.id.list);
        assertEquals(3, list.getAdapter().getCount());

        // Hands the list, directly, the result a detail page returns after deleting a post: the
        // post id as an int and delpost set to true, under the request code the list uses to open
        // details.
        messages.onActivityResult(CircleRelativeMsgActivity.REQUEST_CONTENT_DETAIL, Activity.RESULT_OK, new Intent()
                .putExtra(CircleContentDetailActivity.CURRENT_POST_ID, (int) mine).putExtra("delpost", true));
        // Only the other post's message and the footer remain, so 3 rows become 2.
        assertEquals(2, list.getAdapter().getCount());
        View left = list.getAdapter().getView(0, null, list);
        assertEquals("好", ((TextView) left.findViewById(R.id.commentTextView)).getText().toString());
        // The row left after the message must be the load-more footer model.
        assertEquals(CircleRelativeMsgAdapter.RELATIVE_MSG_TYPE_LOADMORE,
                ((CircleRelativeMsgActivity.RelativeMsgModel) list.getAdapter().getItem(1)).getModelType());
    }

    /** Waits for the feed's new-message tip, checks its count text and opens it. */
    private void openTip(final ListView feed, String countText) throws Exception {
        assertTrue(host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Checks the child count first so that getChildAt(1) is never read on a list with
                // fewer children, then waits until that child holds the tip.
                return feed.getChildCount() > 1 && feed.getChildAt(1).findViewById(R.id.circleNewMsgContainer) != null;
            }
        }, 10000));
        View tip = feed.getChildAt(1).findViewById(R.id.circleNewMsgContainer);
        assertEquals(countText, ((TextView) tip.findViewById(R.id.circleNewMsgCountTextView)).getText().toString());
        // The click opens the message list, and one step lets it become the top activity.
        tip.performClick();
        host.step();
    }
}
