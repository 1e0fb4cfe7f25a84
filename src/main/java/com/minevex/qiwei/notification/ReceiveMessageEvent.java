/*
 * Carries one action string in a public field that the constructor sets.
 */
package com.minevex.qiwei.notification;

public class ReceiveMessageEvent {
	public String action;
	
	public ReceiveMessageEvent(String action){
		this.action = action;
	}
}
