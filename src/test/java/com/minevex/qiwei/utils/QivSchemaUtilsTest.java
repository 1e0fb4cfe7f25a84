package com.minevex.qiwei.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.webkit.WebView;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.R;
import com.minevex.qiwei.SignedIn;
import com.minevex.qiwei.activity.ColumnListActivity;
import com.minevex.qiwei.activity.CreateWorkLogActivity;
import com.minevex.qiwei.activity.MainActivity;
import com.minevex.qiwei.activity.PanelDataListActivity;
import com.minevex.qiwei.activity.PublicationSupport;
import com.minevex.qiwei.activity.PublishItemDetailActivity;
import com.minevex.qiwei.activity.QrLoginActivity;
import com.minevex.qiwei.activity.StaffDetailActivity;
import com.minevex.qiwei.activity.StaffSearchActivity;
import com.minevex.qiwei.activity.WorkFlowDetailActivity;
import com.minevex.qiwei.stub.AppHost;
import com.minevex.qiwei.stub.PublicationApi;
import com.minevex.qiwei.stub.StubServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The qiv:// links the router knows open their screens with what the link names; any
 * other link opens as a page of the app's web root.
 */
@RunWith(RobolectricTestRunner.class)
public class QivSchemaUtilsTest {

    /**
     * Started once for the class; setUp resets it so data seeded by one test cannot leak into the
     * next.
     */
    private static StubServer server;
    private AppHost host;
    private MainActivity main;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @Before
    public void setUp() throws Exception {
        server.reset();
        host = new AppHost(server);
        // Each screen class a known link can start is registered with host.hold. Their launches
        // are then collected in host.held(), which open() and the print check read.
        for (Class<?> c : new Class<?>[]{ColumnListActivity.class, CreateWorkLogActivity.class, PanelDataListActivity.class,
                PublishItemDetailActivity.class, QrLoginActivity.class, StaffDetailActivity.class, StaffSearchActivity.class,
                WorkFlowDetailActivity.class}) {
            host.hold(c.getName());
        }
        // Column 90001 of corp 7001 gets its title here. The list90001 link carries only the id,
        // so the corp and title extras checked later must come from this seeded column.
        PublicationApi.column(server.state(), "7001", 90001, "企业公告");
        // Signing in comes after seeding, so the column already exists by the time the main screen
        // starts.
        main = (MainActivity) SignedIn.start(host, server, "10001");
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** The link as the main screen routes a scanned one; the screen it started. */
    private Intent open(String link) throws Exception {
        // Counting the held intents first lets the method find the one new intent by index.
        // host.step() runs the posted work before the count is checked. The assertion uses the
        // link as its message and fails unless exactly one screen was started.
        int before = host.held().size();
        main.processQivUrl(link);
        host.step();
        assertEquals(link, before + 1, host.held().size());
        return host.held().get(before);
    }

    /** Each link the router knows opens its screen with what the link names. */
    @Test
    public void knownLinksOpenTheirScreens() throws Exception {
        // For "list90001" the router takes the id from the path. It expects ColumnListActivity
        // with id 90001 plus the corp and title seeded in setUp.
        Intent column = open("qiv://dp/list90001");
        assertEquals(ColumnListActivity.class.getName(), column.getComponent().getClassName());
        assertEquals(90001, column.getLongExtra(ColumnListActivity.COLUMN_ID, 0));
        assertEquals("7001", column.getStringExtra(ColumnListActivity.COLUMN_CORP_ID));
        assertEquals("企业公告", column.getStringExtra(ColumnListActivity.COLUMN_TITLE));

        Intent create = open("qiv://dp/create/301");
        assertEquals(CreateWorkLogActivity.class.getName(), create.getComponent().getClassName());
        assertEquals(301, create.getLongExtra("WORK_LOG_MODULE_ID_EXTRA", 0));

        // Query parameters become extras: corpId=7001 becomes the corp-ids string and role=1 the
        // role int. The search type is checked as the literal the router sets.
        Intent staffs = open("qiv://staffs?corpId=7001&role=1");
        assertEquals(-14, staffs.getIntExtra("search_type", 0));
        assertEquals("7001", staffs.getStringExtra("condition_corp_ids_extra"));
        assertEquals(1, staffs.getIntExtra("condition_role_extra", 0));

        assertEquals("10002", open("qiv://staff/10002").getStringExtra("staffId_extra"));

        // The path segments are corp, panel, start and end. Here panel is 1 and the end timestamp
        // is 2000.
        Intent unsent = open("qiv://notsubmitworklog/7001/1/1000/2000");
        assertEquals(PanelDataListActivity.class.getName(), unsent.getComponent().getClassName());
        assertEquals(1, unsent.getLongExtra("CURRENT_PANEL_ID_EXTRA", 0));
        assertEquals(2000, unsent.getLongExtra("QUERY_END_TIMESTAMPEXTRA", 0));

        Intent login = open("qiv://client/login/k3x9");
        assertEquals(QrLoginActivity.LOGIN_ACTION_TYPE_LOGIN, login.getIntExtra(QrLoginActivity.LOGIN_ACTION_TYPE, 0));
        assertEquals("k3x9", login.getStringExtra(QrLoginActivity.QR_CODE_EXTRA));

        // A single workflow id arrives as a one-element long array.
        assertArrayEquals(new long[]{123}, open("qiv://wf/123").getLongArrayExtra("workflowids_extra"));

        // a printer's code, scanned on a workflow's page, comes with the workflow's id
        new QivSchemaUtils().parse(main, "qiv://client/print/p7", "123");
        host.step();
        Intent print = host.held().get(host.held().size() - 1);
        assertEquals(QrLoginActivity.LOGIN_ACTION_TYPE_PRINT, print.getIntExtra(QrLoginActivity.LOGIN_ACTION_TYPE, 0));
        assertEquals(123, print.getLongExtra(QrLoginActivity.NEED_PRINT_WORKFLOW_ID, 0));

        // This link starts no screen. Instead the test waits up to 20 seconds for the server log
        // to show a POST to the web-attachment URL.
        main.processQivUrl("qiv://dynamicImage/55&0");
        assertTrue(host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return server.log().toString().contains("POST " + QiWei.GetWebAttachmentUrl);
            }
        }, 20000));

        main.processQivUrl("qiv://timestamp");
        // The timestamp link shows a date picker rather than a screen. It is dismissed so it stays
        // out of the next step.
        assertTrue(host.dialog() instanceof DatePickerDialog);
        host.dialog().dismiss();

        // The welcome link finishes the main screen, so it has to be the last link routed in this
        // test.
        main.processQivUrl("qiv://welcome");
        assertTrue(main.isFinishing());
    }

    /**
     * A link naming nothing the router knows opens the app's web UI page of it, with the token, and
     * so does one tapped on that page.
     */
    @Test
    public void linkNamingNothingKnownOpensAsAPage() throws Exception {
        // An unknown link becomes a PublishItemDetailActivity whose URL is the app's web root
        // followed by the whole link as written.
        Intent page = open("qiv://nothing/here");
        assertEquals(PublishItemDetailActivity.class.getName(), page.getComponent().getClassName());
        String url = QiWei.BaseAppUiUrl + "qiv://nothing/here";
        assertEquals(url, page.getStringExtra(PublishItemDetailActivity.ACTION_EXTRA_OBJECT_URL));
        // The page intent is launched for real, so the WebView's last loaded URL can be checked.
        WebView web = (WebView) host.launch(page).findViewById(R.id.webView1);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // The page is fetched again with the headers the WebView sent. A 200 status, and a "link"
        // element echoing the link, show the server accepted those headers and rendered this link.
        Object[] shown = PublicationSupport.fetch(url, shadowOf(web).getLastAdditionalHttpHeaders());
        assertEquals(200, shown[0]);
        assertEquals("qiv://nothing/here", PublicationSupport.element((String) shown[1], "link"));
        // such a link on that page opens its app page there too
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "qiv://nothing/there");
        assertEquals(QiWei.BaseAppUiUrl + "qiv://nothing/there", shadowOf(web).getLastLoadedUrl());
    }
}
