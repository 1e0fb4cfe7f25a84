/*
 * Backs a grid of image file paths for the picker, with an optional camera tile in slot 0 that
 * shifts every image position by one. The owner fills it with setData or addImage, sizes tiles
 * with setItemSize, and toggles selection through select, which flips a path in a separate
 * selected-path list. getView draws each tile's check mark and mask from that list and loads the
 * thumbnail with Picasso. A tap on the check mark is reported by adapter position to the listener,
 * which decides whether to call select.
 */
package com.minevex.multiimagepicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class ImageGridAdapter extends BaseAdapter {
	private final static int TYPE_CAMERA = 0;
	private final static int TYPE_NORMAL = 1;
	/**
	 * Holds image paths only; the camera tile is never stored here, so adapter position p maps to
	 * index p-1 when showCamera is set.
	 */
	private ArrayList<String> mImages;
	private boolean showCamera = true;
	private Context mContext;
	private AbsListView.LayoutParams mItemLayoutParams;
	private LayoutInflater mInflater;
	/**
	 * Selection is tracked by path text, so a path that appears twice in mImages shares one
	 * selected state.
	 */
	private ArrayList<String> mSelectedImages;
	/**
	 * Stays 0 until setItemSize runs; while it is 0, getView loads no thumbnails.
	 */
	private int mItemSize;

	private OnImageSelectedStatusChangedListener onImageSelectedStatusChangedListener;

	public ImageGridAdapter(Context context, boolean showCamera, OnImageSelectedStatusChangedListener listener) {
		mSelectedImages = new ArrayList<String>();
		mImages = new ArrayList<String>();
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.showCamera = showCamera;
		mItemLayoutParams = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		onImageSelectedStatusChangedListener = listener;
	}

	public boolean isImageSelected(String imagePath){
		return mSelectedImages.contains(imagePath);
	}

	/**
	 * Toggles the path: a selected path is removed and any other is appended, so the selection
	 * keeps the order of taps.
	 */
	public void select(String imagePath){
		if (isImageSelected(imagePath)){
			mSelectedImages.remove(imagePath);
		} else {
			mSelectedImages.add(imagePath);
		}

		notifyDataSetChanged();
	}

	/**
	 * Any new data drops the old selection. A non-empty list is kept by reference, not copied;
	 * null or empty clears the current list in place.
	 */
	public void setData(ArrayList<String> imagePathList) {
		mSelectedImages.clear();

		if (imagePathList != null && imagePathList.size() > 0) {
			mImages = imagePathList;
		}
		else {
			mImages.clear();
		}
		notifyDataSetChanged();
	}

	/**
	 * Skips the redraw when the width is unchanged; otherwise tiles become square, e.g. 354 gives
	 * 354x354 layout params.
	 */
	public void setItemSize(int columnWidth) {
		if (mItemSize == columnWidth) {
			return;
		}
		mItemSize = columnWidth;

		mItemLayoutParams = new AbsListView.LayoutParams(mItemSize, mItemSize);
		notifyDataSetChanged();
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return (showCamera && position == 0) ? TYPE_CAMERA : TYPE_NORMAL;
	}

	@Override
	public int getCount() {
		// With the camera tile, 10 images give a count of 11.
		return showCamera ?  mImages.size()+1: mImages.size();
	}

	@Override
	public String getItem(int i) {
		if (showCamera) {
			// Position 0 yields null for the camera tile; position 3 yields list index 2.
			return i == 0 ? null : mImages.get(i-1);
		}

		return mImages.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	public ArrayList<String> getSelectedImages(){
		return mSelectedImages;
	}

	public ArrayList<String> getImages()
	{
		return mImages;
	}

	/**
	 * Copies the given paths into the adapter's own list, so later changes to the argument do not
	 * alter the selection. The refresh is optional for callers that redraw some other way.
	 */
	public void setSelectedImages(ArrayList<String> imageSelectedPathList, boolean needRefresh){

		mSelectedImages.clear();
		mSelectedImages.addAll(imageSelectedPathList);

		if (needRefresh){
			notifyDataSetChanged();
		}

	}

	public void clear(){
		mSelectedImages.clear();
		notifyDataSetChanged();
	}

	public View getView(int i, View view, ViewGroup viewGroup) {
		int type = getItemViewType(i);
		// a fresh item view is inflated every time, the convert view is not reused
		if (type == TYPE_CAMERA) {
			view = mInflater.inflate(R.layout.list_item_camera, viewGroup, false);
		} else {
			view = mInflater.inflate(R.layout.list_item_image, viewGroup, false);
		}

		if (type == TYPE_CAMERA) {
			CameraViewHolder cameraViewHolder =(CameraViewHolder) view.getTag();
			if(cameraViewHolder ==null) {
				cameraViewHolder = new CameraViewHolder();
				cameraViewHolder.cameraTextView = (TextView)view.findViewById(R.id.cameraTextView);
			}
			view.setTag(cameraViewHolder);
		} else if (type== TYPE_NORMAL) {
			ImageViewHolder imageViewHolder =(ImageViewHolder) view.getTag();
			if(imageViewHolder ==null) {
				imageViewHolder = new ImageViewHolder();
				imageViewHolder.image =(ImageView)view.findViewById(R.id.image);
				imageViewHolder.indicator =(ImageView)view.findViewById(R.id.checkmark);
				imageViewHolder.mask = view.findViewById(R.id.mask);
			}
			view.setTag(imageViewHolder);

			final String imageInfo =getItem(i);

			if (mSelectedImages.contains(imageInfo)) {
				imageViewHolder.indicator.setImageResource(R.drawable.ic_btn_selection_checked);
				imageViewHolder.mask.setVisibility(View.VISIBLE);
			}
			else {
				imageViewHolder.indicator.setImageResource(R.drawable.ic_btn_selection_normal);
				imageViewHolder.mask.setVisibility(View.GONE);
			}

			File imagefile =new File(imageInfo);
			// Picasso's resize needs positive dimensions, so thumbnails wait until setItemSize
			// supplies a width.
			if (mItemSize>0) {

				Picasso.with(mContext)
						.load(imagefile)
						.placeholder(R.drawable.default_error)
						.resize(mItemSize, mItemSize)
						.centerCrop()
						.into(imageViewHolder.image);
			}

			// This is the adapter position, camera slot included; the listener passes it back to
			// getItem, which removes the offset.
			final int position = i;

			imageViewHolder.indicator.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if(onImageSelectedStatusChangedListener!=null){
						onImageSelectedStatusChangedListener.onImageSelectedStatusChanged(position);
					}
				}
			});
		}

		AbsListView.LayoutParams lp =(AbsListView.LayoutParams)view.getLayoutParams();
		// A freshly inflated tile carries params from its layout; they are replaced with the
		// square params when the height differs from mItemSize.
		if (lp.height!= mItemSize) {
			view.setLayoutParams(mItemLayoutParams);
		}

		return view;
	}

	/**
	 * A captured photo goes to the front of both lists and starts out selected; with the camera
	 * tile shown it appears at position 1.
	 */
	public void addImage(String imagePath){
		mSelectedImages.add(0,imagePath);
		mImages.add(0,imagePath);
		notifyDataSetChanged();
	}

	public static class ImageViewHolder {
		public ImageView image;
		public ImageView indicator;
		public View mask;
	}

	public static class CameraViewHolder {
		public TextView cameraTextView;
	}

	public interface OnImageSelectedStatusChangedListener {
		void onImageSelectedStatusChanged(int position);
	}
}
