/*
 * Holds a corp id and its list of module ids. It is either parsed from a JSON string with the
 * shared Gson instance or taken as an already built object.
 */
package com.minevex.qiwei.service;

import android.util.Log;

import com.minevex.qiwei.ProviderFactory;

import java.util.LinkedList;

public class SyncStatisticsModule {

    private StatisticsModuleData statisticsData;

    public SyncStatisticsModule(String moduleJSON) {
        // The raw JSON is logged at debug level before parsing; Gson parse errors propagate to the
        // caller because nothing here catches them.
        Log.d("moduleJSON", moduleJSON);
        statisticsData = ProviderFactory.getGson().fromJson(moduleJSON,
                StatisticsModuleData.class);
    }

    public SyncStatisticsModule(StatisticsModuleData module) {
        this.statisticsData = module;
    }


    public static class StatisticsModuleData {
        private String corpId;
        private LinkedList<Long> modules;

        public String getCorpId() {
            return corpId;
        }

        public void setCorpId(String corpId) {
            this.corpId = corpId;
        }

        public LinkedList<Long> getModules() {
            return modules;
        }

        public void setModules(LinkedList<Long> modules) {
            this.modules = modules;
        }

    }
}
