/*
 * Checks a manager's workflow statistics by module and by staff. setUp submits three leaves to
 * 10002 in corp 7001, two from 10001 (3 and 0.5 days) and one from 10003 (1 day), then logs in as
 * 10002 and syncs. The test opens the corp's statistics, opens a module's totals, opens one
 * staff's list, and checks that an OK result from an opened detail closes that list.
 */
package com.minevex.qiwei.activity;

import static com.minevex.qiwei.activity.WorkflowSupport.submit;
import static com.minevex.qiwei.activity.WorkflowSupport.tap;
import static com.minevex.qiwei.activity.WorkflowSupport.onTop;
import static com.minevex.qiwei.activity.WorkflowSupport.shown;
import static com.minevex.qiwei.activity.WorkflowSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.minevex.qiwei.ProviderFactory;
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
public class WorkFlowStatisticsTest {

    private static StubServer server;
    private AppHost host;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @Before
    public void setUp() throws Exception {
        server.reset();
        // The host is built before submitting so the sync at the end of setUp goes through it.
        host = new AppHost(server);
        submit(server, "10001", "10002", "7001", 101, "年假三天", "请假类型", "年假", "开始日期", "2024-05-06", "天数", "3",
                "事由", "回老家");
        submit(server, "10001", "10002", "7001", 101, "事假半天", "请假类型", "事假", "开始日期", "2024-05-09", "天数", "0.5",
                "事由", "办证");
        submit(server, "10003", "10002", "7001", 101, "病假一天", "请假类型", "病假", "开始日期", "2024-05-07", "天数", "1",
                "事由", "感冒");
        ChatSupport.logIn(server, "10002");
        ChatSupport.sync(host);
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * A manager's statistics of a module count this month's workflows by staff with
     * the summed days; a staff's row lists theirs with their form.
     */
    @Test
    public void moduleStatisticsCountAndSumByStaff() throws Exception {
        // The statistics screen takes its corp from last_dynamic_corp, the same key the workflow
        // tab writes.
        ProviderFactory.getRegProvider().setString("last_dynamic_corp", "7001");
        host.launch(new Intent(RuntimeEnvironment.getApplication(), WorkFlowCorpStatisticsListActivity.class));
        host.settle(300, 10000);
        tap(host, "请假");
        // host.screen() is the failure message, so a failed check shows what was on screen.
        assertTrue(host.screen(), onTop(host, WorkFlowStatisticsResultActivity.class));
        assertNotNull(shown(host, "林晓(2)"));
        // 3.5 is the day sum of 10001's two leaves: 3 + 0.5.
        assertNotNull(shown(host, "3.5"));
        assertNotNull(shown(host, "陈静(1)"));

        tap(host, "林晓(2)");
        assertTrue(host.screen(), onTop(host, WorkFlowStatisticsResultListByStaffActivity.class));
        assertNotNull(host.screen(), shown(host, "回老家"));
        assertNotNull(shown(host, "办证"));
        // The sick leave from 10003 must not appear in 10001's list.
        assertEquals(null, withText(host, "感冒"));

        // a workflow opened from that list that closes with an OK result closes the list too
        tap(host, "回老家");
        assertTrue(host.screen(), onTop(host, WorkFlowDetailActivity.class));
        // Setting RESULT_OK before finishing makes the staff list close as well, leaving the
        // module totals on top.
        host.top().setResult(Activity.RESULT_OK);
        host.top().finish();
        host.settle(300, 10000);
        assertTrue(host.screen(), onTop(host, WorkFlowStatisticsResultActivity.class));
    }
}
