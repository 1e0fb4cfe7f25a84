/*
 * Response model for fetching circle posts. Its data part holds comments, posts, ids of deleted
 * posts and a timestamp, all filled by Gson.
 */
package com.minevex.qiwei.http.models;

import com.minevex.qiwei.database.Circle.CircleComment;
import com.minevex.qiwei.database.Circle.CircleMessage;

import java.util.LinkedList;

public class CircleGetPostsResponse extends QiWeiResponse {
    public CircleGetPostsResponseData data;

    public static class CircleGetPostsResponseData {
        public LinkedList<CircleComment> comments;
        public LinkedList<CircleMessage> posts;
        public LinkedList<Long> deletePosts;
        public long timestamp;
    }

}
