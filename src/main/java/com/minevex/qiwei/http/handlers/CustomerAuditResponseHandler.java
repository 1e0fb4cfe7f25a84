/*
 * Handles the reply to a customer audit request. The JSON body is mapped onto a
 * CustomerAuditResponse. When its code is 0, the customer named by the request's first subs id is
 * deleted from the local store for the request's corp, and that id is returned. The request given
 * to the constructor is kept so doExecute can read those ids once the reply arrives.
 */
package com.minevex.qiwei.http.handlers;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.database.CustomerAO;
import com.minevex.qiwei.database.customer.Customer;
import com.minevex.qiwei.http.models.CustomerAuditRequest;
import com.minevex.qiwei.http.models.CustomerAuditResponse;
import com.minevex.qiwei.http.models.HttpResponse;
import com.google.gson.Gson;

public class CustomerAuditResponseHandler extends QiWeiHttpResponseHandler {
    /**
     * Set at construction and read by doExecute. On success the list of subs ids must hold at
     * least one entry.
     */
    private CustomerAuditRequest request;

    public CustomerAuditResponseHandler(int httpType,
                                        HttpResponseHandlerListener listener,
                                        CustomerAuditRequest request) {
        super(httpType, listener);
        this.request = request;
    }

    @Override
    protected HttpResponse doExecute(String responseContent) {
        super.doExecute(responseContent);
        HttpResponse result = null;
        try {
            Gson gson = ProviderFactory.getGson();
            CustomerAuditResponse auditResponse = gson.fromJson(responseContent, CustomerAuditResponse.class);
            int code = auditResponse.getCode();
            // Only a zero code removes the local customer. Any other code is handed back alone,
            // with no deletion.
            if (code == 0) {
                CustomerAO customerAO = new CustomerAO(ProviderFactory.getConn());
                // Only the first id is used, even if the request holds several. An empty list
                // throws, and the flow ends in the catch below.
                String customerId = request.getSubsIds().get(0);
                Customer customer = new Customer();
                customer.setCustomerId(customerId);
                customer.setCorpId(request.getCorpId());
                customerAO.deleteCustomer(customer);
                // On success the result carries the deleted customer's id rather than the code.
                result = new HttpResponse(request.getSubsIds().get(0));
            } else {
                result = new HttpResponse(auditResponse.getCode());
            }
        } catch (Exception e) {
            // A parse, database or indexing failure is printed and swallowed, so the method then
            // returns null.
            e.printStackTrace();
        }

        return result;
    }

}
