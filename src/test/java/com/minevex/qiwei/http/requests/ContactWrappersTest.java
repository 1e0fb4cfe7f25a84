/*
 * Calls contact and corp request wrappers directly after a full sign-in, against a class-wide stub
 * server reset per test. Each wrapper reports to the shared Answers listener, and answers.await
 * blocks on the host until the answer of the given request type arrives, returning null when the
 * request failed. The tests check the ContactAO rows and registry values each wrapper leaves
 * behind. One test also starts SyncService and waits for lastReceiveMessage in the registry to
 * change before reading the corp. Another switches the signed-in user with SignedIn.as to get a
 * refused edit.
 */
package com.minevex.qiwei.http.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.SignedIn;
import com.minevex.qiwei.activity.ContactSupport;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.contact.Group;
import com.minevex.qiwei.http.models.ContactSyncRequest;
import com.minevex.qiwei.http.models.CorpModifyBasicRequest;
import com.minevex.qiwei.http.models.CorpModifyGiftRequest;
import com.minevex.qiwei.http.models.CorpSyncRequest;
import com.minevex.qiwei.http.models.LatestUseTimeRequest;
import com.minevex.qiwei.http.models.StarStaffSyncRequest;
import com.minevex.qiwei.service.SyncService;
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

/** The wrappers no screen calls, called as a caller would after the first sync. */
@RunWith(RobolectricTestRunner.class)
public class ContactWrappersTest {

    private static StubServer server;
    private AppHost host;
    private Context context;
    /**
     * One listener serves every request in a test. Because await takes each answer, two requests
     * of the same type in a row each wait for their own.
     */
    private final Answers answers = new Answers();

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @Before
    public void setUp() throws Exception {
        server.reset();
        host = new AppHost(server);
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** Signs in and waits for the first sync to be stored, so that it lands before the calls. */
    private void signIn(String userId) throws Exception {
        ContactSupport.signIn(host, server, userId);
    }

    /**
     * A contact sync replaces the corp's groups and staff (a group gone from the server
     * goes); a corp sync replaces the corps; starring and unstarring a staff.
     */
    @Test
    public void contactCorpAndStarSyncs() throws Exception {
        signIn("10001");
        ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
        // A group unknown to the server is inserted locally, so that the contact sync can be seen
        // removing it.
        Group gone = new Group();
        gone.setId(899999);
        gone.setCorpId("7001");
        gone.setParentId(800100);
        gone.setName("旧部门");
        contactAO.insertGroup(gone);
        RegProvider reg = ProviderFactory.getRegProvider();

        new ContactSyncHttpRequest(answers, context, reg).startContactSync(new ContactSyncRequest());
        // The contact sync's answer is awaited under type 6, and code 0 is the success code these
        // answers are compared against.
        assertEquals(0, answers.await(host, 6).getCode());
        assertNull(contactAO.getGroup("899999"));
        assertEquals("销售部", contactAO.getGroup("800101").getName());
        assertEquals("周明远", contactAO.getSingleStaff("7001", "10002").getName());

        // The short name is changed in the server state directly, so only the corp sync below can
        // bring it into the local corp.
        server.state().corps.get("7001").info.addProperty("shortName", "青石");
        new CorpSyncHttpRequest(answers, context, reg).startCorpSync(new CorpSyncRequest());
        assertEquals(0, answers.await(host, 5).getCode());
        assertEquals("青石", contactAO.getSingleCorp("7001").getShortName());
        // The second corp's join time must equal the exact long expected here after the corp sync.
        assertEquals(1695000000000L, contactAO.getSingleCorp("7002").getJoinTime());

        // The last constructor argument is 1 to star the staff and 2 to unstar them, as the star
        // count going from 1 to 0 shows.
        new StarStaffSyncHttpRequest(answers, context, "10002", 1).startStarStaffSync(new StarStaffSyncRequest());
        assertEquals(0, answers.await(host, 23).getCode());
        assertEquals(1, contactAO.getStarStaffCount());
        new StarStaffSyncHttpRequest(answers, context, "10002", 2).startStarStaffSync(new StarStaffSyncRequest());
        // This second answer is taken without checking its code; the star count is checked
        // instead.
        answers.await(host, 23);
        assertEquals(0, contactAO.getStarStaffCount());
    }

    /**
     * A manager's gift settings are kept and the next sync brings them; someone who does
     * not manage the corp is refused; an edit that names no corp is illegal data.
     */
    @Test
    public void corpEditsByManagerAreKept() throws Exception {
        signIn("10002");
        CorpModifyGiftRequest gift = new CorpModifyGiftRequest();
        // The token is read from the registry that sign-in as 10002 filled, and 10002 is the
        // manager this edit is expected to succeed for.
        gift.setToken(ProviderFactory.getRegProvider().getString("token"));
        gift.setCorpId("7001");
        gift.setGiftCount(200);
        gift.setF2fOpen(1);
        gift.setType();
        new CorpModifyGiftHttpReqeust(answers, context).startModifyCorpBasicInfo(gift);
        assertEquals(0, answers.await(host, 47).getCode());

        final RegProvider reg = ProviderFactory.getRegProvider();
        // The timestamp before the sync is kept, so the wait below ends only once a new receive
        // has been recorded.
        final long before = reg.getLong("lastReceiveMessage", 0);
        // Starts SyncService with the SYNC_MESSAGE_NOW action. The gift settings are only read
        // back locally after this receive.
        context.startService(new Intent(SyncService.SYNC_MESSAGE_NOW).setClass(context, SyncService.class));
        assertTrue(host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return reg.getLong("lastReceiveMessage", 0) != before;
            }
        }, 30000));
        ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
        assertEquals(200, contactAO.getSingleCorp("7001").getGiftCount());
        assertEquals(1, contactAO.getSingleCorp("7001").getF2fOpen());

        // With the server now treating 10001 as signed in, the same gift request is answered with
        // code 2.
        SignedIn.as(server, "10001");
        new CorpModifyGiftHttpReqeust(answers, context).startModifyCorpBasicInfo(gift);
        assertEquals(2, answers.await(host, 47).getCode());
        new CorpModifyBasicHttpReqeust(answers, context).startModifyCorpBasicInfo(new CorpModifyBasicRequest());
        // An empty basic-info request names no corp, and its answer under type 45 is null, which
        // is what await returns on failure.
        assertNull(answers.await(host, 45));
    }

    /** The latest use time is kept under the staff id the caller asked for. */
    @Test
    public void latestUseTimeIsKeptUnderStaffId() throws Exception {
        signIn("10001");
        // The staff id 10001 given to the constructor is also the registry key the time is read
        // back from.
        new LatestUseTimeHttpRequest(answers, context, "10001").startGetLatestuseTime(new LatestUseTimeRequest());
        assertEquals(0, answers.await(host, 34).getCode());
        assertEquals(1700000060000L, ProviderFactory.getRegProvider().getLong("10001", 0));
    }
}
