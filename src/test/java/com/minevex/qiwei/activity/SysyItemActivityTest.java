/*
 * Checks that a change log the stub server returns with a newer version reaches the new-version
 * item. The test edits the server's version record before sign-in, signs in, and waits until the
 * app list of column "-2" is stored. It then opens the notice item and checks the single entry it
 * shows and the update button.
 */
package com.minevex.qiwei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.database.AppAO;
import com.minevex.qiwei.stub.AppHost;
import com.minevex.qiwei.stub.StubServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SysyItemActivityTest {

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

    /**
     * A version check that finds a newer version keeps its change log, and the
     * new-version item of the sessions' notice row shows it with the update button.
     */
    @Test
    public void newVersionItemShowsTheCheckedChangeLog() throws Exception {
        // The version record is edited before signing in, so the version check made during sign-in
        // already sees the newer version and its log.
        JsonObject version = server.state().version;
        version.addProperty("version", "2.6.0.0");
        JsonObject log = new JsonObject();
        log.addProperty("date", "2024-03-01");
        log.addProperty("ver", "2.6.0.0");
        JsonArray logs = new JsonArray();
        logs.add("新增工单统计");
        logs.add("修复若干问题");
        log.add("logs", logs);
        JsonArray changlogs = new JsonArray();
        changlogs.add(log);
        // The property name must match the key the app reads; the array holds one log object, so
        // exactly one entry is expected.
        version.add("changlogs", changlogs);

        MainActivity main = (MainActivity) ContactSupport.signIn(host, server, "10001");
        assertTrue(host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Column "-2" gets a stored app list only once the column items have loaded, so
                // opening the item before this passes could find no row.
                return new AppAO(ProviderFactory.getConn()).getAllAppInfoList("-2") != null;
            }
        }, 20000));
        ContactSupport.openColumnItem(host, main, "公文", "2.6.0.0");
        // The item opens asynchronously, so the test waits up to ten seconds for it to reach the
        // top.
        assertTrue(host.waitForTop(SysyItemActivity.class, 10000));

        SysyItemActivity item = (SysyItemActivity) host.top();
        ViewGroup versions = (ViewGroup) item.findViewById(R.id.sysVersionContainer);
        // One change log yields one child view in the version container.
        assertEquals(1, versions.getChildCount());
        View entry = versions.getChildAt(0);
        // The version name text is a fixed prefix followed by the version string from the log.
        assertEquals("版本2.6.0.0", ((TextView) entry.findViewById(R.id.version_name_textView)).getText().toString());
        assertEquals("2024-03-01", ((TextView) entry.findViewById(R.id.version_time_textView)).getText().toString());
        // The log's lines are joined with a newline, in array order.
        assertEquals("新增工单统计\n修复若干问题", ((TextView) entry.findViewById(R.id.version_his_textView)).getText().toString());
        // The update button must be visible, not only present in the layout.
        assertTrue(item.findViewById(R.id.sysUpdateButton).isShown());
    }
}
