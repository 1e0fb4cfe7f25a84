/*
 * Robolectric tests of the panel data list that opens from toolbarMenu2 of dynamic panel 1.
 * Sign-in, panel opening and log submission come from PanelSupport. The list is located as the
 * android.R.id.list inside the first CreateSubmitInfoListView in the window. Row text reads as
 * name, count and department, so the assertions check per-staff counts for the selected date
 * range.
 */
package com.minevex.qiwei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.minevex.qiwei.stub.AppHost;
import com.minevex.qiwei.stub.PanelState;
import com.minevex.qiwei.stub.StubServer;
import com.minevex.qiwei.utils.MyDateUtils;
import com.minevex.qiwei.widget.CreateSubmitInfoListView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PanelDataListActivityTest {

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
     * The panel's toolbar menu lists the day's data of my group: how many logs each staff
     * sent (a mate one, I none); another range counts that range's.
     */
    @Test
    public void menuListsWhoSentHowManyLogsInTheRange() throws Exception {
        PanelSupport.submitLog(server, "10002", "7001", 302,
                "[{\"key\":\"周次\",\"value\":\"本周\",\"type\":11},{\"key\":\"本周总结\",\"value\":\"完成季度报价\",\"type\":1}]", "[]");
        PanelSupport.signIn(host, server, "10001");
        PanelSupport.openPanel(host, 1);
        host.click("toolBarMenu2");
        PanelDataListActivity list = PanelSupport.waitForTop(host, PanelDataListActivity.class);
        assertEquals("工作日志详情", list.titleTextView.getText().toString());
        ListView rows = (ListView) PanelSupport.find(list.getWindow().getDecorView(), CreateSubmitInfoListView.class)
                .findViewById(android.R.id.list);
        assertTrue(ContactSupport.waitForRow(host, rows, "周明远 1 销售部"));
        assertTrue(ContactSupport.rows(rows), ContactSupport.rows(rows).contains("林晓 0 销售部"));

        // The range starts one day (86400000 ms) before today's start and ends 1 ms before today's
        // start. With today starting at T it covers T-86400000 to T-1, so today's log is not
        // counted and the count drops to 0.
        long yesterday = MyDateUtils.getTodayStartTimestamp() - 86400000L;
        list.onDateSelected(yesterday, yesterday + 86400000L - 1);
        assertTrue(ContactSupport.waitForRow(host, rows, "周明远 0 销售部"));
        // After the range change, the label in chatLatestUseTime ends with 日.
        assertTrue(((TextView) host.view("chatLatestUseTime")).getText().toString().endsWith("日"));
    }

    /** A statistician whose id holds mine in it does not make me one: I see my group, not the others. */
    @Test
    public void anIdHoldingMineDoesNotMakeMeAStatistician() throws Exception {
        JsonArray statisticians = new JsonArray();
        // "100010" begins with the user's id 10001. The test expects ids to match in full, so this
        // entry does not grant wider rows.
        statisticians.add("100010");
        // The statisticians array is added to panel 1 of corp 7001 in the server state before
        // sign-in, so the first sync carries it.
        PanelState.of(server.state()).panel(1, "7001").add("statisticians", statisticians);
        PanelSupport.signIn(host, server, "10001");
        PanelSupport.openPanel(host, 1);
        host.click("toolBarMenu2");
        PanelDataListActivity list = PanelSupport.waitForTop(host, PanelDataListActivity.class);
        ListView rows = (ListView) PanelSupport.find(list.getWindow().getDecorView(), CreateSubmitInfoListView.class)
                .findViewById(android.R.id.list);
        assertTrue(ContactSupport.waitForRow(host, rows, "林晓 0 销售部"));
        // A member of another group must not appear among the rows.
        assertFalse(ContactSupport.rows(rows), ContactSupport.rows(rows).contains("陈静"));
    }
}
