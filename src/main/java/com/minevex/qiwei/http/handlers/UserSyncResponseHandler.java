/*
 * Copies the signed-in user's profile from a sync reply into RegProvider keys for logo URL, name,
 * signature, gender, id and phone. The RegProvider is taken from ProviderFactory at construction.
 * The returned HttpResponse has code 0 whether or not profile data was present.
 */
package com.minevex.qiwei.http.handlers;

import android.util.Log;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.models.UserSyncResponse;
import com.google.gson.Gson;

public class UserSyncResponseHandler extends QiWeiHttpResponseHandler {
    private RegProvider regProvider;

    public UserSyncResponseHandler(int httpType, HttpResponseHandlerListener listener) {
        super(httpType, listener);
        regProvider = ProviderFactory.getRegProvider();
    }

    @Override
    protected HttpResponse doExecute(String responseContent) {
        Log.d("UserSyncResponseHandler", responseContent);

        Gson gson = ProviderFactory.getGson();
        UserSyncResponse syncResponse = gson.fromJson(responseContent, UserSyncResponse.class);
        UserSyncResponse.UserSyncResponseData responseData = syncResponse.getData();

        // Without a data object nothing is written and the old values stay.
        if (responseData != null) {
            regProvider.setString("user_logo_url", responseData.getGravatar());
            regProvider.setString("user_name", responseData.getName());
            regProvider.setString("user_signature", responseData.getSignature());
            regProvider.setLong("user_gender", responseData.getGender());
            // The id and phone are stored as their decimal string forms, and the id written here
            // is the one other handlers read back under "uid".
            regProvider.setString("uid", String.valueOf(responseData.getId()));
            regProvider.setString("user_phone", String.valueOf(responseData.getPhone()));
        }

        return new HttpResponse(0);
    }
}
