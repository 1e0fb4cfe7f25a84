/*
 * Lists corps the user may join, each row showing the corp's logo, its name and one indicator for
 * its join state: a join button, a progress bar or a success mark. getView inflates
 * need_join_corp_item when nothing is recycled, builds the view holder from the tag on first use
 * and picks the indicator from the item's join state. The caller reports progress through
 * updateCorpsDataState, which changes one item in the list and redraws. updateCorpsData replaces
 * the whole list in place.
 */
package com.minevex.qiwei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.activity.NeedJoinCorpsActivity;
import com.minevex.qiwei.activity.NeedJoinCorpsActivity.NeedJoinCorpListData;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.utils.StringUtils;
import com.minevex.qiwei.widget.TextAwesome;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class NeedJoinCorpAdapter extends ArrayAdapter<NeedJoinCorpListData> {
    /**
     * corp records which corp the row currently shows, updated on every getView.
     */
    public static class NeedJoinCorpViewHolder {
        public Corp corp;
        ImageView corpImageView;
        TextView corpNameTextView;
        TextView joinCorpButton;
        ProgressBar joinCorpWaitting;
        TextAwesome joinCorpSuccess;
    }

    public interface JoinCorpButtonClickListener {
        /**
         * Carries the corp and its list position for the caller's join action.
         */
        void onJoinButtonClicked(Corp corp, int position);
    }

    private List<NeedJoinCorpListData> corps;
    private JoinCorpButtonClickListener joinCorpButtonClickListener;
    private ImageLoader imageLoader;

    public NeedJoinCorpAdapter(Context context, int resource, List<NeedJoinCorpListData> objects,
            JoinCorpButtonClickListener joinCorpButtonClickListener) {
        // The same list goes to ArrayAdapter and to corps, so super.getItem reads the list that
        // updateCorpsData and updateCorpsDataState change.
        super(context, resource, objects);
        this.corps = objects;
        this.joinCorpButtonClickListener = joinCorpButtonClickListener;
        imageLoader = ProviderFactory.getImageLoader();
    }

    public int getCount() {
        return this.corps.size();
    }

    public NeedJoinCorpsActivity.NeedJoinCorpListData getItem(int position) {
        return super.getItem(position);
    }

    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view;
        if (null == convertView) {
            view = createNeedJoinCorpView(parent);
            // The background is set only on inflation; recycled views keep it.
            view.setBackgroundResource(R.drawable.bg_blue_list_item);
        } else {
            view = convertView;
        }

        // A freshly inflated view has no tag, so the holder is built once here and stored by
        // setTag further down.
        NeedJoinCorpViewHolder viewHolder = (NeedJoinCorpViewHolder) view.getTag();
        if (null == viewHolder) {
            viewHolder = new NeedJoinCorpViewHolder();
            viewHolder.corpImageView = (ImageView) view.findViewById(R.id.corpImageView);
            viewHolder.corpNameTextView = (TextView) view.findViewById(R.id.corpNameTextView);
            viewHolder.joinCorpButton = (TextView) view.findViewById(R.id.joinCorpButton);
            viewHolder.joinCorpWaitting =
                    (ProgressBar) view.findViewById(R.id.joinCorpWaitsendProgressBar);
            viewHolder.joinCorpSuccess = (TextAwesome) view.findViewById(R.id.joinCorpSuccess);
        }

        // All three indicators are hidden first, so a join state other than 0, 1 or 2 leaves the
        // row with none visible.
        viewHolder.joinCorpButton.setVisibility(View.GONE);
        viewHolder.joinCorpWaitting.setVisibility(View.GONE);
        viewHolder.joinCorpSuccess.setVisibility(View.GONE);

        NeedJoinCorpListData joinCorpListData = getItem(position);
        Corp corp = joinCorpListData.getJoinCorp();

        viewHolder.corpNameTextView.setText(corp.getCorpName());
        String logourl = corp.getLogo();
        // A missing logo is normalized to an empty string before it is handed to the image loader.
        if (StringUtils.isEmpty(logourl)) {
            logourl = "";
        }
        imageLoader.displayImage(logourl, viewHolder.corpImageView,
                ProviderFactory.getCorpLogoOptions());
        viewHolder.corp = corp;

        int joinState = joinCorpListData.getJoinState();

        // 0: not yet requested, 1: request in progress, 2: request succeeded
        if (joinState == 0) {
            viewHolder.joinCorpButton.setVisibility(View.VISIBLE);
            viewHolder.joinCorpWaitting.setVisibility(View.GONE);
            viewHolder.joinCorpSuccess.setVisibility(View.GONE);
        } else if (joinState == 1) {
            viewHolder.joinCorpButton.setVisibility(View.GONE);
            viewHolder.joinCorpWaitting.setVisibility(View.VISIBLE);
            viewHolder.joinCorpSuccess.setVisibility(View.GONE);
        } else if (joinState == 2) {
            viewHolder.joinCorpButton.setVisibility(View.GONE);
            viewHolder.joinCorpWaitting.setVisibility(View.GONE);
            viewHolder.joinCorpSuccess.setVisibility(View.VISIBLE);
        }

        view.setTag(viewHolder);

        return view;
    }

    private View createNeedJoinCorpView(ViewGroup parent) {
        View view =
                LayoutInflater.from(getContext()).inflate(
                        R.layout.need_join_corp_item, parent, false);
        return view;
    }

    /**
     * refreshCorps must not be the adapter's own list, or clear would empty it before it is
     * copied.
     */
    public void updateCorpsData(List<NeedJoinCorpListData> refreshCorps) {
        this.corps.clear();
        this.corps.addAll(refreshCorps);
        this.notifyDataSetChanged();
    }

    /**
     * position indexes the shown list, e.g. updateCorpsDataState(3, 1) switches the fourth row to
     * its progress bar; an out-of-range position throws.
     */
    public void updateCorpsDataState(int position, int state) {
        corps.get(position).setJoinState(state);
        this.notifyDataSetChanged();
    }

}
