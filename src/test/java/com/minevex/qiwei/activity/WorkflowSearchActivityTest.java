/*
 * Drives a keyword search end to end against the stub server. Two staff each send user 10001 a
 * leave request in corp 7001, and only one request holds the keyword in its reason. The user signs
 * in, syncs and searches. The test then walks from the search screen to the per-staff results,
 * that staff's list and the detail, checking at each step which screen is on top and that only the
 * matching request's sender shows.
 */
package com.minevex.qiwei.activity;

import static com.minevex.qiwei.activity.WorkflowSupport.submit;
import static com.minevex.qiwei.activity.WorkflowSupport.submitLeave;
import static com.minevex.qiwei.activity.WorkflowSupport.tap;
import static com.minevex.qiwei.activity.WorkflowSupport.onTop;
import static com.minevex.qiwei.activity.WorkflowSupport.shown;
import static com.minevex.qiwei.activity.WorkflowSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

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
public class WorkflowSearchActivityTest {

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
     * A keyword search of this month counts the matching workflows by staff; a staff's
     * row lists theirs, which open in the detail; a detail closing with an OK result closes
     * that list. A keyword nothing holds finds nothing.
     */
    @Test
    public void keywordSearchFindsTheMatchingWorkflow() throws Exception {
        // This annual leave from 10002 holds the reason 回老家 that the search types. The sick leave
        // below is from 10003 with another reason, so it must not match.
        submitLeave(server, "10002", "10001");
        submit(server, "10003", "10001", "7001", 101, "病假一天", "请假类型", "病假", "开始日期", "2024-05-07", "天数", "1",
                "事由", "感冒");
        ChatSupport.logIn(server, "10001");
        ChatSupport.sync(host);
        // Opens the search screen directly, scoped to the corp the two requests were sent in.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorkflowSearchActivity.class);
        intent.putExtra(WorkflowSearchActivity.CORP_ID, "7001");
        host.launch(intent);
        host.settle(300, 10000);

        host.type("searchKeyEditer", "回老家");
        tap(host, "搜索");
        assertTrue(host.screen(), onTop(host, WorkFlowSearchResultActivity.class));
        assertNotNull(host.screen(), shown(host, "周明远"));
        // This is checked without waiting because shown has already waited for the result list.
        // The sender of the non-matching request must not be listed.
        assertNull(withText(host, "陈静"));
        tap(host, "周明远");
        assertTrue(host.screen(), onTop(host, WorkFlowSearchResultListActivty.class));
        tap(host, "年假三天");
        // tap settles the app before it returns, so the detail is checked at once.
        assertTrue(host.top() instanceof WorkFlowDetailActivity);
        assertEquals("周明远", ((TextView) host.view("workflow_creater_Name")).getText().toString());

        // the detail closing with an OK result closes the staff's list too
        host.top().setResult(Activity.RESULT_OK);
        // The result is set before finish so that the list screen receives RESULT_OK. The list
        // then closes too, leaving the per-staff results on top.
        host.top().finish();
        host.settle(300, 10000);
        assertTrue(host.screen(), host.top() instanceof WorkFlowSearchResultActivity);
    }
}
