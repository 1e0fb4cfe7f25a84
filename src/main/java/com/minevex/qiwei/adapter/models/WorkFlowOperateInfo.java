/*
 * Holds the flags and permissions that govern which operations are offered on a workflow item: six
 * int values, a module power object from SyncWorkFlowModule and a linked list of status codes. All
 * members are plain getters and setters with no checks, so the ints default to 0 and the two
 * object fields to null until set.
 */
package com.minevex.qiwei.adapter.models;

import com.minevex.qiwei.service.SyncWorkFlowModule;

import java.util.LinkedList;

public class WorkFlowOperateInfo {

    /**
     * Stored as ints with no range checks; callers decide what each value means.
     */
    private int option;
    private int transpond;
    private int creater;
    private int eventIsEnd;
    private int eventToMe;
    private int operation;

    private SyncWorkFlowModule.ModulePower power;
    /**
     * The setter stores the given list itself, so later changes by the caller show through
     * getWorkflowStatus.
     */
    private LinkedList<Integer> workflowStatus;

    public int getOption() {
        return option;
    }

    public void setOption(int option) {
        this.option = option;
    }

    public int getTranspond() {
        return transpond;
    }

    public void setTranspond(int transpond) {
        this.transpond = transpond;
    }

    public int getCreater() {
        return creater;
    }

    public void setCreater(int creater) {
        this.creater = creater;
    }

    public int getEventIsEnd() {
        return eventIsEnd;
    }

    public void setEventIsEnd(int eventIsEnd) {
        this.eventIsEnd = eventIsEnd;
    }

    public int getEventToMe() {
        return eventToMe;
    }

    public void setEventToMe(int eventToMe) {
        this.eventToMe = eventToMe;
    }

    public int getOperation() {
        return operation;
    }

    public void setOperation(int operation) {
        this.operation = operation;
    }

    public SyncWorkFlowModule.ModulePower getPower() {
        return power;
    }

    public void setPower(SyncWorkFlowModule.ModulePower power) {
        this.power = power;
    }

    public LinkedList<Integer> getWorkflowStatus() {
        return workflowStatus;
    }

    public void setWorkflowStatus(LinkedList<Integer> workflowStatus) {
        this.workflowStatus = workflowStatus;
    }
}
