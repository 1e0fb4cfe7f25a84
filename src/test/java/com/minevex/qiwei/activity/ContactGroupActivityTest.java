/*
 * Walks one corp's contact groups on ContactGroupActivity after a full sign-in and first sync. The
 * test opens a department and goes back, then opens the group tree fragment and picks a department
 * from it. Finally it taps a staff row, whose profile intent is held by the host and checked by
 * staff id.
 */
package com.minevex.qiwei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.widget.ListView;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.stub.AppHost;
import com.minevex.qiwei.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactGroupActivityTest {

    private static StubServer server;
    private AppHost host;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @Before
    public void setUp() throws Exception {
        server.reset();
        // The profile screen is registered with the host, so a staff tap leaves its intent in
        // host.held() for the last assertion.
        host = new AppHost(server).hold(StaffDetailActivity.class.getName());
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * One corp's groups, a department's staff and back up; the group tree lists the corp
     * and its departments, and a department picked there is shown; its staff opens the profile.
     */
    @Test
    public void corpGroupTree() throws Exception {
        ContactSupport.signIn(host, server, "10001");
        Application app = RuntimeEnvironment.getApplication();
        // The corp extra is read from the local database, which holds corp 7001 only because
        // signIn waits until the first sync is stored.
        ContactGroupActivity groups = (ContactGroupActivity) host.launch(new Intent(app, ContactGroupActivity.class)
                .putExtra(ContactGroupActivity.CURRENT_CORP_EXTRA,
                        new ContactAO(ProviderFactory.getConn()).getSingleCorp("7001")));
        ListView list = (ListView) groups.findViewById(R.id.groupContactListview);
        assertTrue(ContactSupport.waitForRow(host, list, "财务部"));
        ContactSupport.clickRow(host, list, "销售部");
        assertTrue(ContactSupport.waitForRow(host, list, "周明远"));
        // Back from a department returns the same list to the corp's group rows rather than
        // closing the screen, as the following wait checks.
        groups.onBackPressed();
        assertTrue(ContactSupport.waitForRow(host, list, "财务部"));

        // Called directly with no view, this shows the group tree in the groupTreeContainer
        // fragment, whose list is read next.
        groups.onTreeClicked(null);
        ListView tree = ((ListFragment) groups.getSupportFragmentManager()
                .findFragmentById(R.id.groupTreeContainer)).getListView();
        assertTrue(ContactSupport.waitForRow(host, tree, "财务部"));
        String[] rows = ContactSupport.rows(tree).split("\n");
        // The tree lists the corp first, then its departments in the order 销售部, 财务部.
        assertTrue(rows[0].contains("青石贸易") && rows[1].contains("销售部") && rows[2].contains("财务部"));
        ContactSupport.clickRow(host, tree, "财务部");
        assertTrue(ContactSupport.waitForRow(host, list, "陈静"));
        // The department picked in the tree becomes the current group named in the header.
        assertEquals("财务部", ((TextView) host.view("currentGroupTextView")).getText().toString());

        ContactSupport.clickRow(host, list, "陈静");
        assertEquals("10003", host.held().get(0).getStringExtra(StaffDetailActivity.STAFFID_EXTRA));
    }
}
