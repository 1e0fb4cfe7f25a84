/*
 * Robolectric test for the picker opened from the avatar on the signed-in user's page, run against
 * a StubServer shared by the class and reset before each test. setUp also empties the gallery, so
 * only the two images added in the test appear. The test signs in, moves to MeActivity, opens the
 * picker and ticks two images, and checks that the second is refused. It then checks that next
 * step returns to MeActivity and starts a crop intent for the first image.
 */
package com.minevex.multiimagepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.minevex.qiwei.R;
import com.minevex.qiwei.SignedIn;
import com.minevex.qiwei.activity.MeActivity;
import com.minevex.qiwei.stub.AppHost;
import com.minevex.qiwei.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MultiImagePickerActivityTest {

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
        PickerSupport.emptyGallery();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * The avatar on my page opens the picker on the gallery's images, the camera cell
     * first; one image is picked, a second is refused (the avatar takes one), and the picked
     * image's path goes on to cropping.
     */
    @Test
    public void avatarPicksOneImageAndRefusesASecond() throws Exception {
        // Two images are needed so a second pick can go past the limit of one.
        PickerSupport.galleryImage("a.jpg");
        PickerSupport.galleryImage("b.jpg");
        SignedIn.start(host, server, "10001");
        host.click("tab1");
        host.click("menuTextAwe2");
        MeActivity me = (MeActivity) host.top();
        host.click("setting_logo_linear");
        GridView grid = PickerSupport.grid(host, 2);
        // Cell 0 is the camera cell, identified by its label.
        assertEquals("拍照", ((TextView) grid.getChildAt(0).findViewById(R.id.cameraTextView)).getText().toString());

        // Grid item 1 is the first gallery image, after the camera cell, and its path is kept to
        // compare with the crop intent.
        String picked = (String) grid.getAdapter().getItem(1);
        grid.getChildAt(1).findViewById(R.id.checkmark).performClick();
        grid.getChildAt(2).findViewById(R.id.checkmark).performClick();
        host.step();
        // The refusal toast and the label counter together show that only the first tick counted.
        assertEquals("最多只能选择1张图片", ShadowToast.getTextOfLatestToast());
        assertEquals("下一步 (1)", ((TextView) host.view("nextStepTextView")).getText().toString());

        host.click("nextStepTextView");
        host.step();
        // Picking closes the picker, and the same MeActivity instance is on top again.
        assertSame(me, host.top());
        // The first held intent is expected to be the crop request, with the picked image's path
        // as its data.
        Intent crop = host.held().get(0);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(picked, crop.getData().getPath());
    }
}
