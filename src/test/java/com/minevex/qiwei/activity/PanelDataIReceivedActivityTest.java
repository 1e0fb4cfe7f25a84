/*
 * Robolectric test of the received work logs screen. A log is first submitted to the server as
 * staff 10004 in corp 7002, then user 10001 signs in and the screen is launched directly with the
 * corp and panel extras that PanelDataListActivity uses. The host holds starts of
 * WorkLogSentActivity, so the test reads the intent the screen sends instead of running that
 * screen. Rows are found and clicked by their text through ContactSupport helpers.
 */
package com.minevex.qiwei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.minevex.qiwei.stub.AppHost;
import com.minevex.qiwei.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PanelDataIReceivedActivityTest {

    private static StubServer server;
    private AppHost host;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @Before
    public void setUp() throws Exception {
        server.reset();
        // Intents for WorkLogSentActivity are collected in host.held() rather than run.
        host = new AppHost(server).hold(WorkLogSentActivity.class.getName());
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Started as PanelDataListActivity's callers start it (nothing starts this screen):
     * the logs I received this month, per staff whose logs reach me, with their counts; a staff
     * with logs opens them, one with none is told so.
     */
    @Test
    public void receivedLogsAreCountedPerStaffAndOpen() throws Exception {
        PanelSupport.submitLog(server, "10004", "7002", 311,
                "[{\"key\":\"日期\",\"value\":\"今天\",\"type\":10},{\"key\":\"今日工作\",\"value\":\"接口联调\",\"type\":1}]", "[]");
        PanelSupport.signIn(host, server, "10001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PanelDataIReceivedActivity.class)
                .putExtra(PanelDataListActivity.CURRENT_CORP_ID_EXTRA, "7002")
                .putExtra(PanelDataListActivity.CURRENT_PANEL_ID_EXTRA, 1L);
        PanelDataIReceivedActivity received = (PanelDataIReceivedActivity) host.launch(intent);
        // Rows read as name then count: the staff who submitted one log shows 1, and a staff with
        // none shows a dash, not 0.
        assertTrue(ContactSupport.waitForRow(host, received.listView, "王浩 1"));
        assertTrue(ContactSupport.rows(received.listView), ContactSupport.rows(received.listView).contains("赵一帆 —"));

        ContactSupport.clickRow(host, received.listView, "赵一帆");
        assertEquals("赵一帆没有提交任何工作日志", shadowOf((AlertDialog) host.dialog()).getMessage().toString());
        ContactSupport.clickRow(host, received.listView, "王浩");
        // The first held intent carries the staff and corp ids under these literal extra keys.
        Intent sent = host.held().get(0);
        assertEquals("10004", sent.getStringExtra("QUERY_STAFF_ID_EXTRA"));
        assertEquals("7002", sent.getStringExtra("QUERY_MODULE_MODULE_CORP_ID"));
    }
}
