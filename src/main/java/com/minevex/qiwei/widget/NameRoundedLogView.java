/*
 * Shows a rounded avatar with a name, inflated from name_rounded into this LinearLayout.
 * setNameRoundedLogoView fills both parts, either from a logo URL and name or from a Staff record,
 * and delegates the avatar drawing to RoundedLogoView or Tools.
 */
package com.minevex.qiwei.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minevex.qiwei.R;
import com.minevex.qiwei.database.contact.Staff;
import com.minevex.qiwei.utils.Tools;

public class NameRoundedLogView extends LinearLayout{
	private Context mContext;
	private RoundedLogoView nameRoundedLogoView;
	private TextView nameTextView;

	public NameRoundedLogView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public NameRoundedLogView(Context context) {
		super(context);
		init(context);
	}

	private  void init(Context tContext){
		mContext = tContext;
		LayoutInflater.from(mContext).inflate(R.layout.name_rounded, this);
		nameRoundedLogoView = (RoundedLogoView)findViewById(R.id.nameRoundedLogoView);
		nameTextView = (TextView)findViewById(R.id.nameTextView);
	}
	
	public void setNameRoundedLogoView(String logoUrl,String tName){
		if(TextUtils.isEmpty(logoUrl)){
			// With no URL, the avatar is built from the name, using gender 0 and a fixed uid
			// argument.
			nameRoundedLogoView.setLogoRoundedViewByGenderAndUid(tName, 0, "60000022");
		}else{
			String s = logoUrl;
			// URLs already on the host named in this check are used as given. Any other URL is
			// first converted through Tools.getThumbUrl.
			if (logoUrl.indexOf("qiniudn.com") == -1) {
				s = Tools.getThumbUrl(logoUrl);
			}
			nameRoundedLogoView.setLogoRoundedViewImageByUrl(s, R.drawable.default_logo);
		}
		nameTextView.setText(tName);
	}
	
	/**
	 * staff must not be null, since its name is read directly.
	 */
	public void setNameRoundedLogoView(Staff staff){
		Tools.setStaffLogoView(staff, nameRoundedLogoView);
		nameTextView.setText(staff.getName());
	}
}
