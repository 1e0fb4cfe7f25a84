/*
 * Lists mass-send history as message rows broken up by header rows, each header reading sent or
 * recalled. getSectionTypeShow on each entry picks the row type. getView inflates section_item for
 * headers and ad_history_item for messages, and only message rows keep a holder in the tag. A
 * message row shows its cover, title, creation time, optional text and a read/submitted counter.
 */
package com.minevex.qiwei.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.http.models.GetMassHistoryResponse;
import com.minevex.qiwei.utils.StringUtils;
import com.minevex.qiwei.widget.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MassSendHistoryAdapter extends BaseAdapter {
    /**
     * Here message rows are type 0 and headers are type 1. getSectionTypeShow must return one of
     * these two values.
     */
    public static final int TYPE_INFO = 0;
    public static final int TYPE_SECTION = 1;
    public static final int TYPE_COUNT = TYPE_SECTION + 1;

    private Context mContext;
    /**
     * The list is kept as given to the constructor and read by getCount, getItem and getView.
     */
    List<GetMassHistoryResponse.MassHistoryInfo> mDataList;
    private LayoutInflater layoutInflater;
    private ImageLoader imageLoader;

    public MassSendHistoryAdapter(Context context, List<GetMassHistoryResponse.MassHistoryInfo> dataList) {
        mContext = context;
        mDataList = dataList;
        layoutInflater = LayoutInflater.from(mContext);
        imageLoader = ProviderFactory.getImageLoader();
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public GetMassHistoryResponse.MassHistoryInfo getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = null;
        AdHistoryViewHolder adHistoryViewHolder = null;
        GetMassHistoryResponse.MassHistoryInfo adInfo = mDataList.get(position);

        final int itemType = getItemViewType(position);

        // Headers keep no holder, so their two views are looked up on every bind. A recycled
        // convertView here is always a header, because recycling is grouped by view type.
        if (itemType == TYPE_SECTION) {
            if (convertView == null) {
                v = layoutInflater.inflate(R.layout.section_item, parent, false);
            } else {
                v = convertView;
            }
            LinearLayout ll = (LinearLayout) v.findViewById(R.id.section_container);
            TextView section = (TextView) v.findViewById(R.id.sectionName);
            // The background and text colours are applied on every bind, not in the layout.
            ll.setBackgroundColor(Color.parseColor("#D5E3F0"));
            section.setTextColor(Color.parseColor("#1F72F6"));
            // A recall value of 0 labels the group as sent. Any other value labels it as recalled.
            if (adInfo.getRecall() == 0) {
                section.setText("已发送");
            } else {
                section.setText("已召回");
            }

        } else {
            // A new message row gets a holder. A recycled one returns the holder stored in its tag
            // by an earlier bind of this type.
            if (convertView == null) {
                v = layoutInflater.inflate(R.layout.ad_history_item, parent, false);

                adHistoryViewHolder = createAdHistoryViewHolder(v);
            } else {
                v = convertView;
                adHistoryViewHolder = (AdHistoryViewHolder) convertView.getTag();
            }
            // An empty cover sets ic_corp explicitly, so a reused row does not show the previous
            // entry's image.
            if (!TextUtils.isEmpty(adInfo.getCover())) {
                imageLoader.displayImage(adInfo.getCover(), adHistoryViewHolder.adCoverImageView,
                        ProviderFactory.getCorpLogoOptions());
            } else {
                adHistoryViewHolder.adCoverImageView.setImageResource(R.drawable.ic_corp);
            }
            adHistoryViewHolder.adTitleTextView.setText(adInfo.getTitle());

            String createTime = StringUtils.getDateStrFromLong(adInfo.getCreatetime());
            adHistoryViewHolder.adSendTimeTextView.setText(createTime);
            // The summary view is hidden for empty text and shown again otherwise, because a
            // recycled row may still have it hidden.
            if (StringUtils.isEmpty(adInfo.getText())) {
                adHistoryViewHolder.adSummaryTextView.setVisibility(View.GONE);
            } else {
                adHistoryViewHolder.adSummaryTextView.setVisibility(View.VISIBLE);
                adHistoryViewHolder.adSummaryTextView.setText(adInfo.getText());
            }

            // The counter is read count over submitted count, padded with spaces. For example, 5
            // reads of 20 submitted gives "     5/20  ".
            String stateStr = "     " + adInfo.getReadCount() + "/" + adInfo.getSubmitCount() + "  ";
            adHistoryViewHolder.adStateTextView.setText(stateStr);

            v.setTag(adHistoryViewHolder);
        }
        return v;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // The row type comes from the entry itself and decides both the layout and the branch in
        // getView.
        return getItem(position).getSectionTypeShow();
    }

    public static class AdHistoryViewHolder {
        public RoundedImageView adCoverImageView;

        public TextView adTitleTextView;

        public TextView adSendTimeTextView;

        public TextView adSummaryTextView;

        public TextView adStateTextView;
    }

    /**
     * Each child of the ad_history_item row is looked up once, and the casts depend on that
     * layout's view types.
     */
    private AdHistoryViewHolder createAdHistoryViewHolder(View view) {
        AdHistoryViewHolder viewHolder = new AdHistoryViewHolder();
        viewHolder.adCoverImageView = (RoundedImageView) view.findViewById(R.id.adCoverImageView);
        viewHolder.adTitleTextView = (TextView) view.findViewById(R.id.adTitleTextView);
        viewHolder.adSendTimeTextView = (TextView) view.findViewById(R.id.adSendTimeTextView);
        viewHolder.adSummaryTextView = (TextView) view.findViewById(R.id.adSummaryTextView);
        viewHolder.adStateTextView = (TextView) view.findViewById(R.id.adStateTextView);

        return viewHolder;
    }
}
