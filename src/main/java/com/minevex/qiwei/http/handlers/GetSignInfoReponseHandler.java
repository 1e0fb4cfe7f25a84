/*
 * Parses the sign-in info reply only to read its code. Code 0 hands the raw JSON text on inside
 * HttpResponse for the caller to read, and any other code returns just that code. Text that is not
 * a JSON object, or has no code field, throws.
 */
package com.minevex.qiwei.http.handlers;

import com.minevex.qiwei.http.models.HttpResponse;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/**
 * 获取签到信息返回结果
 */

public class GetSignInfoReponseHandler extends QiWeiHttpResponseHandler {

    public GetSignInfoReponseHandler(int httpType, HttpResponseHandlerListener listener) {
        super(httpType, listener);
    }


    @Override
    protected HttpResponse doExecute(String responseContent) {
        HttpResponse httpResponse;
        // 解析成json返回
        JsonParser jsonParser = new JsonParser();
        JsonElement jsonElement = jsonParser.parse(responseContent);
        int code = jsonElement.getAsJsonObject().get("code").getAsInt();
        if (0 == code) {
            httpResponse = new HttpResponse(responseContent);
        } else {
            httpResponse = new HttpResponse(code);
        }
        return httpResponse;
    }
}
