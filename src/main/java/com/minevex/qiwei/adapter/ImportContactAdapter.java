/*
 * Feeds a ListView with a flat list that mixes contact rows and letter section headers, picking a
 * layout from each item's type value. getView inflates person_item or section_item when no view is
 * recycled, keeps a holder in the view's tag and reads it back when the list recycles a view of
 * the same type. Each contact's checkbox state is read from ImportContactActivity.selectedMap
 * keyed by phone, so a recycled row shows the current selection. The list given to the constructor
 * is refilled in place by updateContactData.
 */
package com.minevex.qiwei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.minevex.qiwei.R;
import com.minevex.qiwei.activity.ImportContactActivity;
import com.minevex.qiwei.activity.ImportContactActivity.ContactPerson;
import com.minevex.qiwei.widget.RoundedLogoView;

import java.util.List;

public class ImportContactAdapter extends BaseAdapter {

    public final static int ITEM_TYPE_LETTER = 0;
    public final static int ITEM_TYPE_CONTACT = 1;
    /**
     * Must equal the number of distinct values getItemViewType returns (0 and 1), because the list
     * keeps one recycle pool per type and expects types in 0..count-1.
     */
    public final static int ITEM_TYPE_COUNT = 2;

    private Context mContext;
    private List<ImportContactActivity.ContactPerson> mPersonList;

    public ImportContactAdapter(Context context, List<ImportContactActivity.ContactPerson> personList) {
        mContext = context;
        this.mPersonList = personList;
    }

    //获取ListView的item个数
    public int getCount() {
        return mPersonList.size();
    }

    public ImportContactActivity.ContactPerson getItem(int position) {
        return mPersonList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only contact rows are clickable; letter headers report disabled, so taps on them are
        // ignored and they draw no selection.
        if (getItemViewType(position) == ITEM_TYPE_CONTACT) {
            return true;
        }
        return false;
    }

    @Override
    public int getViewTypeCount() {
        return ITEM_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes straight from the item and must be ITEM_TYPE_LETTER or ITEM_TYPE_CONTACT
        // to stay within getViewTypeCount.
        return getItem(position).getType();
    }


    public View getView(int position, View convertView, ViewGroup parent) {

        ImportContactActivity.ContactPerson p = mPersonList.get(position);
        ViewHolder viewHolder = null;
        LetterViewHolder lViewHolder = null;
        int type = p.getType();

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            if (type == ITEM_TYPE_CONTACT) {
                // Inflating with a null parent means the root's layout_ attributes in the XML are
                // not applied.
                convertView = inflater.inflate(R.layout.person_item, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }
            if (type == ITEM_TYPE_LETTER) {
                convertView = inflater.inflate(R.layout.section_item, null);
                lViewHolder = new LetterViewHolder(convertView);
                convertView.setTag(lViewHolder);
            }
        } else {
            // The cast relies on the list passing back only a convertView of the same view type,
            // which the type methods above guarantee.
            if (type == ITEM_TYPE_CONTACT) {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            if (type == ITEM_TYPE_LETTER) {
                lViewHolder = (LetterViewHolder) convertView.getTag();
            }
        }

        if (type == ITEM_TYPE_LETTER) {
            lViewHolder.sectionName.setText(p.getName());
        }

        if (type == ITEM_TYPE_CONTACT) {
            String phone = mPersonList.get(position).getPhone();
            viewHolder.person = mPersonList.get(position);
            viewHolder.personLogoView.setLogoRoundedViewByGenderAndUid(p.getName(), 0,
                    p.getPhone());
            viewHolder.nameTextView.setText(p.getName());
            viewHolder.phoneTextView.setText(p.getPhone());

            // The checkbox is set in both branches because a recycled row may still show the
            // previous contact's checked state.
            if (ImportContactActivity.selectedMap.get(phone) != null) {
                viewHolder.contactCheckbox.setChecked(true);
            } else {
                viewHolder.contactCheckbox.setChecked(false);
            }
        }

        return convertView;
    }

    static class ViewHolder {

        public ContactPerson person;

        @Bind(R.id.personLogoView)
        RoundedLogoView personLogoView;
        @Bind(R.id.nameTextView)
        TextView nameTextView;
        @Bind(R.id.phoneTextView)
        TextView phoneTextView;
        @Bind(R.id.contactCheckbox)
        CheckBox contactCheckbox;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

    }

    static class LetterViewHolder {
        @Bind(R.id.sectionName)
        TextView sectionName;
        LetterViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Returns the adapter's own list, not a copy, so a caller's changes show up after the next
     * notifyDataSetChanged.
     */
    public List<ContactPerson> getCurrentDataList() {
        if (mPersonList != null) {
            return mPersonList;
        }
        return null;
    }

    /**
     * tList must not be the adapter's own list: clear would empty it before addAll copies from it.
     */
    public void updateContactData(List<ImportContactActivity.ContactPerson> tList) {
        mPersonList.clear();
        mPersonList.addAll(tList);
        this.notifyDataSetChanged();
    }
}
