/*
 * Feeds a ListView with two kinds of rows built from ReportModuleListData: company header rows
 * that show a logo and a name, and report-module rows that show a title. Each item's getType picks
 * the row kind. That kind decides which layout is inflated, which view holder is used and whether
 * the row can be clicked. Rows are recycled through ListView's convert views, and a holder kept in
 * each view's tag means findViewById runs once per inflated view. Logos load asynchronously
 * through the shared ImageLoader, and updateModule swaps in a whole new backing list.
 */
package com.minevex.qiwei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.activity.CompanyReportModuleListActivity.ReportModuleListData;
import com.minevex.qiwei.database.company.ReportModule;
import com.minevex.qiwei.widget.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ReportModuleTypeListAdapter extends ArrayAdapter<ReportModuleListData> {

    public static final int REPORT_MODULE_TYPE_SECTION = 0;// 分组类别
    public static final int REPORT_MODULE_TYPE_INFO = 1;// 详细信息类别
    public static final int REPORT_MODULE_TYPE_COUNT = 2;// 总类别数目
    /**
     * Backing list read by getCount and getItem; it starts as the same list handed to super, and
     * updateModule replaces it.
     */
    private List<ReportModuleListData> reportModuleListDatas;
    ImageLoader imageLoader;
    private LayoutInflater layoutInflater;

    public ReportModuleTypeListAdapter(Context context, int resource, List<ReportModuleListData> objects) {
        super(context, resource, objects);
        this.reportModuleListDatas = objects;
        this.layoutInflater = LayoutInflater.from(context);
        imageLoader = ProviderFactory.getImageLoader();
    }

    @Override
    public int getCount() {
        return reportModuleListDatas.size();
    }

    @Override
    public ReportModuleListData getItem(int position) {
        return reportModuleListDatas.get(position);
    }

    /**
     * The type comes straight from the item and must be 0 or 1, because getViewTypeCount reports 2
     * and ListView keeps its recycled views by type index.
     */
    @Override
    public int getItemViewType(int position) {
        return getItem(position).getType();
    }

    @Override
    public int getViewTypeCount() {
        return REPORT_MODULE_TYPE_COUNT;
    }

    /**
     * Header rows are disabled, so taps and selection reach only module rows.
     */
    @Override
    public boolean isEnabled(int position) {
        return (getItemViewType(position) != REPORT_MODULE_TYPE_SECTION);
    }

    /**
     * Returning false makes ListView ask isEnabled for each position instead of treating every row
     * as clickable.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SectionViewHolder sectionViewHolder;
        ModuleViewHolder moduleViewHolder;
        View view = null;
        int type = getItemViewType(position);
        // ListView hands back a convert view only for the same view type, so a recycled view
        // already has the layout that matches type.
        if (convertView == null) {
            if (type == REPORT_MODULE_TYPE_SECTION) {
                view = layoutInflater
                        .inflate(R.layout.company_corp_item, parent, false);
            } else {
                view = layoutInflater.inflate(R.layout.report_module_item,
                        parent, false);
            }
        } else {
            view = convertView;
        }
        ReportModuleListData data = getItem(position);

        // The tag is set only at the end of each branch, so a freshly inflated view has a null tag
        // and builds its holder once; later binds reuse the cached child views.
        if (type == REPORT_MODULE_TYPE_SECTION) {
            sectionViewHolder = (SectionViewHolder) view.getTag();
            if (sectionViewHolder == null) {
                sectionViewHolder = new SectionViewHolder();
                sectionViewHolder.corpLogoImageView = (RoundedImageView) view
                        .findViewById(R.id.corpImageView);
                sectionViewHolder.corpNameTextView = (TextView) view
                        .findViewById(R.id.corpNameTextView);
            }
            imageLoader.displayImage(data.getCorpLogo(), sectionViewHolder.corpLogoImageView, ProviderFactory.getCorpLogoOptions());
            sectionViewHolder.corpNameTextView.setText(data.getCorpName());
            view.setTag(sectionViewHolder);
        } else {
            moduleViewHolder = (ModuleViewHolder) view.getTag();
            if (moduleViewHolder == null) {
                moduleViewHolder = new ModuleViewHolder();
                moduleViewHolder.moduleTypeListItem = (LinearLayout) view
                        .findViewById(R.id.reportModuleTypeListItem);
                moduleViewHolder.corpLogo =  (RoundedImageView) view
                        .findViewById(R.id.corpImageView);
                moduleViewHolder.TypeTextView = (TextView) view
                        .findViewById(R.id.reportModule_type_item_text);
            }
            // The module layout contains a logo view, and this list always hides it.
            moduleViewHolder.corpLogo.setVisibility(View.GONE);
            moduleViewHolder.TypeTextView.setText(data.getReportModule()
                    .getTitle());

            // Kept on the holder so code that later reads the view's tag can reach the bound
            // module.
            moduleViewHolder.reportModule = data.getReportModule();
            // State 1 gives the row a plain white background and a dimmed text colour; every other
            // state gets the blue list-item drawable and black text. Both branches set both
            // values, so a recycled view never keeps the styling of the row it showed before.
            if (moduleViewHolder.reportModule.getState() == 1) {
                moduleViewHolder.moduleTypeListItem.setBackgroundColor(getContext().getResources().getColor(R.color.white));
                moduleViewHolder.TypeTextView.setTextColor(getContext()
                        .getResources().getColor(R.color.workflow_statistics_unenable));
            } else {
                moduleViewHolder.moduleTypeListItem
                        .setBackgroundResource(R.drawable.bg_blue_list_item);
                moduleViewHolder.TypeTextView.setTextColor(getContext()
                        .getResources().getColor(R.color.black));
            }
            view.setTag(moduleViewHolder);
        }
        return view;
    }

    /**
     * An old list that differs from the new one is emptied before the reference is swapped, so a
     * caller still holding it sees it become empty. getCount and getItem read only this field, so ArrayAdapter's add or remove,
     * which act on the list given to super, no longer change what is shown after an update.
     */
    public void updateModule(List<ReportModuleListData> datas) {
        if (reportModuleListDatas != datas) {
            reportModuleListDatas.clear();
        }
        reportModuleListDatas = datas;
        notifyDataSetChanged();
    }

    public static class SectionViewHolder {
        TextView corpNameTextView;
        RoundedImageView corpLogoImageView;
    }

    public static class ModuleViewHolder {
        public ReportModule reportModule;
        TextView TypeTextView;
        RoundedImageView  corpLogo;
        LinearLayout moduleTypeListItem;

    }
}
