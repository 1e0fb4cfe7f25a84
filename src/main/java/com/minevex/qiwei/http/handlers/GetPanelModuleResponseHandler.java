/*
 * Turns a panel-module reply into local database changes. Each entry of data.dynamicPanels becomes
 * a DynamicPanels row plus a type-10 message session, and each entry of data.dynamicModule becomes
 * a WorkLogModule. An entry with opCode 1 is saved and any other opCode is deleted, and the
 * matching sessions are then created, updated or removed to follow those changes. The order is
 * fixed: panels are parsed and their sessions touched, then panels are stored or deleted, then
 * sessions are reconciled, then modules are applied. A non-zero reply code stops before any write.
 */
package com.minevex.qiwei.http.handlers;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.database.DynamicPanelsAO;
import com.minevex.qiwei.database.MessageAO;
import com.minevex.qiwei.database.dynamicpanels.DynamicPanels;
import com.minevex.qiwei.database.dynamicpanels.WorkLogModule;
import com.minevex.qiwei.database.message.Session;
import com.minevex.qiwei.http.models.GetPanelDataResponse;
import com.minevex.qiwei.http.models.HttpResponse;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class GetPanelModuleResponseHandler extends QiWeiHttpResponseHandler {

    public GetPanelModuleResponseHandler(int httpType,
            HttpResponseHandlerListener listener) {
        super(httpType, listener);
    }

    /**
     * JsonParser throws on text that is not a JSON object, and a missing code field makes get
     * return null so getAsInt throws, so a malformed reply fails before anything is written.
     */
    @Override
    protected HttpResponse doExecute(String responseContent) {
        HttpResponse httpResponse;
        GetPanelDataResponse response = new GetPanelDataResponse();
        JsonParser jsonParser = new JsonParser();
        JsonObject jsonObject = jsonParser.parse(responseContent).getAsJsonObject();
        response.setCode(jsonObject.get("code").getAsInt());
        // Any non-zero code is returned as is with nothing written; for example, code 5 gives
        // HttpResponse(5).
        if (response.getCode() != 0) {
            httpResponse = new HttpResponse(response.getCode());
            return httpResponse;
        }
        // Both access objects use the connection from ProviderFactory for every read and write
        // below.
        DynamicPanelsAO dynamicPanelsAO = new DynamicPanelsAO(ProviderFactory.getConn());
        MessageAO messageAO = new MessageAO(ProviderFactory.getConn());
        //解析data
        JsonObject panelModuleObject = jsonObject.get("data").getAsJsonObject();
        //解析dynamicPanels应用工作圈
        JsonElement dynamicPanelElement = panelModuleObject.get("dynamicPanels");
        List<DynamicPanels> panelsList = new ArrayList<>();

        // A missing or non-array dynamicPanels leaves panelsList empty, so the panel and session
        // steps below do nothing. Elements are cast to JsonObject, so a non-object element throws
        // ClassCastException.
        if (dynamicPanelElement != null && dynamicPanelElement.isJsonArray()) {
            JsonArray panelArray = dynamicPanelElement.getAsJsonArray();
            Iterator<JsonElement> iter = panelArray.iterator();
            while (iter.hasNext()) {
                JsonObject panelObject = (JsonObject) iter.next();
                DynamicPanels tDynamicPanel = new DynamicPanels();
                // panelId, corpId, title, logoUrl, firstPageUrl, detailMenus, detailUrl,
                // needOperation, firstPageParams, detailParams and opCode are required: an absent
                // key gives null from get and the next call on it throws.
                tDynamicPanel.setPanelId(panelObject.get("panelId").getAsLong());
                tDynamicPanel.setCorpId(panelObject.get("corpId").getAsString());
                tDynamicPanel.setTitle(panelObject.get("title").getAsString());
                tDynamicPanel.setLogoUrl(panelObject.get("logoUrl").getAsString());

                // For firstPageMenus, actions, statisticians and submitExtra, an absent key makes
                // toString throw on null. The catch then stores an empty JSON array, or an empty
                // object for submitExtra; present values are kept as raw JSON text.
                try{
                    tDynamicPanel.setFirstPageMenus(panelObject.get("firstPageMenus").toString());
                }catch (Exception e){
                    tDynamicPanel.setFirstPageMenus("[]");
                }
                tDynamicPanel.setFirstPageUrl(panelObject.get("firstPageUrl")
                        .getAsString());
                tDynamicPanel.setDetailMenus(panelObject.get("detailMenus").toString());
                tDynamicPanel.setDetailUrl(panelObject.get("detailUrl").getAsString());
                try{
                    tDynamicPanel.setActions(panelObject.get("actions").toString());
                }catch (Exception e){
                    tDynamicPanel.setActions("[]");
                }
                tDynamicPanel.setNeedOperation(panelObject.get("needOperation")
                        .toString());
                tDynamicPanel.setFirstPageParams(panelObject.get("firstPageParams")
                        .toString());
                tDynamicPanel.setDetailParams(panelObject.get("detailParams").toString());
                try{
                    tDynamicPanel.setStatisticians(panelObject.get("statisticians").toString());
                }catch (Exception e){
                    tDynamicPanel.setStatisticians("[]");
                }
                try{
                    tDynamicPanel.setSubmitExtra(panelObject.get("submitExtra").toString());
                }catch (Exception e){
                    tDynamicPanel.setSubmitExtra("{}");
                }
                tDynamicPanel.setOpCode(panelObject.get("opCode").getAsInt());
                panelsList.add(tDynamicPanel);

                // A session keyed by the panel id as text with type 10 is created if none exists.
                // It then gets the panel's title and logo URL, with -1 and empty values passed for
                // the other fields; this runs for every panel whatever its opCode.
                Session panelSession = messageAO.getSessionBySidAndSessionType(tDynamicPanel.getPanelId() + "", 10);
                if (panelSession == null) {
                    panelSession = new Session();
                    panelSession.setSid(tDynamicPanel.getPanelId() + "");
                    panelSession.setSessionType(10);
                    panelSession.setLastMsgType(51);
                    panelSession.setLastTimestamp(System.currentTimeMillis());
                    messageAO.saveSession(panelSession);
                }
                messageAO.updateSession(panelSession.getSid(), -1, -1, "", tDynamicPanel.getTitle(), -1L, -1, -1, tDynamicPanel.getLogoUrl());
            }
        }

        final List<DynamicPanels> needAddSessionPanels = new ArrayList<>();
        final List<Long> needDeleteSessionPanels = new ArrayList<>();
        // opCode 1 stores the panel and queues it for session creation; any other value deletes it
        // and queues its id for session cleanup.
        if (panelsList.size() > 0) {
            for (DynamicPanels panel : panelsList) {
                if (panel.getOpCode() == 1) {
                    dynamicPanelsAO.saveDynamicPanels(panel);
                    needAddSessionPanels.add(panel);
                } else {
                    dynamicPanelsAO.deleteDynamicPanels(panel);
                    needDeleteSessionPanels.add(panel.getPanelId());
                }
            }
        }

        RegProvider regProvider = ProviderFactory.getRegProvider();
        regProvider.remove("dp_need_delete_corps");
        for (DynamicPanels panel : needAddSessionPanels) {
            Session session = messageAO.getSessionBySidAndSessionType(panel.getPanelId() + "", 10);
            // If no session is found, or it has no sid, a new type-10 session is saved from the
            // panel's title and logo; otherwise the existing session's corp id is set to an empty
            // string.
            if (session == null || session.getSid() == null) {
                //保存一条空的session
                Session tempSession = new Session();
                tempSession.setSid(panel.getPanelId() + "");
                tempSession.setTitle(panel.getTitle());
                tempSession.setSessionType(10);
                tempSession.setLogoUrl(panel.getLogoUrl());
                tempSession.setLastMsgType(51);
                messageAO.saveSession(tempSession);
            } else {
                messageAO.updateSessionCorpId(session.getSid(), "", 10);
            }
        }
        for (Long panelId : needDeleteSessionPanels) {
            List<DynamicPanels> tempPanels = dynamicPanelsAO.getAllPanelsByPanelId(panelId);
            // When no stored panel with this id remains after the deletes above, its type-10
            // session is deleted. If rows still share the id, the session is kept and its corp id
            // is set to an empty string.
            if (tempPanels.size() == 0) {
                messageAO.deleteSessionBySidAndSessionType(panelId + "", 10);
            } else {
                messageAO.updateSessionCorpId(panelId + "", "", 10);
            }
        }

        //解析dynamicModule工作log
        JsonElement workLogModuleElement = panelModuleObject.get("dynamicModule");
        LinkedList<WorkLogModule> modules = null;
        // Gson maps the whole dynamicModule array into a LinkedList of WorkLogModule; a missing or
        // non-array value leaves modules null and the module step is skipped.
        if (workLogModuleElement != null && workLogModuleElement.isJsonArray()) {
            modules = ProviderFactory.getGson()
                    .fromJson(
                            workLogModuleElement.getAsJsonArray(),
                            new TypeToken<LinkedList<WorkLogModule>>() {
                            }.getType());
        }
        if (modules != null && modules.size() > 0) {
            for (WorkLogModule module : modules) {
                // As with panels, opCode 1 saves the module and any other value deletes it.
                if (module.getOpCode() == 1) {
                    dynamicPanelsAO.saveWorkLogModule(module);
                } else {
                    dynamicPanelsAO.deleteWorkLogModule(module);
                }
            }
        }
        // Success is reported as HttpResponse(0L), which carries no parsed data.
        httpResponse = new HttpResponse(0L);
        return httpResponse;
    }

}
