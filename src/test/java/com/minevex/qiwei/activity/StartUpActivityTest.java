/*
 * Checks the launcher's first screen: with a stored cover file registered and no token saved, the
 * cover shows and the next step of the main looper moves to the log-in screen.
 */
package com.minevex.qiwei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.text.TextUtils;
import android.widget.ViewSwitcher;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.stub.AppHost;
import com.minevex.qiwei.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartUpActivityTest {

    private static StubServer server;
    private AppHost host;

    @BeforeClass
    public static void startServer() throws Exception {
        // One stub server serves every test in the class; setUp resets its state, so no test
        // depends on another's data.
        server = StubServer.start(0);
    }

    @Before
    public void setUp() throws Exception {
        server.reset();
        // Each test gets a fresh host, which tearDown closes again.
        host = new AppHost(server);
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** The launcher shows the stored cover, then, with no token, the log-in screen. */
    @Test
    public void launchShowsCoverThenLogInWithoutToken() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File cover = new File(app.getCacheDir(), "cover.png");
        // The cover only has to exist as a file, so an empty one is enough; the assertion fails if
        // a file is left over from an earlier run.
        assertTrue(cover.createNewFile());
        // The launcher looks up the cover through this registry key, so the path is saved before
        // the launch.
        ProviderFactory.getRegProvider().setString("startup_cover_file_path", cover.getPath());

        StartUpActivity start = (StartUpActivity) host.launch(
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // Child 1 of the switcher is the one that shows once a stored cover is found.
        assertEquals(1, ((ViewSwitcher) start.findViewById(R.id.viewSwitcher)).getDisplayedChild());

        // One step lets the launcher go on; with no token stored it opens the auth screen, and no
        // token gets saved along the way.
        host.step();
        assertTrue(host.top() instanceof AuthActivty);
        assertTrue(TextUtils.isEmpty(ProviderFactory.getRegProvider().getString("token")));
    }
}
