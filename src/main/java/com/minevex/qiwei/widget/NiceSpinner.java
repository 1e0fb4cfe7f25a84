/*
 * Keeps a list of strings, shows the chosen one as this view's text and, on tap, opens a modal
 * drop-down built from that same list. The adapter wraps the items list itself, so
 * attachDataSource only refills the list and notifies the adapter. The popup is built on the first
 * tap and reused after that. selectedIndex is set by setSelectedIndex, and the drop-down scrolls
 * to it each time it opens.
 */
package com.minevex.qiwei.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A spinner drawn as a text field: it shows the selected entry and, when tapped, a drop-down list
 * of all entries. Only a pick from that list calls the OnItemSelectedListener; setSelectedIndex
 * changes the shown entry quietly.
 */
public class NiceSpinner extends TextView {

    /**
     * Backing list of the adapter; it is refilled in place and never replaced, so the adapter and
     * popup always see the current entries.
     */
    private final List<String> items = new ArrayList<String>();
    private int selectedIndex;
    private ArrayAdapter<String> adapter;
    private ListPopupWindow popupWindow;
    private AdapterView.OnItemSelectedListener onItemSelectedListener;

    public NiceSpinner(Context context) {
        super(context);
        init();
    }

    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setClickable(true);
        setGravity(Gravity.CENTER_VERTICAL);
        setSingleLine(true);
        adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, items);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on a disabled spinner, or on one with no entries, opens nothing.
                if (isEnabled() && !items.isEmpty()) {
                    showDropDown();
                }
            }
        });
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    public void attachDataSource(List<String> dataset) {
        items.clear();
        items.addAll(dataset);
        adapter.notifyDataSetChanged();
        // Resets to the first entry; with an empty dataset the range check in setSelectedIndex
        // fails, so the previous text and index stay.
        setSelectedIndex(0);
    }

    public void setSelectedIndex(int position) {
        if (position >= 0 && position < items.size()) {
            selectedIndex = position;
            setText(items.get(position));
        }
    }

    private void showDropDown() {
        if (popupWindow == null) {
            popupWindow = new ListPopupWindow(getContext());
            popupWindow.setAdapter(adapter);
            popupWindow.setAnchorView(this);
            popupWindow.setModal(true);
            popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    setSelectedIndex(position);
                    popupWindow.dismiss();
                    if (onItemSelectedListener != null) {
                        onItemSelectedListener.onItemSelected(parent, view, position, id);
                    }
                }
            });
        }
        popupWindow.show();
        // Called after show so the open list scrolls to the current entry.
        popupWindow.setSelection(selectedIndex);
    }
}
