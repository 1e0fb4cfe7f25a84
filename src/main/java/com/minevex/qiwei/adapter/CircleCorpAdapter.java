/*
 * Lists companies as circle entries with a logo, a short name, a new-activity marker and a
 * selected marker. getView fills each row from its CircleCorp. It shows the activity marker when
 * the latest new post was written by someone found as staff of that company, or when the new
 * message tip counts more than zero. The selected marker appears on the row whose corp id matches
 * the one given to setSelectCorp.
 */
package com.minevex.qiwei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.adapter.models.CircleCorp;
import com.minevex.qiwei.database.Circle.CircleNewMsgTip;
import com.minevex.qiwei.database.Circle.CircleNewPost;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.database.contact.Staff;
import com.minevex.qiwei.widget.RoundedLogoView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CircleCorpAdapter extends ArrayAdapter<CircleCorp> {
	// 定义LayoutInflater
	private LayoutInflater layoutInflater;

	// 企业成员列表
	private List<CircleCorp> circleCorps;

	//当前选择企业（显示角标）
	private Corp selectCorp= null;
	// 图片加载类
	ImageLoader imageLoader;

	public CircleCorpAdapter(Context context, int textViewResourceId, List<CircleCorp> objects) {
		super(context, textViewResourceId, objects);
		this.circleCorps = objects;
		layoutInflater = LayoutInflater.from(context);
		imageLoader = ProviderFactory.getImageLoader();
	}


	public void setSelectCorp(Corp corp){
		this.selectCorp = corp;
		// Redraws the rows so the selected marker moves to the new company; passing null shows it
		// on no row.
		notifyDataSetInvalidated();
	}

	public int getCount() {
		return circleCorps.size();
	}

	public CircleCorp getItem(int position) {
		return circleCorps.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView;
		if (convertView != null) {
			itemView = convertView;
		} else {
			itemView = layoutInflater.inflate(R.layout.circle_corp_item, parent, false);
		}

		// A holder is created only for a freshly inflated row; recycled rows bring theirs in the
		// tag set at the end of binding.
		CircleCorpViewHolder viewHolder = (CircleCorpViewHolder) itemView.getTag();
		if (viewHolder == null) {
			viewHolder = new CircleCorpViewHolder();
			viewHolder.corpLogoImageView=(RoundedLogoView) itemView.findViewById(R.id.circle_corp_icon);
			viewHolder.corpNameTextView = (TextView) itemView.findViewById(R.id.circle_corp_name);
			viewHolder.corpNewNotify= (TextView)itemView.findViewById(R.id.circle_corp_new_notify);
			viewHolder.corpSelected= (TextView) itemView.findViewById(R.id.circle_corp_selected);
		}

		CircleCorp circleCorp = getItem(position);
		Corp corp = circleCorp.getCorp();
		//头像
		String logoUrl = corp.getLogo();
		viewHolder.corpLogoImageView.setLogoRoundedViewImageByUrl(logoUrl, R.drawable.ic_corp);
		//企业（圈子）名称
		viewHolder.corpNameTextView.setText(corp.getShortName());
		viewHolder.circleCorp = circleCorp;

		CircleNewMsgTip newmsgtip = circleCorp.getCircleNewMsgTip();
		CircleNewPost newpost =circleCorp.getCircleNewPost();
		// A new ContactAO on the shared connection is made for each binding and queried only when
		// there is a new post.
		ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
		//是否显示新消息或变化
		viewHolder.corpNewNotify.setVisibility(View.GONE);
		if(newpost!=null)
		{
			String uid= newpost.getUid();
			// Looks up the post author among this company's staff; the marker shows only when that
			// lookup finds someone.
			Staff staff = contactAO.getSingleStaff(corp.getCorpId(),uid);
			if(staff!=null)
			{
				viewHolder.corpNewNotify.setVisibility(View.VISIBLE);
			}
		}
		if(newmsgtip!=null)
		{
			if(newmsgtip.getNewMsgCount()>0)
			{
				viewHolder.corpNewNotify.setVisibility(View.VISIBLE);
			}
		}

		//是否显示圈子角标
		if(selectCorp!=null && corp.getCorpId().equals(selectCorp.getCorpId())){
			viewHolder.corpSelected.setVisibility(View.VISIBLE);
		}else{
			viewHolder.corpSelected.setVisibility(View.GONE);
		}


		itemView.setTag(viewHolder);
		return itemView;
	}
	public static class CircleCorpViewHolder {
		public CircleCorp circleCorp;
		RoundedLogoView corpLogoImageView;
		TextView corpNameTextView;

		TextView corpNewNotify;
		TextView corpSelected;
	}

}
