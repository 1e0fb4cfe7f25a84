package com.minevex.qiwei.widget;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.text.method.MovementMethod;
import android.widget.TextView;

/**
 * Linkify for the app's message texts: links (web addresses, mail addresses, phone numbers, as
 * the Linkify mask says) are underlined URLSpans added next to the text's other spans (emoji
 * images), and the view gets its own LinkMovementClickMethod so each view can have its own link
 * listener.
 */
public class UnderLineLinkify {

    /**
     * Returns whether any link was found. Without links the view's movement method stays as it
     * was.
     */
    public static boolean addLinks(TextView text, int mask) {
        if (mask == 0) {
            return false;
        }
        CharSequence t = text.getText();
        Spannable s = t instanceof Spannable ? (Spannable) t : SpannableString.valueOf(t);
        if (!Linkify.addLinks(s, mask)) {
            return false;
        }
        if (!(t instanceof Spannable)) {
            text.setText(s);
        }
        MovementMethod m = text.getMovementMethod();
        if (!(m instanceof LinkMovementClickMethod) && text.getLinksClickable()) {
            text.setMovementMethod(new LinkMovementClickMethod());
        }
        return true;
    }
}
