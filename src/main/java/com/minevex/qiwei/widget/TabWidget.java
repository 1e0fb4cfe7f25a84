/*
 * Tab-bar item with an icon text, a title and an unread badge. init fills the icon and title from
 * defaults or from XML attributes and starts with the badge hidden. Callers then set the id, the
 * texts, the badge count and the focus colour through the setters.
 */
package com.minevex.qiwei.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minevex.qiwei.R;

public class TabWidget extends LinearLayout {
    private TextAwesome tabTextAwe;
    private TextView tabTextView;
    private TextView unreadTextView;
    private String mTitleString;
    private Context mContext;
    /**
     * An id kept for callers; nothing in this view reads it.
     */
    private int mTabId;


    public TabWidget(Context context) {
        super(context);
        init(context, null);
    }

    public TabWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context tContext, AttributeSet attributeSet) {
        this.mContext = tContext;
        String aweString;
        LayoutInflater.from(mContext).inflate(R.layout.tab_custom_view, this);
        aweString = mContext.getString(R.string.fa_chat_o);
        mTitleString = "";
        // Only inflation from XML passes attributes; index 0 of the TabWidget styleable gives the
        // icon text and index 2 the title, index 1 is not read, and recycle returns the array for
        // reuse.
        if (null != attributeSet) {
            TypedArray a = mContext.obtainStyledAttributes(attributeSet, R.styleable.TabWidget);
            aweString = a.getString(0);
            mTitleString = a.getString(2);
            a.recycle();
        }

        tabTextAwe = (TextAwesome) findViewById(R.id.tabAweText);
        tabTextAwe.setText(aweString);

        tabTextView = (TextView) findViewById(R.id.tab_textview);
        tabTextView.setText(mTitleString);

        unreadTextView = (TextView) findViewById(R.id.tab_unread_textview);
        unreadTextView.setVisibility(View.GONE);
    }

    public void setTabId(int id) {
        mTabId = id;
    }

    public int getTabId() {
        return mTabId;
    }

    /**
     * Replaces both texts; the title is also kept in mTitleString for getTabWidgetTitleText.
     */
    public void setTabWidgetText(String tabString, String titleString) {
        tabTextAwe.setText(tabString);
        mTitleString = titleString;
        tabTextView.setText(mTitleString);
    }

    public String getTabWidgetTitleText() {
        return mTitleString;
    }

    public void setTabWidgetCount(int count) {
        // A negative count hides and clears the badge, 0 shows an empty badge, and a positive
        // count shows the number, e.g. 5 gives "5".
        if (count >= 0) {
            unreadTextView.setVisibility(View.VISIBLE);
            if (count > 0) {
                unreadTextView.setText(count + "");
            } else {
                unreadTextView.setText("");
            }
        } else {
            unreadTextView.setVisibility(View.GONE);
            unreadTextView.setText("");
        }
    }

    public void setTabWidgetState(boolean focus) {
        int textColor;
        // Focus colours the icon and title with enable_corlor, otherwise with disable_corlor.
        if (focus) {
            textColor = mContext.getResources().getColor(R.color.enable_corlor);
            tabTextAwe.setTextColor(textColor);
            tabTextView.setTextColor(textColor);
        } else {
            textColor = mContext.getResources().getColor(R.color.disable_corlor);
            tabTextAwe.setTextColor(textColor);
            tabTextView.setTextColor(textColor);
        }

    }

}
