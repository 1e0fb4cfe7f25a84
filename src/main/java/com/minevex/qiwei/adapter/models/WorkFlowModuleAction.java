package com.minevex.qiwei.adapter.models;

/**
 * An action button of a workflow module: operation is what it does, option the answer it gives,
 * audit whether it needs an audit, showState when it shows; icon, title, color and bg its look.
 */
public class WorkFlowModuleAction {

    private int operation;
    private int option;
    private int audit;
    private int showState;
    private String title;
    private String icon;
    private String color;
    private String bg;

    public int getOperation() {
        return operation;
    }

    public void setOperation(int operation) {
        this.operation = operation;
    }

    public int getOption() {
        return option;
    }

    public void setOption(int option) {
        this.option = option;
    }

    public int getAudit() {
        return audit;
    }

    public void setAudit(int audit) {
        this.audit = audit;
    }

    public int getShowState() {
        return showState;
    }

    public void setShowState(int showState) {
        this.showState = showState;
    }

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

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getBg() {
        return bg;
    }

    public void setBg(String bg) {
        this.bg = bg;
    }
}
