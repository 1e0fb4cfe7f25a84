/*
 * Runs request wrappers against the stub server and records both the listener's successes and the
 * HttpEvents posted on the default EventBus. The test instance registers on the bus in setUp and
 * unregisters in tearDown, so only events posted during its own test are collected. event() scans
 * the recorded events for a type and progress pair, and waitForEvent() has the host wait until
 * that pair appears. Tests that expect nothing to be sent compare the server log's size before and
 * after, with a settle in between.
 */
package com.minevex.qiwei.http.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.models.LoginAuthRequest;
import com.minevex.qiwei.http.models.QiWeiSyncRequest;
import com.minevex.qiwei.notification.HttpEvent;
import com.minevex.qiwei.stub.AppHost;
import com.minevex.qiwei.stub.StubServer;
import com.minevex.qiwei.utils.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import cz.msebera.android.httpclient.entity.StringEntity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The protocol every feature rests on, through the app's own wrappers and handlers against the server
 * stand-in: what a posted request's answer, an empty body, no network and "log in again" lead to.
 */
@RunWith(RobolectricTestRunner.class)
public class QiWeiHttpRequestTest {

    private static final String PHONE = "13800000001";

    private static StubServer server;
    private AppHost host;
    private Context context;
    /**
     * Synchronized lists because events and answers may be added off the test thread. Iterating
     * such a list still needs its lock, which event() takes.
     */
    private final List<HttpEvent> events = Collections.synchronizedList(new ArrayList<HttpEvent>());
    private final List<HttpResponse> answers = Collections.synchronizedList(new ArrayList<HttpResponse>());

    private final HttpResponseHandlerListener listener = new HttpResponseHandlerListener() {
        @Override
        public void onFinished(int httpType) {
        }

        @Override
        public void onSuccess(int httpType, HttpResponse httpResponse) {
            answers.add(httpResponse);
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
        server.reset();
        host = new AppHost(server);
        context = RuntimeEnvironment.getApplication();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        host.close();
    }

    @Subscribe
    public void onHttpEvent(HttpEvent event) {
        events.add(event);
    }

    /**
     * Returns the first event that matches both type and progress, or null if none has been
     * recorded yet.
     */
    private HttpEvent event(int httpType, int progress) {
        synchronized (events) {
            for (HttpEvent e : events) {
                if (e.httpEventType == httpType && e.httpProgress == progress) {
                    return e;
                }
            }
        }
        return null;
    }

    private boolean waitForEvent(final int httpType, final int progress) throws Exception {
        return host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return event(httpType, progress) != null;
            }
        }, 10000);
    }

    /**
     * Builds a fresh request each time, so that no test shares a mutated request object with
     * another.
     */
    private LoginAuthRequest loginAuth() {
        LoginAuthRequest request = new LoginAuthRequest();
        request.setId(PHONE);
        request.setRepeat(0);
        return request;
    }

    /**
     * The wrapper's body goes out in the AES envelope; the answer's data is decrypted with the
     * same key, parsed by the wrapper's handler and handed to the listener and, as the same
     * object, to the HttpEvent.
     */
    @Test
    public void answerReachesHandlerListenerAndEvent() throws Exception {
        LoginAuthRequest request = loginAuth();
        // The same request object is handed both to the wrapper's constructor and to
        // startLoginAuth.
        new LoginAuthHttpRequest(listener, context, request).startLoginAuth(request);

        // Type 1 is the httpType the login-auth wrapper's events carry. Exactly one success must
        // also have reached the listener.
        assertTrue(waitForEvent(1, HttpEvent.HTTP_PROGRESS_SUCCESS));
        assertEquals(1, answers.size());
        HttpResponse answer = answers.get(0);
        assertEquals(0, answer.getCode());
        // The decrypted data is the MD5 of the code the server issued for PHONE followed by
        // QiWei.SRC_STR.
        assertEquals(Tools.toMD5(server.state().code(PHONE) + QiWei.SRC_STR), answer.getResponseData());
        // assertSame checks identity: the listener and the event hold the very same response
        // object, not equal copies.
        assertSame(answer, event(1, HttpEvent.HTTP_PROGRESS_SUCCESS).object);
        assertTrue(event(1, HttpEvent.HTTP_PROGRESS_START) != null);
    }

    /** An empty body is never sent: a failure event with code 8 carries the handler's type. */
    @Test
    public void emptyBodyIsNotSent() throws Exception {
        int logged = server.log().size();
        // Calls doStartHttpPost directly with an empty StringEntity, bypassing the wrapper's own
        // start method, so the empty-body check itself is exercised.
        new CorpGetSubjectsHttpRequest(listener, context).doStartHttpPost(context,
                QiWei.BaseUrl + QiWei.GetCorpSubjectsUrl, true, new StringEntity(""));

        // Looked up without waiting, so the failure event must already have been posted by the
        // time doStartHttpPost returns; otherwise failed is null and the next line throws.
        HttpEvent failed = event(50, HttpEvent.HTTP_PROGRESS_FAILED);
        assertEquals(8, failed.errorCode);
        assertEquals(8, ((HttpResponse) failed.object).getCode());
        // Gives any stray request time to reach the server before the log size is compared.
        host.settle(300, 2000);
        assertEquals(logged, server.log().size());
        assertTrue(answers.isEmpty());
    }

    /** Without a network nothing is sent and only a bad-net event with type -1 is posted. */
    @Test
    public void noNetworkPostsBadNetEvent() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network info is how Robolectric's connectivity shadow models no network.
        shadowOf(cm).setActiveNetworkInfo(null);
        int logged = server.log().size();

        LoginAuthRequest request = loginAuth();
        new LoginAuthHttpRequest(listener, context, request).startLoginAuth(request);

        // Also read without waiting, so the bad-net event has to be posted synchronously; its
        // object is expected to be null.
        HttpEvent badNet = event(-1, HttpEvent.HTTP_PROGRESS_BAD_NET);
        assertNull(badNet.object);
        host.settle(300, 2000);
        // No start event, no new log line and no code issued for PHONE together show the request
        // never left the app.
        assertNull(event(1, HttpEvent.HTTP_PROGRESS_START));
        assertEquals(logged, server.log().size());
        assertNull(server.state().code(PHONE));
    }

    /**
     * Code 3 ("log in again", here for a token the server does not know) skips the handler's own
     * parsing: with no listener, the success event carries just the code.
     */
    @Test
    public void codeThreeSkipsTheHandlerAndCarriesOnlyTheCode() throws Exception {
        // The stored token and the request's token are both set to a value the server does not
        // know, which makes the server answer with code 3.
        ProviderFactory.getRegProvider().setString("token", "not-a-token");
        QiWeiSyncRequest request = new QiWeiSyncRequest();
        request.setToken("not-a-token");
        // A null listener leaves the success event as the only place the answer can be observed.
        new UserSyncHttpRequest(null, context).startUserSync(request);

        assertTrue(waitForEvent(3, HttpEvent.HTTP_PROGRESS_SUCCESS));
        HttpResponse answer = (HttpResponse) event(3, HttpEvent.HTTP_PROGRESS_SUCCESS).object;
        assertEquals(3, answer.getCode());
        assertNull(answer.getResponseData());
        // user_name stays unset because the handler's parsing was skipped.
        assertNull(ProviderFactory.getRegProvider().getString("user_name"));
    }
}
