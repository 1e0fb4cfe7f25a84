/*
 * Covers CreateTextCircleActivity for corp 7001 after signing in as 10001. Text typed and left
 * unsent must reappear when the composer is opened again. Sending it must publish a type 1 post
 * that another member of the corp then receives.
 */
package com.minevex.qiwei.activity;

import static com.minevex.qiwei.activity.CircleSupport.postsSeenBy;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.SignedIn;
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
public class CreateTextCircleActivityTest {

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

    private Activity open() throws Exception {
        // The corp extra is read from the local ContactAO, so sign-in must run before this call.
        return host.launch(new Intent(RuntimeEnvironment.getApplication(), CreateTextCircleActivity.class)
                .putExtra("current_corp_extra", new ContactAO(ProviderFactory.getConn()).getSingleCorp("7001")));
    }

    /** Unsent text is kept as the corp's draft; the text is then posted to the corp's circle. */
    @Test
    public void textPostIsSentAndItsDraftKept() throws Exception {
        SignedIn.start(host, server, "10001");
        Activity composer = open();
        host.type("contentEditText", "明天放假");
        // Finishing without sending is what keeps the draft; step lets the finish complete before
        // the composer is reopened.
        composer.finish();
        host.step();

        final Activity again = open();
        // The reopened composer must show the draft before anything is typed.
        assertEquals("明天放假", ((EditText) host.view("contentEditText")).getText().toString());
        CircleSupport.tap(host, "发送");
        // Sending is done once the composer is destroyed; the test waits up to 10 s for that.
        assertTrue(host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return again.isDestroyed();
            }
        }, 10000));
        // The post is read as 10003, a different member from the author, so it must have reached
        // the server.
        JsonObject post = postsSeenBy(server, "10003", "7001").getAsJsonArray("posts").get(0).getAsJsonObject();
        assertEquals(1, post.get("type").getAsInt());
        assertEquals("明天放假", post.getAsJsonObject("content").get("text").getAsString());
        // The composer hands RESULT_OK back to its caller.
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
    }
}
