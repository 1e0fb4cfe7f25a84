/*
 * Builds crash reports, queues each one as a JSON file in the app cache directory, and reads them
 * back one at a time. saveCrashRequest gathers the app version, OS version, beta flag, current
 * time, the stored user_phone value as id, and the crash text. It serializes these and writes a
 * new file named by milliseconds under crashCache. getCrashRequest reads the first file listed
 * there, rebuilds the request, and sets logPath to that file's path and token to the current one.
 * toEntity turns an instance into a UTF-8 JSON body.
 */
package com.minevex.qiwei.http.models;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.http.requests.QiWeiAyncHttpClient;
import com.minevex.qiwei.json.SkipDeserialization;
import com.minevex.qiwei.json.SkipSerialization;
import com.minevex.qiwei.utils.Tools;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.UnsupportedCharsetException;

public class CrashRequest implements QiWeiRequest {
    private String id;
    private String version;
    /**
     * Set only by getCrashRequest, to the path of the file the report was read from.
     * saveCrashRequest leaves it unset.
     */
    @SkipSerialization
    @SkipDeserialization
    private String logPath;
    /**
     * 1 when Tools.isBeta() is true at save time, otherwise 0.
     */
    private int isBeta;
    private String osVersion;
    private long timestamp;
    private String content;
    private String app;
    /**
     * Left null when a report is saved. getCrashRequest fills in the token current at read time.
     */
    private String token;

    public String getLogPath() {
        return logPath;
    }

    public void setLogPath(String logPath) {
        this.logPath = logPath;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getIsBeta() {
        return isBeta;
    }

    public void setIsBeta(int isBeta) {
        this.isBeta = isBeta;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public HttpEntity toEntity() {
        Gson gson = ProviderFactory.getGson();
        String json = gson.toJson(this, CrashRequest.class);
        StringEntity entity = null;
        try {
            entity = new StringEntity(json, "UTF-8");
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return entity;
    }


    /**
     * A missing package leaves the version at 0.0.0, and IOException while writing is swallowed,
     * so that report is lost without any signal to the caller.
     */
    public static void saveCrashRequest(String content) {
        CrashRequest request = new CrashRequest();
        String version = "0.0.0";

        try {
            Context context = ProviderFactory.getApplicationContext();
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 4).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        int osVersionInt = Build.VERSION.SDK_INT;
        String osVersion = "API Ver " + osVersionInt;
        // For SDK 25 and below, a name is looked up in QiWeiAyncHttpClient.versions by API level.
        // Above 25 the text is built from the number, for example "API Ver 26".
        if (osVersionInt <= 25) {
            osVersion = QiWeiAyncHttpClient.versions.get(osVersionInt);
        }
        Log.d("CrashRequest", "init request");
        request.setOsVersion(osVersion);
        request.setIsBeta(Tools.isBeta() ? 1 : 0);
        request.setTimestamp(System.currentTimeMillis());
        request.setApp("Qiv");
        request.setContent(content);
        request.setVersion(version);
        RegProvider regProvider = ProviderFactory.getRegProvider();
        String tel = regProvider.getString("user_phone");

        // With no stored phone number, the id falls back to a fixed number, so the report still
        // has an id.
        if (TextUtils.isEmpty(tel)) {
            tel = "13000000000";
        }
        request.setId(tel);


        Log.d("CrashRequest", "init request over");
        Gson gson = ProviderFactory.getGson();
        String requestJson = "";
        // If serialization fails, the error is printed and requestJson stays empty, so the file
        // still gets a line holding only a newline.
        try {
            requestJson = gson.toJson(request, CrashRequest.class);
        } catch (Exception e) {

            e.printStackTrace();
        }
        Log.d("CrashRequest", "to json");
        //save to file


        String path = ProviderFactory.getApplicationContext().getCacheDir().getAbsolutePath()
                + File.separator + "crashCache";

        // mkdirs creates crashCache and any missing parents. Its result is not checked.
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        Log.d("CrashRequest", "save to file");
        // Each save gets its own file named by the current millisecond. Two saves in the same
        // millisecond share a name, and the second appends to the first because the FileWriter
        // opens in append mode.
        File logFile = new File(path + File.separator + System.currentTimeMillis() + ".log");
        FileWriter writer = null;
        BufferedWriter bufferedWriter = null;
        PrintWriter printWriter = null;
        try {
            // All three writers wrap the same FileWriter, but only bufferedWriter writes. The
            // flushes push its buffer through before anything is closed.
            writer = new FileWriter(logFile, true);
            bufferedWriter = new BufferedWriter(writer);
            printWriter = new PrintWriter(writer);
            bufferedWriter.append(requestJson).append('\n');
            bufferedWriter.flush();
            printWriter.flush();
            writer.flush();
        } catch (IOException e) {
        } finally {
            // Every buffer was flushed above, so the order of these closes loses no data. Errors
            // from close are ignored.
            closeQuietly(writer);
            closeQuietly(bufferedWriter);
            closeQuietly(printWriter);
        }

    }

    /**
     * Closes a Closeable that may be null and ignores IOException, so one failing close does not
     * stop the ones after it.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Reads at most one queued report per call, taking the first name from File.list. That order
     * is unspecified, so it is not necessarily the oldest file. Returns null when the folder is
     * missing or empty, or when the file is empty.
     */
    public static CrashRequest getCrashRequest() throws Exception {
        CrashRequest request = null;
        String path = ProviderFactory.getApplicationContext().getCacheDir().getAbsolutePath()
                + File.separator + "crashCache";

        File file = new File(path);
        if (file.exists()) {
            String[] files = file.list();
            if (files != null && files.length > 0) {
                String filePath = path + File.separator + files[0];
                String content = Tools.getStringFromFile(filePath);
                // An empty file is deleted and null is returned, so the next call can reach the
                // next file.
                if (!TextUtils.isEmpty(content)) {

                    Gson gson = ProviderFactory.getGson();
                    // A file that fails to parse, including one that yields a null request, is
                    // deleted before the exception is rethrown. Without this, a corrupt report
                    // would be picked again on every later call.
                    try {
                        request = gson.fromJson(content, CrashRequest.class);
                        // The file stays on disk after a successful read, and logPath is the only
                        // link back to it.
                        request.setLogPath(filePath);
                        request.setToken(ProviderFactory.getRegProvider().getString("token"));
                    } catch (Exception ex) {
                        File f = new File(filePath);
                        f.delete();
                        throw ex;
                    }
                } else {
                    new File(filePath).delete();
                }
            }
        }


        return request;

    }


}
