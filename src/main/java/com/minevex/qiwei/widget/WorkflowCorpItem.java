/*
 * Shows one corporation as a tile with a logo, a short name wrapped into lines of four characters,
 * a selected mark and a new-notify badge. setWorkflowCorpItem must run first, because
 * updateSelectCorp and getCurrentCorp read the corp it stores. A corp id of "-1" shows a fixed
 * all-contacts drawable instead of loading the logo through the shared image loader. The selected
 * mark shows only when the selection has the same corp id, and is otherwise made INVISIBLE, so it
 * still takes its space.
 */
package com.minevex.qiwei.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.database.contact.Corp;
import com.nostra13.universalimageloader.core.ImageLoader;

public class WorkflowCorpItem extends LinearLayout{

	private RoundedImageView corpLogoImageView;
	private TextView corpNameTextView;
    private TextView corpNewNotify, corpSelected;
	
	private ImageLoader imageLoader;
	
	private Corp currentCorp, selectCorp;
	
	public WorkflowCorpItem(Context context) {
		super(context);
		Init(context);
	}
	
	public WorkflowCorpItem(Context context, AttributeSet attrs){
        super(context,attrs);
		Init(context);
    }
	
	
	private void Init(Context context){
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.circle_corp_item_view, this);
		
		corpLogoImageView = (RoundedImageView)findViewById(R.id.circle_corp_icon);
		corpNameTextView = (TextView)findViewById(R.id.circle_corp_name);
        corpNewNotify = (TextView)findViewById(R.id.circle_corp_new_notify);
        corpSelected = (TextView)findViewById(R.id.circle_corp_selected);
        // The notify badge starts GONE, and only setCorpNewNotifyVisible shows it.
        corpNewNotify.setVisibility(GONE);

		imageLoader = ProviderFactory.getImageLoader();
	}
	
	public void setWorkflowCorpItem(Corp corp, Corp selectCorp){
		this.currentCorp = corp;
        this.selectCorp = selectCorp;
		String logoUrl = currentCorp.getLogo();
		if(currentCorp.getCorpId().equals("-1")){
            corpLogoImageView.setImageResource(R.drawable.all_contact);
        }else {
            imageLoader.displayImage(logoUrl, corpLogoImageView, ProviderFactory.getCorpLogoOptions());
        }

		// wrap the short name every 4 characters
		String corpName = currentCorp.getShortName();
		StringBuffer tempText = new StringBuffer();
		// Each pass moves four characters out, so "ABCDEFGHIJ" becomes "ABCD\nEFGH\nIJ". A name of
		// exactly eight characters gives "ABCD\nEFGH", because the loop stops once four are left.
		while(corpName.length() > 4){
			tempText.append(corpName.substring(0, 4));
			corpName = corpName.substring(4);
			if (corpName.length() > 0)
				tempText.append("\n");
		}
		tempText.append(corpName);
		corpNameTextView.setText(tempText);
        corpNameTextView.setTextColor(Color.BLACK);

        if(selectCorp != null && currentCorp.getCorpId().equals(selectCorp.getCorpId())){
            corpSelected.setVisibility(VISIBLE);
        }else {
            corpSelected.setVisibility(INVISIBLE);
        }
	}

    public Corp getCurrentCorp(){
        return currentCorp;
    }



    /**
     * Refreshes only the selected mark when the selection changes, without reloading the logo or
     * name.
     */
    public void updateSelectCorp(Corp selectCorp){
        this.selectCorp = selectCorp;
        if(selectCorp != null && currentCorp.getCorpId().equals(selectCorp.getCorpId())){
            corpSelected.setVisibility(VISIBLE);
        }else{
            corpSelected.setVisibility(INVISIBLE);
        }
    }

    public void setCorpNewNotifyVisible(boolean isshow){
        if(isshow){
            corpNewNotify.setVisibility(VISIBLE);
        }else{
            corpNewNotify.setVisibility(GONE);
        }
    }
}
