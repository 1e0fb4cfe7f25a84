/*
 * Builds a labelled report row that chooses one option from the rule's list through a Spinner.
 * bindTypeList copies the options into items and attaches the adapter, and each selection is
 * mirrored into a text view. getContent reads the spinner position from items rather than from
 * that text. setDefaultValue shows the given value and moves the spinner to the matching option.
 */
package com.minevex.qiwei.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.minevex.qiwei.R;
import com.minevex.qiwei.service.SyncReportModule;

import java.util.List;

public class CreateReportTypeSelectItem extends CreateReportItemBase implements AdapterView.OnItemSelectedListener {

    private TextView item_typeSelectEditText;
    private Context context;

    private SyncReportModule.RuleItem itemKeyValue;
    private Spinner typeSpinner;
    /**
     * Stays empty until bindTypeList copies a non-empty option list in; getContent and
     * onItemSelected index into it.
     */
    private String[] items = {};

    public CreateReportTypeSelectItem(Context context, SyncReportModule.RuleItem itemKeyValue) {
        super(context, 6);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        makeLayout(inflater);
        this.context = context;
        this.item_typeSelectEditText = (TextView) findViewById(R.id.item_typeSelectEditText);
        item_keyTextView = (TextView) findViewById(R.id.item_keyTextView);
        typeSpinner = (Spinner) findViewById(R.id.type_select_ddr);
        item_keyTextView.setText(itemKeyValue.getKey() + ":");
        this.itemKeyValue = itemKeyValue;
        bindTypeList();
    }

    private TextView item_keyTextView;

    private void bindTypeList() {
        // No adapter is attached when the option list is null, so the spinner has no selection and
        // getContent returns an empty string. An empty list still gets an adapter over the empty
        // array.
        if (this.itemKeyValue.getOption() != null) {
            List<String> typeList = this.itemKeyValue.getOption();
            if (typeList.size() > 0) {
                String[] stringArray = typeList.toArray(new String[typeList.size()]);
                items = stringArray;
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, items);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            typeSpinner.setAdapter(adapter);
            typeSpinner.setOnItemSelectedListener(this);
        }
    }

    protected void makeLayout(LayoutInflater inflater) {
        inflater.inflate(R.layout.create_workflow_typeselect_item_widget, this);

    }

    @Override
    public String getContent() {
        int position = typeSpinner.getSelectedItemPosition();
        // no selection when there are no options
        if (position < 0 || position >= items.length) {
            return "";
        }
        return items[position];
    }

    public SyncReportModule.RuleItem getItemKeyValue() {
        return itemKeyValue;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String opText = "";
        if (items != null && items.length > 0) {
            // position comes from the adapter built over items, so it indexes items directly.
            opText = items[position];
        }
        // The text view only mirrors the choice; getContent does not read it.
        item_typeSelectEditText.setText(opText);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void setDefaultValue(String defaultValue) {
        if (defaultValue != null && defaultValue.trim().length() != 0) {
            item_typeSelectEditText.setText(defaultValue);
            if (this.itemKeyValue.getOption() != null) {
                List<String> typeList = this.itemKeyValue.getOption();
                if (typeList.size() > 0) {
                    // Falls back to the first option when no option equals the default exactly;
                    // the comparison is case-sensitive.
                    int index = 0;
                    for (int j = 0; j < typeList.size(); j++) {
                        if (defaultValue.equals(typeList.get(j))) {
                            index = j;
                            break;
                        }
                    }
                    typeSpinner.setSelection(index);
                }
            }
        }
    }
}
