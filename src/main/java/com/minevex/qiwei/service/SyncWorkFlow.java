/*
 * Merges one received workflow record into the local store through WorkFlowAO. The JsonReader
 * constructor unwraps a single-member object. dealWorkFlow then either rebuilds and saves the
 * whole workflow (opCode 0) or applies state, timestamp, checksum, cancel note and post-order
 * changes to the stored copy. Both paths then rewrite the observers list and role. An update for a
 * workflow not stored locally is instead recorded by id in the need_reget_workflows setting and
 * returns false.
 */
package com.minevex.qiwei.service;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.database.WorkFlowAO;
import com.minevex.qiwei.database.message.ReceivedWorkFlow;
import com.minevex.qiwei.database.workflow.WorkFlow;
import com.minevex.qiwei.http.models.WorkFlowRequest;
import com.minevex.qiwei.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.LinkedList;

import org.json.JSONException;

public class SyncWorkFlow {

    private ReceivedWorkFlow receivedWorkFlow = null;

    /**
     * 构造函数
     *
     * @param receivedWorkFlow
     */
    public SyncWorkFlow(ReceivedWorkFlow receivedWorkFlow) {
        this.receivedWorkFlow = receivedWorkFlow;
    }

    /**
     * Skips the single member name and parses its value; endObject throws if further members
     * follow, and IOException reaches the caller.
     */
    public SyncWorkFlow(JsonReader jsonReader) throws IOException {
        jsonReader.beginObject();
        jsonReader.nextName();
        receivedWorkFlow = ProviderFactory.getGson().fromJson(jsonReader,
                ReceivedWorkFlow.class);
        jsonReader.endObject();
    }

    /**
     * 开始处理发过来的审批实体类，完成后存入本地
     *
     * @param workFlowAO          工作流的数据访问对象
     * @param lastRequestTimeStamp 上次请求时间戳
     * @return
     * @throws JSONException
     */
    public boolean dealWorkFlow(WorkFlowAO workFlowAO, long lastRequestTimeStamp)
            throws JSONException {
        boolean flag = false;
        if (receivedWorkFlow == null)
            return false;
        RegProvider regProvider = ProviderFactory
                .getRegProvider(ProviderFactory.getApplicationContext());
        String needReGetWorkflows = regProvider
                .getString("need_reget_workflows");
        WorkFlow workFlow = receivedWorkFlow.toWorkFlow();
        // 查看该工作流是否已存在
        WorkFlow exiteWorkFlow = workFlowAO.getWorkFlowById(receivedWorkFlow
                .getId());
        String myselfId = regProvider.getString("uid");
        if (receivedWorkFlow.getOpCode() == 0) {
            // The old row is deleted and a fresh one saved, so anything kept from the stored copy
            // must be copied into workFlow before saveWorkFlow.
            workFlowAO.deleteWorkFlow("" + receivedWorkFlow.getId());
            // 查看本地之前是否存在审批流
            if (exiteWorkFlow != null) {
                // 存在，更新相应的数据即可
                workFlow.setSendTomeTimeStamp(exiteWorkFlow
                        .getSendTomeTimeStamp());
                workFlow.setLeaveMeTimeStamp(exiteWorkFlow
                        .getLeaveMeTimeStamp());
                // 更新是否已读
                workFlow.setIsread(exiteWorkFlow.getIsread());
                // 存入接收到的角色类型
                workFlow.setRole(receivedWorkFlow.getRole());
            } else {
                // A workflow seen for the first time uses its creation time for both timestamps.
                workFlow.setSendTomeTimeStamp(receivedWorkFlow.getCreateTime());
                workFlow.setLeaveMeTimeStamp(receivedWorkFlow.getCreateTime());
                workFlow.setRole(receivedWorkFlow.getRole());
            }
            LinkedList<String> recobservers = receivedWorkFlow.getObservers();
            if (recobservers != null && recobservers.size() > 0) {
                if (recobservers.contains(myselfId)) {
                    // 观察者角色
                    workFlow.setRole(workFlow.getRole() | 1);
                }
            }
            // 更新是否已读状态
            if (workFlow.getTimeStamp() <= lastRequestTimeStamp
                    || myselfId.equals(workFlow.getUid()))
                workFlow.setIsread(1);
            else
                workFlow.setIsread(0);
            // 保存附件内容
            Type contentListType = new TypeToken<LinkedList<WorkFlowRequest.ReceivedAttachmentInfo>>() {
            }
                    .getType();
            Gson gson = ProviderFactory.getGson();
            // An empty list is substituted so the attachment column holds "[]" rather than Gson's
            // "null".
            if (receivedWorkFlow.getAttachment() == null) {
                receivedWorkFlow.setAttachment(new LinkedList<>());
            }
            String jsonStr = gson.toJson(receivedWorkFlow.getAttachment(),
                    contentListType);
            workFlow.setAttachment(jsonStr);
            workFlowAO.saveWorkFlow(workFlow);
        } else {
            if (exiteWorkFlow == null) {
                // Ids accumulate comma-separated, e.g. "12" then "12,15"; this path returns before
                // observers and role are written.
                if (needReGetWorkflows == null
                        || needReGetWorkflows.trim().length() == 0)
                    needReGetWorkflows = "" + receivedWorkFlow.getId();
                else
                    needReGetWorkflows = needReGetWorkflows + ","
                            + receivedWorkFlow.getId();
                regProvider.setString("need_reget_workflows",
                        needReGetWorkflows);
                return false;
            }
            if (receivedWorkFlow.getState() == 2
                    || receivedWorkFlow.getState() == 1
                    || receivedWorkFlow.getState() == 5
                    || receivedWorkFlow.getState() == 6)
                workFlowAO.updateWorkFlowIsDealForMe(receivedWorkFlow.getId(),
                        0);
            workFlow.setWorkFlowId(receivedWorkFlow.getId());
            workFlow.setTimeStamp(receivedWorkFlow.getTimestamp());

            // 更新状态，timestamp
            workFlowAO.updateWorkFlow(workFlow.getWorkFlowId(),
                    receivedWorkFlow.getState(), workFlow.getTimeStamp());

            workFlowAO.updateWorkFlowChecksum(receivedWorkFlow.getId(),
                    receivedWorkFlow.getChecksum());

            // 如果是已取消的状态，收到服务器的取消备注依旧更新
            if (receivedWorkFlow.getState() == 2
                    && !StringUtils.isEmpty(receivedWorkFlow.getCancelContent()))
                workFlowAO.updateWorkFlowCancelContent(
                        receivedWorkFlow.getId(),
                        receivedWorkFlow.getCancelContent());
            if (receivedWorkFlow.getPostorder() != null
                    && receivedWorkFlow.getPostorder().size() > 0) {
                workFlowAO.updateWorkFlowPostOrder(receivedWorkFlow.getId(),
                        receivedWorkFlow.getPostorder());
            }
        }

        if (regProvider.getLong("lastReceiveMessage", 0) == 0) {
            // 还没有收到过消息时，将该工作流设为已读
            workFlowAO.updateWorkFlowToRead(receivedWorkFlow.getId(), 1);
        }
        LinkedList<String> observers = receivedWorkFlow.getObservers();
        Gson gson = ProviderFactory.getGson();
        String newObserversString;
        // Observers are stored as a JSON array, "[]" when the list is null or empty.
        if (observers != null && observers.size() != 0) {
            newObserversString = gson.toJson(observers,
                    new TypeToken<LinkedList<String>>() {
                    }.getType());
        } else {
            newObserversString = "[]";
        }
        workFlowAO.updateObservers(newObserversString,
                receivedWorkFlow.getId());

        // 存入角色类型，与之前的或一下
        if (observers != null && observers.size() > 0) {
            if (observers.contains(myselfId)) {
                workFlow.setRole(workFlow.getRole() | 1);
            }
        }

        // 设置新的角色记录
        int role = workFlow.getRole();
        if (exiteWorkFlow != null) {
            role |= exiteWorkFlow.getRole();
        }
        workFlowAO.setWorkFlowRoleById(receivedWorkFlow.getId(), role);
        flag = true;
        return flag;
    }
}
