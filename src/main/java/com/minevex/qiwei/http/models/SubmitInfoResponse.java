/*
 * Response holder whose payload is a LinkedList of DpPanelSubmit rows; data stays null until
 * setData stores a list.
 */
package com.minevex.qiwei.http.models;

import com.minevex.qiwei.database.dynamicpanels.DpPanelSubmit;

import java.util.LinkedList;

public class SubmitInfoResponse extends QiWeiResponse {


    private LinkedList<DpPanelSubmit> data;

    public LinkedList<DpPanelSubmit> getData() {
        return data;
    }

    public void setData(LinkedList<DpPanelSubmit> data) {
        this.data = data;
    }
}
