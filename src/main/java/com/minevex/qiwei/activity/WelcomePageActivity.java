/*
 * Shows the welcome page in a JavaScript-enabled progress web view, which loads it through
 * loadUrlWithToken. Each page start is checked: an exact match of CLOSE_URL finishes the activity,
 * and any URL that shouldRedirect rejects has its load stopped. The close button also finishes.
 */
package com.minevex.qiwei.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.R;
import com.minevex.qiwei.widget.ProgressWebView;

public class WelcomePageActivity extends BaseActivity {

    public static final String                    WELCOME_INTRO_URL = QiWei.BaseWebUrl + "welcome";

    public static final String                    CLOSE_URL        = "qiv://welcome";
    public ProgressWebView                        webView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_page);
        webView = (ProgressWebView)findViewById(R.id.welcomeWebView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.loadUrlWithToken(WELCOME_INTRO_URL);
        // The client is attached after loading has started. shouldOverrideUrlLoading returns
        // false, so the web view loads every URL itself and the filtering happens only in
        // onPageStarted.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                Log.d("Web", "shouldOverrideUrlLoading");
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
                Log.d("Web", "onPageStarted");
                // This is an exact string match, so CLOSE_URL followed by any path or query would
                // not close the screen.
                if(url != null && url.equals(CLOSE_URL))
                {
                    WelcomePageActivity.this.finish();
                }
                else if(!webView.shouldRedirect(url))
                {
                    webView.stopLoading();
                }
            }
        });
    }

    public void onCloseClicked(View view)
    {
        finish();
    }

}
