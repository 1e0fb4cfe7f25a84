/*
 * Sends workflow operations. The constructor first converts the WorkFlowRequest into a local
 * WorkFlow record through formatWorkFlow and gives that record to a WorkFlowHandler together with
 * the listener and RegProvider. Either start method then posts the request to WorkFlowUrl as
 * encrypted JSON. formatWorkFlow reads the uid from the RegProvider, so that field must be set
 * before it is called.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.database.message.ReceivedWorkFlow;
import com.minevex.qiwei.database.workflow.WorkFlow;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.handlers.WorkFlowHandler;
import com.minevex.qiwei.http.models.WorkFlowRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import cz.msebera.android.httpclient.HttpEntity;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class WorkFlowHttpRequest extends QiWeiHttpRequest {

    /**
     * Source of the stored uid that formatWorkFlow copies into the record.
     */
    private RegProvider regProvider;

    public WorkFlowHttpRequest(HttpResponseHandlerListener listener, WorkFlowRequest request, Context context, RegProvider regProvider) {
        super(listener, context);
        // Must be assigned before the next line, because formatWorkFlow reads regProvider.
        this.regProvider = regProvider;
        this.handler = new WorkFlowHandler(87, formatWorkFlow(request), listener, regProvider);
    }

    /**
     * Builds the record from the request's type. Types 42, 43 and 45 to 49 copy workflowId and
     * content from a WorkFlowBase. Type 41 builds a full record from a workflow payload. Any other
     * type, 44 included, yields null, and that null is what the handler receives.
     */
    public WorkFlow formatWorkFlow(WorkFlowRequest request){
        WorkFlow wFlow = new WorkFlow();
        wFlow.setOpType(request.getType());
        switch(request.getType()){
            //custom workflow operation type
            case 42:
            case 43:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
                // This cast assumes the payload for these types is a WorkFlowBase.
                WorkFlowRequest.WorkFlowBase wfParam = (WorkFlowRequest.WorkFlowBase) request.getworkflow();
                wFlow.setUid(regProvider.getString("uid"));
                wFlow.setWorkFlowId(wfParam.workflowId);
                wFlow.setContent(wfParam.content);
                break;
            case 41:
                WorkFlowRequest.workflow ss = (WorkFlowRequest.workflow) request.getworkflow();
                ArrayList<WorkFlowRequest.workflowContentInfo> content1 = ss.content;
                // The TypeToken keeps the element type of the list, so Gson serializes each
                // workflowContentInfo with its own fields.
                Type contentListType = new TypeToken<ArrayList<WorkFlowRequest.workflowContentInfo>>(){}.getType();
                Gson gson = ProviderFactory.getGson();
                String jsonStr = gson.toJson(content1, contentListType);
                wFlow.setCorpId(request.getCorpId());
                wFlow.setContent(jsonStr);
                wFlow.setTitle(ss.title);
                wFlow.setModuleId(ss.moduleId);
                wFlow.setUid(regProvider.getString("uid"));
                // The attendee count is the number of targets. For example, three targets give 3.
                wFlow.setNeedDealAttendees(request.getTargets().length);
                // A linked earlier workflow is attached only when associateId is positive. With 0
                // or less, no pre-order info is set. The summary is left empty.
                if(ss.associateId > 0){
                    ReceivedWorkFlow.AssociateWfInfo preOrderInfo = new ReceivedWorkFlow.AssociateWfInfo();
                    preOrderInfo.setId(ss.associateId);
                    preOrderInfo.setSummary("");
                    preOrderInfo.setModuleId(ss.associateModuleId);
                    wFlow.setPreOder(preOrderInfo);
                }
                break;
            default:
                wFlow = null;
                break;
        }
        return wFlow;
    }

    public void startWorkFlow(WorkFlowRequest request){
        HttpEntity entity = request.toEntity();
        doStartHttpPost(context, QiWei.BaseUrl + QiWei.WorkFlowUrl, true, entity);
    }

    /**
     * Sets the request's own key and timestamp on the handler before posting. doStartHttpPost
     * overwrites both on the handler when it encrypts a non-empty body.
     */
    public void startCreateWorkFlow(WorkFlowRequest request){
        HttpEntity entity = request.toEntity();

        handler.setKey(request.key);
        handler.setTimestamp(request.timestamp);
        doStartHttpPost(context, QiWei.BaseUrl + QiWei.WorkFlowUrl, true, entity);
    }
}
