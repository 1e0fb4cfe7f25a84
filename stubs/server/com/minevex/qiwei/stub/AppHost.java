// Part of the start host (test side; Android itself cannot run here): runs the app in Robolectric
// as Android would. It starts the services the app starts (one instance per class, each start as
// onStartCommand), starts the activities the app starts (the one on top is paused and stopped),
// hands a finished activity's result to the one that started it for a result and resumes that
// one (the window on top has the focus; a result reaches it as a copy, as it passes through
// Android), and runs the main looper with its clock going at the speed of the real one, while the
// app's requests go to the server stand-in. Used by StartApp and the tests.
package com.minevex.qiwei.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

public final class AppHost {

    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Screen parent;
        final Intent intent;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, Screen parent, Intent intent, int requestCode) {
            this.controller = controller;
            this.parent = parent;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    public final StubServer server;
    private final Application app;
    private final List<Screen> stack = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private int startId;
    private long lastStep = System.nanoTime();
    private int changes;
    private boolean mainLooperWasBusy;

    private final Set<String> held = new HashSet<>();
    private final List<Intent> heldIntents = new ArrayList<>();

    /**
     * Each test is a new process with a new Application, but Robolectric keeps the static fields
     * from the test before: the caches that hold that test's context (ProviderFactory's settings
     * and database), SyncService's receive flags, Tools' list of open activities and the EventBus
     * with that test's subscribers, the push heartbeat bound to that test's alarms, what was
     * shared to the app (Tools.mShareString, mShareImages) and the staff pickers' shared lists
     * (which a picker left open keeps filled) are dropped here.
     */
    public AppHost(StubServer server) throws Exception {
        this.server = server;
        this.app = RuntimeEnvironment.getApplication();
        // The framework's clock (Robolectric's paused one, uptime and wall time alike, from the
        // epoch) starts at the machine's time, which the app's own classes read, as on a phone.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        setStatic("com.minevex.qiwei.ProviderFactory", "regProvider", null);
        setStatic("com.minevex.qiwei.ProviderFactory", "databaseConnection", null);
        setStatic("com.minevex.qiwei.service.SyncService", "isReceivingMessage", 0);
        setStatic("com.minevex.qiwei.service.SyncService", "hasMoreReceiveHttpRequest", 0);
        ((List<?>) staticField("com.minevex.qiwei.utils.Tools", "activities").get(null)).clear();
        setStatic("org.greenrobot.eventbus.EventBus", "defaultInstance", null);
        setStatic("anet.channel.heartbeat.HeartbeatManager", "instance", null);
        setStatic("com.minevex.qiwei.utils.Tools", "mShareString", null);
        setStatic("com.minevex.qiwei.utils.Tools", "mShareImages", null);
        ((List<?>) staticField("com.minevex.qiwei.activity.StaffSearchActivity", "existsStaffs").get(null)).clear();
        ((List<?>) staticField("com.minevex.qiwei.widget.StaffSearchLayout", "existsStaffs").get(null)).clear();
        ((Map<?, ?>) staticField("com.minevex.qiwei.adapter.SearchedStaffAdapter", "selectedStaffsMap").get(null)).clear();
        ((Map<?, ?>) staticField("com.minevex.qiwei.activity.ImportContactActivity", "selectedMap").get(null)).clear();
    }

    private Field staticField(String className, String field) throws Exception {
        Field f = Class.forName(className, true, app.getClassLoader()).getDeclaredField(field);
        f.setAccessible(true);
        return f;
    }

    private void setStatic(String className, String field, Object value) throws Exception {
        staticField(className, field).set(null, value);
    }

    /**
     * Activities of this class are not started when the app starts them; their intents are kept
     * (see held()). For tests that stop where another part of the app begins.
     */
    public AppHost hold(String activityClassName) {
        held.add(activityClassName);
        return this;
    }

    /**
     * The intents of held activities that the app started, in order, with those for other apps
     * (an intent naming no class: a dialer, a browser, an SMS app).
     */
    public List<Intent> held() {
        return heldIntents;
    }

    /** Starts an activity as the launcher (or anything outside the app) would. */
    public Activity launch(Intent intent) throws Exception {
        show(intent, -1);
        return top();
    }

    /** The activity on top, or null. */
    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /**
     * One turn: the main looper runs what is due (its clock advanced by the real time since the
     * last turn), then the services and activities the app started are started, and finished
     * activities are closed.
     */
    public void step() throws Exception {
        long now = System.nanoTime();
        long ms = (now - lastStep) / 1000000;
        lastStep = now;
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        mainLooperWasBusy = !main.isIdle();
        main.idleFor(Duration.ofMillis(ms));
        runStartedServices();
        followActivities();
        main.idle();
    }

    /**
     * Turns until cond holds; false if it still does not after three times timeoutMs (the limits
     * are set on a quiet machine; a busy one, or the first test of a run, takes longer).
     */
    public boolean waitUntil(BooleanSupplier cond, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + 3 * timeoutMs;
        while (true) {
            step();
            if (cond.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
    }

    /**
     * Turns until nothing has happened for quietMs: no request to the server, no service or
     * activity started or finished, nothing posted to the main thread (where answers arrive) and
     * no AsyncTask (where the app's handlers read them) running (or until maxMs).
     */
    /** Turns until a screen of this class is on top; false if none comes (limits as waitUntil). */
    public boolean waitForTop(Class<?> screen, long timeoutMs) throws Exception {
        return waitUntil(() -> screen.isInstance(top()), timeoutMs);
    }

    public void settle(long quietMs, long maxMs) throws Exception {
        long end = System.currentTimeMillis() + maxMs;
        long quietSince = System.currentTimeMillis();
        int seen = -1;
        while (System.currentTimeMillis() < end) {
            step();
            int now = server.log().size() + changes;
            if (now != seen || !server.idle() || asyncTasksBusy() || mainLooperWasBusy) {
                seen = now;
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince >= quietMs) {
                return;
            }
            Thread.sleep(20);
        }
    }

    private static boolean asyncTasksBusy() {
        if (AsyncTask.THREAD_POOL_EXECUTOR instanceof ThreadPoolExecutor) {
            ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            return pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
        }
        return false;
    }

    /**
     * Destroys every activity and service it started (so no old screen still takes events), each
     * even when another fails to close.
     */
    public void close() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i).controller;
            try {
                if (i == stack.size() - 1) {
                    c.pause().stop();
                }
                c.destroy();
            } catch (RuntimeException | Error e) {
                System.out.println("[app-host] closing " + c.get().getClass().getSimpleName() + " failed: " + e);
            }
        }
        stack.clear();
        for (ServiceController<? extends Service> s : services.values()) {
            try {
                s.destroy();
            } catch (RuntimeException | Error e) {
                System.out.println("[app-host] closing " + s.get().getClass().getSimpleName() + " failed: " + e);
            }
        }
        services.clear();
    }

    private void runStartedServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> c = services.get(name);
            if (c == null) {
                @SuppressWarnings("unchecked")
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(name, true, app.getClassLoader());
                c = Robolectric.buildService(type, intent).create();
                services.put(name, c);
            }
            c.withIntent(intent).startCommand(0, ++startId);
            changes++;
        }
    }

    private void followActivities() throws Exception {
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(app).getNextStartedActivityForResult()) != null) {
            shadowOf(app).clearNextStartedActivities();
            if (next.intent.getComponent() == null || held.contains(next.intent.getComponent().getClassName())) {
                heldIntents.add(next.intent);
                changes++;
            } else {
                show(next.intent, next.requestCode);
            }
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen s = stack.get(i);
            if (s.controller.get().isFinishing()) {
                close(s);
            }
        }
    }

    private void show(Intent intent, int requestCode) throws Exception {
        Screen parent = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(
                intent.getComponent().getClassName(), true, app.getClassLoader());
        if (parent != null) {
            parent.controller.pause();
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent).setup();
        // Its focused view is its current focus, as on Android (Robolectric's getCurrentFocus
        // answers only what a test set).
        Activity a = c.get();
        shadowOf(a).setCurrentFocus(a.getWindow().getDecorView().findFocus());
        a.getWindow().getDecorView().getViewTreeObserver().addOnGlobalFocusChangeListener(
                (oldFocus, newFocus) -> shadowOf(a).setCurrentFocus(newFocus));
        if (parent != null) {
            parent.controller.windowFocusChanged(false).stop();
        }
        c.windowFocusChanged(true);
        stack.add(new Screen(c, requestCode >= 0 ? parent : null, intent, requestCode));
        changes++;
    }

    /**
     * A result as Android hands it back: a copy that went through a parcel (Robolectric would pass
     * the finished screen's object, whose extras, such as a list the caller goes on to change, the
     * two screens would then share).
     */
    private Intent delivered(Intent intent) {
        if (intent == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Intent copy = Intent.CREATOR.createFromParcel(parcel);
            copy.setExtrasClassLoader(app.getClassLoader());
            return copy;
        } finally {
            parcel.recycle();
        }
    }

    private void close(Screen s) {
        boolean wasTop = stack.get(stack.size() - 1) == s;
        stack.remove(s);
        Activity a = s.controller.get();
        if (wasTop) {
            s.controller.pause();
        }
        if (s.parent != null && stack.contains(s.parent)) {
            shadowOf(s.parent.controller.get()).receiveResult(s.intent, shadowOf(a).getResultCode(),
                    delivered(shadowOf(a).getResultIntent()));
        }
        if (wasTop && !stack.isEmpty()) {
            stack.get(stack.size() - 1).controller.restart().resume().windowFocusChanged(true);
        }
        if (wasTop) {
            s.controller.stop();
        }
        s.controller.destroy();
        changes++;
    }

    /**
     * Logs in on AuthActivty through its screen: types the phone, taps the button and agrees,
     * reads the code the server stand-in sent (its SMS goes to the log) and types it. Each screen
     * passed goes to print (may be null). True when the log-in screen has closed.
     */
    public boolean logIn(String phone, Consumer<String> print) throws Exception {
        Activity auth = top();
        type("loginAuthEditText", phone);
        click("authButton");
        Dialog agree = dialog();
        if (!(agree instanceof AlertDialog)) {
            throw new IllegalStateException("no dialog after tapping authButton (its android:onClick is onStartAuthButtonClicked)");
        }
        report(print);
        ((AlertDialog) agree).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        if (!waitUntil(() -> server.state().code(phone) != null && view("veifyCodeEditText") != null
                && view("veifyCodeEditText").isShown(), 10000)) {
            report(print);
            return false;
        }
        report(print);
        type("veifyCodeEditText", server.state().code(phone));
        boolean closed = waitUntil(() -> !stack.isEmpty() && top() != auth, 15000);
        settle(800, 15000);
        report(print);
        return closed;
    }

    private void report(Consumer<String> print) {
        if (print != null) {
            print.accept(screen());
        }
    }

    // ---- the screen ----

    /** The view with this id name on the top activity or a showing dialog, or null. */
    public View view(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        if (id == 0) {
            return null;
        }
        for (View root : roots()) {
            View v = root.findViewById(id);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** Types text into a text field, as the keyboard would (the field's watchers see it). */
    public void type(String idName, String text) throws Exception {
        View v = view(idName);
        if (v == null) {
            throw new IllegalStateException("no view " + idName + " on the screen");
        }
        ((TextView) v).setText(text);
        step();
    }

    public void click(String idName) throws Exception {
        View v = view(idName);
        if (v == null) {
            throw new IllegalStateException("no view " + idName + " on the screen");
        }
        v.performClick();
        step();
    }

    /**
     * Clicks the view whose text is text (a button its layout names by text only), looking in a
     * showing dialog first, then on the top activity, hidden views included.
     */
    public void clickText(String text) throws Exception {
        View v = null;
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0 && v == null; i--) {
            v = withText(roots.get(i), text);
        }
        if (v == null) {
            throw new IllegalStateException("no view with text " + text + " on the screen");
        }
        v.performClick();
        step();
    }

    private static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = withText(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The dialog shown last, if it still shows. */
    public Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** The top activity's name, then each view on screen with an id or a text: id name, type, text. */
    public String screen() {
        StringBuilder sb = new StringBuilder();
        Activity a = top();
        sb.append("screen: ").append(a == null ? "(none)" : a.getClass().getSimpleName()).append('\n');
        for (View root : roots()) {
            if (root != roots().get(0)) {
                sb.append("dialog:\n");
            }
            walk(root, sb, 1);
        }
        return sb.toString();
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        Activity a = top();
        if (a != null) {
            roots.add(a.getWindow().getDecorView());
        }
        Dialog d = dialog();
        if (d != null) {
            roots.add(d.getWindow().getDecorView());
        }
        return roots;
    }

    /** Skips views that are hidden or, once laid out, outside the window (a pager's other pages). */
    private void walk(View v, StringBuilder sb, int depth) {
        if (!v.isShown() || (v.getRootView().getWidth() > 0 && !v.getGlobalVisibleRect(new Rect()))) {
            return;
        }
        String name = null;
        if (v.getId() != View.NO_ID) {
            try {
                name = v.getResources().getResourceEntryName(v.getId());
            } catch (Resources.NotFoundException e) {
                name = null;
            }
        }
        CharSequence text = null;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            text = t.getText().length() > 0 ? t.getText() : t.getHint() != null ? "(hint) " + t.getHint() : null;
        }
        if (name != null || (text != null && text.length() > 0)) {
            for (int i = 0; i < depth; i++) {
                sb.append("  ");
            }
            sb.append(name != null ? name : "-").append(" [").append(v.getClass().getSimpleName()).append(']');
            if (text != null && text.length() > 0) {
                sb.append(" \"").append(text.toString().replace("\n", "\\n")).append('"');
            }
            sb.append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                walk(g.getChildAt(i), sb, depth + 1);
            }
        }
    }
}
