/*
 * Tests the customer-group picker that chooses an ad's targets, directly in Robolectric without a
 * server. setUp clears the app database and seeds corp "c1" with two customers, k1 and k2, and one
 * group, g1, that holds only k1. The test opens the picker for c1, checks the rows and the group
 * size it shows, checks g1, confirms, and reads the result intent. That intent carries the
 * selected group ids and an all-selected flag.
 */
package com.minevex.qiwei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.database.CustomerAO;
import com.minevex.qiwei.database.customer.Customer;
import com.minevex.qiwei.database.customer.CustomerGroup;
import com.minevex.qiwei.database.customer.CustomerGroupRelation;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AdvertisementTargetSelectActivityTest {

    @Before
    public void setUp() {
        ProviderFactory.init(RuntimeEnvironment.getApplication());
        // Clearing the database first means the list holds exactly the rows seeded below, so the
        // row count and group sizes are fixed.
        ProviderFactory.getConn().clearDatabase();
        CustomerAO customerAO = new CustomerAO(ProviderFactory.getConn());
        saveCustomer(customerAO, "k1");
        saveCustomer(customerAO, "k2");
        // k2 is given no group, so it should appear under the "未分类" row, while k1 is the only
        // member of g1.
        CustomerGroup group = new CustomerGroup();
        group.setCorpId("c1");
        group.setCustomerGroupId("g1");
        group.setCustomerGroupName("老客户");
        customerAO.saveCustomerGroup(group);
        CustomerGroupRelation relation = new CustomerGroupRelation();
        relation.setCustomerId("k1");
        relation.setCustomerGroupId("g1");
        customerAO.saveCustomerGroupRelation(relation);
    }

    private static void saveCustomer(CustomerAO customerAO, String id) {
        // Each customer is parsed from JSON with the app's Gson, so its id and name are both the
        // given id and its opCode is 1.
        Customer customer = ProviderFactory.getGson().fromJson("{\"customerId\":\"" + id + "\",\"customerName\":\""
                + id + "\",\"opCode\":1}", Customer.class);
        customer.setCorpId("c1");
        customerAO.saveCustomer(customer);
    }

    /**
     * The corp's customer groups (and its customers without one, as group "0") are
     * offered with their sizes; the checked ones come back as the ad's targets.
     */
    @Test
    public void checkedGroupsComeBackAsTargets() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdvertisementTargetSelectActivity.class);
        intent.putExtra("corpid", "c1");
        AdvertisementTargetSelectActivity activity = Robolectric.buildActivity(
                AdvertisementTargetSelectActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // Runs the work queued on the main thread so that the list's data has loaded before its
        // rows are counted.
        ShadowLooper.idleMainLooper();
        // Two rows are expected: the ungrouped bucket first, then g1.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("未分类", ((CustomerGroup) list.getAdapter().getItem(0)).getCustomerGroupName());
        // Makes the list create its child views, so getChildAt can reach a row's size label.
        shadowOf(list).populateItems();
        // g1 holds only k1, so its row reads one person.
        assertEquals("(1人)", ((android.widget.TextView) list.getChildAt(1).findViewById(R.id.groupStaffSumTextView))
                .getText().toString());

        // Position 1 is g1, so only that group is checked.
        shadowOf(list).performItemClick(1);
        activity.findViewById(R.id.targetConfirmButton).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // The extra defaults to true here, so the assertion fails if the picker leaves it out;
        // with only one of the two rows checked it must be false.
        assertFalse(result.getBooleanExtra("isallselected", true));
        // Only the checked group's id, g1, comes back as a target.
        assertEquals(Arrays.asList("g1"), result.getStringArrayListExtra("selected_target"));
    }
}
