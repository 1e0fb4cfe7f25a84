/*
 * Reads only the code from the import-contact reply after the base class has handled the content,
 * and returns it wrapped in an HttpResponse.
 */
package com.minevex.qiwei.http.handlers;

import com.minevex.qiwei.http.models.HttpResponse;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

/**
 * 导入通讯录返回结果
 */
public class ImportContactResponseHandler extends QiWeiHttpResponseHandler {

    public ImportContactResponseHandler(int httpType,
                                        HttpResponseHandlerListener listener) {
        super(httpType, listener);
    }

    @Override
    protected HttpResponse doExecute(final String responseContent) {
        super.doExecute(responseContent);
        HttpResponse httpResponse = null;
        try{
            JsonParser parser = new JsonParser();
            JsonElement jsonEl = parser.parse(responseContent);
            // A reply the parser rejects with JsonSyntaxException is caught, leaving httpResponse
            // null, so the caller gets null instead of an exception.
            int code = jsonEl.getAsJsonObject().get("code").getAsInt();
            httpResponse = new HttpResponse(code);
        } catch(JsonSyntaxException e){
        }

        return httpResponse;
    }

}
