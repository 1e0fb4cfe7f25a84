package com.minevex.qiwei.activity;

import static com.minevex.qiwei.activity.WorkflowSupport.answered;
import static com.minevex.qiwei.activity.WorkflowSupport.formItem;
import static com.minevex.qiwei.activity.WorkflowSupport.openDetail;
import static com.minevex.qiwei.activity.WorkflowSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.R;
import com.minevex.qiwei.database.AdvertisementAO;
import com.minevex.qiwei.database.advertisement.Advertisement;
import com.minevex.qiwei.stub.MarketState;
import com.minevex.qiwei.stub.WorkflowState;
import com.minevex.qiwei.widget.CreateWorkFlowItem;
import com.minevex.qiwei.widget.WorkflowAttachmentsContainer;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Test;

public class AdvertisementPreviewActivityTest extends MarketScreens {

    private static AdvertisementAO ads() {
        return new AdvertisementAO(ProviderFactory.getConn());
    }

    /** A draft's preview as its row in the draft list opens it, approved from the bar. */
    private void openAndApprove(final String id) throws Exception {
        launch(AdvertisementPreviewActivity.class, "url_val", ads().getAdvertisementById(id).getUrl(),
                "corpId_extra", "7001", "adId_extra", id);
        assertTrue(page(loaded()).contains(market().ads.get(id).info.get("text").getAsString()));
        host.click("leftOperateButton");
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return !shown("operateFrame");
            }
        });
        assertEquals(2, ads().getAdvertisementById(id).getState());
        host.click("operateMenuTextAwesome");
    }

    /**
     * A draft's preview shows its page; approved from the bar (which then goes), it is
     * submitted from the operations to the customers in no group, and the preview closes.
     */
    @Test
    public void aDraftIsApprovedThenSubmittedToItsCustomers() throws Exception {
        signIn(ME);
        final String id = saveDraft("新茶到店，欢迎品尝", "新茶到店");
        openAndApprove(id);
        assertEquals(server.root() + "web/adv/preview?id=" + id, loaded());
        popup().getContentView().findViewById(R.id.phone_paper_submitText).performClick();
        waitForScreen(AdvertisementTargetSelectActivity.class);
        tapRow(list(), "未分类");
        host.click("targetConfirmButton");
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return market().ads.get(id).state() == MarketState.SENT && host.top() == null;
            }
        });
        assertEquals(Arrays.asList("95003"), market().sends.get(0).customers);
    }

    /**
     * The general manager (who distributes) hands an approved draft on to the
     * distribution workflow (module 1195), and may not submit it himself: its form is filled and
     * sent to the marketing manager with the ad as its attachment, who finds the ad and the
     * distribute warning on the workflow waiting for them and agrees. The ad is then accepted
     * (state 3): reopened from his draft, its 审核 submits it to the approval workflow (module
     * 1189), stored with the ad as its attachment.
     */
    @Test
    public void anApprovedDraftGoesOnToTheDistributionWorkflow() throws Exception {
        signIn(BOSS);
        String id = saveDraft("端午礼盒预订", "端午礼盒");
        openAndApprove(id);
        PopupWindow operations = popup();
        assertFalse(operations.getContentView().findViewById(R.id.phone_paper_submitText).isEnabled());
        assertEquals("分发", ((TextView) operations.getContentView().findViewById(R.id.phone_paper_distributeText)).getText().toString());
        assertEquals("审核", ((TextView) operations.getContentView().findViewById(R.id.phone_paper_auditText)).getText().toString());
        operations.getContentView().findViewById(R.id.phone_paper_distributeText).performClick();
        WorkflowState.Workflow wf = submitToLinXiao("新建宣传单分发表单", "端午前发给老客户", 1, 1195, id);

        Advertisement draft = ads().getAdvertisementById(id);
        host.close();
        signIn(ME);
        openDetail(host, wf.id);
        assertTrue(shown("distributeWarn"));
        WorkflowAttachmentsContainer attachments = (WorkflowAttachmentsContainer) host.view("workflow_attachmentContent");
        assertTrue(attachments.isShown());
        assertEquals(id, attachments.getAttachmentInfos().get(0).getName());
        tap(host, "同意");
        host.click("nextBtn");
        host.click("nextBtn");
        answered(host, server, QiWei.WorkFlowUrl, 3);
        assertEquals(MarketState.OPERATOR_ACCEPTED, market().ads.get(id).state());

        host.close();
        signIn(BOSS);
        ads().saveAdvertisement(draft); // his phone still holds the draft (a sign-in here empties the database)
        launch(AdvertisementPreviewActivity.class, "url_val", draft.getUrl(), "corpId_extra", "7001", "adId_extra", id);
        host.click("operateMenuTextAwesome");
        popup().getContentView().findViewById(R.id.phone_paper_editText).performClick();
        waitForScreen(AdvertisementDetailActivity.class);
        operations = waitForPopup();
        assertFalse(operations.getContentView().findViewById(R.id.phone_paper_distributeText).isEnabled());
        assertTrue(operations.getContentView().findViewById(R.id.phone_paper_auditText).isEnabled());
        operations.getContentView().findViewById(R.id.phone_paper_auditText).performClick();
        submitToLinXiao("新建宣传单审核表单", "已分发，请审核", 4, 1189, id);
    }

    /**
     * Fills the ad's workflow form that opened (titled title) with note and sends it to 林晓; the
     * stand-in, once it has given the answers-th workflow answer, holds a workflow of the module
     * with the note, for 林晓, with the ad as its type 4 attachment, which is returned.
     */
    private WorkflowState.Workflow submitToLinXiao(String title, String note, int answers, long module, String adId)
            throws Exception {
        waitForScreen(CreateWorkFlowActivity.class);
        assertEquals(title, text("chatTitleTextView"));
        ((CreateWorkFlowItem) formItem(host, "说明")).getvalueEditText().setText(note);
        tap(host, "提交");
        tap(host, "林晓");
        host.click("joinButton");
        waitForScreen(WorkFlowDetailActivity.class);
        host.click("workflow_reply_Btn");
        answered(host, server, QiWei.WorkFlowUrl, answers);
        WorkflowState.Workflow wf = null;
        synchronized (server.state()) {
            for (WorkflowState.Workflow w : WorkflowState.of(server.state()).workflows.values()) {
                if (w.moduleId == module) {
                    wf = w;
                }
            }
        }
        assertNotNull(wf);
        assertEquals(note, wf.values().get("说明"));
        assertEquals("10001", wf.events.get(0).targets.get(0).uid);
        JsonObject attachment = wf.attachment.get(0).getAsJsonObject();
        assertEquals(4, attachment.get("type").getAsInt());
        assertEquals(adId, attachment.get("name").getAsString());
        return wf;
    }
}
