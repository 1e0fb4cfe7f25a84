/*
 * Carries a work-log save: token, corp id, module and panel ids, a start/end timestamp pair and a
 * WorkLogInfo content block. toEntity serializes all of it into one UTF-8 JSON body. WorkLogInfo
 * reuses the attachment and form element types nested in WorkFlowRequest, so work-log content has
 * the same shape as those workflow parts. Nothing here checks that start comes before end, or that
 * any field is set. Unset longs go out as 0.
 */
package com.minevex.qiwei.http.models;

import com.minevex.qiwei.ProviderFactory;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;

public class SaveWorkLogRequest implements QiWeiRequest {

	private String token;

	private long panelDataStartTimestamp;

	private long panelDataEndTimestamp;

	public long getPanelDataEndTimestamp() {
		return panelDataEndTimestamp;
	}

	public void setPanelDataEndTimestamp(long panelDataEndTimestamp) {
		this.panelDataEndTimestamp = panelDataEndTimestamp;
	}

	public long getPanelDataStartTimestamp() {
		return panelDataStartTimestamp;
	}

	public void setPanelDataStartTimestamp(long panelDataStartTimestamp) {
		this.panelDataStartTimestamp = panelDataStartTimestamp;
	}

	private  String corpId;



	/**
	 * Static nested, so it can be built on its own and passed to setContent. Its lists are public
	 * and also have accessors, so both paths reach the same list object.
	 */
	public static class WorkLogInfo
	{

		public ArrayList<WorkFlowRequest.ReceivedAttachmentInfo> getAttachments() {
			return attachments;
		}

		public void setAttachments(ArrayList<WorkFlowRequest.ReceivedAttachmentInfo> attachments) {
			this.attachments = attachments;
		}

		public ArrayList<WorkFlowRequest.workflowContentInfo> getForm() {
			return form;
		}

		public void setForm(ArrayList<WorkFlowRequest.workflowContentInfo> form) {
			this.form = form;
		}

		public ArrayList<WorkFlowRequest.ReceivedAttachmentInfo>  attachments;

		public  ArrayList<WorkFlowRequest.workflowContentInfo> form;

	}


	public String getCorpId()
	{
		return corpId;
	}

	public void setCorpId(String corpId)
	{
		this.corpId = corpId;
	}

	public WorkLogInfo getContent()
	{
		return content;
	}

	public void setContent(WorkLogInfo content)
	{
		this.content = content;
	}

	public long getModuleId() {
		return moduleId;
	}

	public void setModuleId(long moduleId) {
		this.moduleId = moduleId;
	}

	/**
	 * Null until setContent stores a WorkLogInfo; the field is declared after its accessors, but
	 * its position has no effect.
	 */
	private WorkLogInfo content;

	private  long moduleId;

	public long getPanelId() {
		return panelId;
	}

	public void setPanelId(long panelId) {
		this.panelId = panelId;
	}

	private long panelId;

	public String getToken()
	{
		return token;
	}

	public void setToken(String token)
	{
		this.token = token;
	}

	@Override
	public HttpEntity toEntity()
	{

		// Stays null if StringEntity rejects the charset; the trace is printed and null is
		// returned to the caller.
		StringEntity  entity = null;

		Gson gson = ProviderFactory.getGson();
		String jsonStr = gson.toJson(this, SaveWorkLogRequest.class);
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
