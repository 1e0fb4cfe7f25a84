/*
 * Shows one entry of a version history: the version name prefixed with 版本, its date and its log
 * text, all taken from a SysVersionDigest. A null digest leaves the three text views as the layout
 * inflated them.
 */
package com.minevex.qiwei.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minevex.qiwei.R;
import com.minevex.qiwei.adapter.models.SysVersionDigest;

public class SysItem extends LinearLayout {

    private TextView version_name_textView;
    private TextView version_time_textView;
    private TextView version_his_textView;
    private SysVersionDigest sysVersionDigest;

    public SysItem(Context context,SysVersionDigest sysVersion ) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        makeLayout(inflater);

        version_name_textView = (TextView)findViewById(R.id.version_name_textView);
        version_time_textView = (TextView)findViewById(R.id.version_time_textView);
        version_his_textView = (TextView)findViewById(R.id.version_his_textView);
        sysVersionDigest =  sysVersion;
        if(sysVersionDigest !=null) {
            version_name_textView.setText("版本"+sysVersionDigest.getVersion());
            version_time_textView.setText(sysVersionDigest.getDateStr());
            version_his_textView.setText(sysVersionDigest.getLogsStr());
        }

    }

    /**
     * Called from the constructor before the text views are looked up, so an override runs before
     * a subclass's own field initialisers and must inflate a layout with the same three ids.
     */
    protected void makeLayout(LayoutInflater inflater) {
        inflater.inflate(R.layout.sys_item_widget, this);
    }


}
