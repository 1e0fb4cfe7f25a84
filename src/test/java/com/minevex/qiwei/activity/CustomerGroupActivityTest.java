package com.minevex.qiwei.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.CustomerAO;
import com.minevex.qiwei.database.customer.Customer;

import java.util.function.BooleanSupplier;

import org.junit.Test;

public class CustomerGroupActivityTest extends MarketScreens {

    /**
     * The corp's customers synced show by group, with those in none and the new
     * subscriber awaiting approval apart; approved, the subscriber leaves the waiting list, and
     * the sync started on the way back brings her as a customer in no group.
     */
    @Test
    public void aNewSubscriberIsApprovedAndComesBackAsCustomer() throws Exception {
        signIn(ME);
        launch(CustomerGroupActivity.class, "current_corp_extra", new ContactAO(ProviderFactory.getConn()).getSingleCorp("7001"));
        ListView list = (ListView) host.view("groupContactListview");
        waitForRow(list, "需审核", true);
        String root = ContactSupport.rows(list);
        assertTrue(root, root.contains("未分类") && root.contains("老客户") && root.contains("潜在客户"));
        tapRow(list, "需审核");
        waitForRow(list, "吴敏", true);

        list.getAdapter().getView(0, null, list).findViewById(R.id.customerAuditAgreeTextView).performClick();
        waitForRow(list, "吴敏", false);
        host.top().onBackPressed();
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                Customer wu = new CustomerAO(ProviderFactory.getConn()).getAllCustomerByCustomerIdAndCorpId("95004", "7001");
                return wu != null && wu.getStatus() == 0;
            }
        });
        waitForRow(list, "需审核", false);
        tapRow(list, "未分类");
        waitForRow(list, "吴敏", true);
        assertTrue(ContactSupport.rows(list).contains("郑红"));
        assertFalse(ContactSupport.rows(list).contains("孙丽"));
    }
}
