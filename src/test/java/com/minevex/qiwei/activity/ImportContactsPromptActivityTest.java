/*
 * Checks, under Robolectric, that the import prompt passes the corp id list it was started with on
 * to ImportContactActivity. One StubServer serves every test of the class; each test resets its
 * state and gets a fresh AppHost, closed after the test. ImportContactActivity is held, so the
 * test reads the intent that starts it back from held() instead of running that screen.
 */
package com.minevex.qiwei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.minevex.qiwei.stub.AppHost;
import com.minevex.qiwei.stub.StubServer;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImportContactsPromptActivityTest {

    private static StubServer server;
    private AppHost host;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the server take any free port. The one instance outlives each test, which is
        // why setUp resets it.
        server = StubServer.start(0);
    }

    @Before
    public void setUp() throws Exception {
        server.reset();
        host = new AppHost(server).hold(ImportContactActivity.class.getName());
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** The prompt MainActivity opens leads to the import for the corps it was given. */
    @Test
    public void importNowOpensImportForTheGivenCorps() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, ImportContactsPromptActivity.class);
        // The extra is put under a literal key but read back under
        // ImportContactActivity.CORP_ID_LIST_EXTRA, so the test also requires the two keys to
        // match.
        intent.putStringArrayListExtra("corp_id_list_extra", new ArrayList<String>(Arrays.asList("7001", "7002")));
        host.launch(intent);
        assertTrue(host.view("importNowButton").isShown());

        host.click("importNowButton");
        assertEquals(1, host.held().size());
        assertEquals(Arrays.asList("7001", "7002"),
                host.held().get(0).getStringArrayListExtra(ImportContactActivity.CORP_ID_LIST_EXTRA));
        // No top activity after the click means the prompt finished itself rather than staying
        // behind the import.
        assertTrue(host.top() == null);
    }
}
