/*
 * Base class for the app's HTTP requests. A subclass sets a response handler in its constructor,
 * then calls doStartHttpPost or doStartHttpGet. These check the network and pass the URL and
 * payload to a new QiWeiAyncHttpClient bound to that handler. For JSON posts, the body is read,
 * AES-encrypted with a key derived from a UTC timestamp, signed, wrapped with the stored token
 * into an AESRequest and sent as serialized JSON. Problems found before sending are posted to the
 * default EventBus as HttpEvent objects, and the handler must be assigned before either start
 * method runs.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.handlers.QiWeiHttpResponseHandler;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.notification.HttpEvent;
import com.minevex.qiwei.utils.Tools;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.util.EntityUtils;

import org.greenrobot.eventbus.EventBus;

public class QiWeiHttpRequest {

    /**
     * Holds the client from the latest start call. Each post or get replaces it, so cancelRequests
     * reaches only that one.
     */
    protected QiWeiAyncHttpClient httpClient;

    protected HttpResponseHandlerListener listener;
    protected Context context;

    /**
     * Per-request crypto values, overwritten on each encrypted post. The timestamp and key are
     * also copied onto the handler.
     */
    protected long timestamp;
    protected String key;
    protected String aesbody;
    protected String sign;

    public QiWeiHttpRequest(HttpResponseHandlerListener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    public QiWeiAyncHttpClient getHttpClient() {
        return httpClient;
    }

    public void setHttpClient(QiWeiAyncHttpClient httpClient) {
        this.httpClient = httpClient;
    }

    public HttpResponseHandlerListener getListener() {
        return listener;
    }

    public void setListener(HttpResponseHandlerListener listener) {
        this.listener = listener;
    }

    public QiWeiHttpResponseHandler getHandler() {
        return handler;
    }

    public void setHandler(QiWeiHttpResponseHandler handler) {
        this.handler = handler;
    }

    /**
     * Set by each subclass constructor. doStartHttpPost reads its httpType and sets a key and
     * timestamp on it, and both start methods hand it to the client, so it must be non-null first.
     */
    protected QiWeiHttpResponseHandler handler;

    public void doStartHttpPost(Context context, String url, Boolean needApplicationJson, HttpEntity entity){

        // With no network, a BAD_NET event with type -1 is posted and nothing is sent.
        if(!Tools.isNetworkAvailable())
        {
            EventBus.getDefault().post(new HttpEvent(-1, HttpEvent.HTTP_PROGRESS_BAD_NET, null, 0));
            return;
        }
        if(needApplicationJson == true){
            try{
                String body = entity == null ? null : EntityUtils.toString(entity);

                // A missing or empty body is never sent. A FAILED event is posted instead,
                // carrying the handler's type and a response built from 8.
                if(entity == null || TextUtils.isEmpty(body)){
                    HttpResponse response = new HttpResponse(8L);
                    EventBus.getDefault().post(new HttpEvent(handler.httpType, HttpEvent.HTTP_PROGRESS_FAILED, response,
                            8));
                    return;
                }

                //生成时间戳（返回的是UTC格式的时区的时间戳）
                timestamp = Tools.getUTCTimeZoneTimestamp();
                //生成秘钥
                key = Tools.getAESKey(timestamp);

                //加密
                aesbody = Tools.AES256CBCEncrypt(key, body);
                //生成签名
                sign = Tools.getAESSign(aesbody, timestamp, key);

                //构建数据到对象
                AESRequest aesRequest = new AESRequest();
                // Only the encrypted body, the timestamp and the signature are placed in the
                // wrapper; the plaintext body is not.
                aesRequest.setTimestamp(timestamp);
                aesRequest.setBody(aesbody);
                aesRequest.setSign(sign);
                String token = ProviderFactory.getRegProvider().getString("token");
                // When the stored token is empty or absent, the token field is left unset.
                if(!TextUtils.isEmpty(token)){
                    aesRequest.setToken(token);
                }
                //序列化
                Gson gson = ProviderFactory.getGson();
                String aesJson = gson.toJson(aesRequest, AESRequest.class);
                // The wrapper replaces the caller's entity, so the client sends the AESRequest
                // JSON rather than the original body.
                entity = new StringEntity(aesJson);

                // The handler receives the same timestamp and key that produced this request's
                // ciphertext.
                handler.setTimestamp(timestamp);
                handler.setKey(key);
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
        // A new client is built on every call, using the context argument rather than the field.
        httpClient = new QiWeiAyncHttpClient(needApplicationJson, handler, context);
        Log.d("QiWeiHttpRequest", "url: "+ url);
        httpClient.doStartPost(url, entity);

    }

    public void doStartHttpGet(Context context, String url, Boolean needApplicationJson, RequestParams params) {
        if (!Tools.isNetworkAvailable()) {
            EventBus.getDefault().post(new HttpEvent(-1, HttpEvent.HTTP_PROGRESS_BAD_NET, null, 0));
            return;
        }
        httpClient = new QiWeiAyncHttpClient(needApplicationJson, handler, context);
        httpClient.doStartGet(url,params);
    }

    /**
     * Does nothing until a start method has created a client. It uses the context given to the
     * constructor.
     */
    public void cancelRequests() {
        if (httpClient != null)
            httpClient.cancelRequests(context, true);
    }

}
