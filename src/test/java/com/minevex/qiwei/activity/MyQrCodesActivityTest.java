/*
 * Robolectric test of QR code fetching and of the screen that shows the codes. A StubServer is
 * started once for the class and reset before each test, and each test gets a fresh AppHost that
 * is closed after it. The test calls the single-corp and all-corps request classes directly and
 * collects each reply through Answers. It checks what ContactAO stored, then launches
 * MyQrCodesActivity to check that the list shows the stored codes.
 */
package com.minevex.qiwei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.http.models.CorpGetQrCodeRequest;
import com.minevex.qiwei.http.models.GetQrCodesRequest;
import com.minevex.qiwei.http.requests.Answers;
import com.minevex.qiwei.http.requests.CorpGetQrCodeHttpRequest;
import com.minevex.qiwei.http.requests.GetQrCodesHttpRequest;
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
public class MyQrCodesActivityTest {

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
     * Asks the adapter for a new row view at position, with no view to recycle, so the image
     * reflects the adapter's current state.
     */
    private static ImageView qrImage(ListView list, int position) {
        return (ImageView) list.getAdapter().getView(position, null, list).findViewById(R.id.qrCodeImageView);
    }

    /**
     * One corp's QR code and then all of them are fetched and stored; the accordion shows
     * the first corp's code, and a tap on another corp shows its code instead. A corp I am not in
     * gets no code.
     */
    @Test
    public void qrCodesOfMyCorps() throws Exception {
        // the first sync's corps (with their codes) stored before the codes are cleared
        ContactSupport.signIn(host, server, "10001");
        Application app = RuntimeEnvironment.getApplication();
        ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
        // Both corps' codes are cleared after sign-in, so any code read later was written by the
        // requests below.
        contactAO.deleteQrcode("7001");
        contactAO.deleteQrcode("7002");
        Answers answers = new Answers();

        CorpGetQrCodeRequest one = new CorpGetQrCodeRequest();
        one.setCorpId("7002");
        one.setType();
        new CorpGetQrCodeHttpRequest(answers, app, one).startCorpGetQrCode(one);
        // A reply code of 0 is expected. The single-corp fetch stores a join URL for 7002 only,
        // and 7001 stays an empty string until the all-corps fetch fills it in.
        assertEquals(0, answers.await(host, 48).getCode());
        assertEquals(server.root() + "web/join?corpId=7002", contactAO.getSingleCorp("7002").getQrCode());
        assertEquals("", contactAO.getSingleCorp("7001").getQrCode());
        new GetQrCodesHttpRequest(answers, app).startGetQrCodes(new GetQrCodesRequest());
        assertEquals(0, answers.await(host, 38).getCode());
        assertEquals(server.root() + "web/join?corpId=7001", contactAO.getSingleCorp("7001").getQrCode());

        CorpGetQrCodeRequest notMine = new CorpGetQrCodeRequest();
        notMine.setCorpId("7999");
        notMine.setType();
        new CorpGetQrCodeHttpRequest(answers, app, notMine).startCorpGetQrCode(notMine);
        // For corp 7999, which user 10001 is not in, await gives null instead of a reply.
        assertNull(answers.await(host, 48));

        MyQrCodesActivity codes = (MyQrCodesActivity) host.launch(new Intent(app, MyQrCodesActivity.class));
        ListView list = (ListView) codes.findViewById(android.R.id.list);
        // Row 0 shows its image while row 1's image is GONE. Clicking row 1 swaps the two, so one
        // row is open at a time.
        assertNotNull(qrImage(list, 0).getDrawable());
        assertEquals(View.GONE, qrImage(list, 1).getVisibility());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals(View.GONE, qrImage(list, 0).getVisibility());
        assertNotNull(qrImage(list, 1).getDrawable());
    }
}
