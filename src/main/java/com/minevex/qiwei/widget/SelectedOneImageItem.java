/*
 * A single image whose view is resized to fit the loaded picture. A remote picture is loaded as a
 * ".thumb" URL. Once it is decoded, its longer side is scaled to maxSize and the size is stored in
 * CorpCircleContentAdapter.singleImageWidthHeight, keyed by that URL. A later load of the same URL
 * reuses the stored width and height instead of working them out again. Remote non-pictures get a
 * fixed 200x200 icon, "-1" gets a grey add placeholder, and any other path, such as a local file,
 * leaves the view unchanged.
 */
package com.minevex.qiwei.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.adapter.CorpCircleContentAdapter;
import com.minevex.qiwei.utils.Tools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class SelectedOneImageItem extends FrameLayout implements View.OnClickListener{
	private int index;
	private SelectdImageClickListenerConfig clickListener;
	private ImageView imageView;
	/**
	 * Pixel length for the longer side of a loaded picture, parsed from the constructor string;
	 * Integer.parseInt throws on non-numeric text.
	 */
	private int maxSize;
	/**
	 * Thumbnail URL of the current load and also the map key. The callback reads it when loading
	 * completes, so it holds the URL from the most recent setImagePath call.
	 */
	private String path;
	
	public SelectedOneImageItem(Context context, String maxSize) {
		super(context);
		this.setClickable(true);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		makeLayout(inflater);
		this.maxSize = Integer.parseInt(maxSize);
		this.setOnClickListener(this);
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	protected void makeLayout(LayoutInflater inflater) {
		inflater.inflate(R.layout.image_select_one_item, this);
		imageView = (ImageView) this.findViewById(R.id.imgQueue);
	}

	public void setImagePath(String path) {
		ImageView imageView = (ImageView) this.findViewById(R.id.imgQueue);
		ImageLoader imageLoader = ProviderFactory.getImageLoader();
		String extName = path.substring(path.lastIndexOf(".") + 1).toLowerCase();
		if (!path.equals("-1")) { // -1表示空的图片路径
			if (path.startsWith("http://") || path.startsWith("https://")) {
				if (Tools.isPic(extName)) {
					this.path = path.replace(".jpg", ".thumb.jpg").replace(".png", ".thumb.png");
					imageLoader.displayImage(this.path, imageView, ProviderFactory.getImageSelectOptions(), new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							int width = 0;
							int height = 0;
							if (loadedImage != null) {
								// An entry put by an earlier completion for the same URL, or by
								// other code that uses the same map.
								List<Integer> imgWidthHeight = CorpCircleContentAdapter.singleImageWidthHeight.get(SelectedOneImageItem.this.path);
								int w = loadedImage.getWidth();
								int h = loadedImage.getHeight();
								double scale = 0;
								int bmpSize = 0;
								if(imgWidthHeight == null){
									// 按长边缩放到maxSize
									scale = (double)w / h ;
							        bmpSize = w > h ? w : h;									   
							        // For example, 800x600 with maxSize 400: scale = 1.333, the
							        // long side 800 differs from 400 and is the width, so width =
							        // 400 and height = (int)(400/1.333) = 300. A 300x600 picture
							        // gives height 400 and width (int)(400*0.5) = 200. Smaller
							        // pictures are scaled up the same way, and a square takes the
							        // width branch.
							        if(bmpSize != maxSize){
										if(w == bmpSize){
											width = maxSize;
											height = (int)(width /scale); 
										}else { 
											height = maxSize;
											width = (int)(height * scale);											
										}
									}else{
										width = w;
										height = h;
									}
								}else{
									// When the map already has an entry, the stored size is
									// used, then written back to the map below.
									width = imgWidthHeight.get(0);
									height = imgWidthHeight.get(1);
								}								
								// The sizes are set as pixels on the params the inflated layout
								// already gave the view.
								ViewGroup.LayoutParams imgpara = imageView.getLayoutParams();
								imgpara.width = width;
								imgpara.height = height;
								imageView.setLayoutParams(imgpara);
								List<Integer> widthAndHeight = new ArrayList<Integer>();
								widthAndHeight.add(width);
								widthAndHeight.add(height);
								CorpCircleContentAdapter.singleImageWidthHeight.put(SelectedOneImageItem.this.path, widthAndHeight);
							}
						}
					});
				} else {
					// File-type icons use a fixed 200x200 pixel box instead of maxSize.
					ViewGroup.LayoutParams imgpara = imageView.getLayoutParams();
					imgpara.width = 200;
					imgpara.height = 200;
					imageView.setLayoutParams(imgpara);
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
