package com.minevex.qiwei.service;

import java.util.List;

/**
 * Report forms as a company sync gives them; RuleItem is one item of a form (ReportModule.rule).
 */
public class SyncReportModule {

    /**
     * One item of a report form as ReportModule.rule holds it: key is its label, type picks the
     * editor ("1" text of rows lines, "4" date, "6" choice of option, "7" number from min to max by
     * step, "8"/"9" numbers).
     */
    public static class RuleItem {

        private String key;
        private String type;
        private List<String> option;
        private String rows;
        private String min;
        private String max;
        private String step;

        public String getKey() {
            return key;
        }

        public String getType() {
            return type;
        }

        public List<String> getOption() {
            return option;
        }

        public String getRows() {
            return rows;
        }

        public String getMin() {
            return min;
        }

        public String getMax() {
            return max;
        }

        public String getStep() {
            return step;
        }
    }
}
