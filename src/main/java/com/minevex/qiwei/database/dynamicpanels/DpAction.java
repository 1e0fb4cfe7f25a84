/*
 * Holds a list of nested DpAction objects, so instances can form a tree of actions.
 */
package com.minevex.qiwei.database.dynamicpanels;

import java.util.ArrayList;

@SuppressWarnings("serial")
public class DpAction {
	private ArrayList<DpAction> action;

	public ArrayList<DpAction> getAction() {
		return action;
	}

	public void setAction(ArrayList<DpAction> action) {
		this.action = action;
	}
	
}
