/*
 * Checks the older group chart wrapper against a class-wide stub server reset per test. The test
 * signs in as 10001, starts the request with an empty GroupChartRequest, and records the type and
 * response of each success in fields. It waits on the host until a response is set, then checks
 * the answer's type and code. Finally it confirms that the server's last log line shows a message
 * send by user 10001 answered with 0.
 */
package com.minevex.qiwei.http.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.SignedIn;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.models.GroupChartRequest;
import com.minevex.qiwei.http.models.HttpResponse;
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
public class GroupChartHttpRequestTest {

    private static StubServer server;
    private AppHost host;
    /**
     * Written by the listener and polled by the wait below; it stays null until a success arrives.
     */
    private HttpResponse answer;
    private int answeredType;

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
     * The older group chart call posts an empty body to the message URL with the token
     * in the envelope and is answered under the group chat operations' type 9.
     */
    @Test
    public void groupChartIsAnsweredAsAGroupOperation() throws Exception {
        SignedIn.as(server, "10001");
        HttpResponseHandlerListener listener = new HttpResponseHandlerListener() {
            @Override
            public void onFinished(int httpType) {
            }

            @Override
            public void onSuccess(int httpType, HttpResponse httpResponse) {
                // The type passed to onSuccess is kept so the test can check which type the answer
                // arrived under.
                answeredType = httpType;
                answer = httpResponse;
            }

            @Override
            public void onFailure(int httpType, int httpStatusCode, String responseString) {
            }

            @Override
            public void onStart(int httpType) {
            }
        };
        new GroupChartHttpRequest(listener, RuntimeEnvironment.getApplication(), ProviderFactory.getRegProvider())
                .startGroupChart(new GroupChartRequest());
        assertTrue(host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return answer != null;
            }
        }, 10000));
        assertEquals(9, answeredType);
        assertEquals(0, answer.getCode());
        // Only the last log entry is read, so no other request may reach the server between the
        // answer and this check.
        assertTrue(server.log().get(server.log().size() - 1).contains("message/send (user 10001) -> 0"));
    }
}
