/*
 * Builds a labelled report row holding a decimal number of days, changed by minus and plus
 * buttons. The constructor starts the value at the rule's minimum and gives the minus button its
 * inactive background. Each click re-reads step, minimum, maximum and the shown value as doubles,
 * moves the value one step within the bounds and writes it back. dealShowButton then recolours
 * both buttons for the new position.
 */
package com.minevex.qiwei.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.minevex.qiwei.R;
import com.minevex.qiwei.service.SyncReportModule;

public class CreateReportDaysSelectItem extends CreateReportItemBase implements View.OnClickListener {

    private TextView item_daysSelectEditText;
    private TextView item_keyTextView;
    private Context context;
    private ImageButton minus_days_btn;
    private ImageButton add_days_btn;
    private SyncReportModule.RuleItem itemKeyValue;

    public CreateReportDaysSelectItem(Context context, SyncReportModule.RuleItem itemKeyValue) {
        super(context, 7);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        makeLayout(inflater);
        this.context = context;
        this.item_daysSelectEditText = (TextView) findViewById(R.id.item_daysSelectEditText);

        item_keyTextView = (TextView) findViewById(R.id.item_keyTextView);
        item_keyTextView.setText(itemKeyValue.getKey() + ":");

        minus_days_btn = (ImageButton) findViewById(R.id.minus_days_btn);
        add_days_btn = (ImageButton) findViewById(R.id.add_days_btn);
        add_days_btn.setOnClickListener(this);
        minus_days_btn.setOnClickListener(this);
        // The minimum string is shown as given, so it may read "1", while values written by clicks
        // come from String.valueOf(double) and read "1.5" or "2.0".
        item_daysSelectEditText.setText(itemKeyValue.getMin());
        minus_days_btn.setBackgroundResource(R.drawable.bg_days_minus_unclick);
        this.itemKeyValue = itemKeyValue;
    }

    protected void makeLayout(LayoutInflater inflater) {
        inflater.inflate(R.layout.create_workflow_days_item_widget, this);

    }

    @Override
    public String getContent() {
        // Both branches return the trimmed shown text; the "0.0" case just yields a fresh string
        // equal to it.
        if (item_daysSelectEditText.getText().toString().trim().equals("0.0")) {
            content = new String("0.0");
        } else {
            content = item_daysSelectEditText.getText().toString().trim();
        }
        return content;
    }

    public SyncReportModule.RuleItem getItemKeyValue() {
        return itemKeyValue;
    }

    @Override
    public void onClick(View v) {
        // All four values are parsed on every click, so a non-numeric rule field or shown text
        // makes Double.parseDouble throw NumberFormatException.
        double step = Double.parseDouble(itemKeyValue.getStep());// 步长
        double min = Double.parseDouble(itemKeyValue.getMin());// 最小值
        double max = Double.parseDouble(itemKeyValue.getMax());// 最大值
        double selectDays = Double.parseDouble(item_daysSelectEditText.getText().toString());
        switch (v.getId()) {
            case R.id.minus_days_btn:
                // The bound is checked before stepping and the result is clamped to it, so a
                // click cannot pass it: with max 1, step 0.3 and value 0.9 the result is 1.
                if (selectDays > min) {
                    minus_days_btn.setBackgroundResource(R.drawable.bg_minus_days_click);
                    selectDays = Math.max(selectDays - step, min);
                    item_daysSelectEditText.setText(String.valueOf(selectDays));
                    dealShowButton(selectDays, min, max);
                }
                break;
            case R.id.add_days_btn:
                // Mirror of the minus case: with max 5, step 0.5 and value 4.8, the sum 5.3 is
                // clamped to 5.0. At 5.0 further clicks do nothing.
                if (selectDays < max) {
                    add_days_btn.setBackgroundResource(R.drawable.bg_days_add_click);
                    selectDays = Math.min(selectDays + step, max);
                    item_daysSelectEditText.setText(String.valueOf(selectDays));
                    dealShowButton(selectDays, min, max);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Picks backgrounds by range. At or below min the minus button looks inactive, strictly
     * between the bounds both look active, and at or above max the plus button looks inactive.
     * When min is not below max, the last check runs after the first and decides.
     */
    private void dealShowButton(double selectDays, double min, double max) {
        if (selectDays <= min) {
            minus_days_btn.setBackgroundResource(R.drawable.bg_days_minus_unclick);
            add_days_btn.setBackgroundResource(R.drawable.bg_days_add_click);
        }
        if (selectDays > min && selectDays < max) {
            minus_days_btn.setBackgroundResource(R.drawable.bg_minus_days_click);
            add_days_btn.setBackgroundResource(R.drawable.bg_days_add_click);
        }
        if (selectDays >= max) {
            minus_days_btn.setBackgroundResource(R.drawable.bg_minus_days_click);
            add_days_btn.setBackgroundResource(R.drawable.bg_days_add_unclick);
        }
    }

    @Override
    public void setDefaultValue(String defaultValue) {

        if (defaultValue != null && defaultValue.trim().length() != 0) {
            // The default is shown without checks and the button backgrounds are not refreshed;
            // the next click parses it.
            item_daysSelectEditText.setText(defaultValue);
        }
    }
}
