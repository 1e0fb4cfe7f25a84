/*
 * Synchronises circle posts and comments. The reply is parsed with JsonParser to read code and
 * data; on code 0, the data is deserialised as CircleMessageSyncResponse and applied to CircleAO
 * in one transaction. The corp id and a pending post id are read from RegProvider. New items are
 * inserted, listed post ids deleted and modified items updated, then the reply timestamp is stored
 * under a corp-specific key before commit.
 */
package com.minevex.qiwei.http.handlers;

import android.util.Log;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.database.Circle.CircleComment;
import com.minevex.qiwei.database.Circle.CircleMessage;
import com.minevex.qiwei.database.CircleAO;
import com.minevex.qiwei.http.models.CircleMessageSyncResponse;
import com.minevex.qiwei.http.models.HttpResponse;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedList;

/**
 * 描述：同步圈子消息的解析响应
 */
public class CircleMessageSyncHandler extends QiWeiHttpResponseHandler {

	public CircleMessageSyncHandler(int httpType, 
            HttpResponseHandlerListener listener) {
	    super(httpType, listener);
    }

	@Override
    protected HttpResponse doExecute(String responseContent) {
		super.doExecute(responseContent);
		// Stays null if parsing throws, so callers must handle a null result.
		HttpResponse result = null;
		try {
			JsonParser parser = new JsonParser();  //创建JSON解析器
			JsonElement jsonEl = parser.parse(responseContent);
			JsonObject jsonObj_data = jsonEl.getAsJsonObject();
			int code = jsonObj_data.get("code").getAsInt();
			jsonEl = jsonObj_data.get("data");
			// The data node is re-serialised to a string so that Gson can map it onto the typed
			// response in a second pass.
			String strData = ProviderFactory.getGson().toJson(jsonEl);
			if(code == 0){
				CircleMessageSyncResponse circleMessageSyncResponse = analyseCircleMessageData(strData);
				saveCircleMessageData(circleMessageSyncResponse);
			}
			// The code is returned for every reply that parses; a failure while saving is caught
			// inside saveCircleMessageData and does not change it.
			result = new HttpResponse(code);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private CircleMessageSyncResponse analyseCircleMessageData(String responseContent) {
		Log.i("CircleMessageSyncHandler", responseContent);
		CircleMessageSyncResponse circleMessageSyncResponse = ProviderFactory.getGson()
				.fromJson(responseContent, CircleMessageSyncResponse.class);
		return circleMessageSyncResponse;
	}
	
	/**
	 * 描述：获取到数据之后，处理数据（存储数据）
	 * @param circleMessageSyncResponse
	 */
	private void saveCircleMessageData(CircleMessageSyncResponse circleMessageSyncResponse) {
		CircleAO circleAO = new CircleAO(ProviderFactory.getConn());
		// The corp id and the post id to discard are both read from RegProvider, so they must be
		// stored there before this reply is handled.
		RegProvider regProvider = ProviderFactory.getRegProvider(ProviderFactory.getApplicationContext());
		String corpId = regProvider.getString("lastCircleMessageSyncCorpId");
		long lastPostId = regProvider.getLong("lastCircleMessageSyncPostId", 0L);
		try {
			circleAO.begin();
			// The post id stored under lastCircleMessageSyncPostId is deleted first; with no
			// stored id, post 0 is passed. Resetting the key to 0 is not part of the database
			// transaction.
			circleAO.deleteCirclePost((int) lastPostId);
			regProvider.setLong("lastCircleMessageSyncPostId", 0L);
			if(circleMessageSyncResponse.getNewList() != null){
				LinkedList<CircleComment> commentList = circleMessageSyncResponse.getNewList().getComments();
				LinkedList<CircleMessage> postList = circleMessageSyncResponse.getNewList().getPost();
				// New items are inserted before the delete list is applied, so a post that is both
				// added and deleted in one reply ends up removed.
				savePostAndComment(circleAO, corpId, commentList, postList, false);	
			} 
			LinkedList<Integer> deletePostIdList = circleMessageSyncResponse.getDeleteList();
			if(deletePostIdList != null && deletePostIdList.size() > 0){
				for (Integer postId : deletePostIdList) {
					circleAO.deleteCirclePost(postId.intValue());
				}
			}
			if(circleMessageSyncResponse.getModifyList() != null){
				LinkedList<CircleComment> commentList = circleMessageSyncResponse.getModifyList().getComments();
				LinkedList<CircleMessage> postList = circleMessageSyncResponse.getModifyList().getPost();
				savePostAndComment(circleAO, corpId, commentList, postList, true);
			}
			// The key is prefixed with the corp id, so corp A writes
			// A_lastCircleMessageSyncTimestamp and each corp keeps its own sync point.
			regProvider.setLong(corpId + "_lastCircleMessageSyncTimestamp", 
					circleMessageSyncResponse.getTimestamp());
			circleAO.commit();
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			// cleanup and end run whether or not commit was reached, so an exception ends the
			// transaction without committing it.
			circleAO.cleanup();
			circleAO.end();
		}
		
	}
	
	/**
	 * 描述：保存评论和圈子消息
	 * @param circleAO
	 * @param corpId
	 * @param commentList
	 * @param postList
	 * @param isUpdate 如果是True,那么数据库update，否则数据库insert
	 * @throws Exception
	 */
	private void savePostAndComment(CircleAO circleAO, String corpId, LinkedList<CircleComment> commentList, 
			LinkedList<CircleMessage> postList, boolean isUpdate) throws Exception {
		if(commentList != null && commentList.size() > 0){
			for (CircleComment circleComment : commentList) {
				// opCode 1 saves the comment; any other opCode deletes it by id, in both the new
				// and the modified lists.
				if(circleComment.getOpCode() == 1){
					circleAO.saveCircleComment(circleComment);
				} else {
					circleAO.deleteCircleComment(circleComment.getId());
				}
			}
		}
		if(postList != null && postList.size() > 0){
			for (CircleMessage circleMessage : postList) {
				circleMessage.setCorpId(corpId);
				// The post's JSON object content is serialised to a string before storing, so the
				// saved content is text.
				JsonObject jo = circleMessage.getJsonObjectContent();
				String strContent = ProviderFactory.getGson().toJson(jo);
				circleMessage.setContent(strContent);
				if(isUpdate) {
					circleAO.updateCirclePostContent(circleMessage);
				} else {
					circleAO.saveCircle(circleMessage);
				}
				// For a state 0 post, a staff copy is also saved unless one already exists with a
				// non-zero state; an existing staff copy in state 1, for example, is left
				// untouched.
				if(circleMessage.getState() == 0){
					CircleMessage oldMsg = circleAO.getStaffCircleMessage(circleMessage.getId());
					if(oldMsg == null || (oldMsg != null && oldMsg.getState() == 0)) {
						circleAO.saveStaffCircle(circleMessage);
					}
				}
			}
		}
	}
	
}
