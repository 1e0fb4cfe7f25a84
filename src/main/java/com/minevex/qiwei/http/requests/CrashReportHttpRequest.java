/*
 * Uploads a crash report, with CrashReportResponseHandler built from the listener and the log file
 * path.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.http.handlers.CrashReportResponseHandler;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.models.CrashRequest;

import cz.msebera.android.httpclient.HttpEntity;

public class CrashReportHttpRequest extends QiWeiHttpRequest {

    public CrashReportHttpRequest(HttpResponseHandlerListener listener,
                                  Context context, String logPath) {
        super(listener, context);
        super.handler = new CrashReportResponseHandler(60, listener, logPath);
    }

    public void startCrashReport() {
        // Any exception from building the body through CrashRequest.getCrashRequest, or from
        // starting the post, is printed and swallowed. A failure here therefore reaches neither
        // the caller nor the listener through this method.
        try {
            HttpEntity entity = CrashRequest.getCrashRequest().toEntity();
            doStartHttpPost(super.context, QiWei.BaseUrl + QiWei.CrashLogUrl, true, entity);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
