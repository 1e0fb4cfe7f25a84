package com.minevex.qiwei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.minevex.multiimagepicker.MultiImagePickerActivity;
import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.R;
import com.minevex.qiwei.stub.AppHost;
import com.minevex.qiwei.stub.PanelState;
import com.minevex.qiwei.stub.StubServer;
import com.minevex.qiwei.utils.MyDateUtils;
import com.minevex.qiwei.widget.CreateLocationSelectItem;
import com.minevex.qiwei.widget.CreateWorkFlowItem;
import com.minevex.qiwei.widget.CreateWorkflowItemBase;
import com.minevex.qiwei.widget.LocationPointsSelectView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class CreateWorkLogActivityTest {

    private static StubServer server;
    private AppHost host;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @Before
    public void setUp() throws Exception {
        server.reset();
        host = new AppHost(server);
        PanelSupport.signIn(host, server, "10001");
        // the corp chosen last on the panel (DynamicPanelActivity keeps it)
        ProviderFactory.getRegProvider().setString("last_dynamic_corp", "7002");
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** Opens the day log form from the panel's action, as the user taps it. */
    private DynamicPanelActivity openDayLogForm() throws Exception {
        DynamicPanelActivity panel = PanelSupport.openPanel(host, 1);
        host.click("acionItemLayout");
        PanelSupport.waitForTop(host, CreateWorkLogActivity.class);
        return panel;
    }

    /** Opens the form at position of corp 7001's panel (day, week, month), picked from its action's grid. */
    private CreateWorkLogActivity openCorpForm(int position) throws Exception {
        ProviderFactory.getRegProvider().setString("last_dynamic_corp", "7001");
        PanelSupport.openPanel(host, 1);
        host.click("acionItemLayout");
        android.widget.GridView modules = (android.widget.GridView) PanelSupport.popup().getContentView()
                .findViewById(R.id.workLogModuleGridView);
        modules.performItemClick(modules.getAdapter().getView(position, null, modules), position, position);
        return PanelSupport.waitForTop(host, CreateWorkLogActivity.class);
    }

    /** The first work log the stand-in keeps, once the form's save has reached it. */
    private PanelState.Data saved() throws Exception {
        final PanelState panels = PanelState.of(server.state());
        assertTrue(host.waitUntil(new java.util.function.BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return !panels.data.isEmpty();
            }
        }, 30000));
        return panels.data.get(0);
    }

    /** Picks a day in the date row's picker, as the user does. */
    static void pickDay(AppHost host, Calendar day) throws Exception {
        host.click("item_dateSelectEditText");
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.step();
    }

    /** A picture file in the app's cache, as the gallery holds one. */
    private static File picture() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "site.jpg");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return picture;
    }

    /** Taps the form's add-image cell and returns the file as the picker (held) chooses it. */
    private void pickPicture(CreateWorkLogActivity form, File picture) throws Exception {
        ((ViewGroup) ((ViewGroup) host.view("selectedImageContainer")).getChildAt(0)).getChildAt(0)
                .findViewById(R.id.imgQueue).performClick();
        host.step();
        ArrayList<String> chosen = new ArrayList<String>();
        chosen.add(picture.getPath());
        shadowOf(form).receiveResult(host.held().get(0), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("IMAGE_SELECT_EXTRA", chosen));
    }

    /**
     * The day log written in the form, with a picture from the picker, is saved for the
     * day picked (the picture uploaded first), the form closes and the panel's home page, loaded
     * again, shows it.
     */
    @Test
    public void dayLogIsSavedForItsDayAndShowsOnThePanelPage() throws Exception {
        host.hold(MultiImagePickerActivity.class.getName());
        final DynamicPanelActivity panel = openDayLogForm();
        CreateWorkLogActivity form = (CreateWorkLogActivity) host.top();
        assertEquals("新建日报", ((android.widget.TextView) host.view("titleTextView")).getText().toString());
        pickDay(host, Calendar.getInstance());
        host.type("item_valueEditText", "整理客户需求");
        pickPicture(form, picture());
        host.click("create_workflow_btn");
        assertTrue(host.waitUntil(new java.util.function.BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return host.top() == panel;
            }
        }, 20000));
        host.settle(300, 10000);

        PanelState.Data log = PanelState.of(server.state()).data.get(0);
        assertEquals(311, log.moduleId);
        assertEquals(MyDateUtils.getTodayStartTimestamp(), log.start);
        assertTrue(log.content.getAsJsonArray("attachments").get(0).getAsJsonObject().get("url").getAsString()
                .startsWith(server.root()));
        String page = PanelSupport.shownPage(PanelSupport.webView(panel));
        assertTrue(page, page.contains("林晓") && page.contains("整理客户需求") && page.contains("qiv://dynamicImage/" + log.id + "&0"));
    }

    /**
     * A day log whose picture's upload fails (no server answers it): the form says the network is
     * unstable and keeps the log instead of saving it without the picture.
     */
    @Test
    public void dayLogWhosePictureCannotBeUploadedIsKept() throws Exception {
        host.hold(MultiImagePickerActivity.class.getName());
        openDayLogForm();
        CreateWorkLogActivity form = (CreateWorkLogActivity) host.top();
        pickDay(host, Calendar.getInstance());
        host.type("item_valueEditText", "整理客户需求");
        pickPicture(form, picture());
        String baseUrl = QiWei.BaseUrl;
        QiWei.BaseUrl = "http://127.0.0.1:1/api/";
        try {
            host.click("create_workflow_btn");
            assertTrue(host.waitUntil(new java.util.function.BooleanSupplier() {
                @Override
                public boolean getAsBoolean() {
                    AlertDialog alert = (AlertDialog) host.dialog();
                    return alert != null && "网络状态不稳定，请稍后再试！".equals(String.valueOf(shadowOf(alert).getMessage()));
                }
            }, 60000));
        } finally {
            QiWei.BaseUrl = baseUrl;
        }

        assertTrue(host.top() == form);
        assertTrue(PanelState.of(server.state()).data.isEmpty());
    }

    /**
     * A week log (the panel's second form): the week confirmed in the wheel, the current
     * one, is the period it is saved for, Monday to Sunday.
     */
    @Test
    public void weekLogIsSavedForItsWeek() throws Exception {
        openCorpForm(1);
        host.click("item_dateSelectEditText");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSubmit).performClick();
        host.type("item_valueEditText", "完成季度报价");
        host.click("create_workflow_btn");

        PanelState.Data log = saved();
        assertEquals(302, log.moduleId);
        org.joda.time.DateTime monday = org.joda.time.DateTime.now().withDayOfWeek(org.joda.time.DateTimeConstants.MONDAY)
                .withTimeAtStartOfDay();
        assertEquals(monday.getMillis(), log.start);
        assertEquals(monday.plusWeeks(1).getMillis() - 1, log.end);
    }

    /**
     * A week put back into the week row (as a remote value fills it) is the period the log is
     * saved for, not the current week the new form showed.
     */
    @Test
    public void weekPutBackIntoTheRowIsTheWeekSavedFor() throws Exception {
        openCorpForm(1);
        org.joda.time.DateTime monday = org.joda.time.DateTime.now().withDayOfWeek(org.joda.time.DateTimeConstants.MONDAY)
                .withTimeAtStartOfDay().minusWeeks(1);
        WorkflowSupport.formItem(host, "周次").setCustContent(
                "[\"" + MyDateUtils.getWeekDataInfoByTimestamp(monday.getMillis()) + "\"]");
        host.type("item_valueEditText", "完成季度报价");
        host.click("create_workflow_btn");

        PanelState.Data log = saved();
        assertEquals(monday.getMillis(), log.start);
        assertEquals(monday.plusWeeks(1).getMillis() - 1, log.end);
    }

    /**
     * Remote options: the month log's reviewer phone is asked of the form service for
     * the reviewer named, and is refused while no reviewer is named; a choice row of the form with
     * no options of its own shows the options the same answer brings.
     */
    @Test
    public void monthLogFillsARemoteValueFromItsNeededKey() throws Exception {
        PanelState panels = PanelState.of(server.state());
        panels.module(303, "7001").getAsJsonArray("form").add(new com.google.gson.JsonParser().parse(
                "{\"id\": \"5\", \"key\": \"联系电话\", \"type\": \"3\", \"required\": \"0\","
                        + " \"remoteUrl\": \"workflow/form/remote\", \"remoteNeedKeys\": [\"审阅人\"]}"));
        panels.touch(server.state(), 1, "7001");
        PanelSupport.sync(host, server, "10001");
        openCorpForm(2);
        final CreateWorkflowItemBase phone = WorkflowSupport.formItem(host, "审阅人电话");
        phone.findViewById(R.id.item_getButton).performClick();
        assertEquals("审阅人" + RuntimeEnvironment.getApplication().getString(R.string.msg_cannot_empty),
                shadowOf((AlertDialog) host.dialog()).getMessage().toString());

        ((CreateWorkFlowItem) WorkflowSupport.formItem(host, "审阅人")).getvalueEditText().setText("周明远");
        phone.findViewById(R.id.item_getButton).performClick();
        assertTrue(host.waitUntil(new java.util.function.BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return "13800000002".equals(phone.getContent());
            }
        }, 30000));
        android.widget.TextView option = (android.widget.TextView) WorkflowSupport.formItem(host, "联系电话")
                .findViewById(R.id.checkTextHint);
        assertEquals("13800000002", option.getText().toString());
        assertTrue(option.isShown());
    }

    /**
     * Refused: with its required text empty the form says so and sends nothing. Its 日期,
     * left as the new form shows it (the day its item computes from the clock), is the day it is
     * saved for once the text is written.
     */
    @Test
    public void dayLogWithoutItsRequiredTextIsRefused() throws Exception {
        openDayLogForm();
        String day = WorkflowSupport.dateItemsDay();
        assertEquals(day, WorkflowSupport.formItem(host, "日期").getContent());
        host.click("create_workflow_btn");

        AlertDialog alert = (AlertDialog) host.dialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_cannot_empty),
                shadowOf(alert).getMessage().toString());
        assertTrue(host.top() instanceof CreateWorkLogActivity);
        assertFalse(server.log().toString().contains("panel/save"));

        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.type("item_valueEditText", "整理客户需求");
        host.click("create_workflow_btn");
        PanelState.Data log = saved();
        assertEquals(day, log.content.getAsJsonArray("form").get(0).getAsJsonObject().get("value").getAsString());
        assertEquals(org.joda.time.DateTime.parse(day).getMillis(), log.start);
    }

    /**
     * The day log's place is the device's fix, or a nearby place picked from the search
     * around it, and it is saved with the log. AMap's location client and place search cannot
     * reach their service here: the test hands the fix to the listener the code sets on the
     * client (the row) and the search answer to the listener the code sets on the search (the
     * picker), as the library does.
     */
    @Test
    public void dayLogTakesTheCurrentPlaceOrANearbyOne() throws Exception {
        CreateWorkLogActivity form = openCorpForm(0);
        CreateLocationSelectItem place = PanelSupport.find(form.getWindow().getDecorView(), CreateLocationSelectItem.class);

        // the client's own attempt, without its service, ends as a failed fix
        final android.widget.TextView state = (android.widget.TextView) host.view("locationTextView");
        final String failed = form.getString(R.string.str_failure_location);
        assertTrue(host.waitUntil(new java.util.function.BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return failed.equals(state.getText().toString());
            }
        }, 20000));
        AMapLocation fix = new AMapLocation("gps");
        fix.setErrorCode(0);
        fix.setLatitude(34.7466);
        fix.setLongitude(113.6253);
        fix.setPoiName("花园路口");
        fix.setAddress("金水区花园路");
        fix.setCity("郑州市");
        fix.setCityCode("0371");
        place.onLocationChanged(fix);
        assertEquals("花园路口", ((android.widget.TextView) host.view("itemLocationSelect")).getText().toString());
        assertEquals(form.getString(R.string.str_refresh_locaton), state.getText().toString());

        host.click("adjustLocationTextView");
        android.widget.ListView nearby = (android.widget.ListView) host.view("locationPointsListView");
        java.util.ArrayList<PoiItem> pois = new java.util.ArrayList<PoiItem>();
        pois.add(new PoiItem("p1", new LatLonPoint(34.7470, 113.6250), "花园路口", "金水区花园路"));
        pois.add(new PoiItem("p2", new LatLonPoint(34.7480, 113.6260), "国贸中心", "金水区花园路38号"));
        ((LocationPointsSelectView) nearby.getOnItemClickListener()).onPoiSearched(
                PoiResult.createPagedResult(null, null, null, null, 100, 1, pois), 1000);
        nearby.performItemClick(nearby.getAdapter().getView(1, null, nearby), 1, 1);
        host.step();
        assertEquals("国贸中心", ((android.widget.TextView) host.view("itemLocationSelect")).getText().toString());

        pickDay(host, Calendar.getInstance());
        host.type("item_valueEditText", "拜访客户");
        host.click("create_workflow_btn");

        PanelState.Data log = saved();
        assertEquals(301, log.moduleId);
        String where = log.content.getAsJsonArray("form").get(2).getAsJsonObject().get("value").getAsString();
        assertTrue(where, where.contains("国贸中心") && where.contains("郑州市金水区花园路38号"));
    }
}
