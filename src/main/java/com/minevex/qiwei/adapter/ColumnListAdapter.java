/*
 * Binds a list of AppInfo messages to rows of four view types: text, image, need-join-corp and
 * mail, chosen from each message's type and guid. The constructor loads the corp list once into a
 * map keyed by corp id, which getView later uses for corp logos. It also builds image display
 * options. getView either inflates a row and builds its holder through createItemView and
 * createViewHolder, or reuses the holder in a recycled row's tag. It then fills title, subtitle,
 * time, unread badge and logo from the message. The message content is parsed from JSON as
 * PostInfo for text-layout rows and as PublishInfo for image rows.
 */
package com.minevex.qiwei.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.database.message.AppInfo;
import com.minevex.qiwei.http.models.AppGetResponse;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.RoundedLogoView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ColumnListAdapter extends BaseAdapter
{
	/**
	 * Row type codes 0 to 3. COLUMN_TYPE_COUNT must stay above the largest code, because
	 * getViewTypeCount reports it to the ListView.
	 */
	public static final int COLUMN_ITEM_TYPE_TEXT = 0;
	public static final int COLUMN_ITEM_TYPE_IMAGE = 1;
	public static final int COLUMN_ITEM_TYPE_NEED_JOIN_CORP = 2;
	public static final int COLUMN_ITEM_TYPE_MAIL = 3;
    /**
     * Compared with getaType() in getView, not with getItemViewType's codes. A match skips JSON
     * parsing and shows the raw content.
     */
    public static final int COLUMN_NEW_VERSION = 1000;
    
	public static final int COLUMN_TYPE_COUNT = 4;

	public static class ColumnImageViewHolder
	{
		public RoundedLogoView logoImageView;
		public TextView mainTitleTextView;
		public TextView subTitleTextView;
		public TextView timeTextView;
		public ImageView mainImageView;
		public ProgressBar mainProgressBar;
		public AppInfo appInfo;
	}

	public static class ColumnTextViewHolder
	{
		public RoundedLogoView logoImageView;
		public TextView mainTitleTextView;
		public TextView subTitleTextView;
		public TextView timeTextView;
		public AppInfo appInfo;
	}

	private Context mContext;
	/**
	 * Held as given and read on every call, so getCount and getView see whatever the list holds at
	 * that moment.
	 */
	private ArrayList<AppInfo> mDataList;
	/**
	 * Stays null if the corp list is null or the lookup throws. Every use checks for null first,
	 * and an unknown corp falls back to the launcher icon.
	 */
	private HashMap<String, Corp> corpMap;
	private ImageLoader imageLoader;
	private String TAG;
	private DisplayImageOptions mainImageOptions;
	private DisplayImageOptions corpLogoOptions;

	public ColumnListAdapter(Context tContext, ArrayList<AppInfo> tDataList)
	{
		mContext = tContext;
		mDataList = tDataList;
		TAG = ColumnListAdapter.class.getSimpleName();

		// A failed corp load is printed and ignored so the adapter can still be built. Rows that
		// need a corp logo then show the launcher icon.
		try
		{
			ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
			List<Corp> corps = contactAO.getCorpList();
			if (corps != null)
			{
				corpMap = new HashMap<String, Corp>();
				for (Corp corp : corps)
				{
					corpMap.put(corp.getCorpId(), corp);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		imageLoader = ProviderFactory.getImageLoader();
		// Both option sets show their placeholder while loading, for empty URIs and on failure,
		// cache in memory and on disc, and decode as RGB_565.
		mainImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.no_media).showImageForEmptyUri(R.drawable.no_media).showImageOnFail(R.drawable.no_media)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).displayer(new SimpleBitmapDisplayer()).bitmapConfig(Bitmap.Config.RGB_565).build();
		corpLogoOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_corp).showImageForEmptyUri(R.drawable.ic_corp).showImageOnFail(R.drawable.ic_corp)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).displayer(new SimpleBitmapDisplayer()).bitmapConfig(Bitmap.Config.RGB_565).build();

	}

	@Override
	public int getCount()
	{
		return mDataList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Ids are plain positions, so an id no longer matches its item after an insert or removal.
		return position;
	}

	@Override
	public int getItemViewType(int position)
	{
		// Starts as text, so unlisted types such as 30, and types 21 or 24 without guid -1, render
		// as text rows.
		int type = COLUMN_ITEM_TYPE_TEXT;
		final AppInfo info = mDataList.get(position);
		final int aType = info.getType();

		// 21/24: text column messages, 22: image column message, -1: mail
		if (aType == 21 || aType == 24)
		{
			// Only the text types can become need-join rows. An image-type message with guid -1
			// stays an image row.
			if (info.getGuid() != null && info.getGuid().equals("-1"))
				type = COLUMN_ITEM_TYPE_NEED_JOIN_CORP;
		}
		else if (aType == 22)
		{
			type = COLUMN_ITEM_TYPE_IMAGE;
		}
		else if (aType == -1)
		{
			type = COLUMN_ITEM_TYPE_MAIL;
		}

		return type;
	}

	@Override
	public int getViewTypeCount()
	{
		return COLUMN_TYPE_COUNT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		AppInfo appInfo = mDataList.get(position);

		View view = convertView;

		int itemType = getItemViewType(position);

		Object viewHolder = null;

		// Only new rows build a holder. A recycled row comes from the same view type, so the
		// holder casts below match.
		if (null == view)
		{
			view = createItemView(itemType, parent);
			viewHolder = createViewHolder(itemType, view);
			view.setTag(viewHolder);
		}
		else
		{
			viewHolder = view.getTag();
		}

		// Text, need-join and mail rows share the session_item layout and ColumnTextViewHolder.
		if (itemType == COLUMN_ITEM_TYPE_TEXT || itemType == COLUMN_ITEM_TYPE_NEED_JOIN_CORP || itemType == COLUMN_ITEM_TYPE_MAIL)
		{
			ColumnTextViewHolder textViewHodler = (ColumnTextViewHolder) viewHolder;

			textViewHodler.appInfo = appInfo;
			
			textViewHodler.logoImageView.setLogoRoundedViewNoPush(false);
			
			final int aType = appInfo.getaType();
			if (aType == COLUMN_NEW_VERSION)
			{
				textViewHodler.logoImageView.setLogoRoundedViewImageByResId(R.drawable.ic_launcher); 

				// isread 0 puts the new label on the logo. Any other value clears the badge to 0.
				// The same rule is repeated for every row kind below.
				if (appInfo.getIsread() == 0)
				{
					textViewHodler.logoImageView.setLogoRoundedViewMsgCount(mContext.getString(R.string.msg_new));
				}
				else
				{
					textViewHodler.logoImageView.setLogoRoundedViewMsgCount(0);
				}

				textViewHodler.mainTitleTextView.setText(R.string.msg_sys_update);	
				textViewHodler.subTitleTextView.setText(appInfo.getContent());
				textViewHodler.timeTextView.setText(Tools.getFriendlyTimeStr(appInfo.getSendtime(), 1));
			}
			else
			{
				Gson gson = ProviderFactory.getGson();
				// Content is PostInfo JSON. A null guid matches neither marker below.
				AppGetResponse.PostInfo postInfo = gson.fromJson(appInfo.getContent(), AppGetResponse.PostInfo.class);
	
				// A guid of -1 and a guid of -2 each get a fixed icon. Every other guid picks the
				// logo from the corp id and the sender.
				if ("-1".equals(appInfo.getGuid()))
				{
					textViewHodler.logoImageView.setLogoRoundedViewImageByResId(R.drawable.ic_need_join); 
					textViewHodler.mainTitleTextView.setText(postInfo.getTitle());
					textViewHodler.subTitleTextView.setText(postInfo.getContext());
				}
				else if("-2".equals(appInfo.getGuid()))
				{
					textViewHodler.logoImageView.setLogoRoundedViewImageByResId(R.drawable.ic_launcher);
					textViewHodler.mainTitleTextView.setText(mContext.getString(R.string.msg_sys_update));
					textViewHodler.subTitleTextView.setText(postInfo.getContext());
				}
				else
				{
					// The corp id is trimmed and parsed, so " 0 " gives 0 and the launcher icon.
					// Mail rows also take the launcher icon. A non-numeric corp id throws
					// NumberFormatException.
					if (Long.valueOf(appInfo.getCorpId().trim()) == 0 || itemType == COLUMN_ITEM_TYPE_MAIL)
					{
						textViewHodler.logoImageView.setLogoRoundedViewImageByResId(R.drawable.ic_launcher);
						textViewHodler.mainTitleTextView.setText(postInfo.getTitle());
					}
					else
					{
						// A sender of "0" shows the launcher icon. Any other sender shows its
						// corp's logo URL, with ic_corp as fallback, or the launcher icon if the
						// corp is not in corpMap.
						if (!appInfo.getSender().equals("0"))
						{
							Corp tCorp = corpMap != null ? corpMap.get(appInfo.getCorpId()) : null;
							if (tCorp != null)
							{
								String logoUrl = tCorp.getLogo();

								textViewHodler.logoImageView.setLogoRoundedViewImageByUrl(logoUrl, R.drawable.ic_corp); 
								textViewHodler.mainTitleTextView.setText(postInfo.getTitle());
								
							}
							else
							{
								textViewHodler.logoImageView.setLogoRoundedViewImageByResId(R.drawable.ic_launcher);
								textViewHodler.mainTitleTextView.setText(postInfo.getTitle());
							}
						}
						else
						{
							textViewHodler.logoImageView.setLogoRoundedViewImageByResId(R.drawable.ic_launcher); 
							textViewHodler.mainTitleTextView.setText(postInfo.getTitle());
						}
					}

					// The subtitle is set the same way whichever logo branch ran.
					textViewHodler.subTitleTextView.setText(postInfo.getContext());
					
				}

				textViewHodler.timeTextView.setText(Tools.getFriendlyTimeStr(appInfo.getSendtime(), 1));
				if (appInfo.getIsread() == 0)
				{
					textViewHodler.logoImageView.setLogoRoundedViewMsgCount(mContext.getString(R.string.msg_new));
				}
				else
				{
					textViewHodler.logoImageView.setLogoRoundedViewMsgCount(0);
				}
			}
		}

		// A separate if rather than else: image rows never enter the text block above, so only
		// this block binds them.
		if (itemType == COLUMN_ITEM_TYPE_IMAGE)
		{
			final ColumnImageViewHolder imageViewHolder = (ColumnImageViewHolder) viewHolder;

			imageViewHolder.appInfo = appInfo;
			// Same logo rule as text rows, but without the corp id 0 check.
			if (appInfo.getSender().equals("0"))
			{
				imageViewHolder.logoImageView.setLogoRoundedViewImageByResId(R.drawable.ic_launcher); 
			}
			else
			{
				Corp tCorp = corpMap != null ? corpMap.get(appInfo.getCorpId()) : null;
				if (tCorp != null)
				{
					String logoUrl = tCorp.getLogo();
					imageViewHolder.logoImageView.setLogoRoundedViewImageByUrl(logoUrl, R.drawable.ic_corp); 	
				}
				else
				{
					imageViewHolder.logoImageView.setLogoRoundedViewImageByResId(R.drawable.ic_launcher); 
				}
			}

			Gson gson = ProviderFactory.getGson();
			AppGetResponse.PublishInfo publishInfo = gson.fromJson(appInfo.getContent(), AppGetResponse.PublishInfo.class);

			imageViewHolder.mainTitleTextView.setText(publishInfo.getTitle());
			imageViewHolder.subTitleTextView.setText(publishInfo.getContext());
			imageViewHolder.timeTextView.setText(Tools.getFriendlyTimeStr(appInfo.getSendtime(), 1));
			if (appInfo.getIsread() == 0)
			{
				imageViewHolder.logoImageView.setLogoRoundedViewMsgCount(mContext.getString(R.string.msg_new));
			}
			else
			{
				imageViewHolder.logoImageView.setLogoRoundedViewMsgCount(0);
			}

			int index = publishInfo.getImg().lastIndexOf("/");

			String imgnameStr = publishInfo.getImg().substring(index + 1).replace(".jpg", "qivI");
			String publishImagePath = Tools.getPublishPath(imgnameStr);
			String realpath = Tools.getRealFilepath(publishInfo.getImg(), publishImagePath);

			// The final holder is captured so the callbacks reach this row's progress bar. It is
			// shown when loading starts and hidden on failure, completion or cancel.
			imageLoader.displayImage(realpath, imageViewHolder.mainImageView, mainImageOptions, new SimpleImageLoadingListener()
			{

				@Override
				public void onLoadingStarted(String imageUri, View view)
				{
					imageViewHolder.mainProgressBar.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason)
				{
					imageViewHolder.mainProgressBar.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
				{
					imageViewHolder.mainProgressBar.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view)
				{
					imageViewHolder.mainProgressBar.setVisibility(View.GONE);
				}
			});

		}

		return view;
	}

	private View createItemView(int itemType, ViewGroup parent)
	{
		// getItemViewType only returns the four codes, and each of them gets a layout here.
		View view = null;
		LayoutInflater inflater = LayoutInflater.from(mContext);

		if (itemType == COLUMN_ITEM_TYPE_TEXT || itemType == COLUMN_ITEM_TYPE_NEED_JOIN_CORP || itemType == COLUMN_ITEM_TYPE_MAIL)
		{
			view = inflater.inflate(R.layout.session_item, parent, false);
		}

		if (itemType == COLUMN_ITEM_TYPE_IMAGE)
		{
			view = inflater.inflate(R.layout.column_item_with_image, parent, false);
		}

		return view;
	}

	/**
	 * Finds the child views once per inflated row. The holder class must match the layout that
	 * createItemView chose for the same type, or the casts in getView fail.
	 */
	private Object createViewHolder(int itemType, View curView)
	{
		Object viewHolder = null;

		if (itemType == COLUMN_ITEM_TYPE_TEXT || itemType == COLUMN_ITEM_TYPE_NEED_JOIN_CORP || itemType == COLUMN_ITEM_TYPE_MAIL)
		{
			ColumnTextViewHolder mViewHolder = new ColumnTextViewHolder();
			mViewHolder.logoImageView = (RoundedLogoView) curView.findViewById(R.id.SessionImageView);
			mViewHolder.mainTitleTextView = (TextView) curView.findViewById(R.id.sessionTitleTextView);
			mViewHolder.subTitleTextView = (TextView) curView.findViewById(R.id.sessionContentTextView);
			mViewHolder.timeTextView = (TextView) curView.findViewById(R.id.sessionTimeTextView);
			viewHolder = mViewHolder;

		}

		if (itemType == COLUMN_ITEM_TYPE_IMAGE)
		{
			ColumnImageViewHolder mViewHolder = new ColumnImageViewHolder();

			mViewHolder.logoImageView = (RoundedLogoView) curView.findViewById(R.id.corpLogoImageView);
			mViewHolder.mainTitleTextView = (TextView) curView.findViewById(R.id.mainTitleTextView);
			mViewHolder.subTitleTextView = (TextView) curView.findViewById(R.id.subTitleTextView);
			mViewHolder.timeTextView = (TextView) curView.findViewById(R.id.timeTextView);
			mViewHolder.mainImageView = (ImageView) curView.findViewById(R.id.columnImageView);
			mViewHolder.mainProgressBar = (ProgressBar) curView.findViewById(R.id.columnProgressBar);
			viewHolder = mViewHolder;

		}

		return viewHolder;
	}

}
