/*
 * Drives the main screen from sign-in, against a StubServer shared by the class and reset before
 * each test. The first test checks the tabs, the unread badge and the toolbar buttons after the
 * first sync. The second removes the user from every corp, so sign-in ends in the first-login
 * alert. The third changes the server's version record after sign-in and follows the upgrade
 * dialogs to the download intent. Screens that are held are not run; their start intents are read
 * back from host.held().
 */
package com.minevex.qiwei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.R;
import com.minevex.qiwei.SignedIn;
import com.minevex.qiwei.database.AppAO;
import com.minevex.qiwei.service.SyncService;
import com.minevex.qiwei.stub.AppHost;
import com.minevex.qiwei.stub.StubServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static StubServer server;
    private AppHost host;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @Before
    public void setUp() throws Exception {
        server.reset();
        host = new AppHost(server);
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Looks the view up by its id name through the host and returns its text as a String.
     */
    private String text(String idName) {
        return ((TextView) host.view(idName)).getText().toString();
    }

    /**
     * The start-up to its end: after the first sync the main screen shows its four tabs, the unread
     * badge of the session tab and each tab's toolbar buttons; settings open MeActivity.
     */
    @Test
    public void mainScreenAfterFirstSync() throws Exception {
        // The result is cast to MainActivity, so sign-in must leave the main screen on top.
        MainActivity main = (MainActivity) SignedIn.start(host, server, "10001");

        String[] titles = {"消息", "通讯录", "圈子", "工作"};
        for (int i = 0; i < 4; i++) {
            // The array maps index i to the tab whose title must be titles[i]. For example, i = 2
            // checks tab2 against "圈子".
            View tab = main.findViewById(new int[] {R.id.tab0, R.id.tab1, R.id.tab2, R.id.tab3}[i]);
            assertEquals(titles[i], ((TextView) tab.findViewById(R.id.tab_textview)).getText().toString());
        }
        assertEquals("消息", text("titleTextView"));
        TextView badge = (TextView) main.findViewById(R.id.tab0).findViewById(R.id.tab_unread_textview);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // The count must be above zero first; otherwise the badge comparison below would also pass
        // with nothing unread.
        assertTrue(main.sessionFragment.getMsgNewCount() > 0);
        assertEquals(String.valueOf(main.sessionFragment.getMsgNewCount()), badge.getText().toString());
        assertEquals(View.VISIBLE, host.view("toolBarBackAwe").getVisibility());
        // On the session tab the second toolbar button shows the add-group-chat icon. After
        // switching to tab1 it shows the settings icon, and clicking it opens MeActivity.
        assertEquals(main.getString(R.string.icon_fa_add_group_chat), text("menuTextAwe2"));

        host.click("tab1");
        assertEquals("通讯录", text("titleTextView"));
        assertEquals(View.VISIBLE, host.view("subTitleTextView").getVisibility());
        assertEquals(main.getString(R.string.icon_settings), text("menuTextAwe2"));
        host.click("menuTextAwe2");
        assertTrue(host.top() instanceof MeActivity);
    }

    /** With no corp the main screen offers to create (the web page) or join a team. */
    @Test
    public void noCorpOffersToCreateOrJoinATeam() throws Exception {
        // This must run before SignedIn.start. Removing 10003 from every corp's staff lets the
        // sync report no corp, which is the case that brings up the first-login alert.
        for (com.minevex.qiwei.stub.State.Corp corp : server.state().corps.values()) {
            corp.staff.remove("10003");
        }
        // The web page screen is held, so its start intent can be read back instead of the page
        // being loaded.
        host.hold(PublishItemDetailActivity.class.getName());
        SignedIn.start(host, server, "10003");
        AlertDialog warn = (AlertDialog) host.dialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_first_login_alert),
                shadowOf(warn).getMessage().toString());

        // The neutral button is the create choice. step() lets the resulting activity start be
        // processed before held() is read.
        warn.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        host.step();
        Intent web = host.held().get(0);
        // The create page is addressed from QiWei.BaseWebUrl, not from the StubServer's root.
        assertEquals(QiWei.BaseWebUrl + "account/open",
                web.getStringExtra(PublishItemDetailActivity.ACTION_EXTRA_OBJECT_URL));
    }

    /**
     * When the server refuses the app's version (code 5) the main screen asks to
     * upgrade; the version check then offers the new version's download.
     */
    @Test
    public void tooOldVersionAsksToUpgrade() throws Exception {
        SignedIn.start(host, server, "10001");
        // The version fields are changed only after sign-in, so the first sync sees the original
        // values and only the sync started below sees these.
        server.state().version.addProperty("version", "2.6.0.1");
        server.state().version.addProperty("minVersion", "2.6.0.0");
        Application app = RuntimeEnvironment.getApplication();
        // Starts a sync explicitly, because nothing else would contact the server again within the
        // wait.
        app.startService(new Intent(SyncService.SYNC_MESSAGE_NOW).setClass(app, SyncService.class));
        // Polls up to 10000 ms until the top dialog is an AlertDialog whose message is the
        // too-old-version text. Until then, host.dialog() may be null or a different dialog.
        assertTrue(host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return host.dialog() instanceof AlertDialog && app.getString(R.string.msg_too_old_version_main)
                        .equals(String.valueOf(shadowOf((AlertDialog) host.dialog()).getMessage()));
            }
        }, 10000));

        ((AlertDialog) host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button starts the version check. Its dialog is recognised by the release
        // text it carries.
        assertTrue(host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return host.dialog() instanceof AlertDialog
                        && String.valueOf(shadowOf((AlertDialog) host.dialog()).getMessage()).contains("修复若干问题");
            }
        }, 10000));
        // By the time this dialog shows, the version check has stored the app info locally under
        // that column id.
        assertNotNull(new AppAO(ProviderFactory.getConn()).getLatestAppInfoByColumnId(-10000000001L));
        ((AlertDialog) host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.step();
        Intent download = host.held().get(0);
        // The download intent's data is the apk address on the StubServer, built from
        // server.root().
        assertEquals(server.root() + "app/download/qiwei-2.5.2.3.apk", download.getDataString());
    }
}
