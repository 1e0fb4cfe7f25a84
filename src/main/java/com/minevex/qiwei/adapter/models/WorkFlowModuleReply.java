package com.minevex.qiwei.adapter.models;

/**
 * A quick reply of a workflow module for an answer (option): its text and the summary shown.
 */
public class WorkFlowModuleReply {

    private int option;
    private String text;
    private String summary;

    public int getOption() {
        return option;
    }

    public void setOption(int option) {
        this.option = option;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
