package com.minevex.qiwei.activity;

import static com.minevex.qiwei.activity.WorkflowSupport.answered;
import static com.minevex.qiwei.activity.WorkflowSupport.onTop;
import static com.minevex.qiwei.activity.WorkflowSupport.openDetail;
import static com.minevex.qiwei.activity.WorkflowSupport.stored;
import static com.minevex.qiwei.activity.WorkflowSupport.submitLeave;
import static com.minevex.qiwei.activity.WorkflowSupport.tap;
import static com.minevex.qiwei.activity.WorkflowSupport.withText;
import static com.minevex.qiwei.activity.WorkflowSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.dtr.zxing.activity.CaptureActivity;
import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.R;
import com.minevex.qiwei.database.WorkFlowAO;
import com.minevex.qiwei.database.message.Session;
import com.minevex.qiwei.stub.AppHost;
import com.minevex.qiwei.stub.StaffClient;
import com.minevex.qiwei.stub.StubServer;
import com.minevex.qiwei.stub.WorkflowState;
import com.minevex.qiwei.widget.CreateWorkFlowItem;
import com.minevex.qiwei.widget.WorkFlowOperateBtnContainer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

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
        host = new AppHost(server).hold(CaptureActivity.class.getName());
        WorkflowSupport.emptyPickerLists();
    }

    @After
    public void tearDown() {
        host.close();
    }

    private String text(String idName) {
        return ((TextView) host.view(idName)).getText().toString();
    }

    /** The detail shows the creator, the form and the receiver's node; swiping shows the next one. */
    @Test
    public void detailShowsCreatorFormAndNodeAndSwipes() throws Exception {
        long leave = submitLeave(server, "10002", "10001");
        long purchase = WorkflowSupport.submit(server, "10004", "10001", "7002", 201, "买显示器", "物品", "显示器", "金额", "1200");
        ChatSupport.logIn(server, "10001");
        ChatSupport.sync(host);

        openDetail(host, leave, purchase);
        assertEquals("请假详情", text("titleTextView"));
        assertEquals("周明远", text("workflow_creater_Name"));
        assertNotNull(shown(host, "回老家"));
        assertEquals("林晓", text("curNodeStaffName"));

        ((ViewPager) host.view("show_workflow_pager")).setCurrentItem(1);
        host.settle(300, 10000);
        assertEquals("采购详情", text("titleTextView"));
    }

    /**
     * The receiver agrees with a quick reply; the workflow is done, and the creator's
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
        answered(host, server, QiWei.WorkFlowUrl, 2);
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

    /**
     * The receiver replies with the progress set on the bar; the workflow stays open and
     * waiting for them. The other receiver forwards it to them, and they open it (marked as being
     * handled, which also marks their reply), agree and open it again; the creator switches from
     * the forward's branch to the reply's, which shows the progress, and back.
     */
    @Test
    public void replyWithProgressKeepsTheWorkflowWithTheReceiver() throws Exception {
        long id = submitLeave(server, "10002", "10001,10003");
        ChatSupport.logIn(server, "10001");
        ChatSupport.sync(host);
        openDetail(host, id);

        tap(host, "回复");
        ((SeekBar) host.view("seekbar")).setProgress(60);
        assertEquals("已完成60%", text("reply_inputEdit"));
        host.click("nextBtn");
        host.click("nextBtn");
        answered(host, server, QiWei.WorkFlowUrl, 2);
        WorkflowState.Event reply = stored(server, id).events.get(1);
        assertEquals(0, stored(server, id).state);
        assertEquals(60, reply.targets.get(0).state);
        assertEquals(id, new WorkFlowAO(ProviderFactory.getConn()).getNeedMyDealWorkFlowsNew().get(0).getWorkFlowId());

        new StaffClient(server, "10003").call("workflow/operate", "{\"type\":42,\"corpId\":\"7001\",\"targets\":[\"10001\"],\"workflow\":{\"workflowId\":"
                + id + ",\"eventId\":" + stored(server, id).events.get(0).id + ",\"content\":\"请林晓定夺\"}}");
        host.close();
        ChatSupport.sync(host);
        openDetail(host, id);
        answered(host, server, QiWei.WorkFlowUrl, 5);
        assertEquals(1, reply.targets.get(0).state);
        tap(host, "同意");
        tap(host, "同意");
        tap(host, "同意");
        host.click("nextBtn");
        host.click("nextBtn");
        answered(host, server, QiWei.WorkFlowUrl, 6);
        host.close();
        openDetail(host, id);
        assertEquals("已完成60%", text("curNodeOperateText"));

        host.close();
        ChatSupport.logIn(server, "10002");
        ChatSupport.sync(host);
        openDetail(host, id);
        assertEquals("请林晓定夺", text("curNodeOperateText"));
        switchBranch(0, "已完成60%");
        switchBranch(1, "请林晓定夺");
    }

    /**
     * Taps the avatar at index among the first layer's branches; waits until that layer shows
     * text, then for the mask to go (550 ms on).
     */
    private void switchBranch(int index, final String text) throws Exception {
        ((ViewGroup) host.view("layer_events_container")).getChildAt(index).performClick();
        assertTrue(host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return text.equals(text("curNodeOperateText"));
            }
        }, 5000));
        host.settle(600, 10000);
    }

    /**
     * On their own workflow the creator is offered cancel, not agree; cancelled with a
     * reason, it leaves the receiver's to-do list and shows the reason at their next sync.
     */
    @Test
    public void creatorCancelsTheirWorkflow() throws Exception {
        long id = submitLeave(server, "10002", "10001");
        ChatSupport.logIn(server, "10002");
        ChatSupport.sync(host);
        openDetail(host, id);

        assertNull(withText(host, "同意"));
        tap(host, "取消");
        ((TextView) host.view("reply_inputEdit")).setText("行程有变");
        host.click("nextBtn");
        host.click("nextBtn");
        answered(host, server, QiWei.WorkFlowUrl, 2);
        assertEquals(2, stored(server, id).state);

        host.close();
        ChatSupport.logIn(server, "10001");
        ChatSupport.sync(host);
        assertTrue(new WorkFlowAO(ProviderFactory.getConn()).getNeedMyDealWorkFlowsNew().isEmpty());
        openDetail(host, id);
        assertEquals("已取消：", text("cancleLabel"));
        assertEquals("行程有变", text("cancelCotent"));
    }

    /**
     * The receiver forwards it; the participant picker shows the one chosen in
     * its row, and the one forwarded to finds it waiting after their next sync.
     */
    @Test
    public void forwardedWorkflowWaitsForTheNewReceiver() throws Exception {
        long id = submitLeave(server, "10002", "10001");
        ChatSupport.logIn(server, "10001");
        ChatSupport.sync(host);
        openDetail(host, id);

        tap(host, "转交");
        assertTrue(host.top() instanceof WorkflowStaffSearchActivity);
        tap(host, "陈静");
        assertEquals(2, ((ViewGroup) host.view("joinStaffsContainer")).getChildCount());
        host.click("workflowStaffSearchNextBtn");
        host.settle(300, 10000);
        ((TextView) host.view("reply_inputEdit")).setText("请财务核对");
        host.click("nextBtn");
        host.click("nextBtn");
        answered(host, server, QiWei.WorkFlowUrl, 2);
        WorkflowState.Event forward = stored(server, id).events.get(1);
        assertEquals("10003", forward.targets.get(0).uid);

        host.close();
        ChatSupport.logIn(server, "10003");
        ChatSupport.sync(host);
        assertEquals(id, new WorkFlowAO(ProviderFactory.getConn()).getNeedMyDealWorkFlowsNew().get(0).getWorkFlowId());
    }

    /**
     * The creator adds an observer from the drawer, whose next sync brings the workflow
     * as observed, and removes them from the observer list with a long press.
     */
    @Test
    public void creatorAddsAndRemovesAnObserver() throws Exception {
        long id = submitLeave(server, "10002", "10001");
        ChatSupport.logIn(server, "10002");
        ChatSupport.sync(host);
        openDetail(host, id);

        host.click("show_workflowHistory");
        host.click("addObserveFrame");
        host.settle(300, 10000);
        tap(host, "陈静");
        host.click("joinButton");
        host.settle(300, 10000);
        host.click("add_group_chat_btn");
        answered(host, server, QiWei.WorkFlowObserveUrl, 1);
        assertTrue(stored(server, id).observers.contains("10003"));
        JsonObject receive = new StaffClient(server, "10003").call("message/receive", "{\"timestamp\":0}").getAsJsonObject();
        assertEquals(1, receive.getAsJsonArray("workflow2").get(0).getAsJsonObject().get("role").getAsInt());

        assertTrue(host.top() instanceof WorkflowObserversActivity);
        ListView observers = (ListView) host.view("staffListViews");
        View row = observers.getChildAt(0);
        observers.getOnItemLongClickListener().onItemLongClick(observers, row, 0, 0);
        answered(host, server, QiWei.WorkFlowObserveUrl, 2);
        assertTrue(stored(server, id).observers.isEmpty());
    }

    /**
     * The creator of a finished workflow opens its discussion, then starts a linked one
     * whose form takes the first one's values; both show the link.
     */
    @Test
    public void finishedWorkflowIsDiscussedAndLinked() throws Exception {
        long leave = submitLeave(server, "10002", "10001");
        new StaffClient(server, "10001").call("workflow/operate", "{\"type\":43,\"corpId\":\"7001\",\"workflow\":{\"workflowId\":"
                + leave + ",\"eventId\":" + stored(server, leave).events.get(0).id + ",\"content\":\"同意\"}}");
        ChatSupport.logIn(server, "10002");
        ChatSupport.sync(host);
        openDetail(host, leave);

        host.click("discuss_workflow");
        assertTrue(host.top() instanceof ChatActivity);
        Session discussion = host.top().getIntent().getParcelableExtra("session_extra");
        assertEquals(50000000000L + leave, Long.parseLong(discussion.getSid()));
        assertEquals(8, discussion.getSessionType());
        host.top().finish();
        host.settle(300, 10000);

        tap(host, "关联工单");
        tap(host, "出差");
        assertEquals("3", WorkflowSupport.formItem(host, "住宿天数").getContent());
        ((CreateWorkFlowItem) WorkflowSupport.formItem(host, "每晚房费")).getvalueEditText().setText("200");
        tap(host, "提交");
        tap(host, "林晓");
        host.click("joinButton");
        host.settle(300, 10000);
        host.click("workflow_reply_Btn");
        answered(host, server, QiWei.WorkFlowUrl, 3);
        WorkflowState.Workflow trip = stored(server, leave + 1);
        assertEquals(leave, trip.preorder.get("id").getAsLong());
        assertEquals(trip.id, stored(server, leave).postorder.get(0).getAsJsonObject().get("id").getAsLong());
    }

    /**
     * The code a PC's print page shows, scanned from the detail's drawer and confirmed
     * on the phone, prints the workflow on that PC; a code another staff printed with is refused
     * (the print answer's handler keeps only the code, so the screen shows its own prompt).
     */
    @Test
    public void workflowIsPrintedAtThePcWhoseCodeIsScanned() throws Exception {
        long id = submitLeave(server, "10002", "10001");
        ChatSupport.logIn(server, "10001");
        ChatSupport.sync(host);
        WorkFlowDetailActivity detail = openDetail(host, id);
        String code = printCode();

        host.click("show_workflowHistory");
        host.click("showWorkflowDetailFrame");
        tap(host, "立即查看");
        assertEquals(CaptureActivity.class.getName(), host.held().get(0).getComponent().getClassName());
        scanned(detail, code);
        host.click("loginOkBtn");
        assertTrue(onTop(host, WorkFlowDetailActivity.class));
        String printed = (String) PublicationSupport.fetch(server.root() + "web/print?code=" + code.substring(code.lastIndexOf('/') + 1), null)[1];
        assertTrue(printed, printed.contains("<h1>年假三天</h1>") && printed.contains("事由: 回老家"));

        String taken = printCode();
        new StaffClient(server, "10002").call(QiWei.WorkflowNewPrintUrl, "{\"type\":2,\"id\":" + id + ",\"qrCode\":\"" + taken + "\"}");
        scanned(detail, taken);
        host.click("loginOkBtn");
        assertTrue(host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return text("loginOkBtn").equals("重新扫码");
            }
        }, 20000));
        assertEquals(host.top().getString(R.string.msg_qr_validate_error_prompt), text("qrCodeValidatePromptTextView"));
    }

    /** A new code from the PC's print page: the address it holds. */
    private String printCode() throws Exception {
        return PublicationSupport.element((String) PublicationSupport.fetch(server.root() + "web/print", null)[1], "code");
    }

    /** The scanner hands the code's text back to the detail that asked (request 2); the print screen opens. */
    private void scanned(WorkFlowDetailActivity detail, String text) throws Exception {
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            if (f instanceof WorkFlowDetailFragment && f.isResumed()) {
                f.onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra(CaptureActivity.SCAN_CODE_RESULT_EXTRA, text));
            }
        }
        assertTrue(onTop(host, QrLoginActivity.class));
    }

    /** The computed amount (type 9) of a received business trip is read-only, as its other fields are. */
    @Test
    public void computedAmountOfAReceivedTripIsReadOnly() throws Exception {
        long trip = WorkflowSupport.submit(server, "10002", "10001", "7001", 102, "郑州出差", "目的地",
                "[{\"id\":11,\"key\":\"省\",\"value\":\"河南\"},{\"id\":111,\"key\":\"市\",\"value\":\"郑州\"}]",
                "同行人", "", "同行人电话", "", "出发位置", "", "住宿天数", "3", "每晚房费", "200", "住宿费用", "600");
        ChatSupport.logIn(server, "10001");
        ChatSupport.sync(host);
        openDetail(host, trip);
        TextView amount = ((CreateWorkFlowItem) WorkflowSupport.formItem(host, "住宿费用")).getvalueEditText();
        assertEquals("600.00", amount.getText().toString());
        assertNull(amount.getKeyListener());
    }

    /** The operation buttons' row built in code lays out the preview's submit button. */
    @Test
    public void operateButtonRowBuiltInCode() {
        WorkFlowOperateBtnContainer row = new WorkFlowOperateBtnContainer(RuntimeEnvironment.getApplication());
        row.initForCreatePreview();
        assertEquals(1, ((ViewGroup) row.findViewById(R.id.opreate_btn_group)).getChildCount());
    }
}
