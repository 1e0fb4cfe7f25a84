/*
 * Adds no fields, so it holds only what QiWeiResponse parses.
 */
package com.minevex.qiwei.http.models;

public class CustomerAuditResponse extends QiWeiResponse {
}
