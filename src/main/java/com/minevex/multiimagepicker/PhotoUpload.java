/*
 * Wraps one picked image URI as a parcelable selection and turns it into thumbnail or upload
 * bitmaps. A static cache gives out one instance per URI, and equality and hashing both go through
 * that URI. Each bitmap path decodes (or fetches a MediaStore micro thumbnail for content URIs)
 * and then rotates by an orientation. That orientation comes from the MediaStore ORIENTATION
 * column for content URIs or from EXIF data for file URIs. Decoding reads the bounds first, then
 * picks a power-of-two sample size before the real decode.
 */
package com.minevex.multiimagepicker;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.lightbox.android.photoprocessing.utils.MediaUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class PhotoUpload implements Parcelable {

    /**
     * Keyed by URI and only ever added to in this class, so every instance created through
     * getSelection stays reachable for the life of the process.
     */
    private static final HashMap<Uri, PhotoUpload> SELECTION_CACHE = new HashMap<Uri, PhotoUpload>();

    /**
     * Repeated calls with an equal URI return the very same object, so state kept on a selection
     * is shared by all callers.
     */
    public static PhotoUpload getSelection(Uri uri) {
        PhotoUpload selection = SELECTION_CACHE.get(uri);
        if (selection == null) {
            selection = new PhotoUpload(uri);
            SELECTION_CACHE.put(uri, selection);
        }
        return selection;
    }

    // handle the images from album
    public static PhotoUpload getSelection(Uri baseUri, long id) {
        // Appends the id as the last path segment, e.g. a base ending in media plus 42 gives
        // media/42; getThumbnailImageFromMediaStore later parses that segment back as a long.
        return getSelection(Uri.withAppendedPath(baseUri, String.valueOf(id)));
    }

    private Uri mFullUri;

    private String mFullUriString;

    /**
     * Leaves both fields null, so getOriginalPhotoUri returns null until something sets them.
     */
    PhotoUpload() {

    }

    public PhotoUpload(Uri fullUri) {
        mFullUri = fullUri;
        mFullUriString = fullUri.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof PhotoUpload) {
            return getOriginalPhotoUri().equals(((PhotoUpload) o).getOriginalPhotoUri());
        }
        return false;
    }

    public int getExifRotation(Context context) {
        return getOrientationFromContentUri(context.getContentResolver(),getOriginalPhotoUri());
    }

    /**
     * Rebuilds the Uri lazily when only the string form is present, for example after a parcel
     * carried a null Uri.
     */
    public Uri getOriginalPhotoUri() {
        if (mFullUri == null && !TextUtils.isEmpty(mFullUriString)) {
            mFullUri = Uri.parse(mFullUriString);
        }
        return mFullUri;
    }

    public Bitmap getThumbnailImage(Context context, float TargetSize) {
        Bitmap image = null;
        // Content URIs use the MediaStore micro thumbnail and ignore TargetSize; every other
        // scheme is decoded near TargetSize and then rotated.
        if (("content").equals(getOriginalPhotoUri().getScheme())) {
            image = getThumbnailImageFromMediaStore(context);
        } else {
            try {
                Bitmap fullImg = decodeImage(context.getContentResolver(),
                        getOriginalPhotoUri(), TargetSize);
                image = rotate(fullImg, getExifRotation(context));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return image;
    }

    public String getThumbnailImageKey() {
        return "thumb_" + getOriginalPhotoUri();
    }

    public int getTotalRotation(Context context) {
        // Keeps positive angles below 360, e.g. 450 becomes 90.
        return getExifRotation(context) % 360;
    }

    @Override
    public int hashCode() {
        return getOriginalPhotoUri().hashCode();
    }

    /**
     * The base class needs no processing, and processBitmap hands back the same bitmap whatever
     * preview or clone say.
     */
    public boolean requiresProcessing(boolean preview) {
        return false;
    }

    public Bitmap processBitmap(Bitmap image, boolean preview, boolean clone) {
        return image;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        return sb.toString();
    }

    private Bitmap getThumbnailImageFromMediaStore(Context context) {
        context.getResources();
        Bitmap b = null;

        try {
            // The last path segment must be a numeric id; a parse or lookup failure falls into the
            // catch below and yields null.
            long id = Long.parseLong(getOriginalPhotoUri().getLastPathSegment());
            b = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), id,
                    MediaStore.Images.Thumbnails.MICRO_KIND, null);
            b = rotate(b, getExifRotation(context));
        } catch (Exception e) {
            // thumbnail not available
        }
        return b;
    }

    public Bitmap getUploadImage(Context context, UploadQuality quality) {
        return getUploadImageNative(context, quality);
    }

    private Bitmap getUploadImageNative(Context context, UploadQuality quality) {
        Bitmap b = null;
        Bitmap fullImg;
        try {
            fullImg = decodeImage(context.getContentResolver(), getOriginalPhotoUri(),
                    quality.getMaxDimension());
            // A null decode, such as after a SecurityException, skips rotation and is returned as
            // null.
            b = fullImg == null ? null : rotate(fullImg, getExifRotation(context));
        } catch (IOException e) {

            e.printStackTrace();
        }
        return b;
    }

    /**
     * Reads in the same order writeToParcel writes: the string first, then the Uri.
     */
    public PhotoUpload(Parcel in) {
        mFullUriString = in.readString();
        mFullUri = in.readParcelable(Uri.class.getClassLoader());
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mFullUriString);
        dest.writeParcelable(mFullUri, flags);
    }

    public static final transient Parcelable.Creator<PhotoUpload> CREATOR = new Parcelable.Creator<PhotoUpload>() {
        public PhotoUpload createFromParcel(Parcel in) {
            return new PhotoUpload(in);
        }

        public PhotoUpload[] newArray(int size) {
            return new PhotoUpload[size];
        }
    };

    public Bitmap decodeImage(ContentResolver resolver, Uri uri, float MAX_DIM)
            throws FileNotFoundException {
        Bitmap returnBmp;
        BitmapFactory.Options args = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight and allocates no pixels, so the size is
        // known before choosing a sample size.
        args.inJustDecodeBounds = true;

        try {
            decodeAndClose(resolver.openInputStream(uri), args);
        } catch (SecurityException se) {
            se.printStackTrace();
            return null;
        }

        float origWidth = args.outWidth;
        float origHeight = args.outHeight;

        args.inJustDecodeBounds = false;
        args.inScaled = false;

        args.inPurgeable = true;
        args.inInputShareable = true;

        args.inDither = true;
        // RGB_565 uses 2 bytes per pixel instead of 4, halving memory at the cost of alpha.
        args.inPreferredConfig = Bitmap.Config.RGB_565;

        float trueWidth = MAX_DIM, trueHeight = MAX_DIM;
        float ratio = origWidth / origHeight;
        // very wide or very tall images are not downsampled
        if (ratio > 5 || ratio < .2) {
            // Raising the limits to Integer.MAX_VALUE makes the size test below false, so images
            // with a ratio above 5:1 are decoded at full size.
            trueWidth = Integer.MAX_VALUE;
            trueHeight = Integer.MAX_VALUE;
        }

        if (origWidth > trueWidth || origHeight > trueHeight) {
            int sampleSize = 1;
            float tmpWidth = origWidth, tmpHeight = origHeight;

            // Halves until neither side can halve again and stay at least MAX_DIM. For 4000x3000
            // with MAX_DIM 1000 it goes 2000x1500 (sample 2), then 1000x750 (sample 4), then
            // stops, since 500 and 375 are both below 1000.
            while ((tmpWidth / 2 >= MAX_DIM || tmpHeight / 2 >= MAX_DIM)) {
                tmpWidth /= 2;
                tmpHeight /= 2;
                sampleSize *= 2;
            }

            args.inSampleSize = sampleSize;
            returnBmp = decodeAndClose(resolver.openInputStream(uri), args);
        } else {
            // Small images are decoded with the default sample size of 1.
            returnBmp = decodeAndClose(resolver.openInputStream(uri), args);
        }

        return returnBmp;
    }

    /**
     * The stream is closed in the finally block even when decoding throws, and any close failure
     * is swallowed.
     */
    private static Bitmap decodeAndClose(InputStream in, BitmapFactory.Options args) {
        try {
            return BitmapFactory.decodeStream(in, null, args);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    /**
     * Only 90 and 270 swap width and height. The input bitmap is recycled when a rotation happens,
     * so callers must use only the returned bitmap; multiples of 360 return the input unchanged.
     */
    public static Bitmap rotate(Bitmap b, int degrees) {
        if (degrees % 360 != 0) {
            boolean swap = degrees == 90 || degrees == 270;
            int width = b.getWidth();
            int height = b.getHeight();
            int drawWidth = swap ? height : width;
            int drawHeight = swap ? width : height;
            Bitmap b2 = Bitmap.createBitmap(drawWidth, drawHeight, b.getConfig());
            Canvas canvas = new Canvas(b2);
            Matrix m = new Matrix();
            // Centres the source on the new canvas before rotating about its middle. For 400x300
            // at 90 degrees the canvas is 300x400, the shift is (-50, 50) and the pivot is (150,
            // 200).
            m.preTranslate((drawWidth - width) / 2f, (drawHeight - height) / 2f);
            m.postRotate(degrees, b2.getWidth() / 2f, b2.getHeight() / 2);
            canvas.drawBitmap(b, m, null);
            b.recycle();
            b = b2;
        }
        return b;
    }

    /**
     * Content URIs read the ORIENTATION column of the first row, and file URIs read EXIF from the
     * path. Any other scheme, a null cursor or an empty cursor yields 0.
     */
    public static int getOrientationFromContentUri(ContentResolver contentResolver, Uri contentUri) {
        int returnValue = 0;
        if ("content".equals(contentUri.getScheme())) {
            String[] proj = {
                    MediaStore.Images.ImageColumns.ORIENTATION
            };
            Cursor cursor = contentResolver.query(contentUri, proj, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.ORIENTATION);
                    returnValue = cursor.getInt(columnIndex);
                }
                cursor.close();
            }
        } else if ("file".equals(contentUri.getScheme())) {
            returnValue = MediaUtils.getExifOrientation(contentUri.getPath());
        }

        return returnValue;
    }
}
