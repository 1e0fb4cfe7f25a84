/*
 * A horizontal, centred, clickable LinearLayout built from XML that shows an icon and a text
 * label, both taken from unprefixed "icon" and "label" attributes on its tag.
 */
package com.minevex.qiwei.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minevex.qiwei.R;

public class IconButton extends LinearLayout {
	private TextView label;
	private ImageView iconImageView;
	
	public IconButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setGravity(Gravity.CENTER);
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setClickable(true);
		LayoutInflater linflater = (LayoutInflater)
		(context).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		makeLayout(linflater);
		
		iconImageView = (ImageView) findViewById(R.id.iconImageView);
        // The null namespace reads the attribute written without a prefix; it must be a resource
        // reference, and 0 (absent or not a resource) leaves the layout's own image.
        int in = attrs.getAttributeResourceValue(null, "icon", 0);
        if (in > 0) {
        	iconImageView.setImageResource(in);
        }
        
        label = (TextView) findViewById(R.id.textView);
        in = attrs.getAttributeResourceValue(null, "label", 0);
        if (in > 0) {
        	label.setText(in);
        }
	}
	
    /**
     * Subclasses may inflate another layout here, but it must still hold iconImageView and
     * textView, which the constructor looks up next.
     */
    protected void makeLayout(LayoutInflater inflater) {
    	inflater.inflate(R.layout.icon_btn, this);
    }
	
}
