package com.minevex.qiwei.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ManagerSendHistoryActivityTest extends MarketScreens {

    /**
     * The paper approver (no marketing manager himself) is first asked which marketing
     * manager's sends to see; the one picked brings that manager's sent ads.
     */
    @Test
    public void theApproverPicksAManagerAndSeesHisSends() throws Exception {
        sent(ME, "清明茶会", "名额有限");
        signIn(BOSS);
        launch(ManagerSendHistoryActivity.class, "action_extra_corp_id", "7001");
        waitForScreen(ManagerListActivity.class);
        waitForRow(list(), "林晓", true);
        assertFalse(ContactSupport.rows(list()).contains("周明远"));
        tapRow(list(), "林晓");
        waitForScreen(ManagerSendHistoryActivity.class);
        waitForRow(list(), "清明茶会", true);
        assertTrue(ContactSupport.rows(list()).contains("名额有限"));
    }

    /**
     * A manager with exactly one full page of sends scrolls to its end; the empty second page
     * leaves the rows of the first in view, not the no-records text.
     */
    @Test
    public void anEmptySecondPageKeepsTheFirstPagesRows() throws Exception {
        for (int i = 0; i < 10; i++) {
            sent(ME, "茶会" + i, "名额有限");
        }
        signIn(ME);
        launch(ManagerSendHistoryActivity.class, "action_extra_corp_id", "7001");
        waitForRow(list(), "茶会0", true);
        loadMore("manager/sendHistory", 2);
        assertFalse(shown("noAdSendTextView"));
        assertTrue(list().isShown());
    }
}
