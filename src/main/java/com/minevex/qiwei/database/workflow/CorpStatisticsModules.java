/*
 * Pairs a company ID with a list of module IDs; the list is set only through the constructor, the
 * company ID only through its setter.
 */
package com.minevex.qiwei.database.workflow;

import java.util.LinkedList;

public class CorpStatisticsModules {
    private String corpId;
    private LinkedList<Long> modles;

    public String getCorpId() {
        return corpId;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    public CorpStatisticsModules(LinkedList<Long> modles) {
        this.modles = modles;
    }

}
