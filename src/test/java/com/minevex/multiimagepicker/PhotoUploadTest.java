/*
 * Checks the image preparation the composers run before an upload, on a real JPEG written to the
 * cache directory. The photo is painted red on its left half and blue on its right, and its EXIF
 * orientation is set to a 90 degree turn. After Tools.prepareSendImage, the saved file and its
 * thumbnail are decoded again. The test checks their sizes, and which colour ended up on top, to
 * show that the photo was both downscaled and rotated.
 */
package com.minevex.multiimagepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;

import com.minevex.qiwei.utils.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes bitmaps really hold, encode and decode pixels, so the size and colour
 * checks below mean something.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoUploadTest {

    /**
     * A 3000x2000 photo whose EXIF asks for a quarter turn, prepared for upload as the
     * composers prepare a picked image: decoded halved (the last halving that still reaches 1280
     * pixels), turned upright to 1000x1500 (its left half on top), and its thumbnail at most 200
     * pixels (133x200).
     */
    @Test
    public void photoIsHalvedAndTurnedUpright() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bitmap shot = Bitmap.createBitmap(3000, 2000, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.BLUE);
        Canvas canvas = new Canvas(shot);
        // Clipping to x 0..1500 paints only the left half red; the right half keeps the blue fill.
        canvas.clipRect(0, 0, 1500, 2000);
        canvas.drawColor(Color.RED);
        File photo = new File(app.getCacheDir(), "IMG_1.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        ExifInterface exif = new ExifInterface(photo.getPath());
        // A clockwise quarter turn puts the photo's left edge at the top, which is why red is
        // expected above blue once the photo is upright.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        String path = photo.getPath();
        String savedFilePath = Tools.getWorkFlowTypeImagePath("upload.jpg");
        // The thumbnail path is the saved path with each match of ".qivI" replaced by "_t.qivI".
        String thumbFilePath = savedFilePath.replaceAll(".qivI", "_t.qivI");
        assertTrue(Tools.prepareSendImage(app, new PhotoUpload(Uri.fromFile(new File(path))), savedFilePath,
                thumbFilePath, path));

        Bitmap saved = decode(savedFilePath);
        // 3000x2000 halved once gives 1500x1000 (a second halving, to 750, would fall below 1280),
        // and turning it gives 1000x1500.
        assertEquals(1000, saved.getWidth());
        assertEquals(1500, saved.getHeight());
        // Row 300 lies in the top half (rows 0 to 749), which came from the red left half; row
        // 1200 lies in the blue bottom half.
        assertEquals(Color.RED, nearest(saved.getPixel(500, 300)));
        assertEquals(Color.BLUE, nearest(saved.getPixel(500, 1200)));
        Bitmap thumb = decode(thumbFilePath);
        // The longer side of 1000x1500 is scaled to 200, so the width is 1000 * 200 / 1500 =
        // 133.3, truncated to 133.
        assertEquals(133, thumb.getWidth());
        assertEquals(200, thumb.getHeight());
    }

    private static Bitmap decode(String path) throws Exception {
        FileInputStream in = new FileInputStream(path);
        try {
            // The finally block closes the stream whether or not decoding succeeds.
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }

    /** Red or blue, whichever the JPEG's pixel is closer to. */
    private static int nearest(int pixel) {
        // JPEG compression shifts the exact colours, so the pixel is classed by whichever channel
        // dominates instead of being compared exactly.
        return Color.red(pixel) > Color.blue(pixel) ? Color.RED : Color.BLUE;
    }
}
