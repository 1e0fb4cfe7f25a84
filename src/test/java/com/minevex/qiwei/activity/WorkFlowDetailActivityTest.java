package com.minevex.qiwei.activity;

import static com.minevex.qiwei.activity.WorkflowSupport.openDetail;
import static com.minevex.qiwei.activity.WorkflowSupport.stored;
import static com.minevex.qiwei.activity.WorkflowSupport.submitLeave;
import static com.minevex.qiwei.activity.WorkflowSupport.tap;
import static com.minevex.qiwei.activity.WorkflowSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.database.WorkFlowAO;
import com.minevex.qiwei.stub.AppHost;
import com.minevex.qiwei.stub.StubServer;
import com.minevex.qiwei.stub.WorkflowState;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WorkFlowDetailActivityTest {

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

    private String text(String idName) {
        return ((TextView) host.view(idName)).getText().toString();
    }

    /** Job 5.4: the detail shows the creator, the form and the receiver's node; swiping shows the next one. */
    @Test
    public void detailShowsCreatorFormAndNodeAndSwipes() throws Exception {
        long leave = submitLeave(server, "10002", "10001");
        long purchase = WorkflowSupport.submit(server, "10004", "10001", "7002", 201, "买显示器", "物品", "显示器", "金额", "1200");
        ChatSupport.logIn(server, "10001");
        ChatSupport.sync(host);

        openDetail(host, leave, purchase);
        assertEquals("请假详情", text("titleTextView"));
        assertEquals("周明远", text("workflow_creater_Name"));
        assertNotNull(withText(host, "回老家"));
        assertEquals("林晓", text("curNodeStaffName"));

        ((ViewPager) host.view("show_workflow_pager")).setCurrentItem(1);
        host.settle(300, 10000);
        assertEquals("采购详情", text("titleTextView"));
    }

    /**
     * Job 5.5: the receiver agrees with a quick reply; the workflow is done, and the creator's
     * next sync shows it with the receiver's answer.
     */
    @Test
    public void agreeingFinishesTheWorkflowForTheCreator() throws Exception {
        long id = submitLeave(server, "10002", "10001");
        ChatSupport.logIn(server, "10001");
        ChatSupport.sync(host);
        openDetail(host, id);

        tap(host, "同意");
        tap(host, "同意");
        tap(host, "同意");
        host.click("nextBtn");
        host.click("nextBtn");
        host.settle(500, 10000);
        WorkflowState.Workflow wf = stored(server, id);
        assertEquals(1, wf.state);
        assertEquals("同意", wf.events.get(1).content);

        host.close();
        ChatSupport.logIn(server, "10002");
        ChatSupport.sync(host);
        openDetail(host, id);
        assertEquals(1, new WorkFlowAO(ProviderFactory.getConn()).getWorkFlowById(id).getStatus());
        assertEquals("林晓", text("curNodeStaffName"));
        assertEquals("同意", text("curNodeOperateText"));
    }
}
