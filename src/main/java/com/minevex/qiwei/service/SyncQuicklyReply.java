/*
 * Applies server quick-reply changes for all corps inside one ContactAO transaction. Op code 1
 * saves a reply, op code 2 deletes it by reply id, and any other code is ignored. Commit, end and
 * cleanup run only after the whole loop has finished.
 */
package com.minevex.qiwei.service;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.contact.CorpQuicklyReply;
import com.minevex.qiwei.http.models.ReceivedCorpQuicklyReply;

import java.util.LinkedList;

public class SyncQuicklyReply {

    public void startSaveQuicklyReply(LinkedList<ReceivedCorpQuicklyReply> quicklyReplies) {
        ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
        contactAO.begin();
        for (ReceivedCorpQuicklyReply q : quicklyReplies) {
            for (CorpQuicklyReply reply : q.getReplies()) {
                // Each reply takes its corp id from the enclosing group before it is saved.
                reply.setCorpId(q.getCorpId());
                if (reply.getOpCode() == 1) {
                    contactAO.saveQuicklyReply(reply);
                }
                if (reply.getOpCode() == 2) {
                    contactAO.deleteQuicklyReply(reply.getReplyId());
                }
            }
        }

        contactAO.commit();
        contactAO.end();
        contactAO.cleanup();
    }
}
