/*
 * Runs the company business screen against a stub server, with a company, one report form and one
 * summary stored locally before each test. The test launches the screen directly, opens the form,
 * fills both rule items, title and date, and sends it. It then waits for the stored report, checks
 * the server log, finds the report in the history list, copies its content through the long-press
 * popup, and returns to open the summary list. Each test resets the server, which is started once
 * for the class.
 */
package com.minevex.qiwei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calendar.SpecialCalendarView;
import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.database.CompanyAO;
import com.minevex.qiwei.database.company.Company;
import com.minevex.qiwei.database.company.ReportData;
import com.minevex.qiwei.database.company.ReportModule;
import com.minevex.qiwei.service.SyncCompany;
import com.minevex.qiwei.stub.AppHost;
import com.minevex.qiwei.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CompanyListActivityTest {

    /**
     * Shared by every test in the class; reset in setUp so one test's data does not leak into the
     * next.
     */
    private static StubServer server;
    private AppHost host;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
    }

    /**
     * The staff member may report and read summaries in corp 7001 (roles bits 16384 and 32768,
     * synced with the corp), which belongs to a company with one report form and one summary. No
     * sync of the app brings companies or their forms (SyncCompany has no caller): they are
     * stored here as SyncCompany and the report form rows would be.
     */
    @Before
    public void setUp() throws Exception {
        server.reset();
        host = new AppHost(server);
        // The combined roles value written into staff 10001's info is 1 + 16384 + 32768 = 49153;
        // it has to be set before signing in so the first sync carries it.
        server.state().corps.get("7001").staff.get("10001").info.addProperty("roles", 1 | 16384 | 32768);
        PanelSupport.signIn(host, server, "10001");
        Company company = new Company();
        company.setCompanyId("c-1");
        company.setName("青石集团");
        company.setCorpId("7001");
        company.setOpCode(1);
        LinkedList<Company> companies = new LinkedList<Company>();
        companies.add(company);
        new SyncCompany().SyncCompany(companies);
        CompanyAO companyAO = new CompanyAO(ProviderFactory.getConn());
        ReportModule form = new ReportModule();
        form.setId(51);
        form.setCompanyId("c-1");
        form.setCorpId("7001");
        form.setTitle("客户拜访");
        // Two rule items, both of type "1", the second with "rows" 3; their order decides the
        // order of the item views filled in below and of the lines in the copied text.
        form.setRule("[{\"key\":\"客户\",\"type\":\"1\"},{\"key\":\"进展\",\"type\":\"1\",\"rows\":\"3\"}]");
        companyAO.saveReportModule(form);
        ReportData summary = new ReportData();
        summary.setId(900);
        summary.setCompanyId("c-1");
        summary.setCorpId("7001");
        summary.setTitle("十二月经营汇总");
        summary.setData("[]");
        // The summary's date is the day the test runs, in the same yyyy-MM-dd format used for the
        // report date.
        summary.setReportDate(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        summary.setDataType(2);
        companyAO.saveReportData(summary);
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Taps today's cell in the calendar grid. The cell index is the first-of-month's offset from
     * Sunday plus the day minus 1; for example, with the 1st on a Wednesday (offset 3) and today
     * the 10th, cell = 3 + 9 = 12, giving column 5 and row 1. The touch point is the centre of
     * that cell, with the width split into 7 columns and the height into 8 bands whose day rows
     * start at the third band.
     */
    private static void tapToday(SpecialCalendarView calendar) {
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        int cell = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1;
        float x = calendar.getWidth() / 7f * (cell % 7 + 0.5f);
        float y = calendar.getHeight() / 8f * (cell / 7 + 2.5f);
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same place and time make a tap with no movement.
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * With CompanyListActivity started as WorkflowMarketCoverFragment.showCompanyBusiness
     * starts it, which nothing calls: the company's report form is filled in and sent, the
     * report is kept with the id the server gave it, shows under its day in the report history,
     * opens with its values and copies them as text; the summaries list the company's summary.
     */
    @Test
    public void reportIsWrittenThenListedForItsDayAndOpens() throws Exception {
        host.launch(new Intent(RuntimeEnvironment.getApplication(), CompanyListActivity.class));
        // The company's name is shown in the view with id chatLatestUseTime.
        assertEquals("青石集团", ((TextView) host.view("chatLatestUseTime")).getText().toString());

        host.click("createReportLinearLayout");
        // The form list shows the stored form by its title; picking it opens CreateReportActivity,
        // which is read from the host's top.
        ContactSupport.clickRow(host, (ListView) host.top().findViewById(android.R.id.list), "客户拜访");
        CreateReportActivity form = (CreateReportActivity) host.top();
        // The container holds one item view per rule entry, in rule order: child 0 is 客户 and child
        // 1 is 进展.
        LinearLayout items = (LinearLayout) host.view("report_item_container");
        ((EditText) items.getChildAt(0).findViewById(R.id.item_valueEditText)).setText("郑州建材");
        ((EditText) items.getChildAt(1).findViewById(R.id.item_valueEditText)).setText("已报价");
        host.type("reportTitleValueTextView", "拜访郑州建材");
        host.click("reporDateSelectEditText");
        tapToday((SpecialCalendarView) ShadowDialog.getLatestDialog().findViewById(R.id.calendarView));
        // Runs the pending main-looper work so the picked date is written into the date field
        // before it is read.
        host.step();
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals(today, ((TextView) host.view("reporDateSelectEditText")).getText().toString());
        // The form's Button is found inside its content view and clicked, which sends the report.
        PanelSupport.find(form.findViewById(android.R.id.content), Button.class).performClick();
        PanelSupport.waitForTop(host, CompanyListActivity.class);
        // Polls for up to 30000 ms until a report with id 1, the id the stub server gives this
        // first report, is stored locally.
        assertTrue(host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return new CompanyAO(ProviderFactory.getConn()).getReportData(1) != null;
            }
        }, 30000));

        // The server log must show the send request made as user 10001 and answered with 0; the
        // log is printed if it does not.
        assertTrue(server.log().toString(), server.log().contains("POST report/send (user 10001) -> 0"));
        ReportData kept = new CompanyAO(ProviderFactory.getConn()).getReportData(1);
        assertEquals("拜访郑州建材", kept.getTitle());
        assertEquals(today, kept.getReportDate());

        host.click("ReportHistoryLinearLayout");
        ListView history = (ListView) host.top().findViewById(android.R.id.list);
        assertTrue(ContactSupport.waitForRow(host, history, "拜访郑州建材"));
        ContactSupport.clickRow(host, history, "拜访郑州建材");
        assertEquals("拜访郑州建材", ((TextView) host.view("chatTitleTextView")).getText().toString());
        View content = host.view("report_content");
        // The long press opens a popup whose copy item puts the report's values on the clipboard.
        content.performLongClick();
        PanelSupport.popup().getContentView().findViewById(R.id.CopyContent).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text holds one "key:value" line per rule item, in rule order, joined by a
        // newline.
        assertEquals("客户:郑州建材\n进展:已报价", clipboard.getText().toString());

        // Finishing the report detail and then the history screen, each followed by a step so the
        // finish is processed, brings the company screen back on top.
        host.top().finish();
        host.step();
        host.top().finish();
        host.step();
        host.click("summaryLinearLayout");
        assertTrue(ContactSupport.waitForRow(host, (ListView) host.top().findViewById(android.R.id.list), "十二月经营汇总"));
    }
}
