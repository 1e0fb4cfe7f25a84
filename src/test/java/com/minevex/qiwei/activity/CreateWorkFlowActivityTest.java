/*
 * Exercises the workflow form CreateWorkFlowActivity, and the WorkFlowTypeListActivity that opens
 * it, as user 10001 after a sync from the StubServer. Forms are opened by intent with a corp from
 * ContactAO and a module id, then filled through WorkflowSupport.formItem, which finds an item by
 * its key. host.settle waits for the form's background work after launches and edits. The tests
 * cover opening from the type list, an unknown module, images across recreation, remote and
 * computed values, a required-field refusal, and a full submit through receiver choice and
 * preview, whose result is read back from WorkflowState.
 */
package com.minevex.qiwei.activity;

import static com.minevex.qiwei.activity.WorkflowSupport.formItem;
import static com.minevex.qiwei.activity.WorkflowSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.R;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.WorkFlowAO;
import com.minevex.qiwei.database.workflow.WorkFlowModule;
import com.minevex.qiwei.stub.AppHost;
import com.minevex.qiwei.stub.StubServer;
import com.minevex.qiwei.stub.WorkflowState;
import com.minevex.qiwei.widget.CreateWorkFlowItem;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CreateWorkFlowActivityTest {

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
        WorkflowSupport.emptyPickerLists();
        ChatSupport.logIn(server, "10001");
        // The sync fills the local database that ContactAO and WorkFlowAO read in every test
        // below.
        ChatSupport.sync(host);
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** The form of a module as WorkFlowTypeListActivity opens it. */
    private void openForm(String corpId, long moduleId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateWorkFlowActivity.class);
        intent.putExtra(CreateWorkFlowActivity.SELECTED_CORP, new ContactAO(ProviderFactory.getConn()).getSingleCorp(corpId));
        intent.putExtra(CreateWorkFlowActivity.SELECTED_MODULEID, moduleId);
        host.launch(intent);
        // Waits up to 10 s for the launched form to settle before its items are looked up.
        host.settle(300, 10000);
    }

    private void type(String key, String text) throws Exception {
        ((CreateWorkFlowItem) formItem(host, key)).getvalueEditText().setText(text);
        host.settle(100, 5000);
    }

    /** The start date is picked, after typing, in the dialog its field opens. */
    private void fillLeave(String reason) throws Exception {
        formItem(host, "请假类型").setContent("年假");
        formItem(host, "天数").setContent("3");
        type("事由", reason);
        formItem(host, "开始日期").findViewById(R.id.item_dateSelectEditText).performClick();
        DatePickerDialog picker = (DatePickerDialog) host.dialog();
        // DatePicker months are zero-based, so month 4 is May; the picked day is 2024-05-06, the
        // value later asserted for 开始日期.
        picker.updateDate(2024, 4, 6);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle(100, 5000);
    }

    /** The corp's workflow types are listed; the one tapped opens its form. */
    @Test
    public void typeListOpensTheChosenModulesForm() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorkFlowTypeListActivity.class);
        intent.putExtra(WorkFlowTypeListActivity.SELECT_CORP, "7002");
        host.launch(intent);
        host.settle(300, 10000);
        // The type list shows the chosen corp's name in chatLatestUseTime.
        assertEquals("远帆示例科技有限公司", ((TextView) host.view("chatLatestUseTime")).getText().toString());

        tap(host, "采购");
        // Tapping a type's name replaces the list with that module's form.
        assertTrue(host.top() instanceof CreateWorkFlowActivity);
        assertEquals("新建采购表单", ((TextView) host.view("chatTitleTextView")).getText().toString());
        assertNotNull(formItem(host, "金额"));
    }

    /** A module this device does not hold closes the form instead of crashing it. */
    @Test
    public void unknownModuleClosesTheForm() throws Exception {
        // Module 999 does not exist for corp 7001 in the local data.
        openForm("7001", 999);
        // No activity is left on top; host.screen() supplies the failure message.
        assertNull(host.screen(), host.top());
    }

    /** Shared and picked images stay, once each, when the form is recreated (a rotation). */
    @Test
    public void imagesOutliveRecreation() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateWorkFlowActivity.class);
        intent.putExtra(CreateWorkFlowActivity.SELECTED_CORP, new ContactAO(ProviderFactory.getConn()).getSingleCorp("7001"));
        intent.putExtra(CreateWorkFlowActivity.SELECTED_MODULEID, 101L);
        // One file comes in through SHARED_FILES before any image is picked.
        intent.putExtra(CreateWorkFlowActivity.SHARED_FILES, new String[] {"/sdcard/shared.jpg"});
        ActivityController<CreateWorkFlowActivity> form = Robolectric.buildActivity(CreateWorkFlowActivity.class, intent).setup();
        // onClickImage(1) starts the picker for a result; the test answers that started intent
        // with one picked path.
        form.get().onClickImage(1);
        Intent picked = new Intent();
        picked.putStringArrayListExtra("IMAGE_SELECT_EXTRA", new ArrayList<String>(Arrays.asList("/sdcard/picked.jpg")));
        shadowOf(form.get()).receiveResult(shadowOf(form.get()).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        // 3 items: the shared image, the picked image and the add button.
        assertEquals(3, shownImages(form.get()));

        // recreate rebuilds the activity from its saved state; the count must stay 3, where a
        // duplicated pair would give 5.
        form.recreate();
        assertEquals(3, shownImages(form.get()));
    }

    /** The image items (the add button among them) in the form's attachment area. */
    private static int shownImages(Activity form) {
        // Images sit in row ViewGroups inside the container, so the children of every row are
        // summed; rows of 2 and 1 give 3.
        ViewGroup container = (ViewGroup) form.findViewById(R.id.selectedImageContainer);
        int count = 0;
        for (int i = 0; i < container.getChildCount(); i++) {
            count += ((ViewGroup) container.getChildAt(i)).getChildCount();
        }
        return count;
    }

    /** A remote item fills from the module's form service; a computed item follows its keys. */
    @Test
    public void formTakesRemoteAndComputedValues() throws Exception {
        openForm("7001", 102);
        type("同行人", "周明远");
        // The get button asks the module's form service, using the 同行人 value typed above.
        formItem(host, "同行人电话").findViewById(R.id.item_getButton).performClick();
        host.settle(300, 10000);
        assertEquals("13800000002", formItem(host, "同行人电话").getContent());

        type("住宿天数", "2");
        type("每晚房费", "300");
        // Computed as 2 nights times 300 per night, which is 600, shown with two decimals.
        assertEquals("600.00", formItem(host, "住宿费用").getContent());
    }

    /**
     * The new form's start date shows the day its item computes from the clock; a
     * required field left empty is refused, and no receiver is asked for.
     */
    @Test
    public void requiredFieldLeftEmptyIsRefused() throws Exception {
        openForm("7001", 101);
        // Before any input, the start date shows the day that WorkflowSupport.dateItemsDay gives.
        assertEquals(WorkflowSupport.dateItemsDay(), formItem(host, "开始日期").getContent());
        // An empty reason leaves the required 事由 item blank.
        fillLeave("");
        tap(host, "提交");
        assertEquals("事由不能为空", ((TextView) host.dialog().findViewById(android.R.id.message)).getText().toString());
        assertTrue(host.dialog() instanceof AlertDialog);
        // The form stays on top, so no receiver list was opened.
        assertTrue(host.top() instanceof CreateWorkFlowActivity);
    }

    /**
     * The form goes to the chosen receiver, is previewed and submitted; the stand-in keeps it as
     * their to-do, a value under a key of more than ten characters kept under that key.
     */
    @Test
    public void previewedWorkflowIsSubmittedToTheReceiver() throws Exception {
        WorkFlowAO workFlowAO = new WorkFlowAO(ProviderFactory.getConn());
        WorkFlowModule leave = workFlowAO.getWorkFlowModule(101, "7001");
        String form = leave.getForm();
        // Cuts the module's form JSON at its last ']' and appends an optional text item whose key
        // is longer than ten characters.
        leave.setForm(form.substring(0, form.lastIndexOf(']'))
                + ",{\"id\":\"5\",\"key\":\"工作交接人及紧急联系方式\",\"type\":\"1\",\"required\":\"0\",\"edit\":1}]");
        // Saved before openForm so that the form is built from the changed module.
        workFlowAO.saveWorkFlowModule(leave);
        openForm("7001", 101);
        fillLeave("回老家");
        type("工作交接人及紧急联系方式", "周明远");
        tap(host, "提交");
        // Picks the receiver by name in the list that the submit opened; joinButton then confirms
        // the choice.
        tap(host, "周明远");
        host.click("joinButton");
        host.settle(300, 10000);
        assertTrue(host.top() instanceof WorkFlowDetailActivity);
        assertEquals("请假预览", ((TextView) host.view("titleTextView")).getText().toString());

        // Submits from the preview, then waits through WorkflowSupport.answered on
        // QiWei.WorkFlowUrl before reading the server's state.
        host.click("workflow_reply_Btn");
        WorkflowSupport.answered(host, server, QiWei.WorkFlowUrl, 1);
        WorkflowState.Workflow wf;
        // The state is read under its own lock, and the first workflow it holds is taken.
        synchronized (server.state()) {
            wf = WorkflowState.of(server.state()).workflows.values().iterator().next();
        }
        assertEquals("10001", wf.uid);
        assertEquals("回老家", wf.values().get("事由"));
        assertEquals("2024-05-06", wf.values().get("开始日期"));
        // The long key must come back unchanged, with its value.
        assertEquals("周明远", wf.values().get("工作交接人及紧急联系方式"));
        // The first event targets 10002, the receiver picked, with isEnd 0.
        assertEquals("10002", wf.events.get(0).targets.get(0).uid);
        assertEquals(0, wf.events.get(0).targets.get(0).isEnd);
        // The workflow is also stored locally under the id the server assigned.
        assertNotNull(new WorkFlowAO(ProviderFactory.getConn()).getWorkFlowById(wf.id));
        // After the submit, no activity remains on top.
        assertEquals(null, host.top());
    }
}
