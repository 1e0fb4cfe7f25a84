/*
 * Carries one reason string in a public field that the constructor sets.
 */
package com.minevex.qiwei.notification;

public class NewVersionEvent {
	public String reason;

	public NewVersionEvent(String reason){
		this.reason = reason;
	}

}
