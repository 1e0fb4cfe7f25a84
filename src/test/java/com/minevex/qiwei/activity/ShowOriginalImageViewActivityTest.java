/*
 * Exercises ShowOriginalImageViewActivity, the full-screen viewer, with Robolectric's native
 * graphics mode, so bitmaps are really encoded and decoded. Pictures uploaded to the StubServer
 * are opened through openMenu. openMenu launches the viewer on one address, waits until an
 * ImageFragment holds the loaded bitmap, and opens the operation menu; tapButton then presses menu
 * entries by their visible titles. The tests cover save, open in browser, QR recognition,
 * forwarding and sharing to the circle from the menu. They also cover delete mode, both from the
 * circle composer and launched directly with three images. setUp empties the picker's gallery so
 * saved or picked images from earlier tests do not show up.
 */
package com.minevex.qiwei.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.minevex.multiimagepicker.PickerSupport;
import com.minevex.qiwei.SignedIn;
import com.minevex.qiwei.stub.AppHost;
import com.minevex.qiwei.stub.PublicationApi;
import com.minevex.qiwei.stub.StubServer;
import com.minevex.qiwei.utils.Tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The full-screen image viewer, as a chat and the circle composer open it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowOriginalImageViewActivityTest {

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
     * Fails the test if the condition does not hold within 30000, instead of returning false.
     */
    private void waitFor(BooleanSupplier condition) throws Exception {
        assertTrue(host.waitUntil(condition, 30000));
    }

    /**
     * The viewer over one picture, as its caller (comeIn, or none as the circle) starts it; once the
     * picture shows, its menu opened.
     */
    private void openMenu(String picture, String comeIn) throws Exception {
        // The viewer gets a one-element address array, starts at index 0 and has an empty corp id.
        // comeIn names the calling screen; null means no caller name is sent.
        Intent intent = new Intent(host.top(), ShowOriginalImageViewActivity.class);
        intent.putExtra(ShowOriginalImageViewActivity.IMAGE_ARRAY_EXTRA, new String[]{picture});
        intent.putExtra(ShowOriginalImageViewActivity.CURRENT_CLICK_IMAGE, 0);
        intent.putExtra(ShowOriginalImageViewActivity.CURRENT_CORP_ID, "");
        intent.putExtra(ShowOriginalImageViewActivity.COME_IN_ACTIVITY, comeIn);
        final FragmentActivity viewer = (FragmentActivity) host.launch(intent);
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // The menu is opened only once some ImageFragment reports a non-null bitmap, so
                // the actions act on a loaded picture.
                for (Fragment f : viewer.getSupportFragmentManager().getFragments()) {
                    if (f instanceof ImageFragment && ((ImageFragment) f).getCurbitMap() != null) {
                        return true;
                    }
                }
                return false;
            }
        });
        host.click("image_opreate_btn");
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return host.view("image_opreate_container").getVisibility() == View.VISIBLE;
            }
        });
    }

    /** A plain picture (no QR code) uploaded to the stand-in; its address. */
    private String uploadPicture() throws Exception {
        // Makes a blank 40x30 ARGB_8888 bitmap, encodes it as PNG (the quality argument has no
        // effect on PNG), uploads it as photo.png and returns its address on the server.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        return WorkflowSupport.upload(server, "photo.png", png.toByteArray());
    }

    /** Taps the menu button titled text (its title is a view inside the clickable button). */
    private void tapButton(String text) throws Exception {
        // withText finds the title view. The loop then climbs parents until it reaches the view
        // that has a click listener. If no view has the text, v is null and the loop throws
        // NullPointerException, failing the test.
        View v = withText(host.view("image_opreate_container"), text);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        host.step();
    }

    /**
     * Depth-first search that checks a view before its children, in child order, and returns the
     * first TextView whose text equals text, or null.
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A chat's picture (its address on the server) holding a QR code of a publication page: shown
     * full screen, saved to the gallery, its code offered to the browsers of a phone without the
     * stock one, and read and opened in the web page viewer.
     */
    @Test
    public void chatPictureIsSavedAndItsQrCodeOpened() throws Exception {
        // Publishes a page for corp 7001, builds its public URL from the returned id, and uploads
        // a picture of a QR code for that URL under the name poster.png.
        String paper = PublicationApi.publish(server.state(), "7001", 90001, 22, "第三季度简报", "本季度销售额增长。",
                server.root() + "web/img/q3.png", null);
        String page = server.root() + "web/publication/" + paper;
        String picture = WorkflowSupport.upload(server, "poster.png",
                Files.readAllBytes(Paths.get(PublicationSupport.qrPicture(page))));
        SignedIn.start(host, server, "10001");
        openMenu(picture, "ChatActivity");
        // The QR action row is visible, so the viewer found a code in the picture.
        assertEquals(View.VISIBLE, host.view("qrcode_horizontalScrollView").getVisibility());

        tapButton("保存");
        // The gallery path is built from the uploaded file name, and the toast reports that same
        // path.
        String saved = Tools.getQiweiGalleryPath("poster.png");
        assertEquals("图片已保存到：" + saved, ShadowToast.getTextOfLatestToast());
        assertTrue(new File(saved).length() > 0);

        // a phone without the stock browser: the page is offered to the apps that view it
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo chooser = new ResolveInfo();
        chooser.activityInfo = new ActivityInfo();
        chooser.activityInfo.packageName = "android";
        chooser.activityInfo.name = "ChooserActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), chooser);
        tapButton("浏览器打开");
        // The last intent in host.held() is the chooser; the intent it offers, in EXTRA_INTENT,
        // views the publication URL.
        Intent offered = host.held().get(host.held().size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(page, offered.getDataString());

        tapButton("识别二维码");
        assertTrue(host.top() instanceof PublishItemDetailActivity);
        // Recognizing the code opens the publication detail screen with the decoded URL.
        assertEquals(page, host.top().getIntent().getStringExtra(PublishItemDetailActivity.ACTION_EXTRA_OBJECT_URL));
    }

    /** The circle composer's picked images in delete mode: one deleted, the other goes back. */
    @Test
    public void imageDeletedInTheViewerLeavesTheComposer() throws Exception {
        PickerSupport.galleryImage("a.jpg");
        PickerSupport.galleryImage("b.jpg");
        PickerSupport.openComposerPicker(host, server);
        // kept is taken before picking; of the two children whose checkmarks are tapped, the one
        // at position 2 should be the one left in the composer after the deletion.
        GridView grid = PickerSupport.grid(host, 2);
        String kept = (String) grid.getAdapter().getItem(2);
        grid.getChildAt(1).findViewById(com.minevex.qiwei.R.id.checkmark).performClick();
        grid.getChildAt(2).findViewById(com.minevex.qiwei.R.id.checkmark).performClick();
        host.click("nextStepTextView");

        // The composer opens the viewer on its first image with the delete button visible.
        PickerSupport.tapComposerImage(host, 0);
        assertTrue(host.top() instanceof ShowOriginalImageViewActivity);
        assertEquals(View.VISIBLE, host.view("image_del_btn").getVisibility());
        host.click("image_del_btn");
        ((AlertDialog) host.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.step();
        // Back is sent as a key event, so the viewer can hand the remaining images back to the
        // composer as it closes.
        host.top().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.step();
        assertTrue(host.top() instanceof CreateMutlimediaCircleActivity);
        assertArrayEquals(new String[]{"file:///" + kept}, PickerSupport.composerImages(host));
    }

    /** Two images deleted one after the other: the one left keeps its own thumbnail. */
    @Test
    public void secondDeletionKeepsTheThumbnailsOfTheImagesLeft() throws Exception {
        // Launched directly with three images, their origin paths and delete mode on; the same
        // first page is deleted twice.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowOriginalImageViewActivity.class);
        intent.putExtra(ShowOriginalImageViewActivity.IMAGE_ARRAY_EXTRA, new String[]{"/p/a.jpg", "/p/b.jpg", "/p/c.jpg"});
        intent.putExtra(ShowOriginalImageViewActivity.IMAGE_ARRAY_EXTRA_ORIGIN, new String[]{"/p/a.qivI", "/p/b.qivI", "/p/c.qivI"});
        intent.putExtra(ShowOriginalImageViewActivity.EXTRA_SHOW_DELETE_BUTTON, true);
        FragmentActivity viewer = (FragmentActivity) host.launch(intent);
        for (int i = 0; i < 2; i++) {
            host.click("image_del_btn");
            ((AlertDialog) host.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            host.step();
        }
        int shown = 0;
        for (Fragment f : viewer.getSupportFragmentManager().getFragments()) {
            if (f instanceof ImageFragment) {
                // The one remaining fragment gets both arrays cut down to the last image. Its
                // thumbnail name is its origin path with "_t" added before the extension:
                // "/p/c.qivI" becomes "/p/c_t.qivI".
                assertArrayEquals(new String[]{"/p/c.jpg"}, f.getArguments().getStringArray("images"));
                assertArrayEquals(new String[]{"/p/c_t.qivI"}, f.getArguments().getStringArray("originminiimgs"));
                shown++;
            }
        }
        assertEquals(1, shown);
    }

    /** Forwarded from the viewer, the picture goes to the staff picked in the search as a picture message. */
    @Test
    public void forwardedPictureIsSentToThePickedStaff() throws Exception {
        final String picture = uploadPicture();
        ContactSupport.signIn(host, server, "10001");
        // null is passed as comeIn, so the menu is opened without a caller name.
        openMenu(picture, null);
        tapButton("转发");
        ListView list = (ListView) host.top().findViewById(android.R.id.list);
        assertTrue(ContactSupport.waitForRow(host, list, "周明远"));
        ContactSupport.clickRow(host, list, "周明远");
        host.click("chooseButton");
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Locks server.state() while iterating its messages. Type 2 with info.url equal to
                // the upload is the picture message, and the wait ends true only once it was
                // addressed to 10002.
                synchronized (server.state()) {
                    for (JsonObject m : server.state().messages) {
                        if (m.get("type").getAsInt() == 2 && picture.equals(m.getAsJsonObject("info").get("url").getAsString())) {
                            return "10002".equals(m.get("to").getAsString());
                        }
                    }
                }
                return false;
            }
        });
        assertTrue(host.top() instanceof ChatActivity);
    }

    /** Shared to the circle, the picture waits in the composer and is posted with it. */
    @Test
    public void pictureSharedToTheCircleIsPosted() throws Exception {
        String picture = uploadPicture();
        ContactSupport.signIn(host, server, "10001");
        openMenu(picture, null);
        tapButton("圈子");
        final Activity composer = host.top();
        assertTrue(composer instanceof CreateMutlimediaCircleActivity);
        assertArrayEquals(new String[]{picture}, PickerSupport.composerImages(host));
        // Sending closes the composer. The post is then read as 10002 sees corp 7001's circle, and
        // its first image must be the shared address.
        CircleSupport.tap(host, "发送");
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return composer.isDestroyed();
            }
        });
        JsonObject post = CircleSupport.postsSeenBy(server, "10002", "7001").getAsJsonArray("posts").get(0).getAsJsonObject();
        assertEquals(picture, post.getAsJsonObject("content").getAsJsonArray("images").get(0).getAsString());
    }
}
