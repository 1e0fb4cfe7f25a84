/*
 * One entry in a list of company QR codes: a header with the company's logo and short name, and a
 * QR code image below it that can be shown or hidden. The constructor inflates my_qr_code_item,
 * fills the header, and starts expanded for index 0 and collapsed for every other index. A tap on
 * the header only reports the item's index to QrcodeCorpInfoClickListener; the item changes state
 * only when expand or collapse is called, and getState tells the caller which one applies. The QR
 * bitmap is supplied later through setQrcodeBitmap.
 */
package com.minevex.qiwei.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.utils.Tools;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 我的二维码列表单项
 */
public class MyQrCodeItem extends LinearLayout implements View.OnClickListener {

	/**
	 * Values held in state; expand and collapse each set one.
	 */
	public static final int STATUS_EXPAND = 1;
	public static final int STATUS_COLLAPSE = 2;

	/**
	 * 二维码图片
	 */
	private ImageView qrCodeImageView;
	
	private LinearLayout qrCodeCorpInfo;

	/**
	 * 企业logo图片
	 */
	private ImageView corpImageView;

	/**
	 * 企业名称
	 */
	private TextView corpNameTextView;
	
	private TextAwesome expandTextAwesome;
	
	private View seperatorView;
	
	private int state;
	
	private ImageLoader imageLoader; 
	
	private QrcodeCorpInfoClickListener qrcodeCorpInfoClickListener;
	
	/**
	 * Position passed to the constructor; it picks the starting state and is the value reported on
	 * a header tap.
	 */
	private int index;

	public int getState(){
		return state;
	}
	
	public interface QrcodeCorpInfoClickListener{
		public void onCorpInfoClicked(int index);
	}
	
	public MyQrCodeItem(Context context,Corp corp,final int index,QrcodeCorpInfoClickListener qrcodeCorpInfoClickListener) {
		super(context);
		LayoutInflater linflater = (LayoutInflater) (context)
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		makeLayout(linflater);
		
		this.qrcodeCorpInfoClickListener = qrcodeCorpInfoClickListener;

		qrCodeCorpInfo = (LinearLayout) findViewById(R.id.qrCodeCorpInfo);
		
		qrCodeCorpInfo.setOnClickListener(this);
		
		qrCodeImageView = (ImageView) findViewById(R.id.qrCodeImageView);
		corpImageView = (ImageView) findViewById(R.id.corpImageView);
		corpNameTextView = (TextView) findViewById(R.id.corpNameTextView);
		expandTextAwesome = (TextAwesome) findViewById(R.id.expandTextAwesome);
		seperatorView = findViewById(R.id.seperatorView);
		
		corpNameTextView.setText(corp.getShortName());
		
		imageLoader = ProviderFactory.getImageLoader();
		// The logo is loaded from the URL Tools.getThumbUrl returns for the company logo.
		imageLoader.displayImage(Tools.getThumbUrl(corp.getLogo()),
					corpImageView, ProviderFactory.getCorpLogoOptions());
		
		this.index = index;
		
		if(this.index == 0)
			this.expand();
		else
			this.collapse();
			
	}

	@Override
	public void onClick(View v) {
		// Only the header is registered with this listener, so the id check passes for header
		// taps; the listener must be non-null when one happens.
		if(v.getId() == R.id.qrCodeCorpInfo){
			qrcodeCorpInfoClickListener.onCorpInfoClicked(index);
		}
	}

	protected void makeLayout(LayoutInflater inflater) {
		inflater.inflate(R.layout.my_qr_code_item, this);
	}
	
	
	/**
	 * The icon text, QR image and separator change together so the view always matches state.
	 */
	public void expand(){
		expandTextAwesome.setText(R.string.fa_qr_code_expand);
		qrCodeImageView.setVisibility(View.VISIBLE);
		seperatorView.setVisibility(View.VISIBLE);
		state = STATUS_EXPAND;
	}
	
	public void collapse(){
		expandTextAwesome.setText(R.string.fa_qr_code_collapse);
		qrCodeImageView.setVisibility(View.GONE);
		seperatorView.setVisibility(View.GONE);
		state = STATUS_COLLAPSE;
	}
	
	public void setQrcodeBitmap(Bitmap qrcodeBitmap){
		qrCodeImageView.setImageBitmap(qrcodeBitmap);
	}
	
}
