/*
 * Carries one message UUID string in a public field that the constructor sets.
 */
package com.minevex.qiwei.notification;

public class MessageSendEvent {
	public String messageUuid;
	public MessageSendEvent(String messageUuid) {
		this.messageUuid = messageUuid;
	}
}
