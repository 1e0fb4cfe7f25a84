package com.minevex.qiwei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;

public class PhonePaperInputTextActivityTest extends MarketScreens {

    /**
     * The "new ad" of the hub asks for its first text (confirmable only once there is one)
     * and opens the editor of a new ad of the selected corp with the text trimmed.
     */
    @Test
    public void theTypedTextBeginsANewAd() throws Exception {
        host.hold(AdvertisementDetailActivity.class.getName());
        signIn(ME);
        launch(PhonePaperFunctionListActivity.class);
        waitForShown("createPhonePaperLinearLayout");
        host.click("createPhonePaperLinearLayout");
        waitForScreen(PhonePaperInputTextActivity.class);
        assertEquals("请输入文字内容", ((TextView) host.view("phone_paper_content_input")).getHint().toString());
        assertFalse(host.view("phone_paper_content_confirm").isEnabled());
        host.type("phone_paper_content_input", "  端午礼盒预订开始  ");
        assertTrue(host.view("phone_paper_content_confirm").isEnabled());
        host.click("phone_paper_content_confirm");
        waitForHeld(1);
        Intent editor = host.held().get(0);
        assertEquals("端午礼盒预订开始", editor.getStringExtra(AdvertisementDetailActivity.CREATE_TEXT));
        assertEquals("0", editor.getStringExtra(AdvertisementDetailActivity.ADID));
        assertEquals("7001", editor.getStringExtra(AdvertisementDetailActivity.SELECT_CORPID));
    }
}
