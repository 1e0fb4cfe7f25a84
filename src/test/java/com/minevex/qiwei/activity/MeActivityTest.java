/*
 * Exercises the settings page (MeActivity) as reached from the main screen after signing in as
 * staff 10001. The tests cover profile edits, the phone change, the SMS and hotline intents,
 * logging out, the test buttons, do-not-disturb, crash logs and avatars. One StubServer serves the
 * class and is reset before each test. The tests check results on the screen, in the server's
 * state and log, and in the local database or settings. Screens outside the app are held, so their
 * start intents can be read from host.held() in the order they were started. tearDown resets the
 * static QiWei.BaseUrl, which one test switches.
 */
package com.minevex.qiwei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.minevex.multiimagepicker.MultiImagePickerActivity;
import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.R;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.SignedIn;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.stub.AppHost;
import com.minevex.qiwei.stub.StubServer;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.RoundedLogoView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MeActivityTest {

    private static StubServer server;
    private AppHost host;
    /**
     * Taken at construction, so each test instance holds the application Robolectric set up for
     * that test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @Before
    public void setUp() throws Exception {
        server.reset();
        host = new AppHost(server);
    }

    @After
    public void tearDown() {
        // BaseUrl is a static field, so a switch to the test server would otherwise carry into the
        // following tests.
        QiWei.BaseUrl = QiWei.FORMAL_BASE_URL;
        host.close();
    }

    /** MeActivity as the main screen's settings button opens it, for staff 10001. */
    private MeActivity me() throws Exception {
        // Opens settings the way a user does: sign in, switch to tab1, then press that tab's
        // second toolbar button.
        SignedIn.start(host, server, "10001");
        host.click("tab1");
        host.click("menuTextAwe2");
        // Lets the host settle before the top activity is taken, so the cast reads the settings
        // screen once it is on top.
        host.settle(500, 10000);
        return (MeActivity) host.top();
    }

    /**
     * Every wait in this class shares the same 15000 ms limit.
     */
    private boolean until(BooleanSupplier cond) throws Exception {
        return host.waitUntil(cond, 15000);
    }

    /**
     * Returns null when no AlertDialog is up, so the "equals" checks against it stay false and the
     * polling continues.
     */
    private String dialogMessage() {
        return host.dialog() instanceof AlertDialog
                ? String.valueOf(shadowOf((AlertDialog) host.dialog()).getMessage()) : null;
    }

    private String text(String idName) {
        return ((TextView) host.view(idName)).getText().toString();
    }

    /**
     * A new signature and a new avatar (picked, cropped, uploaded) are set on the
     * server and shown; the staff's next sync brings them.
     */
    @Test
    public void profileSignatureAndAvatarAreSet() throws Exception {
        // The image picker is held. Its result is delivered by hand below with receiveResult.
        host.hold(MultiImagePickerActivity.class.getName());
        final MeActivity me = me();
        host.click("setting_signature_linear");
        ((EditText) host.view("groupchatTitle")).setText("把每件事做好");
        ((AlertDialog) host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The signature is saved through the server and then shown, so the text is polled for
        // rather than read at once.
        assertTrue(until(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return "把每件事做好".equals(text("me_signatureTextView"));
            }
        }));
        assertEquals("把每件事做好", server.state().users.get("10001").info.get("signature").getAsString());

        host.click("setting_logo_linear");
        // Writes a real 60×60 JPEG into the cache directory, so the picked path refers to an
        // existing image file.
        File picked = new File(app.getCacheDir(), "me.jpg");
        FileOutputStream out = new FileOutputStream(picked);
        Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        Bundle images = new Bundle();
        images.putStringArrayList("IMAGE_SELECT_EXTRA", new ArrayList<String>(Arrays.asList(picked.getPath())));
        // Answers the held picker intent (held index 0) with a one-path list under
        // IMAGE_SELECT_EXTRA, as a picker would. step() then lets the crop request be started.
        shadowOf(me).receiveResult(host.held().get(0), Activity.RESULT_OK, new Intent().putExtras(images));
        host.step();
        // The crop request is the second held intent, after the picker's.
        Intent crop = host.held().get(1);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The cropped image comes back as a 200×200 bitmap in the "data" extra.
        shadowOf(me).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
        assertTrue(until(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // A gravatar starting with the server's root shows the upload reached the
                // StubServer and the profile was updated to the uploaded address.
                return server.state().users.get("10001").info.get("gravatar").getAsString().startsWith(server.root());
            }
        }));

        // A sync is started so that the local staff record picks up the signature from the server.
        app.startService(new Intent("sync_message_now").setClass(app, com.minevex.qiwei.service.SyncService.class));
        assertTrue(until(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return "把每件事做好".equals(new ContactAO(ProviderFactory.getConn()).getStaffById("10001").getSignature());
            }
        }));
    }

    /**
     * A phone another account has is refused by the server, and so is a wrong code; the code
     * sent to a free one moves my account to it, shown on my page and on the server.
     */
    @Test
    public void phoneNumberIsChanged() throws Exception {
        me();
        host.click("settingPhoneNumberContainer");
        assertTrue(host.top() instanceof UpdatePhoneActivity);
        // This number already belongs to another account, so the server refuses it.
        host.type("loginAuthEditText", "13800000002");
        host.click("authButton");
        assertTrue(until(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return "手机号码已存在，请更换".equals(dialogMessage());
            }
        }));
        host.dialog().dismiss();

        host.type("loginAuthEditText", "13900000008");
        host.click("authButton");
        assertTrue(until(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // The server records a code for the number, and the code field appears once the
                // request succeeds.
                return server.state().code("13900000008") != null && host.view("veifyCodeEditText").isShown();
            }
        }));
        String code = server.state().code("13900000008");
        // Derives a wrong code that is always different from the right one. For example, "123456"
        // gives "123457", and "999999" wraps to "000000". The digits are padded back to six.
        host.type("veifyCodeEditText", String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
        assertTrue(until(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return "验证码错误".equals(dialogMessage());
            }
        }));
        // The server log line shows the refusal came from the server's wrong-code answer (1503),
        // not from a local check.
        assertTrue(server.log().contains("POST user/updatePhone (user 10001) -> 1503 wrong_code"));
        host.dialog().dismiss();

        // Typing the right code is enough. No button is pressed before the screen returns to
        // MeActivity.
        host.type("veifyCodeEditText", code);
        assertTrue(host.waitForTop(MeActivity.class, 15000));
        assertEquals("13900000008", text("phoneTextView"));
        assertEquals("13900000008", server.state().users.get("10001").info.get("phone").getAsString());
    }

    /** The recommendation SMS carries the server's text; the hotline is dialled. */
    @Test
    public void recommendBySmsAndCallTheHotline() throws Exception {
        me();
        host.click("setting_recommend_linear");
        assertTrue(until(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // The SMS intent appears only after the app has asked the server, so the test
                // waits for the first held intent.
                return !host.held().isEmpty();
            }
        }));
        Intent sms = host.held().get(0);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The body contains the StubServer's root, which shows its text came from the server.
        assertTrue(sms.getStringExtra("sms_body").contains(server.root()));

        host.click("setting_contact_linear");
        ((AlertDialog) host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.step();
        Intent dial = host.held().get(1);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + app.getString(R.string.tel_phone), dial.getDataString());
    }

    /** Logging out wipes the local data and settings and goes back to log-in. */
    @Test
    public void logOutWipesLocalData() throws Exception {
        me();
        // Log-out is found by the button's text, not by an id.
        host.clickText("退出登录");
        assertTrue(host.waitForTop(AuthActivty.class, 15000));
        // An empty token and no local corps show the settings and the database were wiped.
        assertTrue(TextUtils.isEmpty(ProviderFactory.getRegProvider().getString("token")));
        assertEquals(0, new ContactAO(ProviderFactory.getConn()).getCorpList().size());
    }

    /**
     * The test buttons: the test server takes the requests (and the formal one again),
     * a forced full sync, a QR code, the service agreement page, a copy of the database.
     */
    @Test
    public void testButtonsDoTheirWork() throws Exception {
        host.hold(PublishItemDetailActivity.class.getName());
        final MeActivity me = me();
        host.clickText("连接测试服务器");
        assertEquals(QiWei.TEST_BASE_URL, QiWei.BaseUrl);
        // Remembers the log length so that only requests made after this point are searched.
        final int before = server.log().size();
        host.clickText("收取消息");
        assertTrue(until(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Both conditions are needed: a receive time is stored, and a message/receive
                // request appears among the new log lines.
                return ProviderFactory.getRegProvider().getLong("lastReceiveMessage", 0) > 0
                        && server.log().subList(before, server.log().size()).toString().contains("message/receive");
            }
        }));
        host.clickText("连接正式服务器");
        assertEquals(QiWei.FORMAL_BASE_URL, QiWei.BaseUrl);

        host.clickText("生成二维码");
        // A generated QR code leaves a BitmapDrawable in the image view.
        assertTrue(((ImageView) me.findViewById(R.id.qrImageView)).getDrawable() instanceof BitmapDrawable);
        host.clickText("服务协议");
        // The agreement page is held, so its address is read from the intent.
        assertEquals(QiWei.PactWebUrl, host.held().get(0).getStringExtra(PublishItemDetailActivity.ACTION_EXTRA_OBJECT_URL));
        // The page is also fetched over HTTP to check it is the agreement page.
        assertTrue(MarketScreens.page(QiWei.PactWebUrl).contains("<title>服务协议</title>"));
        host.clickText("复制数据库");
        // A non-empty qiwei.db in the cached folder shows the database was copied.
        assertTrue(new File(Tools.getCachedFolder(), "qiwei.db").length() > 0);
    }

    /**
     * Do-not-disturb is set from my page and kept by the server: a full sync after the
     * local setting is lost brings it back.
     */
    @Test
    public void doNotDisturbIsSetAndComesBack() throws Exception {
        me();
        host.click("setting_disturb_linear");
        assertTrue(host.top() instanceof DisturbSettingsActivity);
        // Checking the box and saving sets the segment that is then shown as 22:00 to 7:00.
        host.click("disturbCheckbox");
        host.click("saveDisturbSettingButton");
        assertTrue(host.waitForTop(MeActivity.class, 15000));
        assertEquals("从 22:00 至 7:00", text("disturbSegment"));

        final RegProvider reg = ProviderFactory.getRegProvider();
        // Removes the three keys the setting is stored under, under their names as they stand, so
        // only the server's copy is left to restore them.
        reg.remove("setting_disturb_segment");
        reg.remove("disturb_start");
        reg.remove("dsturb_end");
        host.clickText("收取消息");
        assertTrue(until(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // disturb_start is null until the sync rewrites it, so the test waits on that key
                // and then checks all three values.
                return reg.getString("disturb_start") != null;
            }
        }));
        assertEquals(1, reg.getLong("setting_disturb_segment", 0));
        assertEquals("22:00", reg.getString("disturb_start"));
        assertEquals("7:00", reg.getString("dsturb_end"));
    }

    /**
     * Through the crash button of my page's test buttons: a crash is kept as a crash log and
     * uploaded; the uploaded log is removed.
     */
    @Test
    public void crashIsLoggedAndUploaded() throws Exception {
        final MeActivity me = me();
        // The system's own crash handling (which ends the process) is left out here.
        Field system = com.minevex.qiwei.Application.class.getDeclaredField("systemHandler");
        system.setAccessible(true);
        system.set(app, null);
        // The crash runs on its own thread so that its uncaught exception reaches the app's crash
        // handling instead of failing the test thread. join() waits for that thread to end.
        Thread crashing = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    me.onCrashButtonClicked(null);
                } catch (RuntimeException e) {
                    throw e;
                } catch (Throwable e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        crashing.start();
        crashing.join();
        final File logs = new File(app.getCacheDir(), "crashCache");
        assertTrue(until(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Success needs both a crash report in the server log for that number and an empty
                // crashCache directory, which shows the uploaded log was deleted.
                return server.log().toString().contains("crash report from 13800000001")
                        && logs.list() != null && logs.list().length == 0;
            }
        }));
    }

    /** The avatar of a Latin name ending in a dot shows its first letter. */
    @Test
    public void avatarOfANameEndingInADot() throws Exception {
        // Set on the server before sign-in, so the first sync brings this name.
        server.state().users.get("10001").info.addProperty("name", "Lin.");
        me();
        assertEquals("L", ((TextView) host.view("staffImageView").findViewById(R.id.logoRoundedTextView)).getText().toString());
    }

    /** A name avatar that gives way to an image by URL takes its border on the image. */
    @Test
    public void borderAfterANameAvatarGoesOnTheImage() {
        // Built directly, with no sign-in: a name avatar first, then an image by URL, then a
        // border colour. The colour must end up on the CircleImageView that shows the image.
        RoundedLogoView avatar = new RoundedLogoView(app);
        avatar.setLogoRoundedViewByGenderAndUid("林晓", 2, "10001");
        avatar.setLogoRoundedViewImageByUrl(server.root() + "logo.jpg", 0);
        avatar.setLogoRoundedViewBorderColor(Color.RED);
        assertEquals(Color.RED, ((CircleImageView) avatar.findViewById(R.id.logoRoundedImageView)).getBorderColor());
    }
}
