/*
 * Carries a single timestamp in a public field that the constructor sets.
 */
package com.minevex.qiwei.notification;

public class ChatGroupEvent {
	public long timestamp;
	
	public ChatGroupEvent(long timestamp){
		this.timestamp = timestamp;
	}

}
