/*
 * Builds a report form from a stored report module, checks the chosen report date against the
 * module's rate rule and daily limit, and submits the form. onCreate looks up the module by the id
 * passed in the intent extras. loadAddPage shows a rate note, and loadReportItemContainer adds one
 * input widget per rule item, prefilled from a JSON draft cached under the module id.
 * getSfcInfoList gathers the widget values into infList, which saveCachedContent (run on back or
 * up) and the ReportSender task both read, so it must run before either. The server's reply
 * arrives in processHttpSuccess, which clears the draft and closes the screen on success.
 */
package com.minevex.qiwei.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calendar.SpecialCalendarView;
import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.database.CompanyAO;
import com.minevex.qiwei.database.ContentCacheAO;
import com.minevex.qiwei.database.cache.ContentCached;
import com.minevex.qiwei.database.company.ReportModule;
import com.minevex.qiwei.http.models.CompanyReportRequest;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.requests.CompanyReportHttpRequest;
import com.minevex.qiwei.notification.HttpEvent;
import com.minevex.qiwei.service.SyncReportData.ReportDataContent;
import com.minevex.qiwei.service.SyncReportModule.RuleItem;
import com.minevex.qiwei.utils.Dialogs;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.CreateReportDateSelectItem;
import com.minevex.qiwei.widget.CreateReportDaysSelectItem;
import com.minevex.qiwei.widget.CreateReportItem;
import com.minevex.qiwei.widget.CreateReportItemBase;
import com.minevex.qiwei.widget.CreateReportTypeSelectItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

/**
 * Also serves as the calendar's date click listener: createDateSelectDialog registers this
 * activity, and dateClick checks the picked day.
 */
public class CreateReportActivity extends BaseFragmentActivity implements SpecialCalendarView.dateClickInterface {

    /**
     * Key of the long extra that carries the report module id; onCreate reads it to load the
     * module.
     */
    public static final String MODULEID = "moduleid";

    private TextView reportDateTextView;
    private EditText titleTextView;

    private TextView barTitleTextView;

    /**
     * Task that builds the current submit request; each submit tap cancels it and replaces it.
     */
    private ReportSender reportSender;
    /**
     * Values from getSfcInfoList, one per form widget in container order. saveCachedContent
     * appends the title after them, and ReportSender sends the list as the report data.
     */
    private LinkedList<ReportDataContent> infList;
    private long moduleId;
    private RegProvider regProvider;
    private String corpId;
    /**
     * Loaded in onCreate and read by nearly every method, which is why loadAddPage closes the
     * screen when it is null.
     */
    private ReportModule reportModule;
    /**
     * Latest calendar dialog; dateClick dismisses it once a date is accepted.
     */
    private Dialog dateSelectDialog;

    /**
     * Parsed rule items; their order fixes both the widget order and the position of each cached
     * draft value.
     */
    List<RuleItem> ruleItems;

    private Toolbar toolbar;

    private ProgressDialog operatProgressDialog;

    /**
     * Each tap on the date field opens a new calendar, passing false to its future-enable setting.
     */
    private View.OnClickListener dateSelectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            createDateSelectDialog(false);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.create_report);
        keepEventBusType = BaseActivity.KEEP_EVENT_BUS_TYPE_ALWAYS;
        Tools.addActivity(this);
        initToolbar();
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        moduleId = bundle.getLong(MODULEID);

        CompanyAO companyAO = new CompanyAO(ProviderFactory.getConn());
        // May be null; loadAddPage handles that by finishing the activity.
        reportModule = companyAO.getReportModule(moduleId);
        regProvider = ProviderFactory.getRegProvider(this);
        reportDateTextView = (TextView) findViewById(R.id.reporDateSelectEditText);
        reportDateTextView.setOnClickListener(dateSelectClickListener);

        titleTextView = (EditText) findViewById(R.id.reportTitleValueTextView);
        // Runs after every view and the module are set up, because loadAddPage writes into the
        // warning, title and toolbar views.
        initProgressDialog();
        loadAddPage();
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        barTitleTextView = (TextView) toolbar.findViewById(R.id.chatTitleTextView);
        toolbar.findViewById(R.id.chatLatestUseTime).setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Up navigation saves the unfinished form as a draft before closing, as onBackPressed
        // does.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveCachedContent();
                finish();
            }
        });
    }

    private void initProgressDialog() {
        operatProgressDialog = new ProgressDialog(this);
        operatProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Cancelable, so the user can dismiss the spinner while the request is still running.
        operatProgressDialog.setCancelable(true);
        operatProgressDialog.setMessage(getString(R.string.msg_operate_workflow));
    }

    private void loadAddPage() {
        // Without a module nothing can be built, so the screen closes and no widgets are added.
        if (reportModule == null) {
            finish();
        } else {
            String rate = reportModule.getRate();
            TextView warnTextView = (TextView) findViewById(R.id.reportDayWarn);
            // A rate containing "* 1-5" or "* 0,6" shows a fixed note. A non-empty rate that
            // matches neither leaves the warning view as the layout defines it, and an empty or
            // blank rate hides it.
            if (rate != null && rate.trim().length() > 0) {
                if (rate.contains("* 1-5")) {
                    warnTextView.setVisibility(View.VISIBLE);
                    warnTextView.setText("注：汇报日期规定为工作日");
                } else if (rate.contains("* 0,6")) {
                    warnTextView.setVisibility(View.VISIBLE);
                    warnTextView.setText("注：汇报日期规定为周末");
                }
            } else {
                warnTextView.setVisibility(View.GONE);
            }
            corpId = reportModule.getCorpId();
            // If parsing yields null, no widgets are added and the toolbar keeps its layout title.
            ruleItems = reportModule.FormatRuleItem();
            if (ruleItems != null) {
                String title = getString(R.string.msg_create) + reportModule.getTitle() + getString(R.string.msg_form);
                loadReportItemContainer();
                barTitleTextView.setText(title);
            }
        }
    }

    private void loadReportItemContainer() {
        // An empty rule list adds no widgets and skips reading the draft, so a cached title is not
        // restored either.
        if (ruleItems != null && ruleItems.size() > 0) {
            ContentCached contentCached = new ContentCached();
            contentCached.id = String.valueOf(reportModule.getId());
            // The module id together with this type value keys the draft. saveCachedContent and
            // processHttpSuccess build the same pair, so all three must agree.
            contentCached.type = -11;
            ContentCacheAO contentCachedAO = new ContentCacheAO(ProviderFactory.getConn());
            String contentStr = contentCachedAO.getContentCached(contentCached.id, contentCached.type);

            Type founderSetType = new TypeToken<LinkedList<ReportDataContent>>() {
            }.getType();
            Gson gson = ProviderFactory.getGson();
            LinkedList<ReportDataContent> cachedInfos = null;
            if (contentStr != null && contentStr.trim().length() > 0) {
                // The draft is a JSON array of key/value entries. A missing or blank string leaves
                // cachedInfos null, and every widget then starts empty.
                cachedInfos = gson.fromJson(contentStr, founderSetType);
            }

            LinearLayout container = (LinearLayout) findViewById(R.id.report_item_container);
            // Draft entries are matched to rule items by position, not by key: entry i prefills
            // widget i. Entries beyond the rule count are handled by the title step below.
            for (int i = 0; i < ruleItems.size(); i++) {
                ReportDataContent cachedInfo = null;
                if (cachedInfos != null && cachedInfos.size() > 0 && cachedInfos.size() > i) {
                    cachedInfo = cachedInfos.get(i);
                }
                RuleItem item = ruleItems.get(i);
                // Type "4" gets a date widget, "7" a days widget and "6" a type widget; any other
                // type gets a plain input widget.
                if (item.getType().equals("4")) {
                    CreateReportDateSelectItem dateSelectItem = new CreateReportDateSelectItem(this, item);
                    if (cachedInfo != null) {
                        dateSelectItem.setDefaultValue(cachedInfo.getValue());
                    }
                    container.addView(dateSelectItem);
                } else if (item.getType().equals("7")) {
                    CreateReportDaysSelectItem daysSelectItem = new CreateReportDaysSelectItem(this, item);
                    if (cachedInfo != null) {
                        daysSelectItem.setDefaultValue(cachedInfo.getValue());
                    }
                    container.addView(daysSelectItem);
                } else if (item.getType().equals("6")) {
                    CreateReportTypeSelectItem typeSelectItem = new CreateReportTypeSelectItem(this, item);
                    if (cachedInfo != null) {
                        typeSelectItem.setDefaultValue(cachedInfo.getValue());
                    }
                    container.addView(typeSelectItem);
                } else {
                    CreateReportItem createReportItem = new CreateReportItem(this, item);

                    if (cachedInfo != null) {
                        createReportItem.setDefaultValue(cachedInfo.getValue());
                    }

                    container.addView(createReportItem);
                }
            }
            // the cached title is stored after the item values
            if (cachedInfos != null && cachedInfos.size() > 0 && cachedInfos.size() > ruleItems.size()) {
                ReportDataContent cachedInfo = cachedInfos.get(ruleItems.size());
                if (cachedInfo != null) {
                    titleTextView.setText(cachedInfo.getValue());
                    // Puts the cursor after the restored title text.
                    titleTextView.setSelection(cachedInfo.getValue().length());
                }
            }
        }
    }

    /**
     * Builds a new dialog on every call. The field keeps only the latest dialog, and that is the
     * one dateClick dismisses.
     */
    private void createDateSelectDialog(boolean furtureEnable) {
        LayoutInflater mInflater = LayoutInflater.from(this);
        LinearLayout dataSelectCalendar = (LinearLayout) mInflater.inflate(R.layout.calendar_window, null);
        SpecialCalendarView calendarView = (SpecialCalendarView) dataSelectCalendar.findViewById(R.id.calendarView);
        calendarView.setFurtureEnable(furtureEnable);
        calendarView.setDateClickListener(this);
        dateSelectDialog = new Dialog(this);
        dateSelectDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dateSelectDialog.setCanceledOnTouchOutside(true);
        dateSelectDialog.setContentView(dataSelectCalendar);
        dateSelectDialog.show();
    }

    /**
     * Submit handler. getSfcInfoList both validates the form and refills infList, which the new
     * task reads, so it must run first. Before a new task starts, any earlier task has its HTTP
     * request cancelled and is itself cancelled.
     */
    public void onCreateClick(View view) {
        String formatok = getSfcInfoList();
        // Null means a widget, the title or the date is blank, so nothing is sent.
        if (formatok == null) {
            Dialogs.textAlert(this, getString(R.string.msg_cannot_empty), null).show();
        } else {

            operatProgressDialog.show();
            if (reportSender != null) {
                reportSender.stopAsy();
                reportSender.cancel(true);
                reportSender = null;
            }
            reportSender = new ReportSender();
            reportSender.execute();
        }

    }

    /**
     * Returns "ok" when every checked widget, the title and the report date are non-blank, and
     * null otherwise. In both cases infList is rebuilt with one entry per container child, so
     * callers that ignore the result, such as saveCachedContent, still get the current values.
     */
    private String getSfcInfoList() {
        boolean isErrorFormat = false;
        LinearLayout container = (LinearLayout) findViewById(R.id.report_item_container);
        infList = new LinkedList<ReportDataContent>();
        String content = "";
        String key = "";
        for (int i = 0; i < container.getChildCount(); i++) {
            // Every child must be a CreateReportItemBase; its module_type decides which subclass
            // cast reads the content and key.
            CreateReportItemBase itemBase = (CreateReportItemBase) container.getChildAt(i);
            if (itemBase.module_type == 1) {
                CreateReportItem createReportItem = (CreateReportItem) container.getChildAt(i);
                content = createReportItem.getContent();
                key = createReportItem.getItemKeyValue().getKey();
                // Whitespace-only input counts as empty, but the entry is still added so list
                // positions stay aligned with the widgets.
                if (content == null || content.trim().length() == 0) {
                    isErrorFormat = true;
                }
            }
            if (itemBase.module_type == 4) {
                CreateReportDateSelectItem dateSelectItem = (CreateReportDateSelectItem) container.getChildAt(i);
                content = dateSelectItem.getContent();
                key = dateSelectItem.getItemKeyValue().getKey();
                if (content == null || content.trim().length() == 0) {
                    isErrorFormat = true;
                }
            }
            if (itemBase.module_type == 7) {
                CreateReportDaysSelectItem daysSelectItem = (CreateReportDaysSelectItem) container.getChildAt(i);
                content = daysSelectItem.getContent();
                key = daysSelectItem.getItemKeyValue().getKey();
                if (content == null || content.trim().length() == 0) {
                    isErrorFormat = true;
                }
            }
            if (itemBase.module_type == 6) {
                CreateReportTypeSelectItem typeSelectItem = (CreateReportTypeSelectItem) container.getChildAt(i);
                content = typeSelectItem.getContent();
                key = typeSelectItem.getItemKeyValue().getKey();
                if (content == null || content.trim().length() == 0) {
                    isErrorFormat = true;
                }
            }
            ReportDataContent dataContent = new ReportDataContent();
            dataContent.setKey(key);
            dataContent.setValue(content);
            infList.add(dataContent);
        }
        String titleStr = titleTextView.getText().toString();
        // Unlike widget values, the title and date are checked with isEmpty and no trim, so a
        // title made only of spaces passes.
        if (TextUtils.isEmpty(titleStr)) {
            isErrorFormat = true;
        }
        String dateStr = reportDateTextView.getText().toString();
        if (TextUtils.isEmpty(dateStr)) {
            isErrorFormat = true;
        }
        if (isErrorFormat) {
            return null;
        } else {
            return "ok";
        }
    }

    /**
     * Stores the current form as a draft even when it is incomplete: the widget values in order,
     * then the title under a fixed key as the last entry, which is where loadReportItemContainer
     * looks for it.
     */
    private void saveCachedContent() {
        ContentCached contentCached = new ContentCached();
        contentCached.id = String.valueOf(reportModule.getId());
        contentCached.type = -11;
        ContentCacheAO contentCachedAO = new ContentCacheAO(ProviderFactory.getConn());
        // Called only to refill infList; its validation result is ignored here.
        getSfcInfoList();
        ReportDataContent titleContent = new ReportDataContent();
        titleContent.setKey("标题");
        String titleStr = titleTextView.getText().toString();
        titleContent.setValue(titleStr);
        infList.add(titleContent);

        Type founderSetType = new TypeToken<LinkedList<ReportDataContent>>() {
        }.getType();
        Gson gson = ProviderFactory.getGson();
        String jsonStr = gson.toJson(infList, founderSetType);
        contentCached.content = jsonStr;
        contentCachedAO.saveContentCache(contentCached);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Tools.removeActivity(this);
    }

    @Override
    public void onBackPressed() {
        // The draft is saved on every back press, so the form reopens with the same values.
        saveCachedContent();
        super.onBackPressed();
    }

    /**
     * Checks a calendar pick against the module rate. The first space-separated field lists days
     * of the month and the second lists days of the week; each is a comma list of single values or
     * lo-hi ranges, and "*" means any. A day passes if it matches the day field, or failing that
     * the week field. For example, with rate "1-10,15 *" and a day part of "08", the range "1-10"
     * strips the zero, 8 lies within 1..10, and the date is accepted.
     */
    @Override
    public void dateClick(String day) {
        // the third part is the day of month, the fourth the day of week
        String[] dateTemp = day.split("-");
        String selectDay = dateTemp[2];
        String weekDay = dateTemp[3];
        // Starts out rejected; only a match, a rate of "*" in both fields, or an empty rate clears
        // it.
        boolean daysError = true;
        String rate = reportModule.getRate();
        if (rate != null && rate.length() > 0) {
            String[] rateStr = rate.split(" ");
            String daysRate = "";
            String weekRate = "";
            if (rateStr.length > 0) {
                daysRate = rateStr[0];
                weekRate = rateStr[1];
            }
            if (daysRate.trim().length() > 0 && !daysRate.equals("*")) {
                String[] daySplit = daysRate.split(",");
                for (int i = 0; i < daySplit.length; i++) {
                    String tempStr = daySplit[i];
                    if (tempStr.contains("-")) {
                        String[] daysRange = tempStr.split("-");
                        // A leading zero is dropped before parsing, so "08" becomes "8"; selectDay
                        // keeps the trimmed value for the later entries.
                        if (selectDay.indexOf("0") == 0) {
                            selectDay = selectDay.substring(1);
                        }
                        // Range bounds are compared as numbers.
                        int selectDayNum = Integer.parseInt(selectDay);
                        if (selectDayNum >= Integer.parseInt(daysRange[0]) && selectDayNum <= Integer.parseInt(daysRange[1])) {
                            daysError = false;
                            break;
                        }
                    } else {
                        // Single values are compared as exact text.
                        if (selectDay.equals(tempStr)) {
                            daysError = false;
                            break;
                        }
                    }
                }
            }
            // The week field is checked only when the day field gave no match, so either field can
            // accept the date.
            if (daysError) {
                if (weekRate.trim().length() > 0 && !weekRate.equals("*")) {
                    String[] daySplit = weekRate.split(",");
                    for (int i = 0; i < daySplit.length; i++) {
                        String tempStr = daySplit[i];
                        if (tempStr.contains("-")) {
                            String[] daysRange = tempStr.split("-");
                            // The length check keeps a lone "0" weekday as it is.
                            if (weekDay.indexOf("0") == 0 && weekDay.length() > 1) {
                                weekDay = weekDay.substring(1);
                            }
                            // Week bounds are compared as strings. For single-digit weekdays, such
                            // as "3" against "1-5", this gives the same order as comparing
                            // numbers.
                            if (weekDay.compareTo(daysRange[0]) >= 0 && weekDay.compareTo(daysRange[1]) <= 0) {
                                daysError = false;
                                break;
                            }
                        } else {
                            if (weekDay.equals(tempStr)) {
                                daysError = false;
                                break;
                            }
                        }
                    }
                }
            }
            // When both fields are "*", neither loop runs, so this step is what accepts any date.
            if (daysRate.equals("*") && weekRate.equals("*")) {
                daysError = false;
            }
        } else {
            // A null or empty rate places no restriction on the date.
            daysError = false;
        }
        if (daysError) {
            Dialogs.textAlert(this, "选定的日期不符合汇报日期规定", null).show();
        } else {
            // The last "-" part (the day of week) is cut off, so "y-m-d-w" becomes "y-m-d".
            // This trimmed form is used both for the count lookup and as the report date that is
            // shown and sent, whether or not the module has a daily limit.
            day = day.substring(0, day.lastIndexOf("-"));
            // A limit of zero or less means no daily cap. Otherwise the stored report count for
            // this module, corp and trimmed date must stay below the limit: with a limit of 2 and
            // 2 reports already stored, the pick is rejected and the dialog stays open.
            if (reportModule.getLimit() > 0) {
                CompanyAO companyAO = new CompanyAO(ProviderFactory.getConn());
                int reportSum = companyAO.getReportDataCount(1, reportModule.getId(), day, reportModule.getCorpId());
                if (reportSum >= reportModule.getLimit()) {
                    Dialogs.textAlert(this, "已超出了本日限定的上报次数", null).show();
                    return;
                }
            }

            // The accepted date also becomes the date field's text, which getSfcInfoList validates
            // and ReportSender sends.
            selectStr = day;

            dateSelectDialog.dismiss();

            reportDateTextView.setText(selectStr);
        }

    }

    /**
     * Last accepted report date; stays empty until a pick passes the checks.
     */
    private String selectStr = "";

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Handles the server's reply for the event type registered in initNeedProcessedHttpTypes. Code
     * 0 deletes the draft under the same id and type used for saving, so the next visit starts
     * empty, then returns RESULT_OK and closes. Any other code shows an alert and keeps the form
     * open for another try.
     */
    @Override
    public void processHttpSuccess(HttpEvent event) {
        if (event.httpEventType == 61) {
            HttpResponse response = (HttpResponse) event.object;
            // Any exception from dismiss is swallowed so the reply is still handled;
            // preProcessHttpResult does the same.
            try {
                operatProgressDialog.dismiss();
            } catch (Exception ex) {
            }
            if (response.getCode() == 0) {
                Toast.makeText(this, "上报成功", Toast.LENGTH_SHORT).show();
                Dialogs.textAlert(this, "成功", null).show();
                ContentCached contentCached = new ContentCached();
                contentCached.id = String.valueOf(reportModule.getId());
                contentCached.type = -11;
                ContentCacheAO contentCachedAO = new ContentCacheAO(ProviderFactory.getConn());
                contentCachedAO.deleteContentCached(contentCached.id, contentCached.type);
                setResult(RESULT_OK);
                finish();
            } else if (response.getCode() == 1) {
                Dialogs.textAlert(this, "内部错误", null).show();
            } else if (response.getCode() == 2901) {
                Dialogs.textAlert(this, "汇报日期错误", null).show();
            } else if (response.getCode() == 2902) {
                Dialogs.textAlert(this, "汇报次数已满", null).show();
            } else {
                Dialogs.textAlert(this, "出错了 " + String.valueOf(response.getCode()), null).show();
            }
        }
    }

    @Override
    public void initNeedProcessedHttpTypes() {
        super.initNeedProcessedHttpTypes();
        needProcessedHttpTypes.add(61);
    }

    @Override
    public void preProcessHttpResult(HttpEvent event) {
        try {
            operatProgressDialog.dismiss();
        } catch (Exception ex) {
        }
    }

    /**
     * Submits in two steps. doInBackground only assembles the request from the fields and views.
     * onPostExecute then runs on the UI thread, creates the HTTP request with this activity and
     * starts it. A task cancelled before onPostExecute sends nothing, and after that point stopAsy
     * cancels the live request.
     */
    private class ReportSender extends AsyncTask<Object, Object, Object> {
        private CompanyReportHttpRequest reportHttpRequest = null;

        private void stopAsy() {
            if (reportHttpRequest != null) {
                reportHttpRequest.cancelRequests();
            }
        }

        @Override
        protected Object doInBackground(Object... params) {
            CompanyReportRequest reportRequest = new CompanyReportRequest();
            reportRequest.setCorpId(corpId);
            reportRequest.setReportId(moduleId);
            String token = regProvider.getString("token");
            reportRequest.setToken(token);
            reportRequest.setReportDate(reportDateTextView.getText().toString());
            reportRequest.setId(0L);
            // The list built in onCreateClick; the title is sent separately through setTitle.
            reportRequest.setData(infList);
            reportRequest.setUserId(regProvider.getString("uid"));
            reportRequest.setCompanyId(reportModule.getCompanyId());
            reportRequest.setTitle(titleTextView.getText().toString());
            return reportRequest;
        }

        @Override
        protected void onPostExecute(Object obj) {
            CompanyReportRequest reportRequest = (CompanyReportRequest) obj;
            reportHttpRequest = new CompanyReportHttpRequest(null, reportRequest, CreateReportActivity.this);
            reportHttpRequest.startCreateReport(reportRequest);
        }

    }

}
