package com.minevex.qiwei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

    /**
     * A corp with exactly one full page of sends scrolls to its end; the empty second page
     * leaves the rows of the first in view, not the no-records text.
     */
    @Test
    public void anEmptySecondPageKeepsTheFirstPagesRows() throws Exception {
        for (int i = 0; i < 10; i++) {
            sent(ME, "茶会" + i, "名额有限");
        }
        signIn(ME);
        launch(MassSendHistoryActivity.class, "action_extra_corp_id", "7001");
        waitForRow(list(), "茶会0", true);
        loadMore("adv/massHistory", 2);
        assertFalse(shown("noAdSendTextView"));
        assertTrue(list().isShown());
    }

    /**
     * The ten newest sends were recalled, so the first page holds only recalled ones; the sent
     * one the second page brings shows under the sent header, above the recalled section.
     */
    @Test
    public void sentRowsOfALaterPageGoUnderTheSentHeader() throws Exception {
        sent(ME, "清明茶会", "名额有限");
        for (int i = 0; i < 10; i++) {
            sent(ME, "茶会" + i, "名额有限");
        }
        synchronized (server.state()) {
            for (int i = 0; i < 10; i++) {
                market().sends.get(i).recalled = true;
            }
        }
        signIn(ME);
        launch(MassSendHistoryActivity.class, "action_extra_corp_id", "7001");
        waitForRow(list(), "茶会0", true);
        loadMore("adv/massHistory", 2);
        String rows = ContactSupport.rows(list());
        assertTrue(rows, rows.indexOf("已发送") < rows.indexOf("清明茶会") && rows.indexOf("清明茶会") < rows.indexOf("已召回"));
    }
}
