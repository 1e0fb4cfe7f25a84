/*
 * Describes one row of a mixed list of section headers, sub-groups and staff; type holds one of
 * the three constants, and the other fields carry that row's data.
 */
package com.minevex.qiwei.adapter.models;

import com.minevex.qiwei.database.contact.Group;
import com.minevex.qiwei.database.contact.Staff;

public class PanelDataIReceivedItem {
    public static final int PANEL_DATA_I_RECEIVED_ITEM__TYPE_SECTION = 0;
    public static final int PANEL_DATA_I_RECEIVED_ITEM__TYPE_SUB_GROUP = 1;
    public static final int PANEL_DATA_I_RECEIVED_ITEM__TYPE_STAFF = 2;

    public Group group;
    public Staff staff;
    public String sectionName;
    public int count;

    // 0: 部门， 1：子部门， 2：人员
    public int type;
}
