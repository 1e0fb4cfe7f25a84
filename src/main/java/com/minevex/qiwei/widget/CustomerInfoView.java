/*
 * Shows a read-only customer card: it inflates its layout, hides the call button, loads the logo
 * of the customer's corp and fills in the customer's details.
 */
package com.minevex.qiwei.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.database.customer.Customer;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CustomerInfoView extends LinearLayout {

  private RoundedImageView corpLogoImageView;
  private TextView customerNameTextView;
  private TextView customerMobileTextView;
  private TextView customerScoreTextView;
  private TextView customerRemarkTextView;
  private Button customerTelButton;

  private Customer customer;

  /**
   * Looks up the corp by the customer's corp id and uses it without a null check. The name is
   * always set. The mobile is shown only when it is non-empty and not "0", the score only when it
   * is above 0, and the remark only when it is non-empty; otherwise those views keep their layout
   * text.
   */
  public CustomerInfoView(Context context, Customer customer) {
    super(context);
    this.customer = customer;
    LayoutInflater.from(context).inflate(R.layout.customer_opertation_dialog_item, this);

    corpLogoImageView = (RoundedImageView) findViewById(R.id.corpLogoImageView);
    customerNameTextView = (TextView) findViewById(R.id.customerNameTextView);
    customerMobileTextView = (TextView) findViewById(R.id.customerMobileTextView);
    customerScoreTextView = (TextView) findViewById(R.id.customerScoreTextView);
    customerRemarkTextView = (TextView) findViewById(R.id.customerRemarkTextView);
    customerTelButton = (Button) findViewById(R.id.customerTelButton);
    customerTelButton.setVisibility(View.GONE);

    ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
    Corp corp = contactAO.getSingleCorp(customer.getCorpId());

    String logoUrl = corp.getLogo();
    // 加载图片
    ImageLoader imageLoader = ProviderFactory.getImageLoader();
    imageLoader.displayImage(logoUrl, corpLogoImageView, ProviderFactory.getCorpLogoOptions());

    customerNameTextView.setText(customer.getCustomerName());

    if (!TextUtils.isEmpty(customer.getMobile()) && !TextUtils.equals(customer.getMobile(), "0")) {
      customerMobileTextView.setText(customer.getMobile());
    }

    if (customer.getScore() > 0) {
      customerScoreTextView.setText("" + customer.getScore());
    }

    if (!TextUtils.isEmpty(customer.getRemark())) {
      customerRemarkTextView.setText(customer.getRemark());
    }
  }

}
