/*
 * Builds a mixed list of customer groups and customers, with one row layout per kind, chosen by
 * each entry's type field. Group rows show the group name and an icon picked from the group id.
 * Customer rows show an avatar, the name, an audit switcher driven by the company's power bits and
 * the customer's status, and a message button. Taps are forwarded to the two listener interfaces
 * together with the bound customer. The list held here is the data source; updateGroupContacts
 * replaces it and updateCustmer patches it in place, and each is followed by a redraw.
 */
package com.minevex.qiwei.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.adapter.models.GroupCustomer;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.database.customer.Customer;
import com.minevex.qiwei.database.customer.CustomerGroup;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.ButtonAwesome;
import com.minevex.qiwei.widget.RoundedImageView;
import com.minevex.qiwei.widget.TextAwesome;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.List;

public class GroupCustomerAdapter extends ArrayAdapter<GroupCustomer> {

	/**
	 * These are the values returned by getItemViewType, and they must stay within 0 to TYPE_COUNT
	 * minus 1 because the list view uses them as recycle bins.
	 */
	public static final int TYPE_CUSTOMER_GROUP = 0;
	public static final int TYPE_CUSTOMER = 1;
	public static final int TYPE_COUNT = 2;
	/**
	 * Type code the message button passes to onButtonClicked.
	 */
	public static final int BUTTON_TYPE_MESSAGE = 1;
	public static final int BUTTON_TYPE_PHONE = 2;

	public static class GroupCustomerViewHolder {
		RoundedImageView customerImageView;
		TextView customerNametextView;
		ButtonAwesome messageButton;
		ViewSwitcher viewSwitcher;
		TextView agreeTextView;
		TextView disagreeTextView;
		public Customer customer;
	}
	
	
	public static class GroupCustomerTeamViewHolder {
		TextAwesome teamImageView;
		TextView customerTeamNameTextView;
		LinearLayout customerAuditContainer;
		TextView agreeTextView;
		TextView disagreeTextView;
		public Customer customer;
	}

	public static class CustomerGroupViewHolder {
		ImageView groupImageView;
		TextView groupNameTextView;
		public CustomerGroup group;
	}

	/**
	 * Receives a message-button tap with BUTTON_TYPE_MESSAGE and the row's customer.
	 */
	public interface CustomerButtonClickListener {
		public void onButtonClicked(int type, Customer customer);
	}

	/**
	 * Receives audit taps, with type 0 from the agree view or 2 from the disagree view, plus the
	 * row's customer.
	 */
	public interface CustomerAuditClickListener {
		public void onAuditButtonClicked(int type, Customer customer);
	}

	private List<GroupCustomer> groupCustomers;
	private LayoutInflater layoutInflater;
	private CustomerButtonClickListener customerButtonClickListener;
	private CustomerAuditClickListener customerAuditClickListener;
	/**
	 * Avatar loading options: the same default drawable is shown while loading, for an empty URL
	 * and on failure, and results are cached in memory and on disk.
	 */
	DisplayImageOptions userLogoOptions;
	// 头像加载类
	ImageLoader imageLoader;
	private String myselfId = "";
	/**
	 * Its power bits decide whether customer rows show audit controls. getView reads it for every
	 * customer row, so it must not be null.
	 */
	private Corp currentCorp;

	public GroupCustomerAdapter(Context context, int textViewResourceId,
			List<GroupCustomer> objects,
			CustomerButtonClickListener customerButtonClickListener,
			CustomerAuditClickListener customerAuditClickListener,
			Corp currentCorp) {
		super(context, textViewResourceId, objects);
        // The current user's id is read from the registration provider's "uid" entry.
        myselfId = ProviderFactory.getRegProvider(context).getString("uid");
		this.groupCustomers = objects;
		layoutInflater = LayoutInflater.from(context);
		this.customerButtonClickListener = customerButtonClickListener;
		this.customerAuditClickListener = customerAuditClickListener;
		// 初始化图像加载配置
		userLogoOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.customer_default_img)
				.showImageForEmptyUri(R.drawable.customer_default_img)
				.showImageOnFail(R.drawable.customer_default_img)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer())
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		imageLoader = ProviderFactory.getImageLoader();

		this.currentCorp = currentCorp;
	}

	@Override
	public int getCount() {
		return groupCustomers.size();
	}

	@Override
	public GroupCustomer getItem(int position) {
		return groupCustomers.get(position);
	}

	@Override
	public int getItemViewType(int position) {
		// Each entry's type field decides the layout, so it must be TYPE_CUSTOMER_GROUP or
		// TYPE_CUSTOMER.
		return getItem(position).type;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	/**
	 * Inflates the layout for the given row type; any other type returns null.
	 */
	private View createGroupStaffView(int type, ViewGroup parent) {
		View view = null;
		switch (type) {
			case TYPE_CUSTOMER_GROUP:{
				view = layoutInflater.inflate(R.layout.customer_group_item, parent, false);
				break;
			}
			case TYPE_CUSTOMER:{
				view = layoutInflater.inflate(R.layout.customer_item, parent, false);
				break;
			}
		}
		return view;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		View view;
		// The list view only hands back a view of the same type, so the holder cast below matches
		// the layout.
		if (convertView != null) {
			view = convertView;
		} else {
			view = createGroupStaffView(type, parent);
		}
		GroupCustomer groupCustomer = getItem(position);
		switch (type) {

			case TYPE_CUSTOMER_GROUP:{
				CustomerGroup group = groupCustomer.group;
				CustomerGroupViewHolder customerGroupViewHolder = (CustomerGroupViewHolder) view
						.getTag();
				if (customerGroupViewHolder == null) {
					customerGroupViewHolder = new CustomerGroupViewHolder();
					customerGroupViewHolder.groupImageView = (ImageView) view
							.findViewById(R.id.groupImageView);
					customerGroupViewHolder.groupNameTextView = (TextView) view
							.findViewById(R.id.groupNameTextView);
				}
				// Group id "-1" gets the unaudited icon, "-2" gets the uncategorised icon, and any
				// other id gets the plain group icon.
				if (group.getCustomerGroupId().equals("-1")) {
					customerGroupViewHolder.groupImageView
							.setImageResource(R.drawable.ic_customer_unaudited);
				} else if (group.getCustomerGroupId().equals("-2")) {
					customerGroupViewHolder.groupImageView
							.setImageResource(R.drawable.ic_customer_uncategory);
				} else {
					customerGroupViewHolder.groupImageView
							.setImageResource(R.drawable.ic_customergroup);
				}
				customerGroupViewHolder.groupNameTextView.setText(group
						.getCustomerGroupName());
				customerGroupViewHolder.group = group;
				view.setTag(customerGroupViewHolder);
				break;
			}

			case TYPE_CUSTOMER: {
				final Customer customer = groupCustomer.customer;
				GroupCustomerViewHolder customerViewHolder = (GroupCustomerViewHolder) view
						.getTag();
				if (customerViewHolder == null) {
					customerViewHolder = new GroupCustomerViewHolder();
					customerViewHolder.customerImageView = (RoundedImageView) view
							.findViewById(R.id.customerImageView);
					customerViewHolder.customerNametextView = (TextView) view
							.findViewById(R.id.customerNameTextView);
					customerViewHolder.messageButton = (ButtonAwesome) view
							.findViewById(R.id.messageButton);
					customerViewHolder.viewSwitcher = (ViewSwitcher) view
							.findViewById(R.id.customerViewSwitcher);
					customerViewHolder.agreeTextView = (TextView) view
							.findViewById(R.id.customerAuditAgreeTextView);
					customerViewHolder.disagreeTextView = (TextView) view
							.findViewById(R.id.customerAuditDisagreeTextView);
				}

				// 读取客户头像
				if ((customer.getState() & 1) == 1
						|| (customer.getState() & 2) == 2) {
					String logoUrl = customer.getGravatar();
					if (TextUtils.isEmpty(logoUrl)) {
						customerViewHolder.customerImageView
								.setImageResource(R.drawable.customer_default_img);
					} else {

						// URLs without "qiniudn.com" are turned into thumbnail URLs by
						// Tools.getThumbUrl; URLs containing it are loaded as given.
						if (logoUrl.indexOf("qiniudn.com") == -1) {
							imageLoader
									.displayImage(Tools.getThumbUrl(logoUrl),
											customerViewHolder.customerImageView,
											userLogoOptions);
						} else {
							imageLoader
									.displayImage(logoUrl,
											customerViewHolder.customerImageView,
											userLogoOptions);
						}

					}
				} else {
					customerViewHolder.customerImageView
							.setImageResource(R.drawable.customer_default_img);
				}

				customerViewHolder.customerNametextView.setText(customer
						.getCustomerName());

				// Reset to visible first because the last branch below may have hidden this view
				// in an earlier use of a recycled row.
				customerViewHolder.viewSwitcher.setVisibility(View.VISIBLE);
				// With bit 8 of the company power set (for example power 12, since 12 & 8 is 8),
				// status -1 shows child 0, status 0 shows child 1 and any other status hides the
				// switcher. Without the bit, child 1 is always shown.
				if ((currentCorp.getCorpPower() & 8L) == 8L) {
					if (customer.getStatus() == -1)
					{
						customerViewHolder.viewSwitcher.setDisplayedChild(0);
					}
					else if (customer.getStatus() == 0)
					{
						customerViewHolder.viewSwitcher.setDisplayedChild(1);
					}
					else
					{
						customerViewHolder.viewSwitcher.setVisibility(View.GONE);			
					}
				} else {
					customerViewHolder.viewSwitcher.setDisplayedChild(1);
				}

				customerViewHolder.messageButton.setVisibility(View.VISIBLE);
				// Listeners are set again on every bind so each one captures the customer of the
				// row now shown, not the customer from a previous use of the view. A null listener
				// makes the tap do nothing.
				customerViewHolder.messageButton
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (customerButtonClickListener != null) {
									customerButtonClickListener
											.onButtonClicked(BUTTON_TYPE_MESSAGE, customer);
								}
							}
						});
				customerViewHolder.agreeTextView
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (customerAuditClickListener != null) {
									customerAuditClickListener
											.onAuditButtonClicked(0, customer);
								}
							}
						});
				customerViewHolder.disagreeTextView
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (customerAuditClickListener != null) {
									customerAuditClickListener
											.onAuditButtonClicked(2, customer);
								}
							}
						});
				// Holder and bound customer go into the tag so the next bind of this view skips
				// the lookups.
				customerViewHolder.customer = customer;
				view.setTag(customerViewHolder);
			}
		}
		return view;
	}

	/**
	 * Empties the old list, swaps in the new one and redraws.
	 */
	public void updateGroupContacts(List<GroupCustomer> groupCustomers) {
		this.groupCustomers.clear();
		this.groupCustomers = groupCustomers;
		notifyDataSetChanged();
	}
	
	/**
	 * Finds the first entry whose customer id matches, sets its status and redraws so the audit
	 * switcher is rebuilt; with no match nothing changes. Every entry must carry a customer, since
	 * each one's id is read.
	 */
	public void updateCustmer(String updatedCustomerid, int status)
	{        
		int tempcheckindex = -1;
		int index = -1;
		for (GroupCustomer temp : groupCustomers) {
			index ++;
	         if (temp.customer.getCustomerId().equals(updatedCustomerid)) {
	        	 tempcheckindex = index;
	        	 break;
	         }
		}

		if (tempcheckindex >= 0) {
			GroupCustomer temp = groupCustomers.get(tempcheckindex);
			temp.customer.setStatus(status);
			notifyDataSetChanged();
		}
	}
}
