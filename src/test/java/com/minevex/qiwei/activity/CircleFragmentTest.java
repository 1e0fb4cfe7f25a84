/*
 * Tests the circle feed on the main screen against a stub server. Other staff create posts through
 * StaffClient, the logged-in user's app opens the circle tab, and rows are found by their content
 * text through CircleSupport. One test switches corps with the corp pager. Another likes, votes,
 * deletes a post and opens a picture, checking each change as another staff member fetches it. A
 * third checks that a single picture keeps its scaled width after the feed redraws its row. Each
 * test resets the shared server and gets a fresh AppHost.
 */
package com.minevex.qiwei.activity;

import static com.minevex.qiwei.activity.CircleSupport.feed;
import static com.minevex.qiwei.activity.CircleSupport.post;
import static com.minevex.qiwei.activity.CircleSupport.postsSeenBy;
import static com.minevex.qiwei.activity.CircleSupport.row;
import static com.minevex.qiwei.activity.CircleSupport.waitForRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.minevex.qiwei.R;
import com.minevex.qiwei.stub.AppHost;
import com.minevex.qiwei.stub.StubServer;

import java.io.ByteArrayOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CircleFragmentTest {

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

    /** The circle tab shows the posts of the selected corp; picking another corp shows its posts. */
    @Test
    public void feedShowsThePostsOfTheSelectedCorp() throws Exception {
        post(server, "10002", "7001", "{\"text\":\"周五例会改到下午\"}");
        post(server, "10005", "7002", "{\"text\":\"新版本已上线\"}");
        MainActivity main = CircleSupport.openCircleTab(host, server, "10001");
        waitForRow(host, feed(main), "周五例会改到下午");

        // The corp pager sits inside the circle fragment's multipleCorp layout. Moving it to item
        // 1 changes the selected corp, and the second corp's post must then appear in the feed.
        ViewPager corps = (ViewPager) main.circleFragment.getView().findViewById(R.id.multipleCorp)
                .findViewById(R.id.viewpager);
        corps.setCurrentItem(1);
        waitForRow(host, feed(main), "新版本已上线");
    }

    /**
     * In the feed, a like and a vote count once and the others see them, my own post is
     * deleted for all, and a picture opens in the viewer.
     */
    @Test
    public void likeVoteDeleteAndOpenImageInTheFeed() throws Exception {
        // An image address on the stub server, used only to check that it reaches the viewer
        // unchanged.
        String image = server.root() + "api/file/upload/a.jpg";
        // Content with one image and a two-option vote of type 0. A second post below is the
        // user's own, so it can be deleted later.
        post(server, "10002", "7001", "{\"text\":\"团建去哪里\",\"images\":[\"" + image + "\"],"
                + "\"vote\":{\"title\":\"地点\",\"type\":0,\"options\":[\"海边\",\"山里\"]}}");
        post(server, "10001", "7001", "{\"text\":\"我的旧消息\"}");
        final ListView feed = feed(CircleSupport.openCircleTab(host, server, "10001"));

        like(feed, "团建去哪里");
        // The like is stored as a comment with type 1 from the liking user, as seen in the post
        // author's fetch.
        JsonObject like = postsSeenBy(server, "10002", "7001").getAsJsonArray("comments").get(0).getAsJsonObject();
        assertEquals("10001", like.get("uid").getAsString());
        assertEquals(1, like.get("type").getAsInt());

        ((LinearLayout) row(feed, "团建去哪里").findViewById(R.id.voteContainer)).getChildAt(1).performClick();
        row(feed, "团建去哪里").findViewById(R.id.voteButton).performClick();
        assertTrue(host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // The vote info text becomes visible once the vote is accepted.
                return row(feed, "团建去哪里").findViewById(R.id.voteInfoTextView).isShown();
            }
        }, 10000));
        JsonObject vote = postsSeenBy(server, "10002", "7001").getAsJsonArray("posts").get(0).getAsJsonObject()
                .getAsJsonObject("content").getAsJsonObject("vote");
        // Fetched by a staff member who has not voted, isVoted is 0, while option 1 now has a
        // count of 1.
        assertEquals(0, vote.get("isVoted").getAsInt());
        assertEquals(1, vote.getAsJsonArray("options").get(1).getAsJsonObject().get("count").getAsInt());

        // The user's own post is deleted after the dialog is confirmed. Its row must leave the
        // feed, and the server must keep only the other post.
        row(feed, "我的旧消息").findViewById(R.id.circleDeleteButton).performClick();
        ((AlertDialog) host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return row(feed, "我的旧消息") == null;
            }
        }, 10000));
        assertEquals(1, postsSeenBy(server, "10002", "7001").getAsJsonArray("posts").size());

        // Registers the viewer class with the host, so the intent sent to it can be read back from
        // held(). The check then takes the first entry of image_array_extra.
        host.hold(ShowOriginalImageViewActivity.class.getName());
        ((ViewGroup) row(feed, "团建去哪里").findViewById(R.id.father)).getChildAt(0).performClick();
        host.step();
        assertEquals(image, host.held().get(0).getStringArrayExtra("image_array_extra")[0]);
    }

    /** A post's single picture keeps its scaled size when the feed shows it again after a like. */
    @Test
    public void singlePictureKeepsItsSizeAfterALike() throws Exception {
        // Uploads a real 40×30 JPEG so the feed has a picture it can decode and scale.
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        String image = WorkflowSupport.upload(server, "b.jpg", jpeg.toByteArray());
        post(server, "10002", "7001", "{\"text\":\"新场地\",\"images\":[\"" + image + "\"]}");
        final ListView feed = feed(CircleSupport.openCircleTab(host, server, "10001"));
        // The width a post with a single picture should get, read from the app's resources.
        final int size = feed.getResources().getDimensionPixelSize(R.dimen.circle_image_single_size);
        waitForRow(host, feed, "新场地");
        assertTrue(host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // The width is only set once the picture has loaded, so the test waits for it
                // rather than reading the layout at once.
                return row(feed, "新场地").findViewById(R.id.imgQueue).getLayoutParams().width == size;
            }
        }, 10000));

        // A like redraws the row, and after one step the picture must still have the
        // single-picture width.
        like(feed, "新场地");
        host.step();
        assertEquals(size, row(feed, "新场地").findViewById(R.id.imgQueue).getLayoutParams().width);
    }

    /** Taps the post's like and waits until its count shows 1. */
    private void like(final ListView feed, final String text) throws Exception {
        // Waits for the row first, since the feed may not list the post yet.
        waitForRow(host, feed, text).findViewById(R.id.circlePraiseCountLayout).performClick();
        assertTrue(host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // The row is looked up again on each poll, because the list can rebuild its child
                // views.
                return "1".equals(((TextView) row(feed, text).findViewById(R.id.circlePraiseCountTextView))
                        .getText().toString());
            }
        }, 10000));
    }
}
