/*
 * Builds the circle item detail screen with Robolectric from a content extra only, and checks that
 * the full text is shown and that its single web address is turned into one clickable URL span.
 */
package com.minevex.qiwei.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CorpCircleItemDetailActivityTest {

    /** An item's full text is shown with its web address made a link. */
    @Test
    public void fullTextWithClickableLink() {
        // Needs no server or sign-in: the activity is created, started and resumed by setup() with
        // only the content extra.
        CorpCircleItemDetailActivity detail = Robolectric.buildActivity(CorpCircleItemDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CorpCircleItemDetailActivity.class)
                        .putExtra(CorpCircleItemDetailActivity.ACTION_EXTRA_CIRCLE_CONTENT,
                                "会议纪要见 http://docs.example.com/minutes 请查阅")).setup().get();

        TextView content = (TextView) detail.findViewById(com.minevex.qiwei.R.id.corp_circle_item_content);
        assertEquals("会议纪要见 http://docs.example.com/minutes 请查阅", content.getText().toString());
        // Spans are collected over the whole text; exactly one URLSpan must exist, and its URL
        // must be the address alone, without the Chinese text around it.
        URLSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), URLSpan.class);
        assertEquals(1, links.length);
        assertEquals("http://docs.example.com/minutes", links[0].getURL());
    }
}
