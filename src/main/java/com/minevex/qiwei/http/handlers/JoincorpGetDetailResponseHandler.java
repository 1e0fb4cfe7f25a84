/*
 * Maps the reply to a join corp detail request onto JoinCorpGetDetailResponse. It returns the data
 * for code 0, or the code alone otherwise.
 */
package com.minevex.qiwei.http.handlers;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.models.JoinCorpGetDetailResponse;
import com.google.gson.Gson;

public class JoincorpGetDetailResponseHandler extends
        QiWeiHttpResponseHandler {

    public JoincorpGetDetailResponseHandler(int httpType, HttpResponseHandlerListener listener) {
        super(httpType, listener);
    }

    @Override
    protected HttpResponse doExecute(String responseContent) {
        super.doExecute(responseContent);
        Gson gson = ProviderFactory.getGson();
        JoinCorpGetDetailResponse response = gson.fromJson(responseContent, JoinCorpGetDetailResponse.class);
        // The constructor choice decides what the response carries: the data on success, and the
        // error code for any other value.
        return response.getCode() == 0 ? new HttpResponse(response.getData()) : new HttpResponse(response.getCode());
    }


}
