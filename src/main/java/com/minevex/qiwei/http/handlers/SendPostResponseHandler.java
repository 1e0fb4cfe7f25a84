/*
 * Reads only the code field from a post-sending reply through a raw JSON parse, and returns it in
 * a new HttpResponse.
 */
package com.minevex.qiwei.http.handlers;

import com.minevex.qiwei.http.models.HttpResponse;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

public class SendPostResponseHandler extends QiWeiHttpResponseHandler {

    public SendPostResponseHandler(int httpType, HttpResponseHandlerListener listener) {
        super(httpType, listener);
    }

    @Override
    protected HttpResponse doExecute(String responseContent) {
        super.doExecute(responseContent);

        HttpResponse result = null;
        try {

            JsonParser parser = new JsonParser();
            JsonElement jsonEl = parser.parse(responseContent);
            int code = jsonEl.getAsJsonObject().get("code").getAsInt();

            result = new HttpResponse(code);

        } catch (Exception e) {
            // Malformed JSON, a body that is not an object, or a missing code field lands here.
            // The trace is printed and null is returned instead of a response.
            e.printStackTrace();
        }

        return result;
    }


}
