/*
 * Lists web login history entries in a ListView, mixing section header rows with history rows;
 * each entry's type field decides which kind it is. A history row shows a status and a formatted
 * timestamp. An entry whose status equals the unknown-login message shows OK and Cancel buttons
 * instead, and clicks on them go to the LoginButtonClickListener given at construction. Section
 * rows show the entry's status text as a header. Both kinds keep their child views in a holder
 * stored in the view tag, so recycled views skip findViewById.
 */
package com.minevex.qiwei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.minevex.qiwei.R;
import com.minevex.qiwei.database.webloginhistory.WebLoginHistory;

import java.text.SimpleDateFormat;
import java.util.List;

public class WebLoginHistoryAdapter extends ArrayAdapter<WebLoginHistory> {
    public static final int WEB_LOGIN_HISTORY_TYPE = 1;
    public static final int WEB_LOGIN_SECTION_TYPE = 0;
    public static final int WEB_LOGIN_TYPE_COUNT = 2;
    /**
     * Data read by getCount and getItem; it starts as the list handed to super, and update
     * replaces it wholesale.
     */
    private List<WebLoginHistory> histories;
    private LoginButtonClickListener loginButtonClickListener;
    @Override
    public WebLoginHistory getItem(int position) {
        return histories.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // The entry's type must be WEB_LOGIN_SECTION_TYPE or WEB_LOGIN_HISTORY_TYPE, because
        // ListView recycles views by type index below getViewTypeCount.
        return getItem(position).type;
    }

    @Override
    public int getViewTypeCount() {
        return WEB_LOGIN_TYPE_COUNT;
    }

    public WebLoginHistoryAdapter(Context context, int textViewResourceId, List<WebLoginHistory> objects, LoginButtonClickListener loginButtonClickListener) {
        super(context, textViewResourceId, objects);
        histories = objects;
        this.loginButtonClickListener = loginButtonClickListener;
    }

    @Override
    public int getCount() {
        return histories.size();
    }

    public void update(List<WebLoginHistory> histories) {
        // The old list is emptied before the field points at the new one, so after the first
        // update the list first passed to the constructor, which ArrayAdapter also holds, is
        // empty.
        this.histories.clear();
        this.histories = histories;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        if (getItemViewType(position) == WEB_LOGIN_HISTORY_TYPE) {
            WebLoginHistory history = getItem(position);
            if (convertView == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.web_login_his_item, parent, false);
                // The selector background is applied only when the view is inflated; recycled
                // views keep it.
                view.setBackgroundResource(R.drawable.bg_blue_list_item);
            } else {
                view = convertView;
            }

            HistoryViewHolder historyViewHolder = (HistoryViewHolder)view.getTag();
            if (historyViewHolder == null) {
                historyViewHolder = new HistoryViewHolder();
                historyViewHolder.statusTextView = (TextView)view.findViewById(R.id.loginStatusTextView);
                historyViewHolder.timestampTextView = (TextView)view.findViewById(R.id.loginTimestampTextView);
                historyViewHolder.okButton = (Button)view.findViewById(R.id.loginOkBtn);
                historyViewHolder.cancelButton = (Button)view.findViewById(R.id.loginCancelBtn);
            }

            // Produces a year-month-day hours:minutes string in the default locale and time zone;
            // a new formatter is built for each bound row.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String timestampStr = format.format(history.timestmap);
            historyViewHolder.timestampTextView.setText(timestampStr);
            // A status equal to the unknown-login message marks a pending login. The row then
            // shows both buttons, hides the separate timestamp and uses that message as a format
            // pattern with the timestamp as its argument. Any other status is shown as it is, next
            // to its timestamp, with the buttons hidden.
            if (!history.status.equals(getContext().getString(R.string.msg_web_login_unknown))) {
                historyViewHolder.okButton.setVisibility(View.GONE);
                historyViewHolder.cancelButton.setVisibility(View.GONE);
                historyViewHolder.timestampTextView.setVisibility(View.VISIBLE);
                historyViewHolder.statusTextView.setText(history.status);
            } else {
                historyViewHolder.okButton.setVisibility(View.VISIBLE);
                historyViewHolder.cancelButton.setVisibility(View.VISIBLE);
                historyViewHolder.timestampTextView.setVisibility(View.GONE);
                historyViewHolder.statusTextView.setText(String.format(getContext().getString(R.string.msg_web_login_unknown), timestampStr));
            }

            // The callbacks carry no row information, and the null check lets the adapter work
            // without a listener.
            historyViewHolder.okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (loginButtonClickListener != null) {
                        loginButtonClickListener.onOkButtonClicked();
                    }
                }
            });
            historyViewHolder.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (loginButtonClickListener != null) {
                        loginButtonClickListener.onCancelButtonClicked();
                    }
                }
            });
            view.setTag(historyViewHolder);
        }

        if (getItemViewType(position) == WEB_LOGIN_SECTION_TYPE) {
            if (convertView == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.section_item, parent, false);
            } else {
                view = convertView;
            }

            // Header rows reuse the holder class nested in ContactsAdapter and fill only its
            // sectionNameTextView.
            ContactsAdapter.SectionViewHolder sectionViewHolder = (ContactsAdapter.SectionViewHolder)view.getTag();

            if (sectionViewHolder == null) {
                sectionViewHolder = new ContactsAdapter.SectionViewHolder();

                sectionViewHolder.sectionNameTextView = (TextView)view.findViewById(R.id.sectionName);
            }

            // For section entries the status field carries the header title.
            sectionViewHolder.sectionNameTextView.setText(getItem(position).status);

            view.setTag(sectionViewHolder);

        }

        return view;
    }

    public static class HistoryViewHolder {
        TextView statusTextView, timestampTextView;
        Button okButton, cancelButton;
    }

    public static interface LoginButtonClickListener {
        void onOkButtonClicked();
        void onCancelButtonClicked();
    }
}
