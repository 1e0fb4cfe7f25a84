package com.minevex.qiwei.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.database.message.AppInfo;
import com.minevex.qiwei.http.models.AppGetResponse;
import com.minevex.qiwei.utils.StringUtils;

/**
 * One pushed post in a list, in the post_item_detail layout: its title and text (the PostInfo JSON
 * in the AppInfo content) and when it was sent.
 */
public class PostItem extends LinearLayout {

    public PostItem(Context context, AppInfo appInfo) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.post_item_detail, this);
        TextView titleTextView = (TextView) findViewById(R.id.postTitleTextView);
        TextView contentTextView = (TextView) findViewById(R.id.post_item_content);
        TextView timeTextView = (TextView) findViewById(R.id.postCreateTimeTextView);
        AppGetResponse.PostInfo postInfo = ProviderFactory.getGson().fromJson(appInfo.getContent(),
                AppGetResponse.PostInfo.class);
        if (postInfo != null) {
            titleTextView.setText(postInfo.getTitle());
            contentTextView.setText("   " + postInfo.getContext());
        }
        timeTextView.setText(StringUtils.friendlyTime(appInfo.getSendtime()));
    }
}
