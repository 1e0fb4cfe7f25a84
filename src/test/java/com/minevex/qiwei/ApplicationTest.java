/*
 * Checks what app start-up leaves behind, in a Robolectric app backed by a local StubServer. The
 * push device id arrives asynchronously and must match the push service's own id. ProviderFactory
 * must hold the application context, a settings store backed by SharedPreferences, a database
 * connection and a Gson instance.
 */
package com.minevex.qiwei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.text.TextUtils;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.push.CloudPushService;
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
public class ApplicationTest {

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
        host.close();
    }

    /** App init registers the push channel and sets up settings, database and Gson. */
    @Test
    public void initRegistersPushAndSetsUpProviders() throws Exception {
        // The device id is filled in only after push registration completes, so the test polls for
        // up to 5000 ms instead of reading it at once.
        assertTrue(host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return !TextUtils.isEmpty(Application.deviceId);
            }
        }, 5000));
        assertEquals(AlibabaSDK.getService(CloudPushService.class).getDeviceId(), Application.deviceId);

        assertSame(RuntimeEnvironment.getApplication(), ProviderFactory.getApplicationContext());
        // Writing through the settings provider and then reading the "registry" preferences
        // directly shows which store the provider writes to.
        ProviderFactory.getRegProvider().setString("user_phone", "13800000001");
        assertEquals("13800000001", RuntimeEnvironment.getApplication()
                .getSharedPreferences("registry", 0).getString("user_phone", null));
        assertNotNull(ProviderFactory.getConn());
        assertNotNull(ProviderFactory.getGson());
    }
}
