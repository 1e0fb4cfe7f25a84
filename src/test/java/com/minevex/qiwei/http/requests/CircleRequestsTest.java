/*
 * Tests circle request wrappers against a stub server shared by the class, signing in as 10001
 * before each test. Every wrapper reports into one listener, which appends the response code (or
 * -1 on failure) to codes. waitForAnswer polls the host until codes reaches an expected length and
 * asserts that the newest code is 0. Posts are created on the server as other staff through
 * StaffClient, then the results are checked in CircleAO and the registry. One test skips the
 * network and feeds a refused JSON body straight to a handler.
 */
package com.minevex.qiwei.http.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.SignedIn;
import com.minevex.qiwei.database.CircleAO;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.models.CircleMessageSyncRequest;
import com.minevex.qiwei.http.models.CircleStaffPostRequest;
import com.minevex.qiwei.http.models.CircleSubmitNewCommentRequest;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.stub.AppHost;
import com.minevex.qiwei.stub.StaffClient;
import com.minevex.qiwei.stub.StubServer;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CircleRequestsTest {

    private static StubServer server;
    private AppHost host;
    /**
     * Grows by one entry per answered request, in arrival order. Tests read it at index count
     * minus one.
     */
    private final List<Long> codes = new ArrayList<Long>();
    private final HttpResponseHandlerListener listener = new HttpResponseHandlerListener() {
        @Override
        public void onFinished(int httpType) {
        }

        @Override
        public void onSuccess(int httpType, HttpResponse httpResponse) {
            // A success records the code from the parsed response. A refusal the server sends with
            // status 200 therefore still lands here, carrying its nonzero code.
            codes.add(httpResponse.getCode());
        }

        @Override
        public void onFailure(int httpType, int httpStatusCode, String responseString) {
            // -1 stands for a failure, and waitForAnswer would then fail its check for code 0.
            codes.add(-1L);
        }

        @Override
        public void onStart(int httpType) {
        }
    };

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @Before
    public void setUp() throws Exception {
        server.reset();
        host = new AppHost(server);
        SignedIn.as(server, "10001");
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * count is the total number of answers expected since the test began, not per call. For
     * example, the second sync in a test waits for 2.
     */
    private void waitForAnswer(final int count) throws Exception {
        assertTrue(host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return codes.size() == count;
            }
        }, 10000));
        // Only the newest code is checked, since earlier ones were checked by earlier calls.
        assertEquals(Long.valueOf(0), codes.get(count - 1));
    }

    /**
     * The older circle sync (no caller in the app) brings the corp's new posts and
     * comments into the circle and the staff copy; a second sync brings the post deleted since.
     */
    @Test
    public void circleMessageSyncStoresNewPostsAndDeletions() throws Exception {
        StaffClient other = new StaffClient(server, "10002");
        // The post id returned by the server call is used for the comment, the deletion and every
        // lookup that follows.
        long id = other.call(QiWei.CircleSendUrl, "{\"corpId\":\"7001\",\"type\":1,\"content\":{\"text\":\"通知\"}}").getAsLong();
        other.call(QiWei.CommentSendUrl, "{\"postId\":" + id + ",\"type\":1,\"sayto\":\"0\"}");
        // Stores 7001 under the registry key lastCircleMessageSyncCorpId before the sync starts,
        // while the sync request itself is built empty.
        ProviderFactory.getRegProvider().setString("lastCircleMessageSyncCorpId", "7001");
        CircleMessageSyncHttpRequest sync = new CircleMessageSyncHttpRequest(listener, RuntimeEnvironment.getApplication());

        // After this answer, the post, its staff copy and exactly one comment must be stored
        // locally.
        sync.startCircleGetNew(new CircleMessageSyncRequest());
        waitForAnswer(1);
        CircleAO circleAO = new CircleAO(ProviderFactory.getConn());
        assertTrue(circleAO.getCircleMessage(id).getContent().contains("通知"));
        assertEquals("7001", circleAO.getStaffCircleMessage(id).getCorpId());
        assertEquals(1, circleAO.getCircleCommentList(id).size());

        other.call(QiWei.CircleDeleteUrl, "{\"postId\":" + id + "}");
        // The same wrapper is reused for the second sync. After the server-side delete, the post's
        // content reads back as null.
        sync.startCircleGetNew(new CircleMessageSyncRequest());
        waitForAnswer(2);
        assertNull(circleAO.getCircleMessage(id).getContent());
    }

    /** A comment the server refuses with an error code and no data: the code is answered. */
    @Test
    public void refusedCommentAnswersItsCode() throws Exception {
        CircleSubmitNewCommentRequest request = new CircleSubmitNewCommentRequest();
        // The handler is called directly with status 200, no headers, and a body holding code 2
        // and no data, so no network request is made.
        new CircleSubmitNewCommentHttpRequest(listener, RuntimeEnvironment.getApplication(), request).getHandler()
                .onSuccess(200, null, "{\"code\":2,\"msg\":\"busy\"}".getBytes(StandardCharsets.UTF_8));
        assertTrue(host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return codes.size() == 1;
            }
        }, 10000));
        // The listener still receives onSuccess, and the code it records is the 2 taken from the
        // body.
        assertEquals(Long.valueOf(2), codes.get(0));
    }

    /** One staff's posts (no caller in the app) come into the circle and the staff copy. */
    @Test
    public void staffPostsAreStored() throws Exception {
        StaffClient other = new StaffClient(server, "10002");
        long id = other.call(QiWei.CircleSendUrl, "{\"corpId\":\"7001\",\"type\":1,\"content\":{\"text\":\"出差\"}}").getAsLong();
        // A post by 10003 in the same corp is added so the staff query can be seen to bring only
        // the post by 10002.
        new StaffClient(server, "10003").call(QiWei.CircleSendUrl,
                "{\"corpId\":\"7001\",\"type\":1,\"content\":{\"text\":\"请假\"}}");
        CircleStaffPostRequest request = ProviderFactory.getGson().fromJson(
                "{\"corpId\":\"7001\",\"staffId\":\"10002\",\"maxId\":0}", CircleStaffPostRequest.class);

        new CircleStaffPostHttpRequest(listener, RuntimeEnvironment.getApplication(), request).startGetStaffPosts();
        waitForAnswer(1);
        CircleAO circleAO = new CircleAO(ProviderFactory.getConn());
        // Queried with Long.MAX_VALUE as the post id, the corp's list holds one post, because the
        // post by 10003 was not fetched.
        assertEquals(1, circleAO.getCircleMessageListByCorpIdAndPostId("7001", Long.MAX_VALUE).size());
        assertTrue(circleAO.getCircleMessage(id).getContent().contains("出差"));
        assertEquals("10002", circleAO.getStaffCircleMessage(id).getUid());
        // The registry key combines corp 7001 and staff 10002. A value above 0 shows that a sync
        // time was recorded for that pair.
        assertTrue(ProviderFactory.getRegProvider().getLong("staff_circle_last_sync_7001_10002", 0) > 0);
    }
}
