/*
 * Sends a single public token field as a UTF-8 JSON body, built by toEntity through the shared
 * Gson.
 */
package com.minevex.qiwei.http.models;

import com.minevex.qiwei.ProviderFactory;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.UnsupportedCharsetException;

public class RecommendSMSRequest implements QiWeiRequest
{

	public String token;

	@Override
    public HttpEntity toEntity()
    {
		// Stays null if the charset is rejected. The catch block is empty, so nothing is logged
		// and the caller just receives null.
		StringEntity entity = null;
		Gson gson = ProviderFactory.getGson();
		String jsonStr = gson.toJson(this, RecommendSMSRequest.class);
		try
		{
			entity = new StringEntity(jsonStr, "UTF-8");
		}
		catch (UnsupportedCharsetException e)
		{

		}

		return entity;
    }
}
