/*
 * Turns the workflow statistics detail reply into an HttpResponse holding either the error code
 * alone on failure or the whole parsed response on code 0.
 */
package com.minevex.qiwei.http.handlers;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.models.WorkFlowStatisticsDetailResponse;

public class StatisticWorkflowListHandler extends QiWeiHttpResponseHandler {

    public StatisticWorkflowListHandler(int httpType, HttpResponseHandlerListener listener) {
        super(httpType, listener);
    }

    @Override
    protected HttpResponse doExecute(String responseContent) {
        super.doExecute(responseContent);
        WorkFlowStatisticsDetailResponse gsonresponse = ProviderFactory.getGson().fromJson(responseContent,
                WorkFlowStatisticsDetailResponse.class);
        HttpResponse response;
        // Code 3 and other nonzero values are handled alike and return only the code. On code 0
        // the full parsed detail object is passed on for the listener to read.
        if (gsonresponse.getCode() == 3) {
            response = new HttpResponse(gsonresponse.getCode());
        }else if(gsonresponse.getCode() !=0){
            response = new HttpResponse(gsonresponse.getCode());
        }else{
            response = new HttpResponse(gsonresponse);
        }
        return response;
    }
}
