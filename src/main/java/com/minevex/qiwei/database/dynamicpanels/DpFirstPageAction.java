package com.minevex.qiwei.database.dynamicpanels;

import java.util.List;

/**
 * A menu entry or action of a panel's first page, parsed from the panel's JSON. It either opens
 * url or lists its own actions.
 */
public class DpFirstPageAction {

    private String title;
    private String icon;
    private String url;
    private String enableBackColor;
    private List<DpFirstPageAction> actions;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getEnableBackColor() {
        return enableBackColor;
    }

    public void setEnableBackColor(String enableBackColor) {
        this.enableBackColor = enableBackColor;
    }

    public List<DpFirstPageAction> getActions() {
        return actions;
    }

    public void setActions(List<DpFirstPageAction> actions) {
        this.actions = actions;
    }
}
