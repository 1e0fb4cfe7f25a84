/*
 * Handles the server's reply to a star or unstar staff request and copies a successful change into
 * the local contact database. doExecute reads the integer "code" from the JSON, and only code 0
 * calls saveStarStaff with the staffId and op given to the constructor. A parse failure is printed
 * and yields a null response.
 */
package com.minevex.qiwei.http.handlers;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.contact.StarStaff;
import com.minevex.qiwei.http.models.HttpResponse;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

public class StarStaffSyncResponseHandler extends QiWeiHttpResponseHandler {
    private String staffId;
    private int op;
    
    public StarStaffSyncResponseHandler(int requestType, HttpResponseHandlerListener listener, String staffId, int op) {
        super(requestType, listener);
        this.staffId = staffId;
        this.op = op;
    }
    
    @Override
    protected HttpResponse doExecute(String content) {
        super.doExecute(content);
        HttpResponse response = null;
        try {
            JsonParser parser = new JsonParser();
            JsonElement jsonEl = parser.parse(content);
            int code = jsonEl.getAsJsonObject().get("code").getAsInt();
            if(code == 0) 
            {
                saveStarStaff(staffId, op);
            }
            // Non-zero codes still return a response carrying the code, just without any local
            // change.
            response = new HttpResponse(code);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }
    
    /**
     * An op of 1 appends the staff member at pos equal to the current count; for example, with 3
     * starred staff the new one gets pos 3, after the others. Any other op deletes the staff
     * member.
     */
    private void saveStarStaff(String staffId, int op)
    {
        ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
        if(op == 1)
        {
            int count = contactAO.getStarStaffCount();
            int pos = count;
            StarStaff starStaff = new StarStaff();
            starStaff.setStaffId(staffId);
            starStaff.setPos(pos);
            contactAO.insertStarStaff(starStaff);
        }
        else
        {
            contactAO.deleteStarStaff(staffId);
        }
    }
    
}
