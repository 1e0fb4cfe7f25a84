/*
 * Shows salary entries in a list, each row with its corp's short name and logo, a title and one
 * SalaryCategoryContainer per salary item. The constructor loads the corp list once through
 * ContactAO and indexes it by corp id. getView can then resolve corp data with a map lookup rather
 * than a query per row. Row views are reused through a SalaryViewHolder stored in the view tag.
 */
package com.minevex.qiwei.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.database.salary.Salary;
import com.minevex.qiwei.database.salary.SalaryItem;
import com.minevex.qiwei.widget.RoundedImageView;
import com.minevex.qiwei.widget.SalaryCategoryContainer;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;

public class SalaryAdapter extends ArrayAdapter<Salary> {
	
	private LayoutInflater inflater;
	/**
	 * Starts empty, so if loading corps fails the map stays empty and no row finds its corp.
	 */
	private HashMap<String,Corp> corpMap=new HashMap<String,Corp>();
	/**
	 * Static, so each new adapter replaces the cache seen by all instances.
	 */
	public static HashMap<String,SoftReference<Bitmap>> imagcache;
	
	public SalaryAdapter(Context context, int textViewResourceId, List<Salary> objects) {
		super(context, textViewResourceId, objects);
		inflater = LayoutInflater.from(context);
		imagcache=new HashMap<String, SoftReference<Bitmap>>();
		ContactAO contactAo=new ContactAO(ProviderFactory.getConn());
		try{
			List<Corp> corps =contactAo.getCorpList();
			if(corps!=null){
				corpMap=new HashMap<String,Corp>();
				for(Corp corp:corps){
					// A repeated corp id keeps the last corp in the list.
					corpMap.put(corp.getCorpId(), corp);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
	
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View returnView =null;
		if (convertView != null) {
			returnView = convertView;
		} else {
			returnView = inflater.inflate(R.layout.salary_item, parent, false);
		}
		SalaryViewHolder viewHolder = (SalaryViewHolder) returnView.getTag();
		final Salary salary=getItem(position);
		
		if (viewHolder == null) {
			viewHolder = new SalaryViewHolder();
			viewHolder.corpLogoImageView = (RoundedImageView) returnView.findViewById(R.id.corpImageView);
			viewHolder.corpNameTextView = (TextView) returnView.findViewById(R.id.corpNameTextView);
			viewHolder.salaryCategoryContainer=(LinearLayout)returnView.findViewById(R.id.salaryCategoryContainer);
			viewHolder.salaryTitleTextView = (TextView) returnView.findViewById(R.id.salaryTitleTextView);
		}
	
		// A salary whose corp id is missing from corpMap shows an empty name and no logo.
		Corp corptemp=corpMap.get(salary.getCorpId());
		viewHolder.corpNameTextView.setText(corptemp != null ? corptemp.getShortName() : "");
		ProviderFactory.getImageLoader().displayImage(corptemp != null ? corptemp.getLogo() : null, viewHolder.corpLogoImageView,ProviderFactory.getCorpLogoOptions());
		
		viewHolder.salaryTitleTextView.setText(salary.getTitle());
		// Clearing first keeps a recycled row from showing the previous salary's items beside the
		// new ones.
		viewHolder.salaryCategoryContainer.removeAllViews();
		for(SalaryItem salaryItem:salary.getItemDatas()){
			SalaryCategoryContainer salaryCategroyContainer=new SalaryCategoryContainer(getContext(),salaryItem);
			viewHolder.salaryCategoryContainer.addView(salaryCategroyContainer);
		}
		
		// The holder also records the salary bound to this row, replaced on each bind.
		viewHolder.salary=salary;
		returnView.setTag(viewHolder);
		
		return returnView;
	}

	public static class SalaryViewHolder {
		RoundedImageView corpLogoImageView;
		TextView corpNameTextView;
		
		TextView salaryTitleTextView;
		LinearLayout salaryCategoryContainer;
		
		Salary salary;
	}

	
}
