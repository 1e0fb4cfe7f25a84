/*
 * Callback for a tapped view together with its phoneName value.
 */
package com.minevex.qiwei.widget;

import android.view.View;

public interface TextPhoneClickListener {
    void onTextPhoneClick(View v, String phoneName);
}
