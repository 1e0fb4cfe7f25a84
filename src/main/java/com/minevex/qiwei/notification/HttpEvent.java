/*
 * Bundles four public values that the constructor sets: an event type, a progress code, a payload
 * object and an error code. The progress code is stored without being checked against the
 * constants below.
 */
package com.minevex.qiwei.notification;

public class HttpEvent {

	/**
	 * Progress codes run from 1 to 6, so 0 is not one of them.
	 */
	public static final int HTTP_PROGRESS_START = 1;
	public static final int HTTP_PROGRESS_SUCCESS = 2;
	public static final int HTTP_PROGRESS_FINISHED = 3;
	public static final int HTTP_PROGRESS_FAILED = 4;
	public static final int HTTP_PROGRESS_BAD_NET = 5;
	public static final int HTTP_PROGRESS_CANCELLED = 6;

	public int httpEventType;
	public Object object;
	public int httpProgress;
	public int errorCode;

	public HttpEvent(int httpEventType,int httpProgress, Object object,int errorCode) {
		this.httpEventType = httpEventType;
		this.object = object;
		this.httpProgress = httpProgress;
		this.errorCode = errorCode;
	}

}
