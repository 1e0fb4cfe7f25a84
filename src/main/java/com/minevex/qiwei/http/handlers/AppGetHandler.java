/*
 * Processes a batch of app items from the server. On code 0 each item becomes an AppInfo, which is
 * saved or deleted in the local store according to its opCode. Each item also refreshes one of two
 * session entries in MessageAO: sid -1 for type 21 items and sid -2 for type 22 items. The
 * sendtime of the first item is written to RegProvider as lastPublicationSynTimestamp, so the list
 * order decides the stored sync point. The returned HttpResponse carries only the response code.
 */
package com.minevex.qiwei.http.handlers;

import android.util.Log;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.database.AppAO;
import com.minevex.qiwei.database.MessageAO;
import com.minevex.qiwei.database.message.AppInfo;
import com.minevex.qiwei.database.message.Session;
import com.minevex.qiwei.http.models.AppGetResponse;
import com.minevex.qiwei.http.models.HttpResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 描述：获取手机报（获取公告）
 */
public class AppGetHandler extends QiWeiHttpResponseHandler {

	/**
	 * Supplied at construction and written by dealAppData on every non-empty code 0 reply.
	 */
	private RegProvider regProvider;

	public AppGetHandler(int httpType,
						 HttpResponseHandlerListener listener, RegProvider regProvider) {
		super(httpType, listener);
		this.regProvider = regProvider;

	}

	@Override
	protected HttpResponse doExecute(String responseContent) {
		super.doExecute(responseContent);
		Log.d("AppGetResponseHandler", responseContent);
		AppGetResponse responseData = ProviderFactory.getGson().fromJson(responseContent,
				AppGetResponse.class);
		return responseData.getCode() == 3 ? new HttpResponse(responseData.getCode()) :
				responseData.getCode() != 0 ? new HttpResponse(responseData.getCode()) :
						dealHttpResponseForCode0(responseData);
	}

	/**
	 * 描述：返回码等于0的情况，保存应用信息到本地
	 * @param appResponse
	 * @return
	 */
	private HttpResponse dealHttpResponseForCode0(AppGetResponse appResponse) {

		dealAppData(appResponse);
		return new HttpResponse(appResponse.getCode());
	}

	/**
	 * 描述：处理AppGetResponse的info数据到数据库并且判断session显示
	 * @param appResponse
	 */
	private void dealAppData(AppGetResponse appResponse) {
		// A null response, a non-zero code, null data or an empty list all return early, which
		// also keeps the get(0) below from running on an empty list.
		if(appResponse == null 
				|| appResponse.getCode() != 0 
				|| appResponse.getData() == null 
				|| appResponse.getData().size() <= 0) {
			return;
		}

		AppAO appAO = new AppAO(ProviderFactory.getConn());
		// The received list is copied into a new ArrayList before it is walked.
		List<AppGetResponse.AppGetResponseData> applist = new ArrayList<AppGetResponse.AppGetResponseData>(appResponse.getData());
		List<AppInfo> publishList = new ArrayList<AppInfo>();
		List<AppInfo> postList = new ArrayList<AppInfo>();
		// Only the first element's sendtime is stored, whatever the order of the remaining items.
		regProvider.setLong("lastPublicationSynTimestamp", applist.get(0).getSendtime());
		for(int i = 0; i < applist.size(); i++) {
			AppGetResponse.AppGetResponseData appdata = applist.get(i);
			AppInfo appInfo = new AppInfo();
			appInfo.setCorpId(appdata.getCorpId());
			Date curTime = new Date();
			// createtime is the local time of this sync, while sendtime keeps the server's value.
			appInfo.setCreatetime(curTime.getTime());
			appInfo.setGuid(appdata.getGuid());
			appInfo.setSendtime(appdata.getSendtime());
			appInfo.setType(appdata.getType());
			// For type 21, only the title and context are copied into a new PostInfo and stored as
			// JSON; url and count are cleared.
			if(appdata.getType() == 21) {
				AppGetResponse.PostInfo posti = new AppGetResponse.PostInfo();
				posti.setContext(appdata.getContent().getContext());
				posti.setTitle(appdata.getContent().getTitle());
				Type postType = new TypeToken<AppGetResponse.PostInfo>() {}.getType();
				Gson gson = ProviderFactory.getGson();
				String jsonStr = gson.toJson(posti, postType);
				appInfo.setContent(jsonStr);
				appInfo.setUrl("");
				appInfo.setCount(0);
				postList.add(appInfo);
			}
			// For type 22, the whole content object is serialised as PublishInfo JSON, and the
			// server's url and count are kept.
			if(appdata.getType() == 22) {
				Type publicType = new TypeToken<AppGetResponse.PublishInfo>() {}.getType();
				Gson gson = ProviderFactory.getGson();
				String jsonStr = gson.toJson(appdata.getContent(), publicType);
				appInfo.setContent(jsonStr);
				appInfo.setUrl(appdata.getUrl());
				appInfo.setCount(appdata.getCount());
				publishList.add(appInfo);
			}

			// opCode 0 saves the item and opCode 2 deletes it by guid. Any other opCode leaves the
			// store untouched, but the item still feeds the session updates.
			if(appdata.getOpCode() == 0){
				appAO.saveAppInfo(appInfo);
			}
			if(appdata.getOpCode() == 2){
				appAO.deleteAppInfo(appInfo.getGuid());
			}
			// The post session is refreshed once per type 21 item, after that item's save or
			// delete, so its unread-count query runs after the store change.
			if(appdata.getType() == 21) {
				ExiseAndOperatePostSession(appInfo);
			}

		}
		// The publish session is refreshed once for the whole batch, even when the batch holds no
		// type 22 item.
		ExiseAndOperatePublishSession(publishList);

	}

	private void ExiseAndOperatePublishSession(List<AppInfo> appInfoList) {
		MessageAO msgAO = new MessageAO(ProviderFactory.getConn());
		String sid = "-2";
		String corpId = "";
		String title = "手机报";
		int lastMsgType = 52;
		String content = "";
		int count = appInfoList.size();
		long time = 0;
		// The item with the latest sendtime supplies the PublishInfo title used as the session
		// preview; for sendtimes 100, 300 and 200, the title of the 300 item wins.
		for(int i = 0; i < appInfoList.size(); i++){
			if(appInfoList.get(i).getSendtime() > time){
				time = appInfoList.get(i).getSendtime();
				AppGetResponse.PublishInfo pi = ProviderFactory.getGson().fromJson(appInfoList.get(i).getContent(), AppGetResponse.PublishInfo.class);
				content = pi.getTitle();
			}
		}
		Session session = msgAO.getSessionBySidAndSessionType(sid, 2);
		// With no type 22 items, time stays 0, so the existing session's last timestamp is reused
		// instead of being overwritten with 0.
		if(time == 0 && session != null){
			time = session.getLastTimestamp();
		}
		// An existing session takes its unread count from the store's type 22 count; a new session
		// starts with the number of type 22 items in this batch.
		if(session != null){
			AppAO appAO = new AppAO(ProviderFactory.getConn());
			count = appAO.getNotReadAppCount(22);
			msgAO.updateSession(sid, count, lastMsgType, content, title, time, 0, -1, "");
		}else{
			Session cs = new Session();
			cs.setCorpId(corpId);
			cs.setLastContent(content);
			cs.setLastMsgType(lastMsgType);
			cs.setSessionType(2);
			cs.setSid(sid);
			cs.setTitle(title);
			cs.setNewMsgCount(count);
			cs.setLastTimestamp(time);
			cs.setSessionStatus(0);
			msgAO.saveSession(cs);
		}
	}

	/**
	 * Creates or updates the sid -1 session for one type 21 item. The preview content is always
	 * empty, and the timestamp is that item's sendtime.
	 */
	private void ExiseAndOperatePostSession(AppInfo appInfo) {
		MessageAO msgAO = new MessageAO(ProviderFactory.getConn());
		long time = appInfo.getSendtime();
		String sid = "-1";
		String corpId = appInfo.getCorpId();
		String title = "公告";
		int lastMsgType = 51;
		String content = "";
		// A new session starts at one unread item; an existing one reads the unread type 21 count
		// from the store instead.
		int count = 1;
		Session session = msgAO.getSessionBySidAndSessionType(sid, 2);
		if(session != null){
			AppAO appAO = new AppAO(ProviderFactory.getConn());
			count = appAO.getNotReadAppCount(21);
			msgAO.updateSession(sid, count, lastMsgType, content, title, time, 0, -1, "");
		}else{
			Session cs = new Session();
			cs.setCorpId(corpId);
			cs.setLastContent(content);
			cs.setLastMsgType(lastMsgType);
			cs.setSessionType(2);
			cs.setSid(sid);
			cs.setTitle(title);
			cs.setNewMsgCount(count);
			cs.setLastTimestamp(time);
			msgAO.saveSession(cs);
		}
	}

}
