/*
 * Handles the reply to voting on the circle post identified by mPostId: on code 0 the vote state
 * in "data" replaces the vote part of that post's stored content. The stored content string is
 * parsed into CircleMessageContent, given the new vote, serialised back and written with
 * updateCircleContentByPostId. Content fields keep their values only as far as
 * CircleMessageContent maps them, because Gson drops unmapped JSON fields on this round trip.
 * Errors are printed and yield a null response.
 */
package com.minevex.qiwei.http.handlers;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.database.Circle.CircleMessage;
import com.minevex.qiwei.database.Circle.CircleMessageContent;
import com.minevex.qiwei.database.CircleAO;
import com.minevex.qiwei.http.models.HttpResponse;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class CircleVoteResponseHandler extends QiWeiHttpResponseHandler {

    private long mPostId;

    public CircleVoteResponseHandler(int type, HttpResponseHandlerListener listener, long postId) {
        super(type, listener);
        mPostId = postId;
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
                jsonEl = jsonObj_data.get("data");
                // The "data" element is written back to text and parsed again to bind it to the
                // vote type.
                String voteStr = ProviderFactory.getGson().toJson(jsonEl);
                CircleMessageContent.circleMessageContentVote vote =
                        ProviderFactory.getGson().fromJson(voteStr, CircleMessageContent.circleMessageContentVote.class);

                CircleAO circleAO = new CircleAO(ProviderFactory.getConn());
                CircleMessage post = circleAO.getCircleMessage(mPostId);
                Gson gson = ProviderFactory.getGson();

                CircleMessageContent circleMessageContent = gson.fromJson(post.getContent(), CircleMessageContent.class);
                // Gson returns null for null or empty content text, so a post without content gets
                // a new object that holds only the vote.
                if (circleMessageContent == null) {
                    circleMessageContent = new CircleMessageContent();
                }
                circleMessageContent.setVote(vote);
                circleAO.updateCircleContentByPostId(mPostId, gson.toJson(circleMessageContent));
            }

            qiWeiResponse = new HttpResponse(code);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return qiWeiResponse;
    }
}
