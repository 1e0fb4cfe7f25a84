/*
 * Builds a key–value row for workflow statistics, choosing one of two layouts by key length before
 * setting both texts.
 */
package com.minevex.qiwei.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minevex.qiwei.R;

public class StatisticWorkflowContent extends LinearLayout {

    private TextView item_keyTextView, item_valueTextView;

    public StatisticWorkflowContent(Context context, String key, String value) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Keys longer than 4 characters use the second layout: a 5-character key gets
        // statistic_workflow_content_two, a 4-character key the standard one. Both layouts must
        // define item_keyTextView and item_valueTextView.
        if (key.length() > 4) {
            makeLayoutTwo(inflater);
        } else {
            makeLayout(inflater);
        }

        this.item_valueTextView = ((TextView) findViewById(R.id.item_valueTextView));
        this.item_keyTextView = ((TextView) findViewById(R.id.item_keyTextView));

        this.item_keyTextView.setText(key);
        this.item_valueTextView.setText(value);
    }

    /**
     * Called from the constructor, so a subclass override runs before that subclass's own fields
     * are initialised.
     */
    protected void makeLayout(LayoutInflater inflater) {
        inflater.inflate(R.layout.statistic_workflow_content, this);
    }

    protected void makeLayoutTwo(LayoutInflater inflater) {
        inflater.inflate(R.layout.statistic_workflow_content_two, this);
    }
}
