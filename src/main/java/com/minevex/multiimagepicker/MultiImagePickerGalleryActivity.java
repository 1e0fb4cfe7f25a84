/*
 * Full-screen pager for browsing a list of image paths and toggling which are selected. The paths,
 * current selection, start index and max count come from extras. Each page is a
 * MultiImageGalleryFragment built by the state adapter and animated by a depth transform. Page
 * changes keep currentIndex and the check icon in step. Check taps add or remove the current path
 * within maxCount and refresh the next-step label. Back and the left button return the edited
 * selection with RESULT_OK; next step returns it with RESULT_NEXT_STEP.
 */
package com.minevex.multiimagepicker;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

public class MultiImagePickerGalleryActivity extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

	public static final String IMAGE_EXTRAS = "IMAGE_EXTRAS";
	public static final String IMAGE_SELECTED_EXTRAS = "IMAGE_SELECTED_EXTRAS";
	public static final String IMAGE_CURRENT_INDEX_EXTRAS = "IMAGE_CURRENT_INDEX_EXTRAS";
	public static final String IMAGE_MAX_COUNT_EXTRA = "IMAGE_MAX_COUNT_EXTRA";
	/**
	 * A distinct result code, so the caller can tell "proceed with these images" from a plain
	 * return that only carries the edited selection.
	 */
	public static final int RESULT_NEXT_STEP = 1001;

	private ArrayList<String> imageInfos;
	private ArrayList<String> selectedImages;
	private int currentIndex;
	private HackyViewPager viewPager;
	private ImageView checkImageView;
	private TextView nextStepTextView;
	private ImageButton leftButton;
	private int maxCount;

	/**
	 * Static so MultiImageGalleryFragment can size its Picasso loads. Both are set in onCreate
	 * before the adapter is attached, so pages never read them unset.
	 */
	public static int screenHeight;
	public static int screenWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.multi_image_picker_gallery);
		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			imageInfos = bundle.getStringArrayList(IMAGE_EXTRAS);
			selectedImages = bundle.getStringArrayList(IMAGE_SELECTED_EXTRAS);
			currentIndex = bundle.getInt(IMAGE_CURRENT_INDEX_EXTRAS);
			maxCount = bundle.getInt(IMAGE_MAX_COUNT_EXTRA);
		}

		viewPager = (HackyViewPager) findViewById(R.id.viewPager);
		checkImageView = (ImageView) findViewById(R.id.checkImageView);
		nextStepTextView = (TextView) findViewById(R.id.nextStepTextView);
		leftButton = (ImageButton) findViewById(R.id.leftButton);

		nextStepTextView.setClickable(true);
		nextStepTextView.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		checkImageView.setClickable(true);
		checkImageView.setOnClickListener(this);
		// FragmentStatePagerAdapter destroys off-screen page fragments and keeps only their saved
		// state, so large images are not all held at once.
		viewPager.setAdapter(new MultiImageGalleryFragmentAdapter(getSupportFragmentManager(), imageInfos));

		viewPager.setOnPageChangeListener(this);
		viewPager.setPageTransformer(true, new DepthPageTransformer());
		// Guards against a start index past the list; for example, index 5 with 3 images leaves
		// the check icon at its layout default.
		if (imageInfos != null && imageInfos.size() > 0 && imageInfos.size() > currentIndex) {
			String imagePath = imageInfos.get(currentIndex);
			if (selectedImages.contains(imagePath)) {
				checkImageView.setImageResource(R.drawable.ic_btn_selection_checked_lrg);
			}
		}

		// With 2 images selected, the label shows the button text followed by " (2)" on the
		// highlighted background.
		if (selectedImages.size() > 0) {
			nextStepTextView.setText("下一步 (" + selectedImages.size() + ")");
			nextStepTextView.setBackgroundResource(R.drawable.bg_next_step_button);
		} else {
			nextStepTextView.setText("下一步");
			nextStepTextView.setBackgroundResource(R.drawable.bg_operation_button);
		}
		// The start page's check icon is set above rather than left to onPageSelected, which only
		// runs when the page actually changes.
		viewPager.setCurrentItem(currentIndex);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Keeping currentIndex in step makes check taps act on the page that is visible.
		currentIndex = position;
		String imagePath = imageInfos.get(currentIndex);
		if (selectedImages.contains(imagePath)) {
			checkImageView.setImageResource(R.drawable.ic_btn_selection_checked_lrg);
		} else {
			checkImageView.setImageResource(R.drawable.ic_btn_selection_normal_lrg);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.leftButton) {
			// Reuses the launching intent, so the returned IMAGE_SELECTED_EXTRAS replaces the list
			// the caller passed in.
			Intent intent = getIntent();
			Bundle bundle = new Bundle();
			bundle.putStringArrayList(IMAGE_SELECTED_EXTRAS, selectedImages);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
		}
		if (v.getId() == R.id.checkImageView) {
			String imagePath = imageInfos.get(currentIndex);
			if (selectedImages.contains(imagePath)) {
				selectedImages.remove(imagePath);
				checkImageView.setImageResource(R.drawable.ic_btn_selection_normal_lrg);
			} else {
				// With maxCount 5 and 5 selected, tapping an unselected image shows the formatted
				// limit message and returns before the label is touched. Deselecting is never
				// limited.
				if (selectedImages.size() >= maxCount) {
					String text = String.format(getString(R.string.msg_too_many_image_selecte), maxCount);
					Toast.makeText(this, text, Toast.LENGTH_LONG).show();
					return;
				}
				selectedImages.add(imagePath);
				checkImageView.setImageResource(R.drawable.ic_btn_selection_checked_lrg);
			}
			if (selectedImages.size() > 0) {
				nextStepTextView.setText("下一步" + " (" + selectedImages.size() + ")");
				nextStepTextView.setBackgroundResource(R.drawable.bg_next_step_button);
			} else {
				nextStepTextView.setText("下一步");
				nextStepTextView.setBackgroundResource(R.drawable.bg_operation_button);
			}
		}

		if (v.getId() == R.id.nextStepTextView) {
			// Next step does nothing until at least one image is selected.
			if (selectedImages.size() == 0)
				return;
			Intent intent = getIntent();
			Bundle bundle = new Bundle();
			bundle.putStringArrayList(IMAGE_SELECTED_EXTRAS, selectedImages);
			intent.putExtras(bundle);
			setResult(RESULT_NEXT_STEP, intent);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Back acts like the left button: it returns RESULT_OK with the current selection, so a
		// dismissal keeps the user's edits.
		Intent intent = getIntent();
		Bundle bundle = new Bundle();
		bundle.putStringArrayList(IMAGE_SELECTED_EXTRAS, selectedImages);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Pages moving to the left slide normally. The page entering from the right is held in place
	 * by a negative translation while it fades in and grows, so it seems to rise from behind.
	 */
	class DepthPageTransformer implements ViewPager.PageTransformer {
		private static final float MIN_SCALE = 0.75f;

		@Override
		public void transformPage(View view, float position) {
			int pageWidth = view.getWidth();

			if (position < -1) { // [-Infinity,-1)
									// This page is way off-screen to the left.
				ViewHelper.setAlpha(view, 0);

			} else if (position <= 0) { // [-1,0]
										// Use the default slide transition when moving to the left page
				ViewHelper.setAlpha(view, 1);
				ViewHelper.setTranslationX(view, 0);
				ViewHelper.setScaleX(view, 1);
				ViewHelper.setScaleY(view, 1);

			} else if (position <= 1) { // (0,1]
				// Fade the page out.
				ViewHelper.setAlpha(view, 1 - position);

				// Counteract the default slide transition
				ViewHelper.setTranslationX(view, pageWidth * -position);

				// Scale the page down (between MIN_SCALE and 1)
				float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
				// For position 0.5: alpha 0.5, translation -0.5 of the page width, and scale 0.75
				// + 0.25 × 0.5 = 0.875.
				ViewHelper.setScaleX(view, scaleFactor);
				ViewHelper.setScaleY(view, scaleFactor);

			} else { // (1,+Infinity]
						// This page is way off-screen to the right.
				ViewHelper.setAlpha(view, 0);
			}
		}
	}

	/**
	 * The page count is the list size. Each page is made anew from its path through Instance, so a
	 * fragment the framework restores rebuilds its own image.
	 */
	class MultiImageGalleryFragmentAdapter extends FragmentStatePagerAdapter {

		private List<String> imageInfos;

		MultiImageGalleryFragmentAdapter(FragmentManager fm, List<String> imageInfos) {
			super(fm);
			this.imageInfos = imageInfos;
		}

		@Override
		public Fragment getItem(int position) {
			return MultiImageGalleryFragment.Instance(imageInfos.get(position));
		}

		@Override
		public int getCount() {
			return imageInfos.size();
		}

	}

}
