/*
 * Callback for taps on clickable text spans, receiving the view and span.
 */
package com.minevex.qiwei.widget;

import android.text.style.ClickableSpan;
import android.view.View;

public interface TextLinkClickListener {
    void onTextLinkClick(View widget, ClickableSpan clickableSpan);

}
