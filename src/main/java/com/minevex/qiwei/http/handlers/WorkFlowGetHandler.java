/*
 * Parses the server's reply to a workflow fetch and, on success, rebuilds each returned workflow
 * and its events in local storage. For each workflow, the stored row and its events are deleted
 * and written again. The sending and leaving timestamps and the role are kept from the old row,
 * while the read flag is always set to 1. Events are sorted by id, then stored one by one, and
 * each may raise the stored leave-me and send-to-me timestamps, role bits and deal-for-me flag.
 * The in-memory WorkFlow is updated alongside the database, so each later event is compared
 * against the newest values.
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

public class WorkFlowGetHandler extends QiWeiHttpResponseHandler {
    /**
     * Supplies the current user's id under "uid" and holds the "need_reget_workflows" flag that a
     * successful fetch clears.
     */
    private RegProvider regProvider;

    public WorkFlowGetHandler(int httpType, HttpResponseHandlerListener listener, RegProvider provider) {
        super(httpType, listener);
        regProvider = provider;
    }

    @Override
    protected HttpResponse doExecute(String content) {
        super.doExecute(content);
        Log.d("WorkFlowHandler", content);
        WorkFlowGetResponse resp = ProviderFactory.getGson().fromJson(content,
                WorkFlowGetResponse.class);
        HttpResponse rsp;
        // Only code 0 stores anything; any other code, 3 included, just returns an HttpResponse
        // carrying that code.
        if (resp.getCode() == 3) {
            rsp = new HttpResponse(resp.getCode());
        } else if (resp.getCode() != 0) {
            rsp = new HttpResponse(resp.getCode());
        } else {
            // Storage finishes before the response is built, so the caller gets the result only
            // after every returned workflow is saved.
            doWorkFlowGetData(resp);
            rsp = new HttpResponse(resp.getCode());
        }
        return rsp;
    }

    private void saveWorkFlow(WorkFlowGetResponse.workflowGetResponseData param) {
        WorkFlowAO workFlowAO = new WorkFlowAO(ProviderFactory.getConn());
        // The old row is read before it is deleted, so its local-only fields can be copied onto
        // the new row.
        WorkFlow wf = workFlowAO.getWorkFlowById(param.getId());
        int isDealForme = 0;
        workFlowAO.deleteWorkFlow("" + param.getId());
        // The workflow's events are removed as well, so the stored events after this call are
        // exactly the ones in this response.
        workFlowAO.deleteWorkflowEvent(param.getId());
        WorkFlow workFlow = new WorkFlow();
        if (wf != null) {
            workFlow.setSendTomeTimeStamp(wf.getSendTomeTimeStamp());
            workFlow.setLeaveMeTimeStamp(wf.getLeaveMeTimeStamp());
            workFlow.setIsread(wf.getIsread());
            workFlow.setRole(wf.getRole());
        } else {
            // For a workflow not seen before, both the send-to-me and leave-me timestamps start at
            // its creation time, so events change them only when they are newer.
            workFlow.setSendTomeTimeStamp(param.getCreateTime());
            workFlow.setLeaveMeTimeStamp(param.getCreateTime());
        }
        workFlow.setWorkFlowId(param.getId());
        workFlow.setTitle(param.getTitle());
        workFlow.setUid(param.getUid());

        // The parsed content is turned back into JSON text through a Gson tree, because the row
        // stores content as a string.
        String tempContent = ProviderFactory.getGson().toJsonTree(param.getContent())
                .toString();
        workFlow.setContent(tempContent);

        workFlow.setModuleId(param.getModuleId());
        workFlow.setCreateTime(param.getCreateTime());
        workFlow.setTimeStamp(param.getTimestamp());
        workFlow
                .setCorpId(param.getCorpId());
        workFlow.setChecksum(param.getChecksum());
        workFlow.setStatus(param.getState());
        workFlow.setIsDealForMe(isDealForme);

        workFlow.setPreOder(param.getPreOrder());
        workFlow.setPostOders(param.getPostorder());
        workFlow.setCancelContent(param.getCancelContent());
        Type listType = new TypeToken<LinkedList<WorkFlowRequest.ReceivedAttachmentInfo>>() {
        }.getType();
        Gson gson = ProviderFactory.getGson();
        // A missing attachment list becomes an empty list, so the stored text is "[]" and never
        // null.
        if (param.getAttachment() == null) {
            param.setAttachment(
                    new LinkedList<WorkFlowRequest.ReceivedAttachmentInfo>());
        }
        String json = gson.toJson(param.getAttachment(), listType);
        workFlow.setAttachment(json);
        String myselfId = regProvider.getString("uid");

        // The read flag is always set to 1, overriding any value carried over from the old row.
        workFlow.setIsread(1);

        // When the current user is the workflow's uid, bit 2 is added to the role. OR keeps the
        // old bits, so an old role of 1 becomes 3.
        if (myselfId.equals(workFlow.getUid())) {
            if (wf != null) {
                workFlow.setRole(wf.getRole() | 2);
            } else {
                workFlow.setRole(2);
            }
        }

        workFlow.setObservers(param.getObservers());

        LinkedList<String> recobservers = param.getObservers();
        if (recobservers != null && recobservers.size() > 0) {
            // Bit 1 is added when the current user is in the observers list. Both bits can be set
            // together.
            if (recobservers.contains(myselfId)) {
                workFlow.setRole(workFlow.getRole() | 1);
            }
        }

        // The row is saved before its events, so the later update calls keyed by workflow id find
        // it.
        workFlowAO.saveWorkFlow(workFlow);


        LinkedList<ReceivedWorkFlowEvent> workFlowGetEvents = param.getEvents();

        // With an empty event list, no event processing happens and the row keeps the values set
        // above.
        if (workFlowGetEvents.size() > 0) {
            // insertion sort of the events by ascending id
            LinkedList<ReceivedWorkFlowEvent> sortEvents = new LinkedList<ReceivedWorkFlowEvent>();
            // Each event is inserted before the first stored event with a larger id. Events with
            // equal ids stay in arrival order. For ids 5,2,7,2 the list grows as [5], [2,5],
            // [2,5,7], [2,2,5,7].
            sortEvents.add(workFlowGetEvents.get(0));
            for (int k = 1; k < workFlowGetEvents.size(); k++) {
                ReceivedWorkFlowEvent event = workFlowGetEvents.get(k);
                boolean bresult = false;
                for (int i = 0; i < sortEvents.size(); i++) {
                    if (event.getId() < sortEvents.get(i).getId()) {
                        sortEvents.add(i, event);
                        bresult = true;
                        break;
                    }
                }
                if (!bresult) {
                    sortEvents.add(event);
                }
            }

            boolean isToMe = false;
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

                LinkedList<ReceivedWorkFlowEvent.WfTargetInfo> wfTargetInfos = new LinkedList<ReceivedWorkFlowEvent.WfTargetInfo>();
                LinkedList<ReceivedWorkFlowEvent.WfTargetInfo> oldWfTargetInfos = receivedWorkFlowEvent
                        .getTargetInfo();
                // Target entries from the server are stamped with this event's id, type and
                // workflow id, so they are stored against the event.
                if (oldWfTargetInfos != null && oldWfTargetInfos.size() > 0) {
                    for (int j = 0; j < oldWfTargetInfos.size(); j++) {
                        ReceivedWorkFlowEvent.WfTargetInfo wfTargetInfo = oldWfTargetInfos.get(j);
                        wfTargetInfo.setEventId(receivedWorkFlowEvent.getId());
                        wfTargetInfo.setEventType(receivedWorkFlowEvent.getType());
                        wfTargetInfo.setWfId(receivedWorkFlowEvent.getWfId());
                        wfTargetInfos.add(wfTargetInfo);
                    }
                }
                // If an event of type 0, 5 or 6 has no targets, one entry is made for the event's
                // author. It gets state 1, isEnd 1 and the event's latest modify time.
                if ((oldWfTargetInfos == null || oldWfTargetInfos.size() == 0) && (
                        receivedWorkFlowEvent
                                .getType() == 0 || receivedWorkFlowEvent
                                .getType() == 5 || receivedWorkFlowEvent
                                .getType() == 6)) {
                    ReceivedWorkFlowEvent.WfTargetInfo wfTargetInfo = new ReceivedWorkFlowEvent.WfTargetInfo();
                    wfTargetInfo.setWfId(receivedWorkFlowEvent.getWfId());
                    wfTargetInfo.setEventId(receivedWorkFlowEvent.getId());
                    wfTargetInfo.setEventType(receivedWorkFlowEvent.getType());
                    wfTargetInfo.setUid(receivedWorkFlowEvent.getUid());
                    wfTargetInfo.setState(1);
                    wfTargetInfo.setIsEnd(1);
                    wfTargetInfo.setTimestamp(receivedWorkFlowEvent.getLatestModifyTime());
                    wfTargetInfos.add(wfTargetInfo);
                }

                workFlowEvent.setTargetInfo(wfTargetInfos);

                workFlowEvent.setSnapshot(receivedWorkFlowEvent.getSnapshot());
                workFlowAO.saveWorkFlowEvent(workFlowEvent);
                // For events the current user wrote, leave-me moves only forward. For example,
                // with leave-me at 100, events created at 150 and then 120 store 150, and 120 is
                // ignored.
                if (workFlowEvent.getUid().equals(myselfId)) {
                    if (workFlowEvent.getCreatetime() > workFlow.getLeaveMeTimeStamp()) {
                        workFlowAO.updateWorkFlowLeaveMeTimeStamp(workFlowEvent.getWorkFlowId(),
                                workFlowEvent.getCreatetime());
                        workFlow.setLeaveMeTimeStamp(workFlowEvent.getCreatetime());
                    }
                    workFlow.setRole(workFlow.getRole() | 2);
                    workFlowAO
                            .setWorkFlowRoleById(workFlowEvent.getWorkFlowId(), workFlow.getRole());
                }

                LinkedList<ReceivedWorkFlowEvent.WfTargetInfo> wfTargetInfoList;
                // This loop reads the server's own list again, so a made-up author entry from
                // above is never checked here.
                wfTargetInfoList = receivedWorkFlowEvent.getTargetInfo();
                if (wfTargetInfoList != null && wfTargetInfoList.size() > 0) {
                    for (ReceivedWorkFlowEvent.WfTargetInfo wfTargetInfo : wfTargetInfoList) {
                        String tUid = wfTargetInfo.getUid();
                        if (tUid.equals(myselfId)) {
                            workFlow.setRole(workFlow.getRole() | 2);
                            workFlowAO.setWorkFlowRoleById(workFlowEvent.getWorkFlowId(),
                                    workFlow.getRole());
                        }
                        // An open entry (isEnd 0) for the current user, on a workflow with status
                        // 0, marks the workflow as one the user must deal with.
                        if (tUid.equals(myselfId) && wfTargetInfo.getIsEnd() == 0 && workFlow
                                .getStatus() == 0) {
                            isToMe = true;
                            workFlowAO.updateWorkFlowIsDealForMe(workFlowEvent.getWorkFlowId(), 1);
                            workFlowAO.setWorkFlowRoleById(workFlowEvent.getWorkFlowId(),
                                    workFlow.getRole() | 2);
                        }
                        // Compared against the newest send-to-me value so far. The in-memory field
                        // is advanced in step with the stored one.
                        if (tUid.equals(myselfId) && !workFlowEvent.getUid().equals(myselfId)
                                && workFlowEvent.getLatestModifyTime() > workFlow
                                .getSendTomeTimeStamp()) {
                            workFlowAO.updateWorkFlowSendToMeTimeStamp(workFlowEvent
                                    .getWorkFlowId(), workFlowEvent.getLatestModifyTime());
                            workFlow.setSendTomeTimeStamp(workFlowEvent.getLatestModifyTime());
                        }
                    }
                }
            }
            // Repeats the deal-for-me update once after all events, whenever any event had an open
            // entry for the current user.
            if (isToMe) {
                workFlowAO.updateWorkFlowIsDealForMe(workFlow.getWorkFlowId(), 1);
            }

        }

    }


    private void doWorkFlowGetData(WorkFlowGetResponse resp) {
        // If the response is null, nothing happens. If only its data list is null, no workflow is
        // saved, but the re-fetch flag is still removed.
        if (resp != null) {
            if (resp.getData() != null) {
                for (WorkFlowGetResponse.workflowGetResponseData tmodel : resp.getData()) {
                    saveWorkFlow(tmodel);
                }
            }
            regProvider.remove("need_reget_workflows");
        }
    }


}
