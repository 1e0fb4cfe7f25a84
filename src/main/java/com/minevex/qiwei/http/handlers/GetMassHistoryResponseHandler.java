/*
 * Logs the raw body at debug level, then maps the reply to a mass history request onto
 * GetMassHistoryResponse. The code is returned, with the data attached only for code 0.
 */
package com.minevex.qiwei.http.handlers;

import android.util.Log;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.http.models.GetMassHistoryResponse;
import com.minevex.qiwei.http.models.HttpResponse;
import com.google.gson.Gson;

public class GetMassHistoryResponseHandler extends QiWeiHttpResponseHandler {

    public GetMassHistoryResponseHandler(int httpType,
                                         HttpResponseHandlerListener listener) {
        super(httpType, listener);
    }

    @Override
    protected HttpResponse doExecute(String responseContent) {

        super.doExecute(responseContent);
        Log.d("GetMassHistoryResponseHandler", responseContent);
        Gson gson = ProviderFactory.getGson();
        GetMassHistoryResponse response = gson.fromJson(responseContent, GetMassHistoryResponse.class);
        int responseCode = response.getCode();
        HttpResponse httpResponse = null;

        // Code 3 and every other nonzero value give a response that holds just the code.
        if (response.getCode() == 3) {
            httpResponse = new HttpResponse(response.getCode());
        } else if (response.getCode() != 0) {
            httpResponse = new HttpResponse(response.getCode());
        } else {
            // This branch is reached only with code 0, so the inner check always passes and the
            // response carries code 0 plus the data.
            httpResponse = new HttpResponse(responseCode);
            if (responseCode == 0) {
                httpResponse.setResponseData(response.getData());
            }
        }
        return httpResponse;
    }
}
