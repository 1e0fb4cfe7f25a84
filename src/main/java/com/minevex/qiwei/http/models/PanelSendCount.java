/*
 * Holds one panel's send summary: a panel id, the latest data timestamp, summary text, an operator
 * and two lists of corp id strings. It is a plain holder with no logic, so unset lists and strings
 * stay null and the two longs stay 0.
 */
package com.minevex.qiwei.http.models;

import java.util.LinkedList;

public class PanelSendCount {

	private long panelId;
	private long latestDataTimestamp;
	private String summary;
	/**
	 * Two independent string lists; nothing here keeps them in step, removes duplicates or checks
	 * their contents.
	 */
	private LinkedList<String> submitUpdateCorps;
    private LinkedList<String>  pUCorpIds;

	public long getPanelId() {
		return panelId;
	}

	public void setPanelId(long panelId) {
		this.panelId = panelId;
	}

	public long getLatestDataTimestamp() {
		return latestDataTimestamp;
	}


	public void setLatestDataTimestamp(long latestDataTimestamp) {
		this.latestDataTimestamp = latestDataTimestamp;
	}


	public String getSummary() {
		return summary;
	}


	public void setSummary(String summary) {
		this.summary = summary;
	}


	public LinkedList<String> getSubmitUpdateCorps() {
		return submitUpdateCorps;
	}

	public void setSubmitUpdateCorps(LinkedList<String> submitUpdateCorps) {
		this.submitUpdateCorps = submitUpdateCorps;
	}

    public LinkedList<String> getpUCorpIds() {
        return pUCorpIds;
    }

    public void setpUCorpIds(LinkedList<String> pUCorpIds) {
        this.pUCorpIds = pUCorpIds;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    private String operator;

}
