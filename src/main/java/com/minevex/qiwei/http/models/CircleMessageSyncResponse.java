/*
 * Holds the result of syncing circle content. It carries a timestamp plus three groups: new items,
 * modified items and deleted entries. New and modified items share the CircleList shape, which
 * holds a list of CircleComment and a list of CircleMessage posts. Deletions are given only as a
 * list of integers.
 */
package com.minevex.qiwei.http.models;

import com.minevex.qiwei.database.Circle.CircleComment;
import com.minevex.qiwei.database.Circle.CircleMessage;

import java.util.LinkedList;

public class CircleMessageSyncResponse  extends QiWeiResponse{
    /**
     * Carried as a long, so large values are kept without truncation.
     */
    private long timestamp;
    private CircleList newList;
    /**
     * Unlike the other two groups, this holds bare integers rather than full objects.
     */
    private LinkedList<Integer> deleteList;
    private CircleList modifyList;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public CircleList getNewList() {
        return newList;
    }

    public void setNewList(CircleList newList) {
        this.newList = newList;
    }

    public LinkedList<Integer> getDeleteList() {
        return deleteList;
    }

    public void setDeleteList(LinkedList<Integer> deleteList) {
        this.deleteList = deleteList;
    }

    public CircleList getModifyList() {
        return modifyList;
    }

    public void setModifyList(CircleList modifyList) {
        this.modifyList = modifyList;
    }

    /**
     * Used for both newList and modifyList. Either of its lists reads as null when it was never
     * set, so callers must check before iterating.
     */
    public static class CircleList {
        private LinkedList<CircleComment> comments;
        private LinkedList<CircleMessage> post;

        public LinkedList<CircleComment> getComments() {
            return comments;
        }

        public void setComments(LinkedList<CircleComment> comments) {
            this.comments = comments;
        }

        public LinkedList<CircleMessage> getPost() {
            return post;
        }

        public void setPost(LinkedList<CircleMessage> post) {
            this.post = post;
        }

    }

}
