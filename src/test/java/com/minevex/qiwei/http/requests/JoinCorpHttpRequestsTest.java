/*
 * Drives the three join-corp request wrappers in order against a stub server that is started once
 * per class and reset before each test. The listener records each successful answer under its
 * httpType, and answer() waits for that key and then removes it, so the same type (53) can be
 * awaited twice in a row. The test expects the detail request to be refused until JoinOffers puts
 * an invitation into the server state. It then checks the corp name, the digest returned by phone
 * verification, and that verifying the code swaps the stored token for one the server maps to the
 * same user and adds that user to the corp's staff.
 */
package com.minevex.qiwei.http.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.SignedIn;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.models.JoinCorpGetDetailRquest;
import com.minevex.qiwei.http.models.JoinCorpVerifyCodeRequest;
import com.minevex.qiwei.http.models.JoinCorpVerifyPhoneRequest;
import com.minevex.qiwei.stub.AppHost;
import com.minevex.qiwei.stub.JoinOffers;
import com.minevex.qiwei.stub.StubServer;
import com.minevex.qiwei.stub.Wire;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JoinCorpHttpRequestsTest {

    private static StubServer server;
    private AppHost host;
    /**
     * Keyed by httpType, so a second success of a type that has not been taken yet overwrites the
     * first.
     */
    private final Map<Integer, HttpResponse> answers = new HashMap<Integer, HttpResponse>();
    private final HttpResponseHandlerListener listener = new HttpResponseHandlerListener() {
        @Override
        public void onFinished(int httpType) {
        }

        @Override
        public void onSuccess(int httpType, HttpResponse httpResponse) {
            // Only successes are recorded; a request that fails never appears here, and answer()
            // just waits out its limit.
            answers.put(httpType, httpResponse);
        }

        @Override
        public void onFailure(int httpType, int httpStatusCode, String responseString) {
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
        // One server serves the whole class, so its state is reset before each test to keep
        // invitations, codes and staff from leaking between tests.
        server.reset();
        host = new AppHost(server);
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Waits on the host until a success of this type has arrived, then removes it so the next call
     * waits for a fresh answer. The wait's result is not checked: on a timeout, remove returns
     * null and the caller's getCode throws a NullPointerException.
     */
    private HttpResponse answer(final int httpType) throws Exception {
        host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return answers.containsKey(httpType);
            }
        }, 10000);
        return answers.remove(httpType);
    }

    /**
     * Each request called as a caller would: with no invitation the detail is refused;
     * then the inviting corp's detail, a code to my phone, and joining it with a new token.
     */
    @Test
    public void joinCorpByPhoneVerification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Signing in first gives the wrappers a token to send, since the requests themselves are
        // left empty.
        SignedIn.as(server, "10003");
        new JoinCorpGetDetailHttpRequest(listener, app).startJoinCorpGetDetail(new JoinCorpGetDetailRquest());
        // A non-zero code is the refusal; 53 is the type the detail handler reports.
        assertNotEquals(0, answer(53).getCode());

        // The invitation from corp 7002 to user 10003 goes straight into the server state, so the
        // same request can now succeed.
        JoinOffers.invite(server.state(), "7002", "10003");
        new JoinCorpGetDetailHttpRequest(listener, app).startJoinCorpGetDetail(new JoinCorpGetDetailRquest());
        assertEquals("远帆示例科技有限公司", ((Corp) answer(53).getResponseData()).getCorpName());

        new JoinCorpVerifyPhoneHttpRequest(listener, app).startLoginAuth(new JoinCorpVerifyPhoneRequest());
        // Only a digest comes back. It must equal the MD5 of the code the server issued for
        // 13800000003 followed by QiWei.SRC_STR.
        String md5 = (String) answer(54).getResponseData();
        assertEquals(Wire.md5(server.state().code("13800000003") + QiWei.SRC_STR), md5);

        // The token is read before verification so the test can prove that verification replaced
        // it.
        String token = ProviderFactory.getRegProvider().getString("token");
        new JoinCorpVerifyCodeHttpRequest(listener, app).startVerifyCode(new JoinCorpVerifyCodeRequest());
        assertEquals(0, answer(55).getCode());
        String newToken = ProviderFactory.getRegProvider().getString("token");
        // The new token must differ from the old one, must resolve on the server to 10003, and
        // 10003 must now be among 7002's staff.
        assertNotEquals(token, newToken);
        assertEquals("10003", server.state().userOfToken(newToken));
        assertTrue(server.state().corps.get("7002").staff.containsKey("10003"));
    }
}
