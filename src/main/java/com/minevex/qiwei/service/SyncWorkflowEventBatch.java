/*
 * Processes a batch of received workflow events and derives chat notifications from them.
 * dealWorkflowEvents loads every referenced workflow in one query. Inside one workflow transaction
 * it hands each event to dealWorkFlowEvent, which saves the event with its recipients and updates
 * the local user's unread, role, to-do and timestamp flags on the workflow. Events that deserve a
 * notification are collected. After that transaction ends, dealWorkFlowEventToMe writes each one
 * as a session update plus a ChatMessage in its own message transaction. dealWorkFlowEvent appends
 * to eventMessages, which only dealWorkflowEvents creates, so it must run first.
 */
package com.minevex.qiwei.service;

import android.text.TextUtils;
import android.util.Log;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.MessageAO;
import com.minevex.qiwei.database.WorkFlowAO;
import com.minevex.qiwei.database.message.ChatMessage;
import com.minevex.qiwei.database.message.ReceivedWorkFlowEvent;
import com.minevex.qiwei.database.message.Session;
import com.minevex.qiwei.database.workflow.WorkFlow;
import com.minevex.qiwei.database.workflow.WorkFlowEvent;
import com.minevex.qiwei.database.workflow.WorkFlowModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

public class SyncWorkflowEventBatch {
	/**
	 * Incoming events; null entries are skipped in both loops of dealWorkflowEvents.
	 */
	private LinkedList<ReceivedWorkFlowEvent> workFlowEventDataArray;
	/**
	 * Notifications gathered during one dealWorkflowEvents call; recreated at the start of each
	 * call.
	 */
	private List<EventMessageInfo> eventMessages;
	/**
	 * Boundary between events seen by an earlier sync and newer ones; only events modified after
	 * it count as unread or add to a session's new-message count.
	 */
	private long lastReqTimestamp;
	/**
	 * Keys "workflowId,parentId" of notifications already queued; never cleared, so each key
	 * yields at most one notification for the lifetime of this instance.
	 */
	private List<String> eventParentIds;

	public SyncWorkflowEventBatch(
			LinkedList<ReceivedWorkFlowEvent> workFlowEventDataArray,
			long lastReqTimestamp) {
		this.workFlowEventDataArray = workFlowEventDataArray;
		this.lastReqTimestamp = lastReqTimestamp;
		eventParentIds = new ArrayList<String>();
	}

	public void dealWorkflowEvents(WorkFlowAO workflowAO, MessageAO messageAO,
			ContactAO contactAO) {
		eventMessages = new ArrayList<EventMessageInfo>();

		workflowAO.begin();
		// Workflow ids are deduplicated as strings before the single lookup; for example, events
		// on workflows 7, 7 and 9 give the ids "7" and "9".
		Set<String> hs = new HashSet<String>();
		for (ReceivedWorkFlowEvent receivedWorkFlowEvent : this.workFlowEventDataArray) {
			if (receivedWorkFlowEvent != null) {
				hs.add("" + receivedWorkFlowEvent.getWfId());
			}
		}
		List<String> workflowsid = new ArrayList<String>(hs);
		HashMap<String, WorkFlow> workFlowByIdArray = workflowAO
				.getWorkFlowByIdArray(workflowsid);
		// Any exception, including JSONException from dealWorkFlowEvent, skips commit and is only
		// logged; end and cleanup run in every case.
		try {
			WorkFlow curworkflow = null;
			for (ReceivedWorkFlowEvent receivedWorkFlowEvent : this.workFlowEventDataArray) {
				if (receivedWorkFlowEvent == null) {
					continue;
				}
				// A workflow missing locally yields null, which dealWorkFlowEvent records for a
				// later refetch instead of saving the event.
				curworkflow = workFlowByIdArray.get(""
						+ receivedWorkFlowEvent.getWfId());
				this.dealWorkFlowEvent(receivedWorkFlowEvent, workflowAO,
						curworkflow);
			}
			workflowAO.commit();
		} catch (Exception e) {
			Log.d("SyncWorkflowEventBatch", "***********error");
		} finally {
			workflowAO.end();
			workflowAO.cleanup();
		}

		// A failing staff-name lookup is ignored and leaves the map null.
		Map<String, String> staffNameMap = null;
		try {
			staffNameMap = contactAO.getStaffNameMap();
		} catch (Exception e) {
		}
		// An exception here ends the loop silently, so the remaining notifications are not
		// written.
		try {
			for (EventMessageInfo info : this.eventMessages) {
				this.dealWorkFlowEventToMe(messageAO, info,
						staffNameMap.get(info.event.getUid()));
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns false for a null event or an unknown workflow, and true once the event has been
	 * saved and its flags applied.
	 */
	public boolean dealWorkFlowEvent(
			ReceivedWorkFlowEvent receivedWorkFlowEvent, WorkFlowAO workFlowAO,
			WorkFlow currentWorkFlow) throws JSONException {
		if (receivedWorkFlowEvent == null) {
			return false;
		}

		RegProvider regProvider = ProviderFactory
				.getRegProvider(ProviderFactory.getApplicationContext());
		String myselfId = regProvider.getString("uid");

		// The workflow id is appended to a comma-separated list in RegProvider; for example, a
		// stored "12" and workflow 15 give "12,15", while a null or blank value starts the list
		// fresh. Ids are not checked for duplicates.
		if (currentWorkFlow == null) {
			String needReGetWorkflows = regProvider
					.getString("need_reget_workflows");
			if (needReGetWorkflows == null
					|| needReGetWorkflows.trim().length() == 0) {
				needReGetWorkflows = "" + receivedWorkFlowEvent.getWfId();
			} else {
				needReGetWorkflows = needReGetWorkflows + ","
						+ receivedWorkFlowEvent.getWfId();
			}
			regProvider.setString("need_reget_workflows", needReGetWorkflows);
			return false;
		}
		// Read before the save below, so existOldEvent tells whether this event was stored before
		// this call.
		WorkFlowEvent existOldEvent = workFlowAO
				.getWorkFlowEventByEventId(receivedWorkFlowEvent.getWfId(),
						receivedWorkFlowEvent.getId());
		WorkFlowEvent workFlowEvent = new WorkFlowEvent();
		workFlowEvent.setWorkFlowId(receivedWorkFlowEvent.getWfId());
		workFlowEvent.setContent(receivedWorkFlowEvent.getContent());
		workFlowEvent.setUid(receivedWorkFlowEvent.getUid());
		workFlowEvent.setType(receivedWorkFlowEvent.getType());
		workFlowEvent.setId(receivedWorkFlowEvent.getId());
		workFlowEvent.setParentId(receivedWorkFlowEvent.getParentId());
		workFlowEvent.setLatestModifyTime(receivedWorkFlowEvent
				.getLatestModifyTime());
		workFlowEvent.setCreatetime(receivedWorkFlowEvent.getCreatetime());
		// 获得并保存事件的收件人
		LinkedList<ReceivedWorkFlowEvent.WfTargetInfo> targetInfos = new LinkedList<ReceivedWorkFlowEvent.WfTargetInfo>();
		LinkedList<ReceivedWorkFlowEvent.WfTargetInfo> oldTargetInfo = receivedWorkFlowEvent
				.getTargetInfo();
		// The received recipient objects themselves are stamped with the event id, type and
		// workflow id before being stored.
		if (oldTargetInfo != null && oldTargetInfo.size() > 0) {
			for (int i = 0; i < oldTargetInfo.size(); i++) {
				ReceivedWorkFlowEvent.WfTargetInfo info = oldTargetInfo.get(i);
				info.setEventId(receivedWorkFlowEvent.getId());
				info.setEventType(receivedWorkFlowEvent.getType());
				info.setWfId(receivedWorkFlowEvent.getWfId());
				targetInfos.add(info);
			}
		}

		// For event types 0, 5 and 6 without recipients, the author is stored as the only
		// recipient, with state 1, isEnd 1 and the event's latest modify time.
		if ((oldTargetInfo == null || oldTargetInfo.size() == 0)
				&& (receivedWorkFlowEvent.getType() == 0
						|| receivedWorkFlowEvent.getType() == 5 || receivedWorkFlowEvent
						.getType() == 6)) {
			ReceivedWorkFlowEvent.WfTargetInfo targetInfo = new ReceivedWorkFlowEvent.WfTargetInfo();
			targetInfo.setWfId(receivedWorkFlowEvent.getWfId());
			targetInfo.setEventId(receivedWorkFlowEvent.getId());
			targetInfo.setEventType(receivedWorkFlowEvent.getType());
			targetInfo.setUid(receivedWorkFlowEvent.getUid());
			targetInfo.setState(1);
			targetInfo.setIsEnd(1);
			targetInfo.setTimestamp(receivedWorkFlowEvent.getLatestModifyTime());
			targetInfos.add(targetInfo);
		}

		workFlowEvent.setTargetInfo(targetInfos);
		workFlowEvent.setSnapshot(receivedWorkFlowEvent.getSnapshot());
		workFlowAO.saveWorkFlowEvent(workFlowEvent);

		// 标识事件是否未读状态
		if (workFlowEvent.getLatestModifyTime() > lastReqTimestamp
				&& !workFlowEvent.getUid().equals(myselfId)
				&& existOldEvent == null) {
			// Marks the workflow unread (0) only for a new event from someone else modified after
			// the last sync; for example, with lastReqTimestamp 1000 a first-seen event at 1200
			// qualifies, but the same event received again does not.
			workFlowAO.updateWorkFlowToRead(workFlowEvent.getWorkFlowId(), 0);
		}
		// 处理事件中自己是发起人或参与人的情况
		if (workFlowEvent.getUid().equals(myselfId)) {
			// The leave-me timestamp only moves forward. currentWorkFlow is the shared object from
			// the batch map, so updating it in memory as well as in storage makes later events of
			// the same workflow compare against the new value.
			if (workFlowEvent.getCreatetime() > currentWorkFlow
					.getLeaveMeTimeStamp()) {
				workFlowAO.updateWorkFlowLeaveMeTimeStamp(
						workFlowEvent.getWorkFlowId(),
						workFlowEvent.getCreatetime());
				currentWorkFlow.setLeaveMeTimeStamp(workFlowEvent
						.getCreatetime());
			}
			// Bit 2 is ORed into the role, so repeating it is harmless; for example, role 1
			// becomes 3.
			currentWorkFlow.setRole(currentWorkFlow.getRole() | 2);
			workFlowAO.setWorkFlowRoleById(workFlowEvent.getWorkFlowId(),
					currentWorkFlow.getRole());
			// For my own events of types 0, 1, 5 or 6, the to-do flag is cleared only when no
			// stored recipient entry of mine is still open.
			if (workFlowEvent.getType() == 0 || workFlowEvent.getType() == 1
					|| workFlowEvent.getType() == 5
					|| workFlowEvent.getType() == 6) {
				if (isWorkFlowNotMyDeal(workFlowEvent.getWorkFlowId())) {
					workFlowAO.updateWorkFlowIsDealForMe(
							workFlowEvent.getWorkFlowId(), 0);
				}
			}
		}

		// 标识工作流事件中用户是待办或收件人的情况
		LinkedList<ReceivedWorkFlowEvent.WfTargetInfo> targetInfoList = receivedWorkFlowEvent
				.getTargetInfo();
		// This reads the received recipient list, not targetInfos, so the recipient synthesized
		// above is never matched here.
		if (targetInfoList != null && targetInfoList.size() > 0) {
			Iterator<ReceivedWorkFlowEvent.WfTargetInfo> iterator = targetInfoList
					.iterator();
			while (iterator.hasNext()) {
				ReceivedWorkFlowEvent.WfTargetInfo wfTargetInfo = iterator
						.next();

				String tUid = wfTargetInfo.getUid();
				if (tUid.equals(myselfId)) {
					currentWorkFlow.setRole(currentWorkFlow.getRole() | 2);
					workFlowAO.setWorkFlowRoleById(
							workFlowEvent.getWorkFlowId(),
							currentWorkFlow.getRole());
				}
				// The to-do flag is set only when my recipient entry is not ended and the workflow
				// status is 0.
				if (tUid.equals(myselfId) && wfTargetInfo.getIsEnd() == 0
						&& currentWorkFlow.getStatus() == 0) {
					workFlowAO.updateWorkFlowIsDealForMe(
							workFlowEvent.getWorkFlowId(), 1);
				}

				// The send-to-me timestamp advances only for events authored by others and only
				// forward.
				if (tUid.equals(myselfId)
						&& !workFlowEvent.getUid().equals(myselfId)
						&& workFlowEvent.getLatestModifyTime() > currentWorkFlow
								.getSendTomeTimeStamp()) {
					workFlowAO.updateWorkFlowSendToMeTimeStamp(
							workFlowEvent.getWorkFlowId(),
							workFlowEvent.getLatestModifyTime());
					currentWorkFlow.setSendTomeTimeStamp(workFlowEvent
							.getLatestModifyTime());
				}
			}
		}

		// 有新的工作流事件，需要插入一条消息到消息表
		boolean needMessage = false;
		// 如果是自己发起的工作流
		if (currentWorkFlow.getUid().equals(myselfId)) {
			// 事件不是自己生成的，此工作流事件最后更新时间大于最后的同步时间
			if (!workFlowEvent.getUid().equals(myselfId)
					&& workFlowEvent.getLatestModifyTime() > lastReqTimestamp
					&& existOldEvent == null) {
				needMessage = true;
			}
		} else {
			// 事件不是自己生成的，此事件收件人为自己
			if (!workFlowEvent.getUid().equals(myselfId)
					&& existOldEvent == null) {
				// On other workflows the event also needs a recipient entry with my uid and a
				// modify time after the last sync.
				if (targetInfoList != null && targetInfoList.size() > 0) {
					Iterator<ReceivedWorkFlowEvent.WfTargetInfo> iterator = targetInfoList
							.iterator();
					while (iterator.hasNext()) {
						ReceivedWorkFlowEvent.WfTargetInfo wfTargetInfo = iterator
								.next();
						if (wfTargetInfo.getUid().equals(myselfId)) {
							// 此工作流事件最后更新时间大于最后的同步时间
							if (workFlowEvent.getLatestModifyTime() > lastReqTimestamp) {
								needMessage = true;
							}
						}
					}
				}
			}

		}
		if (needMessage) {
			// Dedup key; for example, workflow 42 with parent 7 gives "42,7", and later events
			// sharing it queue nothing more.
			String tempEventId = workFlowEvent.getWorkFlowId() + ","
					+ workFlowEvent.getParentId();

			if (!eventParentIds.contains(tempEventId)) {
				// The module is fetched only to title the notification and may be null;
				// dealWorkFlowEventToMe then falls back to a default name.
				WorkFlowModule workFlowModule = workFlowAO.getWorkFlowModule(
						currentWorkFlow.getModuleId(),
						currentWorkFlow.getCorpId());

				EventMessageInfo info = new EventMessageInfo();
				info.workflow = currentWorkFlow;
				info.event = workFlowEvent;
				info.module = workFlowModule;
				eventParentIds.add(tempEventId);
				eventMessages.add(info);
			}
		}
		return true;
	}

	/**
	 * 检查当前工作流中是否还有自己未完成的待办
	 * 
	 * @param workFlowId
	 *            工作流id
	 * @return true 没有自己待处理的，false 自己还有未处理的
	 */
	private boolean isWorkFlowNotMyDeal(long workFlowId) {
		// Uses its own WorkFlowAO on the shared connection and reads every stored recipient entry
		// of the workflow.
		WorkFlowAO workFlowAO = new WorkFlowAO(ProviderFactory.getConn());

		String myselfId = ProviderFactory.getRegProvider(
				ProviderFactory.getApplicationContext()).getString("uid");
		LinkedList<ReceivedWorkFlowEvent.WfTargetInfo> targetInfoList = workFlowAO
				.getAllEventTargetInfoById(workFlowId, 0L);

		if (targetInfoList.size() > 0) {
			Iterator<ReceivedWorkFlowEvent.WfTargetInfo> iterator = targetInfoList
					.iterator();
			while (iterator.hasNext()) {
				ReceivedWorkFlowEvent.WfTargetInfo wfTargetInfo = iterator
						.next();
				// The first open entry (isEnd 0) for my uid returns false; an empty list or no
				// such entry returns true.
				if (wfTargetInfo.getUid().equals(myselfId)
						&& wfTargetInfo.getIsEnd() == 0) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Writes one notification: a one-to-one session keyed by the event author's uid is created or
	 * updated, then a ChatMessage of type 4 is saved, all in one message transaction.
	 */
	private void dealWorkFlowEventToMe(MessageAO messageAO,
			EventMessageInfo info, String eventUserName) {
		String moduleName;
		String sessionContent = "";
		if (info.module != null) {
			moduleName = info.module.getTitle();
		} else {
			moduleName = new String("工作流");
		}
		if (info.workflow != null) {
			// Without the author's name nothing is written at all.
			if (TextUtils.isEmpty(eventUserName))
				return;
			sessionContent = "[" + moduleName + "]" + info.workflow.getTitle();
			// When the author is not the workflow's initiator, the author's name is prefixed,
			// giving "name:[module]title".
			if (!info.workflow.getUid().equals(info.event.getUid())) {
				sessionContent = eventUserName + ":" + sessionContent;
			}
		}
		int addCount = 1;

		// Events not newer than the last sync add nothing to the unread count, so resynced history
		// does not inflate it.
		if (info.event.getLatestModifyTime() <= lastReqTimestamp) {
			addCount = 0;
		}
		messageAO.begin();
		try {
		Session sessionTemp = messageAO.getSessionBySidAndSessionType(
				info.event.getUid(), 0);
		if (sessionTemp != null) {
			sessionTemp.setNewMsgCount(sessionTemp.getNewMsgCount() + addCount);
			// The session's content, time and unread count are written only when this event is
			// newer than the session's last timestamp; otherwise the incremented count stays in
			// memory only.
			if (sessionTemp.getLastTimestamp() < info.event.getCreatetime()) {
				sessionTemp.setLastContent(sessionContent);
				messageAO.updateSession(sessionTemp.getSid(),
						sessionTemp.getNewMsgCount(), -1,
						sessionTemp.getLastContent(), "",
						info.event.getCreatetime(), 0, -1, "");

				if (sessionTemp.getIsSticky() == -1) {
					messageAO.updateSessionSticky(sessionTemp.getSid(),
							sessionTemp.getCorpId(), 0);
				}
			}
		} else {
			// No session yet: a new one is created with type 0, message type 4 and the computed
			// unread count.
			Session session = new Session();
			session.setSid(info.event.getUid());
			session.setTitle(eventUserName);
			session.setUsers("");
			session.setSessionType(0);
			session.setLastMsgType(4);
			session.setLastContent(sessionContent);
			session.setIsSticky(0);
			session.setNewMsgCount(addCount);
			session.setLastTimestamp(info.event.getCreatetime());
			session.setCorpId("");
			messageAO.saveSession(session);
		}
		ChatMessage message = new ChatMessage();
		// Both ids reuse the "workflowId,parentId" form of the dedup key; the content holds the
		// workflow id and uName carries the event content.
		message.setSuuid(info.workflow.getWorkFlowId() + ","
				+ info.event.getParentId());
		message.setUuid(info.workflow.getWorkFlowId() + ","
				+ info.event.getParentId());
		message.setContent(info.workflow.getWorkFlowId() + "");
		message.setCorpId("");
		message.setMsgType(4);
		message.setSid(info.event.getUid());
		message.setUid(info.event.getUid());
		message.setChatType(1);
		message.setuName(info.event.getContent());
		message.setDirection(1);
		message.setTimestamp(info.event.getCreatetime());
		message.setStatus(0);
		messageAO.saveMessage(message);
		// Commit comes last, so an exception anywhere above leaves it unreached, while end and
		// cleanup still run.
		messageAO.commit();
		} finally {
			messageAO.end();
			messageAO.cleanup();
		}
	}

	/**
	 * Holds the workflow, event and module of one pending notification between the two
	 * transactions.
	 */
	private class EventMessageInfo {
		public WorkFlow workflow;
		public WorkFlowEvent event;
		public WorkFlowModule module;
	}
}
