/*
 * Deserializes the app-configuration reply with the shared Gson instance and wraps its code in an
 * HttpResponse. Only a code of 0 attaches the parsed AppConfigResponse as response data, so any
 * other code reaches the listener with no data.
 */
package com.minevex.qiwei.http.handlers;

import android.util.Log;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.http.models.AppConfigResponse;
import com.minevex.qiwei.http.models.HttpResponse;
import com.google.gson.Gson;

public class AppConfigResponseHandler extends QiWeiHttpResponseHandler {

    public AppConfigResponseHandler(int type, HttpResponseHandlerListener listner) {
        super(type, listner);
    }

    @Override
    protected HttpResponse doExecute(String pResponseContent) {
        Log.v("AppConfigResponseHandler", " responseContent = " + pResponseContent);
        Gson gson = ProviderFactory.getGson();
        AppConfigResponse appConfigResponse = gson.fromJson(pResponseContent, AppConfigResponse.class);

        // Example: a body with code 5 yields an HttpResponse carrying 5 and no data.
        HttpResponse hResponse = new HttpResponse(appConfigResponse.getCode());
        if (appConfigResponse.getCode() == 0) {
            hResponse.setResponseData(appConfigResponse);
        }

        return hResponse;
    }

}
