/*
 * An ArrayAdapter of strings whose getView inflates the given layout only when there is no
 * recycled row, then writes the item into that row's onlyTextTextView. Any layout passed in must
 * contain that id.
 */
package com.minevex.qiwei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.minevex.qiwei.R;

import java.util.List;

/**
 * One line of text per row: each row is the given layout with the string in its onlyTextTextView.
 */
public class OnlyTextAdapter extends ArrayAdapter<String> {

    /**
     * The layout inflated in getView for each new row.
     */
    private int resource;

    private LayoutInflater layoutInflater;

    public OnlyTextAdapter(Context context, int resource, List<String> objects) {
        super(context, resource, objects);
        this.resource = resource;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without attaching to the parent, since the list view attaches rows itself;
            // recycled rows skip this step and only get new text.
            convertView = layoutInflater.inflate(resource, parent, false);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.onlyTextTextView);
        textView.setText(getItem(position));
        return convertView;
    }
}
