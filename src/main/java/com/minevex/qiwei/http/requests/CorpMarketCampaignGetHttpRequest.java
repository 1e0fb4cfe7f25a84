/*
 * Fetches corp market campaigns by posting JSON to QiWei.TEST_BASE_URL plus
 * QiWei.GetcorpactivitysUrl. The reply goes to a CorpMarketCampaignGetHandler built around the
 * listener.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.http.handlers.CorpMarketCampaignGetHandler;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.models.CorpMarketCampaignGetRequest;

import cz.msebera.android.httpclient.HttpEntity;

public class CorpMarketCampaignGetHttpRequest extends QiWeiHttpRequest {
    public CorpMarketCampaignGetHttpRequest(HttpResponseHandlerListener listener, Context context) {
        super(listener, context);
        handler = new CorpMarketCampaignGetHandler(59, listener);
    }

    public void startCorpMarketCampaign(CorpMarketCampaignGetRequest request) {
        // The request's fields are read when this runs, so set them before calling.
        HttpEntity entity = request.toEntity();
        doStartHttpPost(context, QiWei.TEST_BASE_URL + QiWei.GetcorpactivitysUrl, true, entity);
    }
}
