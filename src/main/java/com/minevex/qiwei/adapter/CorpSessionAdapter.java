package com.minevex.qiwei.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.database.MessageAO;
import com.minevex.qiwei.database.WorkFlowAO;
import com.minevex.qiwei.database.contact.Staff;
import com.minevex.qiwei.database.message.Session;
import com.minevex.qiwei.database.workflow.WorkFlowModule;
import com.minevex.qiwei.utils.ParseMsgUtil;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.BackgroundTextAwesome;
import com.minevex.qiwei.widget.PinnedSectionListView;
import com.minevex.qiwei.widget.RoundedImageView;

import java.util.HashMap;
import java.util.List;

public class CorpSessionAdapter extends ArrayAdapter<Session> implements PinnedSectionListView.PinnedSectionListAdapter {

    private List<Session> sessions;
    private LayoutInflater layoutInflater;
    private Context curcontext;
    /**
     * The map is static, so every adapter instance shares it and it outlives them.
     */
    public static HashMap<String,Staff> staffMap = new HashMap<String,Staff>();

    public CorpSessionAdapter(Context context, int resource, List<Session> objects) {
        super(context, resource, objects);
        layoutInflater = LayoutInflater.from(context);
        curcontext = context;
        sessions = objects;
    }

    @Override
    public int getCount() {
        return sessions.size();
    }

    @Override
    public Session getItem(int i) {
        return sessions.get(i);
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View sessionView;
        if (convertView != null)
            sessionView = convertView;
        else
            sessionView = layoutInflater.inflate(R.layout.corp_session_item, viewGroup, false);


        Session session = getItem(i);
        
        SessionViewHolder sessionViewHolder = (SessionViewHolder) sessionView.getTag();
        if (sessionViewHolder == null) {
            sessionViewHolder = new SessionViewHolder();
            sessionViewHolder.sessionImageView = (RoundedImageView) sessionView.findViewById(R.id.SessionImageView);
            sessionViewHolder.sessionMsgCountTextView = (TextView) sessionView.findViewById(R.id.sessionMsgCountTextView);
            sessionViewHolder.sessionTitleTextView = (TextView) sessionView.findViewById(R.id.sessionTitleTextView);
            sessionViewHolder.sessionTimestampTextView = (TextView) sessionView.findViewById(R.id.sessionTimeTextView);
            sessionViewHolder.sessionContentTextView = (TextView) sessionView.findViewById(R.id.sessionContentTextView);
            sessionViewHolder.SessionImageView_by_font = (BackgroundTextAwesome) sessionView.findViewById(R.id.workflowIconTextView);
            sessionViewHolder.Session_no_push = (ImageView) sessionView.findViewById(R.id.Session_no_push);
        }
        
        sessionViewHolder.Session_no_push.setVisibility(View.GONE);

        // Rows of this type swap the avatar for a font icon on a coloured round badge. The icon,
        // colour and title come from the workflow module that the sid resolves to.
        if (session.getSessionType() == 8) { //工作流
            sessionViewHolder.sessionImageView.setVisibility(View.INVISIBLE);
            sessionViewHolder.SessionImageView_by_font.setVisibility(View.VISIBLE);
            // One database query is made on every bind, so each row reflects the stored module at
            // draw time.
            WorkFlowAO workFlowAO = new WorkFlowAO(ProviderFactory.getConn());
            long wfstartId = getWorkflowId(session.getSid());
            WorkFlowModule wfm = workFlowAO.getWorkFlowModuleBywfId(wfstartId);
            // These defaults apply when no module is found or when it leaves the icon or colour
            // null. With no module the title becomes ":" followed by the session title.
            String iconname = "icon-fa-globe";
            String bgcolor = "#ECECEC";
            String worktitle = "";
            if(wfm != null){
                if(wfm.getIcon()!=null){
                    iconname = wfm.getIcon();
                }
                
                if(wfm.getBgColor()!=null){
                    bgcolor = wfm.getBgColor();
                }
                worktitle = wfm.getTitle();
            }
            
            int defaultIconSize = getContext().getResources().getDimensionPixelSize(R.dimen.staff_logo_size);
            // The radius is half the icon size, so the badge is a circle. For example, a 48px icon
            // gives a radius of 24. RoundRectShape takes eight values: an x and a y radius for
            // each of the four corners.
            int defaultConnerSize = defaultIconSize /2;
            float[] outerR1 = new float[] {defaultConnerSize, defaultConnerSize, defaultConnerSize, defaultConnerSize, defaultConnerSize, defaultConnerSize, defaultConnerSize, defaultConnerSize};
            
            ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(outerR1, null, null));
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
            // module colours must be in a form such as "#RRGGBB".
            drawable.getPaint().setColor(Color.parseColor(bgcolor));
            sessionViewHolder.SessionImageView_by_font.setBackGroundWithDrawable(drawable);
            
            
            // An unknown icon name falls back to the globe glyph. "icon-fa-globe" must exist in
            // FontMap, or unboxing the null for setText throws.
            Integer iconvalue = Tools.FontMap.get(iconname);
            if(iconvalue==null){
                iconvalue=Tools.FontMap.get("icon-fa-globe");
            }
            sessionViewHolder.SessionImageView_by_font.setText(iconvalue);
            sessionViewHolder.sessionTitleTextView.setText(worktitle+":"+session.getTitle());
        }

        MessageAO ao = new MessageAO(ProviderFactory.getConn());

        boolean no_push = ao.isSessionNoPush(session.getSid());
        if(no_push){
            sessionViewHolder.Session_no_push.setVisibility(View.VISIBLE);
        }else{
            sessionViewHolder.Session_no_push.setVisibility(View.GONE);
        }
            


        // Counts above 99 are shown as "N" to keep the badge short. Zero or negative counts hide
        // it.
        if (session.getNewMsgCount() > 99) {
            sessionViewHolder.sessionMsgCountTextView.setVisibility(View.VISIBLE);
            sessionViewHolder.sessionMsgCountTextView.setText("N");
        } else if (session.getNewMsgCount() > 0) {
            sessionViewHolder.sessionMsgCountTextView.setVisibility(View.VISIBLE);
            sessionViewHolder.sessionMsgCountTextView.setText(session.getNewMsgCount() + "");
        } else {
            sessionViewHolder.sessionMsgCountTextView.setVisibility(View.GONE);
        }

        SpannableStringBuilder spannableString = ParseMsgUtil.convetToHtml(session.getLastContent(), getContext());
        sessionViewHolder.sessionContentTextView.setText(spannableString);
        sessionViewHolder.sessionTimestampTextView.setText(Tools.getFriendlyTimeStr(session.getLastTimestamp(), 1));
        
        // The holder is stored on the view only at the end of the bind, so a recycled view brings
        // its looked-up child views along.
        sessionViewHolder.session = session;
        sessionView.setTag(sessionViewHolder);

        return sessionView;
    }


    /**
     * The previous list is cleared in place, and then the adapter keeps a reference to the
     * caller's list. Later edits to that list show after the next notifyDataSetChanged.
     */
    public void updateSessions(List<Session> sessions) {
        this.sessions.clear();
        this.sessions = sessions;
        this.notifyDataSetChanged();
    }
  
    /**
     * This returns false for every view type, so no row is treated as pinned.
     */
    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return false;
    }
    
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    static public class SessionViewHolder {

        public TextView sessionTitleTextView;

        RoundedImageView sessionImageView;
        TextView sessionMsgCountTextView;
        TextView sessionTimestampTextView;
        TextView sessionContentTextView;
        BackgroundTextAwesome SessionImageView_by_font;
        ImageView Session_no_push;

        public Session session;
    }

    private long getWorkflowId(String sid) {
        // A non-numeric sid makes parseLong throw NumberFormatException. Workflow sessions must
        // carry numeric sids.
        long wfstartId = Long.parseLong(sid);
        // The threshold 5*10e9 is 50,000,000,000. Larger ids have it subtracted, so sid
        // "50000000123" gives workflow id 123. Smaller ids are used unchanged.
        if(wfstartId > 5*10e9){
            wfstartId = (wfstartId - (long) (5*10e9));
        }
        return wfstartId;
    }
}
