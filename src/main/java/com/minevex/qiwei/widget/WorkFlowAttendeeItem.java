/*
 * A row for one workflow attendee that shows the staff member's logo and name, plus a notice
 * label, a selection border colour, an optional mask image and an index the caller stores. The
 * constructor inflates the layout and looks up the child views, then hands the staff object to
 * updateInfo, which is also how the attendee is swapped later.
 */
package com.minevex.qiwei.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minevex.qiwei.R;
import com.minevex.qiwei.database.contact.Staff;
import com.minevex.qiwei.utils.Tools;

/**
 * 描述: 流程中的执行人显示单元
 *
 */
public class WorkFlowAttendeeItem extends RelativeLayout{

    private RoundedLogoView attendeeImg ;
    private TextView attendeeName;
    private TextView newNotify;
    private int viewindex;

    /**
     * The staff object currently shown; it stays null until updateInfo runs and becomes null again
     * whenever a null staff is passed.
     */
    private Staff attendee = null;

    public WorkFlowAttendeeItem(Context context,Staff attendee) {
        super(context);
        LayoutInflater factory = (LayoutInflater)context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        makeLayout(factory);
        this.attendeeImg = (RoundedLogoView)findViewById(R.id.AttendeeImageView);
        this.attendeeName = (TextView)findViewById(R.id.AttendeeName);
        this.newNotify = (TextView)findViewById(R.id.AttendeeNewNotify);
        updateInfo(attendee);
    }

    public void updateInfo(Staff s){

        // Redraws only when nothing is shown yet, the new staff is null, or the ids differ. A
        // staff with the same id as the one shown leaves the name and logo untouched, even if its
        // other fields changed.
        if(attendee == null || s == null || !s.getId().equals(attendee.getId()) ){
            attendee = s;
            String uName = null;
            if(s != null){
                uName = s.getName();
            }else{
                // A null staff is labelled with the localized anonymous string, and its logo is
                // still set through Tools with the null staff.
                uName = this.getContext().getString(R.string.anonymous);
            }
            Tools.setStaffLogoView(s,this.attendeeImg);
            this.attendeeName.setText(uName);
        }
    }

    public void setNewNotifyVisible(boolean isVisiable){
        if(isVisiable){
            this.newNotify.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE rather than GONE keeps the label's space, so the row's layout does not
            // shift when the notice toggles.
            this.newNotify.setVisibility(View.INVISIBLE);
        }
    }

    public void setAttendeeSelect(boolean isSelect,int normalColor,int seletColor){
        if(isSelect){
            this.attendeeImg.setLogoRoundedViewBorderColor(seletColor);
        }else{
            this.attendeeImg.setLogoRoundedViewBorderColor(normalColor);
        }
    }

    protected void makeLayout(LayoutInflater l){
        l.inflate(R.layout.workflow_attendee_item, this);
    }

    public void setViewindex(int viewindex) {
        this.viewindex = viewindex;
    }

    public int getViewindex() {
        return viewindex;
    }
    public void setMaskVisible(boolean isVisible){

        final RoundedLogoView maskimg = (RoundedLogoView)findViewById(R.id.MaskImageView);
        maskimg.setLogoRoundedViewImageByResId(R.drawable.mask);
        if(isVisible)
            maskimg.setVisibility(VISIBLE);
        else
            maskimg.setVisibility(INVISIBLE);
    }

    public void setNameVisible(boolean isVisible){
        if(isVisible)
            attendeeName.setVisibility(VISIBLE);
        else
            attendeeName.setVisibility(GONE);
    }
}
