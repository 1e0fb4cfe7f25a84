/*
 * Shows a group's members as tiles with an avatar, a name and an optional delete badge, plus two
 * control tiles marked by staff id "-1" for adding and "-2" for removing. getView binds each tile
 * from the staff list through a ChatGroupAddViewHolder kept as the view's tag. When
 * showDeleteImage is on, the control tiles go invisible and member tiles show the delete badge.
 * The current user's tile is the exception: its id is read once from the registry provider under
 * "uid" at construction.
 */
package com.minevex.qiwei.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.database.contact.Staff;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**群组退群adapter
 */
public class ChatGroupAddAdapter extends ArrayAdapter<Staff> {
    private RegProvider regProvider;
    //当前用户id
    private String myselfId;
	// 定义LayoutInflater
	private LayoutInflater layoutInflater;
	// 与会人员列表
	private List<Staff> staffInfos;
	// 图片加载类
	ImageLoader imageLoader;
	/** 是否显示删除图片  **/
	private boolean showDeleteImage;

	public ChatGroupAddAdapter(Context context, int textViewResourceId, List<Staff> objects) {
		super(context, textViewResourceId, objects);
		this.staffInfos = objects;
		layoutInflater = LayoutInflater.from(context);
		imageLoader = ProviderFactory.getImageLoader();
		regProvider = ProviderFactory.getRegProvider();
		myselfId = regProvider.getString("uid");
	}
	public boolean isShowDeleteImage() {
		return showDeleteImage;
	}
	public void setShowDeleteImage(boolean showDeleteImage) {
		// Only stores the flag; tiles pick it up the next time they are bound, such as after
		// notifyDataSetChanged.
		this.showDeleteImage = showDeleteImage;
	}

	public int getCount() {

		return staffInfos.size();
	}
	

	public Staff getItem(int position) {
		return staffInfos.get(position);
	}
	
	public List<Staff> getAllStaffs() {
		return staffInfos;
		
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView;
		if (convertView != null) {
			itemView = convertView;
		} else {
			itemView = chatGroupAddDetailView(parent);
		}
		
		// 获得与会人员信息
		Staff staffInfo = getItem(position);
		
		//Logo Icon
		ChatGroupAddViewHolder viewHolder = (ChatGroupAddViewHolder) itemView.getTag();
		if (viewHolder == null) {
			viewHolder = new ChatGroupAddViewHolder();

			viewHolder.staff_nameTextView=(TextView) itemView.findViewById(R.id.staff_name);
			viewHolder.staffImageView=(RoundedImageView)itemView.findViewById(R.id.staffImageView);
			viewHolder.deleteUserImageview = (ImageView)itemView.findViewById(R.id.deleteUserImageview);
		}

		if (staffInfo != null) {
			// getId must be non-null here, since equals is called on it. The add and remove tiles
			// stay in place but become invisible in delete mode, so the grid keeps its positions.
			if(staffInfo.getId().equals("-1")){ //添加
				if(!showDeleteImage){
					viewHolder.staffImageView.setVisibility(View.VISIBLE);
					viewHolder.staffImageView.setBackgroundResource(R.drawable.bg_blue_list_item);
					Tools.setImageViewImage(viewHolder.staffImageView, "", R.drawable.other_add);
					
				} else {
					viewHolder.staffImageView.setVisibility(View.INVISIBLE);
				}
				viewHolder.staff_nameTextView.setText("");
				viewHolder.deleteUserImageview.setVisibility(View.GONE);
			} else if(staffInfo.getId().equals("-2") ) { //删除
				if(!showDeleteImage){
					viewHolder.staffImageView.setVisibility(View.VISIBLE);
					viewHolder.staffImageView.setBackgroundResource(R.drawable.bg_blue_list_item);
					Tools.setImageViewImage(viewHolder.staffImageView, "", R.drawable.other_delete);
				}else {
					viewHolder.staffImageView.setVisibility(View.INVISIBLE);
				}
				viewHolder.staff_nameTextView.setText("");
				viewHolder.deleteUserImageview.setVisibility(View.GONE);
			}else{

				viewHolder.staffImageView.setVisibility(View.VISIBLE);
				// Clears the blue background that a recycled control tile may have left on this
				// view.
				viewHolder.staffImageView.setBackgroundResource(0);
				String logourl= staffInfo.getLogoUrl();
				int state=staffInfo.getState();
				// A state of 0 always gets the default logo; any other state loads the logo URL if
				// one is set.
				if(state!=0)
				{
					if (TextUtils.isEmpty(logourl)) {
						viewHolder.staffImageView.setImageResource( R.drawable.default_logo);
					} else {
						// URLs without the host string checked here go through Tools.getThumbUrl
						// first; URLs containing it are loaded as they are.
						if (logourl.indexOf("qiniudn.com") == -1) {
							imageLoader.displayImage(
									Tools.getThumbUrl(staffInfo.getLogoUrl()),
									viewHolder.staffImageView,
									ProviderFactory.getUserLogoOptions());
						} else {
							imageLoader.displayImage(logourl, viewHolder.staffImageView,
									ProviderFactory.getUserLogoOptions());
						}
					}
				}else
				{
					viewHolder.staffImageView.setImageResource(R.drawable.default_logo);
				}

				//Name
				viewHolder.staff_nameTextView.setText(staffInfo.getName());
				if(showDeleteImage){
					viewHolder.deleteUserImageview.setVisibility(View.VISIBLE);
				}else {
					viewHolder.deleteUserImageview.setVisibility(View.GONE);
				}
				// Checked after the badge is set, so the current user's tile never shows it, even
				// in delete mode.
				if(staffInfo.getId().equals(myselfId)){
					viewHolder.deleteUserImageview.setVisibility(View.GONE);
				}


			}

			// A null staff leaves the tile's views as last bound and the holder's staffInfo
			// unchanged, though the holder is still stored as tag.
			viewHolder.staffInfo = staffInfo;

		}

		itemView.setTag(viewHolder);
		return itemView;
	}
	
	public View chatGroupAddDetailView(ViewGroup parent) {
		View view = layoutInflater.inflate(
				R.layout.chat_group_add_item, parent, false);

		return view;
	}
	
	/**
	 * Empties the old list object, which a caller may still hold, unless it is the given list, then
	 * switches to the given list. getCount and getItem read the new one.
	 */
	public void updateChatGroupAdd(List<Staff> staffs) {
		if (staffInfos != staffs) {
			staffInfos.clear();
		}
		staffInfos = staffs;
		notifyDataSetChanged();
	}

	// staff 用户显示名称；
	public static class ChatGroupAddViewHolder {
		public Staff staffInfo;
		TextView staff_nameTextView;
		RoundedImageView staffImageView;
		ImageView deleteUserImageview;
	}
}
