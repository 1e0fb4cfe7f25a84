/*
 * Mutable description of one workflow module, filled through setters and read back by getters with
 * no validation. The three lists hold the form layout, the quick replies and the action buttons.
 * Each getter hands out the stored list itself and each setter keeps the list it is given, so an
 * item and its caller share one list and edits made through either side show in both. ItemKeyValue
 * describes a single form field and carries its rules as plain strings and ints for callers to
 * interpret.
 */
package com.minevex.qiwei.adapter.models;

import java.util.LinkedList;

/**
 * A workflow module's definition as a module sync sends it: its form items, quick replies and
 * action buttons, kept by the module as JSON.
 */
public class WorkFlowItem {

    private String title;
    private String summary;
    private int channel;
    /**
     * Null until set; as a LinkedList it keeps the order in which items were added, which is the
     * order readers walk them in.
     */
    private LinkedList<ItemKeyValue> form;
    private LinkedList<WorkFlowModuleReply> reply;
    /**
     * Null until set; code that iterates actions or reply must check for null first.
     */
    private LinkedList<WorkFlowModuleAction> actions;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public LinkedList<ItemKeyValue> getForm() {
        return form;
    }

    public void setForm(LinkedList<ItemKeyValue> form) {
        this.form = form;
    }

    public LinkedList<WorkFlowModuleReply> getReply() {
        return reply;
    }

    public void setReply(LinkedList<WorkFlowModuleReply> reply) {
        this.reply = reply;
    }

    public LinkedList<WorkFlowModuleAction> getActions() {
        return actions;
    }

    public void setActions(LinkedList<WorkFlowModuleAction> actions) {
        this.actions = actions;
    }

    /**
     * One item of a module's form: type picks the editor ("9" computed from keys by compute,
     * "13" location, ...), required "1" and edit 1 make it mandatory; option lists the choices,
     * remoteUrl with remoteNeedKeys fills it from the server, preorder names the items it follows.
     */
    public static class ItemKeyValue {

        private String id;
        private String key;
        /**
         * Kept as text, so editor codes compare as strings: "9".equals(getType()) matches, while a
         * comparison with the number 9 never will.
         */
        private String type;
        /**
         * Text that stays null when unset, unlike edit and groupId, which default to 0; compare it
         * as "1".equals(getRequired()) so a missing value is simply not "1".
         */
        private String required;
        private int edit;
        private int groupId;
        /**
         * Choices of a choice item; null for items that have none, since nothing here creates an
         * empty list.
         */
        private LinkedList<String> option;
        private String compute;
        /**
         * Keys of the other items that compute reads from; like the other lists, it is shared with
         * whoever set it, not copied.
         */
        private LinkedList<String> keys;
        private String remoteUrl;
        private LinkedList<String> remoteNeedKeys;
        private LinkedList<String> preorder;
        /**
         * min, max, step and rows are all kept as unparsed strings; a caller that needs numbers
         * must parse them and handle null or non-numeric text itself.
         */
        private String min;
        private String max;
        private String step;
        private String rows;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getRequired() {
            return required;
        }

        public void setRequired(String required) {
            this.required = required;
        }

        public int getEdit() {
            return edit;
        }

        public void setEdit(int edit) {
            this.edit = edit;
        }

        public int getGroupId() {
            return groupId;
        }

        public void setGroupId(int groupId) {
            this.groupId = groupId;
        }

        public LinkedList<String> getOption() {
            return option;
        }

        public void setOption(LinkedList<String> option) {
            this.option = option;
        }

        public String getCompute() {
            return compute;
        }

        public void setCompute(String compute) {
            this.compute = compute;
        }

        public LinkedList<String> getKeys() {
            return keys;
        }

        public void setKeys(LinkedList<String> keys) {
            this.keys = keys;
        }

        public String getRemoteUrl() {
            return remoteUrl;
        }

        public void setRemoteUrl(String remoteUrl) {
            this.remoteUrl = remoteUrl;
        }

        public LinkedList<String> getRemoteNeedKeys() {
            return remoteNeedKeys;
        }

        public void setRemoteNeedKeys(LinkedList<String> remoteNeedKeys) {
            this.remoteNeedKeys = remoteNeedKeys;
        }

        public LinkedList<String> getPreorder() {
            return preorder;
        }

        public void setPreorder(LinkedList<String> preorder) {
            this.preorder = preorder;
        }

        public String getMin() {
            return min;
        }

        public void setMin(String min) {
            this.min = min;
        }

        public String getMax() {
            return max;
        }

        public void setMax(String max) {
            this.max = max;
        }

        public String getStep() {
            return step;
        }

        public void setStep(String step) {
            this.step = step;
        }

        public String getRows() {
            return rows;
        }

        public void setRows(String rows) {
            this.rows = rows;
        }
    }
}
