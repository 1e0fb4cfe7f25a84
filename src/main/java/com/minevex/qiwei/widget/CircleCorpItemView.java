/*
 * Renders one corp tile in a list: a logo loaded through the shared ImageLoader, the short name
 * wrapped at four characters per line, a badge for new activity and a marker for the selected
 * corp. setCircleCorpItemInfo fills all of these from a CircleCorp and the current selection. It
 * must run before updateSelectCorp or getCurrentCorp, which rely on the corp it stores. The badge
 * and colour setters adjust the tile afterwards.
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
import com.minevex.qiwei.adapter.models.CircleCorp;
import com.minevex.qiwei.database.Circle.CircleNewMsgTip;
import com.minevex.qiwei.database.Circle.CircleNewPost;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.database.contact.Staff;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CircleCorpItemView extends LinearLayout {

    private ImageLoader imageLoader;
    private RoundedImageView corpLogoImageView;
    private TextView corpNameTextView;
    private Corp currentCorp;
    private TextView corpNewNotify;
    private TextView corpSelected;
    /**
     * Corp selected in the list, compared by corp id to decide whether the selection marker shows.
     */
    private Corp selectCorp;

    public CircleCorpItemView(Context context) {
        super(context);
        Init(context);
    }

    public CircleCorpItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }

    private void Init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.circle_corp_item_view, this);
        corpLogoImageView = (RoundedImageView) findViewById(R.id.circle_corp_icon);
        corpNameTextView = (TextView) findViewById(R.id.circle_corp_name);
        corpNewNotify = (TextView) findViewById(R.id.circle_corp_new_notify);
        corpSelected = (TextView) findViewById(R.id.circle_corp_selected);
        imageLoader = ProviderFactory.getImageLoader();
    }

    public void setCircleCorpItemInfo(CircleCorp circleCorp, Corp selectCorp) {
        currentCorp = circleCorp.getCorp();
        this.selectCorp = selectCorp;
        String logoUrl = currentCorp.getLogo();
        imageLoader.displayImage(logoUrl, corpLogoImageView, ProviderFactory
                .getCorpLogoOptions());
        String corpName = currentCorp.getShortName();
        StringBuffer tempText = new StringBuffer();
        // Breaks the name into four-character lines, e.g. a 10-character name becomes lines of 4,
        // 4 and 2, and an 8-character name becomes two lines of 4 with no trailing newline; names
        // of 4 characters or fewer stay on one line.
        while (corpName.length() > 4) {
            tempText.append(corpName.substring(0, 4));
            corpName = corpName.substring(4);
            if (corpName.length() > 0) {
                tempText.append("\n");
            }
        }
        tempText.append(corpName);
        corpNameTextView.setText(tempText);
        CircleNewMsgTip newmsgtip = circleCorp.getCircleNewMsgTip();
        CircleNewPost newpost = circleCorp.getCircleNewPost();
        ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
        // The badge is reset first, so state from an earlier call on this view does not carry over
        // when neither check below applies.
        corpNewNotify.setVisibility(GONE);
        corpNewNotify.setText("");
        // A new post only shows an empty badge, and only if its author is found as staff of this
        // corp.
        if (newpost != null) {
            String uid = newpost.getUid();
            Staff staff = contactAO.getSingleStaff(currentCorp.getCorpId(), uid);
            if (staff != null) {
                corpNewNotify.setVisibility(VISIBLE);
            }
        }
        if (newmsgtip != null) {
            // A positive message count is checked after the post, so it takes over and writes the
            // number into the badge.
            if (newmsgtip.getNewMsgCount() > 0) {
                corpNewNotify.setVisibility(VISIBLE);
                corpNewNotify.setText("" + newmsgtip.getNewMsgCount());
            }
        }
        if (selectCorp != null && currentCorp.getCorpId().equals(selectCorp.getCorpId())) {
            corpSelected.setVisibility(VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the marker's space, so the tile's layout is the
            // same whether it is selected or not.
            corpSelected.setVisibility(INVISIBLE);
        }
    }

    public void updateSelectCorp(Corp corp) {
        this.selectCorp = corp;
        if (selectCorp != null && currentCorp.getCorpId().equals(selectCorp.getCorpId())) {
            corpSelected.setVisibility(VISIBLE);
        } else {
            corpSelected.setVisibility(INVISIBLE);
        }
    }

    public Corp getCurrentCorp() {
        return currentCorp;
    }

    public void setCorpNameTextColor(int resColor) {
        if (corpNameTextView != null) {
            corpNameTextView.setTextColor(resColor);
        }
    }

    /**
     * Shows a numbered badge for a positive count and hides and clears it for zero or a negative
     * count.
     */
    public void setCircleCorpItemCount(int count) {
        if (count > 0) {
            corpNewNotify.setVisibility(VISIBLE);
            corpNewNotify.setText("" + count);
        } else {
            corpNewNotify.setVisibility(GONE);
            corpNewNotify.setText("");
        }
    }
    
    /**
     * Like setCircleCorpItemCount, but the badge stays blank, so it signals new items without
     * showing how many.
     */
    public void setCircleCorpItemNewCount(int count){
        if (count > 0) {
            corpNewNotify.setVisibility(VISIBLE);
            corpNewNotify.setText("");
        } else {
            corpNewNotify.setVisibility(GONE);
            corpNewNotify.setText("");
        }
    }
    
    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse, such as one
     * that is not a hex colour or a known colour name.
     */
    public void setCorpNameTextColor(String strColor) {
        setCorpNameTextColor(Color.parseColor(strColor));
    }
}
