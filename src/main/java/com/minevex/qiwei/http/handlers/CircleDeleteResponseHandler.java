/*
 * Handles the reply to deleting a circle post: on code 0, the post whose id was passed in is
 * deleted locally, and the code is returned in an HttpResponse. Malformed JSON or a missing code
 * field is caught, so the method returns null.
 */
package com.minevex.qiwei.http.handlers;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.database.CircleAO;
import com.minevex.qiwei.http.models.HttpResponse;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/**
 * 朋友圈删除 返回处理类
 */
public class CircleDeleteResponseHandler extends QiWeiHttpResponseHandler {
    /**
     * Id of the post to delete locally; deletePost ignores values of 0 or below.
     */
    private long deletedPostId;
    public CircleDeleteResponseHandler(int httpType, HttpResponseHandlerListener listner, long postId) {
        super(httpType, listner);
        deletedPostId = postId;
    }
    @Override
    protected HttpResponse doExecute(String pResponseContent) {
        super.doExecute(pResponseContent);
        HttpResponse httpResponse = null;
        try {
            JsonParser jsonParser = new JsonParser();    //创建json解析器
            JsonElement jsonEl = jsonParser.parse(pResponseContent);    //创建jsonEl对象
            //转化为jsonObject对象   ，
            int code = jsonEl.getAsJsonObject().get("code").getAsInt();
            // The local row goes only after the server confirms, so a failed request leaves the
            // post in place.
            if (code == 0) {
                deletePost();
            }
            httpResponse = new HttpResponse(code);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return httpResponse;
    }

    private void deletePost(){
        CircleAO circleAO = new CircleAO(ProviderFactory.getConn());
        if (deletedPostId > 0){
            circleAO.deleteCirclePost(deletedPostId);
        }
    }
}
