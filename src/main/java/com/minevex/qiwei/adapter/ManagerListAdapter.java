/*
 * Shows a list of managers, each row with a round logo and a name. The logo is a thumbnail of the
 * manager's avatar URL, or, when that URL is empty, the logo view draws one from the name, gender
 * and id. Each row's child views are found once at inflation and kept in a holder in the row's
 * tag.
 */
package com.minevex.qiwei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.http.models.GetManagerResponse;
import com.minevex.qiwei.utils.StringUtils;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.RoundedLogoView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ManagerListAdapter extends BaseAdapter{
	
	public static class ManagerInfoViewHolder {
		public RoundedLogoView managerLogoImageView;
		public TextView managerNameTextView;
	}
	
	private Context mContext = null;
	private List<GetManagerResponse.ManagerInfo> mDataList;
	// 头像加载类
	ImageLoader imageLoader;
	public ManagerListAdapter(Context c, List<GetManagerResponse.ManagerInfo> tList) {
		this.mContext = c;
		this.mDataList = tList;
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
		// Ids are the positions, so they do not follow an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ManagerInfoViewHolder managerInfoViewHolder;
		// Only a freshly inflated row gets a new holder; a recycled row reuses the one stored in
		// its tag.
		if (convertView == null) {
			// The layout is inflated with no parent, so layout parameters on its root are not
			// applied.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.manager_item, null);
			managerInfoViewHolder = createManagerInfoViewHolder(convertView);
			convertView.setTag(managerInfoViewHolder);
		} else {
			managerInfoViewHolder = (ManagerInfoViewHolder) convertView.getTag();
		}
		GetManagerResponse.ManagerInfo data = mDataList.get(position);
		// 显示头像logo
		String logoUrl = data.getGravatar();
		if(StringUtils.isEmpty(logoUrl)){// 如果头像地址为空，则使用默认头像
			managerInfoViewHolder.managerLogoImageView.setLogoRoundedViewByGenderAndUid(data.getName(), data.getGender(), data.getId());
		} else {// 有头像地址，则显示头像图片，显示失败使用默认头像
			// The thumbnail URL is loaded, and default_logo is shown if that fails.
			managerInfoViewHolder.managerLogoImageView.setLogoRoundedViewImageByUrl(
					Tools.getThumbUrl(logoUrl),R.drawable.default_logo);
		}

		managerInfoViewHolder.managerNameTextView.setText(data.getName());
		return convertView;
	}
	
	/**
	 * Looks up the logo and name views once so later binds of this row avoid findViewById.
	 */
	private ManagerInfoViewHolder createManagerInfoViewHolder(View v) {
		ManagerInfoViewHolder managerInfoItemView = new ManagerInfoViewHolder();
		managerInfoItemView.managerLogoImageView = (RoundedLogoView) v
				.findViewById(R.id.managerLogoImageView);
		managerInfoItemView.managerNameTextView = (TextView) v
				.findViewById(R.id.managerNameTextView);
		return managerInfoItemView;
	}


}
