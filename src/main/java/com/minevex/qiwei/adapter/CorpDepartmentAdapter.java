/*
 * Lists SessionGroup entries as a pinned-section list. Section rows show a title, are disabled and
 * are reported as pinned, while group and department rows share one layout and one holder class.
 * getView inflates by type, stores a holder in the row tag and reads it back on recycled rows,
 * relying on getItemViewType so that a recycled row matches the item's type. Department rows look
 * up their Group in the contacts database on every bind to choose a logo.
 */
package com.minevex.qiwei.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.adapter.models.SessionGroup;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.contact.Group;
import com.minevex.qiwei.database.message.Session;
import com.minevex.qiwei.widget.PinnedSectionListView;
import com.minevex.qiwei.widget.RoundedLogoView;

import java.util.List;

public class CorpDepartmentAdapter extends BaseAdapter implements
        PinnedSectionListView.PinnedSectionListAdapter {

	/**
	 * The codes are compared with SessionGroup.type, and must stay within 0 to ITEM_TYPE_COUNT - 1
	 * to be valid view types.
	 */
	public static int ITEM_TYPE_SECTION = 0;
	public static int ITEM_TYPE_GROUP = 1;
	public static int ITEM_TYPE_DEPARTMENT = 2;
	public static int ITEM_TYPE_COUNT = 3;

	private List<SessionGroup> mDataList;
	private Context mContext;
	private LayoutInflater layoutInflater;


	public CorpDepartmentAdapter(Context context, List<SessionGroup> tDateList) {
		mContext = context;
		mDataList = tDateList;
		layoutInflater = LayoutInflater.from(mContext);

	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return ITEM_TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		return mDataList.get(position).type;
	}

	@Override
	public boolean isEnabled(int position) {
		// Section headers cannot be clicked or selected.
		return ITEM_TYPE_SECTION != mDataList.get(position).type;
	}

	/**
	 * Sections use section_item, and group and department rows both use adv_target_item.
	 */
	private View makeLayoutView(SessionGroup item) {
		View itemView;
		if (item.type == ITEM_TYPE_SECTION) {
			itemView = layoutInflater.inflate(R.layout.section_item, null);
		} else {
			itemView = layoutInflater.inflate(R.layout.adv_target_item, null);
		}
		return itemView;
	}

	public static class GroupDepartViewHolder {

		CheckBox groupCheckbox;

		RoundedLogoView groupImageView;

		TextView groupNameTextView;

		TextView groupStaffSumTextView;

		public Session session;

		GroupDepartViewHolder(View view) {
			groupCheckbox = (CheckBox) view.findViewById(R.id.groupCheckbox);
			groupImageView = (RoundedLogoView) view.findViewById(R.id.groupImageView);
			groupNameTextView = (TextView) view
					.findViewById(R.id.groupNameTextView);
			groupStaffSumTextView = (TextView) view
					.findViewById(R.id.groupStaffSumTextView);
		}
	}

	public static class SectionViewHolder {
		TextView sectionName;

		SectionViewHolder(View view) {
			sectionName = ((TextView) view.findViewById(R.id.sectionName));
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupDepartViewHolder groupViewHolder = null;
		SectionViewHolder sectionViewHolder = null;
		SessionGroup item = mDataList.get(position);
		if (convertView == null) {
			convertView = makeLayoutView(item);
			if (item.type == ITEM_TYPE_SECTION) {
				sectionViewHolder = new SectionViewHolder(convertView);
				convertView.setTag(sectionViewHolder);
			} else {
				groupViewHolder = new GroupDepartViewHolder(convertView);
				convertView.setTag(groupViewHolder);
			}
		} else {
			// The tag's class matches the item type, because the list only hands back rows of the
			// same view type.
			if (item.type == ITEM_TYPE_SECTION) {
				sectionViewHolder = (SectionViewHolder) convertView.getTag();
			} else {
				groupViewHolder = (GroupDepartViewHolder) convertView.getTag();
			}
		}

		if (item.type == ITEM_TYPE_SECTION) {
			sectionViewHolder.sectionName.setText(item.session.getTitle());
		} else {
			groupViewHolder.session = item.session;
			groupViewHolder.groupCheckbox.setVisibility(View.GONE);
			// Group rows use a fixed glyph and background, the session title as the name, and
			// getUsers for the count line.
			if (item.type == ITEM_TYPE_GROUP) {
                groupViewHolder.groupImageView.setLogoRoundedViewTextAwebyResId(R.string.icon_workflow_group);
                groupViewHolder.groupImageView.setLogoRoundedViewTextAweBackgroundByResId(R.drawable.background_view_rounded__group_chat_ico);
				groupViewHolder.groupNameTextView.setText(item.session
						.getTitle());
				groupViewHolder.groupStaffSumTextView.setText(item.session
						.getUsers());
			} else {
                // Department rows treat the session id as a numeric department id, so a
                // non-numeric sid throws NumberFormatException. Parsing also drops leading zeros:
                // "0042" is looked up as "42". The group's logo URL is used when set, else a
                // department glyph. The name line comes from getLastContent rather than the title.
                long departId = Long.parseLong(item.session.getSid());
                ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
                Group group = contactAO.getGroup(departId + "");
                String logoUrl = group.getLogoUrl();
                if (TextUtils.isEmpty(logoUrl)) {
                    groupViewHolder.groupImageView.setLogoRoundedViewTextAwebyResId(R.string.fa_department_chat_logo);
                    groupViewHolder.groupImageView.setLogoRoundedViewTextAweBackgroundByResId(R.drawable.background_view_rounded__department);
                } else {
                    groupViewHolder.groupImageView.setLogoRoundedViewImageByUrl(logoUrl, R.drawable.ic_department);
                }
				groupViewHolder.groupNameTextView.setText(item.session
						.getLastContent());
				groupViewHolder.groupStaffSumTextView.setText(item.session
						.getUsers());

			}
		}
		return convertView;
	}

	/**
	 * Only section headers stay pinned at the top while the list scrolls.
	 */
	@Override
	public boolean isItemViewTypePinned(int viewType) {
		return (ITEM_TYPE_SECTION == viewType);
	}
}
