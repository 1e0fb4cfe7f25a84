/*
 * Models the reply to a link title request: Gson fills data, and getTitle returns its title.
 */
package com.minevex.qiwei.http.models;

public class GetLinkTitleResponse extends QiWeiResponse {

    private LinkTitleData data;

    public LinkTitleData getData() {
        return data;
    }

    public static class LinkTitleData {

        private String title;

        public String getTitle() {
            return title;
        }
    }
}
