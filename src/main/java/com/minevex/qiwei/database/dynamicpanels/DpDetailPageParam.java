/*
 * Plain holder of public integer fields for a detail page, with no logic.
 */
package com.minevex.qiwei.database.dynamicpanels;

@SuppressWarnings("serial")
public class DpDetailPageParam {
	public int corpId;
	public int startTimestamp;
	public int endTimestamp;
	public int staffId;
	public int panelId;
	public int token;
	public int pageType;
	
}
