/*
 * Maps the verification-code reply to an HttpResponse whose payload depends on the code. Gson
 * parses the reply after the base class has seen the content.
 */
package com.minevex.qiwei.http.handlers;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.models.LoginAuthRequest;
import com.minevex.qiwei.http.models.LoginAuthResponse;

/**
 * 获取验证码返回结果
 */

public class LoginAuthMobileResponseHandler extends QiWeiHttpResponseHandler {

    private LoginAuthRequest request;

    public LoginAuthMobileResponseHandler(int httpType,
                                          HttpResponseHandlerListener listener, LoginAuthRequest request) {
        super(httpType, listener);
        this.request = request;
    }

    @Override
    protected HttpResponse doExecute(String responseContent) {
        super.doExecute(responseContent);
        LoginAuthResponse response = ProviderFactory.getGson().fromJson(responseContent,
                LoginAuthResponse.class);

        HttpResponse httpResponse = new HttpResponse(response.getCode());
        // Code 0 puts the reply's data in the payload, and any other code puts the server's msg
        // there instead, so the caller reads one field for either outcome.
        if (response.getCode() == 0) {
            httpResponse.setResponseData(response.getData());
        } else{
            httpResponse.setResponseData(response.getMsg());
        }
        return httpResponse;
    }
}
