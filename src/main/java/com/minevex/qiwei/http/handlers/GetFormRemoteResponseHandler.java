/*
 * Turns a form data reply into a list of WorkFlowContextItem. On code 0 each object in the "data"
 * array becomes one item with key, value and id, and the finished list is wrapped in the response.
 * Any other code is returned as a plain code response. Parsing of the outer body is not caught,
 * while errors inside the array loop are printed and produce a null response.
 */
package com.minevex.qiwei.http.handlers;

import com.minevex.qiwei.adapter.models.WorkFlowContextItem;
import com.minevex.qiwei.http.models.HttpResponse;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedList;

public class GetFormRemoteResponseHandler extends QiWeiHttpResponseHandler {

    public GetFormRemoteResponseHandler(int type, HttpResponseHandlerListener listener) {
        super(type, listener);
    }

    @Override
    protected HttpResponse doExecute(String content) {
        super.doExecute(content);

        HttpResponse httpResponse = null;

        JsonParser parser = new JsonParser();
        JsonElement jsonEl = parser.parse(content);
        JsonObject jsonObj_data = jsonEl.getAsJsonObject();
        // Read as a long here, so the non-zero branch builds the response from a long code.
        long code = jsonObj_data.get("code").getAsLong();
        if (code == 0) {
            try {
                LinkedList<WorkFlowContextItem> remoteData = new LinkedList<WorkFlowContextItem>();
                JsonArray jsonArrData = jsonObj_data.get("data").getAsJsonArray();
                for (int i = 0; i < jsonArrData.size(); i++) {
                    WorkFlowContextItem workFlowContextItem = new WorkFlowContextItem();
                    JsonObject jsonObj = jsonArrData.get(i).getAsJsonObject();
                    // A missing key throws and abandons the whole list, while value and id below
                    // are optional.
                    workFlowContextItem.setKey(jsonObj.get("key").getAsString());
                    JsonElement value = jsonObj.get("value");
                    if (value != null) {
                        // Stored as JSON text rather than a plain string, so a string value keeps
                        // its quotes and objects or arrays stay as JSON.
                        workFlowContextItem.setValue(value.toString());
                    }
                    JsonElement id = jsonObj.get("id");
                    if (id != null) {
                        workFlowContextItem.setId(id.getAsString());

                    }
                    remoteData.add(workFlowContextItem);
                }
                httpResponse = new HttpResponse(remoteData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            httpResponse = new HttpResponse(code);
        }

        return httpResponse;

    }

}
