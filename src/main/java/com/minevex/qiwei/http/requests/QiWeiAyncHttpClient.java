/*
 * Extends the loopj AsyncHttpClient with fixed settings for each instance: a response handler, a
 * context and a JSON flag given at construction, plus a single-thread executor. doStartPost and
 * doStartGet refresh the user agent and send through that handler. Every request also passes
 * through the sendRequest override, which adds two version headers before delegating.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.http.handlers.QiWeiHttpResponseHandler;
import com.minevex.qiwei.utils.Tools;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.HttpContext;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class QiWeiAyncHttpClient extends AsyncHttpClient {

	/**
	 * Receives the response of every request this instance sends.
	 */
	protected QiWeiHttpResponseHandler handler;

	protected Context context;

	/**
	 * This is a boxed Boolean, and doStartPost unboxes it, so it must not be null.
	 */
	protected Boolean needApplicationJson;

	public QiWeiAyncHttpClient(Boolean needApplicationJson,
			QiWeiHttpResponseHandler handler, Context context) {
		super();
		this.needApplicationJson = needApplicationJson;
		this.handler = handler;
		this.context = context;
		// One core thread, one maximum thread and an unbounded queue mean requests run one at a
		// time in submission order. Because of the next line, the 60-second keep-alive also
		// applies to the idle core thread.
		ThreadPoolExecutor pool = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>());
		pool.allowCoreThreadTimeOut(true);
		this.setThreadPool(pool);
	}

	private String initUserAgent() {
		return Tools.getUserAgent();
	}

	public void doStartPost(String url, HttpEntity entity) {
		// The user agent is reset on each call, so a changed value from Tools.getUserAgent takes
		// effect on the next request.
		setUserAgent(initUserAgent());
		if (needApplicationJson) {
			// With the flag set, the body is sent with content type application/json; otherwise a
			// null content type is passed to the library.
			post(context, url, entity, "application/json", this.handler);
		} else {
			post(context, url, entity, null, this.handler);
		}
	}

	public void doStartGet(String url, RequestParams entity) {
		setUserAgent(initUserAgent());
		get(url, entity, this.handler);
	}

	/**
	 * Public, static and mutable; filled once by the static block below, in the listed order.
	 */
	public static List<String> versions = new ArrayList<String>();

	static {
		versions.add("0");
		versions.add("1");
		versions.add("2");
		versions.add("1.5");
		versions.add("1.6");
		versions.add("2.0");
		versions.add("2.0.1");
		versions.add("2.1");
		versions.add("2.2");
		versions.add("2.3");
		versions.add("2.3.3");
		versions.add("3.0");
		versions.add("3.1");
		versions.add("3.2");
		versions.add("4.0");
		versions.add("4.0.3");
		versions.add("4.1.2");
		versions.add("4.2.2");
		versions.add("4.3");
		versions.add("4.4.2");
		versions.add("4.4W");
		versions.add("5.0");
		versions.add("5.1");
		versions.add("6.0");
		versions.add("7.0");
		versions.add("7.1");
	}

	@Override
	protected RequestHandle sendRequest(DefaultHttpClient client,
			HttpContext httpContext, HttpUriRequest uriRequest,
			String contentType, ResponseHandlerInterface responseHandler,
			Context context) {
		// Added to every outgoing request, post or get, just before the library sends it.
		uriRequest.addHeader("x-internal-version", "1");
		uriRequest.addHeader("x-server-version", "3");
		return super.sendRequest(client, httpContext, uriRequest, contentType,
				responseHandler, context);
	}
}
