/*
 * Checks that the welcome page loads its intro URL, that the stub server serves it, and that the
 * activity closes only when a page starts at its close URL.
 */
package com.minevex.qiwei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.minevex.qiwei.stub.AppHost;
import com.minevex.qiwei.stub.StubServer;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WelcomePageActivityTest {

    private static StubServer server;
    private AppHost host;

    @BeforeClass
    public static void startServer() throws Exception {
        // One stub server serves every test in the class and is reset before each one.
        server = StubServer.start(0);
    }

    @Before
    public void setUp() throws Exception {
        server.reset();
        host = new AppHost(server);
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** The welcome page comes from the server and closes when it goes to qiv://welcome. */
    @Test
    public void welcomePageClosesOnItsCloseLink() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WelcomePageActivity welcome = (WelcomePageActivity) host.launch(new Intent(app, WelcomePageActivity.class));
        // The web view is read from the activity's field; the shadow records the last URL loaded
        // into it.
        String url = shadowOf(welcome.webView).getLastLoadedUrl();
        assertEquals(WelcomePageActivity.WELCOME_INTRO_URL, url);
        // A real HTTP request to the loaded URL returns 200, so the page comes from the stub
        // server.
        assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());

        // The web view client is called directly: a page starting at any other URL leaves the
        // activity open.
        shadowOf(welcome.webView).getWebViewClient().onPageStarted(welcome.webView, "https://elsewhere.example/", null);
        assertFalse(welcome.isFinishing());
        // Only a page start at the close URL finishes the activity, and it does so right away.
        shadowOf(welcome.webView).getWebViewClient().onPageStarted(welcome.webView, WelcomePageActivity.CLOSE_URL, null);
        assertTrue(welcome.isFinishing());
    }
}
