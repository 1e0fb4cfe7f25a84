/*
 * Sends a HEAD request with the app's identifying headers and sorts the reply into a
 * HeadRequestInfo code and location. Redirects are not followed automatically; the Location is
 * returned to the caller instead. The constructor builds a pooled Apache HttpClient with 60-second
 * timeouts, while getHeadInfoOfRequest opens its own HttpURLConnection. originUrl is per-instance
 * state overwritten by each call.
 */
package com.minevex.qiwei.utils;

import android.text.TextUtils;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.widget.ProgressWebView;

import cz.msebera.android.httpclient.HttpVersion;
import cz.msebera.android.httpclient.conn.params.ConnManagerParams;
import cz.msebera.android.httpclient.conn.params.ConnPerRouteBean;
import cz.msebera.android.httpclient.conn.scheme.PlainSocketFactory;
import cz.msebera.android.httpclient.conn.scheme.Scheme;
import cz.msebera.android.httpclient.conn.scheme.SchemeRegistry;
import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.impl.conn.tsccm.ThreadSafeClientConnManager;
import cz.msebera.android.httpclient.params.BasicHttpParams;
import cz.msebera.android.httpclient.params.HttpConnectionParams;
import cz.msebera.android.httpclient.params.HttpProtocolParams;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class HttpHeadRequester {

    //连接超时时间
    private static int socketTimeout = 60000;
    //连接池内最大数量
    private static int maxConnections = 10;

    private static final int DEFAULT_MAX_CONNECTIONS = 10;
    private static final int DEFAULT_SOCKET_TIMEOUT = 60 * 1000;
    /**
     * 8 * 10 * 1024 = 81920 bytes.
     */
    private static final int DEFAULT_SOCKET_BUFFER_SIZE = 8 * 10 * 1024;

    /**
     * Sent as a plain header alongside the real request method set below.
     */
    private static final String HEADER_METHOD = "method";
    private static final String HEADER_CONNECTION = "Connection";


    private static final String headMethod = "HEAD";

    private final BasicHttpContext httpContext;
    //http client 对象
    protected final DefaultHttpClient httpClient;

    public static class HeadRequestInfo {
        public int code;
        public String location;
    }


    public HttpHeadRequester() {
        BasicHttpParams httpParams = new BasicHttpParams();
        //连接超时
        ConnManagerParams.setTimeout(httpParams, socketTimeout);
        // Both the per-route limit and the total limit are 10, so a single host can use the whole
        // pool.
        ConnManagerParams.setMaxConnectionsPerRoute(httpParams, new ConnPerRouteBean(maxConnections));
        ConnManagerParams.setMaxTotalConnections(httpParams, DEFAULT_MAX_CONNECTIONS);
        //socket超时
        HttpConnectionParams.setSoTimeout(httpParams, socketTimeout);
        // The same 60000 ms applies to connecting, to reading and to waiting for a pooled
        // connection.
        HttpConnectionParams.setConnectionTimeout(httpParams, socketTimeout);
        //socket buffer大小
        HttpConnectionParams.setTcpNoDelay(httpParams, true);
        HttpConnectionParams.setSocketBufferSize(httpParams, DEFAULT_SOCKET_BUFFER_SIZE);
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        //http 协议相关设置
        schemeRegistry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
        //支持https
        schemeRegistry.register(new Scheme("https", 443, SSLSocketFactory.getSocketFactory()));
        ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(httpParams, schemeRegistry);

        httpContext = new BasicHttpContext();
        httpClient = new DefaultHttpClient(cm, httpParams);

    }

    private String originUrl;

    public HeadRequestInfo getHeadInfoOfRequest(String url, HashMap<String, String> headInfoMap, String wfId) {
        originUrl = url;
        HeadRequestInfo rsp = new HeadRequestInfo();
        RegProvider regProv = ProviderFactory.getRegProvider();
        // The token is attached only when it is non-empty and ProgressWebView.urlHostInQiWei
        // accepts the URL.
        String xUserToken=regProv.getString("token");
        String orgUrl = url;
        int retryTimes = 0;
        try {
            do {
                //获取对应url 的连接
                URL clientUrl = new URL(url);
                HttpURLConnection urlConnection = (HttpURLConnection) clientUrl.
                        openConnection();
                urlConnection.setDoOutput(false);
                urlConnection.setDefaultUseCaches(false);
                //设定请求的方法
                urlConnection.setRequestProperty(HEADER_METHOD, headMethod);
                urlConnection.setRequestProperty(HEADER_CONNECTION, "Keep-Alive");
                urlConnection.setRequestMethod("HEAD");
                //设置自定义header，统一将nativecode 版本跟服务器端版本传递过去
                if(!TextUtils.isEmpty(xUserToken) && ProgressWebView.urlHostInQiWei(url)){
                    urlConnection.setRequestProperty("x-user-token", regProv.getString("token"));
                }
                // These version headers are fixed values sent on every request.
                urlConnection.setRequestProperty("x-internal-version",
                        "1");
                urlConnection.setRequestProperty("x-server-version",
                        "3");
				urlConnection.setRequestProperty("x-scan-version",
						"1");
                urlConnection.setRequestProperty("User-Agent", Tools.getUserAgent());
                urlConnection.setRequestProperty("x-app-type","android");
                //关闭自动重定向,目前是需要在每次redirect的时候根据是否保存对应的location url
                urlConnection.setInstanceFollowRedirects(false);
                // Caller headers are set last, so they replace any earlier header with the same
                // name.
                if (headInfoMap != null) {
                    Set<String> keySet = headInfoMap.keySet();
                    Iterator<String> iterator = keySet.iterator();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        String value = headInfoMap.get(key);
                        //添加自定义header
                        urlConnection.setRequestProperty(key, value);
                    }
                }
                //创建连接
                urlConnection.connect();
                int code = urlConnection.getResponseCode();
                // Only 301 and 302 count as redirects. Other 3xx codes fall through to code 2.
                if (code == HttpURLConnection.HTTP_MOVED_TEMP || code == HttpURLConnection.HTTP_MOVED_PERM) {
                    String locationUrl = urlConnection.getHeaderField("Location");
                    // A missing Location header makes this throw, and the catch then reports code
                    // 2.
                    if (locationUrl.startsWith("qiv://")) {
                        rsp.location = locationUrl;
                        rsp.code = 4;
                    } else {
                        rsp.location = locationUrl;
                        if (wfId != null && wfId.length() > 0)
                            rsp.location = rsp.location + (rsp.location.contains("?") ? "&" : "?") + "wfId=" + wfId;
                        rsp.code = 3;
                    }
                    url = locationUrl;
                } else if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_NOT_MODIFIED) {
                    // On the first pass this reports the original URL unchanged.
                    if (retryTimes == 0) {
                        rsp.code = 1;
                        rsp.location = orgUrl;
                    } else {
                        rsp.code = 3;
                        rsp.location = url;
                    }
                } else {
                    rsp.code = 2;
                    rsp.location = orgUrl;
                }
                // Every branch above sets a nonzero code, so the loop ends after this pass.
                retryTimes ++;
            } while (rsp.code == 0);
        } catch (Exception e) {
            // Any failure, such as a bad URL, a timeout or a missing Location, reports code 2 with
            // the original URL.
            rsp.code = 2;
            rsp.location = orgUrl;
        }
        return rsp;
    }


}
