/*
 * Builds the JSON body that asks for a web attachment, carrying a token and a panelDataId.
 */
package com.minevex.qiwei.http.models;

import com.minevex.qiwei.ProviderFactory;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.UnsupportedCharsetException;

public class WebAttachmentRequest implements QiWeiRequest {
	private String token;
	private String panelDataId;
	
	
	public String getToken() {
		return token;
	}


	public void setToken(String token) {
		this.token = token;
	}


	public String getPanelDataId() {
		return panelDataId;
	}

	public void setPanelDataId(String panelDataId) {
		this.panelDataId = panelDataId;
	}

	@Override
	public HttpEntity toEntity() {
		Gson gson = ProviderFactory.getGson();
		// Gson serialises this whole object, so token and panelDataId become the JSON keys, and
		// any field added to the class is sent too.
		String jsonStr = gson.toJson(this, WebAttachmentRequest.class);
		StringEntity entity = null;
		try {
			entity = new StringEntity(jsonStr, "UTF-8");
		} catch (UnsupportedCharsetException e) {
			// On an unsupported charset the stack trace is printed and null is returned, so
			// callers get no entity rather than an exception.
			e.printStackTrace();
		}
		return entity;
	}

}
