/*
 * Tests the circle comment screen against a stub server. One StubServer serves the whole class,
 * and each test resets it, gets a fresh AppHost and closes that host afterwards. A post made by
 * another staff member is opened from the logged-in user's feed. A comment made of typed text and
 * a face is sent, then checked both in the screen's list and in the post author's own fetch. The
 * same screen then deletes that comment through its confirm dialog, and text left unsent must
 * still be in the input after the screen is left and reopened.
 */
package com.minevex.qiwei.activity;

import static com.minevex.qiwei.activity.CircleSupport.feed;
import static com.minevex.qiwei.activity.CircleSupport.post;
import static com.minevex.qiwei.activity.CircleSupport.postsSeenBy;
import static com.minevex.qiwei.activity.CircleSupport.waitForRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.GridView;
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
public class CircleCommentActivityTest {

    /**
     * Started once for the class and reset in setUp, so each test begins from the server's reset
     * state.
     */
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
     * Waits until the post's row is shown, then clicks its comment-count area. The single step
     * lets the launched screen become the top activity, and the cast fails if the click opened
     * anything else.
     */
    private CircleCommentActivity openComments(ListView feed) throws Exception {
        waitForRow(host, feed, "周末加班吗").findViewById(R.id.circleCommentCountLayout).performClick();
        host.step();
        return (CircleCommentActivity) host.top();
    }

    /**
     * A comment with a face is sent from the post's comment screen and the other staff
     * see it; tapping my own comment deletes it for all; text left unsent is kept as the draft
     * for the next opening.
     */
    @Test
    public void commentWithEmojiIsSentAndADraftIsKept() throws Exception {
        post(server, "10002", "7001", "{\"text\":\"周末加班吗\"}");
        ListView feed = feed(CircleSupport.openCircleTab(host, server, "10001"));
        final CircleCommentActivity comments = openComments(feed);

        EditText input = (EditText) host.view("messageInputEditText");
        host.type("messageInputEditText", "收到");
        // Putting the cursor at the end makes the face picked next land after the typed text,
        // which is the order the content pattern below expects.
        input.setSelection(input.length());
        host.click("addOtherBtn");
        GridView faces = (GridView) host.view("faceGridView");
        // performItemClick needs a row view, so one is built from the adapter for position 0, the
        // first face.
        faces.performItemClick(faces.getAdapter().getView(0, null, faces), 0, 0);
        host.click("sendButton");
        assertTrue(host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return ((ListView) comments.findViewById(android.R.id.list)).getAdapter().getCount() == 1;
            }
        }, 10000));
        // Reads the comment back as the post's author fetches it, so the check covers the server
        // and not only the local list.
        JsonObject comment = postsSeenBy(server, "10002", "7001").getAsJsonArray("comments").get(0).getAsJsonObject();
        assertEquals("10001", comment.get("uid").getAsString());
        // Expects the typed text followed by one bracketed face code of hex digits. The message
        // argument prints the actual content if it does not match.
        assertTrue(comment.get("content").getAsString(), comment.get("content").getAsString().matches("收到\\[e:[0-9a-f]+\\]"));

        final ListView list = (ListView) comments.findViewById(android.R.id.list);
        // Tapping the user's own comment asks for confirmation, and the positive button confirms
        // the delete.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ((AlertDialog) host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return list.getAdapter().getCount() == 0;
            }
        }, 10000));
        // After the delete, the author's fetch still returns the comment at index 0, now carrying
        // opCode 2.
        assertEquals(2, postsSeenBy(server, "10002", "7001").getAsJsonArray("comments").get(0).getAsJsonObject()
                .get("opCode").getAsInt());

        // Text is typed but not sent, then the screen is left with back and reopened from the same
        // feed row, so the input must show that text again.
        host.type("messageInputEditText", "还没写完");
        comments.onBackPressed();
        host.step();
        openComments(feed);
        assertEquals("还没写完", ((EditText) host.view("messageInputEditText")).getText().toString());
    }
}
