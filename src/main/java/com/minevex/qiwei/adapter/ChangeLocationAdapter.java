/*
 * Feeds a list of map POI results to a list view, one row per item with its title and snippet. A
 * single focused position, set through setFocusItemPos or setDefaultFocusItemIndex, decides which
 * row shows the focus marker. Rows are recycled through a ButterKnife-bound PoiItemViewHolder
 * stored as the view's tag.
 */
package com.minevex.qiwei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.amap.api.services.core.PoiItem;
import com.minevex.qiwei.R;
import com.minevex.qiwei.widget.TextAwesome;

import java.util.ArrayList;

public class ChangeLocationAdapter extends BaseAdapter {

    private ArrayList<PoiItem> mDataList;

    private Context mContext;

    /**
     * -1 matches no row because positions start at 0, so no marker is shown until a position is
     * set.
     */
    private int focusItemPos;

    public ChangeLocationAdapter(Context tContext, ArrayList<PoiItem> tDataList) {
        mContext = tContext;
        mDataList = tDataList;
        focusItemPos = -1;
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
        return position;
    }

    /**
     * Redraws the list so the marker moves at once.
     */
    public void setFocusItemPos(int itemPos) {
        focusItemPos = itemPos;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        PoiItemViewHolder poiItemiewHolder;

        if (convertView == null) {
            // Inflated only for new rows; recycled rows reuse the holder saved in the tag.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.poi_item, null);
            poiItemiewHolder = new PoiItemViewHolder(convertView);
            convertView.setTag(poiItemiewHolder);
        } else {
            poiItemiewHolder = (PoiItemViewHolder) convertView.getTag();
        }

        PoiItem item = mDataList.get(position);
        // A null item skips the text and marker updates for that row.
        if (item != null) {
            poiItemiewHolder.titleTextView.setText(item.getTitle());
            poiItemiewHolder.subTextView.setText(item.getSnippet());
            if (focusItemPos == position) {
                poiItemiewHolder.focusTextAwe.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the row's layout the same whether or not it is
                // focused.
                poiItemiewHolder.focusTextAwe.setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }

    /**
     * Unlike setFocusItemPos, this does not call notifyDataSetChanged, so it takes effect on the
     * next redraw.
     */
    public void setDefaultFocusItemIndex(int focusItemPos) {
        this.focusItemPos = focusItemPos;
    }

    public class PoiItemViewHolder {

        @Bind(R.id.titleTextView)
        TextView titleTextView;


        @Bind(R.id.subTextView)
        TextView subTextView;


        @Bind(R.id.focusTextAwe)
        TextAwesome focusTextAwe;

        public PoiItemViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
