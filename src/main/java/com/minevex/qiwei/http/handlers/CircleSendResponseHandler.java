/*
 * Handles the reply to sending a circle post: on code 0 the server returns the new post id in
 * "data", and a minimal CircleMessage is saved locally with that id, the corp id from the
 * originating request, type 2 and the uid stored in RegProvider. No content is copied from the
 * request. Parse or storage errors are printed and the method then returns null instead of a
 * response.
 */
package com.minevex.qiwei.http.handlers;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.database.Circle.CircleMessage;
import com.minevex.qiwei.database.CircleAO;
import com.minevex.qiwei.http.models.CircleSendRequest;
import com.minevex.qiwei.http.models.HttpResponse;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class CircleSendResponseHandler extends QiWeiHttpResponseHandler {

    /**
     * Kept from construction so the corp id of the sent post is still available when the reply
     * arrives.
     */
    private CircleSendRequest circleSendRequest;


    public CircleSendResponseHandler(int type, HttpResponseHandlerListener listener, CircleSendRequest circleSendRequest) {
        super(type, listener);
        this.circleSendRequest = circleSendRequest;
    }

    @Override
    protected HttpResponse doExecute(String result) {
        super.doExecute(result);

        HttpResponse qiWeiResponse = null;

        try {

            JsonParser parser = new JsonParser();
            JsonElement jsonEl = parser.parse(result);
            JsonObject jsonObj_data = jsonEl.getAsJsonObject();
            int code = jsonObj_data.get("code").getAsInt();
            if (code == 0) {
                long postId = jsonObj_data.get("data").getAsLong();
                CircleAO circleAO = new CircleAO(ProviderFactory.getConn());
                RegProvider reg = ProviderFactory.getRegProvider();
                CircleMessage circleMessage = new CircleMessage();
                circleMessage.setCorpId(circleSendRequest.getCorpId());
                circleMessage.setType(2);
                circleMessage.setId(postId);
                circleMessage.setUid(reg.getString("uid"));

                circleAO.saveCircle(circleMessage);
            }

            qiWeiResponse = new HttpResponse(code);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return qiWeiResponse;
    }

}
