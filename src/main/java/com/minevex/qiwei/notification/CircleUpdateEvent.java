/*
 * Carries one reason string in a public field that the constructor sets.
 */
package com.minevex.qiwei.notification;

public class CircleUpdateEvent {
	public String reason;

	public CircleUpdateEvent(String reason){
		this.reason = reason;
	}
}
