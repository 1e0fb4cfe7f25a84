/*
 * Holds a link's url with its start and end offsets.
 */
package com.minevex.qiwei.widget;

class LinkSpec {
    String url;
    int start;
    int end;
}
