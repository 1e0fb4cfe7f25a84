/*
 * Maps the reply to a manager send history request onto GetManagerSendHistoryResponse. The code is
 * returned every time, and the data joins it only when that code is 0.
 */
package com.minevex.qiwei.http.handlers;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.http.models.GetManagerSendHistoryResponse;
import com.minevex.qiwei.http.models.HttpResponse;
import com.google.gson.Gson;

public class GetManagerSendHistoryResponseHandler extends QiWeiHttpResponseHandler {
    public GetManagerSendHistoryResponseHandler(int httpType, HttpResponseHandlerListener listener) {
        super(httpType, listener);
    }

    @Override
    protected HttpResponse doExecute(String responseContent) {
        Gson gson = ProviderFactory.getGson();
        GetManagerSendHistoryResponse response = gson.fromJson(responseContent, GetManagerSendHistoryResponse.class);
        int responseCode = response.getCode();

        HttpResponse httpResponse = new HttpResponse(responseCode);
        // Any nonzero code leaves the response without data, whatever the reply body held, so a
        // caller sees only the code.
        if (responseCode == 0) {
            httpResponse.setResponseData(response.getData());
        }
        return httpResponse;
    }
}
