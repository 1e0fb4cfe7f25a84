/*
 * Checks SyncService's push registration against the stub server. With a server-issued token for
 * user 10001 in the registry, a SYNC_START_XG_PUSH intent should make the service store a device
 * id and send it to the server. The test polls isSignSuccess, then reads the server's sign record
 * for that user back.
 */
package com.minevex.qiwei.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.minevex.qiwei.ProviderFactory;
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
public class SyncServiceTest {

    /**
     * The user the token is issued for and whose push sign record is read back.
     */
    private static final String USER_ID = "10001";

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

    /** Push registration stores the device id and sends it to the server (sign set). */
    @Test
    public void pushRegistrationSendsDeviceIdToServer() throws Exception {
        final RegProvider reg = ProviderFactory.getRegProvider();
        // The token goes in first, since the sign request is expected to be made as this user.
        reg.setString("token", server.state().issueToken(USER_ID));
        Application app = RuntimeEnvironment.getApplication();
        app.startService(new Intent(SyncService.SYNC_START_XG_PUSH).setClass(app, SyncService.class));

        assertTrue(host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Read with a default of 0. The value 1 marks the sign as done, and it must arrive
                // within 10 seconds.
                return reg.getLong("isSignSuccess", 0) == 1;
            }
        }, 10000));
        String deviceId = reg.getString("XinGe_Push_Id");
        // The device id the server received must equal the one the app stored under XinGe_Push_Id,
        // and the key sent must be "Ali".
        assertEquals(deviceId, server.state().pushSign(USER_ID).get("deviceId").getAsString());
        assertEquals("Ali", server.state().pushSign(USER_ID).get("key").getAsString());
    }
}
