/*
 * Builds the corp panel data list by walking the reply's JSON tree by hand. A nonzero code is
 * returned alone. With code 0, each element of the data array becomes a
 * GetCorpPanelDataRequestData and the list is returned.
 */
package com.minevex.qiwei.http.handlers;

import com.minevex.qiwei.http.models.GetCorpPanelDataResponse;
import com.minevex.qiwei.http.models.HttpResponse;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedList;
import java.util.List;

public class GetCorpPanelDataResponseHandler extends QiWeiHttpResponseHandler {

    public GetCorpPanelDataResponseHandler(int httpType,
                                           HttpResponseHandlerListener listener) {
        super(httpType, listener);
    }

    @Override
    protected HttpResponse doExecute(String responseContent) {
        JsonParser jsonParser = new JsonParser();
        JsonObject jsonObject = jsonParser.parse(responseContent).getAsJsonObject();
        int code = jsonObject.get("code").getAsInt();
        if (code != 0) {
            return new HttpResponse(code);
        } else {
            // With code 0, data must be a JSON array. A missing field or another JSON type throws,
            // and nothing catches it here.
            JsonArray jsonArray = jsonObject.get("data").getAsJsonArray();
            List<GetCorpPanelDataResponse.GetCorpPanelDataRequestData> datas = new LinkedList<GetCorpPanelDataResponse.GetCorpPanelDataRequestData>();
            // Elements are converted in array order, so the list keeps the server's ordering. An
            // empty array yields an empty list. Each element must be a JSON object, or
            // getAsJsonObject throws.
            for (int i = 0; i < jsonArray.size(); i++) {
                JsonObject panelData = jsonArray.get(i).getAsJsonObject();
                GetCorpPanelDataResponse.GetCorpPanelDataRequestData data = new GetCorpPanelDataResponse.GetCorpPanelDataRequestData(panelData);
                datas.add(data);
            }
            return new HttpResponse(datas);
        }
    }
}
