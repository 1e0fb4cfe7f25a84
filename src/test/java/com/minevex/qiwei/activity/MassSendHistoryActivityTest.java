package com.minevex.qiwei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MassSendHistoryActivityTest extends MarketScreens {

    /**
     * The ads sent to the corp's customers show in its send history, newest first, each
     * with how many read it of how many it reached; one tapped opens its page.
     */
    @Test
    public void sentAdsShowInTheHistory() throws Exception {
        host.hold(PublishItemDetailActivity.class.getName());
        sent(ME, "清明茶会", "名额有限");
        String latest = sent(ME, "端午礼盒", "预订开始");
        signIn(ME);
        launch(MassSendHistoryActivity.class, "action_extra_corp_id", "7001");
        tapRow(list(), "端午礼盒");
        String rows = ContactSupport.rows(list());
        assertTrue(rows, rows.indexOf("已发送") < rows.indexOf("端午礼盒") && rows.indexOf("端午礼盒") < rows.indexOf("清明茶会"));
        assertTrue(rows, rows.contains("预订开始") && rows.contains("0/3"));
        assertEquals(server.root() + "web/adv/preview?id=" + latest,
                host.held().get(0).getStringExtra(PublishItemDetailActivity.ACTION_EXTRA_OBJECT_URL));
    }
}
