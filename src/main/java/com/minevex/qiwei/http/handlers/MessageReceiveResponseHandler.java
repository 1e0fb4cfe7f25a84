/*
 * Parses the JSON body of a message-receive response and writes each of its sections into the
 * local database and preferences. doExecute hands the body to dealData, which checks "code". On 0,
 * analysisAllReceiveData turns "data" into one MessageReceiveResponseData, and saveReceiveData
 * then persists it section by section through the AO classes and Sync helpers, posting
 * ReceiveMessageEvent actions on EventBus around most stages. Rounds are linked through
 * RegProvider: bit flags stored under "lastReceiveMessageInit" at the end of one round are read by
 * initData at the start of the next, which wipes tables before new data is written.
 */
package com.minevex.qiwei.http.handlers;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.database.AppAO;
import com.minevex.qiwei.database.AppColumnAO;
import com.minevex.qiwei.database.Circle.CircleBasicMessage;
import com.minevex.qiwei.database.Circle.CircleMessage;
import com.minevex.qiwei.database.CircleAO;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.ContentCacheAO;
import com.minevex.qiwei.database.DynamicPanelsAO;
import com.minevex.qiwei.database.MessageAO;
import com.minevex.qiwei.database.SystemMailAO;
import com.minevex.qiwei.database.WorkFlowAO;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.database.contact.CorpBind;
import com.minevex.qiwei.database.contact.Group;
import com.minevex.qiwei.database.contact.JoinNewOffer;
import com.minevex.qiwei.database.customer.ReceivedSubscriber;
import com.minevex.qiwei.database.dynamicpanels.DynamicPanels;
import com.minevex.qiwei.database.message.AppColumn;
import com.minevex.qiwei.database.message.ChatMessage;
import com.minevex.qiwei.database.message.ReceiveGroupKickMessage;
import com.minevex.qiwei.database.message.ReceiveGroupResultMessage;
import com.minevex.qiwei.database.message.ReceivedGroupEventMessage;
import com.minevex.qiwei.database.message.ReceivedWorkFlow;
import com.minevex.qiwei.database.message.ReceivedWorkFlow.AssociateWfInfo;
import com.minevex.qiwei.database.message.ReceivedWorkFlowEvent;
import com.minevex.qiwei.database.message.ReceivedWorkflowObserverEvent;
import com.minevex.qiwei.database.message.Session;
import com.minevex.qiwei.database.message.SessionNoPush;
import com.minevex.qiwei.database.salary.Salary;
import com.minevex.qiwei.database.systemmail.SystemMail;
import com.minevex.qiwei.http.models.AppGetResponse.AppGetResponseData;
import com.minevex.qiwei.http.models.AppGetResponse.PublishInfo;
import com.minevex.qiwei.http.models.ContactSyncResponse;
import com.minevex.qiwei.http.models.ContactSyncResponse.ContactSyncResponseData;
import com.minevex.qiwei.http.models.CorpSyncResponse;
import com.minevex.qiwei.http.models.DisturbSetRequest.DisturbSetData;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.models.MessageReceiveResponse.MessageReceiveResponseData;
import com.minevex.qiwei.http.models.PanelSendCount;
import com.minevex.qiwei.http.models.ReceivedCorpQuicklyReply;
import com.minevex.qiwei.notification.ReceiveMessageEvent;
import com.minevex.qiwei.service.SyncApps;
import com.minevex.qiwei.service.SyncCorp;
import com.minevex.qiwei.service.SyncCustomer;
import com.minevex.qiwei.service.SyncGrpEvent;
import com.minevex.qiwei.service.SyncGrpResult;
import com.minevex.qiwei.service.SyncMessage;
import com.minevex.qiwei.service.SyncMessage.MessageModel;
import com.minevex.qiwei.service.SyncQuicklyReply;
import com.minevex.qiwei.service.SyncSalary;
import com.minevex.qiwei.service.SyncService;
import com.minevex.qiwei.service.SyncStaff;
import com.minevex.qiwei.service.SyncStatisticsModule.StatisticsModuleData;
import com.minevex.qiwei.service.SyncWorkFlow;
import com.minevex.qiwei.service.SyncWorkFlowModule;
import com.minevex.qiwei.service.SyncWorkFlowModule.WorkFlowModuleData;
import com.minevex.qiwei.service.SyncWorkflowEventBatch;
import com.minevex.qiwei.utils.MyDateUtils;
import com.minevex.qiwei.utils.Tools;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MessageReceiveResponseHandler extends QiWeiHttpResponseHandler {
    /**
     * Used only to start SyncService for the staff cache load in saveReceiveData, so it must be
     * able to start services.
     */
    private final Context context;

    /**
     * Progress is reported through the default EventBus, not an Android broadcast. Subscribers
     * receive a ReceiveMessageEvent carrying the action string and must match these strings
     * exactly.
     */
    private void sendBroadCast(String action) {
        EventBus.getDefault().post(new ReceiveMessageEvent(action));
    }

    public MessageReceiveResponseHandler(int httpType, HttpResponseHandlerListener httpResponseHandlerListener, Context context) {
        super(httpType, httpResponseHandlerListener);
        this.context = context;
    }

    @Override
    protected HttpResponse doExecute(String content) {
        // The base handler runs first. The END event is posted next, before parsing begins, so
        // subscribers see ACTION_RECEIVE_END ahead of ACTION_RECEIVE_ANALYZE_START for the same
        // round.
        super.doExecute(content);

        sendBroadCast("ACTION_RECEIVE_END");


        HttpResponse response = null;

        try {
            // dealData either returns the server's non-zero code or, for code 0, the value
            // returned by saveReceiveData. Any exception it throws lands in the catch below.
            long resultCode = dealData(content);

            // The receiving flag is cleared on both the success path and the failure path, so
            // another receive can start after this one either way.
            SyncService.isReceivingMessage = 0;
            response = new HttpResponse(resultCode);
        } catch (Exception e) {
            // On failure the stack trace is printed and response stays null, so this method
            // returns null instead of an HttpResponse.
            SyncService.isReceivingMessage = 0;
            e.printStackTrace();
        }

        return response;

    }

    private long dealData(String content) throws Exception {

        Log.d("MessageReceiveResponseHandler", content);
        Log.d("MessageReceiveResponseHandler", "开始分析");
        sendBroadCast("ACTION_RECEIVE_ANALYZE_START");

        JsonParser parser = new JsonParser();
        // Gson's getAsJsonObject throws if the body is not a JSON object, for example a bare
        // array. That exception propagates through dealData into doExecute's catch.
        JsonObject jsonObject = parser.parse(content).getAsJsonObject();
        // "code" defaults to 1, so a body with no "code" field is treated as a failure and
        // returned as result code 1 without reading "data".
        int code = 1;
        if (jsonObject != null) {
            JsonElement jsonELCode = jsonObject.get("code");
            if (jsonELCode != null) {
                code = jsonELCode.getAsInt();

            }
        }
        long resultCode = 0;
        // Any non-zero code, including 3, is returned unchanged and the "data" section is never
        // parsed. For example, {"code":5,...} yields 5 and saves nothing.
        if (code == 3) {
            resultCode = 3;
        }
        else if (code != 0) {
            resultCode = code;
        } else {
            if (code == 0) {
                JsonElement jsonEL_data = jsonObject.get("data");

                // Parsing finishes completely before anything is saved, so a malformed section
                // aborts the round before any database write.
                MessageReceiveResponseData receiveResponseData = analysisAllReceiveData(jsonEL_data);
                resultCode = saveReceiveData(receiveResponseData);
            }
        }
        return resultCode;
    }

    //分析所有的reqt/msg
    public MessageReceiveResponseData analysisAllReceiveData(JsonElement jsonEL_data) throws Exception {
        //保存需要分析的集合
        MessageReceiveResponseData receiveResponseData = new MessageReceiveResponseData();

        //所有要分析的数据放在jsindata里面。
        JsonObject allData_JsonObject = jsonEL_data.getAsJsonObject();
        // Builds MessageReceiveResponseData from the "data" object, one section at a time.
        // "timestamp", "latestReqtime" and "reReceive" are read without null checks. If any of
        // them is missing, get returns null, the following call throws, and the catch at the end
        // rethrows after clearing the receiving flag. Most optional sections are left null when
        // absent or not an array. The save step relies on those nulls to skip the section.
        try {

            long timestamp = allData_JsonObject.get("timestamp").getAsLong();
            receiveResponseData.setTimestamp(timestamp);

            // "init" is optional. When it is absent, setInit is not called and the object keeps
            // its own default. saveReceiveData later ORs this value into reReceive.
            if (allData_JsonObject.get("init") != null) {
                int needInit = allData_JsonObject.get("init").getAsInt();
                receiveResponseData.setInit(needInit);
            }

            long latestReqtime = allData_JsonObject.get("latestReqtime").getAsLong();
            receiveResponseData.setLatestReqtime(latestReqtime);

            // Unlike the other sections, "circleNew" is written straight into preferences during
            // parsing. It is therefore kept even if a later section fails to parse or save.
            JsonElement circleNewElement = allData_JsonObject.get("circleNew");
            if (circleNewElement != null) {
                int circleNew = circleNewElement.getAsInt();
                RegProvider regProvider = ProviderFactory.getRegProvider();
                regProvider.setLong("circle_update", circleNew);
            }


            //分析出corp_bind集合
            JsonElement jsonEl_corp_bind = allData_JsonObject.get("corpBind");
            Type corpBindType = new TypeToken<LinkedList<CorpBind>>() {
            }.getType();
            // Gson returns null for a null JsonElement, so a missing "corpBind" leaves corpBind
            // null. saveReceiveData skips the whole corp save in that case, even when "corps" is
            // present.
            LinkedList<CorpBind> corpBind = ProviderFactory.getGson().fromJson(jsonEl_corp_bind, corpBindType);
            receiveResponseData.setCorpBind(corpBind);

            //分析CorpSyncResponse
            JsonElement jsonEl_corp = allData_JsonObject.get("corps");

            LinkedList<Corp> corpDataList = new LinkedList<Corp>();
            Type contentType = new TypeToken<LinkedList<Corp>>() {
            }.getType();
            corpDataList = ProviderFactory.getGson().fromJson(jsonEl_corp, contentType);
            // The corp list is wrapped in a CorpSyncResponse whose code is fixed at 0 here rather
            // than read from the server, because SyncCorp takes that response type.
            CorpSyncResponse corpSyncResponse = new CorpSyncResponse();
            corpSyncResponse.setData(corpDataList);
            corpSyncResponse.setCode(0);
            receiveResponseData.setCorpSyncResponse(corpSyncResponse);

            //分析ReceivedCorpQuicklyReply
            JsonElement jsonEl_quicklyReply = allData_JsonObject.get("replies");
            Type replyType = new TypeToken<LinkedList<ReceivedCorpQuicklyReply>>() {
            }.getType();
            // replies is null when "replies" is absent. The save step only runs for a non-null,
            // non-empty list.
            LinkedList<ReceivedCorpQuicklyReply> replies = ProviderFactory.getGson().fromJson(jsonEl_quicklyReply, replyType);
            receiveResponseData.setQuickReply(replies);

            //分析 Staff
            Log.d("MessageReceiveResponseHandler", "分析staff开始");
            JsonElement jsonEl_staff = allData_JsonObject.get("staffSync");
            ContactSyncResponseData data = new ContactSyncResponseData();
            // A missing "staffSync" gives null data. saveReceiveData checks getData() before
            // running SyncStaff, so the staff save and the department-session step that depends on
            // it are both skipped.
            data = ProviderFactory.getGson().fromJson(jsonEl_staff, ContactSyncResponseData.class);
            ContactSyncResponse contactSyncResponse = new ContactSyncResponse();
            contactSyncResponse.setCode(0);
            contactSyncResponse.setData(data);
            receiveResponseData.setContactSyncResponse(contactSyncResponse);
            Log.d("MessageReceiveResponseHandler", "分析staff结束");

            //分析客户
            JsonElement jsonEl_subscriber = allData_JsonObject.get("subscriberSync");
            // The subscriber section is parsed only when it is a JSON object, so a JSON null or an
            // array leaves subscriberSync unset.
            if (jsonEl_subscriber != null && jsonEl_subscriber.isJsonObject()) {
                receiveResponseData.setSubscriberSync(ProviderFactory.getGson().fromJson(jsonEl_subscriber, ReceivedSubscriber.class));
            }

            //分析grpresultList成组集合
            JsonElement jsonEl_grpResult = allData_JsonObject.get("grpResultList");
            LinkedList<ReceiveGroupResultMessage> receiveGroupResultMessagesArrayList = null;
            // isJsonArray is called without a null check, so "grpResultList" must be present in
            // every response. A missing key throws and aborts the round, while a JSON null or a
            // non-array leaves the list null and the save step skips it.
            if (jsonEl_grpResult.isJsonArray()) {
                JsonArray grpEventArray = jsonEl_grpResult.getAsJsonArray();
                Type groupResultType = new TypeToken<LinkedList<ReceiveGroupResultMessage>>() {
                }.getType();
                receiveGroupResultMessagesArrayList = ProviderFactory.getGson().fromJson(grpEventArray, groupResultType);
            }
            receiveResponseData.setReceiveGroupResultMessageArrayList(receiveGroupResultMessagesArrayList);

            //分析grpeventList成组集合
            JsonElement jsonEl_grpEvent = allData_JsonObject.get("grpEventList");
            LinkedList<ReceivedGroupEventMessage> groupEventMsgArrayList = null;
            // The same presence rule applies to "grpEventList": the key must exist, and only an
            // array produces a list.
            if (jsonEl_grpEvent.isJsonArray()) {
                JsonArray grpEventArray = jsonEl_grpEvent.getAsJsonArray();
                Type groupEventType = new TypeToken<LinkedList<ReceivedGroupEventMessage>>() {
                }.getType();
                groupEventMsgArrayList = ProviderFactory.getGson().fromJson(grpEventArray, groupEventType);
            }
            receiveResponseData.setReceivedGroupEventMessageArrayList(groupEventMsgArrayList);

            //分析grpkickList成组集合
            JsonElement jsonEl_grpKick = allData_JsonObject.get("grpKickList");
            LinkedList<ReceiveGroupKickMessage> receiveGroupKickMessageArrayList = null;
            // The same presence rule applies to "grpKickList": the key must exist, and only an
            // array produces a list.
            if (jsonEl_grpKick.isJsonArray()) {
                JsonArray grpKickListArray = jsonEl_grpKick.getAsJsonArray();
                Type groupKickType = new TypeToken<LinkedList<ReceiveGroupKickMessage>>() {
                }.getType();
                receiveGroupKickMessageArrayList = ProviderFactory.getGson().fromJson(grpKickListArray, groupKickType);
            }
            receiveResponseData.setReceiveGroupKickMessageArrayList(receiveGroupKickMessageArrayList);

            //分析消息
            Log.d("MessageReceiveResponseHandler", "分析消息开始");
            JsonElement jsonEl_msgList = allData_JsonObject.get("msgList");

            SyncMessage syncMessage = new SyncMessage();
            if (jsonEl_msgList != null && jsonEl_msgList.isJsonArray()) {
                // Message parsing is delegated to SyncMessage with latestReqtime. When "msgList"
                // is absent, no model is set, and saveReceiveData then returns Long.MAX_VALUE as
                // its result, because only saveMessageData replaces that value.
                MessageModel model = syncMessage.getMessages(jsonEl_msgList, receiveResponseData.getLatestReqtime());
                receiveResponseData.setMessagemodel(model);
            }
            Log.d("MessageReceiveResponseHandler", "分析消息结束");

            //分析workflow2
            Log.d("MessageReceiveResponseHandler", "分析workflow开始");
            LinkedList<ReceivedWorkFlow> receivedWorkFlowArray = null;
            JsonElement jsonEl_Workflow = allData_JsonObject.get("workflow2");
            if (jsonEl_Workflow != null && jsonEl_Workflow.isJsonArray()) {
                JsonArray workflowArray = jsonEl_Workflow.getAsJsonArray();
                Type workflowType = new TypeToken<LinkedList<ReceivedWorkFlow>>() {
                }.getType();
                receivedWorkFlowArray = ProviderFactory.getGson().fromJson(workflowArray, workflowType);
                // Each preorder carries its module as a string "type", which is copied into
                // moduleId as a number. For example, type "12" gives moduleId 12. A non-numeric
                // type throws NumberFormatException and aborts the whole analysis.
                for (ReceivedWorkFlow workFlow : receivedWorkFlowArray) {
                    AssociateWfInfo wfInfo = workFlow.getPreorder();
                    if (wfInfo != null) {
                        if (!TextUtils.isEmpty(wfInfo.getType())) {
                            workFlow.getPreorder().setModuleId(Long.parseLong(workFlow.getPreorder().getType()));
                        }
                    }
                }
            }
            receiveResponseData.setReceivedWorkFlowArray(receivedWorkFlowArray);
            Log.d("MessageReceiveResponseHandler", "分析workflow结束");

            //分析 workflowEvent2
            Log.d("MessageReceiveResponseHandler", "分析workflowevent开始");
            LinkedList<ReceivedWorkFlowEvent> workFlowEventDataArray = null;
            JsonElement jsonEl_WorkflowEvent = allData_JsonObject.get("workflowEvent2");
            if (jsonEl_WorkflowEvent != null && jsonEl_WorkflowEvent.isJsonArray()) {
                JsonArray workflowEventArray = jsonEl_WorkflowEvent.getAsJsonArray();
                Type workflowEventType = new TypeToken<LinkedList<ReceivedWorkFlowEvent>>() {
                }.getType();
                workFlowEventDataArray = ProviderFactory.getGson().fromJson(workflowEventArray, workflowEventType);
            }
            receiveResponseData.setWorkFlowEventDataArray(workFlowEventDataArray);
            Log.d("MessageReceiveResponseHandler", "分析workflowevent结束");

            //分析workflowModule
            Log.d("MessageReceiveResponseHandler", "分析workflowmodule开始");
            // These module definitions are written in their own transaction before workflows are
            // saved, so workflows stored later in the same round can refer to modules from this
            // response.
            LinkedList<WorkFlowModuleData> workFlowModuleDataArray = null;
            JsonElement jsonEl_WorkflowModule = allData_JsonObject.get("workflowModule");
            if (jsonEl_WorkflowModule != null && jsonEl_WorkflowModule.isJsonArray()) {
                JsonArray moduleArray = jsonEl_WorkflowModule.getAsJsonArray();
                Type workflowModuleType = new TypeToken<LinkedList<WorkFlowModuleData>>() {
                }.getType();
                workFlowModuleDataArray = ProviderFactory.getGson().fromJson(moduleArray, workflowModuleType);
            }
            receiveResponseData.setWorkFlowModuleDataArray(workFlowModuleDataArray);
            Log.d("MessageReceiveResponseHandler", "分析workflowmodule结束");

            //分析staticModules
            Log.d("MessageReceiveResponseHandler", "分析staticModules开始");
            // A null result here is meaningful. saveReceiveData then marks every workflow module
            // as not allowed for statistics.
            LinkedList<StatisticsModuleData> staticModuleDataArray = null;
            JsonElement jsonEl_StaticModules = allData_JsonObject.get("staticModules");
            if (jsonEl_StaticModules != null && jsonEl_StaticModules.isJsonArray()) {
                JsonArray statisticsModuleArray = jsonEl_StaticModules.getAsJsonArray();
                Type statisticsMoudleType = new TypeToken<LinkedList<StatisticsModuleData>>() {
                }.getType();
                staticModuleDataArray = ProviderFactory.getGson().fromJson(statisticsModuleArray, statisticsMoudleType);
            }
            receiveResponseData.setStatisticsModuleDataArray(staticModuleDataArray);
            Log.d("MessageReceiveResponseHandler", "分析staticModules结束");

            //分析columnsNew
            JsonElement jsonEl_Columns = allData_JsonObject.get("columnsNew");
            if (jsonEl_Columns != null && jsonEl_Columns.isJsonArray()) {
                Type columnType = new TypeToken<LinkedList<AppColumn>>() {
                }.getType();
                LinkedList<AppColumn> appCOlArray = ProviderFactory.getGson().fromJson(jsonEl_Columns, columnType);
                // An empty "columnsNew" array is not stored, so the column save step is skipped
                // unless at least one column arrived.
                if (appCOlArray.size() > 0) {
                    receiveResponseData.setAppColumns(appCOlArray);
                }
            }

            //分析Apps
            Log.d("MessageReceiveResponseHandler", "分析apps开始");
            JsonElement jsonEl_Apps = allData_JsonObject.get("apps");
            LinkedList<AppGetResponseData> appDataList = null;
            // Only this section has its own try. If "apps" fails to parse, the error is printed,
            // setAppDataList is never called, and parsing continues with the remaining sections.
            try {
                if (jsonEl_Apps != null && jsonEl_Apps.isJsonArray()) {
                    JsonArray appsArray = jsonEl_Apps.getAsJsonArray();
                    Type appType = new TypeToken<LinkedList<AppGetResponseData>>() {
                    }.getType();
                    appDataList = ProviderFactory.getGson().fromJson(appsArray, appType);
                }
                receiveResponseData.setAppDataList(appDataList);
            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.d("MessageReceiveResponseHandler", "分析apps结束");
            //分析newOffers
            LinkedList<Corp> needJoinCorps = null;
            JsonElement jsonEl_needJoinCorps = allData_JsonObject.get("newOffers");

            if (jsonEl_needJoinCorps != null && jsonEl_needJoinCorps.isJsonArray()) {
                JsonArray corpArray = jsonEl_needJoinCorps.getAsJsonArray();
                Type joinOfferType = new TypeToken<LinkedList<JoinNewOffer>>() {
                }.getType();
                LinkedList<JoinNewOffer> joinOffers = ProviderFactory.getGson().fromJson(corpArray, joinOfferType);
                // Each join offer is converted to a Corp via initToCorp. The list stays null
                // unless at least one offer arrived, and saveNeedJoinCorps only runs for a
                // non-empty list.
                if (joinOffers != null && joinOffers.size() > 0) {
                    needJoinCorps = new LinkedList<Corp>();
                    for (JoinNewOffer offer : joinOffers) {
                        Corp joinCorp = offer.initToCorp();
                        needJoinCorps.add(joinCorp);
                    }
                }

            }
            receiveResponseData.setNewOffers(needJoinCorps);
            //分析salary

            JsonElement jsonEl_Salary = allData_JsonObject.get("salary");
            // Salary defaults to an empty list rather than null. Each element is cast to
            // JsonObject, so a non-object element throws ClassCastException and aborts the
            // analysis.
            LinkedList<Salary> salaryList = new LinkedList<Salary>();
            if (jsonEl_Salary != null && jsonEl_Salary.isJsonArray()) {
                Iterator<JsonElement> iter = jsonEl_Salary.getAsJsonArray().iterator();
                JsonObject salaryObject;
                while (iter.hasNext()) {
                    salaryObject = (JsonObject) iter.next();
                    Salary salary = new Salary(salaryObject);
                    salaryList.add(salary);
                }
            }
            receiveResponseData.setSalary(salaryList);


            //分析disturb
            JsonElement jsonEl_Disturb = allData_JsonObject.get("dontDisturb");

            // "dontDisturb" is parsed whenever the key exists. saveReceiveData applies it only on
            // a device whose stored lastReceiveMessage is still 0.
            if (jsonEl_Disturb != null) {
                DisturbSetData disturb = ProviderFactory.getGson().fromJson(jsonEl_Disturb, DisturbSetData.class);
                receiveResponseData.setDontDisturb(disturb);
            }
            Gson gson = ProviderFactory.getGson();
            //分析mails
            Log.d("MessageReceiveResponseHandler", "分析apps开始");
            JsonElement jsonEl_Mails = allData_JsonObject.get("mails");
            LinkedList<SystemMail> appMailList = null;
            if (jsonEl_Mails != null && jsonEl_Mails.isJsonArray()) {
                JsonArray appsArray = jsonEl_Mails.getAsJsonArray();
                Type mailType = new TypeToken<LinkedList<SystemMail>>() {
                }.getType();
                // Mail creation times are compared later with this response's latestReqtime to
                // decide which mails start as read.
                appMailList = gson.fromJson(appsArray, mailType);
            }
            receiveResponseData.setMails(appMailList);

            JsonElement jsonElement_workflowObserverEvent = allData_JsonObject.get("workflowObserverEvent");
            LinkedList<ReceivedWorkflowObserverEvent> workflowObserverEvent = null;
            if (jsonElement_workflowObserverEvent != null && jsonElement_workflowObserverEvent.isJsonArray()) {

                // Observer events are stored as they arrive. The save step dispatches each one on
                // its event type and workflow id.
                workflowObserverEvent = gson.fromJson(jsonElement_workflowObserverEvent.getAsJsonArray(), new TypeToken<LinkedList<ReceivedWorkflowObserverEvent>>() {
                }.getType());

            }
            receiveResponseData.setWorkflowObserverEvent(workflowObserverEvent);


            JsonElement jsonElement_panelSendCount = allData_JsonObject.get("panelDataSentCount");
            // Defaults to an empty list, so the panel loop in saveReceiveData simply does nothing
            // when the key is absent.
            LinkedList<PanelSendCount> panelSendCounts = new LinkedList<PanelSendCount>();
            if (jsonElement_panelSendCount != null && jsonElement_panelSendCount.isJsonArray()) {
                Type sendCountType = new TypeToken<LinkedList<PanelSendCount>>() {
                }.getType();
                panelSendCounts = gson.fromJson(jsonElement_panelSendCount, sendCountType);
            }
            receiveResponseData.setPanelSendCounts(panelSendCounts);
            JsonElement jsonElement_pids = allData_JsonObject.get("pIds");
            // Defaults to an empty list. savePids handles null or empty input by saving nothing.
            LinkedList<CircleBasicMessage> pids = new LinkedList<CircleBasicMessage>();
            if (jsonElement_pids != null && jsonElement_pids.isJsonArray()) {
                Type pidsType = new TypeToken<LinkedList<CircleBasicMessage>>() {
                }.getType();
                pids = gson.fromJson(jsonElement_pids, pidsType);
            }
            receiveResponseData.setpIds(pids);
            //分析reReceive
            long reReceive = allData_JsonObject.get("reReceive").getAsLong();
            // reReceive is required. It becomes part of the flag word stored for the next round's
            // initData, and any non-zero value triggers an immediate resync.
            receiveResponseData.setReReceive(reReceive);
            Log.d("MessageReceiveResponseHandler", "分析apps结束");
            Log.d("MessageReceiveResponseHandler", "分析结束");
            return receiveResponseData;
        } catch (Exception e) {
            Log.e("analysisAllReceiveData", e.toString());
            SyncService.isReceivingMessage = 0;
            // The receiving flag is cleared here as well as in doExecute, and the exception is
            // rethrown so dealData never reaches the save step.
            throw e;
        }
    }

    //通过已经分析好的reqt信息，保存数据
    private long saveReceiveData(MessageReceiveResponseData receiveResponseData) throws Exception {
        // Persists the parsed sections in a fixed order: corps, replies, staff, customers, group
        // kicks, results and events, workflow modules, statistics, workflows, workflow events,
        // messages, columns, apps, salary, do-not-disturb, join offers, department sessions,
        // mails, observers, panels and circle ids. The progress timestamps are written last. Any
        // exception is logged and rethrown, which leaves those stored timestamps unchanged.
        try {
            ArrayList<Long> tGroupList = null;
            // The result starts at Long.MAX_VALUE and changes only when a message model is saved.
            // A round without "msgList" therefore reports Long.MAX_VALUE to doExecute.
            long result = Long.MAX_VALUE;
            RegProvider regProvider = ProviderFactory.getRegProvider(ProviderFactory.getApplicationContext());
            // This is read before this round updates it. A value of 0 means no receive round has
            // completed on this device, and that gates the do-not-disturb import below.
            long lastReceiveTimestamp = regProvider.getLong("lastReceiveMessage", 0L);

            if (receiveResponseData != null) {

                // initData runs before any section is written. It applies the wipe flags stored by
                // the previous round and then clears them, so fresh data from this response is not
                // deleted.
                initData();
                //保存所有corp相应的信息
                Log.d("MessageReceiveResponseHandler", "保存corp开始");
                LinkedList<CorpBind> corpBinds = receiveResponseData.getCorpBind();
                // The corp save depends on "corpBind" being present. The CorpSyncResponse built
                // during parsing may still carry null data if "corps" was absent.
                if (corpBinds != null) {
                    sendBroadCast("ACTION_RECEIVE_SAVE_CORP_START");
                    CorpSyncResponse corpSyncResponse = receiveResponseData.getCorpSyncResponse();

                    SyncCorp syncCorp = new SyncCorp();
                    syncCorp.corpSyncResponse = corpSyncResponse;
                    syncCorp.corpBinds = corpBinds;
                    syncCorp.doSaveCorpData();

                    sendBroadCast("ACTION_RECEIVE_SAVE_CORP_END");
                }
                Log.d("MessageReceiveResponseHandler", "保存corp结束");


                //保存快捷回复
                LinkedList<ReceivedCorpQuicklyReply> replies = receiveResponseData.getQuickReply();

                // Quick replies are saved only when at least one arrived. An empty list leaves the
                // stored replies untouched.
                if (replies != null && replies.size() > 0) {
                    sendBroadCast("ACTION_RECEIVE_SAVE_QUICKLYREPLY_START");
                    SyncQuicklyReply syncQuicklyReply = new SyncQuicklyReply();
                    syncQuicklyReply.startSaveQuicklyReply(replies);
                    sendBroadCast("ACTION_RECEIVE_SAVE_QUICKLYREPLY_END");
                }
                //保存联系人
                Log.d("MessageReceiveResponseHandler", "保存staff开始");
                ContactSyncResponse contactSyncResponse = receiveResponseData.getContactSyncResponse();
                if (contactSyncResponse != null && contactSyncResponse.getData() != null) {
                    sendBroadCast("ACTION_RECEIVE_SAVE_STAFF_START");

                    SyncStaff syncStaff = new SyncStaff();
                    syncStaff.response = contactSyncResponse;
                    // doSaveContactData returns group ids that feed the department-session step
                    // further down. The list stays null when no staff data arrived.
                    tGroupList = syncStaff.doSaveContactData();

                    sendBroadCast("ACTION_RECEIVE_SAVE_STAFF_END");
                }
                Log.d("MessageReceiveResponseHandler", "保存staff结束");
                //保存客户
                ReceivedSubscriber subscriberSync = receiveResponseData.getSubscriberSync();
                // Customers are synced only when the subscriber section carries data. There are no
                // progress events for this stage.
                if (subscriberSync != null && subscriberSync.getData() != null) {
                    new SyncCustomer().syncCustomer(subscriberSync.getData());
                }
                Intent startStaffCache = new Intent();
                startStaffCache.setAction("load_staff_under_me_key");
                startStaffCache.setClass(context, SyncService.class);
                // The staff cache load is requested on every round, whether or not staff data
                // changed, by sending the "load_staff_under_me_key" action to SyncService.
                context.startService(startStaffCache);

                // This MessageAO serves the group batches, workflow events, messages, column
                // session deletes, no-push sessions, department sessions and panels for the rest
                // of the round.
                MessageAO messageAO = new MessageAO(ProviderFactory.getConn());


                //保存kicklist中相关信息
                LinkedList<ReceiveGroupKickMessage> groupKickMsgArrayList = receiveResponseData.getReceiveGroupKickMessageArrayList();

                if (groupKickMsgArrayList != null && groupKickMsgArrayList.size() > 0) {
                    sendBroadCast("ACTION_RECEIVE_SAVE_KICK_START");
                    // Each group batch runs in its own transaction. An exception inside the loop
                    // skips commit and is rethrown, so the round fails before its timestamps are stored.
                    // The END event is posted in finally, so every START has a matching END.
                    messageAO.begin();
                    // The current user's id is read once. Each kicked group then has its session
                    // and group info set to status 1, and this user is removed from that group's
                    // session staff.
                    String myselfId = regProvider.getString("uid");
                    try {
                        for (ReceiveGroupKickMessage groupKickMessage : groupKickMsgArrayList) {
                            messageAO.updateSessionStatus(1, groupKickMessage.getSid());
                            messageAO.deleteGroupSessionStaff(groupKickMessage.getSid(), myselfId);
                            messageAO.updateGroupSessionInfoStatus(groupKickMessage.getSid(), 1);
                        }
                        messageAO.commit();
                    } catch (Exception e) {
                        throw e;
                    } finally {
                        messageAO.end();
                        messageAO.cleanup();

                        sendBroadCast("ACTION_RECEIVE_SAVE_KICK_END");
                    }
                }

                //保存RECEIVE_GROUP_RESULT列表中相关信息
                LinkedList<ReceiveGroupResultMessage> groupResultMsgArrayList = receiveResponseData.getReceiveGroupResultMessageArrayList();

                // Each group result is handled by SyncGrpResult with this round's latestReqtime
                // and the MessageAO whose transaction was begun above, so all results commit
                // together or not at all.
                if (groupResultMsgArrayList != null && groupResultMsgArrayList.size() > 0) {
                    sendBroadCast("ACTION_RECEIVE_SAVE_GRP_RESULT_START");
                    messageAO.begin();
                    try {
                        for (ReceiveGroupResultMessage groupResultMessage : groupResultMsgArrayList) {
                            SyncGrpResult syncGrpResult = new SyncGrpResult(groupResultMessage);

                            syncGrpResult.dealData(receiveResponseData.getLatestReqtime(), messageAO);
                        }
                        messageAO.commit();
                    } catch (Exception e) {
                        throw e;
                    } finally {
                        messageAO.end();
                        messageAO.cleanup();

                        sendBroadCast("ACTION_RECEIVE_SAVE_GRP_RESULT_END");
                    }
                }


                //保存GROUP_EVENT列表中相关信息
                Log.d("MessageReceiveResponseHandler", "保存group event开始");
                LinkedList<ReceivedGroupEventMessage> groupEventMsgArrayList = receiveResponseData.getReceivedGroupEventMessageArrayList();

                // Group events follow the same pattern through SyncGrpEvent: one transaction on
                // messageAO for the whole list, committed only after every event is processed.
                if (groupEventMsgArrayList != null && groupEventMsgArrayList.size() > 0) {
                    sendBroadCast("ACTION_RECEIVE_SAVE_GRP_EVENT_START");
                    messageAO.begin();
                    try {
                        for (ReceivedGroupEventMessage groupEventMessage : groupEventMsgArrayList) {
                            SyncGrpEvent syncGrpEvent = new SyncGrpEvent(groupEventMessage);
                            syncGrpEvent.dealGroupEventMessage(receiveResponseData.getLatestReqtime(), messageAO);
                        }
                        messageAO.commit();
                    } catch (Exception e) {
                        throw e;
                    } finally {
                        messageAO.end();
                        messageAO.cleanup();

                        sendBroadCast("ACTION_RECEIVE_SAVE_GRP_EVENT_END");
                    }
                }
                Log.d("MessageReceiveResponseHandler", "保存group event结束");


                Log.d("MessageReceiveResponseHandler", "保存message开始");
                // One WorkFlowAO is shared by the module, statistics, workflow, workflow event and
                // observer steps below.
                WorkFlowAO workFlowAO = new WorkFlowAO(ProviderFactory.getConn());
                //保存MODULE列表中相关信息
                LinkedList<WorkFlowModuleData> workFlowModuleDataArray = receiveResponseData.getWorkFlowModuleDataArray();
                // Modules are saved in one transaction before workflows, so workflows stored later
                // in this round can find their modules.
                if (workFlowModuleDataArray != null && workFlowModuleDataArray.size() > 0) {
                    sendBroadCast("ACTION_RECEIVE_SAVE_WORKFLOW_MODULE_START");
                    workFlowAO.begin();
                    try {
                        for (WorkFlowModuleData workFlowModuleData : workFlowModuleDataArray) {
                            SyncWorkFlowModule syncWorkFlowModule = new SyncWorkFlowModule(workFlowModuleData);
                            syncWorkFlowModule.dealWorkFlowModule(workFlowAO);
                        }
                        workFlowAO.commit();
                    } catch (Exception e) {
                        throw e;
                    } finally {
                        workFlowAO.end();
                        workFlowAO.cleanup();

                        sendBroadCast("ACTION_RECEIVE_SAVE_WORKFLOW_MODULE_END");
                    }
                }

                LinkedList<StatisticsModuleData> staticsModuleDataArray = receiveResponseData.getStatisticsModuleDataArray();

                if (staticsModuleDataArray != null && staticsModuleDataArray.size() > 0) {
                    // Statistics permissions are rebuilt from scratch: every module is first set
                    // to not allowed, then each listed corp and module pair is re-enabled. For
                    // example, corp "c1" with modules [3, 7] leaves only those two allowed for c1.
                    // An absent or empty list leaves every module disallowed.
                    workFlowAO.setAllWorkflowModuleNotAllowStatistics();
                    for (StatisticsModuleData data : staticsModuleDataArray) {
                        LinkedList<Long> moduleIds = data.getModules();
                        if (moduleIds != null && moduleIds.size() > 0) {
                            for (int i = 0; i < moduleIds.size(); i++) {
                                long changeModule = moduleIds.get(i);
                                workFlowAO.setWorkflowModuleAllowStatistics(data.getCorpId(), changeModule);
                            }
                        }
                    }
                } else {
                    workFlowAO.setAllWorkflowModuleNotAllowStatistics();
                }


                //保存workflow
                Log.d("MessageReceiveResponseHandler", "保存workflow开始");
                LinkedList<ReceivedWorkFlow> receivedWorkFlowArray = receiveResponseData.getReceivedWorkFlowArray();
                if (receivedWorkFlowArray != null && receivedWorkFlowArray.size() > 0) {
                    sendBroadCast("ACTION_RECEIVE_SAVE_WORKFLOW_START");
                    workFlowAO.begin();
                    try {

                        for (ReceivedWorkFlow receivedWorkFlow : receivedWorkFlowArray) {
                            SyncWorkFlow syncWorkFlow = new SyncWorkFlow(receivedWorkFlow);
                            // Each workflow is applied with this round's latestReqtime inside a
                            // single transaction on workFlowAO.
                            syncWorkFlow.dealWorkFlow(workFlowAO, receiveResponseData.getLatestReqtime());
                        }
                        workFlowAO.commit();
                    } catch (Exception e) {
                        throw e;
                    } finally {
                        workFlowAO.end();
                        workFlowAO.cleanup();

                        sendBroadCast("ACTION_RECEIVE_SAVE_WORKFLOW_END");
                    }
                }

                Log.d("MessageReceiveResponseHandler", "保存workflow结束");

                //保存workflowEvent
                Log.d("MessageReceiveResponseHandler", "保存workflowevent开始");
                // This ContactAO is shared by the workflow event batch and the department-session
                // step below.
                ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
                LinkedList<ReceivedWorkFlowEvent> workFlowEventDataArray = receiveResponseData.getWorkFlowEventDataArray();
                if (workFlowEventDataArray != null && workFlowEventDataArray.size() > 0) {
                    sendBroadCast("ACTION_RECEIVE_SAVE_WORKFLOW_EVENT_START");
                    // The whole event list is processed in one batch with latestReqtime and the
                    // three AOs. No begin or commit is issued around this call here.
                    SyncWorkflowEventBatch syncWorkflowBatch = new SyncWorkflowEventBatch(workFlowEventDataArray, receiveResponseData.getLatestReqtime());
                    syncWorkflowBatch.dealWorkflowEvents(workFlowAO, messageAO, contactAO);
                    sendBroadCast("ACTION_RECEIVE_SAVE_WORKFLOW_EVENT_END");
                }
                Log.d("MessageReceiveResponseHandler", "保存workflowevent结束");

                //保存message相关信息
                MessageModel messagemodel = receiveResponseData.getMessagemodel();
                if (messagemodel != null) {
                    sendBroadCast("ACTION_RECEIVE_SAVE_MSG_START");
                    SyncMessage syncMessage = new SyncMessage();
                    // saveMessageData's return value becomes this method's result, replacing the
                    // Long.MAX_VALUE default.
                    result = syncMessage.saveMessageData(messagemodel, receiveResponseData.getLatestReqtime(), messageAO);

                    sendBroadCast("ACTION_RECEIVE_SAVE_MSG_END");
                }
                Log.d("MessageReceiveResponseHandler", "保存message结束");
                //保存Columns
                LinkedList<AppColumn> appColumns = receiveResponseData.getAppColumns();
                // Columns with opCode 2 are deleted and their ids queued. Every other opCode saves
                // the column and creates or updates a matching session. For example, column 55
                // with opCode 2 queues "55". The column writes share one transaction, and there is
                // no catch, so a failure still runs the finally block and then propagates.
                if (appColumns != null) {
                    List<String> needDeleteSessionIds = new ArrayList<String>();
                    AppColumnAO appColumnAO = new AppColumnAO(ProviderFactory.getConn());
                    appColumnAO.begin();
                    try {
                    for (int i = 0; i < appColumns.size(); i++) {
                        AppColumn appColumn = appColumns.get(i);


                        if (appColumn.getOpCode() == 2) {
                            appColumnAO.deleteAppColumnById(appColumn.getId());
                            needDeleteSessionIds.add(appColumn.getId() + "");
                        } else {
                            appColumnAO.saveAppColumn(appColumn);

                            saveColumnAsSession(appColumn);
                        }


                    }
                    appColumnAO.commit();
                    } finally {
                        appColumnAO.end();
                        appColumnAO.cleanup();
                    }

                    // Sessions of deleted columns are removed only after the column transaction
                    // has ended, and outside it.
                    for (String sid : needDeleteSessionIds) {
                        messageAO.deleteColumnSessionBySid(sid);

                    }
                }


                //保存Apps
                Log.d("MessageReceiveResponseHandler", "保存apps开始");
                LinkedList<AppGetResponseData> appDataList = receiveResponseData.getAppDataList();

                if (appDataList != null && appDataList.size() > 0) {
                    sendBroadCast("ACTION_RECEIVE_SAVE_PUBLICATION_START");
                    SyncApps syncApps = new SyncApps();

                    // The apps are stored by SyncApps, which is given latestReqtime along with the
                    // list.
                    syncApps.dealAppData(appDataList, receiveResponseData.getLatestReqtime());
                    sendBroadCast("ACTION_RECEIVE_SAVE_PUBLICATION_END");
                }

                Log.d("MessageReceiveResponseHandler", "保存apps结束");

                //保存salary相关信息
                if (receiveResponseData.getSalary() != null && receiveResponseData.getSalary().size() > 0) {
                    sendBroadCast("ACTION_RECEIVE_SAVE_SALARY_START");

                    SyncSalary syncSalary = new SyncSalary();
                    // Salary records are saved through SyncSalary, which also receives
                    // latestReqtime.
                    syncSalary.saveSalary(receiveResponseData.getSalary(), receiveResponseData.getLatestReqtime());
                    sendBroadCast("ACTION_RECEIVE_SAVE_SALARY_END");
                }

                //保存免打扰模式
                if (receiveResponseData.getDontDisturb() != null && lastReceiveTimestamp == 0) {
                    // The server's do-not-disturb settings are imported only before the first
                    // completed round, so later rounds never overwrite local changes. open 0
                    // removes the three stored keys, and open 1 stores the segment flag and the
                    // start and end times. Any other value leaves the keys as they are but still
                    // saves the session ids.
                    sendBroadCast("ACTION_RECEIVE_SAVE_DONOT_DISTURB_START");
                    DisturbSetData disturb = receiveResponseData.getDontDisturb();
                    if (disturb.getOpen() == 0) {
                        regProvider.remove("setting_disturb_segment");
                        regProvider.remove("dsturb_end");
                        regProvider.remove("disturb_start");
                    } else if (disturb.getOpen() == 1) {
                        regProvider.setLong("setting_disturb_segment", 1L);
                        regProvider.setString("dsturb_end", disturb.getEnd());
                        regProvider.setString("disturb_start", disturb.getStart());
                    }
                    LinkedList<Long> sids = receiveResponseData.getDontDisturb().getSids();
                    if (sids != null && sids.size() > 0) {
                        Iterator<Long> iter = sids.iterator();
                        while (iter.hasNext()) {
                            SessionNoPush sessionNoPush = new SessionNoPush();
                            // Each session id from the setting is stored as a SessionNoPush record
                            // through messageAO.
                            sessionNoPush.setSid(String.valueOf(iter.next()));
                            messageAO.saveSessionNoPush(sessionNoPush);
                        }
                    }
                    sendBroadCast("ACTION_RECEIVE_SAVE_DONOT_DISTRUB_END");
                }
                //保存邀请加入企业
                if (receiveResponseData.getNewOffers() != null && receiveResponseData.getNewOffers().size() > 0) {
                    // The whole parsed data object is passed along so saveNeedJoinCorps can use
                    // its latestReqtime.
                    saveNeedJoinCorps(receiveResponseData.getNewOffers(), receiveResponseData);
                }
                if (tGroupList != null) {
                    for (Long groupId : tGroupList) {

                        // Department sessions use the group id offset by 40000000000 as their sid.
                        // For example, group 123 gives sid "40000000123" with session type 9.
                        String tSid = String.valueOf(groupId + 40000000000L);

                        Session session = messageAO.getSessionBySidAndSessionType(tSid, 9);


                        Group group = contactAO.getGroup(groupId + "");
                        int staffCount = contactAO.getCountOfStaffInGroup(group.getCorpId(), groupId + "");
                        // A session and an opening message are created only if no type-9 session
                        // exists yet and the group holds more than one staff member, so a repeated
                        // round does not duplicate them.
                        if (session == null && staffCount > 1) {

                            Corp corp = contactAO.getSingleCorp(group.getCorpId());
                            String msgContent = "您已加入该部门,可以进行部门聊天.";
                            long timestamp = System.currentTimeMillis();
                            Session session1;
                            session1 = new Session();
                            session1.setSid(tSid);
                            session1.setTitle(corp.getCorpName() + "/" + group.getName());
                            session1.setSessionType(9);
                            session1.setLastContent(msgContent);
                            session1.setCorpId(corp.getCorpId());
                            session1.setLastMsgType(51);
                            session1.setLastTimestamp(timestamp);
                            messageAO.saveSession(session1);
                            // The current time in milliseconds serves as both uuid and suuid of
                            // the generated message, and as the session's last timestamp.
                            String uuid = timestamp + "";
                            ChatMessage message = new ChatMessage();
                            message.setCorpId(corp.getCorpId());
                            message.setSid(tSid);
                            message.setMsgType(11);
                            message.setContent(msgContent);
                            message.setTimestamp(timestamp);
                            message.setUuid(uuid);
                            message.setSuuid(uuid);
                            messageAO.saveMessage(message);

                        }
                    }
                }
                LinkedList<SystemMail> mails = receiveResponseData.getMails();
                if (mails != null && mails.size() > 0) {
                    // Mails are saved with this response's latestReqtime, so any mail created
                    // before it is stored as already read.
                    saveSystemMails(mails, receiveResponseData.getLatestReqtime());
                }

                //保存订阅事件
                LinkedList<ReceivedWorkflowObserverEvent> workflowObserverEvents = receiveResponseData.getWorkflowObserverEvent();
                if (workflowObserverEvents != null && workflowObserverEvents.size() > 0) {
                    for (ReceivedWorkflowObserverEvent event : workflowObserverEvents) {
                        //保存订阅
                        if (event.getEventType() == ReceivedWorkflowObserverEvent.OBSERVER_EVENT_TYPE_ADD) {
                            // An ADD event marks the workflow as observed and a DELETE event
                            // clears the mark. Events are applied in list order, so a later event
                            // for the same workflow wins.
                            workFlowAO.setIsObserver(event.getWfId());
                        }
                        //取消订阅
                        if (event.getEventType() == ReceivedWorkflowObserverEvent.OBSERVER_EVENT_TYPE_DELETE) {
                            workFlowAO.setIsNotObserver(event.getWfId());
                        }
                    }
                }

                //保存工作台

                DynamicPanelsAO dynamicPanelsAO = new DynamicPanelsAO(ProviderFactory.getConn());
                // The current user's id lets updates submitted by the user themselves be ignored
                // when marking panels unread.
                String myId = regProvider.getString("uid");
                LinkedList<PanelSendCount> panelSendCounts = receiveResponseData.getPanelSendCounts();
                if (panelSendCounts != null && panelSendCounts.size() > 0) {
                    HashMap<Long, LinkedList<String>> delCorpsMap = new HashMap<Long, LinkedList<String>>();
                    for (PanelSendCount sendCount : panelSendCounts) {
                        long panelId = sendCount.getPanelId();

                        // Each panel has a type-10 session whose sid is the panel id. A missing
                        // session is created with the panel's latest data timestamp. An existing
                        // session with isSticky -1 is reset to 0.
                        Session panelSession = messageAO.getSessionBySidAndSessionType(panelId + "", 10);
                        if (panelSession == null) {
                            panelSession = new Session();
                            panelSession.setSid(panelId + "");
                            panelSession.setSessionType(10);
                            panelSession.setLastMsgType(51);
                            panelSession.setLastTimestamp(sendCount.getLatestDataTimestamp());
                            messageAO.saveSession(panelSession);
                        } else {
                            if (panelSession.getIsSticky() == -1) {
                                messageAO.updateSessionSticky(panelSession.getSid(), panelSession.getCorpId(), 0);
                            }
                        }
                        LinkedList<String> delCorps = sendCount.getpUCorpIds();
                        if (delCorps != null && delCorps.size() > 0) {
                            // The corp ids in pUCorpIds are copied into the map under this panel,
                            // and their stored dynamic panels are deleted right away.
                            LinkedList<String> uCorps = new LinkedList<>(delCorps);
                            delCorpsMap.put(panelId, uCorps);

                            for (String corpId : uCorps) {
                                dynamicPanelsAO.deleteDynamicPanelsByPanelIdAndCorpId(panelId, corpId);
                            }

                        }
                        if (sendCount.getSubmitUpdateCorps() != null && sendCount.getSubmitUpdateCorps().size() > 0) {
                            for (String corpId : sendCount.getSubmitUpdateCorps()) {
                                String staffId = sendCount.getOperator();
                                // Only updates made by another operator count. Such an update sets
                                // the session's new-message count to 1, marks the panel unread for
                                // corps that have any stored panels, and adds corps lacking this
                                // panel to the map without duplicates. For example, panel 9 with
                                // pUCorpIds ["a"] and an update from corp "b" that has no stored
                                // panel gives {9: ["a", "b"]}.
                                if (!TextUtils.isEmpty(staffId) && !staffId.equals(myId)) {
                                    //设置NewMessageCount
                                    messageAO.updateSessionNewMessageCountBySidAndSessionType(panelSession.getSid(), 1, 10);

                                    if (dynamicPanelsAO.getAllDynamicPanelsByCorpId(corpId).size() > 0) {
                                        //设置panel的read状态
                                        dynamicPanelsAO.updateDynamicPanelReadState(corpId, panelId, 0);
                                    }
                                    //找出数据库中没有的corpId
                                    if (dynamicPanelsAO.getDynamicPanelByCorpId(panelId, corpId) == null) {
                                        LinkedList<String> corpIds = delCorpsMap.get(panelId);
                                        if (corpIds == null) {
                                            corpIds = new LinkedList<>();
                                        }
                                        if (!corpIds.contains(corpId)) {
                                            corpIds.add(corpId);
                                        }
                                        delCorpsMap.put(panelId, corpIds);
                                    }

                                }
                            }
                        }
                        //设置最后更新时间戳
                        if (panelSession.getLastTimestamp() < sendCount.getLatestDataTimestamp()) {
                            // The session timestamp only moves forward. A newly created session
                            // already holds latestDataTimestamp, so it is not updated again.
                            messageAO.updateSessionTimestamp(sendCount.getLatestDataTimestamp(), panelId + "", 10);
                        }
                        //保存摘要
                        messageAO.updateSessionContent(panelId + "", sendCount.getSummary(), 10);
                    }
                    // The map is stored as JSON only when non-empty, so an earlier
                    // "dp_need_delete_corps" value stays in place when this round produced none.
                    if (delCorpsMap.size() > 0) {
                        Type delCorpsType = new TypeToken<HashMap<Long, LinkedList<String>>>() {
                        }.getType();
                        String delCorpsJson = ProviderFactory.getGson().toJson(delCorpsMap, delCorpsType);
                        regProvider.setString("dp_need_delete_corps", delCorpsJson);
                    }

                }
                // The panel module sync is started and the dynamic start timestamp is set to
                // today's start on every round, even when no panel data arrived.
                Tools.startServiceByAction("sync_panel_module_key");
                regProvider.setLong("dynamic_start_timestamp", MyDateUtils.getTodayStartTimestamp());


                savePids(receiveResponseData.getpIds());
                long reReceive = receiveResponseData.getReReceive();
                // The server's reReceive bits and the "init" bits are ORed into one word. For
                // example, reReceive 0 with init 0x20 stores 0x20, and the next round's initData
                // then deletes all corps before saving.
                reReceive = reReceive | receiveResponseData.getInit();


                // The progress timestamps are written only after every section has saved. An
                // exception earlier in this method leaves the previous values in place.
                regProvider.setLong("lastReceiveMessage", receiveResponseData.getTimestamp());
                regProvider.setLong("lastReqTimestamp", receiveResponseData.getLatestReqtime());
                regProvider.setLong("lastReceiveMessageInit", reReceive);
                if (reReceive > 0) {
                    // With bit 0x1000000 set, circle data is reset now and, because the same bit
                    // is stored above, reset again by the next round's initData. Any non-zero word
                    // also requests an immediate message sync.
                    if ((reReceive & 0x1000000L) > 0) {
                        resetCircle();
                    }
                    Tools.startServiceByAction(SyncService.SYNC_MESSAGE_NOW);
                }

            }
            return result;
        } catch (Exception e) {
            Log.e("saveReceiveData :", e.toString());
            throw e;
        }

    }

    /**
     * Clears all circle tables and the content cache. It then removes the per-corp
     * "<corpId>_lastCircleMessageSyncTimestamp" keys for the corps stored at call time, plus three
     * global circle keys. In initData it runs after any corp deletion requested by bit 0x20.
     */
    public void resetCircle() {
        CircleAO circleAO = new CircleAO(ProviderFactory.getConn());
        circleAO.clearCircleAllData();
        ContentCacheAO contentCacheAO = new ContentCacheAO(ProviderFactory.getConn());
        contentCacheAO.deleteAllContentCache();
        ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
        RegProvider regProvider = ProviderFactory.getRegProvider();
        List<Corp> corpList = contactAO.getCorpList();
        for (Corp corp : corpList) {
            regProvider.remove(corp.getCorpId() + "_lastCircleMessageSyncTimestamp");
        }
        regProvider.remove("lastCircleMessageSyncPostId");
        regProvider.remove("lastCircleGetNewTimestamp");
        regProvider.remove("circle_comment_content_temp");
    }

    /**
     * Applies the wipe flags left by the previous round. 0x80 deletes workflow modules, 0x20
     * deletes corps, 0x40 deletes staff and group relations, 0x10 deletes workflows, 0x100 deletes
     * app info, 0x400000 deletes dynamic panels and their sessions, 0x800000 deletes work-log
     * modules, and 0x4000000 or 0x1000000 resets the circle. For example, a stored value of 0x60
     * deletes corps, staff and relations.
     */
    private void initData() {
        RegProvider regProvider = ProviderFactory.getRegProvider(ProviderFactory.getApplicationContext());
        long init = regProvider.getLong("lastReceiveMessageInit", 0L);
        if ((init & 0x80L) == 0x80L) {
            WorkFlowAO workFlowAO = new WorkFlowAO(ProviderFactory.getConn());
            workFlowAO.deleteWorkFlowModule();
        }
        ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
        if ((init & 0x20L) == 0x20L) {
            contactAO.deleteCorp();
        }
        if ((init & 0x40L) == 0x40L) {
            contactAO.deleteStaff();
            contactAO.deleteCorpGroupStaffRelation();
        }
        if ((init & 0x10L) == 0x10L) {
            WorkFlowAO workFlowAO = new WorkFlowAO(ProviderFactory.getConn());
            workFlowAO.deleteAllWorkflow();
        }
        if ((init & 0x100L) == 0x100L) {
            AppAO appAO = new AppAO(ProviderFactory.getConn());
            appAO.deleteAllAppInfo();
        }
        if ((init & 0x400000L) == 0x400000L) {
            DynamicPanelsAO dynamicPanelsAO = new DynamicPanelsAO(ProviderFactory.getConn());
            // The panels are listed before they are deleted, because their ids are needed
            // afterwards to remove the matching type-10 sessions.
            List<DynamicPanels> allPanels = dynamicPanelsAO.getAllPanels();
            dynamicPanelsAO.deleteAllDynamicPanel();
            MessageAO messageAO = new MessageAO(ProviderFactory.getConn());
            for (DynamicPanels dynamicPanels : allPanels) {
                messageAO.deleteSessionBySidAndSessionType(dynamicPanels.getPanelId() + "", 10);
            }
        }
        if ((init & 0x800000L) == 0x800000L) {
            DynamicPanelsAO dynamicPanelsAO = new DynamicPanelsAO(ProviderFactory.getConn());
            dynamicPanelsAO.deleteAllWorkLogModule();
        }

        if ((init & 0x4000000L) == 0x4000000L || (init & 0x1000000L) == 0x1000000L) {
            resetCircle();
        }
        // The flags are cleared as soon as they are applied. A wipe therefore runs at most once,
        // even if the save that follows fails.
        regProvider.setLong("lastReceiveMessageInit", 0L);
    }

    // 本地已有内容的云圈消息不被覆盖
    private void savePids(LinkedList<CircleBasicMessage> pids) {
        // Null or empty input saves nothing. Circle ids without a stored message, or whose stored
        // message has empty content, are saved as basic records.
        if (pids != null && pids.size() != 0) {
            CircleAO circleAO = new CircleAO(ProviderFactory.getConn());
            for (CircleBasicMessage circleBasicMessage : pids) {
                CircleMessage oldCircleMessage = circleAO.getCircleMessage(circleBasicMessage.id);
                if (oldCircleMessage != null && !TextUtils.isEmpty(oldCircleMessage.getContent())) {
                    continue;
                }
                circleAO.saveCircleBasicMessage(circleBasicMessage);
            }
        }
    }

    /**
     * Builds a session whose sid is the column id. The three fixed negative ids map to session
     * types 2, 3 and 5 with corpId "-1". Every other column gets type 6, with its new-message
     * count set to the number of stored app infos for that corp and column. For example, id
     * -10000000002 becomes type 3.
     */
    private void saveColumnAsSession(AppColumn tColumn) {
        MessageAO messageAO = new MessageAO(ProviderFactory.getConn());
        long tColumnId = tColumn.getId();
        AppAO appAO = new AppAO(ProviderFactory.getConn());
        Session session = new Session();
        session.setSid(String.valueOf(tColumnId));
        session.setCorpId(tColumn.getCorpId());
        session.setIsSticky(0);
        if (tColumnId == Long.parseLong("-10000000001")) {
            session.setSessionType(2);
            session.setCorpId("-1");
        } else if (tColumnId == Long.parseLong("-10000000002")) {
            session.setSessionType(3);
            session.setCorpId("-1");
        } else if (tColumnId == Long.parseLong("-10000000003")) {
            session.setSessionType(5);
            session.setCorpId("-1");
        } else {
            session.setSessionType(6);
            int count = appAO.getAppInfoCountByCorpIdAndColumnId(tColumn.getCorpId(), tColumnId);
            session.setNewMsgCount(count);
        }
        session.setLastMsgType(51);
        session.setSessionStatus(0);
        session.setTitle(tColumn.getTitle());
        session.setLastTimestamp(tColumn.getTimestamp());
        // The lookup uses the mapped session type. A matching existing session passes on its
        // sticky setting, so re-saving a column keeps the user's pin.
        Session oldSession = messageAO.getSessionBySidAndSessionType(session.getSid(), session.getSessionType());
        if (oldSession != null && !TextUtils.isEmpty(oldSession.getSid())) {
            session.setIsSticky(oldSession.getIsSticky());
        }
        messageAO.saveSession(session);
    }

    /**
     * Applies join offers to the pending-corp table, then publishes a synthetic app item into
     * column -10000000001 through SyncApps with this round's latestReqtime.
     */
    private void saveNeedJoinCorps(LinkedList<Corp> needJoinCorps, MessageReceiveResponseData receiveResponseData) {

        ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
        for (Corp corp : needJoinCorps) {
            //1为邀请加入,2为删除
            if (corp.getOpCode() == 1) {
                contactAO.saveNeedJoinCorp(corp);
            }
            if (corp.getOpCode() == 2) {
                contactAO.deleteNeedJoinCorp(corp.getCorpId());
            }


        }

        //处理未读消息
        AppGetResponseData appGetResponseData = new AppGetResponseData();
        appGetResponseData.setCorpId("-2");
        appGetResponseData.setGuid("-1");
        appGetResponseData.setType(21);
        appGetResponseData.setUrl("-1");
        appGetResponseData.setCount(0);
        appGetResponseData.setSendtime(System.currentTimeMillis());
        appGetResponseData.setColumnId(-10000000001L);
        appGetResponseData.setSender("-1");
        appGetResponseData.setOpCode(1);
        appGetResponseData.setAttachments(null);
        PublishInfo content = new PublishInfo();
        content.setContext("");
        content.setTitle("邀请加入");
        content.setIndex(0);
        content.setType("1");
        content.setImg("");
        // The item reflects the whole pending table after this batch, not just this batch. If any
        // pending corps remain, it keeps opCode 1 and its context text is set. If none remain,
        // opCode 2 is sent.
        List<Corp> needJoinTempCorps = contactAO.getAllNeedJoinCorp();
        if (needJoinTempCorps.size() > 0) {
            content.setContext("需要您亲自确认");
        } else {
            appGetResponseData.setOpCode(2);

        }

        appGetResponseData.setContent(content);
        AppColumnAO appColumnAO = new AppColumnAO(ProviderFactory.getConn());
        List<AppColumn> appColumns = appColumnAO.getAllAppColumns();
        // If no app columns are stored at all, column -10000000001 is created first and mapped to
        // a type-2 session, so the synthetic item has a column and session to land in.
        if (appColumns == null || appColumns.size()==0) {
            AppColumn appColumn = new AppColumn();
            appColumn.setCorpId("-2");
            appColumn.setId(Long.parseLong("-10000000001"));
            appColumn.setTitle("公告栏");
            appColumn.setIsSticky(1);
            appColumn.setLogo("http://cdn.notice-host.example/imgcdn/column/notice.png");
            appColumn.setTimestamp(System.currentTimeMillis());
            appColumnAO.saveAppColumn(appColumn);
            saveColumnAsSession(appColumn);
        }
        SyncApps syncApps = new SyncApps();
        LinkedList<AppGetResponseData> appDataList = new LinkedList<AppGetResponseData>();
        appDataList.add(appGetResponseData);
        syncApps.dealAppData(appDataList, receiveResponseData.getLatestReqtime());

    }

    /**
     * Mails created before lastReqTimestamp are marked read before saving. For example, with a
     * value of 1000, a mail created at 999 is marked read, while one created at 1000 keeps the
     * read state it arrived with.
     */
    public void saveSystemMails(List<SystemMail> mails, long lastReqTimestamp) {
        SystemMailAO mailAO = new SystemMailAO(ProviderFactory.getConn());
        for (SystemMail mail : mails) {
            if (mail.getCreatetime() < lastReqTimestamp) {
                mail.setIsRead(1);//已读
            }
            mailAO.saveSystemMail(mail);
        }
    }
}
