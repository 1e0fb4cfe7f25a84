package com.minevex.qiwei.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.utils.Tools;

import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * WebView with a thin loading bar along its top edge. Pages of the app's own hosts are loaded with
 * the user's token in the x-user-token header.
 */
public class ProgressWebView extends WebView {

    private ProgressBar progressBar;
    private String originUrl;

    public ProgressWebView(Context context) {
        super(context);
        init(context);
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        int height = (int) (3 * context.getResources().getDisplayMetrics().density);
        progressBar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height, 0, 0));
        progressBar.setMax(100);
        addView(progressBar);
        // Screens that set their own WebChromeClient pass the progress on to onProgressChanged.
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                ProgressWebView.this.onProgressChanged(newProgress);
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    /**
     * Shows the loading bar at newProgress percent; at 100 the bar is hidden.
     */
    public void onProgressChanged(int newProgress) {
        if (newProgress >= 100) {
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(newProgress);
        }
    }

    public void hideProgresssView() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The bar is a child of the page, so it is moved along to stay at the visible top.
        LayoutParams lp = (LayoutParams) progressBar.getLayoutParams();
        lp.x = l;
        lp.y = t;
        progressBar.setLayoutParams(lp);
        super.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * True for the app's own hosts: the configured server and the three in-app domains of
     * TokenWebView (and their subdomains). An unparsable URL gives false.
     */
    public static boolean urlHostInQiWei(String url) {
        try {
            String host = new URL(url).getHost();
            String serverHost = new URL(QiWei.BaseWebUrl).getHost();
            return host.equalsIgnoreCase(serverHost)
                    || hostMatches(host, TokenWebView.CN_35918)
                    || hostMatches(host, TokenWebView.CN_COM_35918)
                    || hostMatches(host, TokenWebView.CN_NET_QIV);
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean hostMatches(String host, String domain) {
        return host.equals(domain) || host.endsWith("." + domain);
    }

    /**
     * True when nothing was loaded yet or the URL is the one loaded; a page loaded from an in-app
     * host may only go on to in-app hosts.
     */
    public boolean shouldRedirect(String redirectUrl) {
        if (originUrl != null && !originUrl.equals(redirectUrl) && urlHostInQiWei(originUrl)) {
            return urlHostInQiWei(redirectUrl);
        }
        return true;
    }

    public void loadUrlWithToken(String url) {
        Log.d("url:", url);
        originUrl = url;
        super.loadUrl(url, tokenHeaders(url));
    }

    /**
     * Loads a dynamic panel page: its parameters (the JSON of a GetCorpPanelDataRequest) go to
     * the page URL-encoded in the query parameter "params", so both the server and the page's
     * script can read them.
     */
    public void loadUrlWithTokenAndDynamicPanelParamas(String url, String paramsJson) {
        String fullUrl = url;
        if (!TextUtils.isEmpty(paramsJson)) {
            try {
                fullUrl = url + (url.indexOf('?') >= 0 ? "&" : "?") + "params="
                        + URLEncoder.encode(paramsJson, "UTF-8");
            } catch (Exception e) {
                fullUrl = url;
            }
        }
        loadUrlWithToken(fullUrl);
    }

    private Map<String, String> tokenHeaders(String url) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("x-user-agent", Tools.getUserAgent());
        RegProvider regProvider = ProviderFactory.getRegProvider();
        String token = regProvider.getString("token");
        // The token is only ever sent to the app's own hosts.
        if (!TextUtils.isEmpty(token) && urlHostInQiWei(url)) {
            headers.put("x-user-token", token);
        }
        return headers;
    }

    /**
     * WebViewClient of the app's web screens: tel:, mailto: and sms: links open the phone's own
     * apps instead of the page.
     */
    public static class ProgressWebViewClient extends WebViewClient {

        private final Activity activity;

        public ProgressWebViewClient(Activity activity) {
            this.activity = activity;
        }

        /**
         * Starts the phone, mail or message app for such a link and returns true; any other URL
         * gives false and is left to the caller.
         */
        public boolean isParse(String url) {
            if (url == null) {
                return false;
            }
            Intent intent;
            if (url.startsWith("tel:")) {
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            } else if (url.startsWith("mailto:") || url.startsWith("sms:") || url.startsWith("smsto:")) {
                intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
            } else {
                return false;
            }
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.d("ProgressWebView", "no app for " + url);
            }
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return isParse(url);
        }
    }
}
