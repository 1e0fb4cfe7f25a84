package com.minevex.qiwei.adapter.models;

/**
 * What a workflow event row shows: who (uid in corpId) did what (type, context) when, and whether
 * it ended the workflow.
 */
public class WorkFlowEventDigest {

    private int type;
    private String uid;
    private String corpId;
    private String context;
    private long timeStamp;
    private boolean isLastEvent;

    public int getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    public String getCorpId() {
        return corpId;
    }

    public String getContext() {
        return context;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public boolean getIsLastEvent() {
        return isLastEvent;
    }
}
