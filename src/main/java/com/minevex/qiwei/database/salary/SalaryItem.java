package com.minevex.qiwei.database.salary;

import java.util.LinkedList;

/**
 * A category of a salary slip (parsed from the slip's data): its title and key/value lines.
 */
public class SalaryItem {

    private String title;
    private LinkedList<SalarySubItem> items;

    public String getTitle() {
        return title;
    }

    public LinkedList<SalarySubItem> getItems() {
        return items;
    }

    /**
     * One line of a salary category.
     */
    public static class SalarySubItem {

        private String key;
        private String value;

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }
}
