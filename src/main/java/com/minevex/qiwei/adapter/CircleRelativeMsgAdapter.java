/*
 * Binds a list of circle notification models to two row layouts picked by each model's type: a
 * content row and a load-more row. For a content row it looks up the sender in the contact store
 * for the current corp and renders either the comment text or a praise icon, plus a relative time.
 * It also loads the related post from the circle store and shows a preview: a vote icon, the
 * post's first image, a short text snippet, or nothing. The list given to the constructor is kept
 * as newMsgModels. The overridden mutators change that list directly and then notify the list view
 * to redraw.
 */
package com.minevex.qiwei.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.activity.CircleRelativeMsgActivity;
import com.minevex.qiwei.adapter.models.CircleMessageModel;
import com.minevex.qiwei.database.Circle.CircleMessage;
import com.minevex.qiwei.database.Circle.CircleMessageContent;
import com.minevex.qiwei.database.Circle.CircleNewMsgTip;
import com.minevex.qiwei.database.CircleAO;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.database.contact.Staff;
import com.minevex.qiwei.utils.ParseMsgUtil;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.RoundedLogoView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CircleRelativeMsgAdapter extends ArrayAdapter<CircleRelativeMsgActivity.RelativeMsgModel>
{
	/**
	 * Type codes returned by getItemViewType, which the ListView uses to recycle rows per layout.
	 * RELATIVE_MSG_TYPE_COUNT is what getViewTypeCount reports, so every code must stay below it.
	 */
	public static final int RELATIVE_MSG_TYPE_CONTENT = 0;
	public static final int RELATIVE_MSG_TYPE_LOADMORE = 1;
	public static final int RELATIVE_MSG_TYPE_COUNT = 2;
	
	
	private Context curContext;
	private List<CircleRelativeMsgActivity.RelativeMsgModel> newMsgModels;
	/**
	 * Supplies the corp id for sender lookups in getView, so it must be non-null whenever a
	 * content row is bound.
	 */
	private Corp currentCorp = null;
	private LayoutInflater layoutInflater;
	ImageLoader imageLoader;
	
	
	public static class CircleNewMsgTipViewHolder
	{
		RoundedLogoView senderImageView;
		TextView senderContent;
		TextView senderName;
		ImageView postImageView;
		TextView  postTextView;
		TextView  timeTextView;
		public CircleNewMsgTip msgtip;
	}
	
	public static class LoadMoreDataHolder
	{
		LinearLayout container;
		public CircleNewMsgTip msgtip;
	}
	
	public CircleRelativeMsgAdapter(Context context, int textViewResourceId, Corp currentCorp,List<CircleRelativeMsgActivity.RelativeMsgModel> objects)
	{
		super(context, textViewResourceId, objects);
		curContext = context;
		this.newMsgModels = objects;
		this.currentCorp = currentCorp;
		layoutInflater = LayoutInflater.from(context);
		imageLoader = ProviderFactory.getImageLoader();
	}
	
	@Override
	public int getItemViewType(int position)
    {
        // A position past the end falls back to the content type instead of reading the list. For
        // example, with 5 models, position 5 yields RELATIVE_MSG_TYPE_CONTENT.
        return (position < getCount()) ? getItem(position).getModelType() : RELATIVE_MSG_TYPE_CONTENT;
    }
	
	@Override
    public int getViewTypeCount()
    {
        return RELATIVE_MSG_TYPE_COUNT;
    }
	
	@Override
	public int getCount()
	{
		return newMsgModels.size();
	}
	
	@Override
	public CircleRelativeMsgActivity.RelativeMsgModel getItem(int position)
	{
		return newMsgModels.get(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = null;
		final int type = getItemViewType(position);
		// A row is inflated only when nothing can be recycled. A recycled convertView has the same
		// view type, so its tag holds the matching holder class.
		if (null == convertView)
		{
			if (type == RELATIVE_MSG_TYPE_CONTENT)
			{
				view = layoutInflater.inflate(R.layout.circle_relative_msg_item, parent, false);
		    }
			else if (type == RELATIVE_MSG_TYPE_LOADMORE)
			{
				view = layoutInflater.inflate(R.layout.load_more_data, parent, false);
		    }
			
		}
		else
		{
			view = convertView;
		}
		
		if(type == RELATIVE_MSG_TYPE_LOADMORE)
		{
			LoadMoreDataHolder viewHolder = (LoadMoreDataHolder) view.getTag();

			// A new row gets a holder and its child views are looked up once. Later binds of a
			// recycled row reuse the holder stored in the tag.
			if (viewHolder == null)
			{
				viewHolder = new LoadMoreDataHolder();
				viewHolder.container = (LinearLayout) view.findViewById(R.id.showMoreMsg);
			}
			

			// The load-more row only records its tip and binds no text.
			CircleNewMsgTip newMsgTip = getItem(position).getCircleNewMsgTip();
			viewHolder.msgtip = newMsgTip;
			view.setTag(viewHolder);
		}
		else
		{
			CircleNewMsgTipViewHolder viewHolder = (CircleNewMsgTipViewHolder) view.getTag();

			if (viewHolder == null)
			{
				viewHolder = new CircleNewMsgTipViewHolder();
				viewHolder.senderImageView = (RoundedLogoView) view.findViewById(R.id.staffImageView);
				viewHolder.postImageView = (ImageView) view.findViewById(R.id.postImageView);
				viewHolder.postTextView  = (TextView) view.findViewById(R.id.postContentTextView);
				viewHolder.senderName = (TextView) view.findViewById(R.id.circleUserName);
				viewHolder.senderContent = (TextView) view.findViewById(R.id.commentTextView);
				viewHolder.timeTextView = (TextView) view.findViewById(R.id.timeTextView);
			}
		

			CircleNewMsgTip newMsgTip = getItem(position).getCircleNewMsgTip();
			viewHolder.msgtip = newMsgTip;

			// Each bind runs a contact lookup on the shared connection. A null staff shows the
			// anonymous label, and setStaffLogoView still receives that null.
			ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
			Staff senderInf = contactAO.getSingleStaff(this.currentCorp.getCorpId(), viewHolder.msgtip.getSenderId());
			
			if (null != senderInf)
				viewHolder.senderName.setText(senderInf.getName());
			else
				viewHolder.senderName.setText("[佚名]");
		
			Tools.setStaffLogoView(senderInf, viewHolder.senderImageView);
		

			// Tip type 0 is parsed into styled spans. Any other tip type shows the praise icon
			// instead of text.
			if(newMsgTip.getType() == 0)
			{
				SpannableStringBuilder ssb = ParseMsgUtil.convetToHtml(newMsgTip.getContent(), getContext());
				viewHolder.senderContent.setText(ssb);
			}
			else
			{
				// a single placeholder character replaced by the praise icon
				String praiseNames = "a";
				SpannableStringBuilder ssb = new SpannableStringBuilder(praiseNames);  
                ImageSpan imagSpan = new ImageSpan(curContext, R.drawable.ic_praise);  
                // The span covers index 0 to 1, exactly the one placeholder character.
                ssb.setSpan(imagSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);  
                viewHolder.senderContent.setText(ssb);
			}
			long circleCreatetimestamp = viewHolder.msgtip.getTimestamp();
			viewHolder.timeTextView.setText(Tools.getFriendlyTimeStr(circleCreatetimestamp, 2));

			CircleAO circleAO = new CircleAO(ProviderFactory.getConn());
			// The post the tip refers to is loaded by its post id. Its type and content decide the
			// preview below.
			CircleMessageModel msgModel = circleAO.getCircleMsgModel(viewHolder.msgtip.getPostId());
			
			CircleMessage circleMsg = msgModel.getCircleMessage();
						
			// type 3 is a vote post
			if(circleMsg.getType() == 3)
			{
				viewHolder.postTextView.setVisibility(View.GONE);
				viewHolder.postImageView.setVisibility(View.VISIBLE);
				viewHolder.postImageView.setImageResource(R.drawable.ic_circle_vote);
			}
			else
			{
				Gson gson = ProviderFactory.getGson();
				// Non-vote post content is JSON. A null parse result hides both preview views.
				CircleMessageContent circleMessageContent  = gson.fromJson(circleMsg.getContent(),CircleMessageContent.class);
				
				if(circleMessageContent == null)
				{
					viewHolder.postTextView.setVisibility(View.GONE);
					viewHolder.postImageView.setVisibility(View.GONE);
				}
				else if(circleMessageContent.getImages() != null && circleMessageContent.getImages().size() > 0)
				{
					viewHolder.postTextView.setVisibility(View.GONE);
					viewHolder.postImageView.setVisibility(View.VISIBLE);
					String imgpath = circleMessageContent.getImages().get(0);
	
					if(imgpath.startsWith("http://") || imgpath.startsWith("https://"))
					{
						imageLoader.displayImage(imgpath.replace(".jpg", ".thumb.jpg").replace(".png", ".thumb.png"), viewHolder.postImageView, ProviderFactory.getImageSelectOptions());
					}
					else
					{
						imageLoader.displayImage(imgpath, viewHolder.postImageView, ProviderFactory.getImageSelectOptions());
					}
				}
				else if(circleMessageContent.getText() != null &&
						(!circleMessageContent.getText().trim().equals("")))
				{
					viewHolder.postTextView.setVisibility(View.VISIBLE);
					viewHolder.postImageView.setVisibility(View.GONE);
					String previewText = null;
					// Text longer than 20 characters is cut to its first 20; a 25-character post
					// shows characters 0 to 19. Whitespace-only text never reaches here, because
					// the trim check sends it to the last branch, which hides both views.
					if(circleMessageContent.getText().length() > 20)
					{
						previewText = circleMessageContent.getText().substring(0, 20);
					}
					else
					{
						previewText = circleMessageContent.getText();
					}
					SpannableStringBuilder ssb = ParseMsgUtil.convetToHtml(previewText, getContext());
					viewHolder.postTextView.setText(ssb);
				}
				else
				{
					viewHolder.postTextView.setVisibility(View.GONE);
					viewHolder.postImageView.setVisibility(View.GONE);
				}
			}
			
			
			
			// The holder is stored on every bind, so a new row keeps it for later recycling.
			view.setTag(viewHolder);
		}
		
		return view;
	}
	
	/**
	 * Appends to the list that getCount and getItem read, then redraws.
	 */
	public void addAll(List<CircleRelativeMsgActivity.RelativeMsgModel> models)
	{
		newMsgModels.addAll(models);
		notifyDataSetChanged();
	}
	
	/**
	 * Empties the current list, then points the adapter at the given list. It invalidates rather
	 * than just notifying, so the ListView rebuilds its rows; after this, getCount and getItem
	 * read the new list.
	 */
	public void update(List<CircleRelativeMsgActivity.RelativeMsgModel> models)
	{
		newMsgModels.clear();
		newMsgModels= models;
		notifyDataSetInvalidated();
	}
	
	/**
	 * add, clear, insert and remove all act on newMsgModels, the list getCount and getItem read,
	 * and each notifies the ListView afterwards.
	 */
	@Override
	public void add(CircleRelativeMsgActivity.RelativeMsgModel object)
	{
		newMsgModels.add(object);
		notifyDataSetChanged();
	}
	
	@Override
	public void clear()
	{
		newMsgModels.clear();
		notifyDataSetChanged();
	}
	
	@Override
	public void insert(CircleRelativeMsgActivity.RelativeMsgModel object, int index)
	{
		newMsgModels.add(index, object);
		notifyDataSetChanged();
	}
	
	@Override
	public void remove(CircleRelativeMsgActivity.RelativeMsgModel object)
	{
		newMsgModels.remove(object);
		notifyDataSetChanged();
	}
	
}
