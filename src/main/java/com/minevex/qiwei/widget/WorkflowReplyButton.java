/*
 * A clickable compound button, centered and vertical, with an icon text view above a title, both
 * inflated from the reply button layout. The constructor fills them from "icon" and "title" string
 * resources set as plain XML attributes. Setters then change the icon text, title, colors, title
 * text size in sp and icon visibility.
 */
package com.minevex.qiwei.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minevex.qiwei.R;

public class WorkflowReplyButton extends LinearLayout {
    private TextAwesome iconTextView;
    private TextView titleTextView;

    /**
     * Built only from XML, since no other constructor exists, so attrs must be non-null. A null
     * namespace means plain attribute names, and a result of 0 means none was set.
     */
    public WorkflowReplyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.VERTICAL);
        setClickable(true);
        LayoutInflater inflater;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        makeLayout(inflater);

        iconTextView = (TextAwesome) findViewById(R.id.optionIconTextView);
        titleTextView = (TextView) findViewById(R.id.optionTitleTextView);

        int resId = attrs.getAttributeResourceValue(null, "icon", 0);
        if (resId > 0) {
            iconTextView.setText(resId);
        }

        resId = attrs.getAttributeResourceValue(null, "title", 0);
        if (resId > 0) {
            titleTextView.setText(resId);
        }

    }

    /**
     * Called from the constructor before subclass fields exist. A replacement layout must still
     * contain optionIconTextView and optionTitleTextView.
     */
    protected void makeLayout(LayoutInflater inflater){
        inflater.inflate(R.layout.workflow_reply_button, this);
    }

    public void setIcon(String text) {
        iconTextView.setText(text);
        // Only an icon that is not INVISIBLE is forced visible, so an icon made GONE by HideIcon
        // reappears when new text is set.
        if (iconTextView.getVisibility() != View.INVISIBLE) {
            iconTextView.setVisibility(View.VISIBLE);
        }
    }

    public void setTitle(String text) {
        titleTextView.setText(text);
    }

    public void HideIcon() {
        iconTextView.setVisibility(View.GONE);
    }
    public void showIcon(){
        iconTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Applies one color to both icon and title; setIconColor and setTitleTextColor set them
     * separately.
     */
    public void setTextColor(int color) {
        iconTextView.setTextColor(color);
        titleTextView.setTextColor(color);
    }

    public void setTitleTextSize(int textSize){
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    public void setBgColor(int color) {
        setBackgroundColor(color);
    }

    public void setIconColor(int color) {iconTextView.setTextColor(color);}

    public void setTitleTextColor(int color) {titleTextView.setTextColor(color);}
}
