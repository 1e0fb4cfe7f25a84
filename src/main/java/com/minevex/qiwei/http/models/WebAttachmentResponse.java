/*
 * Carries a web attachment answer. WebAttachmentData holds module, panel, corp and staff
 * identifiers, a timestamp, start and end times for the panel data, and a WebPanelContent. That
 * content lists attachments, each with size text, a type code, url and name, plus a form of
 * key/value pairs.
 */
package com.minevex.qiwei.http.models;

import java.util.ArrayList;

public class WebAttachmentResponse extends QiWeiResponse {
	private WebAttachmentData data;

	public WebAttachmentData getData() {
		return data;
	}

	public void setData(WebAttachmentData data) {
		this.data = data;
	}

	/**
	 * Static nested, so it can be created without a WebAttachmentResponse; numeric fields default
	 * to 0 and panelContent to null when never set.
	 */
	public static class WebAttachmentData{
		private long moduleId;
		private long panelId;
		private String corpId;
		private long staffId;
		private long timestamp;
		private long panelDataStartTimestamp;
		private long panelDataEndTimestamp;
		private WebPanelContent panelContent;

		public WebPanelContent getPanelContent() {
			return panelContent;
		}

		public void setPanelContent(WebPanelContent panelContent) {
			this.panelContent = panelContent;
		}

		public long getModuleId() {
			return moduleId;
		}

		public void setModuleId(long moduleId) {
			this.moduleId = moduleId;
		}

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

		public long getStaffId() {
			return staffId;
		}

		public void setStaffId(long staffId) {
			this.staffId = staffId;
		}

		public long getTimestamp() {
			return timestamp;
		}

		public void setTimestamp(long timestamp) {
			this.timestamp = timestamp;
		}

		public long getPanelDataStartTimestamp() {
			return panelDataStartTimestamp;
		}

		public void setPanelDataStartTimestamp(long panelDataStartTimestamp) {
			this.panelDataStartTimestamp = panelDataStartTimestamp;
		}

		public long getPanelDataEndTimestamp() {
			return panelDataEndTimestamp;
		}

		public void setPanelDataEndTimestamp(long panelDataEndTimestamp) {
			this.panelDataEndTimestamp = panelDataEndTimestamp;
		}

	}


	/**
	 * Unlike WebAttachmentData, this class and the two below are inner, not static, so building
	 * one with new needs an enclosing WebAttachmentResponse instance.
	 */
	public class WebAttachmentSubData{
		public String srcSize;
		public int type;
		public String url;
		public String name;
	}
	
	public class WebAtttachmentSubForm{
		public String key;
		public String value;
	}

	public class WebPanelContent {
		/**
		 * Both lists are public and start as null, so code reading them should check before
		 * iterating.
		 */
		public ArrayList<WebAttachmentSubData> attachments;
		public ArrayList<WebAtttachmentSubForm> form;

	}
}
