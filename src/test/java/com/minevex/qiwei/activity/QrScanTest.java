package com.minevex.qiwei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.dtr.zxing.activity.CaptureActivity;
import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.SignedIn;
import com.minevex.qiwei.stub.AppHost;
import com.minevex.qiwei.stub.PublicationApi;
import com.minevex.qiwei.stub.StubServer;
import com.minevex.qiwei.widget.ProgressWebView;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * A QR code held up to the scanner that the main screen's scan icon opens (the
 * CaptureActivity stand-in decodes the picture); a link is asked for with a HEAD request carrying
 * x-scan-action and opens as the stand-in answers it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrScanTest {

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
    }

    @After
    public void tearDown() {
        CaptureActivity.cameraPicture = null;
        host.close();
    }

    private void scan(String text) throws Exception {
        CaptureActivity.cameraPicture = PublicationSupport.qrPicture(text);
        host.click("toolBarBackAwe");
    }

    /** A scanned publication link is asked for (200) and opens in the web page viewer. */
    @Test
    public void scannedLinkOpensAsItsHeadAnswerSays() throws Exception {
        String paper = PublicationApi.publish(server.state(), "7001", 90001, 22, "第三季度简报", "本季度销售额增长。",
                server.root() + "web/img/q3.png", null);
        SignedIn.start(host, server, "10001");
        String url = server.root() + "web/publication/" + paper;
        scan(url);
        assertTrue(host.waitForTop(PublishItemDetailActivity.class, 20000));
        assertTrue(server.log().contains("HEAD web/publication/" + paper + " -> 200"));
        ProgressWebView web = (ProgressWebView) host.top().findViewById(R.id.webView1);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals(ProviderFactory.getRegProvider().getString("token"), shadowOf(web).getLastAdditionalHttpHeaders().get("x-user-token"));
    }

    /**
     * The web version's log-in code, scanned, is redirected to qiv://client/login/<code>;
     * confirmed on the phone, the browser is logged in as this staff. The same code a second time is
     * refused, and the screen says so and offers to scan again.
     */
    @Test
    public void scannedWebLoginCodeIsConfirmedOnThePhone() throws Exception {
        String page = (String) PublicationSupport.fetch(server.root() + "web/login", null)[1];
        String code = PublicationSupport.element(page, "code");
        MainActivity main = (MainActivity) SignedIn.start(host, server, "10001");
        scan(PublicationSupport.element(page, "qr"));
        assertTrue(host.waitForTop(QrLoginActivity.class, 20000));
        assertEquals(code, host.top().getIntent().getStringExtra(QrLoginActivity.QR_CODE_EXTRA));
        host.click("loginOkBtn");
        assertTrue(host.waitForTop(MainActivity.class, 20000));
        String state = (String) PublicationSupport.fetch(server.root() + "web/login/state?code=" + code, null)[1];
        assertEquals("confirmed", PublicationSupport.element(state, "state"));
        assertEquals("林晓", PublicationSupport.element(state, "user"));

        main.processQivUrl("qiv://client/login/" + code);
        assertTrue(host.waitForTop(QrLoginActivity.class, 20000));
        host.click("loginOkBtn");
        assertTrue(host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return ((TextView) host.view("loginOkBtn")).getText().toString().equals("重新扫码");
            }
        }, 20000));
        assertEquals("二维码已失效，请刷新网页后重新扫描", ((TextView) host.view("qrCodeValidatePromptTextView")).getText().toString());
    }
}
