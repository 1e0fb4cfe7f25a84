/*
 * Builds one key–value row for a statistic detail, showing the key with a trailing colon next to
 * its value.
 */
package com.minevex.qiwei.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minevex.qiwei.R;

public class StatisticDetailContent extends LinearLayout{

    private TextView item_keyTextView, item_valueTextView;

    public StatisticDetailContent(Context context, String key, String value) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.statistic_detail_content, this);
        item_valueTextView = (TextView) findViewById(R.id.item_valueTextView);
        item_keyTextView = (TextView) findViewById(R.id.item_keyTextView);
        item_keyTextView.setText(key + ":");
        item_valueTextView.setText(value);
        // An empty key hides the key view so only the value shows; key must be non-null or equals
        // throws.
        if(key.equals("")) {
            item_keyTextView.setVisibility(View.GONE);
        }
    }
}
