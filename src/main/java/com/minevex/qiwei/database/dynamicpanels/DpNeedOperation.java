/*
 * Wraps one integer, needLocation, behind a getter and setter; it defaults to 0.
 */
package com.minevex.qiwei.database.dynamicpanels;

@SuppressWarnings("serial")
public class DpNeedOperation {
	private int needLocation;

	public int getNeedLocation() {
		return needLocation;
	}

	public void setNeedLocation(int needLocation) {
		this.needLocation = needLocation;
	}
}
