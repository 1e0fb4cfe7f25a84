/*
 * Handles the reply to a disturb setting request by reading only the "code" field and returning
 * it; no local state changes. A malformed body or missing code is printed and becomes a null
 * response.
 */
package com.minevex.qiwei.http.handlers;

import com.minevex.qiwei.http.models.HttpResponse;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class DisturbSetResposneHandler extends QiWeiHttpResponseHandler {

    public DisturbSetResposneHandler(int type, HttpResponseHandlerListener listener) {
        super(type, listener);
    }

    @Override
    protected HttpResponse doExecute(String content) {
        super.doExecute(content);

        HttpResponse qiWeiResponse = null;

        try {
            JsonParser parser = new JsonParser();
            JsonElement jsonEl = parser.parse(content);
            JsonObject jsonObj_data = jsonEl.getAsJsonObject();
            int code = jsonObj_data.get("code").getAsInt();

            qiWeiResponse = new HttpResponse(code);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return qiWeiResponse;

    }

}
