package com.minevex.qiwei.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.database.message.AppInfo;
import com.minevex.qiwei.http.models.AppGetResponse;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;

/**
 * Shows published articles with time, corp name and logo, title, a shortened abstract, a cover
 * image and an unread marker. Each AppInfo's content is parsed as PublishInfo JSON.
 */
public class PublishListAdapter extends ArrayAdapter<AppInfo> {

	private LayoutInflater layoutInflater;
	private List<AppInfo> appInfos;
	private HashMap<String,Corp> corpMap;
	public static HashMap<String, SoftReference<Bitmap>> imagcache;
	
	ImageLoader imageLoader;
	DisplayImageOptions  publishImageOptions;
	DisplayImageOptions  corpLogoOptions;

	public PublishListAdapter(Context context, int textViewResourceId,
			List<AppInfo> objects) {
		super(context, textViewResourceId, objects);
		appInfos = objects;
		layoutInflater = LayoutInflater.from(context);
		imagcache=new HashMap<String, SoftReference<Bitmap>>();
		
		// The corp list is read once here and indexed by corp id, so later corp changes are not
		// seen by this adapter.
		ContactAO contactAo=new ContactAO(ProviderFactory.getConn());
		try{
			List<Corp> corps =contactAo.getCorpList();
			if(corps!=null){
				corpMap=new HashMap<String,Corp>();
				for(Corp corp:corps){
					corpMap.put(corp.getCorpId(), corp);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		imageLoader=ProviderFactory.getImageLoader();
		// Both option sets cache in memory and on disc and decode as RGB_565, which uses half the
		// bytes per pixel of ARGB_8888. They differ only in the placeholder drawable.
		publishImageOptions=new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.no_media)
			.showImageForEmptyUri(R.drawable.no_media)
			.showImageOnFail(R.drawable.no_media)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.considerExifParams(true)
			.displayer(new SimpleBitmapDisplayer())
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
		
		corpLogoOptions=new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_corp)
		.showImageForEmptyUri(R.drawable.ic_corp)
		.showImageOnFail(R.drawable.ic_corp)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.displayer(new SimpleBitmapDisplayer())
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}

	@Override
	public int getCount() {
		return appInfos.size();
	}

	@Override
	public AppInfo getItem(int position) {
		return appInfos.get(position);
	}


	public View getView(int position, View convertView, ViewGroup parent) {
		View returnView = null;
		try {
			AppInfo tempAppInfo = this.getItem(position);
			
			PublishListViewHolder viewHolder;
			if (convertView != null) {
				returnView=convertView;
				// A recycled view's tag holds the PublishListViewHolder stored at the end of an
				// earlier getView.
				viewHolder=(PublishListViewHolder) returnView.getTag();
				
			} else {
				returnView = publishDetailView(parent);
				viewHolder = new PublishListViewHolder();
				viewHolder.publish_send_timeTextView=(TextView)returnView.findViewById(R.id.publish_item_timeshow);
				viewHolder.corpLogoImageView=(RoundedImageView)returnView.findViewById(R.id.publish_item_corp_icon);
				viewHolder.corpNameTextView=(TextView)returnView.findViewById(R.id.publish_item_corp_name);
				viewHolder.hasReadTextView=(TextView)returnView.findViewById(R.id.publish_item_IsreadedTextView);
				viewHolder.publishImageView=(ImageView)returnView.findViewById(R.id.publish_item_staffImageView);
				viewHolder.downloadImageprogress=(ProgressBar)returnView.findViewById(R.id.publish_item_progressBar1);
				viewHolder.content_frame=(LinearLayout)returnView.findViewById(R.id.publish_item_abstractframe);
				viewHolder.publish_item_titleTextView=(TextView)returnView.findViewById(R.id.publish_item_title);
				viewHolder.publish_first_contentTextView=(TextView)returnView.findViewById(R.id.publish_item_abstract);
			}
			
			
			
			//设置控件的信息
			//封装的第三方提供的gson
			AppGetResponse.PublishInfo publishInfo=ProviderFactory.getGson().fromJson(tempAppInfo.getContent(),AppGetResponse.PublishInfo.class);
			viewHolder.publish_send_timeTextView.setText(Tools.getTimeStrLongFormat(tempAppInfo.getSendtime()));
			
		
			String textString=publishInfo.getContext();
			// The abstract is cut to 20 characters in total. For example, a 25-character text
			// keeps its first 17 characters plus "...", while 20 characters or fewer stay whole.
			if (textString.length() > 20) {
				textString = textString.substring(0, 17) + "...";
			}
			
			//设置更多的corp信息，包括名称，logo
			Corp corptemp=corpMap.get(tempAppInfo.getCorpId());
			// Corps not found in corpMap show under a placeholder with id "0", which selects the
			// launcher icon instead of loading a logo.
			if(corptemp==null){
				corptemp=new Corp();
				corptemp.setCorpId("0");
				corptemp.setShortName("企微");
			}
			
			viewHolder.corpNameTextView.setText(corptemp.getShortName());
			if(!corptemp.getCorpId().equals("0")){
				imageLoader.displayImage(corptemp.getLogo(), viewHolder.corpLogoImageView,corpLogoOptions);
			}else{
				viewHolder.corpLogoImageView.setImageResource(R.drawable.ic_launcher);
			}
			// Alpha 200 of 255 leaves the abstract frame background about 78% opaque.
			viewHolder.content_frame.getBackground().setAlpha(200);
			viewHolder.publish_first_contentTextView.setText(textString);
			viewHolder.publish_item_titleTextView.setText(publishInfo.getTitle());
			
			//异步从网络加载图片，并采用本地文件的缓存
			
			
			String imgnameStr = "";
			// The image file name is the last path segment with ".jpg" replaced by "qivI". For
			// example, "/x/y/cover.jpg" gives "coverqivI", which Tools.getPublishPath turns into a
			// local path.
			int index = publishInfo.getImg().lastIndexOf("/");
			imgnameStr = publishInfo.getImg().substring(index + 1)
								.replace(".jpg", "qivI");
			String publishImagePath =Tools.getPublishPath(imgnameStr);
			String realpath = Tools.getRealFilepath(publishInfo.getImg(), publishImagePath);
			// The listener needs a final reference. It shows the progress bar while loading and
			// hides it on failure, completion or cancel.
			final PublishListViewHolder holder = viewHolder;
			imageLoader.displayImage(realpath, viewHolder.publishImageView,publishImageOptions
					, new SimpleImageLoadingListener(){
						@Override
						public void onLoadingStarted(String imageUri,View view){
							holder.downloadImageprogress.setVisibility(View.VISIBLE);
						}
						@Override
						public void onLoadingFailed(String imageUri,View view,FailReason failReason){
							holder.downloadImageprogress.setVisibility(View.GONE);
						}
						@Override
						public void onLoadingComplete(String imageUri,View view,Bitmap loadedImage){
							holder.downloadImageprogress.setVisibility(View.GONE);
						}
						@Override
						public void onLoadingCancelled(String imageUri,View view){
							holder.downloadImageprogress.setVisibility(View.GONE);
						}
					});

			// Only isread == 1 hides the unread marker; any other value shows it.
			if(tempAppInfo.getIsread()==1){
				viewHolder.hasReadTextView.setVisibility(View.GONE);
			}else{
				viewHolder.hasReadTextView.setVisibility(View.VISIBLE);
			}
			viewHolder.appInfo=tempAppInfo;
			returnView.setTag(viewHolder);
		} catch (Exception e) {
			// Any failure while binding, such as malformed JSON or a missing field, is printed,
			// and the view is returned as far as binding got.
			e.printStackTrace();
		}

		return returnView;
	}
	

	public View publishDetailView(ViewGroup parent) {
		
		View view = null;
		view = layoutInflater.inflate(R.layout.publish_item, parent, false);
		
		return view;
	}

	/**
	 * The list given to the constructor is cleared before the field is repointed; getCount and
	 * getItem then read the new list.
	 */
	public void updatePostLists(List<AppInfo> appInfos) {
		this.appInfos.clear();
		this.appInfos = appInfos;
		notifyDataSetChanged();
	}


	//分类
	public static class PublishListViewHolder {

		TextView publish_send_timeTextView;
		RoundedImageView corpLogoImageView;
		TextView corpNameTextView;
		public TextView hasReadTextView;
		ImageView publishImageView;
		ProgressBar downloadImageprogress;
		LinearLayout content_frame;

		TextView publish_item_titleTextView;
		TextView publish_first_contentTextView;
		
		public AppInfo appInfo;
	}
}
