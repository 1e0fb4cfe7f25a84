/*
 * Carries one reason string in a public field that the constructor sets.
 */
package com.minevex.qiwei.notification;

public class CloseAllActivitiesEvent {
	public String reason;
	
	public CloseAllActivitiesEvent(String reason){
		this.reason = reason;
	}
}
