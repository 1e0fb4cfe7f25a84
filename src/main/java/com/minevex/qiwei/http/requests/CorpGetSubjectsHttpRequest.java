package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.http.handlers.CorpGetSubjectsResponseHandler;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

public class CorpGetSubjectsHttpRequest extends QiWeiHttpRequest {
    public CorpGetSubjectsHttpRequest(HttpResponseHandlerListener listener, Context context) {
        super(listener, context);
        handler = new CorpGetSubjectsResponseHandler(50, listener);
    }

    public void startGetCorpSubjects() {
        HttpEntity entity;
        // Any exception from building the entity or starting the post is caught and dropped, so
        // this method never throws.
        try {
            // No model object is serialized for this request: the body is an empty JSON object (the
            // post refuses an empty body, so "" was never sent).
            entity = new StringEntity("{}");
            doStartHttpPost(context, QiWei.BaseUrl + QiWei.GetCorpSubjectsUrl, true, entity);
        } catch (Exception e) {
        }

    }
}
