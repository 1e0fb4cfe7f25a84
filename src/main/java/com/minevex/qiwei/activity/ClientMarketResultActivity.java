/*
 * Shows a month-by-month marketing result web page for one corp, with six selectable month slots
 * covering the current month and the five before it. onCreate reads the corp id from the intent,
 * fills the slot and label maps and paints the labels, builds the progress dialog, configures the
 * web view, and then simulates a click on the last slot so the current month loads first. Each
 * slot click turns that slot's stored "year-month" text into a yyyyMM number, loads the report URL
 * for that month and corp, and restyles the slots so only the clicked one is highlighted. The
 * progress dialog is shown on every load and dismissed when the page reports full progress.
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

/**
 * 客户营销结果
 */
public class ClientMarketResultActivity extends BaseActivity{

    private TokenWebView webView;
    private Toolbar toolbar;
    private TextView titleTextView;
    private RegProvider regProvider;
    private ProgressDialog receiveMessageProgressDialog;
    private String selectCorpId;
    private String token;
    /**
     * Starts at the current year-month and is overwritten with the clicked slot's "year-month"
     * text in updateView.
     */
    private String selectedDate = MyDateUtils.getYear(0) + "-" + MyDateUtils.getMonth(0);
    public static final String SELECT_CORPID = "corpid";
    /**
     * Keyed by view id: marketDateMap maps each slot container to its "year-month" text, and
     * dateLabelMap maps each year or month label to the text it shows.
     */
    private Map<Integer, String> marketDateMap;
    private Map<Integer, String> dateLabelMap;
    /**
     * Index k in each of these arrays is the slot for k - 5 months from now, so index 0 is five
     * months back and index 5 is the current month.
     */
    private static int[] dateSlotIds = {R.id.market_result_date1, R.id.market_result_date2, R.id.market_result_date3,
            R.id.market_result_date4, R.id.market_result_date5, R.id.market_result_date6};
    private static int[] yearLabelIds = {R.id.market_result_year1, R.id.market_result_year2, R.id.market_result_year3,
            R.id.market_result_year4, R.id.market_result_year5, R.id.market_result_year6};
    private static int[] monthLabelIds = {R.id.market_result_month1, R.id.market_result_month2, R.id.market_result_month3,
            R.id.market_result_month4, R.id.market_result_month5, R.id.market_result_month6};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.client_market_result);
        Tools.addActivity(this);
        initToolbar();
        Intent intent = getIntent();
        // The launching intent must carry SELECT_CORPID, because this corp id goes into every
        // report URL built here.
        selectCorpId = intent.getExtras().getString(SELECT_CORPID);
        init();
        createReceiveProgressDialog();
        regProvider = ProviderFactory.getRegProvider(this);
        token = regProvider.getString("token");
        webView = (TokenWebView) findViewById(R.id.webView1);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Dismisses the dialog that onStatisticsClientMarket shows before each load.
                if (newProgress == 100) {
                    receiveMessageProgressDialog.dismiss();
                }
            }

            @Override
            public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
                // Each time the app cache fills, the quota is raised to twice the space just
                // requested.
                quotaUpdater.updateQuota(spaceNeeded * 2);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Navigation that the TokenWebView's shouldRedirect check rejects is stopped as
                // soon as it starts, so the view stays on the page it was showing.
                if (!webView.shouldRedirect(url)) {
                    webView.stopLoading();
                }
            }
        });
        // This must run last, because the click path needs marketDateMap, the dialog and the
        // configured webView; date6 is the offset-0 slot, so the screen opens on the current
        // month.
        View v = findViewById(R.id.market_result_date6);
        onDatePickerClick(v);
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleTextView = (TextView) toolbar.findViewById(R.id.chatTitleTextView);
        titleTextView.setText(R.string.client_marketing_result);
        toolbar.findViewById(R.id.chatLatestUseTime).setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClientMarketResultActivity.this.finish();
            }
        });
    }

    private void init() {
        marketDateMap = new HashMap<Integer, String>();
        dateLabelMap = new HashMap<Integer, String>();
        // Offsets -5..0 become array indices 0..5; for example, i = -5 stores the month five back
        // under dateSlotIds[0].
        for (int i = -5; i <= 0; i++) {
            putDate(marketDateMap, dateSlotIds[i + 5], "YEAR_MONTH", i);
        }
        for (int i = -5; i <= 0; i++) {
            putDate(dateLabelMap, yearLabelIds[i + 5], "YEAR", i);
        }
        for (int i = -5; i <= 0; i++) {
            putDate(dateLabelMap, monthLabelIds[i + 5], "MONTH", i);
        }
        paintDate();
    }

    /**
     * Handler for the six date slots; v must be one of the dateSlotIds containers, or the map
     * lookup returns null.
     */
    public void onDatePickerClick(View v) {
        String yearMonth[] = marketDateMap.get(v.getId()).split("-");
        // Pads a single-digit month so the number has the yyyyMM form: "2017-3" splits into "2017"
        // and "3", becomes "201703", and is passed on as 201703.
        if (Integer.parseInt(yearMonth[1]) < 10) {
            yearMonth[1] = "0" + yearMonth[1];
        }
        String resultMonth = yearMonth[0] + yearMonth[1];
        onStatisticsClientMarket(Long.parseLong(resultMonth));
        updateView(v.getId());
    }



    private void onStatisticsClientMarket(long month) {
        String url = QiWei.BaseWebUrl
                + QiWei.MarketingEffectsUrl
                + "month=" + month +
                "&corpId=" + selectCorpId;

        webView.loadUrlWithToken(url);
        receiveMessageProgressDialog.show();
    }

    private void updateView(int vId) {
        // Resets all six slots to the unselected background and blue text before highlighting vId;
        // each slot must be a LinearLayout whose first child is a TextView.
        for (Integer id : marketDateMap.keySet()) {
            ((LinearLayout) findViewById(id)).setBackgroundResource(R.drawable.workflow_statistics_result_date);
            TextView view = (TextView) ((LinearLayout) findViewById(id)).getChildAt(0);
            view.setTextColor(Color.parseColor("#007AFF"));
        }
        ((LinearLayout) findViewById(vId)).setBackgroundResource(R.drawable.workflow_statistics_result_date_selected);
        ((TextView) ((LinearLayout) findViewById(vId)).getChildAt(0)).setTextColor(Color.WHITE);
        selectedDate = marketDateMap.get(vId);
    }

    private void putDate(Map<Integer, String> map, int id, String format, int i) {
        // The format is compared with ==, so only the literal strings "YEAR", "MONTH" and
        // "YEAR_MONTH" that init passes will match; any other string leaves the map unchanged.
        if (format == "YEAR") {
            map.put(id, MyDateUtils.getYear(i));
        } else if (format == "MONTH") {
            map.put(id, MyDateUtils.getMonth(i));
        } else if (format == "YEAR_MONTH") {
            map.put(id, MyDateUtils.getYear(i) + "-" + MyDateUtils.getMonth(i));
        }
    }

    /**
     * Writes the year text and month text into the twelve labels above the slots; the slots
     * themselves keep the full "year-month" value only in marketDateMap.
     */
    private void paintDate() {
        for (Integer id : dateLabelMap.keySet()) {
            ((TextView) findViewById(id)).setText(dateLabelMap.get(id));
        }
    }

    protected void onDestroy() {
        // The dialog is dismissed before the view is torn down so its window is not left attached
        // to a finishing activity.
        receiveMessageProgressDialog.dismiss();
        webView.destroy();
        super.onDestroy();
        Tools.removeActivity(this);
    }

    public void onGoBackClick(View view) {
        finish();
    }

    private void createReceiveProgressDialog() {
        receiveMessageProgressDialog = new ProgressDialog(this);
        receiveMessageProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Back can dismiss the spinner while the page is still loading; the load itself keeps
        // running.
        receiveMessageProgressDialog.setCancelable(true);
        receiveMessageProgressDialog.setMessage(getString(R.string.msg_opening_url));
    }
}
