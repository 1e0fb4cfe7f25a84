package com.minevex.qiwei.http.requests;

import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.stub.AppHost;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Test helper: the listener a caller hands to a request wrapper, keeping the last answer (or
 * failure) of each request type.
 */
public final class Answers implements HttpResponseHandlerListener {

    private final Map<Integer, HttpResponse> answers = new HashMap<Integer, HttpResponse>();
    private final Map<Integer, Integer> failures = new HashMap<Integer, Integer>();

    @Override
    public synchronized void onSuccess(int httpType, HttpResponse httpResponse) {
        answers.put(httpType, httpResponse);
    }

    @Override
    public synchronized void onFailure(int httpType, int httpStatusCode, String responseString) {
        failures.put(httpType, httpStatusCode);
    }

    @Override
    public void onFinished(int httpType) {
    }

    @Override
    public void onStart(int httpType) {
        synchronized (this) {
            answers.remove(httpType);
            failures.remove(httpType);
        }
    }

    /**
     * The handler's answer to the request of this type, or null when it failed. The answer is
     * taken, so a later request of the same type waits for its own: the client reports a request's
     * start (which clears the type) on the main thread only once its worker runs, which under load
     * comes after the caller has begun waiting.
     */
    public HttpResponse await(AppHost host, final int httpType) throws Exception {
        if (!host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                synchronized (Answers.this) {
                    return answers.containsKey(httpType) || failures.containsKey(httpType);
                }
            }
        }, 30000)) {
            throw new IllegalStateException("no answer to request type " + httpType);
        }
        synchronized (this) {
            failures.remove(httpType);
            return answers.remove(httpType);
        }
    }
}
