/*
 * Shows campaigns as a sectioned list in which each CampaignData entry is either a section header
 * or a campaign row, chosen by the entry's section type. getItemViewType passes that type to the
 * list view, so a recycled row always comes back with the layout for the same type. getView
 * inflates that layout for a new row, then creates or reuses a holder in the view tag and binds
 * the entry's Campaign. Header rows are made unclickable through areAllItemsEnabled and isEnabled.
 * Each holder keeps the bound Campaign in its public data field, reachable from a row's tag.
 */
package com.minevex.qiwei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.minevex.qiwei.R;
import com.minevex.qiwei.activity.ClientMarketCampaignActivity;
import com.minevex.qiwei.database.advertisement.Campaign;
import com.minevex.qiwei.utils.StringUtils;
import com.minevex.qiwei.widget.TextAwesome;

import java.util.List;

public class MarketCampaignListAdapter extends ArrayAdapter<ClientMarketCampaignActivity.CampaignData> {
    /**
     * View type ids. getSectionType of every entry must return SECTION (0) or INFO (1), because
     * the list view accepts types only from 0 to getViewTypeCount() minus 1, here 0 to 1.
     */
    public final static int CAMPAIGN_TYPE_SECTION = 0;
    public final static int CAMPAIGN_TYPE_INFO = CAMPAIGN_TYPE_SECTION + 1;
    public final static int CAMPAIGN_TYPE_COUNT = CAMPAIGN_TYPE_INFO + 1;

    private LayoutInflater layoutInflater;
    /**
     * This is the same list object passed to ArrayAdapter, and getCount and getItem read it
     * directly.
     */
    private List<ClientMarketCampaignActivity.CampaignData> datas;
    private Context curcontext;

    public MarketCampaignListAdapter(Context context, int textViewResourceId,
            List<ClientMarketCampaignActivity.CampaignData> objects) {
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
    public ClientMarketCampaignActivity.CampaignData getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // ArrayAdapter returns the position itself as the id.
        return super.getItemId(position);
    }

    @Override
    public int getViewTypeCount() {
        return CAMPAIGN_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // The row type comes from the data entry, not from the position.
        return getItem(position).getSectionType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View retView = null;
        int type = getItemViewType(position);

        // A non-null convertView was recycled by the list view from a row of this same type, so it
        // is reused without inflating.
        if (null == convertView) {
            if (type == CAMPAIGN_TYPE_SECTION) {
                retView = createSectionView(position, parent);
            } else if (type == CAMPAIGN_TYPE_INFO) {
                retView = createInfoView(position, parent);
            }
        } else {
            retView = convertView;
        }

        ClientMarketCampaignActivity.CampaignData data = getItem(position);
        if (type == CAMPAIGN_TYPE_SECTION) {
            // The tag is empty only on a freshly inflated view. In that case the holder is built
            // here and stored in the tag at the end of the branch, so later binds skip the
            // lookups.
            SectionViewHolder sectionViewHolder = (SectionViewHolder) retView.getTag();
            if (null == sectionViewHolder) {
                sectionViewHolder = new SectionViewHolder();
                sectionViewHolder.sectionIconTextView = (TextAwesome) retView
                        .findViewById(R.id.section_state_icon);
                sectionViewHolder.sectionLabelTextView = (TextView) retView
                        .findViewById(R.id.section_state_label);
                sectionViewHolder.sendTimeTextView = (TextView) retView.findViewById(R.id.section_send_time);
            }
            Campaign campaign = data.getData();
            // Every header gets the same icon. The label is the campaign title and the third view
            // shows the entry's count, turned into text by concatenation.
            sectionViewHolder.sectionIconTextView.setText(R.string.icon_phone_paper_checking);
            sectionViewHolder.sectionLabelTextView.setText(campaign.getTitle());
            sectionViewHolder.sendTimeTextView.setText(data.getCount() + "");

            sectionViewHolder.data = campaign;
            retView.setTag(sectionViewHolder);
        } else {
            CampaignViewHolder infoViewHolder = (CampaignViewHolder) retView.getTag();
            if (null == infoViewHolder) {
                infoViewHolder = new CampaignViewHolder();
                infoViewHolder.typeTextAwesome = (TextAwesome) retView.findViewById(R.id.campaignTypeTextAwesome);
                infoViewHolder.titleTextView = (TextView) retView.findViewById(R.id.campaignTitleTextView);
                infoViewHolder.timeTextView = (TextView) retView.findViewById(R.id.campaignTimeTextView);
            }
            Campaign campaign = data.getData();
            // Campaign type 1 and type 2 each choose an icon and a background. For any other type
            // neither is set, so a reused row keeps whatever it showed before.
            if (campaign.getType() == 1) {
                infoViewHolder.typeTextAwesome.setText(curcontext.getString(R.string.fa_statistical_chart));
                infoViewHolder.typeTextAwesome.setBackgroundResource(R.drawable.bg_workflow_phone_paper_result_list);
            } else if (campaign.getType() == 2) {
                infoViewHolder.typeTextAwesome.setText(curcontext.getString(R.string.icon_campaign_choice));
                infoViewHolder.typeTextAwesome.setBackgroundResource(R.drawable.bg_workflow_phone_paper_list);
            }
            infoViewHolder.titleTextView.setText(campaign.getTitle());
            // The campaign timestamp is formatted by StringUtils.getDateStrFromLong3.
            infoViewHolder.timeTextView.setText(StringUtils.getDateStrFromLong3(campaign.getTimestamp()));

            infoViewHolder.data = campaign;
            retView.setTag(infoViewHolder);
        }

        return retView;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false tells the list view that some rows may be disabled, so it asks isEnabled
        // for each position.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only campaign rows respond to clicks and selection. Section headers never do.
        return (getItemViewType(position) != CAMPAIGN_TYPE_SECTION);
    }

    /**
     * The row is inflated against the parent without attaching, so it takes the parent's layout
     * params.
     */
    private View createSectionView(int position, ViewGroup parent) {
        return layoutInflater.inflate(R.layout.phone_paper_section, parent, false);
    }

    private View createInfoView(int position, ViewGroup parent) {
        return layoutInflater.inflate(R.layout.campaign_list_item, parent, false);
    }

    /**
     * Empties the current list, adopts the given one for getCount and getItem, then redraws. The
     * argument must be a different list object from the current one, because the current list is
     * cleared first and an identical object would end up empty.
     */
    public void updateDatas(List<ClientMarketCampaignActivity.CampaignData> datas) {
        this.datas.clear();
        this.datas = datas;
        this.notifyDataSetChanged();
    }

    /**
     * The view fields are package-private and filled only by getView. The bound Campaign is public
     * so code holding the row's tag can read it.
     */
    public static class SectionViewHolder {
        TextAwesome sectionIconTextView;
        TextView sectionLabelTextView;
        TextView sendTimeTextView;

        public Campaign data;
    }

    /**
     * Holder for a campaign row, carrying its three views and the Campaign bound to it.
     */
    public static class CampaignViewHolder {
        public TextAwesome typeTextAwesome;

        public TextView titleTextView;

        public TextView timeTextView;

        public Campaign data;
    }
}
