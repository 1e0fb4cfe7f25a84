package com.minevex.qiwei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.R;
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

    /** Logs in as 10001 from the program's start and opens the circle tab. */
    private MainActivity openCircleTab() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        host.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        host.step();
        assertTrue(host.logIn("13800000001", null));
        assertTrue(host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return host.top() instanceof MainActivity;
            }
        }, 20000));
        host.click("tab2");
        return (MainActivity) host.top();
    }

    /** The feed's row showing text, or null. */
    private View row(MainActivity main, String text) {
        ListView list = (ListView) main.circleFragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView content = (TextView) list.getChildAt(i).findViewById(R.id.circleContentTextView);
            if (content != null && content.getText().toString().contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The corp's posts as another staff's app fetches them. */
    private JsonObject postsSeenBy(String userId) throws Exception {
        return new StaffClient(server, userId).call(QiWei.CircleGetPostsUrl, "{\"corpId\":\"7001\",\"timestamp\":0}")
                .getAsJsonObject();
    }

    /** Waits until the feed shows a row with text. */
    private void waitForRow(final MainActivity main, final String text) throws Exception {
        assertTrue(text, host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return row(main, text) != null;
            }
        }, 10000));
    }

    /** Job 4.1: the circle tab shows the posts of the selected corp; picking another corp shows its posts. */
    @Test
    public void feedShowsThePostsOfTheSelectedCorp() throws Exception {
        new StaffClient(server, "10002").call(QiWei.CircleSendUrl,
                "{\"corpId\":\"7001\",\"type\":1,\"content\":{\"text\":\"周五例会改到下午\"}}");
        new StaffClient(server, "10005").call(QiWei.CircleSendUrl,
                "{\"corpId\":\"7002\",\"type\":1,\"content\":{\"text\":\"新版本已上线\"}}");
        final MainActivity main = openCircleTab();
        waitForRow(main, "周五例会改到下午");

        ViewPager corps = (ViewPager) main.circleFragment.getView().findViewById(R.id.multipleCorp)
                .findViewById(R.id.viewpager);
        corps.setCurrentItem(1);
        waitForRow(main, "新版本已上线");
    }

    /**
     * Job 4.2: in the feed, a like and a vote count once and the others see them, my own post is
     * deleted for all, and a picture opens in the viewer.
     */
    @Test
    public void likeVoteDeleteAndOpenImageInTheFeed() throws Exception {
        new StaffClient(server, "10002").call(QiWei.CircleSendUrl, "{\"corpId\":\"7001\",\"type\":2,\"content\":"
                + "{\"text\":\"团建去哪里\",\"images\":[\"" + server.root() + "api/file/upload/a.jpg\"],"
                + "\"vote\":{\"title\":\"地点\",\"type\":0,\"options\":[\"海边\",\"山里\"]}}}");
        new StaffClient(server, "10001").call(QiWei.CircleSendUrl,
                "{\"corpId\":\"7001\",\"type\":1,\"content\":{\"text\":\"我的旧消息\"}}");
        final MainActivity main = openCircleTab();
        waitForRow(main, "团建去哪里");

        row(main, "团建去哪里").findViewById(R.id.circlePraiseCountLayout).performClick();
        assertTrue(host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return "1".equals(((TextView) row(main, "团建去哪里").findViewById(R.id.circlePraiseCountTextView))
                        .getText().toString());
            }
        }, 10000));
        JsonObject like = postsSeenBy("10002").getAsJsonArray("comments").get(0).getAsJsonObject();
        assertEquals("10001", like.get("uid").getAsString());
        assertEquals(1, like.get("type").getAsInt());

        LinearLayout options = (LinearLayout) row(main, "团建去哪里").findViewById(R.id.voteContainer);
        options.getChildAt(1).performClick();
        row(main, "团建去哪里").findViewById(R.id.voteButton).performClick();
        assertTrue(host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return row(main, "团建去哪里").findViewById(R.id.voteInfoTextView).isShown();
            }
        }, 10000));
        JsonObject vote = postsSeenBy("10002").getAsJsonArray("posts").get(0).getAsJsonObject()
                .getAsJsonObject("content").getAsJsonObject("vote");
        assertEquals(0, vote.get("isVoted").getAsInt());
        assertEquals(1, vote.getAsJsonArray("options").get(1).getAsJsonObject().get("count").getAsInt());

        row(main, "我的旧消息").findViewById(R.id.circleDeleteButton).performClick();
        ((AlertDialog) host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return row(main, "我的旧消息") == null;
            }
        }, 10000));
        assertEquals(1, postsSeenBy("10002").getAsJsonArray("posts").size());

        host.hold(ShowOriginalImageViewActivity.class.getName());
        ((ViewGroup) row(main, "团建去哪里").findViewById(R.id.father)).getChildAt(0).performClick();
        host.step();
        assertEquals(server.root() + "api/file/upload/a.jpg",
                host.held().get(0).getStringArrayExtra("image_array_extra")[0]);
    }
}
