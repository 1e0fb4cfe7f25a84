/*
 * Maps the reply to the phone check step of joining a corp onto LoginAuthResponse. It returns the
 * code together with the data.
 */
package com.minevex.qiwei.http.handlers;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.models.LoginAuthResponse;
import com.google.gson.Gson;

public class JoinCorpVerifyPhoneResponseHandler extends
        QiWeiHttpResponseHandler {

    public JoinCorpVerifyPhoneResponseHandler(int httpType, HttpResponseHandlerListener listener) {
        super(httpType, listener);
    }

    @Override
    protected HttpResponse doExecute(String responseContent) {
        super.doExecute(responseContent);

        Gson gson = ProviderFactory.getGson();
        LoginAuthResponse response = gson.fromJson(responseContent, LoginAuthResponse.class);
        HttpResponse httpResponse = new HttpResponse(response.getCode());
        // Data is attached whatever the code is, so a failed reply may still carry data, or null.
        httpResponse.setResponseData(response.getData());

        return httpResponse;
    }


}
