/*
 * Drives the app's phone and SMS-code log-in through Robolectric against a local StubServer, which
 * the tests read back to check each step. The server starts once for the class and is reset before
 * each test. A fresh AppHost per test launches the app, types into and clicks views found by id
 * name, and waits on conditions. The host is told to hold MainActivity, and host.held() filling up
 * is how the last check sees the hand-off to the main screen.
 */
package com.minevex.qiwei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.stub.AppHost;
import com.minevex.qiwei.stub.StubServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AuthActivtyTest {

    /**
     * Number typed on the number page; the server keeps the code it last issued for it, read
     * through state().code(PHONE).
     */
    private static final String PHONE = "13800000001";
    /**
     * Id the server is expected to give this phone; checked against the token's owner, the stored
     * uid and the push binding.
     */
    private static final String USER_ID = "10001";

    private static StubServer server;
    private AppHost host;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port; one server serves every test in the class, so
        // it is static.
        server = StubServer.start(0);
    }

    @Before
    public void setUp() throws Exception {
        // The server is shared, so issued codes and its request log from the previous test are
        // cleared here.
        server.reset();
        host = new AppHost(server).hold("com.minevex.qiwei.activity.MainActivity");
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * The back key on the code page goes back to the number page and stops the countdown
     * to the voice code; a wrong SMS code is refused; the right one stores the token and the user, binds
     * push and goes on (the start-up screen syncs and opens the main screen).
     */
    @Test
    public void logInWithPhoneAndSmsCode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Starts the app through its launcher intent, as a home-screen tap would; step() then runs
        // the queued work so the first screen exists before top() is cast to AuthActivty.
        host.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        host.step();
        final AuthActivty auth = (AuthActivty) host.top();

        host.type("loginAuthEditText", PHONE);
        host.click("authButton");
        ((AlertDialog) host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // waitUntil returns false on timeout; both must hold within 10 s: the server has issued a
        // code and the code page is showing.
        assertTrue(host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return server.state().code(PHONE) != null && host.view("veifyCodeEditText").isShown();
            }
        }, 10000));

        // The back key leaves the code page as the back arrow does: the countdown to the voice code stops.
        auth.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(host.view("loginAuthEditText").isShown());
        final TextView remain = (TextView) host.view("voiceRemainSecondsHint");
        final String left = remain.getText().toString();
        // Snapshot of the countdown text; if it does not change within 1.5 s (waitUntil returns
        // false), the countdown is taken as stopped.
        assertFalse(host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return !left.equals(remain.getText().toString());
            }
        }, 1500));
        host.click("authButton");
        ((AlertDialog) host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Only the page is waited on here, because the server already held a code from the first
        // request and cannot signal the new one.
        assertTrue(host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return host.view("veifyCodeEditText").isShown();
            }
        }, 10000));
        String code = server.state().code(PHONE);

        // One more than the real code, wrapped to six digits: 123456 gives 123457, 999999 gives
        // 000000, and 41 gives 000041. Typing the code is all it takes; no button is clicked.
        host.type("veifyCodeEditText", String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
        final String wrongCode = app.getString(R.string.msg_verify_wrong_code);
        assertTrue(host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return host.dialog() instanceof AlertDialog
                        && wrongCode.equals(String.valueOf(shadowOf((AlertDialog) host.dialog()).getMessage()));
            }
        }, 10000));
        // The server's log records the refusal with its result code.
        assertTrue(server.log().contains("POST login/verifyCode -> 106 wrong_code"));
        RegProvider reg = ProviderFactory.getRegProvider();
        // A refused code must leave no token stored.
        assertTrue(TextUtils.isEmpty(reg.getString("token")));

        host.type("veifyCodeEditText", code);
        assertTrue(host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return auth.isDestroyed();
            }
        }, 15000));
        // The token the app stored must be one the server issued to USER_ID.
        assertEquals(USER_ID, server.state().userOfToken(reg.getString("token")));
        assertEquals(USER_ID, reg.getString("uid"));
        assertEquals("林晓", reg.getString("user_name"));
        // The device's push id must equal the deviceId the server recorded when push was bound for
        // this user.
        assertEquals(reg.getString("XinGe_Push_Id"), server.state().pushSign(USER_ID).get("deviceId").getAsString());
        assertTrue(host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return !host.held().isEmpty();
            }
        }, 15000));
    }

    /** The log-in prompt's agreement link shows the service agreement page in the viewer. */
    @Test
    public void agreementLinkShowsTheServiceAgreement() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        host.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        host.step();
        host.type("loginAuthEditText", PHONE);
        host.click("authButton");
        ((AlertDialog) host.dialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // The neutral button of the log-in prompt opens the agreement, shown in
        // PublishItemDetailActivity.
        assertTrue(host.waitForTop(PublishItemDetailActivity.class, 10000));
        String page = PanelSupport.shownPage(PanelSupport.webView(host.top()));
        // The page text is the assertion message, so a failure prints what was shown.
        assertTrue(page, page.contains("<title>服务协议</title>"));
    }
}
