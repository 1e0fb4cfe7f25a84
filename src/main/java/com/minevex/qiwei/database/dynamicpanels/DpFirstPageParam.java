/*
 * Public integer fields for a first page, lat and lng included, with no logic.
 */
package com.minevex.qiwei.database.dynamicpanels;

@SuppressWarnings("serial")
public class DpFirstPageParam {
	public int corpId;
	public int startTimestamp;
	public int endTimestamp;
	public int lat;
	public int lng;
	public int panelId;
	public int token;
}
