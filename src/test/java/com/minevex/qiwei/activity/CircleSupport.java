package com.minevex.qiwei.activity;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.R;
import com.minevex.qiwei.SignedIn;
import com.minevex.qiwei.stub.AppHost;
import com.minevex.qiwei.stub.StaffClient;
import com.minevex.qiwei.stub.StubServer;

import java.util.function.BooleanSupplier;

/**
 * For the circle tests: posts made by other staff through their own app, the circle tab opened
 * after a log-in, and the rows of a circle list as the screen shows them.
 */
final class CircleSupport {

    private CircleSupport() {
    }

    /** userId posts content (the JSON of CircleSendRequest's content) in corpId; the new post's id. */
    static long post(StubServer server, String userId, String corpId, String content) throws Exception {
        return new StaffClient(server, userId).call(QiWei.CircleSendUrl,
                "{\"corpId\":\"" + corpId + "\",\"type\":2,\"content\":" + content + "}").getAsLong();
    }

    /** A corp's posts and comments as userId's app fetches them. */
    static JsonObject postsSeenBy(StubServer server, String userId, String corpId) throws Exception {
        return new StaffClient(server, userId).call(QiWei.CircleGetPostsUrl,
                "{\"corpId\":\"" + corpId + "\",\"timestamp\":0}").getAsJsonObject();
    }

    /** userId's app started after their log-in, on the circle tab. */
    static MainActivity openCircleTab(AppHost host, StubServer server, String userId) throws Exception {
        MainActivity main = (MainActivity) SignedIn.start(host, server, userId);
        host.click("tab2");
        return main;
    }

    /** The row of list that shows text in its post content, or null. */
    static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView content = (TextView) list.getChildAt(i).findViewById(R.id.circleContentTextView);
            if (content != null && content.getText().toString().contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    static View waitForRow(AppHost host, final ListView list, final String text) throws Exception {
        assertTrue(text, host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return row(list, text) != null;
            }
        }, 10000));
        return row(list, text);
    }

    /** Taps the text as a finger does: the nearest view around it that takes clicks gets the click. */
    static void tap(AppHost host, String text) throws Exception {
        View v = find(host.dialog() != null ? host.dialog().getWindow().getDecorView()
                : host.top().getWindow().getDecorView(), text);
        while (v != null && !v.hasOnClickListeners()) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        if (v == null) {
            throw new IllegalStateException("nothing to tap at " + text + "\n" + host.screen());
        }
        v.performClick();
        host.step();
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static ListView feed(MainActivity main) {
        return (ListView) main.circleFragment.getView().findViewById(android.R.id.list);
    }
}
