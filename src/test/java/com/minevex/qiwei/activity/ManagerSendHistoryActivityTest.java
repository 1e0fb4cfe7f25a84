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
}
