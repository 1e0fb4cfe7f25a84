package com.minevex.qiwei.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.adapter.SearchedStaffAdapter;
import com.minevex.qiwei.stub.AppHost;
import com.minevex.qiwei.stub.StaffClient;
import com.minevex.qiwei.stub.StubServer;
import com.minevex.qiwei.stub.WorkflowState;
import com.minevex.qiwei.widget.CreateWorkflowItemBase;
import com.minevex.qiwei.widget.StaffSearchLayout;

import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * For the workflow tests: a leave request another staff's app submits, the stand-in's copy of a
 * workflow, and taps on what the screen shows by its text.
 */
public final class WorkflowSupport {

    private WorkflowSupport() {
    }

    /** from asks to for three days of leave (module 101 of corp 7001); the new workflow's id. */
    public static long submitLeave(StubServer server, String from, String to) throws Exception {
        return submit(server, from, to, "7001", 101, "年假三天", "请假类型", "年假", "开始日期", "2024-05-06", "天数", "3",
                "事由", "回老家");
    }

    /**
     * What another staff's app sends to submit a workflow; to is one or more ids, comma-separated;
     * keyValues alternate key and value.
     */
    public static long submit(StubServer server, String from, String to, String corpId, long moduleId, String title,
            String... keyValues) throws Exception {
        return submit(server, from, to, corpId, moduleId, title, new JsonArray(), keyValues);
    }

    /** As above, with the attachments' wire form. */
    public static long submit(StubServer server, String from, String to, String corpId, long moduleId, String title,
            JsonArray attachments, String... keyValues) throws Exception {
        JsonArray content = new JsonArray();
        for (int i = 0; i < keyValues.length; i += 2) {
            JsonObject item = new JsonObject();
            item.addProperty("id", String.valueOf(i / 2 + 1));
            item.addProperty("key", keyValues[i]);
            item.addProperty("value", keyValues[i + 1]);
            content.add(item);
        }
        JsonObject workflow = new JsonObject();
        workflow.addProperty("moduleId", moduleId);
        workflow.addProperty("title", title);
        workflow.add("content", content);
        workflow.add("attachment", attachments);
        JsonObject body = new JsonObject();
        body.addProperty("type", 41);
        body.addProperty("corpId", corpId);
        JsonArray targets = new JsonArray();
        for (String uid : to.split(",")) {
            targets.add(uid);
        }
        body.add("targets", targets);
        body.add("workflow", workflow);
        return new StaffClient(server, from).call("workflow/operate", body.toString()).getAsJsonObject().get("id").getAsLong();
    }

    /** Uploads a file as an app does (multipart, to FileUploadUrl); the address it is fetched from. */
    public static String upload(StubServer server, String name, byte[] bytes) throws Exception {
        String url = server.root() + "api/" + QiWei.FileUploadUrl;
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=wf");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("--wf\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name + "\"\r\n\r\n")
                    .getBytes(StandardCharsets.UTF_8));
            out.write(bytes);
            out.write("\r\n--wf--\r\n".getBytes(StandardCharsets.UTF_8));
        }
        c.getInputStream().close();
        return url + "/" + name;
    }

    /**
     * The staff pickers' shared lists as a new process has them: empty. Robolectric keeps statics
     * from the test before, which may have left a picker open with its user kept out of the list.
     */
    public static void emptyPickerLists() {
        StaffSearchActivity.existsStaffs.clear();
        StaffSearchLayout.existsStaffs.clear();
        SearchedStaffAdapter.selectedStaffsMap.clear();
    }

    /**
     * Waits (20 s at most) until the stand-in has answered count requests to path (a QiWei
     * constant, e.g. "workflow/operate"), then for the app to take the last answer in.
     */
    public static void answered(AppHost host, final StubServer server, final String path, final int count)
            throws Exception {
        if (!host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                int n = 0;
                for (String line : new ArrayList<String>(server.log())) {
                    if (line.startsWith("POST " + path + " ")) {
                        n++;
                    }
                }
                return n >= count;
            }
        }, 20000)) {
            throw new IllegalStateException(path + " not answered " + count + " times on\n" + host.screen());
        }
        host.settle(300, 10000);
    }

    public static WorkflowState.Workflow stored(StubServer server, long id) {
        synchronized (server.state()) {
            return WorkflowState.of(server.state()).workflows.get(id);
        }
    }

    /** The detail of the given workflows, as the lists open it. */
    public static WorkFlowDetailActivity openDetail(AppHost host, long... ids) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorkFlowDetailActivity.class);
        intent.putExtra("workflowids_extra", ids);
        intent.putExtra("workflow_index", 0);
        intent.putExtra("create_preview", false);
        WorkFlowDetailActivity detail = (WorkFlowDetailActivity) host.launch(intent);
        host.settle(300, 10000);
        return detail;
    }

    /** The shown view whose text is text, on the top screen or its dialog; null if none. */
    public static View withText(AppHost host, String text) {
        View v = withText(host.top().getWindow().getDecorView(), text);
        if (v == null && host.dialog() != null) {
            v = withText(host.dialog().getWindow().getDecorView(), text);
        }
        return v;
    }

    private static View withText(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view showing text, once the top screen or its dialog shows it (20 s at most); else null. */
    public static View shown(final AppHost host, final String text) throws Exception {
        host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return withText(host, text) != null;
            }
        }, 20000);
        return withText(host, text);
    }

    /** Whether a screen of this class comes on top (waited for up to 20 s: some open on an answer). */
    public static boolean onTop(final AppHost host, final Class<?> screen) throws Exception {
        return host.waitForTop(screen, 20000);
    }

    /** Taps what shows text (once it shows): the row of a list holding it, else its nearest clickable view. */
    public static void tap(AppHost host, String text) throws Exception {
        View v = shown(host, text);
        if (v == null) {
            throw new IllegalStateException("no " + text + " on\n" + host.screen());
        }
        View row = v;
        while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        if (row.getParent() instanceof AdapterView && !v.isClickable()) {
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else {
            while (!v.isClickable() && v.getParent() instanceof View) {
                v = (View) v.getParent();
            }
            v.performClick();
        }
        host.settle(300, 10000);
    }

    /**
     * The day a new form's date item (CreateWorkflowDateSelectItem, CreateWorkLogDateSelectItem)
     * starts on, as their code computes it from the machine's clock: android.text.format.Time's
     * fields in "GMT+8", a day on when hour + 8 reaches 24 (their checkHour).
     */
    public static String dateItemsDay() {
        android.text.format.Time time = new android.text.format.Time("GMT+8");
        time.set(System.currentTimeMillis());
        java.time.LocalDate day = java.time.LocalDate.of(time.year, time.month + 1, time.monthDay);
        return (time.hour + 8 >= 24 ? day.plusDays(1) : day).toString();
    }

    /** The form item of a workflow form for key. */
    public static CreateWorkflowItemBase formItem(AppHost host, String key) {
        return formItem(host.top().getWindow().getDecorView(), key);
    }

    private static CreateWorkflowItemBase formItem(View v, String key) {
        if (v instanceof CreateWorkflowItemBase && ((CreateWorkflowItemBase) v).getItemKeyValue() != null
                && key.equals(((CreateWorkflowItemBase) v).getItemKeyValue().getKey())) {
            return (CreateWorkflowItemBase) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                CreateWorkflowItemBase found = formItem(((ViewGroup) v).getChildAt(i), key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
