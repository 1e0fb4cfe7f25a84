/*
 * Handles the server reply to a single-workflow fetch. The JSON is parsed, and on code 0 with
 * exactly one record, dealWorkFlow replaces the local copy of that workflow and its events through
 * WorkFlowAO. The rebuilt record keeps the read flag, role bits and two timestamps from any stored
 * copy. It then derives role bits, read state, the to-handle flag and timestamps by matching the
 * current user's id, read from RegProvider under "uid", against the creator, observers, event
 * authors and event targets. Events are sorted by id before they are saved, and the workflow
 * itself is saved only if the user holds a role.
 */
package com.minevex.qiwei.http.handlers;

import android.util.Log;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.database.WorkFlowAO;
import com.minevex.qiwei.database.message.ReceivedWorkFlowEvent;
import com.minevex.qiwei.database.workflow.WorkFlow;
import com.minevex.qiwei.database.workflow.WorkFlowEvent;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.models.WorkFlowGetResponse;
import com.minevex.qiwei.http.models.WorkFlowRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.LinkedList;

public class StaticsWorkFlowGetHandler extends QiWeiHttpResponseHandler {
    /**
     * Source of the current user's id under the "uid" key, which is compared with the workflow,
     * observer, event and target ids when roles are derived.
     */
    private RegProvider regProvider;

    public StaticsWorkFlowGetHandler(int httpType, HttpResponseHandlerListener listener, RegProvider regProvider) {
        super(httpType, listener);
        this.regProvider = regProvider;
    }

    @Override
    protected HttpResponse doExecute(String responseContent) {
        super.doExecute(responseContent);
        Log.d("StaticsWorkFlowGetHandler", responseContent);
        Gson gson = ProviderFactory.getGson();
        WorkFlowGetResponse gsonresponse = gson.fromJson(responseContent, WorkFlowGetResponse.class);
        HttpResponse response ;
        // Code 3 and any other nonzero code both yield a response holding only that code, and no
        // local data is touched.
        if (gsonresponse.getCode() == 3) {
            response = new HttpResponse(gsonresponse.getCode());
        } else if (gsonresponse.getCode() != 0) {
            response = new HttpResponse(gsonresponse.getCode());
        } else {
            // On code 0 the response carries null unless the data list has exactly one entry, so
            // an empty list or several entries leave the database unchanged.
            WorkFlow workFlow = null;
            if (gsonresponse != null && gsonresponse.getData() != null
                    && gsonresponse.getData().size() == 1) {
                workFlow = dealWorkFlow(gsonresponse.getData().get(0));
            }
            response = new HttpResponse(workFlow);
        }
        return response;
    }

    /**
     * Rebuilds one workflow from server data by deleting the stored row and its events and
     * rewriting them. The returned object is filled in even when it is not saved because the user
     * has no role.
     */
    private WorkFlow dealWorkFlow(WorkFlowGetResponse.workflowGetResponseData recData) {
        WorkFlowAO workFlowAO = new WorkFlowAO(ProviderFactory.getConn());
        // The stored copy is read before deletion so that its read flag, role and timestamps can
        // carry over.
        WorkFlow old = workFlowAO.getWorkFlowById(recData.getId());
        // Starts at 0, so the to-handle flag is raised only by an open target entry for the
        // current user further down.
        int isDealForme = 0;
        workFlowAO.deleteWorkFlow(recData.getId() + "");
        workFlowAO.deleteWorkflowEvent(recData.getId());
        WorkFlow workFlow = new WorkFlow();
        if (old != null) {
            workFlow.setSendTomeTimeStamp(old.getSendTomeTimeStamp());
            workFlow.setLeaveMeTimeStamp(old.getLeaveMeTimeStamp());
            workFlow.setIsread(old.getIsread());
            workFlow.setRole(old.getRole());
        } else {
            // A workflow seen for the first time uses its creation time for both timestamps, and
            // the event loop may then raise them.
            workFlow.setSendTomeTimeStamp(recData.getCreateTime());
            workFlow.setLeaveMeTimeStamp(recData.getCreateTime());
        }
        workFlow.setWorkFlowId(recData.getId());
        workFlow.setTitle(recData.getTitle());
        workFlow.setUid(recData.getUid());

        // The content is stored as JSON text, whatever shape it was parsed into.
        String tempContent = ProviderFactory.getGson().toJsonTree(recData.getContent()).toString();
        workFlow.setContent(tempContent);

        workFlow.setModuleId(recData.getModuleId());
        workFlow.setCreateTime(recData.getCreateTime());
        workFlow.setTimeStamp(recData.getTimestamp());
        workFlow.setCorpId(recData.getCorpId());
        workFlow.setChecksum(recData.getChecksum());
        workFlow.setStatus(recData.getState());
        workFlow.setIsDealForMe(isDealForme);
        workFlow.setPreOder(recData.getPreOrder());
        workFlow.setPostOders(recData.getPostorder());
        workFlow.setCancelContent(recData.getCancelContent());

        Type listType = new TypeToken<LinkedList<WorkFlowRequest.ReceivedAttachmentInfo>>() {
        }.getType();
        Gson gson = ProviderFactory.getGson();
        // A missing attachment list is replaced by an empty one, so the stored column holds "[]"
        // rather than a JSON null.
        if (recData.getAttachment() == null) {
            recData.setAttachment(new LinkedList<WorkFlowRequest.ReceivedAttachmentInfo>());
        }
        String jsonStr = gson.toJson(recData.getAttachment(), listType);
        workFlow.setAttachment(jsonStr);

        String myselfId = regProvider.getString("uid");
        // The creator always sees the workflow as read and gets role bit 2 added to any old role.
        // For another user's workflow, a new record starts unread while an existing one keeps its
        // old read flag. Example: with old role 1 and the current user as creator, the role
        // becomes 1|2 = 3.
        if (myselfId.equals(workFlow.getUid())) {
            workFlow.setIsread(1);
            if (old != null) {
                workFlow.setRole(old.getRole() | 2);
            } else {
                workFlow.setRole(2);
            }
        } else if (old == null) {
            workFlow.setIsread(0);
        }
        workFlow.setObservers(recData.getObservers());
        LinkedList<String> recobservers = recData.getObservers();
        // Being listed as an observer adds role bit 1.
        if (recobservers != null && recobservers.size() > 0 && recobservers.contains(myselfId)) {
            workFlow.setRole(workFlow.getRole() | 1);
        }
        LinkedList<ReceivedWorkFlowEvent> workFlowGetEvents = recData.getEvents();
        if (workFlowGetEvents.size() > 0) {
            // Insertion sort by ascending event id: each event goes before the first one with a
            // larger id, or at the end. Equal ids keep arrival order because the test is strict.
            // Example: ids 5, 2, 9, 2 give [5], [2,5], [2,5,9], then [2,2,5,9].
            LinkedList<ReceivedWorkFlowEvent> sortEvents = new LinkedList<>();
            sortEvents.add(workFlowGetEvents.get(0));
            for (int i = 1; i < workFlowGetEvents.size(); i++) {
                ReceivedWorkFlowEvent event = workFlowGetEvents.get(i);
                boolean insert = false;
                for (int j = 0; j < sortEvents.size(); j++) {
                    if (event.getId() < sortEvents.get(j).getId()) { // 按升序排列
                        sortEvents.add(j, event);
                        insert = true;
                        break;
                    }
                }
                if (!insert) {
                    sortEvents.add(event);
                }
            }
            for (int i = 0; i < sortEvents.size(); i++) {
                ReceivedWorkFlowEvent receivedWorkFlowEvent = sortEvents.get(i);
                WorkFlowEvent workFlowEvent = new WorkFlowEvent();
                workFlowEvent.setWorkFlowId(receivedWorkFlowEvent.getWfId());
                workFlowEvent.setContent(receivedWorkFlowEvent.getContent());
                workFlowEvent.setUid(receivedWorkFlowEvent.getUid());
                workFlowEvent.setType(receivedWorkFlowEvent.getType());
                workFlowEvent.setId(receivedWorkFlowEvent.getId());
                workFlowEvent.setParentId(receivedWorkFlowEvent.getParentId());
                workFlowEvent.setLatestModifyTime(receivedWorkFlowEvent.getLatestModifyTime());
                workFlowEvent.setCreatetime(receivedWorkFlowEvent.getCreatetime());
                // Target entries from the server are tagged with the event id, type and workflow
                // id before being stored with the event, and the same objects are modified in
                // place.
                LinkedList<ReceivedWorkFlowEvent.WfTargetInfo> targetInfos = new LinkedList<>();
                LinkedList<ReceivedWorkFlowEvent.WfTargetInfo> oldTargetInfo = receivedWorkFlowEvent.getTargetInfo();
                if (oldTargetInfo != null && oldTargetInfo.size() > 0) {
                    for (int j = 0; j < oldTargetInfo.size(); j++) {
                        ReceivedWorkFlowEvent.WfTargetInfo info = oldTargetInfo.get(j);
                        info.setEventId(receivedWorkFlowEvent.getId());
                        info.setEventType(receivedWorkFlowEvent.getType());
                        info.setWfId(receivedWorkFlowEvent.getWfId());
                        targetInfos.add(info);
                    }
                }
                // An event of type 0, 5 or 6 with no targets gets one synthetic target: its own
                // author, with state 1, isEnd 1 and the event's last modify time.
                if ((oldTargetInfo == null || oldTargetInfo.size() == 0) && (receivedWorkFlowEvent.getType() == 0 ||
                        receivedWorkFlowEvent.getType() == 5 || receivedWorkFlowEvent.getType() == 6)) {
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
                // Events are saved in ascending id order, each one after the earlier ones.
                workFlowAO.saveWorkFlowEvent(workFlowEvent);
                // When the current user wrote the event, the leave-me time moves forward to the
                // latest such creation time and role bit 2 is set.
                if (workFlowEvent.getUid().equals(myselfId)) {
                    if (workFlowEvent.getCreatetime() > workFlow.getLeaveMeTimeStamp()) {
                        workFlow.setLeaveMeTimeStamp(workFlowEvent.getCreatetime());
                    }
                    workFlow.setRole(workFlow.getRole() | 2);
                }
                // This loop walks the server's original target list, so the synthetic target added
                // above never affects roles or flags here.
                LinkedList<ReceivedWorkFlowEvent.WfTargetInfo> targetInfoList = receivedWorkFlowEvent.getTargetInfo();
                if (targetInfoList != null && targetInfoList.size() > 0)
                    for (ReceivedWorkFlowEvent.WfTargetInfo wfTargetInfo: targetInfoList) {
                    String tUid = wfTargetInfo.getUid();
                    if (tUid.equals(myselfId)) {
                        workFlow.setRole(workFlow.getRole() | 2);
                    }
                    // The to-handle flag is raised only when a target entry for the user is not
                    // ended and the workflow status is 0, and it is never lowered again within the
                    // loop.
                    if (tUid.equals(myselfId) && wfTargetInfo.getIsEnd() == 0 && workFlow.getStatus() == 0) {
                        workFlow.setIsDealForMe(1);
                    }
                    // The send-to-me time moves forward to the latest modify time of events that
                    // others addressed to the user. Example: a stored 100 with events at 150 and
                    // 120 ends at 150.
                    if (tUid.equals(myselfId) && !workFlowEvent.getUid().equals(myselfId) &&
                            workFlowEvent.getLatestModifyTime() > workFlow.getSendTomeTimeStamp()) {
                        workFlow.setSendTomeTimeStamp(workFlowEvent.getLatestModifyTime());
                    }
                }
            }
        }
        // Only workflows where the user is an observer (bit 1) or a participant (bit 2) are saved;
        // otherwise the record stays deleted after the earlier delete calls.
        if ((workFlow.getRole() & 1) == 1 || (workFlow.getRole() & 2) == 2) {
            workFlowAO.saveWorkFlow(workFlow);
        }
        return workFlow;
    }
}
