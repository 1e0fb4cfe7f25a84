package com.minevex.qiwei.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ParseMsgUtilTest {

    /**
     * A body with two faces, an unknown code and a code-like text: only the known codes become
     * images, the rest is shown as it came, and typing the shown text back gives the same body.
     */
    @Test
    public void readsAMessageBody() {
        Context context = RuntimeEnvironment.getApplication();
        String body = "[e:1f604]开会 [e:1f916] [e:zz] [e:1f44d]\n";

        SpannableStringBuilder shown = ParseMsgUtil.convetToHtml(body, context);

        assertEquals("\uD83D\uDE04开会 [e:1f916] [e:zz] \uD83D\uDC4D\n", shown.toString());
        ImageSpan[] spans = shown.getSpans(0, shown.length(), ImageSpan.class);
        assertEquals(2, spans.length);
        assertEquals(0, shown.getSpanStart(spans[0]));
        assertEquals(shown.length() - 3, shown.getSpanStart(spans[1]));
        assertEquals(body, ParseMsgUtil.convertToMsg(shown.toString()));
    }

    @Test
    public void aMissingBodyShowsEmpty() {
        assertEquals("", ParseMsgUtil.convetToHtml(null, RuntimeEnvironment.getApplication()).toString());
        assertNull(ParseMsgUtil.convertToMsg(null));
    }
}
