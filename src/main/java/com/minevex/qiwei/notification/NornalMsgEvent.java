/*
 * Carries one arbitrary object in a public field that the constructor sets.
 */
package com.minevex.qiwei.notification;

public class NornalMsgEvent {
	public Object object;

	public NornalMsgEvent(Object object) {
		this.object = object;
	}
}
