/*
 * Shows the account-opening agreement as a web page and reports the user's answer to the caller
 * through the activity result. The accept button returns RESULT_OK; the back button and toolbar
 * navigation return RESULT_CANCELED. The page runs with JavaScript enabled and can call a
 * SaveWebCacheInterface exposed under the name saveCacheInterface. The activity is registered with
 * Tools in onCreate and removed in onDestroy.
 */
package com.minevex.qiwei.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.TextView;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.R;
import com.minevex.qiwei.utils.SaveWebCacheInterface;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.ProgressWebView;

public class OpenAccountPactActivity extends BaseActivity {
	
	private Toolbar toolbar;
    private TextView titleTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.open_account_pact);
		Tools.addActivity(this);
		initToolbar();
		ProgressWebView webView = (ProgressWebView) findViewById(R.id.webView1);
		WebSettings webSettings = webView.getSettings();		 
		webSettings.setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new SaveWebCacheInterface(this), "saveCacheInterface");	
		webView.loadUrlWithToken(QiWei.BaseWebUrl + "accountpact");		
	}
	//初始化标题栏
	private void initToolbar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		titleTextView = (TextView) toolbar.findViewById(R.id.chatTitleTextView);
		titleTextView.setText("开户协议");
		toolbar.findViewById(R.id.chatLatestUseTime).setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Leaving through the toolbar counts as declining, exactly like onBackButtonClick.
            	setResult(RESULT_CANCELED);
            	finish();
            }
        });
	}
	public void onBackButtonClick(View v){
		setResult(RESULT_CANCELED);
		finish();
	}
	public void onAcceptButtonClick(View v){		
		setResult(RESULT_OK);
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Tools.removeActivity(this);
	}

	
}
