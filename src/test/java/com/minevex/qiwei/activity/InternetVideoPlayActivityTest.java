/*
 * Checks that the video screen plays the address given in its VIDEOURL extra. A StubServer shared
 * by the class is reset before each test, and each test gets a fresh AppHost. The test waits for
 * the VideoView's shadow to report playback started, then compares the URI the view was given.
 */
package com.minevex.qiwei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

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
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class InternetVideoPlayActivityTest {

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

    /** An ad's video frame, played as the ad editor hands it on, starts from its address. */
    @Test
    public void theAdsVideoPlays() throws Exception {
        // The address points at the StubServer, so the root changes with the port the server
        // picked.
        String url = server.root() + "web/market/videos/spring.mp4";
        host.launch(new Intent(RuntimeEnvironment.getApplication(), InternetVideoPlayActivity.class).putExtra("VIDEOURL", url));
        final VideoView video = (VideoView) host.view("internet_video_view");
        // Playback starts asynchronously, so the state is polled for up to 20000 ms instead of
        // checked once.
        assertTrue(host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return shadowOf(video).getCurrentVideoState() == ShadowVideoView.START;
            }
        }, 20000));
        // An equal URI string shows the extra reaches the view unchanged.
        assertEquals(url, shadowOf(video).getVideoURIString());
    }
}
