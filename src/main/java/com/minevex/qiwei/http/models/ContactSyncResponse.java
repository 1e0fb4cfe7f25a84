/*
 * Response model for a contact sync. The outer data object holds a stars operation code, a list of
 * long ids named stars, and a list of GroupAndStaff entries, all filled by Gson from the reply.
 */
package com.minevex.qiwei.http.models;

import com.minevex.qiwei.database.contact.GroupAndStaff;

import java.util.LinkedList;

public class ContactSyncResponse extends QiWeiResponse {

    private ContactSyncResponseData data;

    public ContactSyncResponseData getData() {
        return this.data;
    }

    public void setData(ContactSyncResponseData data) {
        this.data = data;
    }

    public static class ContactSyncResponseData {

        private int starsOpCode;
        private LinkedList<Long> stars;
        /**
         * This list sits inside the outer data object, so its JSON path is data.data.
         */
        private LinkedList<GroupAndStaff> data;

        public int getStarsOpCode() {
            return this.starsOpCode;
        }

        public void setStarsOpCode(int starsOpCode) {
            this.starsOpCode = starsOpCode;
        }

        /**
         * Gson binds the JSON key stars through the field itself, so these accessors' names have
         * no effect on parsing.
         */
        public LinkedList<Long> getStarts() {
            return this.stars;
        }

        public void setStarts(LinkedList<Long> starts) {
            this.stars = starts;
        }

        public LinkedList<GroupAndStaff> getData() {
            return data;
        }

        public void setData(LinkedList<GroupAndStaff> data) {
            this.data = data;
        }

    }
}
