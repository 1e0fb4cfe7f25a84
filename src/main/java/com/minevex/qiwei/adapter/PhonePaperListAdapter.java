/*
 * Shows a list of advertisement entries as section header rows and info rows, choosing the kind
 * from each entry's section type. getView inflates the matching layout when no recycled row is
 * given, caches the looked-up child views in a holder stored in the row's tag, and then binds an
 * Advertisement. Headers show a draft icon and label for ad type 1. Info rows load the cover
 * through the shared ImageLoader, fill the title and abstract, and paint a state badge. Section
 * headers are reported as disabled so that only info rows respond to clicks, and updateDatas swaps
 * in a new list and redraws.
 */
package com.minevex.qiwei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.activity.ClientMarketActivity;
import com.minevex.qiwei.database.advertisement.Advertisement;
import com.minevex.qiwei.widget.RoundedImageView;
import com.minevex.qiwei.widget.TextAwesome;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PhonePaperListAdapter extends ArrayAdapter<ClientMarketActivity.AdvertisementData> {
	/**
	 * These type values double as the indices ListView requires from getItemViewType, so they must
	 * stay in the range 0 to PHONE_PAPER_TYPE_COUNT minus one.
	 */
	public final static int PHONE_PAPER_TYPE_SECTION = 0;
	public final static int PHONE_PAPER_TYPE_INFO = 1;
	public final static int PHONE_PAPER_TYPE_COUNT = 2;
	private LayoutInflater layoutInflater;
    /**
     * Read by getCount and getItem instead of the superclass's list; after updateDatas it may
     * point at a different list than the one given to the superclass.
     */
    private List<ClientMarketActivity.AdvertisementData> datas;
    /**
     * Kept for looking up label strings and colours while binding.
     */
    private Context curcontext;
    ImageLoader imageLoader;
	
	public PhonePaperListAdapter(Context context, int textViewResourceId, List<ClientMarketActivity.AdvertisementData> objects) {
		super(context, textViewResourceId, objects);
		this.layoutInflater = LayoutInflater.from(context);
		imageLoader = ProviderFactory.getImageLoader();
		datas = objects;
		curcontext = context;
	}
		
	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public ClientMarketActivity.AdvertisementData getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}

	@Override
	public int getViewTypeCount() {
		return PHONE_PAPER_TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		
		ClientMarketActivity.AdvertisementData advertisementData = getItem(position);
		
		// getSectionType must return one of the two PHONE_PAPER_TYPE constants, since the value
		// both selects the layout and indexes the recycle pool.
		return advertisementData.getSectionType();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		
		int type = getItemViewType(position);

		// A recycled row is only offered for the same view type, so it already has the right
		// layout and, after its first bind, a matching holder in its tag.
		if(convertView == null) {
			if(type == PHONE_PAPER_TYPE_SECTION) {
				view = createSectionView(position, parent);
			}else if(type == PHONE_PAPER_TYPE_INFO){
				view = createInfoView(position, parent);
			}
		} else {
			view = convertView;
		}	
		
	    ClientMarketActivity.AdvertisementData advertisementData = getItem(position);		
	       
        if(type == PHONE_PAPER_TYPE_SECTION){
	    	SectionViewHolder advViewHolder=(SectionViewHolder)view.getTag(); 			
			 
			 if ( advViewHolder == null ){ 
				advViewHolder = new SectionViewHolder(); 
				advViewHolder.sectionIconTextView = (TextAwesome) view.findViewById(R.id.section_state_icon); 
				advViewHolder.sectionLabelTextView = (TextView) view.findViewById(R.id.section_state_label); 
				advViewHolder.sendTimeTextView = (TextView) view.findViewById(R.id.section_send_time); 
			} 
			 
		    Advertisement advT = advertisementData.getData();
			 
			// An icon of 0 means none was chosen; only ad type 1 sets one, so any other ad type
			// ends with a blank icon and an empty label.
			int iconFont = 0;
			String sectionlabel = "";
			// ad type 1: draft
			if (advT.getAdType() == 1) {
				 iconFont = R.string.icon_phone_paper_dropbox;
				 sectionlabel = curcontext.getResources().getString(R.string.phone_paper_draft); 			
				 advViewHolder.sendTimeTextView.setVisibility(View.GONE);
            }   
			// setText(int) looks the value up as a string resource, so 0 cannot be passed and an
			// empty string clears the icon instead.
			if (iconFont != 0) {
				advViewHolder.sectionIconTextView.setText(iconFont);
			} else {
				advViewHolder.sectionIconTextView.setText("");
			}
			advViewHolder.sectionLabelTextView.setText(sectionlabel);
			advViewHolder.data = advT; 		
			view.setTag(advViewHolder); 				
		}else if(type == PHONE_PAPER_TYPE_INFO){
			PhonePaperViewHolder phonepaperViewHolder=(PhonePaperViewHolder)view.getTag(); 			
			 
			 if ( phonepaperViewHolder == null ){ 
				 phonepaperViewHolder = new PhonePaperViewHolder(); 
				 phonepaperViewHolder.coverImg = (RoundedImageView) view.findViewById(R.id.phone_paper_CoverImageView);						 
				 phonepaperViewHolder.titleTextView = (TextView) view.findViewById(R.id.phone_paper_title);	
				 phonepaperViewHolder.contentTextView = (TextView) view.findViewById(R.id.phone_paper_abstract);
				 phonepaperViewHolder.sendTimeTextView = (TextView) view.findViewById(R.id.phone_paper_sendTime);
				 phonepaperViewHolder.statusFrame = (RelativeLayout) view.findViewById(R.id.phone_paper_status_frame);
				 phonepaperViewHolder.stateIcon = (TextAwesome)view.findViewById(R.id.state_icon);
				 phonepaperViewHolder.stateText = (TextView)view.findViewById(R.id.state_text);
			} 
			 
			 Advertisement advT = advertisementData.getData();	
			 // The ImageLoader fills the cover view asynchronously, using the shared select-image
			 // display options.
			 imageLoader.displayImage(advT.getCover(), phonepaperViewHolder.coverImg, ProviderFactory.getImageSelectOptions());			
		
			 phonepaperViewHolder.titleTextView.setText(advT.getTitle());
			 
			// Whitespace-only text counts as empty: for example, a text of two spaces trims to
			// length 0 and the abstract is hidden, while any visible text shows it again, which
			// also undoes a hide left on a recycled row.
			if(advT.getText().trim().length() <= 0){
				phonepaperViewHolder.contentTextView.setVisibility(View.GONE);
			}
			else{
			    phonepaperViewHolder.contentTextView.setVisibility(View.VISIBLE);
				phonepaperViewHolder.contentTextView.setText(advT.getText());
			}
			
			// Info rows never show the send time.
			phonepaperViewHolder.sendTimeTextView.setVisibility(View.GONE);
			
			// Blue is reset first because a recycled row may still carry the green, red or orange
			// colour of an earlier state; states 2, 1 and 3 override it below, and state 0 keeps
			// it.
			phonepaperViewHolder.stateText.setTextColor(curcontext.getResources().getColor(R.color.advertisment_blue_color));	
			// Only ad type 1 gets a state badge, and each known state picks a label, a badge
			// background, a text colour and an icon background. A state outside 0 to 3 leaves the
			// label empty but still sets the checking icon.
			if (advT.getAdType() == 1) {
				String sectionlabel = ""; 
				int sectionIconTextView = R.string.icon_phone_paper_checking;
				if(advT.getState() == 0){
					sectionlabel = "     " + curcontext.getResources().getString(R.string.phone_paper_no_audit) + "  ";
                    phonepaperViewHolder.stateText.setBackgroundResource(R.drawable.bg_paper_state_round_blue_rectangle);
                    phonepaperViewHolder.stateIcon.setBackgroundResource(R.drawable.bg_workflow_statistics2);
				}
				else if(advT.getState() == 2){
					sectionlabel = "     " + curcontext.getResources().getString(R.string.phone_paper_auditor_agree) + "  ";
                    phonepaperViewHolder.stateText.setBackgroundResource(R.drawable.bg_advertisement_state_round_green_rectangle);		
                    phonepaperViewHolder.stateText.setTextColor(curcontext.getResources().getColor(R.color.advertisment_release_color));	
                    phonepaperViewHolder.stateIcon.setBackgroundResource(R.drawable.bg_advertisement_release);
				}
				else if(advT.getState()  == 1){
					sectionlabel = "     " + curcontext.getResources().getString(R.string.phone_paper_auditor_disagree) + "  "; 		
                    phonepaperViewHolder.stateText.setBackgroundResource(R.drawable.bg_paper_state_round_red_rectangle);		
                    phonepaperViewHolder.stateText.setTextColor(curcontext.getResources().getColor(R.color.advertisment_reject_color));
                    phonepaperViewHolder.stateIcon.setBackgroundResource(R.drawable.bg_red_icon);
				}
				else if(advT.getState() == 3){
					sectionlabel = "     " +  curcontext.getResources().getString(R.string.phone_paper_operate_auditaccept) + "  ";
                    phonepaperViewHolder.stateText.setBackgroundResource(R.drawable.bg_advertisement_state_round_orange_rectangle);		
                    phonepaperViewHolder.stateText.setTextColor(curcontext.getResources().getColor(R.color.advertisment_finalize_color));
                    phonepaperViewHolder.stateIcon.setBackgroundResource(R.drawable.bg_advertisement_finalize);
				}	
				phonepaperViewHolder.stateIcon.setText(sectionIconTextView);
				phonepaperViewHolder.stateText.setText(sectionlabel);	
            } else {
				// Other ad types show no badge: the text is cleared and setBackgroundResource(0)
				// removes both backgrounds, so nothing from a previous bind remains.
				phonepaperViewHolder.stateIcon.setText("");
				phonepaperViewHolder.stateText.setText("");
				phonepaperViewHolder.stateIcon.setBackgroundResource(0);
				phonepaperViewHolder.stateText.setBackgroundResource(0);
            }

			phonepaperViewHolder.data = advT; 					
			view.setTag(phonepaperViewHolder); 		
	  }
 	
		return view;
		
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the ListView ask isEnabled for each row, which is how section
		// headers become unclickable and unselectable.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) != PHONE_PAPER_TYPE_SECTION;
	}

	private View createSectionView(int pos, ViewGroup parent) {
		return layoutInflater.inflate(R.layout.phone_paper_section, parent, false);
	}
	
	private View createInfoView(int pos, ViewGroup parent) {
		return layoutInflater.inflate(R.layout.phone_paper_item, parent, false);
	}
	
    /**
     * Empties the list the adapter currently holds (on the first call, the one the constructor
     * received, which the superclass also holds) and then adopts the caller's list by reference.
     * Because getCount and getItem read datas, the rows follow the new list once
     * notifyDataSetChanged triggers a rebind.
     */
    public void updateDatas(List<ClientMarketActivity.AdvertisementData> datas){
    	this.datas.clear();
    	
    	this.datas = datas;
    	
    	notifyDataSetChanged(); 
    }
    
	/**
	 * Each holder's data field keeps the Advertisement last bound to the row, so it can be read
	 * back from the row's tag.
	 */
	public static class SectionViewHolder {
		TextAwesome sectionIconTextView;
		TextView sectionLabelTextView;
		TextView sendTimeTextView;
		public Advertisement data;
	}
	
	public static class PhonePaperViewHolder {
		RoundedImageView coverImg;
		TextView titleTextView;
		TextView contentTextView;
		TextView sendTimeTextView;
        RelativeLayout statusFrame;
        TextAwesome stateIcon;
        TextView stateText;
		public Advertisement data;
	}


}
