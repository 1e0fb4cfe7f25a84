/*
 * Carries one corp id string in a public field that the constructor sets.
 */
package com.minevex.qiwei.notification;

public class CorpClickedEvent {
	public String corpId;
	
	public CorpClickedEvent(String corpId) {
		this.corpId = corpId;
	}
}
