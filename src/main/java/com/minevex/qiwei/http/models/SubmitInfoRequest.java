/*
 * Builds a UTF-8 JSON body from panelId, corpId and timestamp through the shared Gson. It extends
 * BaseRequest and also implements QiWeiRequest, so toEntity is its required method.
 */
package com.minevex.qiwei.http.models;

import com.minevex.qiwei.ProviderFactory;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.UnsupportedCharsetException;

public class SubmitInfoRequest extends BaseRequest implements QiWeiRequest
{

	private  long panelId;

	public long getPanelId() {
		return panelId;
	}

	public void setPanelId(long panelId) {
		this.panelId = panelId;
	}

	public String getCorpId() {
		return corpId;
	}

	public void setCorpId(String corpId) {
		this.corpId = corpId;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	private String corpId;

	/**
	 * A long that reads 0 until setTimestamp runs; no clock value is filled in here.
	 */
	private  long timestamp;



	@Override
	public HttpEntity toEntity()
	{

		// Null if the charset is rejected, after the trace is printed; callers must handle a null
		// entity.
		HttpEntity entity = null;

		Gson gson = ProviderFactory.getGson();
		String jsonStr = gson.toJson(this,SubmitInfoRequest.class);
		try
		{
			entity = new StringEntity(jsonStr, "UTF-8");
		}
		catch (UnsupportedCharsetException e)
		{
			e.printStackTrace();
		}

		return entity;
	}



}
