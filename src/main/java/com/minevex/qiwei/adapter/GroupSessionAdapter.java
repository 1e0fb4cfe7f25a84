/*
 * Lists group chat sessions under company header rows, each row's type choosing between a session
 * layout and the shared section-header layout. Header rows are disabled, so only session rows can
 * be selected. Each session row queries MessageAO while it is bound to show its member count as
 * "(N/人)". Count, items and the row list come from the adapter's own sessions field, which
 * updateSessions swaps for the caller's list.
 */
package com.minevex.qiwei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.adapter.models.SessionGroup;
import com.minevex.qiwei.database.MessageAO;
import com.minevex.qiwei.database.message.Session;

import java.util.List;

public class GroupSessionAdapter extends ArrayAdapter<SessionGroup> {


    /**
     * Row types stored in SessionGroup.type; SESSION_GROUP_TYPE_COUTN is the number of types and
     * must stay one above the largest code.
     */
    public static final int SESSION_GROUP_TYPE_SESSION = 0;
    public static final int SESSION_GROUP_TYPE_CORP = 1;
    public static final int SESSION_GROUP_TYPE_COUTN = 2;

    /**
     * Held separately from the list given to super; getCount and getItem read only this field.
     */
    private List<SessionGroup> sessions;
    private LayoutInflater layoutInflater;


    public GroupSessionAdapter(Context context, int textViewResourceId, List<SessionGroup> objects) {
        super(context, textViewResourceId, objects);
        sessions = objects;
        layoutInflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        return sessions.size();
    }

    @Override
    public SessionGroup getItem(int position) {
        return sessions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // ArrayAdapter's default, which uses the position as the id.
        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).type;
    }

    @Override
    public int getViewTypeCount() {
        return SESSION_GROUP_TYPE_COUTN;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Reports false because isEnabled differs by row, which lets ListView ask about each
        // position.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Company header rows are disabled, so they cannot be clicked or selected.
        return (getItemViewType(position) != SESSION_GROUP_TYPE_CORP);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int itemViewType = getItemViewType(position);

        View sessionView;
        if (convertView != null) {
            sessionView = convertView;
        } else {
            // Only session rows get the list-item background; header rows keep the section
            // layout's own background.
            sessionView = createGroupSessionView(parent, position);

            //在非SESSION_GROUP_TYPE_CORP中设置 background
            if (itemViewType == SESSION_GROUP_TYPE_SESSION)
                sessionView.setBackgroundResource(R.drawable.bg_blue_list_item);
        }

        SessionGroup sessioinGroup = getItem(position);
        if (itemViewType == SESSION_GROUP_TYPE_SESSION) {
            GroupSessionHolder groupSessionHolder = (GroupSessionHolder) sessionView.getTag();
            if (groupSessionHolder == null) {
                groupSessionHolder = new GroupSessionHolder();
                groupSessionHolder.group_session_titleTextView = (TextView) sessionView.findViewById(R.id.group_session_title);
                groupSessionHolder.group_session_countTextView = (TextView) sessionView.findViewById(R.id.group_session_count);
            }

            String strtitle = sessioinGroup.session.getTitle();
            groupSessionHolder.group_session_titleTextView.setText(strtitle);

            // The member count is read from the database each time the row is bound, e.g. a count
            // of 8 gives "(8/人)".
            MessageAO ao = new MessageAO(ProviderFactory.getConn());
            int count = ao.getGroupSessionCount(sessioinGroup.session.getSid(), sessioinGroup.session.getCorpId());
            String strcount = "($$/人)";
            strcount = strcount.replace("$$", String.valueOf(count));
            groupSessionHolder.group_session_countTextView.setText(strcount);
            // The bound Session is put on the public holder field, so code that reads the row's
            // tag gets the session now shown.
            groupSessionHolder.session = sessioinGroup.session;
            sessionView.setTag(groupSessionHolder);
        }
        if (itemViewType == SESSION_GROUP_TYPE_CORP) {
            ContactsAdapter.SectionViewHolder sectionViewHolder = (ContactsAdapter.SectionViewHolder) sessionView.getTag();
            if (sectionViewHolder == null) {
                sectionViewHolder = new ContactsAdapter.SectionViewHolder();
                sectionViewHolder.sectionNameTextView = (TextView) sessionView.findViewById(R.id.sectionName);
            }
            // A header row takes its label from the session title of its SessionGroup.
            sectionViewHolder.sectionNameTextView.setText(sessioinGroup.session.getTitle());
            sessionView.setTag(sectionViewHolder);
        }

        return sessionView;
    }


    private View createGroupSessionView(ViewGroup parent, int position) {
        // The type is derived again from the position, so it always matches the type getView
        // chose.
        int type = getItemViewType(position);
        View view = null;
        switch (type) {
            case SESSION_GROUP_TYPE_SESSION:
                view = layoutInflater.inflate(R.layout.group_session_item, parent, false);
                break;
            case SESSION_GROUP_TYPE_CORP:
                view = layoutInflater.inflate(R.layout.section_item, parent, false);
                break;
            default:
                break;
        }
        return view;
    }

    /**
     * Holder for session rows, kept in the view's tag across recycling.
     */
    static public class GroupSessionHolder {

        public Session session;
        TextView group_session_titleTextView;
        TextView group_session_countTextView;

    }

    /**
     * The old list, unless it is the list passed in, is cleared in place, and then the caller's
     * list is kept by reference, not copied.
     */
    public void updateSessions(List<SessionGroup> sessions) {
        if (this.sessions != sessions)
            this.sessions.clear();
        this.sessions = sessions;
        this.notifyDataSetChanged();
    }

}
