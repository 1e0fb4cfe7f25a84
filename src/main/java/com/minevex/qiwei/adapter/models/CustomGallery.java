package com.minevex.qiwei.adapter.models;

/**
 * A picture picked for a post or a workflow; sdcardPath is its file path or url, "-1" for the
 * add button.
 */
public class CustomGallery {

    public String sdcardPath;
}
