/*
 * A fixed-size, clickable gallery cell. The constructor parses size into a pixel width and height
 * for the inner image view, and any tap on the frame reports index to the click listener.
 * setImagePath shows a remote picture from a thumbnail URL made by renaming .jpg or .png, and a
 * local picture through a decoded file URI. It shows a file-type icon for other extensions and a
 * grey add placeholder for "-1". The owner sets the index and the listener after construction, and
 * both are read at click time.
 */
package com.minevex.qiwei.widget;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.utils.Tools;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class SelectedImageItemConfig extends FrameLayout implements View.OnClickListener{
	private int index;
	private SelectdImageClickListenerConfig clickListener;
	
	public SelectedImageItemConfig(Context context, String size) {
		super(context);
		// The whole frame is the click target, while in SelectedImageItem only the image view is.
		this.setClickable(true);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		makeLayout(inflater, size);
		this.setOnClickListener(this);
	}

	public SelectdImageClickListenerConfig getClickListener() {
		return clickListener;
	}

	public void setClickListener(SelectdImageClickListenerConfig clickListener) {
		this.clickListener = clickListener;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	protected void makeLayout(LayoutInflater inflater, String size) {
		inflater.inflate(R.layout.image_select_gallery_item_config, this);
		ImageView imageView = (ImageView) this.findViewById(R.id.imgQueue);
		 ViewGroup.LayoutParams imgpara = imageView.getLayoutParams();
         imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
         // size must be a decimal integer string, or Integer.parseInt throws
         // NumberFormatException. The value is used as pixels for both sides, e.g. "150" gives a
         // 150x150 image cropped to fill.
         imgpara.height = Integer.parseInt(size);
         imgpara.width = Integer.parseInt(size);
         imageView.setLayoutParams(imgpara);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(param);
	}

	public void setImagePath(String path) {
		ImageView imageView = (ImageView) this.findViewById(R.id.imgQueue);
		ImageLoader imageLoader = ProviderFactory.getImageLoader();
		String extName = path.substring(path.lastIndexOf(".") + 1).toLowerCase();
		if (!path.equals("-1")) { // -1表示空的图片路径
			if (path.startsWith("http://") || path.startsWith("https://")) {
				if (Tools.isPic(extName)) {
					// String.replace changes every match, e.g. ".../a.jpg" becomes
					// ".../a.thumb.jpg". A URL with neither suffix is loaded unchanged.
					imageLoader.displayImage(
							path.replace(".jpg", ".thumb.jpg").replace(
									".png", ".thumb.png"), imageView, ProviderFactory.getImageSelectOptions());
				} else {
					if (extName.equals("doc") || extName.equals("docx")) {
						imageView.setImageResource(R.drawable.word2x);
					} else if (extName.equals("pdf")) {
						imageView.setImageResource(R.drawable.pdf2x);
					} else if (extName.equals("ppt") || extName.equals("pptx")) {
						imageView.setImageResource(R.drawable.ppt2x);
					} else if (extName.equals("xls")|| extName.equals("xlsx")) {
						imageView.setImageResource(R.drawable.execl2x);
					} else {
						imageView.setImageResource(R.drawable.file2x);
					}
				}
			} else {
				String tPath = path;
				if (path.indexOf("file:///") != -1) {
					tPath = path.replace("file:///", "");
				}
				File file = new File(tPath);
				// When the local file is missing, nothing is drawn and the view keeps whatever it
				// showed before.
				if(file.exists()){
					if (Tools.isPic(extName)) {
						String uri_encoded = Uri.fromFile(file).toString();//如:file:///mnt/sdcard/DCIM/Camera/1403070850454.jpg
						String imageUri = Uri.decode(uri_encoded);//对于URL上的汉字，unicode转码成汉字
						imageLoader.displayImage(imageUri, imageView, ProviderFactory.getImageSelectOptions());
					} else {					
						// Local non-picture icons are drawn only for files that exist, while
						// remote ones are drawn without any check.
						if (extName.equals("doc") || extName.equals("docx")) {
							imageView.setImageResource(R.drawable.word2x);
						} else if (extName.equals("pdf")) {
							imageView.setImageResource(R.drawable.pdf2x);
						} else if (extName.equals("ppt") || extName.equals("pptx")) {
							imageView.setImageResource(R.drawable.ppt2x);
						} else if (extName.equals("xls")|| extName.equals("xlsx")) {
							imageView.setImageResource(R.drawable.execl2x);
						} else {
							imageView.setImageResource(R.drawable.file2x);
						}
					}
				}			
			}
		} else {
			imageView.setImageResource(R.drawable.image_add);
			int b = 132;
			int g = 132;
			int r = 132;
			int rgb = Color.rgb(r, g, b);
			imageView.setBackgroundColor(rgb);//灰色									
		}
	}
		
	@Override
	public void onClick(View v) {
		if(clickListener != null){
			clickListener.onClickImage(index);
		}	
	}
	
	public interface SelectdImageClickListenerConfig{
		public void onClickImage(int index);
	}
}
