/*
 * Handles the reply for a staff member's older messages. On code 0, SyncMessageHistory turns the
 * data element into ChatMessage objects, which are attached as response data and saved with the
 * originating request when the list is non-empty. The response always carries the code.
 */
package com.minevex.qiwei.http.handlers;

import android.util.Log;

import com.minevex.qiwei.database.message.ChatMessage;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.requests.StaffOldMessageRequest;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;

public class StaffOldMessageResponseHandler extends QiWeiHttpResponseHandler {

	/**
	 * Passed to saveMessageData together with the parsed messages.
	 */
	StaffOldMessageRequest request;
	public StaffOldMessageResponseHandler(int httpType,
			HttpResponseHandlerListener listener, StaffOldMessageRequest request) {
		super(httpType, listener);
		this.request = request;
	}

	@Override
	protected HttpResponse doExecute(String responseContent) {
		Log.v("StaffOldMessage", "responseContent = " + responseContent);
		JsonParser jsonParser = new JsonParser();
		JsonElement jsonElement = jsonParser.parse(responseContent);
		JsonObject json = jsonElement.getAsJsonObject();

		// 检查errCode，0表示无异常，
		long errCode = json.get("code").getAsLong();

		// Built before parsing, so the code is returned even when the data cannot be read.
		HttpResponse response = new HttpResponse(errCode);

		// Nonzero codes return just the code, with no response data.
		if (errCode == 0l) {
			JsonElement data = json.get("data");
			if (data != null) {
				try {
					SyncMessageHistory syncStaffMessageHistory = new SyncMessageHistory();
					ArrayList<ChatMessage> responseList = syncStaffMessageHistory
							.getMessageHistory(data);
					// The list is attached before saving. If parsing or saving throws, the catch
					// sets the response data back to null while the code is still returned.
					response.setResponseData(responseList);
					if (responseList.size() > 0) {
						syncStaffMessageHistory.saveMessageData(responseList, request);
					}
				} catch (Exception e) {
					 e.printStackTrace();
					Log.d("StaffOldMessage", "responseContent Errors");
					response.setResponseData(null);
				}
			}

		}
		return response;

	}

}
