/*
 * Drives the image picker opened from the circle composer, end to end, inside a Robolectric-hosted
 * app that talks to a local StubServer. One server is started for the whole class and reset before
 * each test, and each test gets a fresh AppHost and an empty media store. The single test ticks
 * two images in the full-screen gallery and checks that both reach the composer in the order they
 * were ticked.
 */
package com.minevex.multiimagepicker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.TextView;

import com.minevex.qiwei.stub.AppHost;
import com.minevex.qiwei.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MultiImagePickerGalleryActivityTest {

    /**
     * Shared by every test in the class; setUp resets its state so that nothing carries over from
     * one test to the next.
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
        // Each test then seeds its own gallery rows, so the grid's image count is exactly what the
        // test adds.
        PickerSupport.emptyGallery();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * In the circle composer's picker a tapped image opens full screen among the
     * gallery's images; the image shown and the one paged to are ticked there, and the next step
     * hands both, in the order ticked, through the picker to the composer.
     */
    @Test
    public void imagesTickedFullScreenReachTheComposer() throws Exception {
        PickerSupport.galleryImage("a.jpg");
        PickerSupport.galleryImage("b.jpg");
        PickerSupport.galleryImage("c.jpg");
        PickerSupport.openComposerPicker(host, server);
        GridView grid = PickerSupport.grid(host, 3);
        // Grid position 0 is the camera cell, so positions 1 to 3 are the three images; the tapped
        // position 2 is ticked first.
        String second = (String) grid.getAdapter().getItem(2);
        String first = (String) grid.getAdapter().getItem(1);

        grid.performItemClick(grid.getChildAt(2), 2, 2);
        host.step();
        assertTrue(host.top() instanceof MultiImagePickerGalleryActivity);
        host.click("checkImageView");
        ((ViewPager) host.view("viewPager")).setCurrentItem(0);
        // Lets the page change take effect before the tick, so the tick lands on the image now
        // shown.
        host.step();
        host.click("checkImageView");
        assertEquals("下一步 (2)", ((TextView) host.view("nextStepTextView")).getText().toString());

        host.click("nextStepTextView");
        assertArrayEquals(new String[]{"file:///" + second, "file:///" + first}, PickerSupport.composerImages(host));
    }
}
