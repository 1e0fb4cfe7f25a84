package com.minevex.qiwei.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.calendar.SpecialCalendarView;
import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.database.DynamicPanelsAO;
import com.minevex.qiwei.stub.AppHost;
import com.minevex.qiwei.stub.StubServer;
import com.minevex.qiwei.utils.MyDateUtils;
import com.minevex.qiwei.widget.CreateSubmitInfoListView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class WorkLogSentActivityTest {

    private static StubServer server;
    private AppHost host;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @Before
    public void setUp() throws Exception {
        server.reset();
        host = new AppHost(server).hold(ShowOriginalImageViewActivity.class.getName());
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** The web view of the page on screen (the active one), or null. */
    private static WebView shownPage(WorkLogSentActivity sent) {
        for (android.support.v4.app.Fragment f : sent.getSupportFragmentManager().getFragments()) {
            if (((WorkLogWebViewFragment) f).getIsActive() == 1 && f.getView() != null) {
                return PanelSupport.find(f.getView(), WebView.class);
            }
        }
        return null;
    }

    /**
     * A group mate's row in the panel's submitted-info list opens the sent logs, one page
     * per staff of the list, on the mate's page; the page the stand-in serves for it shows the log
     * and its image, and tapping the image fetches the log's attachments into the image viewer;
     * the day/week toggle, another date range and a day range picked in a month's calendar load
     * the page again for them.
     */
    @Test
    public void mateRowOpensTheirLogPageAndItsImage() throws Exception {
        String image = server.root() + "file/upload/site.jpg";
        long id = PanelSupport.submitLog(server, "10002", "7001", 302,
                "[{\"key\":\"周次\",\"value\":\"本周\",\"type\":11},{\"key\":\"本周总结\",\"value\":\"完成季度报价\",\"type\":1}]",
                "[{\"url\":\"" + image + "\",\"name\":\"现场.jpg\",\"srcSize\":\"2048\",\"type\":1}]");
        PanelSupport.signIn(host, server, "10001");
        DynamicPanelActivity panel = PanelSupport.openPanel(host, 1);
        final ListView staff = (ListView) PanelSupport.find(panel.getWindow().getDecorView(), CreateSubmitInfoListView.class)
                .findViewById(android.R.id.list);
        assertTrue(ContactSupport.waitForRow(host, staff, "周明远"));

        ContactSupport.clickRow(host, staff, "周明远");
        final WorkLogSentActivity sent = PanelSupport.waitForTop(host, WorkLogSentActivity.class);
        assertEquals("工作日志详情", sent.titleTextView.getText().toString());
        assertTrue(host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                WebView web = shownPage(sent);
                return web != null && shadowOf(web).getLastLoadedUrl() != null;
            }
        }, 30000));
        WebView web = shownPage(sent);
        String html = PanelSupport.shownPage(web);
        assertTrue(html, html.contains("周明远") && html.contains("完成季度报价"));
        assertTrue(html, html.contains("qiv://dynamicImage/" + id + "&0"));
        assertEquals(1, new DynamicPanelsAO(ProviderFactory.getConn()).getDynamicSubmitByUid("7001", 1, "10002").getIsRead());

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "qiv://dynamicImage/" + id + "&0");
        Intent viewer = PanelSupport.waitForHeld(host, 1);
        assertArrayEquals(new String[]{image}, viewer.getStringArrayExtra("image_array_extra"));
        assertEquals(0, viewer.getIntExtra("current_click_image", -1));

        // the toggle asks for the other show type; the date picker's range for that range's logs
        host.click("pageTypeTextView");
        assertTrue(loads(sent, "%22pageType%22%3A1"));
        long yesterday = MyDateUtils.getTodayStartTimestamp() - 86400000L;
        sent.onDateSelected(yesterday, yesterday + 86400000L - 1);
        assertTrue(loads(sent, "%22startTimestamp%22%3A" + yesterday));
        html = PanelSupport.shownPage(shownPage(sent));
        assertTrue(html, html.contains("<p class=\"count\">0</p>") && !html.contains("完成季度报价"));

        // January of last year, then the days from its 15th to its last in the calendar
        int year = Calendar.getInstance().get(Calendar.YEAR) - 1;
        host.click("workflowStatisticsResultChangeDateLayout");
        AlertDialog months = (AlertDialog) host.dialog();
        ((NumberPicker) months.findViewById(R.id.yearWheelView)).setValue(year);
        ((NumberPicker) months.findViewById(R.id.monthWheelView)).setValue(0);
        months.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.step();
        host.click("workflow_statistics_result_date3");
        SpecialCalendarView calendar = (SpecialCalendarView) ShadowDialog.getLatestDialog().findViewById(R.id.calendarView);
        tapDay(calendar, year, 15);
        tapDay(calendar, year, 31);
        Calendar fifteenth = Calendar.getInstance();
        fifteenth.clear();
        fifteenth.set(year, Calendar.JANUARY, 15);
        assertTrue(loads(sent, "%22startTimestamp%22%3A" + fifteenth.getTimeInMillis()));
    }

    /** Taps a day of January of year in the calendar showing that month. */
    private static void tapDay(SpecialCalendarView calendar, int year, int day) {
        Calendar first = Calendar.getInstance();
        first.clear();
        first.set(year, Calendar.JANUARY, 1);
        int cell = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + day - 1;
        float x = calendar.getWidth() / 7f * (cell % 7 + 0.5f);
        float y = calendar.getHeight() / 8f * (cell / 7 + 2.5f);
        long now = SystemClock.uptimeMillis();
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Waits until the page on screen has loaded an address holding part. */
    private boolean loads(final WorkLogSentActivity sent, final String part) throws Exception {
        return host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                WebView web = shownPage(sent);
                return web != null && String.valueOf(shadowOf(web).getLastLoadedUrl()).contains(part);
            }
        }, 30000);
    }
}
