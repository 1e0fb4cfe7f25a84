// Stands in for MediaUtils of the Lightbox photo-processing library (com.lightbox.android
// .photoprocessing), which no registry serves: only the member PhotoUpload calls.
package com.lightbox.android.photoprocessing.utils;

import android.media.ExifInterface;

import java.io.IOException;

public class MediaUtils {

    /**
     * Clockwise rotation in degrees (0, 90, 180 or 270) that the picture's EXIF orientation asks
     * for; 0 when it has none or cannot be read.
     */
    public static int getExifOrientation(String filepath) {
        try {
            ExifInterface exif = new ExifInterface(filepath);
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
