/*
 * Reply whose data pairs an event with a group record. The two nested holders expose no accessors,
 * so their fields can be filled or read only by reflection-based code such as a JSON library.
 */
package com.minevex.qiwei.http.models;

import java.util.LinkedList;

public class GroupChartResponse extends QiWeiResponse {
	private GroupChartResponseData data;

	public GroupChartResponseData getData() {
		return data;
	}

	public void setData(GroupChartResponseData data) {
		this.data = data;
	}

	public static class GroupChartResponseData {
		private eventInfo event;
		private grpInfo grp;

		public grpInfo getGrp() {
			return grp;
		}

		public void setGrp(grpInfo grp) {
			this.grp = grp;
		}

		public eventInfo getEvent() {
			return event;
		}

		public void setEvent(eventInfo event) {
			this.event = event;
		}

	}

	/**
	 * Group record: sid and createtime are longs, attendees is a list of Integer, and corpId,
	 * title and from are strings.
	 */
	public static class grpInfo {
		private long sid;
		private String corpId;
		private LinkedList<Integer> attendees;
		private String title;
		private String from;
		private long createtime;
	}

	/**
	 * sid here is an int, unlike the long sid in grpInfo, so very large values do not fit.
	 */
	public static class eventInfo {
		private int sid;
		private long timestamp;
		private String message;
	}

}
