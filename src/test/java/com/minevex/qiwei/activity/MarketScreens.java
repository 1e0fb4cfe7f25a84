package com.minevex.qiwei.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.service.SyncService;
import com.minevex.qiwei.stub.AppHost;
import com.minevex.qiwei.stub.MarketState;
import com.minevex.qiwei.stub.StaffClient;
import com.minevex.qiwei.stub.StubServer;
import com.minevex.qiwei.widget.PullToRefreshListView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the marketing tests: the server stand-in (its seed state for each test) and the app
 * host; a staff member signed in with one message receive stored (corps, staff, customers);
 * screens started with their callers' extras; conditions waited for; a draft saved through the
 * ad editor; the stand-in's marketing state and the pages it serves.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MarketScreens {

    /** 林晓: marketing manager (roles 0x400) of 青石贸易 (7001), plain staff of 远帆科技 (7002). */
    static final String ME = "10001";
    /** 周明远: general manager of 青石贸易, approves paper and distributes (roles 0x800, 0x1000). */
    static final String BOSS = "10002";

    static StubServer server;
    AppHost host;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @Before
    public void startHost() throws Exception {
        server.reset();
        host = new AppHost(server);
    }

    @After
    public void closeHost() {
        host.close();
    }

    /** As ChatSupport: logged in as userId, then one message receive, waited for until stored. */
    void signIn(String userId) throws Exception {
        ChatSupport.logIn(server, userId);
        final RegProvider reg = ProviderFactory.getRegProvider();
        Application app = RuntimeEnvironment.getApplication();
        app.startService(new Intent(SyncService.SYNC_MESSAGE_NOW).setClass(app, SyncService.class));
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return reg.getLong("lastReceiveMessage", 0) != 0 && SyncService.isReceivingMessage == 0;
            }
        });
    }

    /** An intent for type with extras as key, value pairs (String, boolean, int, Parcelable). */
    static Intent intent(Class<?> type, Object... extras) {
        Bundle data = new Bundle();
        for (int i = 0; i < extras.length; i += 2) {
            String key = (String) extras[i];
            if (extras[i + 1] instanceof Boolean) {
                data.putBoolean(key, (Boolean) extras[i + 1]);
            } else if (extras[i + 1] instanceof Integer) {
                data.putInt(key, (Integer) extras[i + 1]);
            } else if (extras[i + 1] instanceof Parcelable) {
                data.putParcelable(key, (Parcelable) extras[i + 1]);
            } else {
                data.putString(key, (String) extras[i + 1]);
            }
        }
        return new Intent(RuntimeEnvironment.getApplication(), type).putExtras(data);
    }

    /** Starts the screen as its caller does. */
    Activity launch(Class<?> type, Object... extras) throws Exception {
        return host.launch(intent(type, extras));
    }

    void waitFor(BooleanSupplier cond) throws Exception {
        assertTrue("waited in vain on\n" + host.screen(), host.waitUntil(cond, 15000));
    }

    boolean shown(String id) {
        return host.view(id) != null && host.view(id).isShown();
    }

    String text(String id) {
        return ((TextView) host.view(id)).getText().toString();
    }

    void waitForShown(final String id) throws Exception {
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return shown(id);
            }
        });
    }

    /** Until the top screen is of type. */
    void waitForScreen(final Class<?> type) throws Exception {
        assertTrue("waited in vain on\n" + host.screen(), host.waitForTop(type, 15000));
    }

    /** Until count intents of held screens were started. */
    void waitForHeld(final int count) throws Exception {
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return host.held().size() >= count;
            }
        });
    }

    /** Until the popup shown last shows. */
    PopupWindow waitForPopup() throws Exception {
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return popup() != null && popup().isShowing();
            }
        });
        return popup();
    }

    /** The popup window shown last. */
    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The list (android.R.id.list) of the top screen. */
    ListView list() {
        return (ListView) host.top().findViewById(android.R.id.list);
    }

    /** Scrolls the top screen's list to its end, as a finger does, until pages of path were asked for. */
    void loadMore(final String path, final int pages) throws Exception {
        PullToRefreshListView list = (PullToRefreshListView) list();
        while (list.getLastVisiblePosition() < list.getCount() - 1) {
            list.scrollListBy(list.getHeight());
        }
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                int asked = 0;
                for (String line : server.log()) {
                    asked += line.startsWith("POST " + path + " ") ? 1 : 0;
                }
                return asked == pages && host.dialog() == null;
            }
        });
    }

    /** Until a row of list shows text (or, shown false, none does). */
    void waitForRow(final ListView list, final String text, final boolean shown) throws Exception {
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return ContactSupport.rows(list).contains(text) == shown;
            }
        });
    }

    /** Taps the first row of list that shows text, as a finger does (waiting for it to show). */
    void tapRow(ListView list, String text) throws Exception {
        waitForRow(list, text, true);
        String[] rows = ContactSupport.rows(list).split("\n");
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < rows.length; i++) {
            if (rows[i].contains(text)) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                host.step();
                return;
            }
        }
    }

    /** A new ad of one text, saved from the editor as the hub opens it; the draft's id. */
    String saveDraft(String text, String title) throws Exception {
        final Activity editor = launch(AdvertisementDetailActivity.class, "corpid", "7001", "adid", "0", "create_txt", text);
        host.click("phone_paper_saveNextBtn");
        saveTitle(title);
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return host.top() != editor;
            }
        });
        return ad(title).id();
    }

    /** Types the ad's title into the editor's title dialog and confirms it. */
    void saveTitle(String title) throws Exception {
        AlertDialog dialog = (AlertDialog) host.dialog();
        ((EditText) dialog.findViewById(R.id.groupchatTitle)).setText(title);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.step();
    }

    /**
     * What userId's app does (on another device) to send an ad of one text to all of 青石贸易's
     * customers: save, approve, send. The ad's id.
     */
    static String sent(String userId, String title, String text) throws Exception {
        StaffClient app = new StaffClient(server, userId);
        String id = app.call("adv/save", "{\"type\":1,\"id\":\"0\",\"corpId\":\"7001\",\"title\":\"" + title
                + "\",\"content\":[{\"type\":1,\"context\":\"" + text + "\"}]}").getAsJsonObject().get("id").getAsString();
        app.call("adv/auditAgree", "{\"type\":5,\"uuid\":\"" + id + "\",\"corpId\":\"7001\"}");
        app.call("adv/send", "{\"type\":2,\"draftId\":\"" + id + "\",\"corpId\":\"7001\",\"validDay\":30,"
                + "\"target\":{\"isAll\":1}}");
        return id;
    }

    static MarketState market() {
        return MarketState.of(server.state());
    }

    /** The stand-in's ad of that title. */
    static MarketState.Ad ad(String title) {
        synchronized (server.state()) {
            for (MarketState.Ad ad : market().ads.values()) {
                if (title.equals(ad.info.get("title").getAsString())) {
                    return ad;
                }
            }
        }
        throw new IllegalStateException("no ad " + title + " on the server");
    }

    /** The first web view of the top screen. */
    WebView webView() {
        return webView(host.top().getWindow().getDecorView());
    }

    private static WebView webView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The address the top screen's web view loaded last. */
    String loaded() {
        return shadowOf(webView()).getLastLoadedUrl();
    }

    /** The page at url as the stand-in serves it. */
    static String page(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
