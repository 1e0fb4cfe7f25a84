/*
 * Shows one image from a file path stored in the fragment's arguments, picking a display view by
 * the image's size. onCreateView first tries to get a MediaStore mini thumbnail for the path. It
 * then reads only the image bounds from the file. Images wider or taller than 2048 go to the
 * tiling SubsamplingScaleImageView. Others are loaded by Picasso into the zoomable PhotoView,
 * resized to the screen size held by MultiImagePickerGalleryActivity, with the thumbnail as
 * placeholder. Failures fall back to the error drawable.
 */
package com.minevex.multiimagepicker;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;

import uk.co.senab.photoview.PhotoView;

public class MultiImageGalleryFragment extends Fragment {

	private PhotoView photoView;
	private SubsamplingScaleImageView scaleImageView;
	private String imagePath;

	/**
	 * Puts the path in the arguments bundle under "imagePath", so a fragment the framework
	 * recreates from saved state still finds its image in onCreateView.
	 */
	public static MultiImageGalleryFragment Instance(String imagePath) {
		MultiImageGalleryFragment f = new MultiImageGalleryFragment();
		Bundle args = new Bundle();
		args.putString("imagePath", imagePath);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.multi_image_picker_gallery_fragment, container, false);
		imagePath = getArguments().getString("imagePath");
		photoView = (PhotoView) view.findViewById(R.id.photoView);
		photoView.setMaximumScale(50);
		scaleImageView = (SubsamplingScaleImageView) view.findViewById(R.id.scaleImageView);
		// The dimensions start at Integer.MAX_VALUE. If bounds decoding throws SecurityException
		// and leaves them unset, the image counts as large and goes to the tiling view.
		Bitmap tmpBitmap = null;
		float imageWidth = Integer.MAX_VALUE;
		float imageHeight = Integer.MAX_VALUE;
		try {
			tmpBitmap = getThumbnail(inflater.getContext().getContentResolver(), imagePath);
		} catch (Exception e) {
			// A failed thumbnail lookup only sets the error image; the file load below still runs
			// and replaces it unless it fails too.
			photoView.setImageResource(R.drawable.default_error);
		}

		try {
			FileInputStream inputStream = new FileInputStream(new File(imagePath));
			BitmapFactory.Options option = new BitmapFactory.Options();
			// With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixel
			// memory is allocated, so the size is known cheaply before choosing a view.
			option.inJustDecodeBounds = true;
			try {
				BitmapFactory.decodeStream(inputStream, null, option);
				imageWidth = option.outWidth;
				imageHeight = option.outHeight;
			} catch (SecurityException e) {
			} finally {
				inputStream.close();
			}

			// Very large images go to the tiling view; others are loaded by Picasso
			if (imageHeight > 2048 || imageWidth > 2048) {
				// For example, a 4000x3000 photo takes this branch because 4000 > 2048. The tiling
				// view decodes the file itself, so it is told to apply the EXIF rotation.
				scaleImageView.setOrientation(SubsamplingScaleImageView.ORIENTATION_USE_EXIF);
				scaleImageView.setImage(ImageSource.uri(imagePath));
				scaleImageView.setVisibility(View.VISIBLE);
				photoView.setVisibility(View.GONE);
			} else {
				scaleImageView.setVisibility(View.GONE);
				photoView.setVisibility(View.VISIBLE);
				// With no MediaStore thumbnail, the error drawable is the placeholder; otherwise
				// the mini thumbnail shows until Picasso finishes. centerInside with resize keeps
				// the aspect ratio within the screen bounds.
				if (tmpBitmap == null) {
					Picasso.with(inflater.getContext()).load("file:///" + imagePath).placeholder(R.drawable.default_error).centerInside().noFade().resize(MultiImagePickerGalleryActivity.screenWidth, MultiImagePickerGalleryActivity.screenHeight).into(photoView);
				} else {
					BitmapDrawable drawable = new BitmapDrawable(tmpBitmap);
					Picasso.with(inflater.getContext()).load("file:///" + imagePath).placeholder(drawable).centerInside().noFade().resize(MultiImagePickerGalleryActivity.screenWidth, MultiImagePickerGalleryActivity.screenHeight).into(photoView);
				}
			}

		} catch (Exception e) {
			// Reached when the file can't be opened, for example FileNotFoundException. The
			// PhotoView is forced visible so the error image is seen.
			e.printStackTrace();
			scaleImageView.setVisibility(View.GONE);
			photoView.setVisibility(View.VISIBLE);
			photoView.setImageResource(R.drawable.default_error);
		}

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * Queries the external images table for the row whose DATA column equals the path and returns
	 * that row's MINI_KIND thumbnail. It returns null when the query gives a null cursor or no
	 * matching row, and it closes the cursor on both paths.
	 */
	public static Bitmap getThumbnail(ContentResolver cr, String path) throws Exception {

		Cursor ca = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
				MediaStore.Images.Media._ID
		}, MediaStore.Images.Media.DATA + "=?", new String[] {
			path
		}, null);
		if (ca != null && ca.moveToFirst()) {
			int id = ca.getInt(ca.getColumnIndex(MediaStore.Images.Media._ID));
			ca.close();

			return MediaStore.Images.Thumbnails.getThumbnail(cr, id, MediaStore.Images.Thumbnails.MINI_KIND, null);
		}

		if (ca != null) {
			ca.close();
		}
		return null;

	}

}
