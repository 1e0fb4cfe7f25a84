/*
 * Resolves each down or up touch on a TextView to the ClickableSpan under the finger. A down
 * selects the span's text; an up reports the span to the listener or clicks it. Both are consumed;
 * touches off any link clear the selection and go to LinkMovementMethod.
 */
package com.minevex.qiwei.widget;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * LinkMovementMethod that hands a tapped link to a TextLinkClickListener when one is set, instead
 * of opening it; without a listener the link's own onClick runs.
 */
public class LinkMovementClickMethod extends LinkMovementMethod {

    private static LinkMovementClickMethod sInstance;

    /**
     * Held by the shared instance, so it applies to every TextView using getInstance. getInstance
     * returns MovementMethod, so callers cast to reach the setter.
     */
    private TextLinkClickListener mTextLinkClickListener;

    public static MovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new LinkMovementClickMethod();
        }
        return sInstance;
    }

    public void setOnTextLinkClickListener(TextLinkClickListener listener) {
        mTextLinkClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            // Maps the touch into layout coordinates by removing the padding and adding the scroll
            // offset, so links are still found after the text scrolls.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
            if (links.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    if (mTextLinkClickListener != null) {
                        // With overlapping spans only the first one returned is used.
                        mTextLinkClickListener.onTextLinkClick(widget, links[0]);
                    } else {
                        links[0].onClick(widget);
                    }
                } else {
                    Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
                }
                return true;
            }
            Selection.removeSelection(buffer);
        }
        return super.onTouchEvent(widget, buffer, event);
    }
}
