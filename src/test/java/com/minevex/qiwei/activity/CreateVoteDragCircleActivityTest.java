/*
 * Checks that CreateVoteDragCircleActivity reorders vote options when their handle is dragged, and
 * that the multimedia composer sends them in that order. The vote screen opens from the composer's
 * 发起投票 tap and is filled, reordered with synthetic touch events, and closed with 完成, which returns
 * the vote to the composer. Sending then waits for the composer to be destroyed, and the post is
 * read back as user 10002.
 */
package com.minevex.qiwei.activity;

import static com.minevex.qiwei.activity.CircleSupport.postsSeenBy;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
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
public class CreateVoteDragCircleActivityTest {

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
     * Dispatches one synthetic touch at x 10 and the given y, relative to the handle, with down
     * time and event time both now. The event is recycled afterwards because obtain takes it from
     * a pool.
     */
    private static void touch(View handle, int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 10, y, 0);
        handle.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * A vote is built in the composer, its second option dragged above the first; the
     * post goes out with the options in the new order.
     */
    @Test
    public void voteOptionsAreReorderedByDragging() throws Exception {
        CircleSupport.openCircleTab(host, server, "10001");
        host.click("menuTextAwe2");
        final CreateMutlimediaCircleActivity composer = (CreateMutlimediaCircleActivity) host.top();
        CircleSupport.tap(host, "发起投票");
        CreateVoteDragCircleActivity vote = (CreateVoteDragCircleActivity) host.top();

        host.type("voteTitleEditText", "午饭");
        // Children 2 and 3 of noteContainer are filled as the first and second options, as the
        // sent order later shows.
        ViewGroup notes = (ViewGroup) host.view("noteContainer");
        ((EditText) notes.getChildAt(2).findViewById(R.id.noteText)).setText("面条");
        ((EditText) notes.getChildAt(3).findViewById(R.id.noteText)).setText("米饭");
        // Lets layout run so that the rows have a measured height for the drag distance.
        host.step();
        View second = notes.getChildAt(3);
        View handle = second.findViewById(R.id.noteIconContainer);
        touch(handle, MotionEvent.ACTION_DOWN, 0);
        // Moves up by the row's height plus 10 px so the second row passes above the first; a 48
        // px row, for example, is dragged to y -58.
        touch(handle, MotionEvent.ACTION_MOVE, -second.getHeight() - 10);
        touch(handle, MotionEvent.ACTION_UP, -second.getHeight() - 10);
        // After the drop, child 2 holds 米饭, the former second option.
        assertEquals("米饭", ((EditText) notes.getChildAt(2).findViewById(R.id.noteText)).getText().toString());

        CircleSupport.tap(host, "完成");
        // 完成 closes the vote screen at once, and the composer's vote label then carries the title.
        assertTrue(vote.isDestroyed());
        assertEquals("修改投票:午饭", ((TextView) composer.findViewById(R.id.voteTextView)).getText().toString());
        CircleSupport.tap(host, "发送");
        assertTrue(host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return composer.isDestroyed();
            }
        }, 20000));
        // The vote arrives nested under content.vote of the first post that member 10002 sees.
        JsonObject sent = postsSeenBy(server, "10002", "7001").getAsJsonArray("posts").get(0).getAsJsonObject()
                .getAsJsonObject("content").getAsJsonObject("vote");
        assertEquals("午饭", sent.get("title").getAsString());
        JsonArray options = sent.getAsJsonArray("options");
        // The options must be in the dragged order, not the order in which they were typed.
        assertEquals("米饭", options.get(0).getAsJsonObject().get("option").getAsString());
        assertEquals("面条", options.get(1).getAsJsonObject().get("option").getAsString());
    }
}
