/*
 * Loads the URL from the caller's extras into a TokenWebView with JavaScript enabled. A
 * WebViewClient checks every page start against the view's shouldRedirect and stops any page it
 * rejects. Without the extra, the screen closes before the web view is touched.
 */
package com.minevex.qiwei.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.minevex.qiwei.R;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.TokenWebView;

/**
 * Shows a marketing campaign's web preview: the page at the "url_val" extra that
 * ClientMarketCampaignActivity builds from the campaign id.
 */
public class MarketCampaignPreviewActivity extends BaseActivity {

    public static final String URL_EXTRA = "url_val";

    private Toolbar toolbar;
    private TextView titleTextView;
    private TokenWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.market_campaign_preview);
        Tools.addActivity(this);
        initToolbar();
        Bundle data = getIntent().getExtras();
        // Missing extras and a missing key both give null, so either case closes the screen.
        String url = data == null ? null : data.getString(URL_EXTRA);
        if (url == null) {
            finish();
            // The return keeps onCreate from setting up the web view after finish.
            return;
        }
        webView = (TokenWebView) findViewById(R.id.webView1);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // A page that leaves the app's hosts is not followed.
                if (!webView.shouldRedirect(url)) {
                    // onPageStarted runs for the first page and for each later navigation, so the
                    // check covers redirects as well as the first load.
                    webView.stopLoading();
                }
            }
        });
        // Loaded only after the client is set, so onPageStarted also checks the very first page.
        webView.loadUrlWithToken(url);
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleTextView = (TextView) toolbar.findViewById(R.id.chatTitleTextView);
        titleTextView.setText(R.string.market_campaign_preview_title);
        toolbar.findViewById(R.id.chatLatestUseTime).setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The up arrow only finishes; no result is set for the caller.
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the Tools.addActivity call in onCreate.
        Tools.removeActivity(this);
    }
}
