/*
 * Feeds a grid or list with the images of one circle message, one view per image URL in the
 * message content. Each view loads a thumbnail whose cached path is built from the image URL, the
 * message id and the company id.
 */
package com.minevex.qiwei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.database.Circle.CircleMessage;
import com.minevex.qiwei.database.Circle.CircleMessageContent;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.utils.Tools;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CirclrImageAdapter extends BaseAdapter {

	private LayoutInflater listContainer;

	private int itemViewResource;

	private Context context;
	
	private CircleMessageContent data;
	
	private Corp currentCorp;
	
	ImageLoader imageLoader;
	
	private CircleMessage Message;

	public CirclrImageAdapter(CircleMessageContent getdata, CircleMessage getMessage, Corp getCorp, int resource, Context context) {
		this.data = getdata;
		this.Message = getMessage;
		this.currentCorp = getCorp;
		this.context = context;
		this.itemViewResource = resource;
		imageLoader = ProviderFactory.getImageLoader();
		listContainer = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
			// Reads the content's image list on each call, so that list must be non-null and its
			// size is the item count.
			return data.getImages().size();
	}

	@Override
	public Object getItem(int position) {
		return data.getImages().get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
			// 自定义视图
			ImageItemView itemimageView = null;
			if (convertView == null) {
				// Inflated without a parent, so layout parameters from the item resource's root
				// are not applied.
				convertView = listContainer.inflate(
						itemViewResource, null);

				itemimageView = new ImageItemView();

				itemimageView.imageView = (ImageView) convertView
						.findViewById(R.id.circleImageViewone);

				convertView.setTag(itemimageView);
			} else {
				itemimageView = (ImageItemView) convertView.getTag();
			}
			//取得不同尺寸路径
			String circleImageUrl = data.getImages().get(position);
			// The thumbnail cache path is keyed by the image URL, the message id as a string and
			// the company's id.
			String circleImagethumbPath = Tools.getCircleThumbImaegPath(circleImageUrl,""+Message.getId(),currentCorp.getCorpId());
			// Tools.getRealFilepath receives the thumbnail URL and the cache path, and returns the
			// string actually given to the loader.
			String realPath = Tools.getRealFilepath(Tools.getThumbUrl(circleImageUrl), circleImagethumbPath);
			System.out.println("realPath"+realPath);
			imageLoader.displayImage(realPath, itemimageView.imageView,
					ProviderFactory.getImageContentOptions());
		return convertView;
	}

	static class ImageItemView {
		public ImageView imageView;
	}

}
