package com.minevex.qiwei.utils;

import android.content.Context;
import android.text.SpannableStringBuilder;

/**
 * Converts between a message body, where faces are emoji codes, and the text shown or typed, where
 * they are face characters (see EmojiParser).
 */
public class ParseMsgUtil {

    /**
     * Message body to display text: each emoji code becomes its face, drawn as the face's image.
     * A null body reads as empty.
     */
    public static SpannableStringBuilder convetToHtml(String msg, Context context) {
        return EmojiParser.getInstance(context).codesToImages(msg == null ? "" : msg);
    }

    /**
     * Typed text to message body: each face becomes its emoji code. A null text stays null.
     */
    public static String convertToMsg(String text) {
        if (text == null) {
            return null;
        }
        return EmojiParser.imagesToCodes(text);
    }
}
