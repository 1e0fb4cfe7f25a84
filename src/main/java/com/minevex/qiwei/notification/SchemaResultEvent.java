/*
 * Carries one QivSchemaUtils.QivSchemaResult, stored as given by the constructor in a public
 * field.
 */
package com.minevex.qiwei.notification;

import com.minevex.qiwei.utils.QivSchemaUtils;

public class SchemaResultEvent {
	public QivSchemaUtils.QivSchemaResult result;
	
	public SchemaResultEvent (QivSchemaUtils.QivSchemaResult result){
		this.result = result;
	}
}
