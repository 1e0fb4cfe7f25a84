/*
 * Shows one report attachment as a tappable row with a name and an icon. The owner gives each row
 * an index and a listener, and a tap anywhere on the row passes that index to onClickImage.
 * showReportAttachment fills in the name and picks the icon: image attachments get a thumbnail
 * from the shared image loader, and file attachments get a fixed drawable chosen by file
 * extension.
 */
package com.minevex.qiwei.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.database.message.AppAttachment;
import com.minevex.qiwei.utils.Tools;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ReportAttachmentItem extends LinearLayout implements View.OnClickListener {
	private ReportAttachmentClickListener clickListener;
	/**
	 * Position reported to the listener; it stays 0 until setIndex is called.
	 */
	private int index;

	public interface ReportAttachmentClickListener {
		public void onClickImage(int index);
	}

	public ReportAttachmentClickListener getClickListener() {
		return clickListener;
	}

	public void setClickListener(ReportAttachmentClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * GONE removes the divider from layout, so it takes no space.
	 */
	public void hideSeperatorView() {
		findViewById(R.id.reportAttachmentSeperatorView).setVisibility(View.GONE);
	}

	/**
	 * The constructor calls this before any findViewById, so an override must still inflate a
	 * layout with the same view ids.
	 */
	protected void makeLayout(LayoutInflater factory) {
		factory.inflate(R.layout.report_attachment_item, this);
	}

	public ReportAttachmentItem(Context context) {
		super(context);
		setClickable(true);
		LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		makeLayout(factory);

		((ImageView) findViewById(R.id.reportAttachmentImageView)).setVisibility(View.VISIBLE);
		// The whole row is the tap target, not just the image.
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (clickListener != null) {
			clickListener.onClickImage(index);
		}
	}

	public void showReportAttachment(AppAttachment attachment) {
		TextView attachmentNameTextView = (TextView) findViewById(R.id.reportAttachmentNameTextview);
		attachmentNameTextView.setText(attachment.getName());

		ImageView imageView = (ImageView) findViewById(R.id.reportAttachmentImageView);
		ImageLoader imageLoader = ProviderFactory.getImageLoader();
		// 2: image attachment, 3: file attachment
		if (attachment.getType() == 2) {
			imageLoader.displayImage(Tools.getThumbUrl(attachment.getUrl()), imageView,
					ProviderFactory.getImageSelectOptions());
		}else if(attachment.getType() == 3) {
			String url = attachment.getUrl();
			// The extension is everything after the last '.', and it is compared case-sensitively:
			// for example, "a/report.DOCX" gives "DOCX" and gets the generic icon. A URL with no
			// '.' makes lastIndexOf return -1, so the whole URL is compared.
			String fileExtensionName = url.substring(url.lastIndexOf(".")+1);
			if(fileExtensionName.equals("doc") || fileExtensionName.equals("docx")) {
				imageView.setImageResource(R.drawable.word2x);
			}else if(fileExtensionName.equals("pdf")) {
				imageView.setImageResource(R.drawable.pdf2x);
			}else if(fileExtensionName.equals("ppt") || fileExtensionName.equals("pptx")) {
				imageView.setImageResource(R.drawable.ppt2x);
			}else if(fileExtensionName.equals("xls") || fileExtensionName.equals("xlsx")) {
				imageView.setImageResource(R.drawable.execl2x);
			}else {
				imageView.setImageResource(R.drawable.file2x);
			}
		}
	}

	/**
	 * Replaces the icon directly, whatever showReportAttachment chose.
	 */
	public void setImageResourceId(int resid) {
		ImageView imageView = (ImageView) findViewById(R.id.reportAttachmentImageView);
		imageView.setImageResource(resid);
	}

}
