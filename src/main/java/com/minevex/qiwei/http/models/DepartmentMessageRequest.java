/*
 * Request body asking for messages of one workflow. It carries a token, a workflow id and a
 * timestamp, and toEntity serializes them with the shared Gson instance into a UTF-8 JSON
 * StringEntity.
 */
package com.minevex.qiwei.http.models;

import com.minevex.qiwei.ProviderFactory;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.UnsupportedCharsetException;

public class DepartmentMessageRequest implements QiWeiRequest {
	private String token;
	/**
	 * Both the id and the timestamp are longs, so they are sent as whole numbers without
	 * truncation.
	 */
	private long workflowId;
	private long timestamp;
	
	public String getToken() {
		return token;
	}
	
	public void setToken(String token) {
		this.token = token;
	}
	
	public long getWorkflowId() {
		return workflowId;
	}
	
	public void setWorkflowId(long workflowId) {
		this.workflowId = workflowId;
	}
	
	public long getTimestamp() {
		return timestamp;
	}
	
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	@Override
	public HttpEntity toEntity() {
		Gson gson = ProviderFactory.getGson();
		String jsonStr = gson.toJson(this, DepartmentMessageRequest.class);
		StringEntity entity = null;
		try {
			entity = new StringEntity(jsonStr, "UTF-8");
		} catch (UnsupportedCharsetException e) {
		}
		// The catch above is empty, so if the charset is rejected this returns null with nothing
		// logged, unlike the sibling requests, which print the trace.
		return entity;
	}
}
