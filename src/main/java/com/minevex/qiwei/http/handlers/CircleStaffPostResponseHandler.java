/*
 * Handles the reply to a staff circle post request. Only when the reply's code is 0 does it write
 * new, deleted and modified posts and comments into the local circle tables in one transaction,
 * then record the reply's timestamp as that staff's last sync time. doExecute reads "code" and
 * "data" from the raw JSON and turns the data part back into a string. analyseCircleMessageData
 * binds that string to a CircleMessageSyncResponse, and saveCircleMessageData applies it. The new
 * and modified lists both go through savePostAndComment. The request given to the constructor
 * supplies the corp id, staff id and max id used while saving.
 */
package com.minevex.qiwei.http.handlers;

import android.util.Log;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.database.Circle.CircleComment;
import com.minevex.qiwei.database.Circle.CircleMessage;
import com.minevex.qiwei.database.CircleAO;
import com.minevex.qiwei.http.models.CircleMessageSyncResponse;
import com.minevex.qiwei.http.models.CircleStaffPostRequest;
import com.minevex.qiwei.http.models.HttpResponse;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedList;

public class CircleStaffPostResponseHandler extends QiWeiHttpResponseHandler {
    /**
     * Source of the corp id, staff id and max id read by saveCircleMessageData; the reply itself
     * carries none of them.
     */
    private CircleStaffPostRequest request;

    public CircleStaffPostResponseHandler(int httpType, HttpResponseHandlerListener listener,
                                          CircleStaffPostRequest request) {
        super(httpType, listener);
        this.request = request;
    }

    @Override
    protected HttpResponse doExecute(String responseContent) {
        super.doExecute(responseContent);
        // Stays null when parsing or saving throws, so the caller gets null instead of a code for
        // any failure, including the RuntimeException rethrown by saveCircleMessageData.
        HttpResponse result = null;
        try {
            JsonParser parser = new JsonParser(); // 創建JSON解析器
            JsonElement jsonEl = parser.parse(responseContent); // 創建jsonElement
            JsonObject jsonObject = jsonEl.getAsJsonObject();
            // A reply without "code" fails here, lands in the catch below, and makes the method
            // return null.
            int code = jsonObject.get("code").getAsInt();
            jsonEl = jsonObject.get("data");
            // The "data" element is serialized back to a string so the shared Gson can bind it to
            // the model class in analyseCircleMessageData.
            String strData = ProviderFactory.getGson().toJson(jsonEl);
            // Nonzero codes skip storage but are still returned to the caller as an HttpResponse.
            if (code == 0) {
                CircleMessageSyncResponse postsResponse = analyseCircleMessageData(strData);
                saveCircleMessageData(postsResponse);
            }
            result = new HttpResponse(code);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 解析json數據包
     */
    private CircleMessageSyncResponse analyseCircleMessageData(String responseContent) {
        Log.i("CircleStaffPostResponseHandler", responseContent);
        CircleMessageSyncResponse circleMessageSyncResponse = ProviderFactory.getGson().fromJson(responseContent,
                CircleMessageSyncResponse.class);
        return circleMessageSyncResponse;
    }


    /**
     * 保存数据
     */
    private void saveCircleMessageData(
            CircleMessageSyncResponse circleMessageSyncResponse) {
        // Every write below goes through this one CircleAO, so a single begin/commit covers the
        // whole reply.
        CircleAO circleAO = new CircleAO(ProviderFactory.getConn());
        RegProvider regProvider = ProviderFactory
                .getRegProvider(ProviderFactory.getApplicationContext());
        String corpId = request.getCorpId();
        // The post with this id is deleted first, so the copy kept from the previous pull is
        // replaced by whatever this reply brings back for it.
        long lastPostId = request.getMaxId();
        try {
            // Steps run in this order: drop the last pulled post, save new items, delete listed
            // ids, apply modifications, store the timestamp, commit. Because deletes run after
            // inserts, a post id in both the new and delete lists ends up removed.
            circleAO.begin();
            //删除之前最新拉动态id
            circleAO.deleteCirclePost((int) lastPostId);
            //保存新建的动态
            if (circleMessageSyncResponse.getNewList() != null) {
                LinkedList<CircleComment> commentList = circleMessageSyncResponse.getNewList().getComments();
                LinkedList<CircleMessage> postList = circleMessageSyncResponse.getNewList().getPost();
                savePostAndComment(circleAO, corpId, commentList, postList, false);// 保存相关数据
            }
            //删除的动态
            LinkedList<Integer> deletePostIdList = circleMessageSyncResponse.getDeleteList();
            // A null or empty delete list is skipped rather than iterated.
            if (deletePostIdList != null && deletePostIdList.size() > 0) {
                for (Integer postId : deletePostIdList) {
                    circleAO.deleteCirclePost(postId);
                }
            }
            //修改的动态
            if (circleMessageSyncResponse.getModifyList() != null) {
                LinkedList<CircleComment> commentList = circleMessageSyncResponse.getModifyList().getComments();
                LinkedList<CircleMessage> postList = circleMessageSyncResponse.getModifyList().getPost();
                savePostAndComment(circleAO, corpId, commentList, postList, true);// 保存相关数据
            }
            // The key joins corp id and staff id, e.g. corp "c1" and staff 7 give
            // "staff_circle_last_sync_c1_7". It is written only when every earlier step succeeded.
            regProvider.setLong("staff_circle_last_sync_" + request.getCorpId() + "_" + request.getStaffId(),
                    circleMessageSyncResponse.getTimestamp());
            circleAO.commit();
        } catch (Exception e) {
            e.printStackTrace();
            // Rethrown so that doExecute's catch sees the failure and returns null instead of a
            // success code.
            throw new RuntimeException(e);
        } finally {
            // Runs whether or not commit was reached.
            circleAO.cleanup();
            circleAO.end();
        }
    }


    /**
     * 修改操作
     */
    private void savePostAndComment(CircleAO circleAO, String corpId, LinkedList<CircleComment> commentList,
                                    LinkedList<CircleMessage> postList, boolean isUpdate) throws Exception {
        // Comments go first. opCode 1 saves a comment, and any other value deletes the comment
        // with that id.
        if (commentList != null && commentList.size() > 0) {
            for (CircleComment circleComment : commentList) {
                if (circleComment.getOpCode() == 1) {
                    circleAO.saveCircleComment(circleComment);
                } else {
                    circleAO.deleteCircleComment(circleComment.getId());
                }
            }
        }
        if (postList != null && postList.size() > 0) {
            for (CircleMessage circleMessage : postList) {
                // Only state-0 posts get their content rewritten and saved or updated. Every post
                // in the list, whatever its state, is still passed to saveStaffCircle below.
                if (circleMessage.getState() == 0) {
                    circleMessage.setCorpId(corpId);
                    // The post's JSON object content is stored as a serialized string in the
                    // content field.
                    JsonObject jo = circleMessage.getJsonObjectContent();
                    String strContent = ProviderFactory.getGson().toJson(jo);
                    circleMessage.setContent(strContent);
                    // isUpdate is true for the modify list, which only updates content. The new
                    // list goes through saveCircle instead.
                    if (isUpdate) {
                        circleAO.updateCirclePostContent(circleMessage);
                    } else {
                        // If the stored copy of this post already has state 1, the incoming post
                        // takes state 1 too, so saveCircle does not reset it to 0.
                        CircleMessage lastMsg = circleAO.getCircleMessage(circleMessage.getId());
                        if (lastMsg.getState() == 1) {
                            circleMessage.setState(1);
                        }
                        circleAO.saveCircle(circleMessage);
                    }
                }
                circleAO.saveStaffCircle(circleMessage);
            }
        }
    }
}
