package com.minevex.qiwei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.database.AdvertisementAO;
import com.minevex.qiwei.stub.MarketState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AdvertisementDetailActivityTest extends MarketScreens {

    private static AdvertisementAO ads() {
        return new AdvertisementAO(ProviderFactory.getConn());
    }

    /** Taps frame position of the editor, then the frame menu's button (a new frame after it). */
    private void addAfter(Activity editor, int position, String button) throws Exception {
        ListView frames = (ListView) editor.findViewById(android.R.id.list);
        frames.performItemClick(frames.getAdapter().getView(position, null, frames), position, position);
        host.click(button);
    }

    /** Picks the row showing text on the picker the editor opened, and waits to be back. */
    private void pick(Class<?> picker, String text) throws Exception {
        waitForScreen(picker);
        tapRow(list(), text);
        waitForScreen(AdvertisementDetailActivity.class);
    }

    /**
     * A new ad begun with a text gets a campaign and a product after it, picked from the
     * corp's lists; sending saves it as a draft of those frames under the typed title, then opens
     * the send page of the saved draft.
     */
    @Test
    public void framesAreSavedAsDraftThenTheSendPageOpens() throws Exception {
        host.hold(PublishItemDetailActivity.class.getName());
        signIn(ME);
        Activity editor = launch(AdvertisementDetailActivity.class, "corpid", "7001", "adid", "0", "create_txt", "春茶上新，欢迎品鉴");
        addAfter(editor, 0, "addNextCampaignTextAwesome");
        pick(ClientMarketCampaignActivity.class, "会员日满减");
        addAfter(editor, 1, "addNextSubtitleTextAwesome");
        pick(CorpProductsActivity.class, "手工紫砂壶");
        host.click("phone_paper_sendBtn");
        saveTitle("四月会员日");
        waitForHeld(1);

        MarketState.Ad ad = ad("四月会员日");
        List<String> frames = new ArrayList<>();
        for (JsonElement e : ad.info.getAsJsonArray("content")) {
            JsonObject f = e.getAsJsonObject();
            frames.add(f.get("type") + ":" + (f.get("context").isJsonNull() ? f.get("title") : f.get("context")).getAsString());
        }
        assertEquals(Arrays.asList("1:春茶上新，欢迎品鉴", "5:会员日满减", "6:手工紫砂壶"), frames);
        assertEquals("c401", ad.info.getAsJsonArray("content").get(1).getAsJsonObject().get("actId").getAsString());
        assertEquals(1, ads().getAdvertisementById(ad.id()).getAdType());
        String url = host.held().get(0).getStringExtra(PublishItemDetailActivity.ACTION_EXTRA_OBJECT_URL);
        assertEquals(server.root() + "web/mms/send/" + ad.id() + ".html", url);
        assertTrue(page(url).contains("四月会员日") && page(url).contains("老客户"));
    }

    /** An ad with no frame is refused before anything is saved. */
    @Test
    public void anAdWithNoContentIsRefused() throws Exception {
        signIn(ME);
        launch(AdvertisementDetailActivity.class, "corpid", "7001", "adid", "0");
        assertFalse(host.view("phone_paper_saveNextBtn").isEnabled());
        host.click("phone_paper_sendBtn");
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(host.dialog());
        assertTrue(market().ads.isEmpty());
    }

    /**
     * A saved draft opened again loads its frames and offers its operations: approved
     * there, then (opened once more) submitted to the customer group chosen, it goes to that
     * group's customers.
     */
    @Test
    public void aDraftIsApprovedThenSentToTheChosenGroup() throws Exception {
        signIn(ME);
        final String id = saveDraft("清明茶会，名额有限", "清明茶会");
        Activity editor = launch(AdvertisementDetailActivity.class, "corpid", "7001", "adid", id);
        waitForPopup().getContentView().findViewById(R.id.phone_paper_auditAcceptText).performClick();
        assertEquals(1, ((ListView) editor.findViewById(android.R.id.list)).getAdapter().getCount());
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return "审核已通过".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(2, ads().getAdvertisementById(id).getState());
        editor.onBackPressed();

        launch(AdvertisementDetailActivity.class, "corpid", "7001", "adid", id);
        PopupWindow guide = waitForPopup();
        assertTrue(guide.getContentView().findViewById(R.id.phone_paper_submitText).isEnabled());
        guide.getContentView().findViewById(R.id.phone_paper_submitText).performClick();
        waitForScreen(AdvertisementTargetSelectActivity.class);
        tapRow(list(), "老客户");
        host.click("targetConfirmButton");
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return market().ads.get(id).state() == MarketState.SENT;
            }
        });
        assertEquals(Arrays.asList("95001"), market().sends.get(0).customers);
    }
}
