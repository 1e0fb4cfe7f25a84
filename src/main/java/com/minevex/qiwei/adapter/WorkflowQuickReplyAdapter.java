/*
 * Shows a list of quick reply strings, one TextView per row, reusing recycled row views and the
 * holder kept in each view's tag so findViewById runs once per inflated view.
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

public class WorkflowQuickReplyAdapter extends ArrayAdapter<String> {
    private List<String> replyList;

    private LayoutInflater layoutInflater;

    public WorkflowQuickReplyAdapter(Context context, int viewResourceId, List<String> replyList) {
        super(context, viewResourceId, replyList);
        this.replyList = replyList;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return replyList.size();
    }

    @Override
    public String getItem(int position) {
        return replyList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        if (convertView != null) {
            view = convertView;
        } else {
            // The background is set only at inflation because every row uses the same drawable.
            view = layoutInflater.inflate(R.layout.wf_quick_reply_item, parent, false);
            view.setBackgroundResource(R.drawable.bg_blue_list_item);
        }
        String reply = getItem(position);
        ReplyViewHolder replyViewHolder = (ReplyViewHolder) view.getTag();
        if (replyViewHolder == null) {
            replyViewHolder = new ReplyViewHolder();

            replyViewHolder.replyTextView = (TextView) view.findViewById(R.id.replyItem);
        }

        replyViewHolder.replyTextView.setText(reply);

        // The holder keeps the row's string, so code with the row view can read it through getTag.
        replyViewHolder.reply = reply;
        view.setTag(replyViewHolder);
        return view;
    }

    public static class ReplyViewHolder {

        private TextView replyTextView;

        public String reply;
    }
}
