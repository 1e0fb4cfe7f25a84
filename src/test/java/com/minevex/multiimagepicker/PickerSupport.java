package com.minevex.multiimagepicker;

import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.GridView;

import com.minevex.qiwei.R;
import com.minevex.qiwei.SignedIn;
import com.minevex.qiwei.activity.ShowOriginalImageViewActivity;
import com.minevex.qiwei.stub.AppHost;
import com.minevex.qiwei.stub.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.FakeMediaProvider;

/**
 * For the picker and camera tests: the device's gallery (Robolectric's media store), the circle
 * composer's picker, and the images the composer then holds.
 */
public final class PickerSupport {

    private PickerSupport() {
    }

    /** The device's media store, empty. */
    public static void emptyGallery() {
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
    }

    /** An 80x60 JPEG in the device's gallery (its media store row and its file); the file's path. */
    public static String galleryImage(String name) throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/Camera");
        Uri row = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Cursor c = resolver.query(row, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        c.moveToFirst();
        String path = c.getString(0);
        c.close();
        new File(path).getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(path);
        Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return path;
    }

    /** Staff 10001's circle composer (the circle tab's "+") and the picker its add item opens. */
    public static void openComposerPicker(AppHost host, StubServer server) throws Exception {
        SignedIn.start(host, server, "10001");
        host.click("tab2");
        host.click("menuTextAwe2");
        tapComposerImage(host, 0);
    }

    /** Taps the composer's image (or add item) at index. */
    public static void tapComposerImage(AppHost host, int index) throws Exception {
        ViewGroup rows = (ViewGroup) host.view("selectedImageContainer");
        ViewGroup row = (ViewGroup) rows.getChildAt(index / 3);
        row.getChildAt(index % 3).findViewById(R.id.imgQueue).performClick();
        host.step();
    }

    /** The picker's grid once it shows the camera cell and count images. */
    public static GridView grid(AppHost host, final int count) throws Exception {
        final GridView grid = (GridView) host.view("gridView");
        assertTrue(host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return grid.getAdapter().getCount() == count + 1 && grid.getChildCount() == count + 1;
            }
        }, 10000));
        return grid;
    }

    /** The images the composer holds, as its viewer gets them when the first one is tapped. */
    public static String[] composerImages(AppHost host) throws Exception {
        host.hold(ShowOriginalImageViewActivity.class.getName());
        tapComposerImage(host, 0);
        List<android.content.Intent> held = host.held();
        return held.get(held.size() - 1).getStringArrayExtra(ShowOriginalImageViewActivity.IMAGE_ARRAY_EXTRA);
    }
}
