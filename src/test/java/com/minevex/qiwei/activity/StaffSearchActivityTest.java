package com.minevex.qiwei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.database.contact.Staff;
import com.minevex.qiwei.database.message.Session;
import com.minevex.qiwei.stub.AppHost;
import com.minevex.qiwei.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class StaffSearchActivityTest {

    private static StubServer server;
    private AppHost host;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @Before
    public void setUp() throws Exception {
        server.reset();
        host = new AppHost(server).hold(StaffDetailActivity.class.getName());
        // the staff a caller keeps out of the search: a static list that a test before may have
        // filled for a search it never opened
        StaffSearchActivity.existsStaffs.clear();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** Starts the search as its callers do, with these extras; returns its list once it shows who. */
    private ListView search(Intent extras, String who) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity search = host.launch(extras.setClass(app, StaffSearchActivity.class));
        ListView list = (ListView) search.findViewById(android.R.id.list);
        assertTrue(ContactSupport.waitForRow(host, list, who));
        return list;
    }

    private Intent result(ListView list) throws Exception {
        Activity search = (Activity) list.getContext();
        host.step();
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        return shadowOf(search).getResultIntent();
    }

    /**
     * Searching: in one corp (as the group screen's search starts it) a key lists the
     * matching staff, and a tap opens the profile in that corp; the search over all corps lists me too.
     */
    @Test
    public void searchInOneCorpOpensProfile() throws Exception {
        ContactSupport.signIn(host, server, "10001");
        Corp corp = new ContactAO(ProviderFactory.getConn()).getSingleCorp("7002");
        ListView list = search(new Intent().putExtra("corp_extra", corp).putExtra("search_type", -2), "赵一帆");
        host.type("searchEditText", "wang");
        final ListView found = list;
        assertTrue(host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return ContactSupport.rows(found).contains("王浩") && !ContactSupport.rows(found).contains("赵一帆");
            }
        }, 10000));
        ContactSupport.clickRow(host, list, "王浩");
        assertEquals("10004", host.held().get(0).getStringExtra(StaffDetailActivity.STAFFID_EXTRA));
        assertEquals("7002", host.held().get(0).getStringExtra(StaffDetailActivity.CURRENT_CORPID_EXTRA));

        list = search(new Intent().putExtra("search_type", -1), "周明远");
        assertTrue(ContactSupport.rows(list).contains("林晓"));
    }

    /**
     * Selecting: staff for a group chat (without me), one staff to forward to, one of a
     * list of ids (duplicates once), and staff by condition, each handed back as its caller reads
     * it.
     */
    @Test
    public void selectInEachMode() throws Exception {
        ContactSupport.signIn(host, server, "10001");
        ArrayList<Corp> corps = new ArrayList<Corp>(new ContactAO(ProviderFactory.getConn()).getCorpList());

        ListView list = search(new Intent().putExtra("search_type", -3).putExtra("samecorps_extra", corps)
                .putExtra("comein_activity", "SessionFragment"), "周明远");
        assertFalse(ContactSupport.rows(list).contains("林晓"));
        ContactSupport.clickRow(host, list, "周明远");
        ContactSupport.clickRow(host, list, "陈静");
        host.click("joinButton");
        Intent picked = result(list);
        ArrayList<String> ids = picked.getStringArrayListExtra(StaffSearchActivity.SELECTED_STAFF_IDS_EXTRA);
        assertEquals(Arrays.asList("10002", "10003"), new ArrayList<String>(new TreeSet<String>(ids)));
        assertEquals("7001", picked.getStringExtra("SELECTED_CORPID"));

        list = search(new Intent().putExtra("search_type", -5), "陈静");
        ContactSupport.clickRow(host, list, "陈静");
        host.click("chooseButton");
        Session session = result(list).getParcelableExtra(StaffSearchActivity.SELECT_SESSION_EXTRA);
        assertEquals("10003", session.getSid());
        assertEquals("陈静", session.getTitle());

        list = search(new Intent().putExtra("search_type", -12).putStringArrayListExtra("staff_ids_extras",
                new ArrayList<String>(Arrays.asList("10004", "10002", "10004"))), "王浩");
        String rows = ContactSupport.rows(list);
        assertEquals(rows.indexOf("王浩"), rows.lastIndexOf("王浩"));
        ContactSupport.clickRow(host, list, "周明远");
        assertEquals("10002", ((Staff) result(list).getParcelableExtra("select_staff_extra")).getId());

        list = search(new Intent().putExtra("search_type", -14).putExtra("condition_corp_ids_extra", "7002"), "赵一帆");
        assertFalse(ContactSupport.rows(list).contains("周明远"));
        ContactSupport.clickRow(host, list, "赵一帆");
        host.click("joinButton");
        assertTrue(result(list).getStringExtra(StaffSearchActivity.CONDITION_RESULT_EXTRA).contains("10005"));
    }

    /** Started with a list of corp ids, the search lists the staff of those corps only. */
    @Test
    public void corpListModeListsTheStaffOfTheListedCorps() throws Exception {
        ContactSupport.signIn(host, server, "10001");
        ListView list = search(new Intent().putExtra("search_type", -13)
                .putExtra("corp_ids_extra", new String[]{"7002"}), "赵一帆");
        assertTrue(ContactSupport.rows(list).contains("王浩"));
        assertFalse(ContactSupport.rows(list).contains("周明远"));
        // the first load runs in the background: a crash there is kept in the crash cache
        final File crashes = new File(RuntimeEnvironment.getApplication().getCacheDir(), "crashCache");
        assertFalse(host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return crashes.list() != null && crashes.list().length > 0;
            }
        }, 1000));
    }

    /** A preselected staff not in the corp shown gets an avatar that a tap leaves in place. */
    @Test
    public void tapOnAvatarOfPreselectedStaffFromAnotherCorp() throws Exception {
        ContactSupport.signIn(host, server, "10001");
        Corp corp = new ContactAO(ProviderFactory.getConn()).getSingleCorp("7001");
        search(new Intent().putExtra("search_type", -3).putExtra("corp_extra", corp)
                .putStringArrayListExtra("preview_staffids", new ArrayList<String>(Arrays.asList("10005"))), "周明远");
        ViewGroup avatars = (ViewGroup) host.view("joinStaffsContainer");
        avatars.getChildAt(0).performClick();
        host.step();
        assertEquals(2, avatars.getChildCount());
    }

    /** A condition naming no corp of mine cancels the search. */
    @Test
    public void conditionWithNoCorpOfMineCancels() throws Exception {
        ContactSupport.signIn(host, server, "10001");
        Activity search = host.launch(new Intent(RuntimeEnvironment.getApplication(), StaffSearchActivity.class)
                .putExtra("search_type", -14).putExtra("condition_corp_ids_extra", "7999"));
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(search).getResultCode());
    }
}
