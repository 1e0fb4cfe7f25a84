/*
 * Drives the multimedia circle composer through Robolectric against a StubServer that is started
 * once for the class on a free port and reset before each test. Each test reaches the composer by
 * opening the circle tab as user 10001 and clicking menuTextAwe2. It then acts through the AppHost
 * and checks both the screen and what the server recorded or later serves to another member. The
 * image picker is held by the host rather than launched, so a test takes its held intent and
 * answers it with receiveResult. The link test also runs its own local HttpServer, which tearDown
 * stops.
 */
package com.minevex.qiwei.activity;

import static com.minevex.qiwei.activity.CircleSupport.feed;
import static com.minevex.qiwei.activity.CircleSupport.postsSeenBy;
import static com.minevex.qiwei.activity.CircleSupport.waitForRow;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.minevex.multiimagepicker.MultiImagePickerActivity;
import com.minevex.qiwei.R;
import com.minevex.qiwei.stub.AppHost;
import com.minevex.qiwei.stub.StubServer;
import com.minevex.qiwei.utils.Tools;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CreateMutlimediaCircleActivityTest {

    /**
     * Shared by every test in the class; each test is kept apart from the others only by the reset
     * in setUp.
     */
    private static StubServer server;
    private AppHost host;
    /**
     * Only the link test sets this field; it stays null otherwise, which is why tearDown checks it
     * before stopping.
     */
    private HttpServer site;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick any free port.
        server = StubServer.start(0);
    }

    @Before
    public void setUp() throws Exception {
        server.reset();
        // Holding MultiImagePickerActivity puts its launches into host.held() instead of starting
        // it, so a test can answer the pick itself.
        host = new AppHost(server).hold(MultiImagePickerActivity.class.getName());
    }

    @After
    public void tearDown() {
        host.close();
        if (site != null) {
            site.stop(0);
        }
    }

    /** The composer as the circle tab's "+" opens it. */
    private CreateMutlimediaCircleActivity openComposer() throws Exception {
        CircleSupport.openCircleTab(host, server, "10001");
        host.click("menuTextAwe2");
        // The cast relies on the click having left the composer on top.
        return (CreateMutlimediaCircleActivity) host.top();
    }

    /** A post with nothing in it (no text, picture or vote) is refused before anything is sent. */
    @Test
    public void emptyPostIsRefused() throws Exception {
        openComposer();
        // Request count before the tap, compared afterwards to show the refusal comes before any
        // request.
        int requests = server.log().size();
        // Whitespace alone counts as empty for the composer, as the alert asserted below shows.
        host.type("contentEditText", "   ");
        CircleSupport.tap(host, "发送");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_circle_multimedia_empty_alert),
                shadowOf((AlertDialog) host.dialog()).getMessage().toString());
        assertEquals(requests, server.log().size());
        assertFalse(host.top().isFinishing());
    }

    /**
     * Text, a link with its page title and a picture from the album are published; the
     * picture is uploaded, and the other staff of the corp get the post with it.
     */
    @Test
    public void postWithLinkTitleAndPictureReachesTheOthers() throws Exception {
        // Loopback page server on a system-chosen port; its single "/" context answers every path,
        // so the /report link needs no context of its own.
        site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        site.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                // The title in this page is what the composer is expected to insert into its text.
                byte[] page = "<html><head><title>季度报告</title></head></html>".getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, page.length);
                OutputStream out = exchange.getResponseBody();
                out.write(page);
                out.close();
            }
        });
        site.start();
        // The port is read after start, since the system chose it.
        String link = "http://127.0.0.1:" + site.getAddress().getPort() + "/report";
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        FileOutputStream out = new FileOutputStream(picture);
        // A 40x30 JPEG in the cache directory acts as the album picture.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        final CreateMutlimediaCircleActivity composer = openComposer();

        host.type("contentEditText", "请看报告");
        CircleSupport.tap(host, "分享链接");
        ((EditText) host.dialog().findViewById(R.id.groupchatTitle)).setText(link);
        ((AlertDialog) host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The page title arrives asynchronously, so the test polls for up to 10 s until the text
        // contains it.
        assertTrue(host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return ((EditText) composer.findViewById(R.id.contentEditText)).getText().toString().contains("季度报告");
            }
        }, 10000));
        // Expected order: the typed text, then the page title, then the link, one per line.
        assertEquals("请看报告\n季度报告\n" + link,
                ((EditText) composer.findViewById(R.id.contentEditText)).getText().toString());

        ViewGroup images = (ViewGroup) host.view("selectedImageContainer");
        ((ViewGroup) images.getChildAt(0)).getChildAt(0).findViewById(R.id.imgQueue).performClick();
        // Runs the click's launch so that the held picker intent exists at index 0.
        host.step();
        Intent pick = host.held().get(0);
        ArrayList<String> chosen = new ArrayList<String>();
        chosen.add(picture.getPath());
        // Replies to the held intent with the picture path under IMAGE_SELECT_EXTRA.
        shadowOf(composer).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("IMAGE_SELECT_EXTRA", chosen));

        CircleSupport.tap(host, "发送");
        // Completion is seen as the composer being destroyed; 20 s leaves room for both the upload
        // and the post.
        assertTrue(host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return composer.isDestroyed();
            }
        }, 20000));

        // The post is read as user 10002 of corp 7001, a member other than the author, which
        // proves delivery.
        JsonObject post = postsSeenBy(server, "10002", "7001").getAsJsonArray("posts").get(0).getAsJsonObject();
        JsonObject content = post.getAsJsonObject("content");
        assertEquals("10001", post.get("uid").getAsString());
        assertEquals("请看报告\n季度报告\n" + link, content.get("text").getAsString());
        // Fetching the image URL checks that the upload is actually served, not just referenced.
        String url = content.getAsJsonArray("images").get(0).getAsString();
        byte[] served;
        try (InputStream in = new URL(url).openStream()) {
            served = in.readAllBytes();
        }
        assertTrue(served.length > 0);
        // The served bytes must match the file that Tools.getWorkFlowTypeImagePath locates from
        // the URL's last segment; for a URL ending in /abc.jpg, that segment is abc.jpg.
        assertArrayEquals(served, Files.readAllBytes(new File(Tools.getWorkFlowTypeImagePath(
                url.substring(url.lastIndexOf('/') + 1))).toPath()));
        // Finally, the author's own feed in MainActivity must show a row with the text.
        waitForRow(host, feed((MainActivity) host.top()), "请看报告");
    }
}
