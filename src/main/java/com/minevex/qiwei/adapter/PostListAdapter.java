/*
 * Feeds a list view with AppInfo rows of three kinds (section header, app and system), chosen by
 * each item's aType value. getView asks getItemViewType for the kind and inflates a layout through
 * postDetailView when no recycled view is given. It fills section rows through a SectionViewHolder
 * kept in the view's tag. App and system rows are instead rebuilt as a PostItem widget on every
 * call, and updatePostLists swaps in a new list and triggers a refresh.
 */
package com.minevex.qiwei.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.minevex.qiwei.R;
import com.minevex.qiwei.database.message.AppInfo;
import com.minevex.qiwei.widget.PostItem;

import java.util.List;

public class PostListAdapter extends ArrayAdapter<AppInfo> {

    public static final int TYPE_SECTION = 0;
    public static final int TYPE_APP = 1;
    public static final int TYPE_SYS = 2;
    public static final int TYPE_COUNT = 3;

    private LayoutInflater layoutInflater;
    /**
     * Same list object the superclass received until updatePostLists replaces it; getCount and
     * getItem read this field, not the superclass's list.
     */
    private List<AppInfo> appInfos;

    public PostListAdapter(Context context, int textViewResourceId,
                           List<AppInfo> objects) {
        super(context, textViewResourceId, objects);
        appInfos = objects;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return appInfos.size();
    }

    @Override
    public AppInfo getItem(int position) {
        return appInfos.get(position);
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    /**
     * Must return value according to getViewTypeCount
     *
     * @param position
     * @return
     */

    @Override
    public int getItemViewType(int position) {

        // Values outside 0 to 2 break the contract with getViewTypeCount, and postDetailView
        // returns null for them.
        return this.getItem(position).getaType();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View returnView = null;
        try {
            int type = this.getItemViewType(position);
            // A recycled view comes from a row of the same view type, so its tag, if set, already
            // holds the matching holder.
            if (convertView != null) {
                returnView = convertView;
            } else {
                returnView = postDetailView(parent, position);
                if (type != TYPE_SECTION) {
                    returnView.setBackgroundResource(R.drawable.bg_blue_list_item);
                }
            }
            AppInfo tempAppInfo = this.getItem(position);
            //根据type来设置
            if (type == TYPE_SECTION) {
                SectionViewHolder sectionViewHolder = (SectionViewHolder) returnView.getTag();
                if (sectionViewHolder == null) {
                    sectionViewHolder = new SectionViewHolder();
                    sectionViewHolder.sectionNameTextView = (TextView) returnView.findViewById(R.id.sectionName);
                }
                sectionViewHolder.sectionNameTextView.setText(tempAppInfo.getSectionName());
                returnView.setTag(sectionViewHolder);
            }

            if (type == TYPE_APP || type == TYPE_SYS) {
                // App and system rows drop the inflated or recycled view and return a fresh
                // PostItem built from the item, so no holder is kept for them.
                returnView = new PostItem(getContext(), tempAppInfo);
                returnView.setBackgroundResource(R.drawable.bg_blue_list_item);
            }
        } catch (Exception e) {
            Log.d("PostListAdapter.getView()", e.toString());
        }

        return returnView;
    }

    public View postDetailView(ViewGroup parent, int position) {
        int type = this.getItemViewType(position);
        View view = null;
        switch (type) {
            case TYPE_SECTION:
                view = layoutInflater.inflate(R.layout.section_item, parent, false);
                break;
            case TYPE_APP:
                view = layoutInflater.inflate(R.layout.post_item_detail, parent, false);
                break;
            case TYPE_SYS:
                view = layoutInflater.inflate(R.layout.sys_item, parent, false);
                break;
            default:
                break;
        }
        return view;
    }

    public void updatePostLists(List<AppInfo> appInfos) {
        // Clearing first empties the list object the constructor shared with the superclass, and
        // then the field points at the new list.
        this.appInfos.clear();
        this.appInfos = appInfos;
        notifyDataSetChanged();
    }


    //分类
    public static class SectionViewHolder {
        TextView sectionNameTextView;
    }
}
