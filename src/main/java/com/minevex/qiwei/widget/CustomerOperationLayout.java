/*
 * Shows a list of customers in a ListView, one row per customer with the company logo, name,
 * mobile number, score, remark and a call button. The layout inflates customer_operation into
 * itself and hands the list and the call listener to a nested ArrayAdapter. For each row the
 * adapter looks up the customer's company through ContactAO to get the logo URL. It keeps the
 * row's child views in a view holder stored as the row's tag, so recycled rows skip the
 * findViewById calls. A tap on an enabled call button hands the customer's mobile to
 * CustomerTelListener.onTelCustomer.
 */
package com.minevex.qiwei.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.database.customer.Customer;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/*
 * 客户操作对话框
 *	支持拨打电话
 */
public class CustomerOperationLayout extends LinearLayout  {

	/**
	 * The same list instance is passed to the adapter, which reads its size and items from it.
	 */
	private List<Customer> customers;
    private CustomerTelListener customerTelListener;

    private ListView listview;

	/**
	 * Callback for the call button; it only receives a mobile that is non-empty and not "0".
	 */
	public interface CustomerTelListener{
		public void onTelCustomer(String mobile);
	}
	
	public CustomerOperationLayout(Context context,List<Customer> customers,CustomerTelListener customerTelListener) {
		super(context);
        this.customers = customers;
		// Inflating with this as root attaches the layout, so the ListView lookup below finds it.
		LayoutInflater.from(context).inflate(R.layout.customer_operation, this);

		listview = (ListView)findViewById(R.id.listView);

		this.customerTelListener = customerTelListener;

        CustomerOperationLayoutAdapter adapter = new CustomerOperationLayoutAdapter(customers,context,customerTelListener);

        listview.setAdapter(adapter);
	}

	/**
	 * Binds each Customer to a row inflated from customer_opertation_dialog_item; getItem and
	 * getCount are answered from the list given to the constructor.
	 */
	public static class CustomerOperationLayoutAdapter extends ArrayAdapter<Customer>{

        private List<Customer> customers;
        private ImageLoader imageLoader;
        private CustomerTelListener customerTelListener;

        public CustomerOperationLayoutAdapter(List<Customer> customers,Context context,CustomerTelListener customerTelListener){
            super(context, R.layout.customer_opertation_dialog_item,customers);
            this.customers = customers;
            imageLoader = ProviderFactory.getImageLoader();
            this.customerTelListener = customerTelListener;
        }

        @Override
        public Customer getItem(int position) {
            return customers.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is; only a null convertView is inflated, and it is not
            // attached to the parent because the ListView adds it.
            View itemView = convertView == null ? LayoutInflater.from(getContext()).inflate(
                    R.layout.customer_opertation_dialog_item, parent, false) : convertView;

            CustomerOperationLayoutViewHolder customerViewHolder =
                    (CustomerOperationLayoutViewHolder) itemView.getTag();

            // Only a freshly inflated row has no tag; the holder is stored as the tag at the end
            // of getView, after the row is bound.
            if (customerViewHolder == null) {
                customerViewHolder = new CustomerOperationLayoutViewHolder();

                customerViewHolder.corpLogoImageView = (RoundedImageView) itemView.findViewById(R.id.corpLogoImageView);
                customerViewHolder.customerNameTextView = (TextView) itemView.findViewById(R.id.customerNameTextView);
                customerViewHolder.customerMobileTextView = (TextView) itemView.findViewById(R.id.customerMobileTextView);
                customerViewHolder.customerScoreTextView = (TextView)itemView.findViewById(R.id.customerScoreTextView);
                customerViewHolder.customerRemarkTextview = (TextView) itemView.findViewById(R.id.customerRemarkTextView);
                customerViewHolder.customerTelButton = (Button) itemView.findViewById(R.id.customerTelButton);
                // The button's own background is saved once, so a recycled row last shown with the
                // disabled drawable can get it back when its new customer has a number.
                customerViewHolder.customerTelButtonBackground = customerViewHolder.customerTelButton.getBackground();

            }

            final Customer customer = getItem(position);

            // A new ContactAO is built on the shared connection for every bind, and the company is
            // read by the customer's corp id to get the logo URL.
            ContactAO contactAO = new ContactAO(ProviderFactory.getConn());

            Corp corp = contactAO.getSingleCorp(customer.getCorpId());

            String logoUrl = corp.getLogo();

            imageLoader.displayImage(logoUrl,customerViewHolder.corpLogoImageView,ProviderFactory.getCorpLogoOptions());

            customerViewHolder.customerNameTextView.setText(customer.getCustomerName());

            // A mobile of "0" counts as no number, the same as an empty one. The number text is
            // then cleared and the call button is disabled.
            if (!TextUtils.isEmpty(customer.getMobile())
                    && !TextUtils.equals(customer.getMobile(), "0")) {
                customerViewHolder.customerMobileTextView.setText(customer.getMobile());
                customerViewHolder.customerTelButton.setEnabled(true);
                customerViewHolder.customerTelButton.setBackgroundDrawable(customerViewHolder.customerTelButtonBackground);
            } else {
                customerViewHolder.customerMobileTextView.setText("");
                customerViewHolder.customerTelButton.setEnabled(false);
                customerViewHolder.customerTelButton.setBackgroundResource(R.drawable.bg_join_btn_disable);
            }

            // The score is only written when it is positive. Zero or a negative score clears the
            // text view.
            if (customer.getScore() > 0)
                customerViewHolder.customerScoreTextView.setText("" + customer.getScore());
            else
                customerViewHolder.customerScoreTextView.setText("");

            if (!TextUtils.isEmpty(customer.getRemark()))
                customerViewHolder.customerRemarkTextview.setText(customer.getRemark());
            else
                customerViewHolder.customerRemarkTextview.setText("");

            // The listener is set again on each bind so the click refers to the customer now shown
            // in this row, not one bound to it earlier.
            customerViewHolder.customerTelButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The mobile is checked again at click time with the same rules as the
                    // enabling check above, and nothing happens when no CustomerTelListener was
                    // given.
                    if(customerTelListener!=null && !customer.getMobile().equals("0") && !TextUtils.isEmpty(customer.getMobile())){
                        customerTelListener.onTelCustomer(customer.getMobile());
                    }
                }
            });

            itemView.setTag(customerViewHolder);

            return itemView;

        }

        @Override
        public int getCount() {
            return customers.size();
        }
    }

    /**
     * Holds the child views of one row so getView finds them once per inflated row.
     */
    public static class CustomerOperationLayoutViewHolder{
        // 企业logo
        public RoundedImageView corpLogoImageView;
        // 名称
        public TextView customerNameTextView;
        // 手机号
        public TextView customerMobileTextView;
        // 评分
        public TextView customerScoreTextView;
        // 备注
        public TextView customerRemarkTextview;
        // 拨打电话
        public Button customerTelButton;
        // 拨打电话按钮原始背景
        public android.graphics.drawable.Drawable customerTelButtonBackground;

        public Customer customer;
    }

}
