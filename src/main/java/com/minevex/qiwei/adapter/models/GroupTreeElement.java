/*
 * Mutable holder for one node of the group tree, set field by field with no checks; the tree's
 * shape exists only in the id and parentId values.
 */
package com.minevex.qiwei.adapter.models;

/**
 * A group in the group tree; level is its depth, parentId 0 for the root.
 */
public class GroupTreeElement {

    private long id;
    /**
     * Defaults to 0, so an element whose parent is never set reads as a root.
     */
    private long parentId;
    private int level;
    private String title;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
