/*
 * Lays out selected image paths as a vertical stack of horizontal rows, at most MAX_COLUMN_COUNT
 * items per row, and removes all earlier children on each addAllImages call. Each path becomes a
 * SelectedImageItem whose index is its position in the input array, so a click on row 1, column 2
 * reports index 5 to the shared click listener. The listener must be set before addAllImages,
 * because each addRow hands its current value to every item it builds. The boolean overload goes
 * through the three-argument addRow, which draws a file-type icon for paths that are not pictures.
 */
package com.minevex.qiwei.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.minevex.qiwei.R;
import com.minevex.qiwei.utils.Tools;

public class SelectedImageContainer extends LinearLayout{
	/**
	 * Row width. Both addRow methods also use it to turn a (row, column) pair back into the flat
	 * array index.
	 */
	public static final int MAX_COLUMN_COUNT = 3;
	/**
	 * Only passed on to items as they are built, so changing it later does not reach items already
	 * shown.
	 */
	private SelectedImageItem.SelectdImageClickListener clickListener;

	public SelectedImageItem.SelectdImageClickListener getClickListener() {
		return clickListener;
	}

	public void setClickListener(SelectedImageItem.SelectdImageClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public SelectedImageContainer(Context context){
		super(context);
	}
	
	public SelectedImageContainer(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	
	/**
	 * 加入所有行
	 * 
	 * @param images
	 *            图片数组（包含“-1”- 空图片地址）
	 */
	public void addAllImages(String[] images) {
		// 先移除所有视图
		removeAllViews();
		// A null or empty array leaves the container empty after removeAllViews.
		if (images != null && images.length > 0) {
			// Every row except the last is full. For example, 7 images give (7+2)/3 = 3 rows, and
			// the last row holds 7-6 = 1.
			int row = (images.length + MAX_COLUMN_COUNT - 1) / MAX_COLUMN_COUNT; // 行数
			for (int i = 0; i < row; i++) {// 行
				int col = MAX_COLUMN_COUNT; // 最大3列
				if (i == row - 1) { // 前N-1行列数一定是3，只有最后一行列数少于3
					col = images.length - i * MAX_COLUMN_COUNT;
				}
				String tempImages[] = new String[col];
				for (int j = 0; j < col; j++) {
					// The source index row*3+column is the same value addRow later gives the item
					// through setIndex.
					tempImages[j] = images[i * MAX_COLUMN_COUNT + j];
					Log.d("Gallery", "selected image:" + tempImages[j]);
				}
				addRow(tempImages, i);// 加入一行
			}
		}
	}
	
	/**
	 * 加入一行
	 * 
	 * @param images
	 *            图片数组（包含“-1”- 空图片地址）
	 * @param row
	 *            第几行
	 */
	private void addRow(String[] images, int row) {
		LinearLayout linearLayout = new LinearLayout(getContext());		
		android.widget.LinearLayout.LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setGravity(Gravity.LEFT);
		linearLayout.setLayoutParams(params);
		for (int i = 0; i < images.length; i++) {
			SelectedImageItem item = new SelectedImageItem(getContext());
			item.setImagePath(images[i]);//设置图片，这时调用的有imagePath的方法
			// Matches the flat array position, e.g. row 2, column 1 gives 2*3+1 = 7.
			item.setIndex(row * MAX_COLUMN_COUNT + i);
			item.setClickListener(clickListener);
			linearLayout.addView(item);
		}
		addView(linearLayout);
	}
	
	
	//用于文件图片区分,begin
	public void addAllImages(String[] images, boolean rela_workflow) {
		// 先移除所有视图
		removeAllViews();
		// An empty array gives (0+2)/3 = 0 rows, so only the removal happens.
		int row = (images.length + MAX_COLUMN_COUNT - 1) / MAX_COLUMN_COUNT; // 行数
		for (int i = 0; i < row; i++) {// 行
			int col = MAX_COLUMN_COUNT; // 最大3列
			if (i == row - 1) { // 前N-1行列数一定是3，只有最后一行列数少于3
				col = images.length - i * MAX_COLUMN_COUNT;
			}
			String tempImages[] = new String[col];
			for (int j = 0; j < col; j++) {
				tempImages[j] = images[i * MAX_COLUMN_COUNT + j];
				Log.d("Gallery", "selected image:" + tempImages[j]);
			}
			// Rows are added only when rela_workflow is true; with false the container ends up
			// empty.
			if(rela_workflow){				
				addRow(tempImages, i, true);// 加入一行			
			}
		}
	}
	
	public void addRow(String[] images, int row, boolean special) {
		LinearLayout linearLayout = new LinearLayout(getContext());		
		android.widget.LinearLayout.LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setGravity(Gravity.LEFT);
		linearLayout.setLayoutParams(params);
		for (int i = 0; i < images.length; i++) {
			SelectedImageItem item = new SelectedImageItem(getContext());
			// The extension is everything after the last dot, lowercased, e.g. "Report.DOCX" gives
			// "docx". A path with no dot yields the whole string, since lastIndexOf returns -1 and
			// -1+1 = 0.
			String file_extension = (images[i].substring(images[i].lastIndexOf(".") + 1,
					images[i].length()).toLowerCase());
			// Pictures go through SelectedImageItem.setImagePath. Every other extension sets a
			// fixed drawable directly and skips that method.
			if(Tools.isPic(file_extension)){
				item.setImagePath(images[i]);//设置图片，这时调用的有imagePath的方法				
			}else{				    						
				if (file_extension.equals("doc") || file_extension.equals("docx") ) {
					item.setImageResourceId(R.drawable.word2x);
				} else if (file_extension.equals("pdf")) {
					item.setImageResourceId(R.drawable.pdf2x);
				} else if (file_extension.equals("ppt") || file_extension.equals("pptx")) {
					item.setImageResourceId(R.drawable.ppt2x);
				} else if (file_extension.equals("xls")|| file_extension.equals("xlsx")) {
					item.setImageResourceId(R.drawable.execl2x);
				} else {
					item.setImageResourceId(R.drawable.file2x);
				}
			}	
			item.setIndex(row * MAX_COLUMN_COUNT + i);
			item.setClickListener(clickListener);
			linearLayout.addView(item);
		}
		addView(linearLayout);
	}
	//用于文件图片区分,end
}
