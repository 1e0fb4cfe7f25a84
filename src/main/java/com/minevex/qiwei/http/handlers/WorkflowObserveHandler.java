/*
 * Handles the server's reply to adding or removing workflow observers and, on success, copies the
 * change into the local workflow record. The reply is parsed only for its code. Code 0 leads to
 * four steps: the WorkFlow row is loaded by the request's wfId, the request's uids are merged into
 * or removed from its observer list, and the list is written back as JSON through WorkFlowAO. The
 * reply carries no observer data, so the local update takes its type and uids from the request
 * kept by the constructor.
 */
package com.minevex.qiwei.http.handlers;

import android.util.Log;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.database.WorkFlowAO;
import com.minevex.qiwei.database.workflow.WorkFlow;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.models.QiWeiResponse;
import com.minevex.qiwei.http.models.WorkflowObserveRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.LinkedList;

public class WorkflowObserveHandler extends QiWeiHttpResponseHandler {

    /**
     * Source of wfId, type and uids for the local observer update, since the reply body holds only
     * a code.
     */
    private WorkflowObserveRequest request;

    public WorkflowObserveHandler(int httpType, WorkflowObserveRequest request,
                                  HttpResponseHandlerListener listener) {
        super(httpType, listener);
        this.request = request;

    }

    @Override
    protected HttpResponse doExecute(String responseContent) {
        // The parent's result is discarded and a new response is built below.
        super.doExecute(responseContent);


        Log.d("WorkflowObserveHandler", responseContent);
        HttpResponse response;

        Gson gson = ProviderFactory.getGson();
        QiWeiResponse qiWeiResponse = gson.fromJson(responseContent, QiWeiResponse.class);

        // Code 3 and every other non-zero code give the same response, and neither touches the
        // local database.
        if (qiWeiResponse.getCode() == 3) {
            response = new HttpResponse(qiWeiResponse.getCode());
        } else if (qiWeiResponse.getCode() != 0) {
            response = new HttpResponse(qiWeiResponse.getCode());
        } else {
            WorkFlowAO ao = new WorkFlowAO(ProviderFactory.getConn());

            // wfId is a string, so Long.parseLong throws NumberFormatException if it is not a
            // decimal long.
            WorkFlow workFlow = ao.getWorkFlowById(Long.parseLong(request.getWfId()));


            // Type 1 adds uids and type 0 removes them. Any other type leaves stored observers
            // unchanged but still returns the code.
            if (request.getType() == 1) {
                LinkedList<String> olds = workFlow.getObservers();
                LinkedList<String> adds = request.getUids();
                if (olds == null) {
                    olds = new LinkedList<>();
                }
                // Each uid is added only if it is absent, so nothing is duplicated. For example,
                // stored [a, b] plus request [b, c] gives [a, b, c], keeping insertion order.
                for (String observe : adds) {
                    if (!olds.contains(observe)) {
                        olds.add(observe);
                    }
                }
                // The TypeToken gives Gson the generic list type, so the list is written as a JSON
                // array of strings.
                Type t = new TypeToken<LinkedList<String>>() {
                }.getType();
                gson = ProviderFactory.getGson();
                String json = gson.toJson(olds, t);
                ao.updateObservers(json, Long.parseLong(request.getWfId()));
            } else if (request.getType() == 0) {

                LinkedList<String> olds = workFlow.getObservers();
                LinkedList<String> deletes = request.getUids();
                if (olds == null) {
                    olds = new LinkedList<>();
                }
                // Uids that are not stored are skipped. For example, stored [a, b, c] minus
                // request [b, d] gives [a, c].
                for (String observe : deletes) {
                    if (olds.contains(observe)) {
                        olds.remove(observe);
                    }
                }
                Type t = new TypeToken<LinkedList<String>>() {
                }.getType();
                gson = ProviderFactory.getGson();
                String json = gson.toJson(olds, t);
                ao.updateObservers(json, Long.parseLong(request.getWfId()));
            }


            // Reached only for code 0, so the code returned here is always 0.
            response = new HttpResponse(qiWeiResponse.getCode());
        }
        return response;
    }
}
