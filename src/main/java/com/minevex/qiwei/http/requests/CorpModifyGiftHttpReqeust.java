/*
 * Updates a corp's gift settings by posting a CorpModifyGiftRequest as JSON to QiWei.BaseUrl plus
 * QiWei.ModifyCorpGiftUrl. The reply goes to a corpModifyGiftResponseHandler built from the
 * listener.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.handlers.corpModifyGiftResponseHandler;
import com.minevex.qiwei.http.models.CorpModifyGiftRequest;

import cz.msebera.android.httpclient.HttpEntity;

public class CorpModifyGiftHttpReqeust extends QiWeiHttpRequest {
    public CorpModifyGiftHttpReqeust(HttpResponseHandlerListener listener, Context context) {
        super(listener, context);
        handler = new corpModifyGiftResponseHandler(47, listener);
    }

    public void startModifyCorpBasicInfo(CorpModifyGiftRequest request) {
        // The request is serialized here, at call time, before the post.
        HttpEntity entity = request.toEntity();
        doStartHttpPost(context, QiWei.BaseUrl + QiWei.ModifyCorpGiftUrl, true, entity);
    }
}
