package com.minevex.qiwei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.PopupWindow;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.database.AdvertisementAO;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.stub.MarketState;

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
     * Job 7.2: a draft's preview shows its page; approved from the bar (which then goes), it is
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
     * Job 7.2: the general manager (who distributes) hands an approved draft on to the
     * distribution workflow (module 1195) with the ad, and may not submit it himself.
     */
    @Test
    public void anApprovedDraftGoesOnToTheDistributionWorkflow() throws Exception {
        host.hold(CreateWorkFlowActivity.class.getName());
        signIn(BOSS);
        String id = saveDraft("端午礼盒预订", "端午礼盒");
        openAndApprove(id);
        PopupWindow operations = popup();
        assertFalse(operations.getContentView().findViewById(R.id.phone_paper_submitText).isEnabled());
        operations.getContentView().findViewById(R.id.phone_paper_distributeText).performClick();
        host.step();
        Intent workflow = host.held().get(0);
        assertEquals(1195, workflow.getLongExtra("workflow_module", 0));
        assertEquals(id, workflow.getStringExtra("advertisement_id"));
        assertEquals("端午礼盒", workflow.getStringExtra("advertisement_title"));
        assertEquals("7001", ((Corp) workflow.getParcelableExtra("corpInfo")).getCorpId());
    }
}
