/*
 * Pairs a workflow id with an add or delete event type.
 */
package com.minevex.qiwei.database.message;

@SuppressWarnings("serial")
public class ReceivedWorkflowObserverEvent {

    public static final int OBSERVER_EVENT_TYPE_ADD = 0x1;
    /**
     * eventType defaults to 0, which equals OBSERVER_EVENT_TYPE_DELETE, so an event whose type is
     * never set reads as a delete.
     */
    public static final int OBSERVER_EVENT_TYPE_DELETE = 0x0;

    private long wfId;
    private int eventType;

    public long getWfId() {
        return wfId;
    }

    public void setWfId(long wfId) {
        this.wfId = wfId;
    }

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }
}
