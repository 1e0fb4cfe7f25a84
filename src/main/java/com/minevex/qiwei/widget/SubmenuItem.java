/*
 * Inflates one submenu row: sets its label, attaches the caller's click listener to the label and
 * tags it with the given id.
 */
package com.minevex.qiwei.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minevex.qiwei.R;

public class SubmenuItem extends LinearLayout {

    private TextView menu;

    public SubmenuItem(Context context, String menuString, boolean isLastItem, View.OnClickListener menuOnclickListener, int id) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.submenu_item_view, this);

        menu = (TextView) findViewById(R.id.menuTextView);
        menu.setText(menuString);
        menu.setOnClickListener(menuOnclickListener);
        // The Integer tag lets one shared listener tell items apart through view.getTag().
        menu.setTag(id);

        // The last item drops its divider so none trails the list.
        if (isLastItem) {
            findViewById(R.id.menuDivider).setVisibility(View.GONE);
        }

    }
}
