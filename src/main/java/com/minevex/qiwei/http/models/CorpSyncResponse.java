/*
 * Response model whose data field is the list of Corp records in the reply, filled by Gson.
 */
package com.minevex.qiwei.http.models;

import com.minevex.qiwei.database.contact.Corp;

import java.util.LinkedList;

public class CorpSyncResponse extends QiWeiResponse {

	private LinkedList<Corp> data;

	public LinkedList<Corp> getData() {
		return data;
	}

	public void setData(LinkedList<Corp> data) {
		this.data = data;
	}

}
