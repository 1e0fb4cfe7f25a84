/*
 * Response model for fetching a form remotely. Its data is a list of WorkFlowContextItem entries
 * that Gson fills from the reply.
 */
package com.minevex.qiwei.http.models;

import com.minevex.qiwei.adapter.models.WorkFlowContextItem;

import java.util.LinkedList;

public class GetFormRemoteResponse extends QiWeiResponse {
	
	private LinkedList<WorkFlowContextItem>data;
	

	public LinkedList<WorkFlowContextItem> getData() {
		return data;
	}
	public void setData(LinkedList<WorkFlowContextItem> data) {
		this.data = data;
	}

	

}
