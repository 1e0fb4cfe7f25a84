/*
 * Feeds a contacts list from ContactCorpDigest entries, each carrying a type code that picks both
 * the row layout and the routine that fills it. getView inflates a row through createItemView when
 * none is recycled. It then dispatches on the digest type to setAssistant, setMe, setCorp,
 * setStarStaff or setMyQrcode, which keep their child views in a holder stored as the row's tag.
 * getItemViewType returns that same type code and getViewTypeCount reports nine types, so the list
 * only hands back a recycled row of the same type. The tag therefore matches the holder class each
 * setter casts to.
 */
package com.minevex.qiwei.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.adapter.models.ContactCorpDigest;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.database.contact.Staff;
import com.minevex.qiwei.utils.ParseMsgUtil;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.RoundedLogoView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ContactsAdapter extends ArrayAdapter<ContactCorpDigest> {

    /**
     * The same list handed to the superclass; getCount reads its size directly.
     */
    private List<ContactCorpDigest> contactCorpDigests;

    private LayoutInflater layoutInflater;

    ImageLoader imageLoader;

    private Context mContext;

    public static final int TYPE_SECTION = 0;

    public static final int TYPE_CORP = 1;

    public static final int TYPE_STAR_STAFF = 2;

    public static final int TYPE_ASSISTANT = 3;

    public static final int TYPE_EMPTY_STAR_STAFF = 4;

    public static final int TYPE_ME = 5;

    public static final int TYPE_CUSTOMER = 6;

    public static final int TYPE_CUSTOMER_CORP = 7;

    public static final int TYPE_MY_QRCODE = 8;

    /**
     * Number of view types reported to the list. Every digest type must lie in 0 to 8, because the
     * list only accepts view types from 0 to getViewTypeCount() - 1.
     */
    public static final int TYPE_COUNT = 9;

    public ContactsAdapter(Context context, int resource,
                           int textViewResourceId, List<ContactCorpDigest> objects) {
        super(context, resource, textViewResourceId, objects);
        contactCorpDigests = objects;

        layoutInflater = LayoutInflater.from(context);

        imageLoader = ProviderFactory.getImageLoader();
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        View view = convertView;
        if (view == null) { // if it's not recycled, inflate a new view
            view = createItemView(position, parent);
            // Section headers keep their own background. Every other row, including empty-star
            // placeholders, gets the list-item drawable once on inflation, and keeps it when the
            // row is recycled.
            if (type != TYPE_SECTION) {
                view.setBackgroundResource(R.drawable.bg_blue_list_item);
            }
        } else {
            view = convertView;
        }
        // TYPE_EMPTY_STAR_STAFF has no branch, so its row shows the inflated layout unchanged.
        // TYPE_CORP and TYPE_CUSTOMER_CORP share setCorp, and TYPE_STAR_STAFF and TYPE_CUSTOMER
        // share setStarStaff.
        ContactCorpDigest contactCorpDigest = getItem(position);
        int digestType = contactCorpDigest.getType();
        if (digestType == TYPE_SECTION) {
            SectionViewHolder sectionViewHolder = (SectionViewHolder) view
                    .getTag();
            // On a fresh row the tag is null, so the holder is built here and stored as the tag
            // below. Later reuses of the row skip the findViewById lookup.
            if (sectionViewHolder == null) {
                sectionViewHolder = new SectionViewHolder();
                sectionViewHolder.sectionNameTextView = ((TextView) view
                        .findViewById(R.id.sectionName));
            }

            sectionViewHolder.sectionNameTextView.setText(contactCorpDigest
                    .getSectionName());
            view.setTag(sectionViewHolder);
        }
        if (digestType == TYPE_ASSISTANT) {
            setAssistant(view, contactCorpDigest);
        }
        if (digestType == TYPE_ME) {
            setMe(view, contactCorpDigest);
        }

        if (digestType == TYPE_CORP || digestType == TYPE_CUSTOMER_CORP) {
            setCorp(view, contactCorpDigest);
        }
        if (digestType == TYPE_STAR_STAFF
                || digestType == TYPE_CUSTOMER) {
            setStarStaff(view, contactCorpDigest);
        }
        if (digestType == TYPE_MY_QRCODE) {
            setMyQrcode(view, contactCorpDigest);
        }

        return view;
    }

    @Override
    public int getCount() {
        return contactCorpDigests.size();
    }

    @Override
    public ContactCorpDigest getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * Returns the digest's own type code, so the TYPE_ constants double as the list's view-type
     * ids.
     */
    @Override
    public int getItemViewType(int position) {
        ContactCorpDigest contactCorpDigest = getItem(position);
        return contactCorpDigest.getType();
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    /**
     * Maps each type to a layout. corp_item serves corp, customer-corp, assistant and QR-code
     * rows, and staff_item serves star-staff and customer rows. A type with no case returns null.
     */
    private View createItemView(int position, ViewGroup parent) {
        int type = getItemViewType(position);
        View view = null;
        switch (type) {
            case TYPE_SECTION:
                view = layoutInflater.inflate(R.layout.section_item, parent,
                        false);
                break;
            case TYPE_CORP:
                view = layoutInflater
                        .inflate(R.layout.corp_item, parent, false);
                break;
            case TYPE_CUSTOMER:
                view = layoutInflater.inflate(R.layout.staff_item, parent,
                        false);
                break;
            case TYPE_CUSTOMER_CORP:
                view = layoutInflater
                        .inflate(R.layout.corp_item, parent, false);
                break;
            case TYPE_STAR_STAFF:
                view = layoutInflater.inflate(R.layout.staff_item, parent,
                        false);
                break;
            case TYPE_ASSISTANT:
                view = layoutInflater
                        .inflate(R.layout.corp_item, parent, false);
                break;
            case TYPE_ME:
                view = layoutInflater.inflate(R.layout.staff_me, parent, false);
                break;
            case TYPE_MY_QRCODE:
                view = layoutInflater
                        .inflate(R.layout.corp_item, parent, false);
                break;
            case TYPE_EMPTY_STAR_STAFF:
                view = layoutInflater.inflate(R.layout.empty_staff, parent, false);
                break;

        }
        return view;
    }

    /**
     * Reuses the corp_item holder. The logo is set from the bundled assistant icon only when the
     * corp id equals "-2"; otherwise the logo view is left as it is. The title is the corp's full
     * name, and the member-count view is not written.
     */
    private void setAssistant(View view, ContactCorpDigest contactCorpDigest) {
        CorpViewHolder corpViewHolder = (CorpViewHolder) view.getTag();

        if (corpViewHolder == null) {
            corpViewHolder = new CorpViewHolder();
            corpViewHolder.corpLogoImageView = ((RoundedLogoView) view
                    .findViewById(R.id.corpImageView));
            corpViewHolder.corpNameTextView = ((TextView) view
                    .findViewById(R.id.corpNameTextView));
            corpViewHolder.corpMembersTextView = ((TextView) view
                    .findViewById(R.id.corpMembersTextView));
        }
        Corp corp = contactCorpDigest.getCorp();
        if (corp.getCorpId().equals("-2")) {
            corpViewHolder.corpLogoImageView.setLogoRoundedViewImageByResId(R.drawable.ic_assitant);
        }
        corpViewHolder.corpNameTextView.setText(corp.getCorpName());
        view.setTag(corpViewHolder);

    }
    static class ViewHolder {
        @Bind(R.id.meImageView) RoundedLogoView meImageView;
        @Bind(R.id.meNameTextView) TextView meNameTextView;
        @Bind(R.id.meInfoTextView) TextView meInfoTextView;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
    /**
     * The ViewHolder constructor binds its three fields through ButterKnife on first use. For corp
     * id "-3" the avatar comes from values stored in RegProvider. With no stored logo URL, the
     * view is drawn from the user name, the fixed value 1 and the uid. Otherwise the URL is used,
     * passed through Tools.getThumbUrl unless it already contains the host checked below.
     */
    private void setMe(View view, ContactCorpDigest contactCorpDigest) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();

        if (viewHolder == null) {
            viewHolder = new ViewHolder(view);
        }
        Corp corp = contactCorpDigest.getCorp();
        if (corp.getCorpId().equals("-3")) {
            RegProvider regProvider = ProviderFactory.getRegProvider();
            String uid = regProvider.getString("uid");
            String user_name = regProvider.getString("user_name");
            String logourl = regProvider.getString("user_logo_url");
            if (TextUtils.isEmpty(logourl)) {
                viewHolder.meImageView
                        .setLogoRoundedViewByGenderAndUid(user_name, 1, uid);
            } else {
                if (!logourl.contains("qiniudn.com")) {
                    logourl = Tools.getThumbUrl(logourl);
                }
                viewHolder.meImageView.setLogoRoundedViewImageByUrl(logourl, R.drawable.default_logo);
            }

        }
        // The name and info lines are set for every me row, whatever the corp id.
        viewHolder.meNameTextView.setText(corp.getCorpName());
        viewHolder.meInfoTextView.setText(mContext.getString(R.string.str_setting_me_info));
        view.setTag(viewHolder);

    }

    /**
     * Logo comes from the corp URL with ic_corp as fallback, and the title is the short name. The
     * member count is wrapped as "(" + count + "人)", so 12 members gives "(12人)". The corp is kept
     * on the holder, where code reading the row's tag can reach it.
     */
    private void setCorp(View view, ContactCorpDigest contactCorpDigest) {
        Corp corp = contactCorpDigest.getCorp();
        CorpViewHolder corpViewHolder = (CorpViewHolder) view.getTag();

        if (corpViewHolder == null) {
            corpViewHolder = new CorpViewHolder();
            corpViewHolder.corpLogoImageView = ((RoundedLogoView) view
                    .findViewById(R.id.corpImageView));
            corpViewHolder.corpNameTextView = ((TextView) view
                    .findViewById(R.id.corpNameTextView));
            corpViewHolder.corpMembersTextView = ((TextView) view
                    .findViewById(R.id.corpMembersTextView));
        }
        String logoUrl = corp.getLogo();
        corpViewHolder.corpLogoImageView.setLogoRoundedViewImageByUrl(logoUrl, R.drawable.ic_corp);
        corpViewHolder.corpNameTextView.setText(corp.getShortName());
        corpViewHolder.corpMembersTextView.setText("("
                + corp.getMembers() + "人)");
        corpViewHolder.corp = corp;
        view.setTag(corpViewHolder);

    }

    /**
     * The checkbox is always hidden here. The signature is shown only when it is non-null and
     * non-empty, converted by ParseMsgUtil.convetToHtml into a spannable. Otherwise it is hidden,
     * so a recycled row never shows a previous staff member's signature. staffWorkTextView is
     * looked up but not written.
     */
    private void setStarStaff(View view, ContactCorpDigest contactCorpDigest) {
        Staff staff = contactCorpDigest.getStaff();
        StaffViewHolder staffViewHolder = (StaffViewHolder) view.getTag();
        if (staffViewHolder == null) {
            staffViewHolder = new StaffViewHolder();
            staffViewHolder.staffSelectCheckbox = ((CheckBox) view
                    .findViewById(R.id.staffCheckbox));
            staffViewHolder.staffLogoImageView = ((RoundedLogoView) view
                    .findViewById(R.id.staffImageView));
            staffViewHolder.staffNameTextView = ((TextView) view
                    .findViewById(R.id.staffNameTextView));
            staffViewHolder.staffWorkTextView = ((TextView) view
                    .findViewById(R.id.staffWorkTextView));
            staffViewHolder.staffSignatureTextView = ((TextView) view
                    .findViewById(R.id.staffSignature));
        }
        Tools.setStaffLogoView(staff, staffViewHolder.staffLogoImageView);
        staffViewHolder.staffSelectCheckbox.setVisibility(View.GONE);
        staffViewHolder.staffNameTextView.setText(staff.getName());
        if (staff.getSignature() != null && staff.getSignature().length() > 0) {
            SpannableStringBuilder ssb = ParseMsgUtil
                    .convetToHtml(staff.getSignature(), getContext());
            staffViewHolder.staffSignatureTextView.setText(ssb);
            staffViewHolder.staffSignatureTextView.setVisibility(View.VISIBLE);
        } else {
            staffViewHolder.staffSignatureTextView.setVisibility(View.GONE);
        }
        staffViewHolder.staff = staff;
        view.setTag(staffViewHolder);

    }
    /**
     * Builds or reuses a CorpViewHolder and sets a fixed QR-code icon and a fixed title. Unlike
     * the other setters it does not store the holder as the tag, so each bind of this row repeats
     * the three lookups.
     */
    private void setMyQrcode(View view, ContactCorpDigest contactCorpDigest) {
        CorpViewHolder corpViewHolder = (CorpViewHolder) view.getTag();

        if (corpViewHolder == null) {
            corpViewHolder = new CorpViewHolder();
            corpViewHolder.corpLogoImageView = ((RoundedLogoView) view
                    .findViewById(R.id.corpImageView));
            corpViewHolder.corpNameTextView = ((TextView) view
                    .findViewById(R.id.corpNameTextView));
            corpViewHolder.corpMembersTextView = ((TextView) view
                    .findViewById(R.id.corpMembersTextView));
        }

        corpViewHolder.corpLogoImageView.setLogoRoundedViewImageByResId(R.drawable.ic_qrcode);
        corpViewHolder.corpNameTextView
                .setText("我的企微名片");

    }


    public static class SectionViewHolder {
        TextView sectionNameTextView;
    }


    /**
     * Holder shared by corp, customer-corp, assistant and QR-code rows, all inflated from
     * corp_item.
     */
    public static class CorpViewHolder {

        RoundedLogoView corpLogoImageView;

        TextView corpNameTextView;

        TextView corpMembersTextView;

        /**
         * Set by setCorp only; assistant and QR-code rows leave it unassigned.
         */
        public Corp corp;
    }

    public static class StaffViewHolder {
        public CheckBox staffSelectCheckbox;

        RoundedLogoView staffLogoImageView;

        TextView staffNameTextView;

        TextView staffWorkTextView;
        TextView staffSignatureTextView;

        /**
         * Staff last bound by setStarStaff, reachable from the row's tag.
         */
        public Staff staff;

    }

}
