// Stands in for the QR scanner screen com.dtr.zxing.activity.CaptureActivity, a camera device
// that no registry serves. This plain stand-in has no camera: it decodes the code in the picture
// file named by the EXTRA_IMAGE_PATH extra (or the intent's file data, or else the picture held up
// to the camera, see cameraPicture), with the served ZXing core, and hands the text back as the
// real screen does, RESULT_OK with the "scan_code_result_extra" extra. With no picture, or no code
// in it, it answers RESULT_CANCELED.
package com.dtr.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

public class CaptureActivity extends Activity {

    public static final String EXTRA_IMAGE_PATH = "scan_image_path";

    public static final String SCAN_CODE_RESULT_EXTRA = "scan_code_result_extra";

    /**
     * The picture file in front of the camera (the device's part: set by whoever holds a code up
     * to it, e.g. a test), scanned when the screen is started without a picture of its own.
     */
    public static volatile String cameraPicture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String path = intent.getStringExtra(EXTRA_IMAGE_PATH);
        if (path == null && intent.getData() != null) {
            path = intent.getData().getPath();
        }
        if (path == null) {
            path = cameraPicture;
        }
        String text = path == null ? null : decode(path);
        if (text != null) {
            Intent result = new Intent();
            result.putExtra(SCAN_CODE_RESULT_EXTRA, text);
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * The picture read whole from the file and decoded, or null (read here rather than by
     * decodeFile, whose descriptor release Robolectric cannot do on a JVM that keeps java.io closed).
     */
    private static Bitmap load(String path) {
        try {
            FileInputStream in = new FileInputStream(path);
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                return BitmapFactory.decodeByteArray(bytes.toByteArray(), 0, bytes.size());
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The text of the first code found in the picture, or null.
     */
    private static String decode(String path) {
        Bitmap bitmap = load(path);
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
