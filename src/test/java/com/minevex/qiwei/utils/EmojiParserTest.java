/*
 * Round-trips each face of the people group through ParseMsgUtil. A face's text is turned into an
 * [e:hex] code and back, and the shown text must carry exactly one ImageSpan covering that face.
 * Each face's tag field is a JSON string that holds the face text and its asset image name.
 */
package com.minevex.qiwei.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EmojiParserTest {

    /**
     * Each face of the comment panel, as CircleCommentActivity inserts it (its tag's text over its
     * ico image), goes out as a code and comes back as the same face with an image.
     */
    @Test
    public void panelFacesBecomeCodesAndComeBackAsImages() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        List<HashMap<String, Object>> faces = EmojiParser.getInstance(context).getEmoMap().get("people");
        // The people group is expected to hold exactly 16 faces.
        assertEquals(16, faces.size());
        for (HashMap<String, Object> face : faces) {
            JSONObject tag = new JSONObject((String) face.get("tag"));
            assertNotNull(Tools.getImageFromAssetsFile(context, tag.getString("ico")));

            // Wrapping the face in "a" and "b" checks that the text around it is kept, and it puts
            // the span's start at position 1.
            String typed = "a" + tag.getString("tag") + "b";
            String body = ParseMsgUtil.convertToMsg(typed);
            // The code is the hex of the face's first code point, in lower case. For example, code
            // point 0x1F604 gives [e:1f604].
            assertEquals("a[e:" + Integer.toHexString(tag.getString("tag").codePointAt(0)) + "]b", body);

            SpannableStringBuilder shown = ParseMsgUtil.convetToHtml(body, context);
            assertEquals(typed, shown.toString());
            ImageSpan[] spans = shown.getSpans(0, shown.length(), ImageSpan.class);
            assertEquals(1, spans.length);
            assertEquals(1, shown.getSpanStart(spans[0]));
            // The span ends at length minus 1, before the "b", so it covers the whole face whether
            // that face is one char or a surrogate pair.
            assertEquals(typed.length() - 1, shown.getSpanEnd(spans[0]));
        }
    }
}
