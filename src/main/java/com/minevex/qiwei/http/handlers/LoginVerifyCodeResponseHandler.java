package com.minevex.qiwei.http.handlers;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.models.LoginVerifyCodeResponse;

public class LoginVerifyCodeResponseHandler extends QiWeiHttpResponseHandler {

    private RegProvider regProvider;

    public LoginVerifyCodeResponseHandler(int httpType,
                                          HttpResponseHandlerListener listener, RegProvider regProvider) {
        super(httpType, listener);
        this.regProvider = regProvider;
    }

    @Override
    protected HttpResponse doExecute(String responseContent) {
        super.doExecute(responseContent);
        LoginVerifyCodeResponse response = ProviderFactory.getGson().fromJson(
                responseContent, LoginVerifyCodeResponse.class);
        String token = response.getData();
        // The phone number is read before clear() wipes every stored value, then written back. It
        // is saved along with the new token, the relogin flag and the login time. A reply without
        // a token (a failed login) leaves every stored value as it was.
        if (token == null) return new HttpResponse(response.getCode());
        String phoneNumber = regProvider.getString("user_phone");
        regProvider.clear();
        regProvider.setLong("has_relogin_1_133", 1);
        regProvider.setString("token", token);
        regProvider.setString("user_phone", phoneNumber);
        regProvider.setLong("loginTimeStamp", System.currentTimeMillis());
        return new HttpResponse(response.getCode());
    }

}
