/*
 * Collects the details for a new team (company name, address, contact person, contact phone) and
 * one certificate photo, then asks the server whether the name is free before going on to a
 * preview screen. The four text fields are capped in length by their own watchers, which share one
 * toast for warnings. The photo comes either from a one-image album picker or from the camera, and
 * its path is kept in photoPath. Pressing confirm checks the name and photo and sends a name-check
 * request. The reply arrives as HTTP event type 72: code 0 opens CreateTeamPreviewActivity with
 * the five values, and code 1106 reports a name that is already taken. When the preview returns
 * RESULT_OK, this screen passes that result on and closes.
 */
package com.minevex.qiwei.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.minevex.multiimagepicker.MultiImagePickerActivity;
import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.adapter.models.CustomGallery;
import com.minevex.qiwei.http.models.CheckTeamNameRequest;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.requests.CheckTeamNameHttpRequest;
import com.minevex.qiwei.notification.HttpEvent;
import com.minevex.qiwei.utils.Dialogs;
import com.minevex.qiwei.utils.StringUtils;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.ActionSheet;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CreateTeamActivity extends BaseFragmentActivity implements
		View.OnClickListener, ActionSheet.ActionSheetListener {

	/**
	 * Request code for the preview screen; a RESULT_OK coming back under it closes this screen
	 * with the same result.
	 */
	public final static int RC_CREATE_TEAM = 1;
	private EditText CorpNameEditText;
	private EditText corpAddressEditText;
	private EditText corpLinkManEditText;
	private EditText corpLinkMobileEditText;
	private LinearLayout settingPhoneNumberContainer;
	/**
	 * images is never used in the code shown; the chosen photo lives only in photoPath.
	 */
	private ArrayList<CustomGallery> images;
	private static final int RC_REQUEST_TAKEPHOTO = 1004;
	private Toolbar toolbar;
	/**
	 * Set when the camera returns a photo and stored in the saved state; onRestoreInstanceState
	 * reads it back and then clears it, so it is false after any restore.
	 */
	private boolean getpic;
	private ImageLoader imageLoader;
	/**
	 * True only while the photo action sheet is showing the preview option; onOtherButtonClick
	 * uses it to map button indexes to actions.
	 */
	boolean showPreview = false;
	private ProgressDialog checkTeamNameProgressDiaglog;
	/**
	 * Path of the chosen or captured photo, empty until one is picked; isContentValid refuses to
	 * go on without it.
	 */
	private String photoPath;

	public final static int RC_SELECT_ATTACHMENT_IMAGE = 1002;
	private TextView titleTextView;
	private TextView selectedPhotoTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.create_team_inputcorpinfo);
		// Tools.addActivity here is paired with Tools.removeActivity in onDestroy.
		this.keepEventBusType = BaseActivity.KEEP_EVENT_BUS_TYPE_ALWAYS;
		Tools.addActivity(this);
		initToolbar();
		imageLoader = ProviderFactory.getImageLoader();

		CorpNameEditText = (EditText) findViewById(R.id.create_team_corpname_InputEdit);
		CorpNameEditText.addTextChangedListener(corpNameTextWatcher);

		corpAddressEditText = (EditText) findViewById(R.id.createTeamAddress);
		corpAddressEditText.addTextChangedListener(corpAddressTextWatcher);

		corpLinkManEditText = (EditText) findViewById(R.id.createTeamAddressLinkMan);
		corpLinkManEditText.addTextChangedListener(corpLinkManWatcher);

		corpLinkMobileEditText = (EditText) findViewById(R.id.createTeamAddressLinkobile);
		corpLinkMobileEditText
				.addTextChangedListener(corpLinkMobileTextWatcher);
		corpLinkMobileEditText.setInputType(InputType.TYPE_CLASS_PHONE);

		settingPhoneNumberContainer = (LinearLayout) findViewById(R.id.settingPhoneNumberContainer);
		settingPhoneNumberContainer.setClickable(true);
		settingPhoneNumberContainer.setOnClickListener(this);
		selectedPhotoTextView = (TextView) findViewById(R.id.selectPhotoTextView);

		// Recreated after a state save: the bundle holds the photo path under "SelectedImages" and
		// the four field texts under "inputStr", in the order onSaveInstanceState wrote them
		// (name, address, contact, phone). restorein is raised so that a camera result arriving
		// after recreation does not rework the restored path.
		if (savedInstanceState != null) {
			restorein = true;
			photoPath = savedInstanceState.getString("SelectedImages");

			List<String> inputs = savedInstanceState
					.getStringArrayList("inputStr");
			String corpName = inputs.get(0);
			String corpAddress = inputs.get(1);
			String corpLinkMan = inputs.get(2);
			String corpLinkMobile = inputs.get(3);

			CorpNameEditText.setText(corpName);
			corpAddressEditText.setText(corpAddress);
			corpLinkManEditText.setText(corpLinkMan);
			corpLinkMobileEditText.setText(corpLinkMobile);
			// Only the label showing that a photo was chosen is restored; the photo itself is not
			// reloaded.
			if (!TextUtils.isEmpty(photoPath)) {
				selectedPhotoTextView.setVisibility(View.VISIBLE);
			}
		}
	}

	private void initToolbar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		titleTextView = (TextView) toolbar.findViewById(R.id.chatTitleTextView);
		titleTextView.setText(getString(R.string.create_team));
		toolbar.findViewById(R.id.chatLatestUseTime).setVisibility(View.GONE);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		// The toolbar arrow finishes without calling setResult, unlike onBackPressed, which sets
		// RESULT_CANCELED explicitly.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * Builds the spinner once and reuses it for later checks. The back key can cancel it, but a
	 * touch outside cannot.
	 */
	private void showCheckTeamNameProgressDialog() {
		if (checkTeamNameProgressDiaglog == null) {
			checkTeamNameProgressDiaglog = new ProgressDialog(this);
			checkTeamNameProgressDiaglog
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			checkTeamNameProgressDiaglog.setCancelable(true);
			checkTeamNameProgressDiaglog.setCanceledOnTouchOutside(false);
			checkTeamNameProgressDiaglog
					.setMessage(getString(R.string.check_team_name));
		}
		checkTeamNameProgressDiaglog.show();
	}

	private void dismissCheckTeamNameProgressDialog() {
		if (checkTeamNameProgressDiaglog != null) {
			checkTeamNameProgressDiaglog.dismiss();
		}
	}

	/**
	 * Set as the confirm button's click handler. When the input is valid it sends the name check
	 * (type 5, with the company name as account name) and shows the spinner. The result comes back
	 * through processHttpSuccess as event type 72.
	 */
	public void onConfirmButtonClicked(View view) {
		if (isContentValid()) {
			String corpName = CorpNameEditText.getText().toString();
			CheckTeamNameRequest checkTeamNameRequest = new CheckTeamNameRequest();
			checkTeamNameRequest.setType(5);
			checkTeamNameRequest.setAccountname(corpName);
			CheckTeamNameHttpRequest request = new CheckTeamNameHttpRequest(
					null, CreateTeamActivity.this);
			request.startCheckTeamName(checkTeamNameRequest);
			showCheckTeamNameProgressDialog();

		}
	}

	/**
	 * Only the company name and the photo are required; address, contact and phone may be left
	 * empty. The first missing item produces its toast, and the photo is checked only when the
	 * name is present.
	 */
	private boolean isContentValid() {
		boolean isValid = false;
		if (StringUtils
				.isEmpty(CorpNameEditText.getEditableText().toString())) {
			Toast.makeText(CreateTeamActivity.this, "公司名称不能为空",
					Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(photoPath)) {
			Toast.makeText(CreateTeamActivity.this, "请上传您的证件",
					Toast.LENGTH_LONG).show();
		} else {
			isValid = true;
		}
		return isValid;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Tools.removeActivity(this);
	}

	@Override
	public void onBackPressed() {
		this.setResult(Activity.RESULT_CANCELED);
		finish();
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Log.d("ChatActivity", "ChatImage onRestoreInstanceState");
		// The flag is read back and then cleared at once, so a restored screen never treats an
		// earlier camera result as pending.
		getpic = savedInstanceState.getBoolean("getpic");
		if (getpic) {
			getpic = false;
		}

	}

	/**
	 * Saves the four field texts (empty strings in place of null text) and the photo path. The
	 * path goes in twice: as the fifth list entry and under "SelectedImages". onCreate reads only
	 * the latter.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.d("ChatActivity", "ChatImage onSaveInstanceState");
		outState.putBoolean("getpic", getpic);
		ArrayList<String> inputStr = new ArrayList<String>();
		inputStr.add(CorpNameEditText.getEditableText().toString());
		String address = "";
		if (corpAddressEditText.getText() != null) {
			address = corpAddressEditText.getText().toString();
		}
		inputStr.add(address);
		String linkman = "";
		if (corpLinkManEditText.getText() != null) {
			linkman = corpLinkManEditText.getText().toString();
		}
		inputStr.add(linkman);
		String linkmobile = "";
		if (corpLinkMobileEditText.getText() != null) {
			linkmobile = corpLinkMobileEditText.getText().toString();
		}
		inputStr.add(linkmobile);
		inputStr.add(photoPath);
		outState.putStringArrayList("inputStr", inputStr);
		outState.putString("SelectedImages", photoPath);
	}

	/**
	 * The four watchers share one pattern, each with its own limit (name 50, address 30, contact
	 * 20, phone 14). Only the trimmed length counts, so spaces at either end do not push a field
	 * over its limit.
	 */
	private TextWatcher corpNameTextWatcher = new TextWatcher() {
		private int editStart;
		private int editEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			editStart = CorpNameEditText.getSelectionStart();
			editEnd = CorpNameEditText.getSelectionEnd();
			// Over the limit: warn, then delete from one place before the cursor to the selection
			// end. With a single cursor, that removes the character just typed. For example,
			// typing a 51st character with the cursor at 51 runs delete(50, 51). setText then
			// fires this watcher again, but the text is back within the limit, so the nested call
			// does nothing.
			if (s.toString().trim().length() > 50) {
				// warnToast is shared by all four watchers. Once it exists, only its text is
				// changed before showing it again, instead of a new toast being created.
				if (warnToast != null) {
					warnToast.setText("企业名称不能超过50个字符");
					warnToast.show();
				} else {
					warnToast = Toast.makeText(CreateTeamActivity.this,
							"企业名称不能超过50个字符", Toast.LENGTH_SHORT);
					warnToast.setGravity(Gravity.CENTER, 0, 0);
					warnToast.show();
				}

				s.delete(editStart - 1, editEnd);
				int tempSelection = editStart;
				CorpNameEditText.setText(s);
				CorpNameEditText.setSelection(tempSelection);
			}
		}
	};

	/**
	 * Contact person field, capped at 20 trimmed characters by the same delete-and-reset steps as
	 * the name watcher.
	 */
	private TextWatcher corpLinkManWatcher = new TextWatcher() {
		private int editStart;
		private int editEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			editStart = corpLinkManEditText.getSelectionStart();
			editEnd = corpLinkManEditText.getSelectionEnd();
			if (s.toString().trim().length() > 20) {
				if (warnToast != null) {
					warnToast.setText("联系人名称不能超过20个字符");
					warnToast.show();
				} else {
					warnToast = Toast.makeText(CreateTeamActivity.this,
							"联系人名称不能超过20个字符", Toast.LENGTH_SHORT);
					warnToast.setGravity(Gravity.CENTER, 0, 0);
					warnToast.show();
				}
				s.delete(editStart - 1, editEnd);
				int tempSelection = editStart;
				corpLinkManEditText.setText(s);
				corpLinkManEditText.setSelection(tempSelection);
			}
		}
	};

	/**
	 * Address field, capped at 30 trimmed characters.
	 */
	private TextWatcher corpAddressTextWatcher = new TextWatcher() {
		private int editStart;
		private int editEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			editStart = corpAddressEditText.getSelectionStart();
			editEnd = corpAddressEditText.getSelectionEnd();
			if (s.toString().trim().length() > 30) {
				if (warnToast != null) {
					warnToast.setText("地址不能超过30个字符");
					warnToast.show();
				} else {
					warnToast = Toast.makeText(CreateTeamActivity.this,
							"地址不能超过30个字符", Toast.LENGTH_SHORT);
					warnToast.setGravity(Gravity.CENTER, 0, 0);
					warnToast.show();
				}
				s.delete(editStart - 1, editEnd);
				int tempSelection = editStart;
				corpAddressEditText.setText(s);
				corpAddressEditText.setSelection(tempSelection);
			}
		}
	};

	/**
	 * Created lazily by the first watcher that overflows, then reused by every watcher.
	 */
	private Toast warnToast;

	/**
	 * Contact phone field, capped at 14 trimmed characters; onCreate also sets this field's input
	 * type to phone.
	 */
	private TextWatcher corpLinkMobileTextWatcher = new TextWatcher() {
		private int editStart;
		private int editEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			editStart = corpLinkMobileEditText.getSelectionStart();
			editEnd = corpLinkMobileEditText.getSelectionEnd();
			if (s.toString().trim().length() > 14) {
				if (warnToast != null) {
					warnToast.setText("联系电话不能超过14位");
					warnToast.show();
				} else {
					warnToast = Toast.makeText(CreateTeamActivity.this,
							"联系电话不能超过14位", Toast.LENGTH_SHORT);
					warnToast.setGravity(Gravity.CENTER, 0, 0);
					warnToast.show();
				}
				s.delete(editStart - 1, editEnd);
				int tempSelection = editStart;
				corpLinkMobileEditText.setText(s);
				corpLinkMobileEditText.setSelection(tempSelection);
			}
		}
	};
	/**
	 * Raised in onCreate when restoring from a saved state and lowered each time the camera is
	 * launched. While it is true, a camera result does not update photoPath or the label.
	 */
	private boolean restorein = false;

	/**
	 * Opens the picker with a maximum of one image. onActivityResult accepts the reply only when
	 * exactly one path comes back.
	 */
	private void startSelectImageFromAlbum() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		intent.setClass(this, MultiImagePickerActivity.class);
		bundle.putInt("PICKER_TYPE_EXTRA", 3);
		bundle.putInt("PICKER_MAX_IMAGE_EXTRA", 1);
		bundle.putInt("SEND_ORIGIN_EXTRA", 0);
		intent.putExtras(bundle);
		startActivityForResult(intent, RC_SELECT_ATTACHMENT_IMAGE);
	}

	/**
	 * photoPath is set to a timestamped file in the temp folder before the camera starts. This
	 * lets the path be saved in the instance state if the screen is recreated while the camera is
	 * open, and lets the camera result rely on that path without returning data.
	 */
	private void startSelectFromCamera() {
		if (Tools.ExistSDCard()) {
			restorein = false;
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			photoPath = Tools.getTempFolder() + File.separator
					+ System.currentTimeMillis() + "_temp.jpg";
			Uri imageUri = Uri.fromFile(new File(photoPath));
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(intent, RC_REQUEST_TAKEPHOTO);

		} else {
			Toast.makeText(this, getString(R.string.msg_sd_card_unmounted_tip),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The preview screen finished the creation, so its RESULT_OK is passed to this screen's
		// caller.
		if (requestCode == RC_CREATE_TEAM && resultCode == RESULT_OK) {
			setResult(resultCode);
			finish();
		}

		if (requestCode == RC_SELECT_ATTACHMENT_IMAGE
				&& resultCode == Activity.RESULT_OK) {
			ArrayList<String> selectedImages = data
					.getExtras().getStringArrayList(
							"IMAGE_SELECT_EXTRA");
			if (selectedImages != null && selectedImages.size() == 1) {
				photoPath = selectedImages.get(0);

				if (!photoPath.contains("file:///")) {
					photoPath = "file:///" + photoPath;
				}
				selectedPhotoTextView.setVisibility(View.VISIBLE);
			}
		}
		// The camera writes to the file already named in photoPath, so this branch only marks the
		// photo as taken and prefixes the path.
		if (requestCode == RC_REQUEST_TAKEPHOTO
				&& resultCode == Activity.RESULT_OK) {
			getpic = true;
			if (!restorein) {
				if (!photoPath.contains("file:///")) {
					photoPath = "file:///" + photoPath;
				}
				selectedPhotoTextView.setVisibility(View.VISIBLE);
			}

		}

	}

	/**
	 * Handles taps on the photo row. With no photo yet, it goes straight to the album. Otherwise
	 * it shows a sheet with preview and album buttons, and showPreview records which button layout
	 * is in use.
	 */
	@Override
	public void onClick(View v) {
		setTheme(R.style.ActionSheetStyleIOS7);

		if (TextUtils.isEmpty(photoPath)) {
			showPreview = false;
			startSelectImageFromAlbum();
		} else {
			showPreview = true;
			ActionSheet
					.createBuilder(CreateTeamActivity.this,
							getSupportFragmentManager())
					.setCancelButtonTitle(R.string.msg_cancel)
					.setOtherButtonTitles(
							getString(R.string.msg_workflow_preview_btn),
							getString(R.string.msg_image_pick_album))
					.setCancelableOnTouchOutside(true).setListener(this).show();
		}
	}

	public void openImage(String url) {
		Intent intent = new Intent();
		String[] url_array = new String[1];
		url_array[0] = url;
		Bundle bundle = new Bundle();
		int index = url.lastIndexOf("/");
		String fileName = url.substring(index + 1);
		bundle.putStringArray("image_array_extra", url_array);
		bundle.putInt("current_click_image", 0);
		bundle.putString("orginal_image_path_extra",
				Tools.getQiweiGalleryPath(fileName));
		bundle.putString("image_http_url_extra", url);
		bundle.putString("COME_IN_ACTIVITY", "CreateTeamActivity");
		intent.putExtras(bundle);
		intent.setClass(CreateTeamActivity.this,
				ShowOriginalImageViewActivity.class);
		startActivity(intent);
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
	}

	/**
	 * The meaning of an index depends on showPreview. With preview shown, 0 previews, 1 opens the
	 * album and 2 opens the camera. Without it, 0 opens the album and 1 opens the camera.
	 */
	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		if (showPreview) {
			switch (index) {
			case 0: {
				openImage(photoPath);
				break;
			}
			case 1: {
				startSelectImageFromAlbum();
				break;
			}
			case 2: {

				startSelectFromCamera();
				break;
			}
			default: {
				break;
			}

			}
		} else {

			switch (index) {
			case 0: {
				startSelectImageFromAlbum();
				break;
			}
			case 1: {
				startSelectFromCamera();
				break;
			}
			default: {
				break;
			}

			}
		}
	}

	@Override
	public void initNeedProcessedHttpTypes() {
		super.initNeedProcessedHttpTypes();
		this.needProcessedHttpTypes.add(72);
	}

	@Override
	public void processHttpSuccess(HttpEvent event) {
		HttpResponse response = (HttpResponse) event.object;
		long responseCode = response.getCode();

		if (event.httpEventType == 72) {
			dismissCheckTeamNameProgressDialog();
			if (responseCode == 0L) {
				Intent intent = new Intent();
				intent.setClass(CreateTeamActivity.this,
						CreateTeamPreviewActivity.class);
				Bundle bundle = new Bundle();
				ArrayList<String> teamInfoList = new ArrayList<String>();
				teamInfoList.add(CorpNameEditText.getEditableText().toString());
				String address = "";
				if (corpAddressEditText.getText() != null) {
					address = corpAddressEditText.getText().toString();
				}
				teamInfoList.add(address);
				String linkman = "";
				if (corpLinkManEditText.getText() != null) {
					linkman = corpLinkManEditText.getText().toString();
				}
				teamInfoList.add(linkman);
				String linkmobile = "";
				if (corpLinkMobileEditText.getText() != null) {
					linkmobile = corpLinkMobileEditText.getText().toString();
				}
				teamInfoList.add(linkmobile);
				teamInfoList.add(photoPath);

				bundle.putStringArrayList("teaminfo", teamInfoList);
				intent.putExtras(bundle);
				startActivityForResult(intent, RC_CREATE_TEAM);
			} else if (responseCode == 1106L) {
				Dialogs.textAlert(CreateTeamActivity.this,
						R.string.repeated_corp_name, null).show();
			}
		}
	}

	@Override
	public void preProcessHttpResult(HttpEvent event) {
		if (event.httpEventType == 72) {
			dismissCheckTeamNameProgressDialog();
		}
	}

}
