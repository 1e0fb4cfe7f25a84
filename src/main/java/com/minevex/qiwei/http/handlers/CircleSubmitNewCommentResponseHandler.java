/*
 * Handles the reply to submitting a circle comment: on code 0 the new comment id from "data" is
 * combined with fields of the originating request and saved locally. saveNewComment fills the
 * author from the uid stored in RegProvider and the creation time from the device clock, then
 * writes through a fresh CircleAO without a transaction. Exceptions from saving are not caught and
 * propagate to the caller.
 */
package com.minevex.qiwei.http.handlers;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.database.Circle.CircleComment;
import com.minevex.qiwei.database.CircleAO;
import com.minevex.qiwei.http.models.CircleSubmitNewCommentRequest;
import com.minevex.qiwei.http.models.HttpResponse;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class CircleSubmitNewCommentResponseHandler extends QiWeiHttpResponseHandler {
    /**
     * Supplies content, type, post id and sayto for the saved comment; it is read only when code 0
     * comes back with a positive id.
     */
    private CircleSubmitNewCommentRequest circleSubmitNewCommentRequest = null;

    public CircleSubmitNewCommentResponseHandler(int type, HttpResponseHandlerListener listener, CircleSubmitNewCommentRequest circleSubmitNewCommentRequest) {
        super(type, listener);
        this.circleSubmitNewCommentRequest = circleSubmitNewCommentRequest;
    }

    @Override
    protected HttpResponse doExecute(String content) {
        // Parsing is not caught here. "data" is read only for code 0, where it must be present and
        // numeric; an error code comes without it.
        JsonParser parser = new JsonParser();
        JsonElement jsonEl = parser.parse(content);
        JsonObject jsonObj_data = jsonEl.getAsJsonObject();
        int code = jsonObj_data.get("code").getAsInt();
        if (code == 0) {
            int commentId = jsonObj_data.get("data").getAsInt();
            saveNewComment(commentId);
        }

        // The code is returned whether or not a comment was saved.
        return new HttpResponse(code);
    }

    private void saveNewComment(int commentId) {
        RegProvider reg = ProviderFactory.getRegProvider(ProviderFactory.getApplicationContext());
        // A success reply whose id is 0 or negative saves nothing, yet its code is still returned
        // to the caller.
        if (commentId > 0) {
            CircleComment circleComment = new CircleComment();
            circleComment.setId(commentId);
            circleComment.setContent(circleSubmitNewCommentRequest.getContent());
            circleComment.setType(circleSubmitNewCommentRequest.getType());
            circleComment.setPostId(circleSubmitNewCommentRequest.getPostId());
            circleComment.setUid(reg.getString("uid"));
            circleComment.setCreatetime(System.currentTimeMillis());
            circleComment.setSayto(circleSubmitNewCommentRequest.getSayto());
            CircleAO circleAO = new CircleAO(ProviderFactory.getConn());
            circleAO.saveCircleComment(circleComment);
        }
    }
}
