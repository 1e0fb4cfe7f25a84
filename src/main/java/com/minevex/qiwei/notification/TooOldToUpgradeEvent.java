/*
 * Carries one reason string in a public field that the constructor sets.
 */
package com.minevex.qiwei.notification;

public class TooOldToUpgradeEvent {
	public String reason;

	public TooOldToUpgradeEvent(String reason){
		this.reason = reason;
	}
}
