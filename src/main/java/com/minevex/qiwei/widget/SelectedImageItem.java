/*
 * A single gallery cell: it inflates a layout holding an image view and a delete view, shows a
 * picture or a file-type icon for a path, and reports its position through two listener
 * interfaces. The owner sets the index and the listeners after construction. Both click handlers
 * read the index and the listener fields at click time, so values set later still apply.
 * setImagePath chooses between loading a remote thumbnail, loading a local file as a file URI,
 * drawing a fixed icon by extension, and showing the add placeholder for the path "-1".
 */
package com.minevex.qiwei.widget;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.utils.Tools;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class SelectedImageItem extends LinearLayout implements View.OnClickListener{
	/**
	 * Position reported to both listeners; it stays 0 until setIndex is called.
	 */
	private int index;
	private SelectdImageClickListener clickListener;
	private DelImageClickListener delImageClickListener;//用于删除图片
	
	public SelectedImageItem(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		makeLayout(inflater);
		// Only the image view, not the whole cell, receives the click that reaches onClick.
		ImageView imageView = (ImageView) this.findViewById(R.id.imgQueue);
		imageView.setClickable(true);
		imageView.setOnClickListener(this);
	}

	public SelectdImageClickListener getClickListener() {
		return clickListener;
	}

	public void setClickListener(SelectdImageClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	protected void makeLayout(LayoutInflater inflater) {
		inflater.inflate(R.layout.image_select_gallery_item_config, this);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(param);
	}

	public void setImagePath(String path) {
		ImageView imageView = (ImageView) this.findViewById(R.id.imgQueue);
		ImageLoader imageLoader = ProviderFactory.getImageLoader();
		// For example "IMG_1.PNG" gives "png". The result picks both the loading branch and the
		// icon.
		String extName = path.substring(path.lastIndexOf(".") + 1).toLowerCase();
		boolean isPic = Tools.isPic(extName);

		// Stays empty unless a thumbnail URL or an existing local picture file sets it.
		// displayImage is still called with this value whenever the extension counts as a picture.
		String fileUrl = ""; 
		if (!path.equals("-1")) { // -1表示空的图片路径

			if (path.startsWith("http://") || path.startsWith("https://")) {
				if(isPic) {
					fileUrl = Tools.getThumbUrl(path);//原来的文件路径上加载".thumb",在这方法里
				}
			} else {
				String tPath = path;
				if (path.indexOf("file:///") != -1) {
					tPath = path.replace("file:///", "");
				}
				File file = new File(tPath);
				if(file.exists()){
					if(isPic){
						String uri_encoded = Uri.fromFile(file).toString();//如:file:///mnt/sdcard/DCIM/Camera/1403070850454.jpg
						fileUrl = Uri.decode(uri_encoded);//对于URL上的汉字，unicode转码成汉字
					}
				}
			}
			
			if(isPic) {					
				imageLoader.displayImage(fileUrl, imageView, ProviderFactory.getImageSelectOptions());								
			}else{																					
				// Non-picture icons are chosen by extension alone, whether the path is remote or
				// local and whether the file exists.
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
			imageView.setImageResource(R.drawable.image_add);
			// Transparent background here, while SelectedImageItemConfig draws grey behind the
			// same placeholder.
			imageView.setBackgroundColor(Color.TRANSPARENT);
		}
	}
	public void setImageResourceId(int resid) {
		ImageView imageView = (ImageView) this.findViewById(R.id.imgQueue);
		imageView.setImageResource(resid);
	}

	
	
	//如果图片是可删除的
	public void setDelImageClickListener(DelImageClickListener delImageClickListener){
		// A null argument is ignored, so an existing delete listener cannot be cleared through
		// this setter.
		if(delImageClickListener!= null){
			this.delImageClickListener = delImageClickListener;	
		}				
	}
	
	/**
	 * 是否显示删除本图片的图标，有的时候可能不要
	 * @param show true 显示，false不显示
	 */
	public void showDelImage(boolean show){
		// The click handler is attached only when the view is shown. Hiding uses GONE, so the view
		// takes no space, and it leaves any handler already attached in place.
		TextView imageDel = (TextView) this.findViewById(R.id.imageDel);
		if (show) {
			imageDel.setVisibility(View.VISIBLE);
			imageDel.setClickable(true);
			imageDel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is read at click time, so setDelImageClickListener may be
					// called before or after showDelImage.
					if(delImageClickListener!=null){
						delImageClickListener.onDelClick(index);
					}									
				}
			});			
		}else{
			imageDel.setVisibility(View.GONE);
		}		
	}
		
	@Override
	public void onClick(View v) {
		if(clickListener != null){
			clickListener.onClickImage(index);
		}	
	}
	
	//用来响应删除图标的动作	
	public interface DelImageClickListener{
		public void onDelClick(int index);
	}
	
	public interface SelectdImageClickListener{
		public void onClickImage(int index);
	}
}
