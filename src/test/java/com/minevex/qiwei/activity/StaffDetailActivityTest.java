package com.minevex.qiwei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.minevex.qiwei.SignedIn;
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
        host = new AppHost(server).hold(ChatActivity.class.getName()).hold(StaffCircleActivity.class.getName());
    }

    @After
    public void tearDown() {
        host.close();
    }

    private String text(String idName) {
        return ((TextView) host.view(idName)).getText().toString();
    }

    /**
     * Job 3.2: a qiv://staff/detail/<id> link opens the staff's profile (name, phone, their
     * corp); the phone dials, the message row opens a one-to-one chat, the corp row their circle.
     */
    @Test
    public void profileFromLinkCallsChatsAndOpensCircle() throws Exception {
        SignedIn.start(host, server, "10001");
        Application app = RuntimeEnvironment.getApplication();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("qiv://staff/detail/10002"));
        link.setComponent(app.getPackageManager().resolveActivity(link, 0).getComponentInfo().getComponentName());
        StaffDetailActivity detail = (StaffDetailActivity) host.launch(link);

        assertEquals("周明远", text("staffNameTextView"));
        assertEquals("13800000002", text("phoneNumberTextView"));
        assertEquals("青石贸易", text("corpNameTextView"));

        host.click("phoneNumberTextView");
        ((AlertDialog) host.dialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        host.step();
        Intent dial = host.held().get(0);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000002", dial.getDataString());

        detail.onSendMessageClcicked(host.view("sendMessageContainer"));
        host.step();
        Session session = host.held().get(1).getParcelableExtra("session_extra");
        assertEquals("10002", session.getSid());
        assertEquals(0, session.getSessionType());

        host.click("staffCircleLayout");
        Staff staff = host.held().get(2).getParcelableExtra("CURRENT_STAFF_EXTRA");
        assertEquals("10002", staff.getId());
        assertEquals("7001", staff.getCorpId());
        assertTrue(host.top() == detail);
    }
}
