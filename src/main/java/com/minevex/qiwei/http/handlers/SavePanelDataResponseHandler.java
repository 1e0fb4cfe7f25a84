/*
 * Reads the code from the rebuilt envelope. A nonzero code is returned as is, and code 0 returns
 * the data field read as a long panel id.
 */
package com.minevex.qiwei.http.handlers;

import com.minevex.qiwei.http.models.HttpResponse;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class SavePanelDataResponseHandler extends QiWeiHttpResponseHandler{

	public SavePanelDataResponseHandler(int httpType,HttpResponseHandlerListener listener) {
		super(httpType, listener);
	}
	@Override
	protected HttpResponse doExecute(final String responseContent) {
		HttpResponse res = null;
		JsonParser jsonParser = new JsonParser();
		JsonObject json = jsonParser.parse(responseContent).getAsJsonObject();
		int code = json.get("code").getAsInt();
		if(code != 0){
			res = new HttpResponse(code);
		}
		else{
			// On code 0 the data field has to be present and numeric; for example,
			// {"code":0,"data":42} gives a response built from 42L.
			Long panelId = json.get("data").getAsLong();
			res = new HttpResponse(panelId);
		}
		return res;
	}
}
