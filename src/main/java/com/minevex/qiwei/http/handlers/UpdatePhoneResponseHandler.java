/*
 * Parses the phone-update reply into the login-auth model and passes on both its code and its
 * data, whatever the code is.
 */
package com.minevex.qiwei.http.handlers;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.models.LoginAuthResponse;
import com.minevex.qiwei.http.models.UpdatePhoneRequest;
import com.google.gson.Gson;

public class UpdatePhoneResponseHandler extends QiWeiHttpResponseHandler {


    private UpdatePhoneRequest request;

    public UpdatePhoneResponseHandler(int httpType, HttpResponseHandlerListener listener, UpdatePhoneRequest request) {
        super(httpType, listener);
        this.request = request;
    }

    @Override
    protected HttpResponse doExecute(String responseContent) {
        super.doExecute(responseContent);
        Gson gson = ProviderFactory.getGson();

        LoginAuthResponse response = gson.fromJson(responseContent, LoginAuthResponse.class);
        // The code is copied even when nonzero and the data is attached in every case, so
        // listeners must check the code before using the data.
        HttpResponse httpResponse = new HttpResponse(response.getCode());
        httpResponse.setResponseData(response.getData());

        return httpResponse;
    }
}
