/*
 * Sends a star or unstar request for one staff member using request type 23, with the body taken
 * from StarStaffSyncRequest.toEntity.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.handlers.StarStaffSyncResponseHandler;
import com.minevex.qiwei.http.models.StarStaffSyncRequest;

import cz.msebera.android.httpclient.HttpEntity;

public class StarStaffSyncHttpRequest extends QiWeiHttpRequest {
    
    /**
     * The handler keeps staffId and op and applies them locally on code 0. They must match the
     * request body, because the handler uses these values and not anything in the response.
     */
    public StarStaffSyncHttpRequest(HttpResponseHandlerListener listener, Context context, String staffId, int op) {
        super(listener, context);
        handler = new StarStaffSyncResponseHandler(23, listener, staffId, op);
    }

    public void startStarStaffSync(StarStaffSyncRequest req) {
        HttpEntity entity = req.toEntity();
        doStartHttpPost(context, QiWei.BaseUrl + QiWei.SetStarUrl, true, entity);
    }
    
}
