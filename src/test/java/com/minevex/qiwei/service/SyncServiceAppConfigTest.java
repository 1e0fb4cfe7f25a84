/*
 * Checks that config items the server lists for the app take effect after a signed-in sync,
 * against a stub server started once per class and reset before each test. The test seeds a list
 * of key, value, version and opCode entries, creates a cover file, and starts a signed-in session.
 * It then polls the registry until the workflow version from the first entry appears, and only
 * after that checks the downloaded file, the stored payment address and the removed cover.
 */
package com.minevex.qiwei.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.SignedIn;
import com.minevex.qiwei.stub.AppHost;
import com.minevex.qiwei.stub.StubServer;
import com.minevex.qiwei.utils.Tools;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SyncServiceAppConfigTest {

    /**
     * Shared by every test in the class and started only once, so setUp's reset is what keeps one
     * test's server state from leaking into the next.
     */
    private static StubServer server;
    private AppHost host;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 asks for any free port, so runs never clash on a fixed one.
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

    /**
     * Builds one config entry in the shape the stub server hands out. Here opCode 1 goes with
     * entries whose value is kept or fetched, and 2 with the cover entry that the test expects to
     * be removed.
     */
    private static JsonObject item(String key, String value, int version, int opCode) {
        JsonObject o = new JsonObject();
        o.addProperty("key", key);
        o.addProperty("value", value);
        o.addProperty("version", version);
        o.addProperty("opCode", opCode);
        return o;
    }

    /**
     * After a sync the app config is fetched: the workflow operations file is
     * downloaded and its version kept, the payment page address kept, and a removed cover
     * deleted with its start-up setting.
     */
    @Test
    public void appConfigItemsAreDownloadedAndApplied() throws Exception {
        JsonArray configs = new JsonArray();
        configs.add(item("workflow_operate", "app/config/workflowOpFile.json", 3, 1));
        configs.add(item("pay_wap", "web/pay/wap2", 2, 1));
        // An empty value with opCode 2. The assertions below expect the file named by
        // startup_cover_file_path to be deleted and that setting to be cleared.
        configs.add(item("cover", "", 1, 2));
        server.state().appConfig.add("configs", configs);
        server.state().appConfig.addProperty("timestamp", System.currentTimeMillis());
        final RegProvider reg = ProviderFactory.getRegProvider();
        // A real cover file must exist before the sync so that its deletion can be seen.
        // createNewFile returns false when a file is left over from an earlier run, hence the
        // exists() fallback.
        File cover = new File(Tools.getCachedFolder(), "cover.png");
        assertTrue(cover.createNewFile() || cover.exists());
        reg.setString("startup_cover_file_path", cover.getPath());

        SignedIn.start(host, server, "10001");
        // Waits up to 15 seconds for version 3 of the first entry to reach the registry. waitUntil
        // returns false on timeout, which fails the assertion.
        assertTrue(host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return reg.getLong("ConfigWorkFlowVersion", -1) == 3;
            }
        }, 15000));
        // The cached workflow operations file must have the same UTF-8 text as the copy in the
        // app's assets.
        assertEquals(new String(Files.readAllBytes(new File("src/main/assets/workflowOpFile.json").toPath()), "UTF-8"),
                new String(Files.readAllBytes(new File(Tools.getCachedFolder(), "workflowOpFile.json").toPath()), "UTF-8"));
        // The relative value web/pay/wap2 is expected to be stored as a full address, prefixed by
        // the server root.
        assertEquals(server.root() + "web/pay/wap2", reg.getString("aliPay_web_url"));
        assertFalse(cover.exists());
        assertNull(reg.getString("startup_cover_file_path"));
    }
}
