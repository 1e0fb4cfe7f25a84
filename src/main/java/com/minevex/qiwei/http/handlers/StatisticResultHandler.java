/*
 * Turns the statistics-result reply into an HttpResponse holding either the error code alone on
 * failure or the whole parsed response on code 0.
 */
package com.minevex.qiwei.http.handlers;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.models.StatisticResultResponse;

public class StatisticResultHandler extends QiWeiHttpResponseHandler {
    public StatisticResultHandler(int httpType, HttpResponseHandlerListener listener) {
        super(httpType, listener);
    }

    @Override
    protected HttpResponse doExecute(String responseContent) {
        super.doExecute(responseContent);
        StatisticResultResponse gsonResponse = ProviderFactory.getGson().fromJson(responseContent, StatisticResultResponse.class);
        HttpResponse response;
        // Code 3 and other nonzero values are handled alike and return only the code. On code 0
        // the full parsed object is passed on for the listener to read.
        if (gsonResponse.getCode() == 3) {
            response = new HttpResponse(gsonResponse.getCode());
        } else if (gsonResponse.getCode() != 0) {
            response = new HttpResponse(gsonResponse.getCode());
        }else{
            response = new HttpResponse(gsonResponse);
        }
        return response;
    }
}
