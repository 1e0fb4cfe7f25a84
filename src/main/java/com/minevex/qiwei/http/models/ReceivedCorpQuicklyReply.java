/*
 * Pairs one corp id with its list of CorpQuicklyReply entries. MessageReceiveResponseData keeps a
 * list of these objects in its quickReply field.
 */
package com.minevex.qiwei.http.models;

import com.minevex.qiwei.database.contact.CorpQuicklyReply;

import java.util.LinkedList;

public class ReceivedCorpQuicklyReply
{
	private String corpId;

	private LinkedList<CorpQuicklyReply> replies;

	public String getCorpId()
	{
		return corpId;
	}

	public void setCorpId(String corpId)
	{
		this.corpId = corpId;
	}

	public LinkedList<CorpQuicklyReply> getReplies()
	{
		return replies;
	}

	public void setReplies(LinkedList<CorpQuicklyReply> replies)
	{
		this.replies = replies;
	}
}
