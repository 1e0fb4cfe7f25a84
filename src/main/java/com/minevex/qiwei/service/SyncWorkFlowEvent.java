/*
 * Applies one received workflow event to the local workflow and message tables. If the workflow is
 * not stored locally, its id is queued in settings for a later refetch; otherwise the event is
 * stored. Events newer than the last request mark the workflow unread and may add a chat entry
 * through dealWorkFlowEventToMe. The caller supplies the open WorkFlowAO and MessageAO, and no
 * begin or commit happens here.
 */
package com.minevex.qiwei.service;

import android.text.TextUtils;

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
import com.google.gson.stream.JsonReader;

import java.io.IOException;

import org.json.JSONException;

/**
 * 同步 工作流事件
 */
public class SyncWorkFlowEvent {
	private ReceivedWorkFlowEvent receivedEvent = null;
	public SyncWorkFlowEvent(ReceivedWorkFlowEvent receivedWorkFlowEvent){
		receivedEvent = receivedWorkFlowEvent;
	}
	
	public SyncWorkFlowEvent(JsonReader reader) throws IOException {
		// Expects a wrapper object whose first member's value is the event. The name is skipped,
		// and endObject requires that no other member follows.
		reader.beginObject();
		reader.nextName();
		receivedEvent = ProviderFactory.getGson().fromJson(reader, ReceivedWorkFlowEvent.class);
		reader.endObject();
	}
	
	public boolean dealWorkFlowEvent(WorkFlowAO aoWorkFlow, MessageAO aoMessage, long timestampLastReq) throws JSONException{
		RegProvider regProvid = ProviderFactory.getRegProvider(ProviderFactory.getApplicationContext());
		// Stays false when the event is null or its workflow is not stored locally, so true means
		// the event was stored.
		boolean bsuccess = false;//是否处理成功
		if(receivedEvent != null){
			WorkFlow workFlow = aoWorkFlow.getWorkFlowById(receivedEvent.getWfId());
			String myselfId = regProvid.getString("uid");
			if(workFlow == null){//需要重新获取这条工作流信息 更新sp
				String needGetWorkFlowIds = regProvid.getString("need_reget_workflows");
				// Ids accumulate as a comma-separated string: an empty value becomes "12", then
				// "12" becomes "12,34". Nothing checks whether an id is already present.
				if(needGetWorkFlowIds == null || needGetWorkFlowIds.trim().length() == 0){
					needGetWorkFlowIds = "";
					needGetWorkFlowIds += receivedEvent.getWfId();
				}else{
					needGetWorkFlowIds += ',';
					needGetWorkFlowIds += receivedEvent.getWfId();
				}
				regProvid.setString("need_reget_workflows", needGetWorkFlowIds);
			}else{
				//事件发给我且未结束 更新工作流是否由我处理字段
				if(workFlow.getStatus() == 0 && receivedEvent.getTo().equals(myselfId) && receivedEvent.getIsend() == 0){
					aoWorkFlow.updateWorkFlowIsDealForMe(receivedEvent.getWfId(), 1);
				}
				
				//插入节点
				WorkFlowEvent event = new WorkFlowEvent();
				event.setWorkFlowId(receivedEvent.getWfId());
				event.setContext(receivedEvent.getContent());
				event.setUid(receivedEvent.getUid());
				event.setType(receivedEvent.getType());
				event.setTo(receivedEvent.getTo());
				event.setTimeStamp(receivedEvent.getTimestamp());
                event.setId(receivedEvent.getId());
                event.setParentId(receivedEvent.getParentId());
                event.setIsEnd(receivedEvent.getIsend());
                //如果有重新编辑之前传过来的数据,删除老的数据
                if(aoWorkFlow.existsOldWorkFlowEventForEventId(receivedEvent.getWfId(),receivedEvent.getId())) {
                    aoWorkFlow.deleteWorkflowEventForId(receivedEvent.getWfId(), receivedEvent.getId());
                }
                //如果有重新回复 此条需要将之前的工作流状态更新 是否为结束点字段
                if(receivedEvent.getParentId() > 0) {
                    // A positive parent id sets that parent event's end flag to 1 before the child
                    // is stored.
                    aoWorkFlow.updateWorkFlowEventIsEnd(receivedEvent.getWfId(), receivedEvent.getParentId(), 1);
                }
				aoWorkFlow.saveWorkFlowEvent(event);
                aoWorkFlow.saveWorkFlowEventTreeNode(event);
                //更新与会者
                aoWorkFlow.saveWorkFlowAttendee(event);

                //更新工作流我发出的和我收到的列表最后时间戳
                if(event.getUid().equals(myselfId)){
                    // The sent-by-me and sent-to-me timestamps are checked separately, so an event
                    // from the user to themselves updates both.
                    aoWorkFlow.updateWorkFlowLeaveMeTimeStamp(event.getWorkFlowId(),event.getTimeStamp());
                }
                if(event.getTo().equals(myselfId)){
                    aoWorkFlow.updateWorkFlowSendToMeTimeStamp(event.getWorkFlowId(),event.getTimeStamp());
                }

				// Only events newer than timestampLastReq change read state or the chat list.
				// Older ones are stored without that.
				if(event.getTimeStamp()> timestampLastReq) {
					//更新工作流回复状态
	                if (event.getType() != 3) {
	                    aoWorkFlow.updateWorkFlowToRead(receivedEvent.getWfId(), 0);
	                }
					//处理聊天列表 别人发给我的事件, 或别人在我创建的工作流中的事件
					if((event.getTo().equals(myselfId) && !event.getUid().equals(myselfId)) || (workFlow.getUid().equals(myselfId) && !event.getUid().equals(myselfId) && event.getType() != 3)) {
						dealWorkFlowEventToMe(aoWorkFlow,aoMessage, event, workFlow, timestampLastReq);
					}
				}
				bsuccess = true;
			}
		}
		return bsuccess;
	}
	
	/**
	 * 请处理工作流传来的事件
	 * @param aoWorkFlow
	 * @param aoMessage
	 * @param event
	 * @param workFlow 当前工作流
	 */
	private void dealWorkFlowEventToMe(WorkFlowAO aoWorkFlow, MessageAO aoMessage, WorkFlowEvent event, WorkFlow workFlow, long timestampLastReq){
		String titleSession = "";
		// The module title becomes the bracketed prefix. It stays empty if no module matches the
		// workflow's type and corp.
		WorkFlowModule workFlowModule = aoWorkFlow.getWorkFlowModule(workFlow.getType(), workFlow.getCorpId());
		if (workFlowModule != null) {
			titleSession = workFlowModule.getTitle();
		}
		String content = "";//工作流标题
		String uname = "";//工作流用户名
		if(workFlow != null){
			uname = getUName(workFlow.getCorpId(), workFlow.getUid());
			// Without a creator name, nothing is written to sessions or messages.
			if(TextUtils.isEmpty(uname)) {
				return;
			}
			content = "["+titleSession+"]"+workFlow.getTitle();
			if(!workFlow.getUid().equals(event.getUid())){//工作流创建人
				// The creator's name is prefixed when someone else sent the event: creator N,
				// module M and title T give "N:[M]T".
				content = uname + ":" + content;
			}
		}
		
		//更新Session
        int addCount=0;
        if(event.getTimeStamp() > timestampLastReq) {
            // The only caller already requires this condition, so addCount is 1 on every call made
            // here.
            addCount = 1;
        }
		
		Session sessionTemp = aoMessage.getSessionBySidAndSessionType(event.getUid(), 0);
		if(sessionTemp != null){
			sessionTemp.setNewMsgCount(sessionTemp.getNewMsgCount() + addCount);
			sessionTemp.setLastContent(content);
			aoMessage.updateSession(sessionTemp.getSid(), sessionTemp.getNewMsgCount(), -1, sessionTemp.getLastContent(), "", event.getTimeStamp(), 0, -1, "");
		}else{
			Session session = new Session();
			session.setSid(event.getUid());
			// A new session is titled with the sender's name, not the creator's name computed
			// above.
			uname = getUName(workFlow.getCorpId(), event.getUid());
			session.setTitle(uname);
			session.setUsers("");
			session.setSessionType(0);
			session.setLastMsgType(4);
			session.setLastContent(content);
			session.setNewMsgCount(addCount);
			session.setLastTimestamp(event.getTimeStamp());
			session.setCorpId("");
			
			aoMessage.saveSession(session);
		}
		
		//更新Message表
		ChatMessage msg = new ChatMessage();
		// Both uuids join the workflow id and the event id as text, so workflow 12 and event 3
		// give "123".
		msg.setSuuid(""+workFlow.getWorkFlowId()+event.getId());//同步消息uuid
		msg.setUuid(""+workFlow.getWorkFlowId()+event.getId());//消息uuid
		msg.setContent(workFlow.getWorkFlowId()+"");//工作流id
		msg.setCorpId(workFlow.getCorpId());//公司id
		msg.setMsgType(4);//消息类型
		msg.setSid(event.getUid());//会话id
		msg.setUid(event.getUid());//发送用户id
		// The user-name field carries the event content.
		msg.setuName(event.getContext());//发送用户名称
		msg.setDirection(1);//方向
		msg.setTimestamp(event.getTimeStamp());//时间戳
		msg.setStatus(0);//消息状态
		aoMessage.saveMessage(msg);
	}
	
	/**
	 * 获取目标员工名称
	 * @param corpId 公司id
	 * @param deptMemberUids 员工id
	 * @return 目标员工名称, 获取不到时为null
	 */
	private String getUName(String corpId, String deptMemberUids){
		ContactAO aoContact = new ContactAO(ProviderFactory.getConn());
		String sessionNick = null;
		try {
			sessionNick = aoContact.getStaffNames(deptMemberUids);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(sessionNick == null){
			sessionNick = null;
		}
		// Returns null when the lookup throws, and the check at the first caller treats null like
		// an empty name.
		return sessionNick;
	}
}
