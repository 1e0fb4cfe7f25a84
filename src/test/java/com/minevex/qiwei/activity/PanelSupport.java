package com.minevex.qiwei.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.database.DynamicPanelsAO;
import com.minevex.qiwei.database.dynamicpanels.DynamicPanels;
import com.minevex.qiwei.stub.AppHost;
import com.minevex.qiwei.stub.PanelState;
import com.minevex.qiwei.stub.StaffClient;
import com.minevex.qiwei.stub.State;
import com.minevex.qiwei.stub.StubServer;
import com.minevex.qiwei.utils.MyDateUtils;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * For the dynamic panel tests: a staff member signed in (the first sync names the panels of their
 * corps and the panel module fetch stores them), a panel opened as its session row opens it, what
 * another staff member submits, and the pages the app's web views load, read from the stand-in.
 */
public final class PanelSupport {

    private PanelSupport() {
    }

    /** As ChatSupport: logged in as userId, then one message receive with what follows it. */
    public static void signIn(AppHost host, StubServer server, String userId) throws Exception {
        ChatSupport.logIn(server, userId);
        sync(host, server, userId);
    }

    /**
     * One message receive, then waited for until the panel module fetch it starts has stored
     * every panel (under its current title) and work log form of userId's corps.
     */
    static void sync(AppHost host, final StubServer server, final String userId) throws Exception {
        ChatSupport.sync(host);
        assertTrue("panels stored", host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                DynamicPanelsAO stored = new DynamicPanelsAO(ProviderFactory.getConn());
                PanelState panels = PanelState.of(server.state());
                for (State.Corp corp : server.state().corpsOf(userId)) {
                    for (JsonObject p : panels.panels) {
                        if (corp.id().equals(p.get("corpId").getAsString())) {
                            DynamicPanels panel = stored.getDynamicPanelByCorpId(p.get("panelId").getAsLong(), corp.id());
                            if (panel == null || !p.get("title").getAsString().equals(panel.getTitle())) {
                                return false;
                            }
                        }
                    }
                    for (JsonObject m : panels.modules) {
                        if (corp.id().equals(m.get("corpId").getAsString())
                                && stored.getWorkLogModuleById(m.get("moduleId").getAsLong()) == null) {
                            return false;
                        }
                    }
                }
                return true;
            }
        }, 30000));
        host.settle(300, 10000);
    }

    static DynamicPanelActivity openPanel(AppHost host, long panelId) throws Exception {
        Bundle bundle = new Bundle();
        bundle.putLong(DynamicPanelActivity.CURRENT_PANEL_ID, panelId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DynamicPanelActivity.class);
        intent.putExtras(bundle);
        DynamicPanelActivity panel = (DynamicPanelActivity) host.launch(intent);
        host.settle(300, 10000);
        return panel;
    }

    /** The activity of this type, once a tap (and the request it makes) has put it on top. */
    static <T extends Activity> T waitForTop(final AppHost host, final Class<T> type) throws Exception {
        assertTrue(type.getSimpleName(), host.waitForTop(type, 30000));
        return type.cast(host.top());
    }

    /** The count-th intent the host held (1 for the first), once it has been started. */
    static Intent waitForHeld(final AppHost host, final int count) throws Exception {
        assertTrue("started", host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return host.held().size() >= count;
            }
        }, 30000));
        return host.held().get(count - 1);
    }

    /** A work log another staff member's app sends (panel/save) for today; the new data's id. */
    static long submitLog(StubServer server, String userId, String corpId, long moduleId, String form,
                          String attachments) throws Exception {
        long start = MyDateUtils.getTodayStartTimestamp();
        return new StaffClient(server, userId).call("panel/save", "{\"corpId\":\"" + corpId + "\",\"panelId\":1,\"moduleId\":"
                + moduleId + ",\"panelDataStartTimestamp\":" + start + ",\"panelDataEndTimestamp\":"
                + MyDateUtils.getTodayEndTimestamp() + ",\"content\":{\"form\":" + form + ",\"attachments\":"
                + attachments + "}}").getAsLong();
    }

    /** The first view of this type under root, or null. */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static WebView webView(Activity activity) {
        return find(activity.getWindow().getDecorView(), WebView.class);
    }

    /** The page the web view loaded last, as the stand-in serves it. */
    static String shownPage(WebView webView) throws Exception {
        return MarketScreens.page(shadowOf(webView).getLastLoadedUrl());
    }

    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
