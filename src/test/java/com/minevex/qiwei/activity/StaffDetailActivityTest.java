package com.minevex.qiwei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.SignedIn;
import com.minevex.qiwei.database.ContactAO;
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

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class StaffDetailActivityTest {

    private static StubServer server;
    private AppHost host;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @Before
    public void setUp() throws Exception {
        server.reset();
        // Opening the circle here leaves the detail screen on top, which shows that a held
        // activity's intent is recorded and the activity does not come to the front.
        host = new AppHost(server).hold(ChatActivity.class.getName()).hold(StaffCircleActivity.class.getName());
    }

    @After
    public void tearDown() {
        host.close();
    }

    private String text(String idName) {
        return ((TextView) host.view(idName)).getText().toString();
    }

    /** Signs in as 10001 and, once the first sync has brought the staff, opens their qiv://staff/detail link. */
    private StaffDetailActivity openProfile(final String staffId) throws Exception {
        // The sign-in sync stores staff asynchronously, so the test waits up to 30000 until the
        // local contact database returns the staff for corp id "".
        SignedIn.start(host, server, "10001");
        assertTrue(host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return new ContactAO(ProviderFactory.getConn()).getSingleStaff("", staffId) != null;
            }
        }, 30000));
        Application app = RuntimeEnvironment.getApplication();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("qiv://staff/detail/" + staffId));
        // The link is resolved through the package manager and its component set explicitly, so
        // launch starts the activity that the app's link filter names. If nothing resolves the
        // link, resolveActivity returns null and this line throws.
        link.setComponent(app.getPackageManager().resolveActivity(link, 0).getComponentInfo().getComponentName());
        return (StaffDetailActivity) host.launch(link);
    }

    /**
     * A qiv://staff/detail/<id> link opens the staff's profile (name, phone, their
     * corp); the phone and the group short number dial, the message row opens a one-to-one chat,
     * the corp row their circle.
     */
    @Test
    public void profileFromLinkCallsChatsAndOpensCircle() throws Exception {
        // The group short number is added to the server's data before sign-in, so the sync brings
        // it into the profile.
        server.state().corps.get("7001").staff.get("10002").info.addProperty("vpmn", "6602");
        StaffDetailActivity detail = openProfile("10002");

        assertEquals("周明远", text("staffNameTextView"));
        assertEquals("13800000002", text("phoneNumberTextView"));
        assertEquals("青石贸易", text("corpNameTextView"));

        host.click("phoneNumberTextView");
        ((AlertDialog) host.dialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        host.step();
        Intent dial = host.held().get(0);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000002", dial.getDataString());

        // The click handler is called directly with the message row's view; for a department
        // member it opens a one-to-one session of type 0.
        detail.onSendMessageClcicked(host.view("sendMessageContainer"));
        host.step();
        Session session = host.held().get(1).getParcelableExtra("session_extra");
        assertEquals("10002", session.getSid());
        assertEquals(0, session.getSessionType());

        host.click("staffCircleLayout");
        Staff staff = host.held().get(2).getParcelableExtra("CURRENT_STAFF_EXTRA");
        assertEquals("10002", staff.getId());
        assertEquals("7001", staff.getCorpId());
        // The circle intent carries the staff with id and corp, and the held activity leaves
        // detail on top.
        assertTrue(host.top() == detail);

        // The handler is called with a null view and still dials the short number 6602.
        detail.onCallVpmnClcicked(null);
        host.step();
        assertEquals("tel:6602", host.held().get(3).getDataString());
    }

    /**
     * A staff in no department of the corp has not joined yet: the message row invites
     * them by SMS instead of opening a chat, and with no group short number the short-number row
     * says so.
     */
    @Test
    public void staffInNoDepartmentIsInvitedBySms() throws Exception {
        // Gson's add replaces the group's "staffs" with an empty array, leaving 10003 out of that
        // department when the client syncs.
        server.state().corps.get("7001").groups.get(800102L).info.add("staffs", new JsonArray());
        StaffDetailActivity detail = openProfile("10003");

        detail.onSendMessageClcicked(host.view("sendMessageContainer"));
        host.step();
        // Instead of a chat, the message row sends an smsto: intent to the staff's phone, with the
        // invitation text as "sms_body".
        Intent sms = host.held().get(0);
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("smsto:13800000003", sms.getDataString());
        assertEquals(detail.getString(R.string.msg_send_sms_content), sms.getStringExtra("sms_body"));

        detail.onCallVpmnClcicked(null);
        assertEquals(detail.getString(R.string.msg_no_vpmn),
                shadowOf((AlertDialog) host.dialog()).getMessage().toString());
        // With no short number, only the dialog appears; held still has just the SMS intent, so
        // nothing was dialed.
        assertEquals(1, host.held().size());
    }
}
