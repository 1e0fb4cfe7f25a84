/*
 * Builds MarketCampaignPreviewActivity directly with Robolectric, with no server or AppHost, and
 * checks that its web view loads the address passed in the url_val extra.
 */
package com.minevex.qiwei.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MarketCampaignPreviewActivityTest {

    /** A campaign tapped in the list opens its preview page. */
    @Test
    public void showsTheCampaignPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MarketCampaignPreviewActivity.class);
        intent.putExtra("url_val", QiWei.MarketCampaignPreviewUrl + "c42");
        // setup() takes the activity through create, start and resume, so the page load has been
        // requested before the web view is inspected.
        MarketCampaignPreviewActivity activity = Robolectric.buildActivity(MarketCampaignPreviewActivity.class, intent)
                .setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.webView1);
        // The shadow records the last URL loaded. An equal value shows the extra is loaded as
        // given.
        assertEquals(QiWei.MarketCampaignPreviewUrl + "c42", shadowOf(webView).getLastLoadedUrl());
    }
}
