/*
 * Shows the detail view of one dynamic panel for a chosen time range. onCreate reads the corp,
 * panel, module, staff and start/end timestamps from the launching intent, loads the panel record,
 * then builds the toolbar, a date subtitle and a CreateSubmitInfoListView that fetches the panel's
 * data. The date picker and the list share the startTimeStamp/endTimeStamp fields. Picking a new
 * range rewrites those fields, redraws the subtitle and asks the list to reload. The list can call
 * back into this activity to scroll the enclosing parallax scroll view.
 */
package com.minevex.qiwei.activity;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.adapter.PanelDataAdapter;
import com.minevex.qiwei.database.DynamicPanelsAO;
import com.minevex.qiwei.database.dynamicpanels.DynamicPanels;
import com.minevex.qiwei.utils.MyDateUtils;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.CreateSubmitInfoListView;
import com.minevex.qiwei.widget.DatePickerView;
import com.minevex.qiwei.widget.ParallaxScrollView;
import com.minevex.qiwei.widget.StaffLetterListView;

import java.util.Calendar;

/**
 * Acts as the date picker's selection listener and as the list view's scroll callback, so both
 * widgets report back to this activity.
 */
public class PanelDataListActivity extends BaseActivity implements DatePickerView.DateSelectListener, CreateSubmitInfoListView.SeekAlpahListener {
    public Toolbar toolbar;
    public TextView subTitleTextView;
    public TextView titleTextView;
    public LinearLayout panelDataCountRootView;
    public String corpId;
    public long panelId;
    public long moduleId;
    /**
     * Range bounds in epoch milliseconds, as initSubTitle passes them to Calendar.setTimeInMillis;
     * the date picker callback replaces both together.
     */
    public long startTimeStamp;
    public long endTimeStamp;
    public DatePickerView mDatePicker;
    public DynamicPanels currentDynamicPanels;
    /**
     * Non-cancelable spinner whose message names the panel, so it can only be built once
     * panelTitle is known.
     */
    public ProgressDialog statisticsDialog = null;
    public RegProvider regProvider;
    public PanelDataAdapter adapter;
    public String staffId;
    /**
     * Intent extra keys read in onCreate; callers must use these exact names, and a missing long
     * extra reads as 0.
     */
    public static final String CURRENT_CORP_ID_EXTRA = "CURRENT_CORP_ID_EXTRA";
    public static final String CURRENT_PANEL_ID_EXTRA = "CURRENT_PANEL_ID_EXTRA";
    public static final String WORK_LOG_MODULE_ID_EXTRA = "WORK_LOG_MODULE_ID_EXTRA";
    public static final String QUERY_STAFF_ID_EXTRA = "QUERY_STAFF_ID_EXTRA";
    public static final String QUERY_START_TIMESTAMP_EXTRA = "QUERY_START_TIMESTAMP_EXTRA";
    public static final String QUERY_END_TIMESTAMPEXTRA = "QUERY_END_TIMESTAMPEXTRA";
    private LinearLayout listViewContainer;
    public LinearLayout threePartContainer;
    private ParallaxScrollView scrollView;
    public String panelTitle;
    StaffLetterListView staffLetterListView;
    private CreateSubmitInfoListView submitInfoListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.panel_data_count);
        keepEventBusType = KEEP_EVENT_BUS_TYPE_ALWAYS;
        Tools.addActivity(this);
        regProvider = ProviderFactory.getRegProvider(this);
        scrollView = (ParallaxScrollView) findViewById(R.id.scrollView);
        listViewContainer = (LinearLayout) findViewById(R.id.listViewContainer);
        threePartContainer = (LinearLayout) findViewById(R.id.threePartContainer);
        staffLetterListView = (StaffLetterListView) findViewById(R.id.staffLetterListView);
        mDatePicker = (DatePickerView) findViewById(R.id.mDatePicker);
        mDatePicker.setDateSelectListener(this);
        Bundle data = getIntent().getExtras();
        // Without extras there is nothing to show, so the activity closes; the else branch keeps
        // the rest of set-up from running.
        if(data == null) {
            finish();
        }
        else {
            corpId = data.getString(CURRENT_CORP_ID_EXTRA);
            panelId = data.getLong(CURRENT_PANEL_ID_EXTRA);
            moduleId = data.getLong(WORK_LOG_MODULE_ID_EXTRA);
            staffId = data.getString(QUERY_STAFF_ID_EXTRA);
            startTimeStamp = data.getLong(QUERY_START_TIMESTAMP_EXTRA);
            endTimeStamp = data.getLong(QUERY_END_TIMESTAMPEXTRA);
            // A zero in either bound replaces both with the MyDateUtils month-start and
            // end-of-today timestamps, so a caller can leave the range out entirely.
            if (startTimeStamp == 0 || endTimeStamp == 0) {
                startTimeStamp = MyDateUtils.getFirstDayInCurrentMonthTimeStamp();
                endTimeStamp = MyDateUtils.getTodayEndTimestamp();
            }
            // The picker is seeded before the panel lookup so it shows the same range the list
            // will query.
            mDatePicker.setSpecifyTimestamp(startTimeStamp, endTimeStamp);
            DynamicPanelsAO dynamicPanelsAO = new DynamicPanelsAO(ProviderFactory.getConn());
            currentDynamicPanels = dynamicPanelsAO.getDynamicPanelByCorpId(panelId, corpId);

            // An unknown panel closes the screen and returns before any view set-up, so the
            // toolbar, subtitle and list are never built.
            if (currentDynamicPanels == null) {
                finish();
                return;
            }
            // panelTitle must be set before the dialog and the toolbar are created, because both
            // put it into their text.
            panelTitle = currentDynamicPanels.getTitle();
            createStatisticsDialog();
            initToolbar();
            initSubTitle();
            // The list is built last, once the range fields are final, because it receives them
            // for its first load.
            initSubmitListView();
            scrollView.smoothScrollTo(0, 0);
        }
    }

    /**
     * Binds the toolbar's title and subtitle views and enables the up arrow, which runs the normal
     * back behaviour. titleTextView only exists after this runs, and initTitle depends on it.
     */
    public void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleTextView = (TextView) toolbar.findViewById(R.id.chatTitleTextView);
        subTitleTextView = (TextView) toolbar.findViewById(R.id.chatLatestUseTime);
        panelDataCountRootView = (LinearLayout) findViewById(R.id.panelDataCountRootView);
        subTitleTextView.setTextColor(Color.parseColor("#BEBEBE"));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        initTitle();
    }

    public void initTitle() {
        titleTextView.setText(panelTitle + "详情");
    }

    /**
     * Formats the range as year-month-day text with Chinese unit characters; Calendar.MONTH is
     * zero-based, hence the +1. When both timestamps fall on the same calendar day in the default
     * time zone, one date is shown. Otherwise both dates are joined by " - ", so a range from the
     * 1st to the 15th of one month shows two dates. Needs subTitleTextView from initToolbar.
     */
    public void initSubTitle() {
        Calendar startCal = Calendar.getInstance();
        startCal.setTimeInMillis(startTimeStamp);
        int startYear = startCal.get(Calendar.YEAR);
        int startMonth = startCal.get(Calendar.MONTH) + 1;
        int startDay = startCal.get(Calendar.DATE);
        Calendar endCal = Calendar.getInstance();
        endCal.setTimeInMillis(endTimeStamp);
        int endYear = endCal.get(Calendar.YEAR);
        int endMonth = endCal.get(Calendar.MONTH) + 1;
        int endDay = endCal.get(Calendar.DATE);
        String startStr = "";
        String endStr = "";
        if (startYear == endYear && startMonth == endMonth && startDay == endDay) {
            subTitleTextView.setText(startYear + "年" + startMonth + "月" + startDay + "日");
        } else {
            startStr += startYear + "年" + startMonth + "月" + startDay + "日";
            endStr += endYear + "年" + endMonth + "月" + endDay + "日";
            subTitleTextView.setText(startStr + " - " + endStr);
        }
    }

    /**
     * Date picker callback: stores the new bounds, refreshes the subtitle and has the list fetch
     * data for the new range. submitInfoListView must already exist, and onCreate creates it.
     */
    @Override
    public void onDateSelected(long startTime, long endTime) {
        startTimeStamp = startTime;
        endTimeStamp = endTime;
        initSubTitle();
        submitInfoListView.getPanelDataCount(startTimeStamp, endTimeStamp);
    }

    private void createStatisticsDialog() {
        statisticsDialog = new ProgressDialog(this);
        statisticsDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        statisticsDialog.setCancelable(false);
        statisticsDialog.setMessage("正在获取" + panelTitle + "...");
    }

    /**
     * Creates the submission list with the mode value 2 and the staff letter index view, and sizes
     * it with match-parent and weight 1 so it fills its container. It then hands the list the
     * corp, panel and current range for its first load and registers this activity for scroll
     * callbacks.
     */
    private void initSubmitListView() {
        submitInfoListView = new CreateSubmitInfoListView(this, 2, staffLetterListView);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1.0f;
        submitInfoListView.setLayoutParams(layoutParams);
        listViewContainer.addView(submitInfoListView);
        submitInfoListView.setSubmitInfoData(corpId, panelId, startTimeStamp, endTimeStamp);
        submitInfoListView.setSeekAlphaListener(this);
    }

    /**
     * Scroll callback from the list: scrolls the parallax container vertically to the given offset
     * and keeps x at 0.
     */
    public void seekAplpha(int height) {
        scrollView.smoothScrollTo(0, height);
    }
}
