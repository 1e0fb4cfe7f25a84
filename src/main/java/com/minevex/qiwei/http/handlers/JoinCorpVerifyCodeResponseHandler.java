/*
 * Handles the verify code step of joining a corp. The reply is logged and mapped onto
 * OpenAccountResponse. Any returned token is saved with the current login time through the shared
 * RegProvider, and the reply's code is returned.
 */
package com.minevex.qiwei.http.handlers;

import android.util.Log;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.models.OpenAccountResponse;
import com.google.gson.Gson;

public class JoinCorpVerifyCodeResponseHandler extends
        QiWeiHttpResponseHandler {

    public JoinCorpVerifyCodeResponseHandler(int httpType, HttpResponseHandlerListener listener) {
        super(httpType, listener);
    }

    @Override
    protected HttpResponse doExecute(String responseContent) {
        super.doExecute(responseContent);

        Log.d("JoinCorpVerifyCodeResponseHandler", responseContent);
        Gson gson = ProviderFactory.getGson();
        OpenAccountResponse response = gson.fromJson(responseContent, OpenAccountResponse.class);

        // The token and login time are stored only when the reply carries a data object.
        if (response.getData() != null) {
            String token = response.getData().getToken();
            RegProvider regProvider = ProviderFactory.getRegProvider();
            // The save depends only on data being present, not on the code. A nonzero code with a
            // data object still overwrites the stored token and timestamp.
            regProvider.setString("token", token);
            regProvider.setLong("loginTimeStamp", System.currentTimeMillis());
        }

        // The token is not put in the result; it is only stored under the key token.
        return new HttpResponse(response.getCode());
    }


}
