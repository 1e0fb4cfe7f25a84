/*
 * Handles the circle sync reply: the body is parsed as a JSON tree, and on code 0 the data member
 * is serialized back to text and mapped into CircleGetNewSyncResponse. saveDate then stores, for
 * each corp entry, its new-post marker and each new-message tip, tagging them with that entry's
 * corpId, and finally records the reply's timestamp under lastCircleGetNewTimestamp. Any exception
 * is caught and logged, and the method then returns null.
 */
package com.minevex.qiwei.http.handlers;

import android.content.Context;
import android.util.Log;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.database.Circle.CircleNewMsgTip;
import com.minevex.qiwei.database.Circle.CircleNewPost;
import com.minevex.qiwei.database.CircleAO;
import com.minevex.qiwei.http.models.CircleGetNewSyncResponse;
import com.minevex.qiwei.http.models.HttpResponse;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedList;

/**
 * 同步朋友圈消息 返回数据处理
 */
public class CircleGetNewHandler extends QiWeiHttpResponseHandler {
    private final Context context;
    public CircleGetNewHandler(int httpType,HttpResponseHandlerListener listner,Context context) {
        super(httpType,listner);
        this.context = context;
    }
    @Override
    protected HttpResponse doExecute(String pResponseContent) {
        super.doExecute(pResponseContent);
        HttpResponse httpResponse = null;
        try {
            JsonParser jsonParser = new JsonParser(); //创建json解析器
            JsonElement jsonEl = jsonParser.parse(pResponseContent); //创建jsonEl对象
            // 转化为jsonObject对象，
            JsonObject jsonObj_data = jsonEl.getAsJsonObject();
            int code = jsonObj_data.get("code").getAsInt();
            jsonEl = jsonObj_data.get("data");
            // The data member is re-serialized so analysisData can map it with the shared Gson; a
            // missing data member becomes the text null.
            String strData = ProviderFactory.getGson().toJson(jsonEl);
            // Saving happens only on code 0; other codes return just the code.
            if (code == 0) {
                dealData(strData);
            }

            httpResponse = new HttpResponse(code);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return httpResponse;
    }

    private void dealData(String responseContent){
        // If data was JSON null, Gson returns null here and saveDate writes nothing, not even the
        // timestamp.
        CircleGetNewSyncResponse circleGetNewSyncResponse = analysisData(responseContent);
        saveDate(circleGetNewSyncResponse);
    }
    /**
     * 保存数据
     */
    private boolean saveDate(CircleGetNewSyncResponse circleGetNewSyncResponse){
        boolean result = false;
        if(circleGetNewSyncResponse != null){
            CircleAO circleAO = new CircleAO(ProviderFactory.getConn());
            // Each entry belongs to one corp; a null newPost or newMsg list is skipped for that
            // entry.
            LinkedList<CircleGetNewSyncResponse.Circle_GetNew_Latest> list = circleGetNewSyncResponse.getLatest();

            for (CircleGetNewSyncResponse.Circle_GetNew_Latest circle_GetNew_Latest : list) {
                //cricle list new msg tip
                CircleNewPost circleNewPost = circle_GetNew_Latest.getNewPost();
                if (circleNewPost != null){
                    // The corpId is copied from the entry so the saved row carries that entry's
                    // corp.
                    circleNewPost.setCorpId(circle_GetNew_Latest.getCorpId());
                    circleAO.saveCircleNewMsg(circleNewPost);
                }
                //朋友圈 新消息提醒
                LinkedList<CircleNewMsgTip> msgTipList = circle_GetNew_Latest.getNewMsg();
                if(null != msgTipList){
                    for(CircleNewMsgTip circleNewMsgTip:msgTipList){
                        circleNewMsgTip.setCorpId(circle_GetNew_Latest.getCorpId());
                        circleAO.saveCircleNewMsgTip(circleNewMsgTip);
                    }
                }
            }
            //保存 circle 最新时间戳
            RegProvider regProvider = ProviderFactory.getRegProvider(ProviderFactory.getApplicationContext());
            regProvider.setLong("lastCircleGetNewTimestamp", circleGetNewSyncResponse.getTimestamp());
        }
        return result;
    }


    /**
     * 解晰数据
     */
    private CircleGetNewSyncResponse analysisData(String responseData){
        Log.i("analysisData",responseData);
        CircleGetNewSyncResponse circleGetNewSyncResponse = null;
        circleGetNewSyncResponse = ProviderFactory.getGson().fromJson(responseData,CircleGetNewSyncResponse.class);
        return circleGetNewSyncResponse;
    }
}
