/*
 * Handles the server's reply to a workflow operation sent from this device and applies its result
 * to local storage. The operation is chosen by the request workflow's op type, given in the
 * constructor. Code 0 sends the reply to a switch over op types 41 to 49. Most branches store the
 * returned events and mark the current user's target entry on the parent event. They then move the
 * stored status, leave-me timestamp and checksum forward, and clear the deal-for-me flag when no
 * open entry of the user's remains. Two helpers read all target entries of a workflow to decide
 * whether it still needs the user, or any participant, before those flags and statuses are
 * written.
 */
package com.minevex.qiwei.http.handlers;

import android.util.Log;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.database.WorkFlowAO;
import com.minevex.qiwei.database.message.ReceivedWorkFlow;
import com.minevex.qiwei.database.message.ReceivedWorkFlowEvent;
import com.minevex.qiwei.database.workflow.WorkFlow;
import com.minevex.qiwei.database.workflow.WorkFlowEvent;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.models.WorkFlowResponse;

import java.util.ArrayList;
import java.util.LinkedList;

public class WorkFlowHandler extends QiWeiHttpResponseHandler {
    private RegProvider regProvider;
    /**
     * The workflow the request was made for. Its op type picks the branch, and for op 41 it is
     * filled from the response and saved as a new row.
     */
    private WorkFlow wFlow;

    public WorkFlowHandler(int httpType, WorkFlow wf, HttpResponseHandlerListener listener,
            RegProvider provider) {
        super(httpType, listener);
        regProvider = provider;
        wFlow = wf;
    }

    @Override
    protected HttpResponse doExecute(String content) {
        super.doExecute(content);
        Log.d("WorkFlowHandler", content);
        WorkFlowResponse resp = ProviderFactory.getGson().fromJson(content,
                WorkFlowResponse.class);
        HttpResponse rsp;
        if (resp.getCode() == 3) {
            rsp = new HttpResponse(resp.getCode());
        } else if (resp.getCode() != 0) {
            rsp = new HttpResponse(resp.getCode());
        } else {
            boolean dataok = doWorkFlowData(resp, wFlow);

            if (dataok) {
                rsp = new HttpResponse(resp.getCode());
            } else {
                // When data handling reports failure, the caller receives code 803 instead of the
                // server's code.
                rsp = new HttpResponse(803L);
            }
        }
        return rsp;
    }


    /**
     * Converts and stores each received event with its target entries stamped with the event's id,
     * type and workflow id. It returns the parentId of the last event in the list, or 0 for an
     * empty list. Unlike the fetch handler, it never adds a made-up author entry for events
     * without targets.
     */
    private long saveWorkFlowEvent(ArrayList<ReceivedWorkFlowEvent> workflowEvents) {
        WorkFlowAO workFlowAO = new WorkFlowAO(ProviderFactory.getConn());
        long parentId = 0;
        for (ReceivedWorkFlowEvent receivedWorkFlowEvent : workflowEvents) {
            WorkFlowEvent workFlowEvent = new WorkFlowEvent();
            workFlowEvent.setWorkFlowId(receivedWorkFlowEvent.getWfId());
            workFlowEvent.setContent(receivedWorkFlowEvent.getContent());
            workFlowEvent.setUid(receivedWorkFlowEvent.getUid());
            workFlowEvent.setType(receivedWorkFlowEvent.getType());
            workFlowEvent.setId(receivedWorkFlowEvent.getId());
            workFlowEvent.setParentId(receivedWorkFlowEvent.getParentId());
            // Overwritten on each pass, so only the last event's parent survives to the return
            // value.
            parentId = receivedWorkFlowEvent.getParentId();
            workFlowEvent.setCreatetime(receivedWorkFlowEvent.getCreatetime());
            workFlowEvent.setLatestModifyTime(receivedWorkFlowEvent.getLatestModifyTime());

            LinkedList<ReceivedWorkFlowEvent.WfTargetInfo> wfTargetInfos = new LinkedList<ReceivedWorkFlowEvent.WfTargetInfo>();
            LinkedList<ReceivedWorkFlowEvent.WfTargetInfo> oldWfTargetInfos = receivedWorkFlowEvent.getTargetInfo();
            if (oldWfTargetInfos != null && oldWfTargetInfos.size() > 0) {
                for (int i = 0; i < oldWfTargetInfos.size(); i++) {
                    ReceivedWorkFlowEvent.WfTargetInfo wfTargetInfo = oldWfTargetInfos.get(i);
                    wfTargetInfo.setEventId(receivedWorkFlowEvent.getId());
                    wfTargetInfo.setEventType(receivedWorkFlowEvent.getType());
                    wfTargetInfo.setWfId(receivedWorkFlowEvent.getWfId());
                    wfTargetInfos.add(wfTargetInfo);
                }
            }

            workFlowEvent.setTargetInfo(wfTargetInfos);

            workFlowEvent.setSnapshot(receivedWorkFlowEvent.getSnapshot());
            workFlowAO.saveWorkFlowEvent(workFlowEvent);
        }
        return parentId;
    }


    /**
     * Returns true unless some target entry from getAllEventTargetInfoById(wfId, 0) has the
     * current user's uid and isEnd 0. An empty list yields true.
     */
    private boolean isWorkFlowNotMyDeal(long wfId) {
        boolean isNoNeedDeal = true;
        WorkFlowAO workFlowAO = new WorkFlowAO(ProviderFactory.getConn());
        String myselfId = regProvider.getString("uid");
        LinkedList<ReceivedWorkFlowEvent.WfTargetInfo> targetInfoList = workFlowAO.getAllEventTargetInfoById(wfId, 0);
        if (targetInfoList.size() > 0) {
            for (ReceivedWorkFlowEvent.WfTargetInfo targetInfo : targetInfoList) {
                if (targetInfo.getUid().equals(myselfId) && (targetInfo
                        .getIsEnd() == 0)) {
                    isNoNeedDeal = false;
                    break;
                }
            }
        }
        return isNoNeedDeal;
    }

    /**
     * Returns true when none of the workflow's target entries has isEnd 0, counting every uid. An
     * empty list yields true.
     */
    private boolean isWorkFlowFinish(long wfId) {
        boolean isWorkFlowFinish = true;

        WorkFlowAO workFlowAO = new WorkFlowAO(ProviderFactory.getConn());
        LinkedList<ReceivedWorkFlowEvent.WfTargetInfo> targetInfoList = workFlowAO.getAllEventTargetInfoById(wfId, 0);
        if (targetInfoList.size() > 0) {
            for (ReceivedWorkFlowEvent.WfTargetInfo targetInfo : targetInfoList) {
                if (targetInfo.getIsEnd() == 0) {
                    isWorkFlowFinish = false;
                    break;
                }
            }
        }

        return isWorkFlowFinish;
    }

    private boolean doWorkFlowData(WorkFlowResponse resp, WorkFlow wf) {
        boolean dealdataSuccess = true;
        if (resp != null) {
            WorkFlowAO workFlowAO = new WorkFlowAO(ProviderFactory.getConn());
            // wf must be non-null. Every branch that reads the response data expects getData() to
            // be present.
            switch (wf.getOpType()) {
                case 41:
                    ArrayList<ReceivedWorkFlowEvent> saveEvent = resp.getData().getEvents();
                    saveWorkFlowEvent(saveEvent);
                    wf.setStatus(0);

                    // The server's id and timestamp replace the local values, so the saved row and
                    // the stored id both use the server's id. send-to-me starts at 0 and leave-me
                    // starts at the creation time.
                    wf.setWorkFlowId(resp.getData().getId());
                    wf.setCreateTime(resp.getData().getTimestamp());
                    wf.setTimeStamp(resp.getData().getTimestamp());
                    wf.setSendTomeTimeStamp(0);
                    wf.setLeaveMeTimeStamp(resp.getData().getTimestamp());
                    wf.setIsread(1);
                    wf.setPreOder(wf.getPreOder());

                    wf.setRole(2);
                    wf.setChannel(0);
                    wf.setAssociateRootId(0);

                    wf.setChecksum(resp.getData().getChecksum());
                    ReceivedWorkFlow.AssociateWfInfo preOder = wf.getPreOder();
                    // If the pre-order workflow is stored locally, an entry naming the new
                    // workflow is appended to its post-order list and written back. If that
                    // workflow is not stored locally, nothing is linked.
                    if (preOder != null) {
                        WorkFlow preWf = workFlowAO.getWorkFlowById(preOder.getId());
                        if (preWf != null) {
                            LinkedList<ReceivedWorkFlow.AssociateWfInfo> postOder = preWf
                                    .getPostOders();
                            ReceivedWorkFlow.AssociateWfInfo preWfpostOder = new ReceivedWorkFlow.AssociateWfInfo();
                            preWfpostOder.setId(wf.getWorkFlowId());
                            preWfpostOder.setSummary(wf.getTitle());
                            preWfpostOder.setModuleId(wf.getModuleId());
                            postOder.add(preWfpostOder);
                            workFlowAO
                                    .updateWorkFlowPostOrder(preWf.getWorkFlowId(), postOder);

                        }
                    }
                    workFlowAO.saveWorkFlow(wf);
                    // Stores the new server id under "work_flow_created_id" after the row is
                    // saved.
                    regProvider.setLong("work_flow_created_id", wf.getWorkFlowId());


                    break;
                case 42:
                    ArrayList<ReceivedWorkFlowEvent> transmitEvent = resp.getData().getEvents();
                    // All updates here need a non-empty event list. The last event's parentId and
                    // latest modify time are used to update the current user's target entry on
                    // that parent event.
                    if (transmitEvent != null && transmitEvent.size() > 0) {
                        saveWorkFlowEvent(transmitEvent);
                        ReceivedWorkFlowEvent workFlowEvent = transmitEvent.get(transmitEvent.size() - 1);
                        long parentId = workFlowEvent.getParentId();

                        String myId = regProvider.getString("uid");

                        long timestmap = workFlowEvent.getLatestModifyTime();
                        workFlowAO.updateTargetInfoByEventIdAndUid(1, 1, timestmap, parentId, myId);

                        // The deal-for-me flag is cleared only when no open entry for the current
                        // user remains after the update above.
                        if (isWorkFlowNotMyDeal(wf.getWorkFlowId())) {
                            workFlowAO.updateWorkFlowIsDealForMe(wf.getWorkFlowId(), 0);
                        }

                        workFlowAO.updateWorkFlowLeaveMeTimeStamp(wf.getWorkFlowId(),
                                resp.getData().getTimestamp());
                        // Sets the workflow's status to 0 and stamps it with the response time.
                        workFlowAO.updateWorkFlow(wf.getWorkFlowId(), 0,
                                resp.getData().getTimestamp());
                        workFlowAO.updateWorkFlowChecksum(wf.getWorkFlowId(),
                                resp.getData().getChecksum());
                    }
                    break;
                case 43:
                case 48:
                case 49:
                    int opType1 = wf.getOpType();
                    // The base state comes from the op type: 43 gives 1, 48 gives 5 and 49 gives
                    // 6.
                    int state1 = 1;
                    if (opType1 == 48) {
                        state1 = 5;
                    }
                    if (opType1 == 49) {
                        state1 = 6;
                    }

                    ArrayList<ReceivedWorkFlowEvent> saveEvent1 = resp.getData().getEvents();
                    if (saveEvent1 != null && saveEvent1.size() > 0) {
                        saveWorkFlowEvent(saveEvent1);
                        ReceivedWorkFlowEvent workFlowEvent = saveEvent1.get(saveEvent1.size() - 1);
                        long parentId = workFlowEvent.getParentId();

                        String myId = regProvider.getString("uid");

                        long timestmap = workFlowEvent.getLatestModifyTime();
                        workFlowAO.updateTargetInfoByEventIdAndUid(1,
                                1, timestmap, parentId, myId);
                    }

                    // Unlike op 42, these updates run even when the response has no events.
                    if (isWorkFlowNotMyDeal(wf.getWorkFlowId())) {
                        workFlowAO.updateWorkFlowIsDealForMe(wf.getWorkFlowId(), 0);
                    }

                    workFlowAO.updateWorkFlowLeaveMeTimeStamp(wf.getWorkFlowId(),
                            resp.getData().getTimestamp());
                    workFlowAO.updateWorkFlowChecksum(wf.getWorkFlowId(),
                            resp.getData().getChecksum());

                    // The status is written only once no target entry is open for anyone. For op
                    // 48, the state becomes 6 if any entry read with -1 has event type 6, and
                    // otherwise stays 5.
                    if (isWorkFlowFinish(wf.getWorkFlowId())) {
                        if (wf.getOpType() == 48) {
                            state1 = 5;
                            LinkedList<ReceivedWorkFlowEvent.WfTargetInfo> targetInfoList = workFlowAO
                                    .getAllEventTargetInfoById(wf.getWorkFlowId(), -1);
                            for (ReceivedWorkFlowEvent.WfTargetInfo wfTargetInfo : targetInfoList) {
                                if (wfTargetInfo
                                        .getEventType() == 6) {
                                    state1 = 6;
                                    break;
                                }
                            }

                        }
                        workFlowAO.updateWorkFlow(wf.getWorkFlowId(), state1,
                                resp.getData().getTimestamp());
                    }


                    break;
                case 46:
                    String myId = regProvider.getString("uid");
                    // Sets the current user's target state to 1 with the response time, then
                    // writes the status -1.
                    workFlowAO.updateTargetInfoStateAndTimestamp(
                            wf.getWorkFlowId(), myId, 1,
                            resp.getData().getTimestamp());
                    workFlowAO.updateWorkFlow(wf.getWorkFlowId(), -1,
                            resp.getData().getTimestamp());
                    break;
                case 45:
                    ArrayList<ReceivedWorkFlowEvent> saveEvent2 = resp.getData().getEvents();
                    ReceivedWorkFlowEvent workFlowEvent2 = null;
                    if (saveEvent2 != null && saveEvent2.size() > 0) {
                        saveWorkFlowEvent(saveEvent2);
                        workFlowEvent2 = saveEvent2.get(saveEvent2.size() - 1);
                    }
                    if (workFlowEvent2 != null) {
                        String myId2 = regProvider.getString("uid");

                        // Same call as in ops 42 and 43, but with -1 as the second value. It runs
                        // only when the response carried events.
                        workFlowAO.updateTargetInfoByEventIdAndUid(1, -1,
                                workFlowEvent2.getLatestModifyTime(), workFlowEvent2.getParentId(),
                                myId2);
                    }
                    workFlowAO.updateWorkFlowLeaveMeTimeStamp(wf.getWorkFlowId(),
                            resp.getData().getTimestamp());
                    // Writes status -1 with the response time, and also updates the leave-me
                    // timestamp and the checksum.
                    workFlowAO.updateWorkFlow(wf.getWorkFlowId(), -1,
                            resp.getData().getTimestamp());
                    workFlowAO.updateWorkFlowChecksum(wf.getWorkFlowId(),
                            resp.getData().getChecksum());
                    break;
                case 47:
                    // Status 2 is written right away. The request workflow's content is stored as
                    // the cancel content.
                    workFlowAO.updateWorkFlow(wf.getWorkFlowId(), 2,
                            resp.getData().getTimestamp());
                    workFlowAO.updateWorkFlowCancelContent(wf.getWorkFlowId(), wf.getContent());

                    // Deal-for-me is cleared only when no target entry is open for anyone.
                    if (isWorkFlowFinish(wf.getWorkFlowId())) {
                        workFlowAO.updateWorkFlowIsDealForMe(wf.getWorkFlowId(), 0);
                    }
                    workFlowAO.updateWorkFlowLeaveMeTimeStamp(wf.getWorkFlowId(),
                            resp.getData().getTimestamp());
                    workFlowAO.updateWorkFlowChecksum(wf.getWorkFlowId(),
                            resp.getData().getChecksum());
                    break;
                // Other op types store nothing and still return success.
                default:
                    break;
            }

        }
        return dealdataSuccess;
    }

}
