/*
 * Drives the post composer for corp 7001 as the signed-in user through its preview popup. The
 * screen gets the corp record from the local contact database as its "corpInfo" extra. Previewing
 * with only a title shows the corp's notice heading and the title. Sending from that preview is
 * refused with an alert, and the preview's cancel button dismisses it. Once content is typed, a
 * second preview sends the post. The test waits for the screen to leave the top and then checks
 * the first post the market state recorded.
 */
package com.minevex.qiwei.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.database.ContactAO;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SendPostActivityTest extends MarketScreens {

    /**
     * A post previewed shows as the corp will see it; without content it is refused,
     * with it it is sent to the corp and the screen closes.
     */
    @Test
    public void aPostIsPreviewedThenSent() throws Exception {
        signIn(ME);
        // The corp record is read from the local database after signIn, so it relies on the
        // sign-in having stored corp 7001.
        final Activity screen = launch(SendPostActivity.class, "corpInfo", new ContactAO(ProviderFactory.getConn()).getSingleCorp("7001"));
        host.type("titleEditText", "五一放假通知");
        host.click("previewPostButton");
        View preview = popup().getContentView();
        assertEquals("青石示例贸易有限公司通知", ((TextView) preview.findViewById(R.id.titleTextView)).getText().toString());
        assertEquals("五一放假通知", ((TextView) preview.findViewById(R.id.postTitleTextView)).getText().toString());
        preview.findViewById(R.id.sendPostButton).performClick();
        assertEquals("请输入公文内容", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // The refusal comes as an AlertDialog and leaves the preview's view in place, so the same
        // view's cancel button is clicked.
        preview.findViewById(R.id.cancelSendPostButtton).performClick();

        host.type("postContentEditText", "5月1日至5日放假，6日正常上班。");
        host.click("previewPostButton");
        popup().getContentView().findViewById(R.id.sendPostButton).performClick();
        // screen is final so the anonymous supplier can compare it with whatever host.top()
        // returns; the wait ends once the screen is no longer on top.
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return host.top() != screen;
            }
        });
        // Only index 0 is read, so this relies on this send being the first post the market has
        // recorded.
        JsonObject post = market().posts.get(0);
        assertEquals("通知", post.get("type").getAsString());
        assertEquals("5月1日至5日放假，6日正常上班。", post.get("content").getAsString());
        assertEquals("7001", post.get("corpId").getAsString());
        assertEquals(ME, post.get("userId").getAsString());
    }
}
