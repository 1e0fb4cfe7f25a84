/*
 * Callbacks an activity implements to react to each stage of an HTTP call, from start through
 * success or failure to end, plus network failure.
 */
package com.minevex.qiwei.activity;

import com.minevex.qiwei.notification.HttpEvent;

public interface HttpResultProcessHandler {

	public void preProcessHttpResult(HttpEvent event);

	public void processHttpStart(HttpEvent event);

	public void processHttpSuccess(HttpEvent event);

	public void preProcessHttpFailed(HttpEvent event);

	public void processHttpFailed(HttpEvent event);

	public void preProcessHttpSuccess(HttpEvent event);

	public void processHttpEnd(HttpEvent event);

	public void processHttpNetFailed();

}
