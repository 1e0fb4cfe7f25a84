/*
 * Applies an incremental circle sync reply to local storage for the corp held in corpId. doExecute
 * parses the JSON into CircleGetPostsResponse and, only when code is 0, passes it to
 * saveCircleMessageData. That method opens one CircleAO transaction, writes comments and posts
 * through savePostAndComment, deletes the listed post ids, stores the server timestamp under a
 * per-corp key, then commits. corpId must be set before execution, because both the saved posts
 * and the key name read it. Exceptions are printed and swallowed, and in doExecute they leave the
 * returned response null.
 */
package com.minevex.qiwei.http.handlers;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.database.Circle.CircleComment;
import com.minevex.qiwei.database.Circle.CircleMessage;
import com.minevex.qiwei.database.CircleAO;
import com.minevex.qiwei.http.models.CircleGetPostsResponse;
import com.minevex.qiwei.http.models.HttpResponse;
import com.google.gson.JsonObject;

import java.util.LinkedList;

public class CircleGetPostsResponseHandler extends QiWeiHttpResponseHandler {

    /**
     * Public and assigned after construction rather than in the constructor; a null value is
     * concatenated as the text "null" into the timestamp key.
     */
    public String corpId;

    public CircleGetPostsResponseHandler(int type, HttpResponseHandlerListener listener) {
        super(type, listener);
    }

    @Override
    protected HttpResponse doExecute(String content) {
        super.doExecute(content);

        HttpResponse qiWeiResponse = null;

        try {
            CircleGetPostsResponse response = ProviderFactory.getGson().fromJson(content,
                    CircleGetPostsResponse.class);
            // Sync data is written only for code 0, but any other code is still passed back to the
            // caller in the response.
            if (response.getCode() == 0) {
                saveCircleMessageData(response);
            }
            qiWeiResponse = new HttpResponse(response.getCode());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return qiWeiResponse;
    }

    private void saveCircleMessageData(CircleGetPostsResponse response) {
        CircleAO circleAO = new CircleAO(ProviderFactory.getConn());
        RegProvider reg = ProviderFactory.getRegProvider(ProviderFactory.getApplicationContext());
        try {
            circleAO.begin();
            LinkedList<CircleComment> commentList = response.data.comments;
            LinkedList<CircleMessage> postList = response.data.posts;
            // Comments are applied before posts are saved and before deletions, all inside the
            // same transaction opened by begin.
            savePostAndComment(circleAO, corpId, commentList, postList);

            LinkedList<Long> deletePostIdList = response.data.deletePosts;
            // A null or empty deletion list is skipped, so a reply with no deletions changes
            // nothing here.
            if (deletePostIdList != null && deletePostIdList.size() > 0) {
                for (long postId : deletePostIdList) {
                    circleAO.deleteCirclePost(postId);
                }
            }

            // Reached only if every earlier write succeeded, so a failed write leaves the sync
            // point where it was; for corp "a1" the key becomes
            // "a1_lastCircleMessageSyncTimestamp".
            reg.setLong(corpId + "_lastCircleMessageSyncTimestamp", response.data.timestamp);
            circleAO.commit();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on success and on failure, so the CircleAO is cleaned up and ended even when
            // commit was never reached.
            circleAO.cleanup();
            circleAO.end();
        }
    }

    private void savePostAndComment(CircleAO circleAO, String corpId,
                                    LinkedList<CircleComment> commentList,
                                    LinkedList<CircleMessage> postList) throws Exception {

        if (commentList != null && commentList.size() > 0) {
            for (CircleComment circleComment : commentList) {
                // opcode=1表示新增
                if (circleComment.getOpCode() == 1) {
                    circleAO.saveCircleComment(circleComment);
                } else {
                    // Any op code other than 1 is treated as removal, so a comment arriving with
                    // op code 2 is deleted by its id.
                    circleAO.deleteCircleComment(circleComment.getId());
                }
            }
        }

        if (postList != null && postList.size() > 0) {
            for (CircleMessage circleMessage : postList) {
                if (circleMessage != null) {
                    circleMessage.setCorpId(corpId);
                    String strContent;
                    // The post content arrives as a JSON object and is serialised back to a JSON
                    // string, because the stored content is set as a String.
                    JsonObject jo = circleMessage.getJsonObjectContent();
                    strContent = ProviderFactory.getGson().toJson(jo);
                    circleMessage.setContent(strContent);
                    circleAO.saveCircle(circleMessage);
                }
            }
        }

    }

}
