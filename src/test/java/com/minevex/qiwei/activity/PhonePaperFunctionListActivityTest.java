/*
 * Robolectric test of the marketing hub screen, using helpers inherited from MarketScreens. Starts
 * of PublishItemDetailActivity and BuyFlowActivity are held, so the test reads their intents in
 * the order they happen. It checks the entries offered for corp 7001 and the pay history page. It
 * then selects the second corp and checks that only buying is offered.
 */
package com.minevex.qiwei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.minevex.qiwei.ProviderFactory;

import org.junit.Test;

public class PhonePaperFunctionListActivityTest extends MarketScreens {

    /**
     * The hub lists both marketing corps; 青石贸易 (recharged, I manage its marketing)
     * offers every entry, and its pay history opens the stand-in's page; 远帆科技 (no recharge yet)
     * offers only buying, which opens the purchase for that corp.
     */
    @Test
    public void hubOffersTheSelectedCorpsEntries() throws Exception {
        // Held intents are indexed in start order, so the pay history page is at 0 and the
        // purchase is at 1.
        host.hold(PublishItemDetailActivity.class.getName()).hold(BuyFlowActivity.class.getName());
        signIn(ME);
        launch(PhonePaperFunctionListActivity.class);
        waitForShown("phonePagerListLinearLayout");
        assertEquals("青石贸易", text("chatLatestUseTime"));
        ViewGroup corps = (ViewGroup) host.view("corpsLinearLayout");
        assertEquals(2, corps.getChildCount());
        for (String entry : new String[] {"createPhonePaperLinearLayout", "phonePagerSendLinearLayout",
                "MarketCampaignLinearLayout", "payLinearLayout", "flowSummaryLinearLayout"}) {
            assertTrue(entry, shown(entry));
        }
        host.click("payHistoryLinearLayout");
        String url = host.held().get(0).getStringExtra(PublishItemDetailActivity.ACTION_EXTRA_OBJECT_URL);
        assertEquals(server.root() + "web/pay/history?corpId=7001", url);
        assertTrue(page(url).contains("<title>购买记录</title>"));

        // Selecting the second corp item stores 7002 under MARKET_SELECTED_CORPID in the reg
        // provider and swaps the entry list for the buy button.
        corps.getChildAt(1).performClick();
        waitForShown("buyButton");
        assertEquals("远帆科技", text("chatLatestUseTime"));
        assertEquals("7002", ProviderFactory.getRegProvider().getString(WorkflowMarketCoverFragment.MARKET_SELECTED_CORPID));
        assertFalse(shown("phonePagerListLinearLayout"));
        host.click("buyButton");
        assertEquals("7002", host.held().get(1).getStringExtra(BuyFlowActivity.ACTION_EXTRA_CORP_ID));
    }
}
