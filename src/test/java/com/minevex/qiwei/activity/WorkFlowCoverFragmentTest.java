/*
 * Drives the app through a stub server under Robolectric to check the workflow tab's counts, its
 * corp strip and the corp passed to search. The server is started once for the class and reset
 * before each test. Each test gets a new AppHost that records intents for WorkflowSearchActivity,
 * and the host is closed afterwards. The test logs in, writes workflow rows straight into the
 * local database, opens the tab and reads its views and the recorded intents.
 */
package com.minevex.qiwei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.database.WorkFlowAO;
import com.minevex.qiwei.database.workflow.WorkFlow;
import com.minevex.qiwei.stub.AppHost;
import com.minevex.qiwei.stub.StubServer;
import com.minevex.qiwei.widget.WorkflowCorpItem;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WorkFlowCoverFragmentTest {

    private static final String PHONE = "13800000001";
    /**
     * Uid of the logged-in user as stored in workflow rows, so a row created under it counts as
     * the user's own.
     */
    private static final String ME = "10001";

    /**
     * Static so one server serves every test in the class; setUp resets it so no state carries
     * between tests.
     */
    private static StubServer server;
    private AppHost host;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @Before
    public void setUp() throws Exception {
        server.reset();
        // hold makes the host record intents aimed at WorkflowSearchActivity in held(), where the
        // test reads the corp id each search was given.
        host = new AppHost(server).hold(WorkflowSearchActivity.class.getName());
    }

    @After
    public void tearDown() {
        // Closing the host after each test lets the next test start on a new host.
        host.close();
    }

    /**
     * Saves a row to the local database without the server; title is "wf" plus the id. For
     * example, (1, "7002", "10004", 2, 1, 1) is a read row from another staff in corp 7002 that
     * waits for the user.
     */
    private static void saveWorkFlow(long id, String corpId, String uid, int role, int isDealForMe, int isread) {
        WorkFlow wf = new WorkFlow();
        wf.setWorkFlowId(id);
        wf.setCorpId(corpId);
        wf.setUid(uid);
        wf.setTitle("wf" + id);
        wf.setRole(role);
        wf.setIsDealForMe(isDealForMe);
        wf.setIsread(isread);
        wf.setTimeStamp(System.currentTimeMillis());
        new WorkFlowAO(ProviderFactory.getConn()).saveWorkFlow(wf);
    }

    /**
     * The workflow tab lists the user's corps and the entries, counts what waits for the
     * user and what is unread (as the tab badge does), marks the corp they belong to, and opens
     * the search for the corp selected in the strip.
     */
    @Test
    public void workflowTabShowsEntriesCountsAndSelectedCorp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        host.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // One step after launch lets the first screen come up before logging in.
        host.step();
        assertTrue(host.logIn(PHONE, null));
        assertTrue(host.top() instanceof MainActivity);

        // Rows are saved after login and before the tab opens, so the tab reads all four; every
        // row is in corp 7002.
        saveWorkFlow(1, "7002", "10004", 2, 1, 1); // waits for me
        saveWorkFlow(2, "7002", ME, 2, 0, 0);      // mine, unread
        saveWorkFlow(3, "7002", "10005", 2, 0, 1); // handled by me, read
        saveWorkFlow(4, "7002", "10005", 1, 0, 0); // observed, unread
        host.click("tab3");

        assertTrue(host.view("workflowCreateLinearLayout").isShown());
        assertTrue(host.view("workflowStatisticsLinearLayout").isShown());
        assertEquals("1", ((TextView) host.view("workflowNeedDealCount")).getText().toString());
        assertEquals("1", ((TextView) host.view("workflowMyCreateCount")).getText().toString());
        // Row 3 is already read, so its count is hidden rather than shown as zero.
        assertEquals(View.GONE, host.view("workflowMyDealCount").getVisibility());
        assertEquals("1", ((TextView) host.view("workflowObserveCount")).getText().toString());

        ViewGroup strip = (ViewGroup) host.view("corpsLinearLayout");
        // Corp 7001 has no rows and shows no dot; 7002 holds the unread rows and shows it.
        assertEquals(2, strip.getChildCount());
        WorkflowCorpItem first = (WorkflowCorpItem) strip.getChildAt(0);
        WorkflowCorpItem second = (WorkflowCorpItem) strip.getChildAt(1);
        assertEquals("7001", first.getCurrentCorp().getCorpId());
        assertEquals(View.GONE, first.findViewById(R.id.circle_corp_new_notify).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.circle_corp_new_notify).getVisibility());

        // Each search intent carries the corp selected at the time, so two selections give two
        // intents in order, 7001 then 7002.
        first.performClick();
        host.click("workflowSearchLinearLayout");
        strip.getChildAt(1).performClick();
        host.click("workflowSearchLinearLayout");
        assertEquals(2, host.held().size());
        Intent search = host.held().get(0);
        assertEquals("7001", search.getStringExtra(WorkflowSearchActivity.CORP_ID));
        search = host.held().get(1);
        assertEquals("7002", search.getStringExtra(WorkflowSearchActivity.CORP_ID));
        // The last selected corp is stored under last_dynamic_corp.
        assertEquals("7002", ProviderFactory.getRegProvider().getString("last_dynamic_corp"));
    }
}
