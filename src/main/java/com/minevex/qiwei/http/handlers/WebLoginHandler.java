/*
 * Handles a web login reply. The body is mapped onto QiWeiResponse and its code is returned. On
 * code 0, a session's new message count is first reset in the local message store.
 */
package com.minevex.qiwei.http.handlers;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.database.MessageAO;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.models.QiWeiResponse;
import com.google.gson.Gson;

public class WebLoginHandler extends QiWeiHttpResponseHandler {

    public WebLoginHandler(int httpType, HttpResponseHandlerListener listener) {
        super(httpType, listener);
    }

    @Override
    protected HttpResponse doExecute(String responseContent) {
        super.doExecute(responseContent);

        Gson gson = ProviderFactory.getGson();
        QiWeiResponse response = gson.fromJson(responseContent, QiWeiResponse.class);
        // Code 3 and other nonzero values return at once and leave the message store untouched.
        if (response.getCode() == 3) {
            return new HttpResponse(response.getCode());
        } else if (response.getCode() != 0) {
            return new HttpResponse(response.getCode());
        } else {
            // reset the new message count of session "-4" (session type 4)
            MessageAO messageAO = new MessageAO(ProviderFactory
                    .getConn());
            // The count is set to 0 before returning, so the reset is done by the time the success
            // code is handed back.
            messageAO.updateSessionNewMessageCountBySidAndSessionType(
                    "-4", 0,
                    4);

            return new HttpResponse(response.getCode());
        }
    }


}
