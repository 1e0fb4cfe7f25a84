/*
 * Renders report list entries as four row kinds, chosen by each entry's type: company header rows
 * with a logo and name, report rows with the creator's avatar and the report title, and create and
 * margin rows that are inflated but not bound. For report rows, getView looks up the creating
 * staff member in the contacts database on every bind to find the avatar URL, then hands it to the
 * shared ImageLoader. Holders cached in each row's tag avoid repeated view lookups, and updateData
 * swaps the backing list and redraws.
 */
package com.minevex.qiwei.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.adapter.models.ReportDataListData;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.company.ReportData;
import com.minevex.qiwei.database.contact.Staff;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 报表专用适配器
 */
public class ReportDataListAdapter extends ArrayAdapter<ReportDataListData> {
	
	/**
	 * Read by getCount and getItem in place of the superclass's list; updateData points it at the
	 * caller's list.
	 */
	private List<ReportDataListData> reportListDatas;
	private LayoutInflater layoutInflater;
	ImageLoader imageLoader;
	
	public ReportDataListAdapter(Context context, int resource, List<ReportDataListData> objects) {
		super(context, resource, objects);

		this.reportListDatas = objects;
		this.layoutInflater = LayoutInflater.from(context);
		imageLoader = ProviderFactory.getImageLoader();
	}
	
	@Override
	public int getCount() {
		return reportListDatas.size();
	}

	@Override
	public ReportDataListData getItem(int position) {
		return reportListDatas.get(position);
	}
	
	@Override
	public int getItemViewType(int position) {
		
		ReportDataListData reportListDatas = getItem(position);
			
		// The entry's type must be one of the type constants declared below, all lower than
		// REPORT_DATA_TYPE_COUNT, since ListView uses it to index its recycle pools.
		return reportListDatas.getType();
	}
	
	@Override
	public int getViewTypeCount() {
		return REPORT_DATA_TYPE_COUNT;
	}
	
	/* ---------- 界面展示相关 ---------- */
	public static final int REPORT_DATA_TYPE_SECTION = 0;
	public static final int REPORT_DATA_TYPE_INFO = 1;
	public static final int REPORT_DATA_TYPE_CREATE = 2;
	public static final int REPORT_DATE_TYPE_MARGIN = 3;
	public static final int REPORT_DATA_TYPE_COUNT = 4;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		int type = getItemViewType(position);
		
		View view;
		// SECTION, CREATE and MARGIN each have their own layout. Every other type, INFO included,
		// uses company_corp_item (whose logo is the RoundedImageView the holder takes; corp_item's
		// is the contacts' RoundedLogoView) with the list-item background.
		if(convertView == null) {
			// Section headers inflate the same company_corp_item layout as report rows but keep
			// that layout's own background; only the fallback branch applies the blue selector.
			if(type == REPORT_DATA_TYPE_SECTION) {
				view = layoutInflater.inflate(R.layout.company_corp_item, parent, false);
			}else if(type == REPORT_DATA_TYPE_CREATE){
				view = layoutInflater.inflate(R.layout.report_data_create_item, parent, false);
			}else if(type == REPORT_DATE_TYPE_MARGIN){
				view = layoutInflater.inflate(R.layout.report_data_margin, parent, false);
			}else {
				view = layoutInflater.inflate(R.layout.company_corp_item, parent, false);
				view.setBackgroundResource(R.drawable.bg_blue_list_item);// 更改Selector
			}
		} else {
			view = convertView;
		}
		
		ReportDataListData reportData = getItem(position);
		
		if(type == REPORT_DATA_TYPE_SECTION){
		
			SectionViewHolder sectionViewHolder=(SectionViewHolder)view.getTag();
			
			if(sectionViewHolder == null) {
				sectionViewHolder = new SectionViewHolder();
				sectionViewHolder.corpLogoImageView = (RoundedImageView) view.findViewById(R.id.corpImageView);
				sectionViewHolder.corpNameTextView = (TextView) view.findViewById(R.id.corpNameTextView);
			}
			
			imageLoader.displayImage(reportData.getCorpLogo(), sectionViewHolder.corpLogoImageView, ProviderFactory.getCorpLogoOptions());
			sectionViewHolder.corpNameTextView.setText(reportData.getCorpName());
			
			view.setTag(sectionViewHolder);
			
		}else if(type == REPORT_DATA_TYPE_INFO) {
			InfoViewHolder infoViewHolder=(InfoViewHolder)view.getTag();
			
			if(infoViewHolder == null) {
				infoViewHolder = new InfoViewHolder();
				// The corp layout's logo and name views are reused here for the creator's avatar
				// and the report title.
				infoViewHolder.userLogoImageView = (RoundedImageView) view.findViewById(R.id.corpImageView);
				infoViewHolder.titleTextView = (TextView) view.findViewById(R.id.corpNameTextView);
			}
			
			infoViewHolder.reportData = reportData.getReportData();
			
			// Each bind opens a ContactAO on the shared connection and queries the staff by the
			// report's corp id and user id; if no staff is found, the URL stays empty.
			ContactAO contactAO=new ContactAO(ProviderFactory.getConn());
			Staff createrStaff = contactAO.getSingleStaff(infoViewHolder.reportData.getCorpId(), infoViewHolder.reportData.getUserId());
			String logourl = "";
            if(createrStaff != null){				
            	logourl = createrStaff.getLogoUrl();
			}				
            
            // An empty URL falls back to the default logo. A URL that lacks the checked host
            // string is first passed through Tools.getThumbUrl, while one that contains it is
            // loaded unchanged.
            if (TextUtils.isEmpty(logourl)) {
            	infoViewHolder.userLogoImageView.setImageResource(R.drawable.default_logo);
            } else {
            	if(logourl.indexOf("qiniudn.com") == -1){
            		 imageLoader.displayImage(Tools.getThumbUrl(logourl), infoViewHolder.userLogoImageView ,ProviderFactory.getUserLogoOptions());
            	}
            	else{
		    		 imageLoader.displayImage(logourl, infoViewHolder.userLogoImageView ,ProviderFactory.getUserLogoOptions());
            	}
            }
			
			infoViewHolder.titleTextView.setText(infoViewHolder.reportData.getTitle());
			
			view.setTag(infoViewHolder);
		}
		
		// Create and margin rows reach this point unbound and are returned exactly as inflated or
		// recycled.
		return view;
	}
	
	public static class SectionViewHolder {
		RoundedImageView corpLogoImageView;
		TextView corpNameTextView;
		TextView corpMembersTextView;
	}
	
	/**
	 * reportData keeps the report last bound to the row, so it can be read back from the view's
	 * tag.
	 */
	public static class InfoViewHolder {
		RoundedImageView userLogoImageView;
		TextView titleTextView;
		public ReportData reportData;
	}

	/**
	 * Empties the list currently held (on the first call, the one the superclass also holds) and
	 * then adopts the caller's list by reference. getCount and getItem read reportListDatas, so
	 * the rows follow the new list once notifyDataSetChanged triggers a rebind.
	 */
	public void updateData(List<ReportDataListData> datas) {
		this.reportListDatas.clear();
		this.reportListDatas = datas;
		notifyDataSetChanged();
	}

}
