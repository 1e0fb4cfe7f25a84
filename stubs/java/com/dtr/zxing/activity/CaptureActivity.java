// Stands in for the QR scanner screen com.dtr.zxing.activity.CaptureActivity, a camera device
// that no registry serves. This plain stand-in has no camera: it decodes the code in the picture
// file named by the EXTRA_IMAGE_PATH extra (or the intent's file data), with the served ZXing core,
// and hands the text back as the real screen does, RESULT_OK with the "scan_code_result_extra"
// extra. With no picture, or no code in it, it answers RESULT_CANCELED.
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

import java.util.EnumMap;
import java.util.Map;

public class CaptureActivity extends Activity {

    public static final String EXTRA_IMAGE_PATH = "scan_image_path";

    public static final String SCAN_CODE_RESULT_EXTRA = "scan_code_result_extra";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String path = intent.getStringExtra(EXTRA_IMAGE_PATH);
        if (path == null && intent.getData() != null) {
            path = intent.getData().getPath();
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
     * The text of the first code found in the picture, or null.
     */
    private static String decode(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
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
