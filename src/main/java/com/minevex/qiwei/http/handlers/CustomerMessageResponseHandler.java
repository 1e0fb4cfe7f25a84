/*
 * Handles a customer message reply by reading the code and data fields straight from the JSON
 * tree, without a model class. When the code is 0 and data is present, SyncMessageHistory turns
 * data into ChatMessage objects. Those objects become the response data and, if there are any, are
 * saved together with the request kept from construction.
 */
package com.minevex.qiwei.http.handlers;

import android.util.Log;

import com.minevex.qiwei.database.message.ChatMessage;
import com.minevex.qiwei.http.models.CustomerMessageRequest;
import com.minevex.qiwei.http.models.HttpResponse;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;

public class CustomerMessageResponseHandler extends QiWeiHttpResponseHandler {
    private CustomerMessageRequest request;

    public CustomerMessageResponseHandler(int httpType, HttpResponseHandlerListener listener, CustomerMessageRequest request) {
        super(httpType, listener);
        this.request = request;
    }

    @Override
    protected HttpResponse doExecute(String responseContent) {
        Log.v("CustomerMessage", "responseContent = " + responseContent);
        HttpResponse httpResponse = null;

        JsonParser jsonParser = new JsonParser();
        JsonElement jsonElement = jsonParser.parse(responseContent);
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        // Read as a long. Parse errors and a missing code field are not caught here, so they
        // escape the method.
        long code = jsonObject.get("code").getAsLong();
        httpResponse = new HttpResponse(code);
        if (code == 0) {
            JsonElement dataElement = jsonObject.get("data");
            // A zero code with no data field returns the code with no data set.
            if (dataElement != null) {
                try {
                    SyncMessageHistory syncCustomerMessage = new SyncMessageHistory();
                    ArrayList<ChatMessage> messageList = syncCustomerMessage.getMessageHistory(dataElement);
                    // The list is attached before saving, so the response holds it even when it is
                    // empty. Saving runs only for a non-empty list.
                    httpResponse.setResponseData(messageList);
                    if (messageList.size() > 0) {
                        syncCustomerMessage.saveMessageData(messageList, request);
                    }
                } catch (Exception e) {
                    // A failure in conversion or saving clears the data to null. Code 0 stays in
                    // the response.
                    Log.d("CustomerMessage", "responseContent Errors");
                    httpResponse.setResponseData(null);
                }
            }
        }
        return httpResponse;
    }
}
