/*
 * Shows traffic usage statistics for one corp in a WebView, picked by month from six date slots.
 * onCreate reads the corp id from the intent, fills the year and month labels through init, builds
 * the progress dialog, and sets up the web view before it simulates a click on the last slot so
 * the newest month loads first. Each slot click turns that slot's "year-month" string into a
 * yyyyMM number and loads the statistics URL with it. It then shows a spinner, which the chrome
 * client closes at full progress, and highlights the chosen slot.
 */
package com.minevex.qiwei.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.R;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.utils.MyDateUtils;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.TokenWebView;

import java.util.HashMap;
import java.util.Map;

public class TraficStaticActivity extends BaseActivity {

    public static final String SELECT_CORPID = "corpid";
    /**
     * The three arrays are parallel: index k holds the slot, year label and month label for the
     * offset k - 5 passed to MyDateUtils, so index 5 is offset 0.
     */
    private static int[] dateSlotIds = {R.id.market_result_date1, R.id.market_result_date2,
            R.id.market_result_date3, R.id.market_result_date4,
            R.id.market_result_date5, R.id.market_result_date6};
    private static int[] yearLabelIds = {R.id.market_result_year1, R.id.market_result_year2,
            R.id.market_result_year3, R.id.market_result_year4,
            R.id.market_result_year5, R.id.market_result_year6};
    private static int[] monthLabelIds = {R.id.market_result_month1, R.id.market_result_month2,
            R.id.market_result_month3, R.id.market_result_month4,
            R.id.market_result_month5, R.id.market_result_month6};
    /**
     * Starts as offset 0 in the same "year-month" form as marketDateMap values, and is replaced by
     * updateView on every slot click.
     */
    private String selectedDate = MyDateUtils.getYear(0) + "-" + MyDateUtils.getMonth(0);
    /**
     * Maps each slot view id to its "year-month" string; its key set is also the set of slots that
     * updateView repaints.
     */
    private Map<Integer, String> marketDateMap;
    /**
     * Maps year and month label view ids to their text; it is only read by paintDate.
     */
    private Map<Integer, String> dateLabelMap;
    private Toolbar toolbar;
    private TextView titleTextView;
    private TokenWebView webView;
    private String selectCorpId;
    private ProgressDialog receiveMessageProgressDialog;
    private RegProvider regProvider;
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.client_market_result);
        Tools.addActivity(this);
        initToolbar();
        Intent intent = getIntent();
        // The extras must carry SELECT_CORPID, because the value is put into every statistics URL.
        selectCorpId = intent.getExtras().getString(SELECT_CORPID);
        init();
        createReceiveProgressDialog();

        regProvider = ProviderFactory.getRegProvider(this);
        token = regProvider.getString("token");

        webView = (TokenWebView) findViewById(R.id.webView1);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {

                // The dialog closes only when progress reaches 100, so a page that stalls keeps it
                // showing until the user cancels it.
                if (progress == 100) {
                    receiveMessageProgressDialog.dismiss();
                }
            }


            @Override
            public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
                // Each time the app cache overflows, the quota is set to twice the required size;
                // for example, 5 MB required gives a quota of 10 MB.
                quotaUpdater.updateQuota(requiredStorage * 2);
            }

        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // Any navigation that TokenWebView.shouldRedirect rejects is stopped as soon as it
                // starts.
                if (!webView.shouldRedirect(url)) {
                    webView.stopLoading();
                }
            }
        });
        // The last slot (index 5, offset 0) loads and highlights the newest month. This must come
        // after init, the dialog and the web view setup, because the click reads marketDateMap,
        // shows the dialog and loads into webView.
        onDatePickerClick(findViewById(R.id.market_result_date6));
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleTextView = (TextView) toolbar.findViewById(R.id.chatTitleTextView);
        titleTextView.setText("流量使用统计");
        View barView = toolbar.findViewById(R.id.chatLatestUseTime);
        barView.setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true); //在ToolBar最左侧显示应用的logo
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TraficStaticActivity.this.finish();
            }
        });
    }

    private void init() {
        marketDateMap = new HashMap<>();
        dateLabelMap = new HashMap<>();
        // i runs from -5 to 0, so i + 5 covers array indices 0 to 5 while i is the offset.
        for (int i = -5; i <= 0; i++) {
            putDate(marketDateMap, dateSlotIds[i + 5], "YEAR_MONTH", i);
        }
        for (int i = -5; i <= 0; i++) {
            putDate(dateLabelMap, yearLabelIds[i + 5], "YEAR", i);
        }
        for (int j = -5; j <= 0; j++) {
            putDate(dateLabelMap, monthLabelIds[j + 5], "MONTH", j);
        }

        paintDate();
    }

    public void onDatePickerClick(View v) {
        // The view must be one of the dateSlotIds slots, otherwise the lookup yields null. The month
        // part must be numeric for parseInt.
        String yearMonth[] = marketDateMap.get(v.getId()).split("-");
        // A one-digit month gets a leading zero so every result has six digits; for example,
        // "YYYY-3" gives YYYY03, while a month of 10 or more is kept as it is.
        if (Integer.parseInt(yearMonth[1]) < 10) {            // 月份补0
            yearMonth[1] = "0" + yearMonth[1];
        }
        String resultMonth = yearMonth[0] + yearMonth[1];
        // The joined digits are parsed into the numeric yyyyMM value that goes into the month
        // query parameter.
        onStatisticsClientMarket(Long.parseLong(resultMonth));
        updateView(v.getId());
    }

    private void onStatisticsClientMarket(long month) {
        // The query carries the corp id from the intent and the yyyyMM month.
        String loadUrl = QiWei.BaseWebUrl + QiWei.traficStaticUrl + "corpId=" + selectCorpId
                + "&month=" + month;

        webView.loadUrlWithToken(loadUrl);
        // The dialog is shown after the load begins, and the chrome client dismisses it at 100
        // progress.
        receiveMessageProgressDialog.show();

    }

    private void updateView(int vId) {
        // Every slot is first reset to the unselected background and blue text, so only the slot
        // chosen below ends up highlighted. Each slot must be a LinearLayout whose first child is
        // a TextView.
        for (Integer id : marketDateMap.keySet()) {
            ((LinearLayout) findViewById(id)).setBackgroundResource(R.drawable.workflow_statistics_result_date);
            TextView textView = (TextView) (((LinearLayout) findViewById(id)).getChildAt(0));
            textView.setTextColor(Color.parseColor("#007AFF"));
        }
        ((LinearLayout) findViewById(vId)).setBackgroundResource(R.drawable.workflow_statistics_result_date_selected);
        TextView textView = (TextView) (((LinearLayout) findViewById(vId)).getChildAt(0));
        textView.setTextColor(Color.WHITE);
        selectedDate = marketDateMap.get(vId);
    }

    /**
     * Stores the year, the month or "year-month" for the offset under the view id; a format other
     * than these three adds no entry.
     */
    private void putDate(Map<Integer, String> map, int id, String format, int offset) {
        if (format == "YEAR") {
            map.put(id, MyDateUtils.getYear(offset));
        } else if (format == "MONTH") {
            map.put(id, MyDateUtils.getMonth(offset));
        } else if (format == "YEAR_MONTH") {
            map.put(id, MyDateUtils.getYear(offset) + "-" + MyDateUtils.getMonth(offset));
        }
    }

    /**
     * Writes the label texts once from init; slot texts are not set here.
     */
    private void paintDate() {
        for (Integer id : dateLabelMap.keySet()) {
            ((TextView) findViewById(id)).setText(dateLabelMap.get(id));
        }
    }

    @Override
    protected void onDestroy() {
        receiveMessageProgressDialog.dismiss();
        super.onDestroy();
        Tools.removeActivity(this);
    }


    public void onGoBackClick(View view) {
        this.finish();
    }

    private void createReceiveProgressDialog() {
        receiveMessageProgressDialog = new ProgressDialog(this);
        receiveMessageProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Cancelling only hides the spinner, and the page load goes on.
        receiveMessageProgressDialog.setCancelable(true);
        receiveMessageProgressDialog.setMessage(getString(R.string.msg_opening_url));
    }

}
