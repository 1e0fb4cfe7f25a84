/*
 * Carries a list of Staff records, stored as given by the constructor in a public field.
 */
package com.minevex.qiwei.notification;

import com.minevex.qiwei.database.contact.Staff;

import java.util.List;

public class QivSchemaEvent {
	public List<Staff> qivResult;
	public QivSchemaEvent(List<Staff> qivResult){
		this.qivResult = qivResult;
	}
}
