/*
 * Binds a list of ad records sent by a manager to list rows, using one row layout per record.
 * getView reuses recycled rows through a holder kept in the view tag. That holder is built once
 * per inflated row by createAdHistoryViewHolder. Each row is then filled with the cover image,
 * title, formatted creation time, summary and a read/sent counter. The list given to the
 * constructor is kept by reference, and getCount, getItem and getView all read that same list.
 */
package com.minevex.qiwei.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.http.models.GetManagerSendHistoryResponse;
import com.minevex.qiwei.utils.StringUtils;
import com.minevex.qiwei.widget.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ManagerSendAdHistoryAdapter extends BaseAdapter {

    private Context mContext;
    private List<GetManagerSendHistoryResponse.ManagerAdInfo> mDataList;
    /**
     * Obtained once from ProviderFactory in the constructor and used for every row's cover image.
     */
    private ImageLoader imageLoader;

    public ManagerSendAdHistoryAdapter(Context context, List<GetManagerSendHistoryResponse.ManagerAdInfo> dataList) {
        mContext = context;
        mDataList = dataList;
        imageLoader = ProviderFactory.getImageLoader();
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an id names a different record once the list is
        // reordered or changed.
        return position;
    }

    @Override
    public View getView(int position, android.view.View convertView, android.view.ViewGroup parent) {
        AdHistoryViewHolder adHistoryViewHolder = null;

        // A new row has its child views looked up once and stored as a holder in the tag. A
        // recycled row gets that holder back from the tag, so findViewById is not repeated on each
        // bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.ad_history_item, null);
            adHistoryViewHolder = createAdHistoryViewHolder(convertView);

            convertView.setTag(adHistoryViewHolder);
        } else {
            adHistoryViewHolder = (AdHistoryViewHolder) convertView.getTag();
        }

        GetManagerSendHistoryResponse.ManagerAdInfo adInfo = mDataList.get(position);
        // A non-empty cover URL is loaded by the image loader with the corp logo options. A null
        // or empty cover sets ic_corp explicitly, so a recycled row does not keep the previous
        // record's picture.
        if (!TextUtils.isEmpty(adInfo.getCover())) {
            imageLoader.displayImage(adInfo.getCover(), adHistoryViewHolder.adCoverImageView,
                    ProviderFactory.getCorpLogoOptions());
        } else {
            adHistoryViewHolder.adCoverImageView.setImageResource(R.drawable.ic_corp);
        }
        adHistoryViewHolder.adTitleTextView.setText(adInfo.getTitle());

        // The creation time is formatted by StringUtils.getDateStrFromLong before display.
        String createTime = StringUtils.getDateStrFromLong(adInfo.getCreatetime());
        adHistoryViewHolder.adSendTimeTextView.setText(createTime);
        adHistoryViewHolder.adSummaryTextView.setText(adInfo.getSummary());

        // The counter is read count over send count, padded with spaces. For example, 3 reads of
        // 10 sends gives "     3/10  ".
        String stateStr = "     " + adInfo.getReadCount() + "/" + adInfo.getSendCount() + "  ";
        adHistoryViewHolder.adStateTextView.setText(stateStr);

        return convertView;
    }

    /**
     * Caches the five child views of one row so rebinding a recycled row needs no lookups.
     */
    public static class AdHistoryViewHolder {
        public RoundedImageView adCoverImageView;

        public TextView adTitleTextView;

        public TextView adSendTimeTextView;

        public TextView adSummaryTextView;

        public TextView adStateTextView;
    }

    /**
     * Looks up each child by id in the given row view. The casts require the ad_history_item
     * layout to declare these views with matching types.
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
