/*
 * Exercises team creation end to end against the stub server: the create screen's name checks, the
 * preview and verification code that open the account, the agreement page, and joining a corp that
 * invited the user. Screens the test only needs to see started are held by the host, and the test
 * hands their results back itself. Server work runs in the background, so each check polls through
 * until with a 15-second limit. Changes the server makes reach the local database only after a
 * sync, which the test either starts or waits for.
 */
package com.minevex.qiwei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ListView;

import com.minevex.multiimagepicker.MultiImagePickerActivity;
import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.R;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.service.SyncService;
import com.minevex.qiwei.stub.AppHost;
import com.minevex.qiwei.stub.JoinOffers;
import com.minevex.qiwei.stub.State;
import com.minevex.qiwei.stub.StubServer;
import com.minevex.qiwei.widget.ProgressWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TeamActivitiesTest {

    private static StubServer server;
    private AppHost host;
    /**
     * The application is read once per test instance; every helper and launch uses this same
     * context.
     */
    private final Application app = RuntimeEnvironment.getApplication();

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
     * Writes a 40 by 30 JPEG to a fixed cache path and returns that path, so calling it twice
     * gives the same path and only rewrites the same file.
     */
    private String licence() throws Exception {
        File file = new File(app.getCacheDir(), "licence.jpg");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file.getPath();
    }

    private boolean until(BooleanSupplier cond) throws Exception {
        // Every background wait in this class shares this 15-second limit; a false result means
        // the condition never held in that time.
        return host.waitUntil(cond, 15000);
    }

    private String dialogMessage() {
        // Returns null when no dialog is up or the dialog is not an AlertDialog, so the string
        // comparisons below stay false instead of throwing.
        return host.dialog() instanceof AlertDialog
                ? String.valueOf(shadowOf((AlertDialog) host.dialog()).getMessage()) : null;
    }

    /**
     * A team needs a name (refused when empty, as the code checks) and a licence photo;
     * a name some corp has is refused by the server; a free one goes on to the preview.
     */
    @Test
    public void createTeamChecksTheName() throws Exception {
        // Held activities are recorded rather than run, in start order: the image picker goes
        // first, the preview second.
        host.hold(MultiImagePickerActivity.class.getName()).hold(CreateTeamPreviewActivity.class.getName());
        Activity create = host.launch(new Intent(app, CreateTeamActivity.class));
        host.clickText("确定");
        // Confirming with an empty name is refused on the device, with a toast and no server call.
        assertEquals("公司名称不能为空", ShadowToast.getTextOfLatestToast());

        host.type("create_team_corpname_InputEdit", "青石示例贸易有限公司");
        // Tapping this container starts the image picker, which the host holds.
        host.click("settingPhoneNumberContainer");
        Bundle picked = new Bundle();
        picked.putStringArrayList("IMAGE_SELECT_EXTRA", new ArrayList<String>(Arrays.asList(licence())));
        // The picker's result is fed back to the create screen by hand, carrying the licence path
        // under the key the screen reads.
        shadowOf(create).receiveResult(host.held().get(0), Activity.RESULT_OK, new Intent().putExtras(picked));
        host.clickText("确定");
        final String taken = app.getString(R.string.repeated_corp_name);
        assertTrue(until(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Polls until the server's refusal of a name some corp already has shows as the
                // dialog message.
                return taken.equals(dialogMessage());
            }
        }));
        // The dialog is dismissed so the next confirm is not blocked by it.
        host.dialog().dismiss();

        host.type("create_team_corpname_InputEdit", "新河示例有限公司");
        host.clickText("确定");
        assertTrue(until(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // A second held intent means the free name passed and the preview was started.
                return host.held().size() == 2;
            }
        }));
        ArrayList<String> teamInfo = host.held().get(1).getStringArrayListExtra("teaminfo");
        assertEquals("新河示例有限公司", teamInfo.get(0));
        assertEquals("file:///" + licence(), teamInfo.get(4));
    }

    /**
     * The opener's code (a wrong one refused) opens the account: the licence is
     * uploaded, the server makes the team with the opener as its manager, and the next sync
     * brings it.
     */
    @Test
    public void openAccountMakesTheTeam() throws Exception {
        // The list is built in the order the create screen hands on: name, place, opener, phone,
        // then the licence URI.
        ArrayList<String> teamInfo = new ArrayList<String>(Arrays.asList(
                "新河示例有限公司", "河南郑州", "韩梅", "13900000009", "file:///" + licence()));
        Activity preview = host.launch(new Intent(app, CreateTeamPreviewActivity.class)
                .putStringArrayListExtra(CreateTeamPreviewActivity.TEAM_INFO_EXTRA, teamInfo));
        host.click("previewNextButton");
        assertTrue(until(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return host.top() instanceof TeamVertifyActivity;
            }
        }));
        // The stub server keeps the verification code it issued for this phone, so the test can
        // read the right one.
        String code = server.state().code("13900000009");
        // A wrong code is built by adding one modulo a million and padding to six digits, so
        // 123456 becomes 123457 and 999999 becomes 000000.
        host.type("team_join_vertifyEditText", String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
        // The wrong-code dialog is checked at once, without waiting, since the test expects it as
        // soon as the code is typed.
        assertEquals(app.getString(R.string.msg_verify_wrong_code), dialogMessage());
        host.dialog().dismiss();

        host.type("team_join_vertifyEditText", code);
        final String importAlert = app.getString(R.string.import_contact_alert);
        assertTrue(until(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // After the correct code, the account opens and the app offers to import contacts;
                // the test declines with the negative button.
                return importAlert.equals(dialogMessage());
            }
        }));
        ((AlertDialog) host.dialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(until(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // The preview counts as done once it is finishing, or once no activity is left on
                // top.
                return host.top() == null || preview.isFinishing();
            }
        }));
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        // The new corp's id is stored under this registry key, and the server state is looked up
        // by it.
        State.Corp corp = server.state().corps.get(ProviderFactory.getRegProvider().getString("openAccountCorpId"));
        assertEquals("新河示例有限公司", corp.info.get("corpName").getAsString());
        // The licence URL points into the stub server's root, which shows the image was uploaded
        // and not kept as a local file URI.
        assertTrue(corp.info.get("licenseimage").getAsString().startsWith(server.root()));

        // Starting the sync service with this action makes it sync at once instead of waiting for
        // its schedule.
        app.startService(new Intent(SyncService.SYNC_MESSAGE_NOW).setClass(app, SyncService.class));
        assertTrue(until(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // After the sync exactly one corp has the staff-manager role locally, the one just
                // opened.
                return new ContactAO(ProviderFactory.getConn()).getCorpsHaveStaffManagerRole().size() == 1;
            }
        }));
    }

    /** The account agreement page comes from the server; agreeing returns OK. */
    @Test
    public void accountAgreementIsAccepted() throws Exception {
        Activity pact = host.launch(new Intent(app, OpenAccountPactActivity.class));
        ProgressWebView web = (ProgressWebView) pact.findViewById(R.id.webView1);
        // The agreement page's address is the base web URL plus "accountpact".
        assertEquals(QiWei.BaseWebUrl + "accountpact", shadowOf(web).getLastLoadedUrl());
        // Fetching the same URL with a real HTTP request returns 200, so the stub server serves
        // the page.
        assertEquals(200, ((java.net.HttpURLConnection) new java.net.URL(shadowOf(web).getLastLoadedUrl())
                .openConnection()).getResponseCode());
        host.clickText("同意");
        // Agreeing finishes the activity at once, with an OK result.
        assertTrue(pact.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pact).getResultCode());
    }

    /**
     * The invitation item of the sessions' notice row opens the corps that invited me;
     * one is confirmed from the list and the next sync brings it.
     */
    @Test
    public void confirmJoiningTheInvitingCorp() throws Exception {
        // Records in the server state an invitation from corp 7002 to staff 10003, before that
        // staff signs in.
        JoinOffers.invite(server.state(), "7002", "10003");
        MainActivity main = (MainActivity) ContactSupport.signIn(host, server, "10003");
        ContactSupport.openColumnItem(host, main, "邀请加入", "邀请加入");
        assertTrue(host.waitForTop(NeedJoinCorpsActivity.class, 10000));
        Activity offers = host.top();
        assertTrue(until(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // The join button appears only once the invitations have loaded, so clicking a row
                // earlier could find no row.
                return host.view("joinCorpButton") != null;
            }
        }));
        ListView list = (ListView) offers.findViewById(android.R.id.list);
        // The first row is tapped and the confirm dialog's positive button accepts the invitation.
        list.performItemClick(list.getChildAt(0), 0, 0);
        ((AlertDialog) host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(until(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Staff 10005 reaching the local contacts shows that the sync after joining has
                // brought the new corp's staff.
                return new ContactAO(ProviderFactory.getConn()).getStaffById("10005") != null;
            }
        }));
        // The server has added the user to the staff of corp 7002.
        assertTrue(server.state().corps.get("7002").staff.containsKey("10003"));
        // The local corp list now holds two corps.
        assertEquals(2, new ContactAO(ProviderFactory.getConn()).getCorpList().size());
    }
}
