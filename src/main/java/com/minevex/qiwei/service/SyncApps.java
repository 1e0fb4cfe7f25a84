/*
 * Stores a server batch of app records in the local database inside one transaction. Each record
 * is either deleted by guid or converted to an AppInfo, with its attachments and content stored as
 * JSON. After the commit, the first record's send time is saved as the last publication sync
 * timestamp.
 */
package com.minevex.qiwei.service;

import android.text.TextUtils;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.database.AppAO;
import com.minevex.qiwei.database.AppColumnAO;
import com.minevex.qiwei.database.message.AppAttachment;
import com.minevex.qiwei.database.message.AppColumn;
import com.minevex.qiwei.database.message.AppInfo;
import com.minevex.qiwei.http.models.AppGetResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class SyncApps {

	/**
	 * 存储协议数据
	 *
	 * @param appInfo
	 */
	private void saveOnApp(HashMap<String, AppColumn> columnHashMap, AppGetResponse.AppGetResponseData appInfo, AppAO appAO, Gson gson, long latestReqtime) {

		// A record whose column id is missing from the local column map sets a flag for fetching
		// columns again. The record itself is still deleted or stored.
		if (columnHashMap.get(String.valueOf(appInfo.getColumnId())) == null) {
			ProviderFactory.getRegProvider().setLong("need_get_column_again", 1L);
		}
		// Op code 2 deletes by guid. Any other code builds an AppInfo, but only op code 1 saves
		// it, so for example code 3 is built and discarded.
		if (appInfo.getOpCode() == 2) {
			appAO.deleteAppInfo(appInfo.getGuid());
		} else {
			AppInfo info = new AppInfo();
			info.setCorpId(appInfo.getCorpId());
			// createtime is the local time of storing, while sendtime comes from the server.
			info.setCreatetime(new Date().getTime());
			info.setGuid(appInfo.getGuid());
			info.setSendtime(appInfo.getSendtime());
			info.setType(appInfo.getType());
			info.setColumnId(appInfo.getColumnId());
			info.setSender(appInfo.getSender());
			info.setUrl(appInfo.getUrl());
			info.setUserId(appInfo.getUserId());
			Type type = new TypeToken<LinkedList<AppAttachment>>() {
			}.getType();
			String attachment = gson.toJson(appInfo.getAttachments(), type);
			info.setAttachments(attachment);
			// Type 21 keeps four content fields wrapped in a PostInfo with count 0. Types 22 and
			// 24 store the whole content as PublishInfo with the server's count. Any other type is
			// stored with no content set.
			if (appInfo.getType() == 21) {
				AppGetResponse.PostInfo postInfo = new AppGetResponse.PostInfo();
				postInfo.setContext(appInfo.getContent().getContext());
				postInfo.setTitle(appInfo.getContent().getTitle());
				postInfo.setType(appInfo.getContent().getType());
				postInfo.setInscribe(appInfo.getContent().getInscribe());
				type = new TypeToken<AppGetResponse.PostInfo>() {
				}.getType();
				String content = gson.toJson(postInfo, type);

				info.setContent(content);
				info.setCount(0);
			}
			if (appInfo.getType() == 22 || appInfo.getType() == 24) {
				type = new TypeToken<AppGetResponse.PublishInfo>() {
				}.getType();
				String content = gson.toJson(appInfo.getContent(), type);
				info.setContent(content);
				info.setCount(appInfo.getCount());
			}

			if (appInfo.getOpCode() == 1) {
				// A record sent after latestReqtime is unread. With latestReqtime 1000, a sendtime
				// of 1200 stores isread 0 and 900 stores isread 1.
				if (info.getSendtime() > latestReqtime) {
					info.setIsread(0);
				} else {
					info.setIsread(1);
				}
				appAO.saveAppInfo(info);
			}
		}

	}

	/**
	 * 存储公共号数据
	 *
	 * @param applist
	 */
	public void dealAppData(List<AppGetResponse.AppGetResponseData> applist, long latestReqtime) {
		// An empty or null list returns before any database work, so the sync timestamp stays
		// unchanged.
		if (applist == null || applist.size() == 0) {
			return;
		}
		AppColumnAO appColumnAO = new AppColumnAO(ProviderFactory.getConn());
		// Loaded once per batch; keys are column ids in string form, matching the String.valueOf
		// lookup in saveOnApp.
		HashMap<String, AppColumn> columnHashMap = appColumnAO.getAppColumnMap();
		int size;
		int i;
		AppAO appAO = new AppAO(ProviderFactory.getConn());

		RegProvider regProvider = ProviderFactory.getRegProvider();

		size = applist.size();
		AppGetResponse.AppGetResponseData appInfo;
		Gson gson = ProviderFactory.getGson();
		// An exception in any record skips both commit and timestamp update; end and cleanup run
		// in finally either way.
		appAO.begin();
		try {
			for (i = 0; i < size; i++) {
				appInfo = applist.get(i);
				// An op code 1 record whose content has no image is re-typed to 21, so it is
				// stored as a post rather than as a publish item. For op code 1 records,
				// getContent must not be null.
				if (appInfo.getOpCode() == 1 && TextUtils.isEmpty(appInfo.getContent().getImg())) {
					appInfo.setType(21);
				}
				saveOnApp(columnHashMap, appInfo, appAO, gson, latestReqtime);
			}
			appAO.commit();
			// Stored from the first element only after the batch has been committed.
			regProvider.setLong("lastPublicationSynTimestamp", applist
					.get(0).getSendtime());
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			appAO.end();
			appAO.cleanup();
		}

	}
}
