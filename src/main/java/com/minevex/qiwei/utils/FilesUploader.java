package com.minevex.qiwei.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;

import com.google.gson.JsonParser;
import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.http.handlers.FileUploadResponseHandler;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.requests.FileUploadHttpRequest;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Uploads one file per call through FileUploadHttpRequest and waits for the answer, so it runs on a
 * background thread. The server keeps the file under its name and serves it at the upload path
 * followed by "/" and the name.
 */
public class FilesUploader {

    /**
     * HttpEvent type of uploads; no screen registers it.
     */
    private static final int HTTP_TYPE_FILE_UPLOAD = 100;

    private FileUploadHttpRequest httpRequest;

    private CountDownLatch done;

    private volatile boolean uploaded;

    private volatile boolean stopped;

    /**
     * The file at info.filePath is sent under info.fileName. On success the map holds info with,
     * in this order: the file's URL, the address of info's location ("" without one), the
     * original's checksum ("" unless isSrc is 1, i.e. the file is the original), the uploaded
     * file's checksum and the thumbnail's ("", none is uploaded). On failure or after
     * forceStopUpload the map is empty.
     */
    public HashMap<UploadFileInfo, LinkedList<String>> uploadFile(UploadFileInfo info) {
        HashMap<UploadFileInfo, LinkedList<String>> result = new HashMap<UploadFileInfo, LinkedList<String>>();
        File file = new File(info.filePath);
        if (!file.isFile()) {
            return result;
        }
        HttpResponseHandlerListener listener = new HttpResponseHandlerListener() {
            @Override
            public void onFinished(int httpType) {
            }

            @Override
            public void onSuccess(int httpType, HttpResponse httpResponse) {
                // Codes 3 and 5 arrive here without going through doExecute.
                if (httpResponse != null && httpResponse.getCode() != 0) {
                    done.countDown();
                }
            }

            @Override
            public void onFailure(int httpType, int httpStatusCode, String responseString) {
                done.countDown();
            }

            @Override
            public void onStart(int httpType) {
            }
        };
        FileUploadResponseHandler handler = new FileUploadResponseHandler(HTTP_TYPE_FILE_UPLOAD, listener) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The answer's code is taken here, on the pool thread: the base class hands it on
                // through an AsyncTask, which never runs while the caller is itself an AsyncTask
                // (CreateMutlimediaCircleActivity's ImageSender) waiting below on the same executor.
                try {
                    uploaded = new JsonParser().parse(getResponseString(responseBody, getCharset()))
                            .getAsJsonObject().get("code").getAsInt() == 0;
                } catch (Exception e) {
                    uploaded = false;
                }
                done.countDown();
                super.onSuccess(statusCode, headers, responseBody);
            }

            @Override
            public void onCancel() {
                super.onCancel();
                done.countDown();
            }
        };
        // The caller's thread waits below, so the answer must not be queued to it.
        handler.setUsePoolThread(true);

        FileUploadHttpRequest.FileUploadInfo uploadInfo = new FileUploadHttpRequest.FileUploadInfo();
        uploadInfo.filePath = info.filePath;
        uploadInfo.fileName = info.fileName;
        uploadInfo.originFilePath = info.originFilePath;
        uploadInfo.isSrc = info.isSrc;
        synchronized (this) {
            if (stopped) {
                return result;
            }
            done = new CountDownLatch(1);
            uploaded = false;
            httpRequest = new FileUploadHttpRequest(listener, ProviderFactory.getApplicationContext());
            httpRequest.setHandler(handler);
            httpRequest.startFileUpload(uploadInfo);
        }
        // No client means nothing was sent (no network, or the request could not be built).
        if (httpRequest.getHttpClient() == null) {
            return result;
        }
        try {
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return result;
        }
        if (!uploaded || stopped) {
            return result;
        }

        String checkSum = Tools.getFileMD5(file);
        LinkedList<String> upData = new LinkedList<String>();
        upData.add(QiWei.BaseUrl + QiWei.FileUploadUrl + "/" + Uri.encode(info.fileName));
        upData.add(getAddress(info));
        upData.add(info.isSrc == 1 ? checkSum : "");
        upData.add(checkSum);
        upData.add("");
        result.put(info, upData);
        return result;
    }

    /**
     * Cancels the upload in progress, from any thread; uploadFile then returns an empty map, and so
     * does every later call.
     */
    public void forceStopUpload() {
        synchronized (this) {
            stopped = true;
            if (httpRequest != null) {
                httpRequest.cancelRequests();
            }
            if (done != null) {
                done.countDown();
            }
        }
    }

    private String getAddress(UploadFileInfo info) {
        if (info.hasLocation != 1 || StringUtils.isEmpty(info.latitude) || StringUtils.isEmpty(info.longitude)) {
            return "";
        }
        try {
            Context context = ProviderFactory.getApplicationContext();
            List<Address> addresses = new Geocoder(context).getFromLocation(Double.parseDouble(info.latitude),
                    Double.parseDouble(info.longitude), 1);
            if (addresses != null && addresses.size() > 0 && addresses.get(0).getMaxAddressLineIndex() >= 0) {
                return addresses.get(0).getAddressLine(0);
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * One file to upload. isSrc is 1 when filePath is the original picture, hasLocation 1 when
     * latitude and longitude give where it was taken.
     */
    public static class UploadFileInfo {
        public String filePath;
        public String fileName;
        public String originFilePath;
        public int isSrc;
        public int hasLocation;
        public String latitude;
        public String longitude;
    }
}
