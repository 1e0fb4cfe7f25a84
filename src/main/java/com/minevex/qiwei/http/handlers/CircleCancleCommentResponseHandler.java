/*
 * Handles the reply to cancelling a circle comment: the body is parsed as a JSON tree, and on code
 * 0 the comment whose id was given at construction is removed from the local circle table. Any
 * parse or field error is caught and logged, leaving the returned response null.
 */
package com.minevex.qiwei.http.handlers;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.database.CircleAO;
import com.minevex.qiwei.http.models.HttpResponse;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * 朋友圈取消评论 返回处理类
 */
public class CircleCancleCommentResponseHandler extends QiWeiHttpResponseHandler {
    /**
     * Local id of the comment to remove; values of 0 or below skip the delete.
     */
    private long commentId;
    public CircleCancleCommentResponseHandler(int httpType, HttpResponseHandlerListener listner, long commentId){
        super(httpType,listner);
        this.commentId = commentId;
    }
    @Override
    protected HttpResponse doExecute(String pResponseContent){
        super.doExecute(pResponseContent);
        HttpResponse httpResponse = null;
        try {
            JsonParser jsonParser = new JsonParser(); //创建json解析器
            JsonElement jsonEl = jsonParser.parse(pResponseContent); //创建jsonEl对象
            //转化为jsonObject对象，
            JsonObject jsonObj_data = jsonEl.getAsJsonObject();
            int code = jsonObj_data.get("code").getAsInt();
            //data 必须为数字，否则按解析失败处理
            jsonObj_data.get("data").getAsInt();
            if (code == 0) {
                deleteComment();
            }
            // Built only when parsing reaches here, so a non-zero code still returns a response
            // with that code.
            httpResponse = new HttpResponse(code);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return  httpResponse;
    }

    private void deleteComment(){
        CircleAO circleAO = new CircleAO(ProviderFactory.getConn());
        if (commentId > 0){
            circleAO.deleteCircleComment(commentId);
        }
    }
}
