/*
 * Entry activity of the picker, configured by intent extras, and it finishes at once if there are
 * none. In camera-only mode it launches CameraActivity and returns the captured path as a one-item
 * list. In other modes it hosts a MultiImageFragment, passing the type, max count, original-image
 * option and optional view type. It then forwards camera results to that fragment. The fragment
 * asks for the camera through CameraClickedInterface, which leads back to showCamera.
 */
package com.minevex.multiimagepicker;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.minevex.camera.CameraActivity;

import java.util.ArrayList;

public class MultiImagePickerActivity extends FragmentActivity implements MultiImageFragment.CameraClickedInterface {

	public static final String IMAGE_SELECT_EXTRA = "IMAGE_SELECT_EXTRA";
	public static final String SEND_ADDRESS_EXTRA = "SEND_ADDRESS_EXTRA";
	public static final String IMAGE_ORIGIN_EXTRA = "IMAGE_ORIGIN_EXTRA";
	public static final String SEND_ORIGIN_EXTRA = "SEND_ORIGIN_EXTRA";
	public static final String PICKER_TYPE_EXTRA = "PICKER_TYPE_EXTRA";
	public static final String PICKER_MAX_IMAGE_COUNT_EXTRA = "PICKER_MAX_IMAGE_EXTRA";

	private static final int CHAT_MAX_IMAGE = 5;

	private int pickerType;
	private int maxImageCount;
	private MultiImageFragment multiImageFragment;

	public static final int PICKER_TYPE_ONLY_CAMERA = 1;
	public static final int PICKER_TYPE_ONLY_PHOTOS = 2;
	public static final int PICKER_TYPE_ALL = 3;

	private int sendAddress;
	private int sendOriginImage; // 0:发信选项不显示发送原图选项 1:显示发送原图选项

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			finish();
		} else {
			setContentView(R.layout.activity_multi_image_picker);
			pickerType = bundle.getInt(PICKER_TYPE_EXTRA, PICKER_TYPE_ALL);
			// The limit defaults to CHAT_MAX_IMAGE (5) when the caller gives none.
			maxImageCount = bundle.getInt(PICKER_MAX_IMAGE_COUNT_EXTRA, CHAT_MAX_IMAGE);
			sendOriginImage = bundle.getInt(SEND_ORIGIN_EXTRA, 0);
			if (pickerType == PICKER_TYPE_ONLY_CAMERA) {
				// Only on first creation, so recreating the activity does not launch the camera a
				// second time.
				if (savedInstanceState == null) {
					showCamera();
				}
			} else {
				multiImageFragment = new MultiImageFragment();
				multiImageFragment.pickerType = pickerType;
				multiImageFragment.maxImageCount = maxImageCount;
				multiImageFragment.setShowSendOriginImageOperation(sendOriginImage);
				multiImageFragment.setCameraClickedListener(this);
				// The view type is passed on only when positive; otherwise the fragment gets no
				// arguments bundle.
				int viewType = bundle.getInt(MultiImageFragment.MULTI_IMAGE_VIEW_TYPE, 0);
				if (viewType > 0) {
					Bundle bundle2 = new Bundle();
					bundle2.putInt(MultiImageFragment.MULTI_IMAGE_VIEW_TYPE, viewType);
					multiImageFragment.setArguments(bundle2);
				}
				getSupportFragmentManager().beginTransaction().replace(R.id.contentFragment, multiImageFragment).commit();
			}
		}
	}

	static final int RC_CAMERA = 101;

	public void showCamera() {
		Intent intent = new Intent(this, CameraActivity.class);
		startActivityForResult(intent, RC_CAMERA);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RC_CAMERA && resultCode == RESULT_OK) {
			// CameraActivity returns the captured file path under the "data" extra.
			String selectedImagePath = data.getStringExtra("data");
			if (pickerType == PICKER_TYPE_ONLY_CAMERA) {
				// Reuses the launching intent as the result, so the caller's own extras come back
				// alongside the one-image list. The origin and address flags are both set to 0.
				Intent resultData = getIntent();
				Bundle bundle = new Bundle();
				ArrayList<String> images = new ArrayList<String>();
				images.add(selectedImagePath);
				bundle.putStringArrayList(IMAGE_SELECT_EXTRA, images);
				bundle.putInt(IMAGE_ORIGIN_EXTRA, 0);
				bundle.putInt(SEND_ADDRESS_EXTRA, 0);
				resultData.putExtras(bundle);
				setResult(RESULT_OK, resultData);
				finish();
			} else {
				if (multiImageFragment != null)
					multiImageFragment.cameraHasCapturedImage(selectedImagePath);
			}
		} else {
			// In camera-only mode there is no grid to return to, so a cancelled or failed capture
			// ends the picker with RESULT_CANCELED. In other modes such a result is ignored.
			if (pickerType == PICKER_TYPE_ONLY_CAMERA) {
				setResult(RESULT_CANCELED);
				finish();
			}
		}
	}

	@Override
	public void onCameraClicked() {
		showCamera();
	}

	/**
	 * Takes a View so it can act as a click handler; it drops any selection and ends with
	 * RESULT_CANCELED.
	 */
	public void onCancelButtonClicked(View view) {
		setResult(RESULT_CANCELED);
		finish();
	}
}
