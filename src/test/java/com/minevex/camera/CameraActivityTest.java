/*
 * Robolectric test that drives the circle composer's picker into CameraActivity and through the
 * photo preview, against a StubServer shared by the class and reset before each test. setUp
 * empties the gallery and registers one back camera with the shadow camera, so the activity finds
 * a device. tearDown closes the host and clears that camera info, so later tests start without it.
 * previewedPhoto reads the captured file path from the intent of the top activity, which is
 * expected to be the preview screen.
 */
package com.minevex.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;
import android.widget.GridView;
import android.widget.TextView;

import com.minevex.multiimagepicker.PickerSupport;
import com.minevex.qiwei.stub.AppHost;
import com.minevex.qiwei.stub.StubServer;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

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
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        // After this, id 0 is the only camera the shadow reports: back-facing, with orientation
        // 90.
        ShadowCamera.addCameraInfo(0, back);
    }

    @After
    public void tearDown() {
        host.close();
        ShadowCamera.clearCameraInfo();
    }

    private String previewedPhoto() {
        // This is only meaningful while the top activity was started with CAPTURED_FILE_PATH;
        // otherwise it returns null, and new File(null) would throw.
        return host.top().getIntent().getStringExtra(PhotoPreviewActivity.CAPTURED_FILE_PATH);
    }

    /**
     * The camera cell of the circle composer's picker opens the camera; a photo taken
     * and retaken is deleted, the one kept is added to the picker ticked and reaches the composer.
     */
    @Test
    public void photoRetakenThenKeptReachesTheComposer() throws Exception {
        PickerSupport.openComposerPicker(host, server);
        GridView grid = PickerSupport.grid(host, 0);
        // Cell 0 of the picker grid is the camera cell.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        host.step();
        assertTrue(host.top() instanceof CameraActivity);

        host.click("ib_camera_take_picture");
        host.step();
        File retaken = new File(previewedPhoto());
        assertTrue(retaken.exists());
        host.click("reCapture");
        assertTrue(host.top() instanceof CameraActivity);
        // Retaking returns to the camera and deletes the first capture's file.
        assertFalse(retaken.exists());

        host.click("ib_camera_take_picture");
        host.step();
        String kept = previewedPhoto();
        host.click("useThePhoto");
        host.step();
        // The grid is fetched again after returning to the picker, and item 1, right after the
        // camera cell, must be the kept path.
        grid = PickerSupport.grid(host, 1);
        assertEquals(kept, grid.getAdapter().getItem(1));
        // The kept photo's file stays on disk, unlike the retaken one.
        assertTrue(new File(kept).exists());
        // The counter in the next-step label must show one ticked image.
        assertEquals("下一步 (1)", ((TextView) host.view("nextStepTextView")).getText().toString());

        host.click("nextStepTextView");
        assertArrayEquals(new String[]{"file:///" + kept}, PickerSupport.composerImages(host));
    }
}
