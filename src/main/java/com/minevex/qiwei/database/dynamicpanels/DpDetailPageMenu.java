package com.minevex.qiwei.database.dynamicpanels;

/**
 * A menu of a panel's detail page, parsed from the panel's JSON: showType picks the page shown.
 */
public class DpDetailPageMenu {

    private int showType;
    private String icon;

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
