/*
 * Handles the reply to a customer info change. The raw body is logged at debug level and parsed
 * into the generic QiWeiResponse. Only its code is returned, with no data and no local store
 * update.
 */
package com.minevex.qiwei.http.handlers;

import android.util.Log;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.models.QiWeiResponse;
import com.google.gson.Gson;

public class ModifyCustomerInfoResponseHandler extends QiWeiHttpResponseHandler {


    public ModifyCustomerInfoResponseHandler(int httpType, HttpResponseHandlerListener listener) {
        super(httpType, listener);
    }

    @Override
    protected HttpResponse doExecute(String responseContent) {
        super.doExecute(responseContent);
        Log.d("ModifyCustomerInfoResponseHandler", responseContent);

        Gson gson = ProviderFactory.getGson();
        QiWeiResponse response = gson.fromJson(responseContent, QiWeiResponse.class);

        return new HttpResponse(response.getCode());
    }
}
