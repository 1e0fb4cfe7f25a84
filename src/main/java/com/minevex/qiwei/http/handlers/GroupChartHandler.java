/*
 * Handles a group chart reply. The raw body is logged under the MessageSendHandler tag and mapped
 * onto GroupChartResponse. The code is returned without any data, whatever its value.
 */
package com.minevex.qiwei.http.handlers;

import android.util.Log;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.http.models.GroupChartResponse;
import com.minevex.qiwei.http.models.HttpResponse;
import com.google.gson.Gson;

public class GroupChartHandler extends QiWeiHttpResponseHandler {

    private RegProvider regProvider;

    public GroupChartHandler(int httpType, HttpResponseHandlerListener listener, RegProvider regProvider) {
        super(httpType, listener);
        this.regProvider = regProvider;
    }

    @Override
    protected HttpResponse doExecute(String responseContent) {
        super.doExecute(responseContent);
        Log.d("MessageSendHandler", responseContent);

        Gson gson = ProviderFactory.getGson();
        GroupChartResponse response = gson.fromJson(responseContent, GroupChartResponse.class);
        // All three branches build the same response from the code, so code 0, 3 or any other
        // value passes through unchanged.
        if (response.getCode() == 3) {
            return new HttpResponse(response.getCode());
        } else if (response.getCode() != 0) {
            return new HttpResponse(response.getCode());
        } else {
            return new HttpResponse(response.getCode());
        }
    }


}
