/*
 * Response model for a circle sync that gives a timestamp and a list of latest entries. Each entry
 * ties a corpId to its newest post and new message tips. Gson fills all fields from the reply
 * JSON.
 */
package com.minevex.qiwei.http.models;

import com.minevex.qiwei.database.Circle.CircleNewMsgTip;
import com.minevex.qiwei.database.Circle.CircleNewPost;

import java.util.LinkedList;

public class CircleGetNewSyncResponse extends QiWeiResponse {
    private long timestamp;

    /**
     * Stays null when the reply has no latest field.
     */
    private LinkedList<Circle_GetNew_Latest> latest;


    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public LinkedList<Circle_GetNew_Latest> getLatest() {
        return latest;
    }

    public void setLatest(LinkedList<Circle_GetNew_Latest> latest) {
        this.latest = latest;
    }

    /**
     * Inner, non-static class whose fields are filled from each element of latest. newPost is a
     * single object and newMsg a list, and either stays null if the reply leaves it out.
     */
    public class Circle_GetNew_Latest {
        private String corpId;
        private CircleNewPost newPost;
        private LinkedList<CircleNewMsgTip> newMsg;


        public String getCorpId() {
            return corpId;
        }

        public void setCorpId(String corpId) {
            this.corpId = corpId;
        }

        public CircleNewPost getNewPost() {
            return newPost;
        }

        public void setNewPost(CircleNewPost newPost) {
            this.newPost = newPost;
        }

        public LinkedList<CircleNewMsgTip> getNewMsg() {
            return newMsg;
        }

        public void setNewMsg(LinkedList<CircleNewMsgTip> newMsg) {
            this.newMsg = newMsg;
        }

    }
}
