/*
 * Checks the workflow state list for the receiver and for the creator. The stub server is seeded
 * with a leave from 10002 to 10001, a reply to it and a being-handled mark sent by another client
 * for 10001, and a sick leave that 10001 submitted to 10003. After syncing as 10001, the list
 * opened with state 6 must show the leave but not 10001's own submission, and a row opens its
 * detail. After syncing as 10002, the list opened with state 5 shows the pause icon on the leave's
 * row.
 */
package com.minevex.qiwei.activity;

import static com.minevex.qiwei.activity.WorkflowSupport.submit;
import static com.minevex.qiwei.activity.WorkflowSupport.submitLeave;
import static com.minevex.qiwei.activity.WorkflowSupport.tap;
import static com.minevex.qiwei.activity.WorkflowSupport.shown;
import static com.minevex.qiwei.activity.WorkflowSupport.stored;
import static com.minevex.qiwei.activity.WorkflowSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.minevex.qiwei.R;
import com.minevex.qiwei.stub.AppHost;
import com.minevex.qiwei.stub.StaffClient;
import com.minevex.qiwei.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WorkFlowStateListActivityTest {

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
     * The to-do list (as the workflow tab opens it) holds what others submitted to me,
     * not what I submitted; a row opens its detail. In its creator's list, one whose receiver
     * replied and is handling it shows the pause icon.
     */
    @Test
    public void toDoListShowsWorkflowsWaitingForMe() throws Exception {
        long leave = submitLeave(server, "10002", "10001");
        // 10001's other phone replied to it, then opened it again (the being-handled mark sets the reply's state to 1).
        StaffClient other = new StaffClient(server, "10001");
        // eventId is the id of the workflow's first stored event, so the reply is tied to the
        // submission; the reply carries state 60.
        other.call("workflow/operate", "{\"type\":45,\"corpId\":\"7001\",\"workflow\":{\"workflowId\":" + leave
                + ",\"eventId\":" + stored(server, leave).events.get(0).id + ",\"content\":\"在办\",\"state\":60}}");
        other.call("workflow/operate", "{\"type\":46,\"corpId\":\"7001\",\"workflow\":{\"workflowId\":" + leave + "}}");
        // Submitted by 10001 itself, so it must not show in 10001's to-do list.
        submit(server, "10001", "10003", "7001", 101, "病假一天", "请假类型", "病假", "开始日期", "2024-05-07", "天数", "1",
                "事由", "感冒");
        ChatSupport.logIn(server, "10001");
        ChatSupport.sync(host);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorkFlowStateListActivity.class);
        // State 6 opens the list as the workflow tab does.
        intent.putExtra(WorkFlowStateListActivity.WORKFLOW_STATE, 6);
        host.launch(intent);
        host.settle(300, 10000);
        assertNotNull(shown(host, "周明远: 年假三天"));
        // withText returns null when no view shows that text.
        assertNull(withText(host, "林晓: 病假一天"));

        tap(host, "周明远: 年假三天");
        assertTrue(host.top() instanceof WorkFlowDetailActivity);
        assertEquals("周明远", ((TextView) host.view("workflow_creater_Name")).getText().toString());

        host.close();
        ChatSupport.logIn(server, "10002");
        ChatSupport.sync(host);
        host.launch(new Intent(RuntimeEnvironment.getApplication(), WorkFlowStateListActivity.class)
                .putExtra(WorkFlowStateListActivity.WORKFLOW_STATE, 5));
        host.settle(300, 10000);
        // The row is reached by going up two parents from the title's text view, so this depends
        // on how the row layout nests.
        View row = (View) shown(host, "周明远: 年假三天").getParent().getParent();
        // The state icon is a TextView whose text is the fa_workflow_pause string, so the icon is
        // checked by comparing text.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.fa_workflow_pause),
                ((TextView) row.findViewById(R.id.workflowStateImageView)).getText().toString());
    }
}
