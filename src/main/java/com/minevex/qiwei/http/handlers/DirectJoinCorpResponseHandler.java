/*
 * Handles the reply to directly joining a corp. On code 0 the corp is removed from the stored
 * need-join list and the RegProvider value need_update_fragments is set to 1. When no need-join
 * corps remain, the app info with id "-1" is deleted. Session "-10000000001" is then refreshed
 * from the latest app info in column -10000000001: its title becomes the preview, its send time
 * the timestamp, and that column's unread count the count. The raw reply is logged at debug level.
 */
package com.minevex.qiwei.http.handlers;

import android.util.Log;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.database.AppAO;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.MessageAO;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.database.message.AppInfo;
import com.minevex.qiwei.http.models.AppGetResponse;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.models.QiWeiResponse;

import java.util.List;

public class DirectJoinCorpResponseHandler extends QiWeiHttpResponseHandler {

    private String corpId;

    public DirectJoinCorpResponseHandler(int type, HttpResponseHandlerListener listener, String corpId) {
        super(type, listener);
        this.corpId = corpId;
    }

    @Override
    protected HttpResponse doExecute(String content) {
        super.doExecute(content);
        Log.d("DirectJoinCorpResponseHandler", content);
        QiWeiResponse qiWeiResponse = ProviderFactory.getGson().fromJson(content, QiWeiResponse.class);

        if (qiWeiResponse.getCode() == 0) {
            ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
            contactAO.deleteNeedJoinCorp(corpId);

            RegProvider reg = ProviderFactory.getRegProvider();
            reg.setLong("need_update_fragments", 1L);
            List<Corp> corps = contactAO.getAllNeedJoinCorp();
            // The session is rewritten only once the list of corps still to join is empty.
            if (corps.size() == 0) {
                // 更新最近最近的信息变成官方信息的第一条
                AppAO appAO = new AppAO(ProviderFactory.getConn());
                appAO.deleteAppInfo("-1");
                AppInfo appInfo = appAO.getLatestAppInfoByColumnId(-10000000001L);
                // With no app info the preview stays empty, and the timestamp below falls back to
                // the current time.
                String tContent = "";
                if (appInfo == null) {
                } else {
                    // The app info content is stored as PostInfo JSON, and only its title is
                    // taken.
                    AppGetResponse.PostInfo postInfo = ProviderFactory
                            .getGson().fromJson(appInfo.getContent(),
                                    AppGetResponse.PostInfo.class);
                    tContent = postInfo.getTitle();
                }

                int newCount = appAO.getUnreadAppInfoCount(-10000000001L);
                MessageAO messageAO = new MessageAO(ProviderFactory.getConn());
                long timestamp = System.currentTimeMillis();
                if (appInfo != null) {
                    timestamp = appInfo.getSendtime();
                }

                messageAO.updateSession("-10000000001"
                        , newCount, -1, tContent,
                        "", timestamp, -1, -1, "");
            }
        }

        return new HttpResponse(qiWeiResponse.getCode());
    }

}
