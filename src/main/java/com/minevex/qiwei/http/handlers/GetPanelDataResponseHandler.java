/*
 * Reads the panel data reply from its JSON tree and stores the code in a GetPanelDataResponse.
 * When the code is 0, each object in the data array becomes a PanelDataInfo. These are collected
 * in an ArrayList that is returned as the response data. A nonzero code is returned without
 * reading data at all.
 */
package com.minevex.qiwei.http.handlers;

import com.minevex.qiwei.http.models.GetPanelDataResponse;
import com.minevex.qiwei.http.models.HttpResponse;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Iterator;

public class GetPanelDataResponseHandler extends QiWeiHttpResponseHandler {

    public GetPanelDataResponseHandler(int httpType, HttpResponseHandlerListener listener) {
        super(httpType, listener);
    }

    @Override
    protected HttpResponse doExecute(String responseContent) {
        GetPanelDataResponse response = new GetPanelDataResponse();
        JsonParser jsonParser = new JsonParser();
        JsonObject jsonObject = jsonParser.parse(responseContent).getAsJsonObject();
        response.setCode(jsonObject.get("code").getAsInt());

        if (response.getCode() != 0) {
            return new HttpResponse(response.getCode());
        } else {
            // With code 0 the data field must exist and be an array, or this line throws.
            JsonArray jsonArray = jsonObject.get("data").getAsJsonArray();
            ArrayList<GetPanelDataResponse.PanelDataInfo> infos = new ArrayList<>();
            Iterator<JsonElement> iter = jsonArray.iterator();
            while (iter.hasNext()) {
                // The cast requires every array element to be a JSON object. A primitive or nested
                // array throws ClassCastException, which is not caught here.
                JsonObject panelObject = (JsonObject) iter.next();
                GetPanelDataResponse.PanelDataInfo info = new GetPanelDataResponse.PanelDataInfo(panelObject);
                infos.add(info);
            }
            return new HttpResponse(infos);
        }
    }
}
