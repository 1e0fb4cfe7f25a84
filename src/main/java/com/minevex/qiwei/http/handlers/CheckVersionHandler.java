/*
 * Processes the version-check reply: it records the check time and compares the installed version
 * with the server's. When the server version is higher, it stores the change logs, the latest
 * version details and the per-version digests, then inserts a local notice item and its session.
 * Version strings are compared as longs from Tools.getVersionForLong. Non-zero codes skip all
 * saving and return only the code.
 */
package com.minevex.qiwei.http.handlers;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.adapter.models.SysVersionDigest;
import com.minevex.qiwei.database.AppAO;
import com.minevex.qiwei.database.MessageAO;
import com.minevex.qiwei.database.SysVersionAO;
import com.minevex.qiwei.database.message.AppInfo;
import com.minevex.qiwei.database.message.Session;
import com.minevex.qiwei.http.models.AppGetResponse;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.models.VersionInfoResponse;
import com.minevex.qiwei.utils.Tools;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.LinkedList;

/**
 * 检测版本返回处理类
 */
public class CheckVersionHandler extends QiWeiHttpResponseHandler {

    /**
     * Preferences passed at construction; dealVersioData writes the latest-version keys through
     * this instance.
     */
    private RegProvider regProvider;
    /**
     * Used to read the installed package version and to load the notice text resource.
     */
    private Context context;

    public CheckVersionHandler(int httpType, HttpResponseHandlerListener listner, RegProvider regProvider, Context context) {
        super(httpType, listner);
        this.regProvider = regProvider;
        this.context = context;

    }

    @Override
    protected HttpResponse doExecute(String pResponseContent) {
        super.doExecute(pResponseContent);
        Log.d("CheckVersionHandler", pResponseContent);
        // This local shadows the field, so the check timestamp below goes through the
        // application-wide provider rather than the one passed in.
        RegProvider regProvider = ProviderFactory.getRegProvider(ProviderFactory.getApplicationContext());

        //添加检测版本时间戳
        regProvider.setLong("lastCheckVersionTimestamp", System.currentTimeMillis());

        VersionInfoResponse versionInfoResponse = ProviderFactory.getGson().fromJson(pResponseContent,
                VersionInfoResponse.class);

        HttpResponse hResponse;
        if (versionInfoResponse.getCode() == 3) {
            hResponse = new HttpResponse(versionInfoResponse.getCode());
        } else if (versionInfoResponse.getCode() != 0) {
            hResponse = new HttpResponse(versionInfoResponse.getCode());
        } else {
            //save db
            String currentVersion = regProvider.getString("latestVersion");
            // currentVersion starts from the stored latest version and is replaced by the
            // installed versionName when the package lookup succeeds; if the lookup throws, the
            // stored value is used.
            try {
                currentVersion = context.getPackageManager().getPackageInfo(context.getPackageName(),
                        4).versionName;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A missing or blank version stays 0, so any server version that converts to more than
            // 0 counts as newer.
            long currentVersionLong = 0;
            if ((currentVersion != null) && (currentVersion.trim().length() > 0)) {
                currentVersionLong = Tools.getVersionForLong(currentVersion);
            }

            String newVersion = versionInfoResponse.getData().getVersion();
            long newVersionLong = Tools.getVersionForLong(newVersion);
            // Only a strictly higher server version saves anything; an equal version leaves
            // preferences and tables unchanged.
            if (currentVersionLong < newVersionLong) {
                dealVersioData(versionInfoResponse);
            }
            hResponse = new HttpResponse(versionInfoResponse.getCode());
        }

        return hResponse;
    }

    private void dealVersioData(VersionInfoResponse versionInfoResponse) {
        if (versionInfoResponse != null) {
            //保存 最新版更新记录
            LinkedList<String> changLogs = versionInfoResponse.getData().getChanglog();
            // Each entry is followed by a newline, so entries a and b become "a\nb\n"; an empty
            // list stores an empty string.
            String logs = "";
            for (String info : changLogs) {
                logs += info + "\n";
            }

            regProvider.setString("lastCheckVersionChangLog", logs);

            //保存 最新版名字和URL
            LinkedList<SysVersionDigest> digest = versionInfoResponse.getData().getChanglogs();
            // Latest version, address and digests are saved only when the server sends at least
            // one digest; otherwise the notice below still formats with whatever latestVersion was
            // stored before.
            if (digest.size() > 0) {
                regProvider.setString(
                        "latestVersion", versionInfoResponse.getData().getVersion());
                regProvider.setString(
                        "latestVersionAddress", versionInfoResponse.getData().getAddress());
                regProvider.setLong("lastGetVersionTimestamp", System.currentTimeMillis());
                // Each version's change log is kept for the new-version item (SysyItemActivity).
                SysVersionAO sysVersionAO = new SysVersionAO(ProviderFactory.getConn());
                for (SysVersionDigest version : digest) {
                    if (version.getLogs() != null) {
                        // Each digest's log list is flattened to newline-separated text before
                        // saving; a null list leaves logsStr as it was.
                        version.setLogsStr(TextUtils.join("\n", version.getLogs()));
                    }
                    sysVersionAO.saveVersion(version);
                }
            }
            //通知提示有更新版本可用

            String content = context.getString(R.string.msg_latest_version);
            content = String.format(content, regProvider.getString("latestVersion"));

            AppInfo appInfo = new AppInfo();

            // The notice is a local AppInfo with fixed marker ids and type 21; its content is a
            // PostInfo serialized to JSON, with the formatted message as both title and body.
            appInfo.setCorpId("-2");
            appInfo.setCreatetime(System.currentTimeMillis());
            appInfo.setGuid("-2");
            appInfo.setSendtime(System.currentTimeMillis());
            appInfo.setType(21);
            appInfo.setColumnId(-10000000001L);
            appInfo.setSender("-1");
            appInfo.setAttachments("");
            AppGetResponse.PostInfo postInfo = new AppGetResponse.PostInfo();
            postInfo.setContext(content);
            postInfo.setTitle(content);
            postInfo.setType("1");

            Type postInfoType = new TypeToken<AppGetResponse.PostInfo>() {
            }.getType();
            String infoStr = ProviderFactory.getGson().toJson(postInfo, postInfoType);

            appInfo.setContent(infoStr);
            appInfo.setUrl("");

            appInfo.setCount(0);
            appInfo.setIsread(0);

            AppAO appAO = new AppAO(ProviderFactory.getConn());
            appAO.saveAppInfo(appInfo);
            //保存session
            Session session = Tools.getPublicationSession();

            // Saves the session returned by Tools.getPublicationSession after the notice item.
            MessageAO messageAO = new MessageAO(ProviderFactory.getConn());
            messageAO.saveSession(session);
        }

    }

}
