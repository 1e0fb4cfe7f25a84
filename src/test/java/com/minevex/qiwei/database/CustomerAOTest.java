/*
 * Checks the customer store on a database cleared before each test. A customer parsed from
 * sync-shaped JSON is given a corp id, saved, and read back through the corp query with its name,
 * type and additional text. It is then deleted, after which the same query must come back empty.
 */
package com.minevex.qiwei.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.database.customer.Customer;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomerAOTest {

    private CustomerAO customerAO;

    @Before
    public void setUp() {
        // init must run before getConn or getGson are used. Clearing right after keeps rows from
        // an earlier test out of the size checks below.
        ProviderFactory.init(RuntimeEnvironment.getApplication());
        ProviderFactory.getConn().clearDatabase();
        customerAO = new CustomerAO(ProviderFactory.getConn());
    }

    /** A customer from the customer sync shows in its corp's list; a deletion removes it. */
    @Test
    public void syncedCustomerShowsInCorpUntilDeleted() {
        // The JSON keys customerType and additional are the values later read through getType and
        // getAdditionalInfo, which the assertions below compare against 2 and the extra text.
        Customer customer = ProviderFactory.getGson().fromJson("{\"customerId\":\"k1\",\"customerName\":\"Wang\","
                + "\"mobile\":\"139\",\"customerType\":2,\"additional\":\"vip\",\"score\":5,\"opCode\":1}", Customer.class);
        // The corp id is not part of the JSON, so it is set by hand to c1, the same id the lookup
        // below queries.
        customer.setCorpId("c1");
        customerAO.saveCustomer(customer);

        List<Customer> customers = customerAO.getAllCustomerByCorpId("c1");
        assertEquals(1, customers.size());
        assertEquals("Wang", customers.get(0).getCustomerName());
        assertEquals(2, customers.get(0).getType());
        assertEquals("vip", customers.get(0).getAdditionalInfo());

        customerAO.deleteCustomer(customer);
        assertTrue(customerAO.getAllCustomerByCorpId("c1").isEmpty());
    }
}
