/*
 * Checks CreateTeamPreviewActivity when it is launched with the five-string teaminfo list. The
 * preview should show the team's details, and its next button should get a code from the
 * StubServer and start TeamVertifyActivity. That launch is held by the AppHost, so the test reads
 * the held intent's extras instead of a running screen.
 */
package com.minevex.qiwei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.http.models.OpenAccountRequest;
import com.minevex.qiwei.stub.AppHost;
import com.minevex.qiwei.stub.StubServer;
import com.minevex.qiwei.utils.Tools;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CreateTeamPreviewActivityTest {

    /**
     * The opener's phone; server.state() also keeps the issued code under this number.
     */
    private static final String PHONE = "13900000009";

    private static StubServer server;
    private AppHost host;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @Before
    public void setUp() throws Exception {
        server.reset();
        // Holding TeamVertifyActivity keeps its intent in host.held() so its extras can be read.
        host = new AppHost(server).hold(TeamVertifyActivity.class.getName());
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * The preview shows the team as CreateTeamActivity passes it; "next" has a code
     * sent to the opener's phone and opens the verification with the open-account request and the
     * code's check value.
     */
    @Test
    public void previewSendsCodeAndOpensVerification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, CreateTeamPreviewActivity.class);
        // The list order matters: corp name, address, opener's name, phone, licence image URI.
        intent.putStringArrayListExtra("teaminfo", new ArrayList<String>(Arrays.asList(
                "新团队", "示例路1号", "刘洋", PHONE, "file:////sdcard/licence.jpg")));
        host.launch(intent);

        assertEquals("新团队", ((TextView) host.view("previewCorpName")).getText().toString());
        assertEquals("示例路1号", ((TextView) host.view("previewCorpAddress")).getText().toString());
        assertEquals("刘洋", ((TextView) host.view("previewMyName")).getText().toString());
        assertEquals(PHONE, ((TextView) host.view("previewMyPhone")).getText().toString());

        host.click("previewNextButton");
        // The code request is asynchronous, so the test waits up to 10 s for the verification
        // launch to be held.
        assertTrue(host.waitUntil(() -> !host.held().isEmpty(), 10000));

        Intent verify = host.held().get(0);
        String code = server.state().code(PHONE);
        // The check value is the MD5 of the code followed by QiWei.SRC_STR, so the test needs the
        // code the server issued.
        assertEquals(Tools.toMD5(code + QiWei.SRC_STR), verify.getStringExtra(TeamVertifyActivity.VERIFY_MD5STRING));
        assertEquals(TeamVertifyActivity.VERIFY_TYPE_CREATE, verify.getIntExtra(TeamVertifyActivity.VERIFY_TYPE_EXTRA, 0));
        OpenAccountRequest request = verify.getParcelableExtra(TeamVertifyActivity.REQUEST_EXTRA);
        assertEquals("新团队", request.getAccountname());
        assertEquals(PHONE, request.getMyphone());
        assertEquals("/sdcard/licence.jpg", request.getLicenseimage());
        // The phone is also kept in the reg provider under user_open_account_phone.
        assertEquals(PHONE, ProviderFactory.getRegProvider().getString("user_open_account_phone"));
    }
}
