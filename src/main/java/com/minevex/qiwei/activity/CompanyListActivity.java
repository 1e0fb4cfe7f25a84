/*
 * Lists the companies in which at least one corp has report power, lets the user pick one from a
 * horizontal strip, and opens report creation, report history or debrief screens for the chosen
 * company. onResume reloads and filters the company list, keeps or resets the selection, rebuilds
 * the strip of WorkflowCorpItem views and then calls refreshData. refreshData loads the selected
 * company's report and debrief corp lists, shows or hides the matching sections, and marks the
 * selected item in the strip. Tapping a strip item covers the content with a popup, switches the
 * company after a delay, refreshes, and then dismisses the popup.
 */
package com.minevex.qiwei.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.database.CompanyAO;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.company.Company;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.WorkflowCorpItem;

import java.util.ArrayList;
import java.util.List;

public class CompanyListActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout companiesLinearLayout, createReportLinearLayout,
            reportHistoryLinearLayout, summaryLinearLayout;
    private TextView subTitleTextView;
    private TextView titleTextView;
    /**
     * Filtered company list. When it has more than one entry, each position matches a child of
     * companiesLinearLayout, and refreshData and the item tags rely on that.
     */
    private List<Company> companies;
    /**
     * Kept across resumes. onResume swaps it for the freshly loaded object with the same id, or
     * resets it to the first company.
     */
    private Company selectCompany;
    /**
     * Filled by refreshData for selectCompany and handed to the next screens as the "corpids"
     * extra.
     */
    private List<String> corpsReport, corpsDebrief;
    private int curCompanyIndex = 0;

    private Toolbar toolbar;
    private HorizontalScrollView horizontalScrollView;
    private int horizontalOffset;
    /**
     * Width of one slot in the strip, from onResume. scrollToCurrentCorp uses it as the scroll
     * step.
     */
    private int corpitemViewWidth;
    /**
     * Built once in onCreate and reused for every company switch.
     */
    private PopupWindow switchWindow = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.company_business);
        Tools.addActivity(this);
        initToolbar();
        // initToolbar assigns titleTextView, so it must run before this line.
        titleTextView.setText(R.string.company_business);
        companiesLinearLayout = (LinearLayout) findViewById(R.id.companiesLinearLayout);
        horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
        createReportLinearLayout = (LinearLayout) findViewById(R.id.createReportLinearLayout);
        reportHistoryLinearLayout = (LinearLayout) findViewById(R.id.ReportHistoryLinearLayout);
        summaryLinearLayout = (LinearLayout) findViewById(R.id.summaryLinearLayout);
        createReportLinearLayout.setOnClickListener(this);
        reportHistoryLinearLayout.setOnClickListener(this);
        summaryLinearLayout.setOnClickListener(this);
        // The popup must exist before any strip item can be tapped, because showSwitchBranchWindow
        // only shows it.
        createSwitchBranchOperateWindow();
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleTextView = (TextView) toolbar.findViewById(R.id.chatTitleTextView);
        subTitleTextView = (TextView) toolbar.findViewById(R.id.chatLatestUseTime);
        String bgColor = "#BEBEBE";
        subTitleTextView.setTextColor(Color.parseColor(bgColor));

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Tools.removeActivity(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        CompanyAO companyAO = new CompanyAO(ProviderFactory.getConn());
        companies = companyAO.getAllCompany();
        // With no companies stored at all, the screen closes.
        if (companies.size() == 0) {
            finish();
        } else {
            ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
            // drop companies in which no corp has report power
            for (int i = 0; i < companies.size(); i++) {
                List<String> corpsReports = contactAO.getCorpIdsHaveCompanyReportPower(companies
                        .get(i).getCompanyId());
                if (corpsReports.size() == 0) {
                    // Removing shifts the next company into slot i. The i-- makes the loop recheck
                    // that slot, so with [A,B,C] and A removed, B is still tested at index 0.
                    companies.remove(companies.get(i));
                    i--;
                }
            }
            // Every company was dropped by the filter, so there is nothing to show.
            if (companies.size() == 0) {
                finish();
            } else {
                // The earlier selection is kept across resumes. The first visit, or a selection
                // that is no longer listed, defaults to the first company.
                boolean selectedStillListed = false;
                if (selectCompany != null) {
                    for (Company company : companies) {
                        // Matching by id and taking the new object means the name and logo shown
                        // come from this load, not the earlier one.
                        if (company.getCompanyId().equals(selectCompany.getCompanyId())) {
                            selectCompany = company;
                            selectedStillListed = true;
                        }
                    }
                }
                if (!selectedStillListed) {
                    selectCompany = companies.get(0);
                    curCompanyIndex = 0;
                }
                // With one company the strip is hidden and no items are built; refreshData takes
                // the same branch, so it never reads the empty strip.
                if (companies.size() == 1) {
                    horizontalScrollView.setVisibility(View.GONE);
                } else {
                    // Carries only the selected company's id. It is passed to each item together
                    // with that item's own corp data.
                    Corp temSelectCorp = new Corp();
                    temSelectCorp.setCorpId(selectCompany.getCompanyId());
                    horizontalScrollView.setVisibility(View.VISIBLE);
                    companiesLinearLayout.removeAllViews();
                    // UNSPECIFIED specs let each item measure its natural size for the margin
                    // below.
                    int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                    int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

                    WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                    int screenWidth = wm.getDefaultDisplay().getWidth();
                    // The strip width is the screen width minus session_count_width on both sides.
                    int hviewWidth = screenWidth
                            - this.getResources().getDimensionPixelOffset(
                                    R.dimen.session_count_width) * 2;
                    corpitemViewWidth = 0;
                    // At most four slots share the strip width. For a 1000 px strip, three
                    // companies get 333 px each and six get 250 px each, and the strip then
                    // scrolls.
                    if (companies.size() >= 4) {
                        corpitemViewWidth = hviewWidth / 4;
                    } else {
                        corpitemViewWidth = hviewWidth / companies.size();
                    }

                    for (int i = 0; i < companies.size(); i++) {
                        Company company = companies.get(i);
                        if (company.getCompanyId().equals(selectCompany.getCompanyId())) {
                            curCompanyIndex = i;
                        }
                        Corp tempCorp = new Corp();
                        tempCorp.setCorpId(company.getCompanyId());
                        tempCorp.setShortName(company.getName());
                        tempCorp.setLogo(company.getLogo());

                        WorkflowCorpItem corpItemView = new WorkflowCorpItem(this);
                        corpItemView.setWorkflowCorpItem(tempCorp, temSelectCorp);
                        // The position is read back in showSwitchBranchWindow to index companies.
                        corpItemView.setTag(i);
                        corpItemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showSwitchBranchWindow(v);
                            }
                        });
                        corpItemView.measure(widthSpec, heightSpec);
                        int itemWidth = corpItemView.getMeasuredWidth();
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.MATCH_PARENT);
                        // Centers the item in its slot. A 250 px slot holding a 180 px item gets
                        // 35 px on each side.
                        int itemMargin = (corpitemViewWidth - itemWidth) / 2;
                        layoutParams.setMargins(itemMargin, 0, itemMargin, 0);
                        layoutParams.gravity = Gravity.CENTER;
                        corpItemView.setLayoutParams(layoutParams);

                        companiesLinearLayout.addView(corpItemView);
                    }
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Four or more items fill or overflow the strip and start at the left edge.
                    // Fewer items are centered.
                    if (companies.size() >= 4) {
                        lp.gravity = Gravity.NO_GRAVITY;
                    } else {
                        lp.gravity = Gravity.CENTER_HORIZONTAL;
                    }
                    companiesLinearLayout.setLayoutParams(lp);

                    // Index 4 or higher lies past the first four visible slots, so the strip
                    // scrolls to it.
                    if (curCompanyIndex > 3) {
                        scrollToCurrentCorp(horizontalScrollView, corpitemViewWidth);
                    }
                }
                // Runs only when at least one company remains, so selectCompany is set.
                refreshData();
            }
        }
    }

    public void refreshData() {
        subTitleTextView.setText(selectCompany.getName());
        ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
        // Reloaded on every call, so the lists passed on by onClick always match selectCompany.
        corpsReport = contactAO.getCorpIdsHaveCompanyReportPower(selectCompany.getCompanyId());
        corpsDebrief = contactAO.getCorpsHaveCompanyDebriefPower(selectCompany.getCompanyId());
        boolean showItem = false;
        if (corpsReport != null && corpsReport.size() > 0) {
            showItem = true;
            findViewById(R.id.company_reportContainer).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.company_reportContainer).setVisibility(View.GONE);
        }
        if (corpsDebrief != null && corpsDebrief.size() > 0) {
            showItem = true;
            findViewById(R.id.company_SummaryContainer).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.company_SummaryContainer).setVisibility(View.GONE);
        }
        // The empty text appears only when both the report and the summary sections are hidden.
        if (showItem) {
            findViewById(R.id.marketScrollView).setVisibility(View.VISIBLE);
            findViewById(R.id.EmptyTextView).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.marketScrollView).setVisibility(View.INVISIBLE);
            findViewById(R.id.EmptyTextView).setVisibility(View.VISIBLE);
        }

        if (companies.size() == 1) {
            horizontalScrollView.setVisibility(View.GONE);
        } else {
            Corp temSelectCorp = new Corp();
            temSelectCorp.setCorpId(selectCompany.getCompanyId());
            horizontalScrollView.setVisibility(View.VISIBLE);
            // Relies on the strip children having been built by onResume from this same companies
            // list, in this order. Each item gets the new selection id.
            for (int i = 0; i < companies.size(); i++) {
                Company company = companies.get(i);
                if (company.getCompanyId().equals(selectCompany.getCompanyId())) {
                    // Tracks the selected position for later scrolling.
                    curCompanyIndex = i;
                }
                Corp tempCorp = new Corp();
                tempCorp.setCorpId(company.getCompanyId());
                tempCorp.setShortName(company.getName());
                tempCorp.setLogo(company.getLogo());

                WorkflowCorpItem corpItemView = (WorkflowCorpItem) companiesLinearLayout
                        .getChildAt(i);
                corpItemView.updateSelectCorp(temSelectCorp);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each case starts a screen with the selected company's id and name. The report screens
        // get corpsReport and the summary screen gets corpsDebrief.
        switch (v.getId()) {
            case R.id.createReportLinearLayout: {
                Intent reportModuleIntent = new Intent();
                reportModuleIntent.setClass(CompanyListActivity.this,
                        CompanyReportModuleListActivity.class);
                Bundle data = new Bundle();
                data.putString("companyid", selectCompany.getCompanyId());
                data.putString("companyname", selectCompany.getName());
                // The cast succeeds only if the list from ContactAO is an ArrayList; any other
                // type throws ClassCastException here.
                data.putStringArrayList("corpids", (ArrayList<String>) corpsReport);
                reportModuleIntent.putExtras(data);
                startActivity(reportModuleIntent);
            }

                break;
            case R.id.ReportHistoryLinearLayout: {
                Intent reportListIntent = new Intent();
                reportListIntent.setClass(CompanyListActivity.this, CompanyReportListActivity.class);
                Bundle data = new Bundle();
                data.putString("companyid", selectCompany.getCompanyId());
                data.putString("companyname", selectCompany.getName());
                data.putStringArrayList("corpids", (ArrayList<String>) corpsReport);
                reportListIntent.putExtras(data);
                startActivity(reportListIntent);
            }

                break;
            case R.id.summaryLinearLayout: {
                Intent debriefIntent = new Intent();
                debriefIntent.setClass(CompanyListActivity.this, CompanyDebriefListActivity.class);
                Bundle data = new Bundle();
                data.putString("companyid", selectCompany.getCompanyId());
                data.putString("companyname", selectCompany.getName());
                data.putStringArrayList("corpids", (ArrayList<String>) corpsDebrief);
                debriefIntent.putExtras(data);
                startActivity(debriefIntent);
            }

                break;
        }
    }

    @SuppressLint("InflateParams")
    private void createSwitchBranchOperateWindow() {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.workflow_mask, null);
        switchWindow = new PopupWindow(this);

        switchWindow.setContentView(layout);
        switchWindow.setFocusable(true);
        switchWindow.setBackgroundDrawable(new BitmapDrawable());
        switchWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        switchWindow.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        switchWindow.setAnimationStyle(R.style.anim_menu_bottombar);
    }

    /**
     * Places the popup over marketScrollView at its window position and height, covering the
     * section list while the company changes.
     */
    private void showSwitchBranchWindow(View view) {
        int[] operateLocation = new int[2];
        View scrollview = findViewById(R.id.marketScrollView);
        scrollview.getLocationInWindow(operateLocation);
        switchWindow.setHeight(scrollview.getHeight());
        switchWindow.showAtLocation(scrollview, Gravity.NO_GRAVITY, operateLocation[0],
                operateLocation[1]);

        // The tag holds the item's position in companies, set in onResume.
        final int index = (Integer) view.getTag();
        Handler delayHandler = new Handler();
        // After 600 ms the selection changes and the screen refreshes. hideSwitchWindow then waits
        // another 200 ms, so the popup stays up for about 800 ms.
        delayHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                selectCompany = companies.get(index);
                refreshData();
                hideSwitchWindow();
            }
        }, 600);
    }

    private void hideSwitchWindow() {
        Handler delayHandler = new Handler();
        delayHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                switchWindow.dismiss();
            }
        }, 200);
    }

    /**
     * Scrolls so the current item sits in the fourth visible slot. With session_count_width 20,
     * item width 250 and index 5, the target x is 20 + 250 × 2 = 520.
     */
    private void scrollToCurrentCorp(HorizontalScrollView frameView, int itemWidth) {
        int horizontalView_x = this.getResources().getDimensionPixelOffset(
                R.dimen.session_count_width);
        int leftindex = 0;
        // Clamps at 0. onResume only calls this when the index is above 3, so the clamp is not
        // reached from there.
        if (curCompanyIndex - 3 < 0) {
            leftindex = 0;
        } else {
            leftindex = curCompanyIndex - 3;
        }
        int leftLocation_x = horizontalView_x + itemWidth * leftindex;

        frameView.smoothScrollTo(leftLocation_x, 0);
    }
}
