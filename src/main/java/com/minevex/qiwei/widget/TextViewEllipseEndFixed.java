package com.minevex.qiwei.widget;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that ends text longer than its maxLines with "…" even when the text carries spans
 * (emoji images, links), which the platform's ellipsizing leaves cut off without a mark. The
 * spans of the kept part stay.
 */
public class TextViewEllipseEndFixed extends TextView {

    private static final String ELLIPSIS = "\u2026";

    public TextViewEllipseEndFixed(Context context) {
        super(context);
    }

    public TextViewEllipseEndFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int maxLines = getMaxLines();
        Layout layout = getLayout();
        if (layout == null || maxLines <= 0 || maxLines == Integer.MAX_VALUE
                || layout.getLineCount() < maxLines) {
            return;
        }
        CharSequence text = getText();
        int lastLine = maxLines - 1;
        int end = layout.getLineEnd(lastLine);
        if (end >= text.length() || layout.getEllipsisCount(lastLine) > 0) {
            return;
        }
        // One character less than the line holds leaves room for the mark; should the mark
        // still wrap, the next layout takes off one more.
        int keep = Math.max(0, end - 1);
        while (keep > 0 && Character.isWhitespace(text.charAt(keep - 1))) {
            keep--;
        }
        SpannableStringBuilder fixed = new SpannableStringBuilder(text.subSequence(0, keep));
        fixed.append(ELLIPSIS);
        setText(fixed);
    }
}
