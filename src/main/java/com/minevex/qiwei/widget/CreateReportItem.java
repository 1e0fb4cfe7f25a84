/*
 * Builds a labelled free-text report row whose editor uses the rule's key as label and hint. Rule
 * type "1" with a row count makes the editor multi-line and taller. Types "8" and "9" restrict it
 * to decimal numbers starting at "0", and getContent returns the trimmed editor text.
 */
package com.minevex.qiwei.widget;

import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.minevex.qiwei.R;
import com.minevex.qiwei.service.SyncReportModule;

public class CreateReportItem extends CreateReportItemBase {

    private EditText item_valueEditText;
    /**
     * Height in pixels per text row, used to size multi-line editors.
     */
    private int defalut_line_height = 40;

    private TextView item_keyTextView;
    private SyncReportModule.RuleItem itemKeyValue;

    public CreateReportItem(Context context, SyncReportModule.RuleItem itemKeyValue) {
        super(context, 1);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        makeLayout(inflater);
        // the row's input is the layout's editor (item_valueTextView is its hidden read-only twin)
        this.item_valueEditText = (EditText) findViewById(R.id.item_valueEditText);
        if (itemKeyValue.getType().equals("1")) {
            if (itemKeyValue.getRows() != null) {
                ViewGroup.LayoutParams return_params = item_valueEditText.getLayoutParams();
                // Integer.parseInt throws NumberFormatException if rows is not numeric. For 2 to 5
                // rows the height is 40 times the count, so 3 rows give 120, and above 5 it is
                // capped at 200. For 1 or fewer the layout's own height stays, but the editor
                // still becomes multi-line with that many maximum lines.
                int rownum = Integer.parseInt(itemKeyValue.getRows());
                if (rownum > 1 && rownum <= 5) {
                    return_params.height = defalut_line_height * (rownum);
                }
                if (rownum > 5) {
                    return_params.height = 200;
                }
                item_valueEditText.setLayoutParams(return_params);
                item_valueEditText.setSingleLine(false);
                item_valueEditText.setMaxLines(Integer.parseInt(itemKeyValue.getRows()));
            }
        }
        item_keyTextView = (TextView) findViewById(R.id.item_keyTextView);
        item_keyTextView.setText(itemKeyValue.getKey() + ":");
        item_valueEditText.setHint(itemKeyValue.getKey());
        this.itemKeyValue = itemKeyValue;
        if (itemKeyValue.getType().equals("8") || itemKeyValue.getType().equals("9")) {
            item_valueEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            item_valueEditText.setText("0");
        }
    }

    protected void makeLayout(LayoutInflater inflater) {
        inflater.inflate(R.layout.create_workflow_item_widget, this);

    }

    @Override
    public String getContent() {
        content = item_valueEditText.getText().toString().trim();
        return content;
    }

    public SyncReportModule.RuleItem getItemKeyValue() {
        return itemKeyValue;
    }

    @Override
    public void setDefaultValue(String defaultValue) {
        if (defaultValue != null) {
            if (defaultValue.length() > 0) {
                // Null or empty defaults leave the current text; otherwise the cursor is moved to
                // the end of the inserted value.
                item_valueEditText.setText(defaultValue);
                item_valueEditText.setSelection(defaultValue.length());
            }
        }
    }

}
