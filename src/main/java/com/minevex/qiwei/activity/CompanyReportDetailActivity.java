/*
 * Shows one stored report, looked up by the long id passed under REPORTID. It displays the
 * creating corp's logo, name and creation time, and lists the report's key/value items parsed from
 * its JSON data, with the report date added first. A long press on the content joins the items
 * into "key:value" lines and shows a small popup whose copy action puts that text on the
 * clipboard. When no report is found, a fixed title is shown and the long press is switched off.
 */
package com.minevex.qiwei.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.adapter.models.WorkFlowContextItem;
import com.minevex.qiwei.database.CompanyAO;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.company.ReportData;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.utils.StringUtils;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.RoundedImageView;
import com.minevex.qiwei.widget.ShowWorkFlowContent;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.LinkedList;

public class CompanyReportDetailActivity extends BaseActivity {
    /**
     * Intent extra key for the report id, read with getLong.
     */
    public static final String REPORTID = "reportid";

    private RoundedImageView createrImgView;
    private TextView createrName, createTime, titleTextView;
    private LinearLayout contentContainer;
    private ReportData reportData;
    private String reportDataContent;
    private ClipboardManager cm;

    private ImageLoader imageLoader;
    private Toolbar toolbar;

    private View.OnLongClickListener contentLongClickListenr = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            showCopyContentMenu(view);
            // Returning false leaves the long click unconsumed.
            return false;
        }
    };
    /**
     * Created on the first long press and reused after that.
     */
    private PopupWindow copyContent = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.company_report_detail);
        imageLoader = ProviderFactory.getImageLoader();
        Tools.addActivity(this);
        initToolbar();
        cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        Intent intent = getIntent();
        // getExtras() must not be null. A missing key reads as 0.
        long reportId = intent.getExtras().getLong(REPORTID);
        CompanyAO companyAO = new CompanyAO(ProviderFactory.getConn());
        reportData = companyAO.getReportData(reportId);
        createrImgView = (RoundedImageView) findViewById(R.id.report_creater_ImageView);
        createrName = (TextView) findViewById(R.id.report_creater_Name);
        createTime = (TextView) findViewById(R.id.report_creater_time);
        contentContainer = (LinearLayout) findViewById(R.id.report_content);
        contentContainer.setLongClickable(true);
        contentContainer.setOnLongClickListener(contentLongClickListenr);
        // Runs after the views above are bound, because InitInfo fills them.
        InitInfo();

    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleTextView = (TextView) toolbar.findViewById(R.id.chatTitleTextView);
        toolbar.findViewById(R.id.chatLatestUseTime).setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void InitInfo() {
        String title = "";
        if (reportData != null) {
            title = reportData.getTitle();
        } else {
            title = "详情";
        }
        titleTextView.setText(title);
        // Without a report, reportDataContent stays null, so the long press that would parse it is
        // turned off.
        if (reportData == null) {
            contentContainer.setLongClickable(false);
            return;
        }
        ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
        String corpId = reportData.getCorpId();
        Corp corp = contactAO.getSingleCorp(corpId);
        String logoUrl = "";
        // A missing corp gives an empty logo URL and an empty name.
        if (corp != null) {
            logoUrl = corp.getLogo();
        }
        imageLoader.displayImage(logoUrl, createrImgView, ProviderFactory.getCorpLogoOptions());
        createrName.setText(corp != null ? corp.getShortName() : "");
        long curtime = reportData.getCreatetime();
        String time = StringUtils.getDateStrFromLong(curtime);
        createTime.setText(time);
        reportDataContent = reportData.getData();
        // The anonymous TypeToken subclass keeps the generic list type, so Gson can build
        // WorkFlowContextItem elements.
        Type itemListType = new TypeToken<LinkedList<WorkFlowContextItem>>() {
        }.getType();
        LinkedList<WorkFlowContextItem> workContextItems = ProviderFactory.getGson().fromJson(
                reportDataContent, itemListType);
        WorkFlowContextItem reportDateItem = new WorkFlowContextItem();
        reportDateItem.setKey("汇报日期");
        reportDateItem.setValue(reportData.getReportDate());
        // The date item is added only to this display list. showCopyContentMenu parses the JSON
        // again, so the copied text has no report date.
        workContextItems.add(0, reportDateItem);
        // Clearing first keeps a repeated call from duplicating rows.
        contentContainer.removeAllViews();
        for (int i = 0; i < workContextItems.size(); i++) {
            ShowWorkFlowContent createWorkFlowItem = new ShowWorkFlowContent(this,
                    workContextItems.get(i).getKey(), workContextItems.get(i).getValue());
            contentContainer.addView(createWorkFlowItem);
        }

    }

    private void showCopyContentMenu(View view) {
        Type itemListType = new TypeToken<LinkedList<WorkFlowContextItem>>() {
        }.getType();
        LinkedList<WorkFlowContextItem> workContextItems = ProviderFactory.getGson().fromJson(
                reportDataContent, itemListType);
        // Lines are joined with a newline between items and none at the end, so two items give
        // "A:1\nB:2".
        StringBuffer precopy = new StringBuffer("");
        for (int i = 0; i < workContextItems.size(); i++) {
            WorkFlowContextItem item = workContextItems.get(i);
            String itemtext = item.getKey() + ":" + item.getValue();
            precopy.append(itemtext);
            if (i < workContextItems.size() - 1) {
                precopy.append("\n");
            }
        }

        final String wfcontent = precopy.toString();

        if (copyContent == null) {
            @SuppressLint("InflateParams")
            LinearLayout copyLayout = (LinearLayout) LayoutInflater.from(this).inflate(
                    R.layout.workflow_copy_content, null);
            // Passing 0 means UNSPECIFIED for both specs, so the popup takes the layout's natural
            // size.
            copyLayout.measure(0, 0);
            int popupWindowWidth = copyLayout.getMeasuredWidth();
            int popupWindowHeight = copyLayout.getMeasuredHeight();
            copyContent = new PopupWindow(this);
            copyContent.setBackgroundDrawable(new BitmapDrawable());
            copyContent.setWidth(popupWindowWidth);
            copyContent.setHeight(popupWindowHeight);
            copyContent.setOutsideTouchable(true);
            copyContent.setFocusable(true);
            copyContent.setContentView(copyLayout);
            copyContent.setAnimationStyle(android.R.style.Animation_Toast);

            TextView copyTextView = (TextView) copyLayout.findViewById(R.id.CopyContent);
            copyTextView.setClickable(true);
            // This listener is created only once, so it always copies the text built on the first
            // long press.
            copyTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cm.setText(wfcontent);
                    copyContent.dismiss();
                }
            });
        }
        if (!copyContent.isShowing()) {
            int[] location = new int[2];
            view.getLocationInWindow(location);
            // Centers the popup over the pressed view, just above its top edge. For a view at x 0
            // that is 1080 px wide and a 200 px popup, x is 0 + 540 − 100 = 440.
            copyContent.showAtLocation(view, Gravity.NO_GRAVITY,
                    location[0] + view.getWidth() / 2 - copyContent.getWidth() / 2,
                    location[1] - copyContent.getHeight());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Tools.removeActivity(this);
    }
}
