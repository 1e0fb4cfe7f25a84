/*
 * Checks that the corp campaign screen groups campaigns under month headers carrying a count,
 * newest month first, and that tapping a campaign opens its preview page loaded from the stub
 * server.
 */
package com.minevex.qiwei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;

public class ClientMarketCampaignActivityTest extends MarketScreens {

    /**
     * The corp's campaigns are listed newest first under their months (with how many
     * each has); one tapped opens its page.
     */
    @Test
    public void campaignsAreListedByMonthAndOneOpens() throws Exception {
        signIn(ME);
        launch(ClientMarketCampaignActivity.class, "corpid", "7001");
        ListView list = list();
        waitForRow(list, "春茶品鉴会", true);
        String[] rows = ContactSupport.rows(list).split("\n");
        // Five rows means two month headers plus three campaigns: 2024-04 with 2 campaigns (rows 1
        // and 2), then 2024-03 with 1 campaign (春茶品鉴会, row 4).
        assertEquals(5, rows.length);
        assertTrue(rows[0], rows[0].contains("2024-04") && rows[0].contains("2"));
        assertTrue(rows[1], rows[1].contains("紫砂讲座") && rows[1].contains("2024年04月23日"));
        assertTrue(rows[2], rows[2].contains("会员日满减"));
        assertTrue(rows[3], rows[3].contains("2024-03") && rows[3].contains("1"));

        tapRow(list, "春茶品鉴会");
        waitForScreen(MarketCampaignPreviewActivity.class);
        // The preview screen loads the campaign's page under the server root, here for campaign id
        // c301.
        assertEquals(server.root() + "web/campaign/preview/c301", loaded());
        assertTrue(page(loaded()).contains("<h1>春茶品鉴会</h1>"));
    }
}
