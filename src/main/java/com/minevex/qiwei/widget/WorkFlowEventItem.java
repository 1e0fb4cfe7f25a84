/*
 * Builds one entry of a workflow event timeline: the creator's name and logo, the event time, its
 * text and a state glyph. All work happens in the constructor. It looks up the creator in the
 * contact store by corp id and uid, chooses a remote or default logo, and picks the glyph and
 * colour from the event type. The glyph is shown only on the event flagged as last.
 */
package com.minevex.qiwei.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.adapter.models.WorkFlowEventDigest;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.contact.Staff;
import com.minevex.qiwei.utils.StringUtils;
import com.minevex.qiwei.utils.Tools;

public class WorkFlowEventItem extends LinearLayout {
    private RoundedImageView bg_log_img;

    private View top_line;
    private View down_line;
    private TextView workflow_event_creater_text;
    private TextView workflow_event_create_time;
    private TextView workflow_event_context;
    private WorkFlowEventDigest workFlowEvent;
    public WorkFlowEventItem(Context context, final WorkFlowEventDigest workFlowEvent) {
        super(context);
        LayoutInflater factory = (LayoutInflater)context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        makeLayout(factory);
        bg_log_img = (RoundedImageView)findViewById(R.id.staffImageView);
        // The creator's uid is stored on the logo image as its tag; the click listener set next
        // has an empty body.
        bg_log_img.setTag(workFlowEvent.getUid());
        bg_log_img.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
            }
        });
        final TextAwesome bgWorkFlowEventStateImageView = (TextAwesome)findViewById(R.id.workflowStateImaeView);
        workflow_event_creater_text = (TextView)findViewById(R.id.workflow_event_creater_text);
        workflow_event_create_time = (TextView)findViewById(R.id.workflow_event_create_time);
        workflow_event_context = (TextView)findViewById(R.id.workflow_event_context);
        top_line = findViewById(R.id.top_line);
        this.workFlowEvent = workFlowEvent;
        if(workFlowEvent != null){
            Staff creater = null;
            ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
            // Fixed fallback label, kept when the lookup throws or finds no staff.
            String ceaterStr = "[佚名]";
            // Any exception from the lookup is swallowed, leaving creater null so the fallback
            // name and the default logo are used.
            try {
                creater = contactAO.getSingleStaff(workFlowEvent.getCorpId(), workFlowEvent.getUid());
            } catch (Exception e) {
            }
            String url = "";
            if(creater != null){
                url = creater.getLogoUrl();
                ceaterStr = creater.getName();
            }
            // The remote thumbnail loads only when the staff exists and its state equals 1. Every
            // other case, including a failed lookup, shows the bundled default logo.
            if(creater != null && creater.getState() == 1) {
                ProviderFactory.getImageLoader().displayImage(Tools.getThumbUrl(url),bg_log_img, ProviderFactory.getUserLogoOptions());
            }else {
                bg_log_img.setImageResource(R.drawable.default_logo);
            }
            // A colon is appended to whichever name was chosen, the fallback label included.
            workflow_event_creater_text.setText(ceaterStr+":");
            workflow_event_create_time.setText(StringUtils.getDateStrFromLong(workFlowEvent.getTimeStamp()));
            workflow_event_context.setText(workFlowEvent.getContext());
            // Types 0, 1, 2 and 4 each get their own glyph and colour; any other type leaves the
            // glyph as the layout defined it.
            if(workFlowEvent.getType() == 0){

                bgWorkFlowEventStateImageView.setText(R.string.fa_workflow_finish);
                bgWorkFlowEventStateImageView.setTextColor(this.getContext().getResources().getColor(R.color.workflow_ico_finish));

            }else if(workFlowEvent.getType() == 1){

                bgWorkFlowEventStateImageView.setText(R.string.fa_wokflow_unfinish);
                bgWorkFlowEventStateImageView.setTextColor(this.getContext().getResources().getColor(R.color.workflow_ico_unfinish));

            }else if(workFlowEvent.getType() == 2){

                bgWorkFlowEventStateImageView.setText(R.string.fa_workflow_pause);
                bgWorkFlowEventStateImageView.setTextColor(this.getContext().getResources().getColor(R.color.workflow_ico_pause));
            }else if(workFlowEvent.getType() == 4){
                bgWorkFlowEventStateImageView.setText(R.string.fa_close);
                bgWorkFlowEventStateImageView.setTextColor(this.getContext().getResources().getColor(R.color.workflow_ico_cancel));
            }
            // Only the last event shows the glyph; earlier ones set it to GONE so it takes no
            // space. On the last event, type 0 replaces the text set above with the text plus a
            // fixed suffix, and type 1 blanks the time.
            if(workFlowEvent.getIsLastEvent()){
                if(workFlowEvent.getType() == 0){
                    workflow_event_context.setText(workFlowEvent.getContext()+"     已办结");
                }
                if(workFlowEvent.getType()==1){
                    workflow_event_create_time.setText("");
                }
                bgWorkFlowEventStateImageView.setVisibility(View.VISIBLE);
            }else {
                bgWorkFlowEventStateImageView.setVisibility(View.GONE);
            }
        }
    }

    protected void makeLayout(LayoutInflater l){
        l.inflate(R.layout.workflow_event_item_widget, this);
    }}
