/*
 * Lists business cards grouped under header rows, with each CardListData entry marked by its
 * section type as a header or a card. The type from getItemViewType makes the list view recycle
 * rows only within a kind. getView inflates the matching layout when no recycled row is available,
 * then reuses or creates the holder in the tag and shows the card's tag text. Headers cannot be
 * clicked, and updateCardInfo swaps the card of one entry and redraws the list.
 */
package com.minevex.qiwei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.minevex.qiwei.R;
import com.minevex.qiwei.activity.MarketCardActivity;
import com.minevex.qiwei.http.models.GetMarketCardResponse;
import com.minevex.qiwei.widget.TextAwesome;

import java.util.List;

public class MarketCardAdapter extends ArrayAdapter<MarketCardActivity.CardListData> {
    /**
     * View type ids. Each entry's getSectionType must return SECTION (0) or INFO (1), the only
     * values below getViewTypeCount().
     */
    public final static int CARD_TYPE_SECTION = 0;
    public final static int CARD_TYPE_INFO = CARD_TYPE_SECTION + 1;
    public final static int CARD_TYPE_COUNT = CARD_TYPE_INFO + 1;

    private LayoutInflater layoutInflater;
    /**
     * This is the list passed to ArrayAdapter, and getCount, getItem and updateCardInfo use it
     * directly.
     */
    private List<MarketCardActivity.CardListData> datas;
    private Context curcontext;

    public MarketCardAdapter(Context context, int textViewResourceId, List<MarketCardActivity.CardListData> objects) {
        super(context, textViewResourceId, objects);
        layoutInflater = LayoutInflater.from(context);
        this.datas = objects;
        this.curcontext = context;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public MarketCardActivity.CardListData getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // ArrayAdapter returns the position itself as the id.
        return super.getItemId(position);
    }

    @Override
    public int getViewTypeCount() {
        return CARD_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getSectionType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View retView = null;
        int type = getItemViewType(position);

        // A recycled convertView already has the layout for this type, because the view type count
        // makes the list view pair rows by type.
        if (null == convertView) {
            if (type == CARD_TYPE_SECTION) {
                retView = createSectionView(position, parent);
            } else if (type == CARD_TYPE_INFO) {
                retView = createInfoView(position, parent);
            }
        } else {
            retView = convertView;
        }

        MarketCardActivity.CardListData data = getItem(position);
        if (type == CARD_TYPE_SECTION) {
            // Only a freshly inflated header has no tag. Its holder is built once here and saved
            // with setTag below.
            SectionViewHolder sectionViewHolder = (SectionViewHolder) retView.getTag();
            if (null == sectionViewHolder) {
                sectionViewHolder = new SectionViewHolder();
                sectionViewHolder.sectionIconTextView = (TextAwesome) retView.findViewById(R.id.section_state_icon);
                sectionViewHolder.sectionLabelTextView = (TextView) retView.findViewById(R.id.section_state_label);
                sectionViewHolder.sendTimeTextView = (TextView) retView.findViewById(R.id.section_send_time);
            }
            // A header's label is the card's tag text. The icon and time views of the shared
            // section layout are hidden, so only the label shows.
            sectionViewHolder.sectionLabelTextView.setText(data.getData().getTag());
            sectionViewHolder.sectionIconTextView.setVisibility(View.GONE);
            sectionViewHolder.sendTimeTextView.setVisibility(View.GONE);
            retView.setTag(sectionViewHolder);
        } else if (type == CARD_TYPE_INFO) {
            // The card holder is built lazily in the same way, the first time a new card row is
            // bound.
            CardViewHolder cardViewHolder = (CardViewHolder) retView.getTag();
            if (null == cardViewHolder) {
                cardViewHolder = new CardViewHolder();
                cardViewHolder.cardNameTextView = (TextView) retView.findViewById(R.id.card_item_text);
            }
            // This is the same card as data.getData(), and it is kept in the holder so code
            // holding the tag can reach the card.
            GetMarketCardResponse.MyBusinessCardInfo cardInfo = getItem(position).getData();
            cardViewHolder.cardNameTextView.setText(cardInfo.getTag());
            cardViewHolder.cardInfo = cardInfo;
            retView.setTag(cardViewHolder);
        }

        return retView;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only card rows can be clicked. Section headers cannot.
        return (getItemViewType(position) != CARD_TYPE_SECTION);
    }

    private View createSectionView(int position, ViewGroup parent) {
        return layoutInflater.inflate(R.layout.phone_paper_section, parent, false);
    }

    private View createInfoView(int position, ViewGroup parent) {
        return layoutInflater.inflate(R.layout.market_card_info, parent, false);
    }

    /**
     * Replaces the card inside the entry at pos and redraws the list. pos must be inside the list,
     * or get throws IndexOutOfBoundsException.
     */
    public void updateCardInfo(int pos, GetMarketCardResponse.MyBusinessCardInfo cardinfo) {
        datas.get(pos).setData(cardinfo);
        this.notifyDataSetChanged();
    }

    /**
     * Caches a header's views. The icon and time views are looked up but only ever hidden.
     */
    public static class SectionViewHolder {
        TextAwesome sectionIconTextView;
        TextView sectionLabelTextView;
        TextView sendTimeTextView;
    }

    public static class CardViewHolder {
        TextView cardNameTextView;
        public GetMarketCardResponse.MyBusinessCardInfo cardInfo;
    }

}
