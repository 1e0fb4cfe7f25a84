/*
 * Backs a list of chat sessions in which each row shows an icon, a title, the last content, an
 * unread count and a friendly timestamp, each picked by the session's numeric type. The
 * constructor loads a staff map and an app-column map from the database into static fields, and
 * getView later reads them for types 0 and 6. Other types query ContactAO or MessageAO directly
 * while the row is being bound. The adapter keeps the same list it passes to ArrayAdapter, and
 * deleteSession, setSessionSticky, cancelSessionSticky and updateSessions edit that list in place,
 * then call notifyDataSetChanged so the list redraws.
 */
package com.minevex.qiwei.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.database.AppColumnAO;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.MessageAO;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.database.contact.Group;
import com.minevex.qiwei.database.contact.Staff;
import com.minevex.qiwei.database.message.AppColumn;
import com.minevex.qiwei.database.message.Session;
import com.minevex.qiwei.utils.ParseMsgUtil;
import com.minevex.qiwei.utils.StringUtils;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.RoundedLogoView;

import java.util.HashMap;
import java.util.List;

public class SessionAdapter extends ArrayAdapter<Session> {

    /**
     * The list given to the constructor; every edit method mutates it in place, and getCount and
     * getItem read it directly.
     */
    private List<Session> sessions;
    private LayoutInflater layoutInflater;
    private Context curcontext;
    public static final int TYPE_SESSION_NOTIFICATION = 0;
    public static final int TYPE_SESSION = 1;
    public static final int TYPE_COUNT = 2;

    /**
     * Staff keyed by session sid for one-to-one sessions (type 0). It is static, so all adapter
     * instances and any other reader share one map, and each new adapter replaces it.
     */
    public static HashMap<String, Staff> staffMap=new HashMap<String, Staff>();

    /**
     * App columns keyed by session sid for type 6 rows; static and replaced on each construction
     * like staffMap.
     */
    public static HashMap<String, AppColumn> columnMap = new HashMap<>();

    private RegProvider regProvider;

    public SessionAdapter(Context context, int resource, List<Session> objects) {
        super(context, resource, objects);
        curcontext = context;
        sessions = objects;
        layoutInflater = LayoutInflater.from(context);
        staffMap.clear();
        ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
        try {
            staffMap = contactAO.getAllStaffMap();
        } catch (Exception e) {
            e.printStackTrace();
        }
        regProvider = ProviderFactory.getRegProvider();

        columnMap.clear();
        AppColumnAO columnAO = new AppColumnAO(ProviderFactory.getConn());
        columnMap = columnAO.getAppColumnMap();

    }

    @Override
    public int getCount() {
        return sessions.size();
    }

    @Override
    public Session getItem(int position) {
        return sessions.get(position);
    }

    /**
     * Removes the first session that matches both sid and type, since the same sid can appear
     * under different session types. When nothing matches it does nothing and skips the redraw.
     */
    public void deleteSession(String sid, int sessionType) {
        Session needDeleteSession = null;
        for (Session session:sessions){
            if(session.getSid().equals(sid) && session.getSessionType()==sessionType){
                needDeleteSession = session;
                break;
            }
        }
        if(needDeleteSession !=  null){
            sessions.remove(needDeleteSession);
            notifyDataSetChanged();
        }
    }

    /**
     * Sets the sticky flag on the matching session and moves it to the top, so with [A, B, C],
     * sticking C gives [C, A, B]. The value is stored as given, and getView greys any row whose
     * flag is above zero.
     */
    public void setSessionSticky(String sid, int sessionType, int sticky) {
        Session needDeleteSession = null;
        for (Session session:sessions){
            if(session.getSid().equals(sid) && session.getSessionType()==sessionType){
                needDeleteSession = session;
                break;
            }
        }
        if(needDeleteSession !=  null){
            needDeleteSession.setIsSticky(sticky);
            sessions.remove(needDeleteSession);
            sessions.add(0,needDeleteSession);
            notifyDataSetChanged();
        }
    }

    /**
     * Clears the sticky flag and reinserts the session before the first non-sticky session whose
     * last timestamp is not newer than its own, so the position is right only when non-sticky rows
     * are ordered newest first. Example: with non-sticky timestamps 300, 200, 100, a session at
     * 250 lands before 200, and one older than all of them goes to the end.
     */
    public void cancelSessionSticky(String sid, int sessionType) {
        Session needDeleteSession = null;
        for (int i=0;i<sessions.size();i++){
            Session session = sessions.get(i);
            if(session.getSid().equals(sid) && session.getSessionType()==sessionType){
                needDeleteSession = session;
                break;
            }
        }
        if(needDeleteSession !=  null){
            needDeleteSession.setIsSticky(0);
            sessions.remove(needDeleteSession);
            int index = -1;
            for (int i=0;i<sessions.size();i++){
                Session session = sessions.get(i);
                if(session.getIsSticky()==0 && session.getLastTimestamp()<=(needDeleteSession.getLastTimestamp())){
                    index = i;
                    break;
                }
            }
            // -1 means no non-sticky row is as old or older, so the session is appended.
            if(index !=-1){
                sessions.add(index,needDeleteSession);
            }else{
                sessions.add(needDeleteSession);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView != null) {
            view = convertView;
        } else {
            view = layoutInflater.inflate(R.layout.session_item, parent, false);
        }

        final Session session = getItem(position);
        // The background is set on every bind because recycled views keep the previous row's
        // background.
        if(session.getIsSticky()>0){
            view.setBackgroundResource(R.drawable.bg_gray_list_item);
        }else{
            view.setBackgroundResource(R.drawable.bg_blue_list_item);
        }
        // A recycled view carries the holder stored by setTag at the end of an earlier bind; a
        // newly inflated one has none, so its child views are looked up once here.
        SessionViewHolder viewHolder = (SessionViewHolder) view.getTag();

        if(viewHolder == null){
            viewHolder = new SessionViewHolder();
            viewHolder.sessionImageView = (RoundedLogoView) view.findViewById(R.id.SessionImageView);
            viewHolder.sessionTitleTextView = (TextView) view.findViewById(R.id.sessionTitleTextView);
            viewHolder.sessionContentTextView = (TextView) view.findViewById(R.id.sessionContentTextView);
            viewHolder.sessionTimestampTextView = (TextView) view.findViewById(R.id.sessionTimeTextView);
            viewHolder.dynamicPanelTitleTextView = (TextView) view.findViewById(R.id.dynamicPanelTitleTextView);
            viewHolder.sessionContentContainer  = (LinearLayout) view.findViewById(R.id.sessionContentContainer);
        }
        // Reset before the type branches because a recycled view may still show the previous row's
        // no-push state; only types 9, 1 and 0 set it again.
        viewHolder.sessionImageView.setLogoRoundedViewNoPush(false);

        // Type 10 rows swap the title panel for the content container; their logo and unread
        // marker are set further down.
        if(session.getSessionType()==10){
            viewHolder.dynamicPanelTitleTextView.setVisibility(View.GONE);
            viewHolder.sessionContentContainer.setVisibility(View.VISIBLE);
        }

        // Type 2 uses a font-icon logo, and its unread count is set only here because the content
        // branch below skips type 2.
        if(session.getSessionType()==2){
            viewHolder.sessionImageView.setLogoRoundedViewTextAwebyResId(R.string.fa_announcement_logo);
            viewHolder.sessionImageView.setLogoRoundedViewTextAweBackgroundByResId(R.drawable.background_view_rounded__notification_ico);
            if(session != null){
                viewHolder.sessionImageView.setLogoRoundedViewMsgCount(session.getNewMsgCount());
            }
        }
        if(session.getSessionType()== 3){
            viewHolder.sessionImageView.setLogoRoundedViewTextAwebyResId(R.string.fa_report);
            viewHolder.sessionImageView.setLogoRoundedViewTextAweBackgroundByResId(R.drawable.background_view_rounded__report_ico);
        }

        if(session.getSessionType()== 5){
            viewHolder.sessionImageView.setLogoRoundedViewTextAwebyResId(R.string.fa_salary_code);
            viewHolder.sessionImageView.setLogoRoundedViewTextAweBackgroundByResId(R.drawable.background_view_rounded__web_login_ico);
        }

        // Filled only for type 8 and used when building the title.
        String shortName="";
        // Type 8 treats the sid as a corp id and loads the corp's logo by URL with ic_corp as
        // fallback; a missing corp shows ic_corp directly.
        if(session.getSessionType()==8){
            String corp_id = session.getSid();
            ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
            Corp corp = contactAO.getSingleCorp(corp_id);
            if(corp!=null){
                shortName = corp.getShortName();
                viewHolder.sessionImageView.setLogoRoundedViewImageByUrl(
                        corp.getLogo(),R.drawable.ic_corp);
                viewHolder.sessionImageView.setLogoRoundedViewMsgCount(session.getNewMsgCount());
            }else{
                viewHolder.sessionImageView.setLogoRoundedViewImageByResId(R.drawable.ic_corp);
            }
        }
        // Type 6 takes its logo from the column cached in columnMap; an unknown column falls back
        // to a font icon.
        if(session.getSessionType() == 6){
            AppColumn tColumn = columnMap.get(session.getSid());
            if(tColumn != null){
                String logoUrl = tColumn.getLogo();
                viewHolder.sessionImageView.setLogoRoundedViewImageByUrl(logoUrl, R.drawable.ic_corp, false);
                viewHolder.sessionImageView.setLogoRoundedViewMsgCount(session.getNewMsgCount());

            }else{
                viewHolder.sessionImageView.setLogoRoundedViewTextAwebyResId(R.string.fa_publication_in_logo);
                viewHolder.sessionImageView.setLogoRoundedViewTextAweBackgroundByResId(R.drawable.background_view_rounded__publish_in_ico);
            }
        }

        if(session.getSessionType()==9){
            // department session ids are the department id shifted by a fixed offset
            String departmentId = (Long.parseLong(session.getSid())-40000000000L)+"";
            ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
            Group group = contactAO.getGroup(departmentId);
            String logoUrl = "";
            if(group!=null){
                logoUrl = group.getLogoUrl();
            }
            // Covers both a missing group and a group with an empty logo URL.
            if(TextUtils.isEmpty(logoUrl)){
                viewHolder.sessionImageView.setLogoRoundedViewTextAwebyResId(R.string.fa_department_chat_logo);
                viewHolder.sessionImageView.setLogoRoundedViewTextAweBackgroundByResId(R.drawable.background_view_rounded__department);
            }else{
                viewHolder.sessionImageView.setLogoRoundedViewImageByUrl(logoUrl, R.drawable.ic_department);
            }

            MessageAO messageAO = new MessageAO(ProviderFactory.getConn());
            boolean isNoPush = messageAO.isSessionNoPush(session.getSid());
            viewHolder.sessionImageView.setLogoRoundedViewNoPush(isNoPush);
            viewHolder.sessionImageView.setLogoRoundedViewMsgCount(session.getNewMsgCount());
        }

        // Type 1 is a group chat. The icon background shows whether the current user, read as
        // "uid" from RegProvider, is still a member and the session status is not 1.
        if(session.getSessionType()==1){
            viewHolder.sessionImageView.setLogoRoundedViewTextAwebyResId(R.string.icon_workflow_group);
            MessageAO messageAO = new MessageAO(ProviderFactory.getConn());

            // This local provider is fetched with the context and shadows the field of the same
            // name.
            RegProvider regProvider = ProviderFactory.getRegProvider (curcontext);
            String myselfId = regProvider.getString ("uid");
            boolean existsInGroup = messageAO.existGroupSessionStaff(session.getSid(),myselfId);
            if(existsInGroup && session.getSessionStatus()!=1){
                viewHolder.sessionImageView.setLogoRoundedViewTextAweBackgroundByResId(R.drawable.background_view_rounded__group_chat_ico);
            }else{
                viewHolder.sessionImageView.setLogoRoundedViewTextAweBackgroundByResId(R.drawable.background_view_rouded_leave_group_chat_ico);
            }
            boolean isNoPush = messageAO.isSessionNoPush(session.getSid());
            viewHolder.sessionImageView.setLogoRoundedViewNoPush(isNoPush);
        }


        // The base title. Types 8, 9, 1 and 6 get a fixed type label in front of it, and types 8
        // and 0 may replace it entirely below.
        SpannableStringBuilder m_ssb =ParseMsgUtil.convetToHtml(session.getTitle(),getContext());

        if(session.getSessionType() == 8) {
            m_ssb = m_ssb.insert(0,"工作:");
            // With a short name, the type 8 title becomes the label plus the corp short name
            // instead of the session title.
            if(!StringUtils.isEmpty(shortName)){
                m_ssb = ParseMsgUtil.convetToHtml("工作:"+shortName, getContext());
            }
        } else if(session.getSessionType() == 9) {
            m_ssb = m_ssb.insert(0,"部门:");
        } else if(session.getSessionType() == 1) {
            m_ssb = m_ssb.insert(0,"群:");
        }else if(session.getSessionType() == 6) {
            m_ssb = m_ssb.insert(0,"手机报:");
        }
        viewHolder.sessionTitleTextView.setText(m_ssb);

        // Type 0 is a one-to-one chat. The title is rebuilt from getStaffNames for the staff found
        // in staffMap, and an unknown staff or an empty name shows the anonymous string.
        if(session.getSessionType() == 0) {
            Staff staff = staffMap.get(session.getSid());
            if(staff!=null){
                ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
                String titlename = contactAO.getStaffNames(staff.getId());
                if(TextUtils.isEmpty(titlename)){
                    viewHolder.sessionTitleTextView.setText(R.string.anonymous);
                }else{
                    SpannableStringBuilder ssb = ParseMsgUtil.convetToHtml(titlename, getContext());
                    viewHolder.sessionTitleTextView.setText(ssb);
                }
            }else{
                viewHolder.sessionTitleTextView.setText(R.string.anonymous);
            }
            Tools.setStaffLogoView(staff, viewHolder.sessionImageView);

            MessageAO messageAO = new MessageAO(ProviderFactory.getConn());
            boolean isNoPush = messageAO.isSessionNoPush(session.getSid());
            viewHolder.sessionImageView.setLogoRoundedViewNoPush(isNoPush);
        }

        // Type 2 content is the latest announcement from Tools.getPublicationSession, not this
        // session's own last content, with a fixed fallback text when that is empty.
        if(session.getSessionType() == 2) {
            Session lastestSession = Tools.getPublicationSession();
            String sessionContent = lastestSession.getLastContent();
            if(TextUtils.isEmpty(sessionContent)){
                sessionContent = "暂未张贴新公告";
            }
            SpannableStringBuilder ssb = ParseMsgUtil.convetToHtml(sessionContent, getContext());
            viewHolder.sessionContentTextView.setText(ssb);
        }else{
            // For every type except 2 this sets the unread count again, replacing any count set in
            // the type branches above.
            int count = session.getNewMsgCount();
            if(session.getSessionType() == 10) {
                // When there is any unread message, type 10 passes an empty string in place of the
                // number, and 0 otherwise.
                if(count>0){
                    viewHolder.sessionImageView.setLogoRoundedViewMsgCount("");
                }else{
                    viewHolder.sessionImageView.setLogoRoundedViewMsgCount(0);
                }
            }else{
                viewHolder.sessionImageView.setLogoRoundedViewMsgCount(count);
            }

            SpannableStringBuilder ssb = ParseMsgUtil.convetToHtml(session.getLastContent(), getContext());
            viewHolder.sessionContentTextView.setText(ssb);
        }

        if(session.getSessionType() == 10){
            viewHolder.sessionImageView.setLogoRoundedViewImageByUrl(session.getLogoUrl(),R.drawable.ic_launcher);
        }
        viewHolder.sessionTimestampTextView.setText(Tools.getFriendlyTimeStr(session.getLastTimestamp(), 1));

        // The holder keeps the bound session so code holding the view can reach it through getTag;
        // setTag also stores a holder built during this call for later reuse.
        viewHolder.session = session;
        view.setTag(viewHolder);
        return view;
    }

    /**
     * Inflates the layout matching TYPE_SESSION_NOTIFICATION or TYPE_SESSION; any other type
     * returns null.
     */
    public View createSessionView(int type, ViewGroup parent) {
        View view = null;
        if (type == TYPE_SESSION_NOTIFICATION) {
            view = layoutInflater.inflate(R.layout.session_notification_item, parent, false);
        } else if (type == TYPE_SESSION) {
            view = layoutInflater.inflate(R.layout.session_item, parent, false);
        }
        return view;
    }

    /**
     * Replaces the contents but not the list object, so the reference shared with ArrayAdapter
     * stays valid. Passing the adapter's own list empties it, because clear runs before addAll.
     */
    public void updateSessions(List<Session> sessions) {
        this.sessions.clear();
        this.sessions.addAll(sessions);
        notifyDataSetChanged();
    }

    /**
     * Cached child views of one row plus the session last bound to it, stored as the row view's
     * tag.
     */
    public static class SessionViewHolder{
        public Session session;
        public TextView sessionTitleTextView;
        RoundedLogoView sessionImageView;
        TextView sessionContentTextView;
        TextView sessionTimestampTextView;
        TextView dynamicPanelTitleTextView;
        LinearLayout sessionContentContainer;
    };
}
