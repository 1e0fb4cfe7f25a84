/*
 * Reads a workflow message history reply, turns its "data" element into chat messages through
 * SyncMessageHistory, and writes any messages it finds to the local database under the workflow
 * id. The constructor keeps the originating request so that doExecute can reuse its workflow id
 * and timestamp when saving. The returned HttpResponse carries the server code. Its data is the
 * message list on success, or null when parsing or saving throws.
 */
package com.minevex.qiwei.http.handlers;

import android.util.Log;

import com.minevex.qiwei.database.message.ChatMessage;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.models.WorkFlowMessageRequest;
import com.minevex.qiwei.http.requests.StaffOldMessageRequest;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;

public class WorkFlowMessageResponseHandler extends QiWeiHttpResponseHandler {
	/**
	 * Supplies the workflow id and timestamp for the save step; it is read only when at least one
	 * message was parsed.
	 */
	private WorkFlowMessageRequest request;

	public WorkFlowMessageResponseHandler(int httpType,
			HttpResponseHandlerListener httpResponseHandlerListener,WorkFlowMessageRequest requestTemp) {
		super(httpType, httpResponseHandlerListener);
		request = requestTemp;
	}

	@Override
	protected HttpResponse doExecute(String responseContent) {
		Log.v("WorkFlowMessage", "responseContent = " + responseContent);
		JsonParser parser = new JsonParser();
		JsonElement el = parser.parse(responseContent);
		JsonObject asJsonObject = el.getAsJsonObject();
		long code = asJsonObject.get("code").getAsLong();
		HttpResponse response = new HttpResponse(code);
		// Any nonzero code returns a response with just the code and no data.
		if (code == 0) {
		    JsonElement outerElement = asJsonObject.get("data");
		    // A reply with code 0 but no "data" key leaves the response data unset.
		    if(outerElement != null){
			try {
			    SyncMessageHistory workFlowMessage = new SyncMessageHistory();
			    ArrayList<ChatMessage> result = workFlowMessage.getMessageHistory(outerElement);
			    response.setResponseData(result);
			    // An empty list is still returned to the caller, but nothing is written to the
			    // database.
			    if(result.size()>0){
				//save the workFlowMessage to database
				// The saver reads the request in its StaffOldMessageRequest form, where type 2 is a workflow.
				StaffOldMessageRequest historyRequest = new StaffOldMessageRequest();
				// The numeric workflow id becomes a string sid, so 42 becomes "42".
				historyRequest.setSid(String.valueOf(request.getWorkflowId()));
				historyRequest.setType(2);
				historyRequest.setTimestamp(request.getTimestamp());
				workFlowMessage.saveMessageData(result,historyRequest);
			    }

			} catch (Exception e) {
			    Log.d("WorkFlowMessage", "responseContent Errors");
			    // This overwrites a list that may already have been set before the save failed, so
			    // callers never get partly saved results.
			    response.setResponseData(null);
			}
		    }
		}
		return response;
	}
}
