/*
 * Base handler for the app's HTTP calls; it reports start, finish, cancel, success and failure
 * both to an optional listener and as HttpEvents on the EventBus. onSuccess parses the server's
 * JSON envelope and settles codes 1, 3 and 5 directly. For other codes it decrypts the data field
 * with the key given through setKey and rebuilds a plain envelope string. That string goes to a
 * ResponseProcessor AsyncTask: its background step calls the subclass's doExecute, and its result
 * is delivered on the main thread.
 */
package com.minevex.qiwei.http.handlers;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.notification.HttpEvent;
import com.minevex.qiwei.utils.Tools;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import cz.msebera.android.httpclient.client.HttpResponseException;
import org.greenrobot.eventbus.EventBus;

public class QiWeiHttpResponseHandler extends AsyncHttpResponseHandler {

    /**
     * A handler holds at most one processor; a newer success cancels the one still running.
     */
    protected ResponseProcessor responseProcessor;
    /**
     * Identifies the request in every listener callback and HttpEvent.
     */
    public int httpType;
    protected HttpResponseHandlerListener listener;
    /**
     * Key passed to AES256CBCDecEncrypt when decrypting a non-empty data field.
     */
    protected String key;
    protected long timestamp;

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public QiWeiHttpResponseHandler(int httpType, HttpResponseHandlerListener listener) {
        this.httpType = httpType;
        this.listener = listener;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (listener != null) {
            listener.onStart(httpType);
        }
        // The start event is posted even when a listener exists, so both are notified.
        EventBus.getDefault().post(new HttpEvent(httpType, HttpEvent.HTTP_PROGRESS_START, null, 0));
    }

    @Override
    public void onFinish() {
        super.onFinish();
        if (listener != null) {
            listener.onFinished(httpType);
        }
        EventBus.getDefault().post(new HttpEvent(httpType, HttpEvent.HTTP_PROGRESS_FINISHED, null, 0));
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        String response = this.getResponseString(responseBody, this.getCharset());

        try {
            JsonParser parser = new JsonParser();
            JsonObject envelope = (JsonObject) parser.parse(response);
            int code = envelope.get("code").getAsInt();
            String data = "";
            // Code 1 is routed to onFailure as an HttpResponseException with status 404, which
            // onFailure classes as errorType 1.
            if (code == 1) { //服务器返回非法数据
                onFailure(statusCode, headers, responseBody, new HttpResponseException(404, "unexptected response")); //错误码定的404
                return;
            }
            HttpResponse res = new HttpResponse();
            // Codes 5 and 3 skip doExecute. A bare HttpResponse holding just the code goes to the
            // listener, or to the EventBus only when there is no listener.
            if (code == 5) {
                res.setCode(5L);
                if (listener != null) {
                    listener.onSuccess(httpType, res);
                } else {
                    EventBus.getDefault().post(new HttpEvent(httpType, HttpEvent.HTTP_PROGRESS_SUCCESS, res, 0));
                }
                return;
            }
            if (code == 3) {
                res.setCode(3L);
                if (listener != null) {
                    listener.onSuccess(httpType, res);
                } else {
                    EventBus.getDefault().post(new HttpEvent(httpType, HttpEvent.HTTP_PROGRESS_SUCCESS, res, 0));
                }
                return;
            }
            String errMsg = "";
            // For other nonzero codes the msg text is stored under http_return_error_msg and
            // processing continues, so doExecute still receives the code.
            if (code != 0) { //响应错误码
                JsonElement element = envelope.get("msg");
                if (element != null) {
                    errMsg = element.getAsString();
                }
                RegProvider presisProvider = ProviderFactory.getRegProvider();
                presisProvider.setString("http_return_error_msg", errMsg);
                if (listener != null) {
                }
            }

            // data is read as a string. When non-empty it is decrypted, and the decrypted text is
            // spliced in below as raw JSON.
            JsonElement element = envelope.get("data");
            if (element != null) {
                data = element.getAsString();
                if (!TextUtils.isEmpty(data)) {
                    //加密数据 需要解密
                    data = Tools.AES256CBCDecEncrypt(key, data);
                }
            }
            // Example: code 0 with decrypted data {"a":1} gives {"code":0,"data":{"a":1}}. msg is
            // added only when non-empty, quoted through JsonPrimitive so quotes and backslashes
            // are escaped.
            String realResponse = "{"
                    + "\"code\":" + code;
            if (!TextUtils.isEmpty(data)) {
                realResponse += ",\"data\":" + data;
            }
            if (!TextUtils.isEmpty(errMsg)) {
                realResponse += ",\"msg\":" + new JsonPrimitive(errMsg).toString();
            }
            realResponse += "}";
            response = realResponse;
        } catch (Exception e) {
            onFailure(statusCode, headers, responseBody, new HttpResponseException(404, "unexptected response")); //错误码定的404
            return;
        }
        // Cancels an earlier processor on this handler before starting the new one.
        if (responseProcessor != null) {
            responseProcessor.cancel(true);
            responseProcessor = null;
        }
        responseProcessor = new ResponseProcessor();
        responseProcessor.execute(response);
    }

    /**
     * Subclasses override this to turn the rebuilt envelope into an HttpResponse. It runs on the
     * AsyncTask background thread, and this default returns null.
     */
    protected HttpResponse doExecute(String responseString) {
        return null;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
                          byte[] responseBody, Throwable error) {
        String response = getResponseString(responseBody, getCharset());
        if (response != null) {
            Log.d("QiWeiHttpResponseHandler", response);
        }
        // errorType 1 covers unknown host, socket timeout and HttpResponseException, including the
        // 404s raised by onSuccess. Any other error is 2.
        int errorType = 2;
        if (error instanceof UnknownHostException
                || error instanceof SocketTimeoutException
                || error instanceof HttpResponseException) {
            errorType = 1;
        }
        // Unlike the code 3 and 5 paths, failures always go to both the listener and the EventBus.
        if (listener != null) {
            listener.onFailure(httpType, errorType, response);
        }
        EventBus.getDefault().post(new HttpEvent(httpType, HttpEvent.HTTP_PROGRESS_FAILED, response, errorType));
    }

    @Override
    public void onCancel() {
        super.onCancel();
        EventBus.getDefault().post(new HttpEvent(httpType, HttpEvent.HTTP_PROGRESS_CANCELLED, null, 0));
    }

    /**
     * Runs doExecute off the main thread and hands its result back on the main thread through
     * onPostExecute.
     */
    private class ResponseProcessor extends AsyncTask<Object, Object, HttpResponse> {

        @Override
        protected HttpResponse doInBackground(Object... params) {
            String responseString = (String) params[0];
            return doExecute(responseString);
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            // The result goes to both the listener and the EventBus, even when doExecute returned
            // null.
            if (listener != null) {
                listener.onSuccess(httpType, result);
            }
            EventBus.getDefault().post(new HttpEvent(httpType, HttpEvent.HTTP_PROGRESS_SUCCESS, result, 0));
        }

    }

    /**
     * Attempts to encode response bytes as string of set encoding
     *
     * @param charset     charset to create string with
     * @param stringBytes response bytes
     * @return String of set encoding or null
     */
    public static String getResponseString(byte[] stringBytes, String charset) {
        // Null bytes give null, and a leading UTF-8 byte order mark is removed.
        try {
            String toReturn = (stringBytes == null) ? null : new String(
                    stringBytes, charset);
            if (toReturn != null && toReturn.startsWith(UTF8_BOM)) {
                toReturn = toReturn.substring(1);
            }
            return toReturn;
        } catch (UnsupportedEncodingException e) {
            AsyncHttpClient.log.e("QiWeiHttpResponseHandler",
                    "Encoding response into string failed", e);
            return null;
        }
    }

}
