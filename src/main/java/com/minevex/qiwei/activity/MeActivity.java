/*
 * Runs the user's own profile screen: it shows avatar, signature, phone, version and
 * do-not-disturb range from the stored registration values and the local contact database, and
 * lets the user change avatar, signature and name. Each change is sent as a user-info set request;
 * the avatar path first goes through image pick or camera capture, a square crop, a JPEG temp file
 * and a background upload. Results come back as HTTP events, type 3 for user sync, 4 for user set
 * and 86 for the recommend SMS text. On success initControl re-reads the stored values, so the
 * screen always reflects what was saved. The flags hasResetSignature, hasSetUserInfo and
 * hasUserSync link the edit dialogs, the event handlers and the result returned to the caller.
 */
package com.minevex.qiwei.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minevex.multiimagepicker.MultiImagePickerActivity;
import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.R;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.database.contact.Staff;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.models.MessageImageSendRequest;
import com.minevex.qiwei.http.models.QiWeiSyncRequest;
import com.minevex.qiwei.http.models.RecommendSMSRequest;
import com.minevex.qiwei.http.models.UserInfoSetRequest;
import com.minevex.qiwei.http.requests.RecommendSMSHttpRequest;
import com.minevex.qiwei.http.requests.UserSetInfoHttpRequest;
import com.minevex.qiwei.http.requests.UserSyncHttpRequest;
import com.minevex.qiwei.notification.HttpEvent;
import com.minevex.qiwei.service.SyncService;
import com.minevex.qiwei.utils.FilesUploader;
import com.minevex.qiwei.utils.ParseMsgUtil;
import com.minevex.qiwei.utils.QivSchemaUtils;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.ActionSheet;
import com.minevex.qiwei.widget.RoundedLogoView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Serves as the click listener for every settings row and as the listener for the avatar source
 * action sheet, where index 0 picks from the gallery and index 1 uses the camera.
 */
public class MeActivity extends BaseFragmentActivity implements DialogInterface.OnClickListener, View.OnClickListener, ActionSheet.ActionSheetListener {

	/**
	 * Store of persisted user values (token, uid, phone, signature, logo URL, settings), read
	 * again on every refresh.
	 */
	private RegProvider regProvider;

	private android.support.v7.widget.Toolbar toolbar;

	/**
	 * Spinner shown while the user sync runs; dismissed when event type 3 arrives.
	 */
	private ProgressDialog syncUserInfoProgressDialog;
	private ProgressDialog setuserInfoProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me);
		Tools.addActivity(this);
		// Sets the wake mode for event-bus delivery, which HTTP results depend on to reach
		// preProcessHttpResult and processHttpSuccess.
		keepEventBusType = BaseActivity.KEEP_EVENT_BUS_TYPE_WAKE;
		initToolbar();
		regProvider = ProviderFactory.getRegProvider(this);
		context = this;
		init();
		initControl();
		// Removes any temp.jpg left over from an earlier avatar crop, so the upload only ever
		// sends the image written by setPicToView in this session.
		String tempFilePath = Tools.getTempFolder() + File.separator + "temp.jpg";
		if (Tools.ExistSDCard()) {
			tempFile = new File(tempFilePath);
			if (tempFile.exists()) {
				tempFile.delete();
			}
		}
		initProgressDialog();
	}

	private Context context;
	private String userName = "";
	private String signature = "";
	private LinearLayout settingPhoneNumberContainer;
	private TextView phoneNumberTextView;
	private TextView disturbSegmentTextView;
	private RoundedLogoView staffImgView;
	private TextView me_signatureTextView;
	private TextView version_textView;

	private TextView titleTextView;

	/**
	 * Binds the settings rows to this activity's onClick, which dispatches on view id; a row with
	 * no case there does nothing when clicked.
	 */
	private void init() {
		staffImgView = (RoundedLogoView) this.findViewById(R.id.staffImageView);
		me_signatureTextView = (TextView) this.findViewById(R.id.me_signatureTextView);
		version_textView = (TextView) this.findViewById(R.id.version_textView);
		setting_logo_linear = (LinearLayout) this.findViewById(R.id.setting_logo_linear);
		setting_logo_linear.setOnClickListener(this);
		setting_signature_linear = (LinearLayout) this.findViewById(R.id.setting_signature_linear);
		setting_signature_linear.setOnClickListener(this);
		setting_contact_linear = (LinearLayout) this.findViewById(R.id.setting_contact_linear);
		setting_contact_linear.setOnClickListener(this);
		setting_recommend_linear = (LinearLayout) this.findViewById(R.id.setting_recommend_linear);
		setting_recommend_linear.setOnClickListener(this);
		setting_disturb_linear = (LinearLayout) this.findViewById(R.id.setting_disturb_linear);
		setting_disturb_linear.setOnClickListener(this);

		settingPhoneNumberContainer = (LinearLayout) findViewById(R.id.settingPhoneNumberContainer);
		phoneNumberTextView = (TextView) findViewById(R.id.phoneTextView);
		settingPhoneNumberContainer.setClickable(true);
		settingPhoneNumberContainer.setOnClickListener(this);

		disturbSegmentTextView = (TextView) findViewById(R.id.disturbSegment);
		corpsContact = (LinearLayout) findViewById(R.id.setting_corps_contact);
		myTeamDivider = findViewById(R.id.myTeamDivider);
	}

	/**
	 * Replaces the default action bar with the layout's toolbar and hides the stock title, so the
	 * custom title view is the only one shown.
	 */
	private void initToolbar() {
		toolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.toolbar);
		titleTextView = (TextView) toolbar.findViewById(R.id.chatTitleTextView);
		titleTextView.setText(R.string.tab_me);
		toolbar.findViewById(R.id.chatLatestUseTime).setVisibility(View.GONE);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		// The navigation (up) arrow only closes this screen; it sets no result, so any result set
		// earlier stays in effect.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private View myTeamDivider;
	private LinearLayout corpsContact;

	/**
	 * Fills every profile view from stored values; it is called on create and again after every
	 * handled HTTP success to pick up new values.
	 */
	private void initControl() {
		RegProvider regProvider = ProviderFactory.getRegProvider(this);
		ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
		Staff myself = contactAO.getStaffById(regProvider.getString("uid"));
		// finish() only schedules the close and the method keeps running, which is why later uses
		// of myself are null-checked.
		if (myself == null) {
			finish();
		}

		// A stored logo URL takes priority; without one, the avatar is drawn from the staff's
		// name, gender and id.
		String logoUrl = regProvider.getString("user_logo_url");
		if (TextUtils.isEmpty(logoUrl)) {
			if (myself != null)
				staffImgView.setLogoRoundedViewByGenderAndUid(myself.getName(), myself.getGender(),
						myself.getId());
		} else
			staffImgView.setLogoRoundedViewImageByUrl(logoUrl, R.drawable.default_logo);
		// The signature is kept as raw text and converted to styled text for display, so the same
		// conversion must be used wherever it is shown or edited.
		signature = regProvider.getString("user_signature");
		SpannableStringBuilder ssb = ParseMsgUtil.convetToHtml(signature, this);
		me_signatureTextView.setText(ssb);

		String version = "";

		try {
			// If the package lookup fails, version stays empty and the label shows no number.
			version = this.getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SERVICES).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Beta builds add a beta suffix to the displayed version.
		if (!Tools.isBeta()) {
			version_textView.setText("企微   版本  " + version);
		} else {
			version_textView.setText("企微   版本  " + version + "(beta版)");
		}

		String uid = regProvider.getString("uid");
		String phone = regProvider.getString("user_phone");
		// 只有测试人员才能访问测试版的UI
		TextView showButtonsTextView = (TextView) findViewById(R.id.showButtonsTextView);
		// In beta builds a long press on this label reveals the hidden tool buttons for any user;
		// returning false lets other long-click handling still run.
		showButtonsTextView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				if (Tools.isBeta())
					findViewById(R.id.testButtonsContainer).setVisibility(View.VISIBLE);
				return false;
			}
		});

		// Outside the long-press path, the tool buttons are shown only in beta builds and only
		// when uid or phone matches one of the fixed values, or the phone starts with the given
		// prefix.
		if (!TextUtils.isEmpty(uid)
				&& !TextUtils.isEmpty(phone)
				&& (uid.equals("13800000001") || uid.equals("13800000002")
						|| uid.equals("13800000003") || uid.equals("50000001111")
						|| phone.equals("13800000004") || uid.equals("50000002222")
						|| phone.indexOf("5000000") == 0 || phone.equals("13800000005")
						|| phone.equals("13800000003") || phone.equals("13800000001"))
				&& Tools.isBeta()) {
			findViewById(R.id.testButtonsContainer).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.testButtonsContainer).setVisibility(View.GONE);
		}

		// A stored staff phone of "0" counts as no phone, so the phone saved at registration is
		// shown instead.
		if (myself != null && !myself.getPhone().equals("0")) {
			phoneNumberTextView.setText(myself.getPhone());
		} else {
			phoneNumberTextView.setText(regProvider.getString("user_phone"));
		}
	corpsContact.setOnClickListener(this);
	}

	public void onGoBackClick(View v) {
		finish();
	}

	private void initProgressDialog() {
		syncUserInfoProgressDialog = new ProgressDialog(this);
		syncUserInfoProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		syncUserInfoProgressDialog.setCancelable(true);
		syncUserInfoProgressDialog.setMessage(getString(R.string.msg_syncing_user_info));

		setuserInfoProgressDialog = new ProgressDialog(this);
		setuserInfoProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		setuserInfoProgressDialog.setCancelable(true);
		setuserInfoProgressDialog.setMessage(getString(R.string.msg_setting_user_info));
	}

	/**
	 * Requests a fresh copy of the user's info with the current token; the reply arrives as event
	 * type 3.
	 */
	private void startUserSync() {
		QiWeiSyncRequest request = new QiWeiSyncRequest();
		String token = regProvider.getString("token");
		request.setToken(token);
		userSyncHttpRequest = new UserSyncHttpRequest(null, this);
		userSyncHttpRequest.startUserSync(request);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
		Staff myself = contactAO.getSingleStaff("", regProvider.getString("uid"));
		if (myself != null && !myself.getPhone().equals("0")) {
			phoneNumberTextView.setText(myself.getPhone());
		} else {
			phoneNumberTextView.setText(regProvider.getString("user_phone"));
		}

		Log.d(TAG, "onResume");
		// hasUserSync limits the sync to the first resume of this activity instance; later
		// resumes, such as returning from the phone editor, do not sync again.
		if (!hasUserSync) {
			startUserSync();
			hasUserSync = true;
		}

		// Do-not-disturb is on only when the stored flag equals 1; any other value, including the
		// default 0, shows the "none" text.
		if (regProvider.getLong("setting_disturb_segment", 0) == 1) {
			String start = regProvider.getString("disturb_start");
			String end = regProvider.getString("dsturb_end");
			disturbSegmentTextView.setText(String.format("从 %1$s 至 %2$s", start, end));
		} else {
			disturbSegmentTextView.setText("无");
		}

		// The "my organization contacts" row and its divider appear only when the user holds the
		// staff manager role in at least one corp.
		ArrayList<Corp> corps = contactAO.getCorpsHaveStaffManagerRole();

		if (corps.size() == 0) {// 没有组织管理权限的时候不用显示我的组织通讯录
			myTeamDivider.setVisibility(View.GONE);
			corpsContact.setVisibility(View.GONE);
		} else {
			myTeamDivider.setVisibility(View.VISIBLE);
			corpsContact.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Tools.removeActivity(this);
	}

	/**
	 * Opens the in-app picker for one image, not the original; its result comes back under
	 * PHOTO_REQUEST_GALLERY.
	 */
	private void onShowLogoPage() {
		Intent intent = new Intent();
		Bundle data = new Bundle();
		intent.setClass(this, MultiImagePickerActivity.class);
		data.putInt("PICKER_TYPE_EXTRA", 0x03); // 图片
		data.putInt("PICKER_MAX_IMAGE_EXTRA", 1);
		data.putInt("SEND_ORIGIN_EXTRA", 0); // 不发原图
		intent.putExtras(data);
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}

	/**
	 * Asks the system crop activity for a 1:1 crop scaled to 200 by 200 pixels, handed back as a
	 * Bitmap in the result extras rather than as a file.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("scale", true);
		// Because return-data is true, setPicToView reads the cropped image from the "data" extra.
		intent.putExtra("return-data", true);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", false);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}
private LinearLayout setting_logo_linear;
	private LinearLayout setting_signature_linear;
	private LinearLayout setting_contact_linear;
	private LinearLayout setting_recommend_linear;
	private LinearLayout setting_disturb_linear;

	public void onContactOnclick(View v) {

		String corpId = (String)v.getTag();
		if(!TextUtils.isEmpty(corpId)){
			Log.v("fhy", "corpId = " + corpId);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any cancelled or failed child result returns here before reaching
		// super.onActivityResult.
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
		// The camera wrote its photo to temp1.jpg (see onOtherButtonClick), so that same path is
		// handed to the cropper.
		case PHOTO_REQUEST_TAKEPHOTO:

			String tempFilePath = Tools.getTempFolder() + File.separator + "temp1.jpg";
			File temp = new File(tempFilePath);
			startPhotoZoom(Uri.fromFile(temp));
			break;

		// The picker returns paths under IMAGE_SELECT_EXTRA; only exactly one selection goes on to
		// cropping, and zero or several are ignored.
		case PHOTO_REQUEST_GALLERY:

			ArrayList<String> selectedImages = data.getExtras().getStringArrayList(
					"IMAGE_SELECT_EXTRA");

			if (selectedImages != null && selectedImages.size() == 1) {
				File picImage = new File(selectedImages.get(0));
				startPhotoZoom(Uri.fromFile(picImage));
			}

			break;
		// The crop result holds the cropped bitmap, which starts the save and upload steps.
		case PHOTO_REQUEST_CUT:

			if (data != null) {
				setPicToView(data);
			} else {
				Log.d("xjg", "###return data null 445");
			}
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 保存裁剪之后的图片数据
	 */
	private byte[] newLogoImageBytes;
	/**
	 * Cropped JPEG bytes and temp.jpg hold the new avatar until the upload reads the file; case 4
	 * of processHttpSuccess deletes the file after a successful set.
	 */
	private String newLogoImageStr;
	private File tempFile;
	private UserSyncHttpRequest userSyncHttpRequest;

	/**
	 * Shows the cropped bitmap at once, saves it as JPEG to temp.jpg and then starts the upload.
	 * Any exception on the way stops before startSetuserImage, so no request is sent.
	 */
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			try {
				Bitmap photo = extras.getParcelable("data");
				staffImgView.setLogoRoundedViewImageBitmap(photo);
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// Quality 100 keeps the 200 by 200 crop with the least JPEG loss; the bytes are
				// written to disk because the uploader works from a file path.
				photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				newLogoImageBytes = stream.toByteArray();
				photo.recycle();

				// The path must match the one GravatarUploader reads through tempFile and the one
				// onCreate clears.
				String tempFilePath = Tools.getTempFolder() + File.separator + "temp.jpg";
				tempFile = new File(tempFilePath);
				FileOutputStream fo = new FileOutputStream(tempFile);
				try {
					fo.write(newLogoImageBytes);
				} finally {
					fo.close();
				}

				startSetuserImage();
			} catch (Exception ee) {

			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back before any successful set returns RESULT_CANCELED; after case 4 success has set
		// RESULT_OK, back leaves that result in place.
		if (keyCode == KeyEvent.KEYCODE_BACK && !hasSetUserInfo) {
			setResult(RESULT_CANCELED);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Sends only the name field; the caller stores the name before this runs, and the request
	 * reads it back from the store.
	 */
	private void startSetuserName() {
		// Clearing the flag keeps the case 4 success handler from overwriting the stored signature
		// with an old tempSignature.
		hasResetSignature = false;
		setuserInfoProgressDialog.show();
		UserInfoSetRequest request = new UserInfoSetRequest();
		request.setToken(regProvider.getString("token"));
		UserInfoSetRequest.UserInfo info = new UserInfoSetRequest.UserInfo();
		info.setName(regProvider.getString("user_name"));
		request.setInfo(info);
		UserSetInfoHttpRequest httpRequest = new UserSetInfoHttpRequest(null, this, regProvider);
		httpRequest.startUserInfoSet(request);
	}

	/**
	 * Sends tempSignature, which the dialog fills just before; the stored signature and the local
	 * database are updated only once case 4 succeeds.
	 */
	private void startSetuserSignature() {
		setuserInfoProgressDialog.show();
		UserInfoSetRequest request = new UserInfoSetRequest();
		request.setToken(regProvider.getString("token"));
		UserInfoSetRequest.UserInfo info = new UserInfoSetRequest.UserInfo();
		info.setSignature(tempSignature);
		request.setInfo(info);
		UserSetInfoHttpRequest httpRequest = new UserSetInfoHttpRequest(null, this, regProvider);
		httpRequest.startUserInfoSet(request);
	}

	/**
	 * The progress dialog stays up through both the background upload and the following set
	 * request, until event type 4 dismisses it.
	 */
	private void startSetuserImage() {
		hasResetSignature = false;
		setuserInfoProgressDialog.show();

		GravatarUploader uploader = new GravatarUploader();
		uploader.execute();
	}

	/**
	 * 上传头像并提交新的头像地址
	 */
	private class GravatarUploader extends AsyncTask<Object, Object, UserInfoSetRequest.UserInfo> {

		MessageImageSendRequest request;

		@Override
		protected UserInfoSetRequest.UserInfo doInBackground(Object... params) {
			UserInfoSetRequest.UserInfo info = new UserInfoSetRequest.UserInfo();

			FilesUploader filesUploader = new FilesUploader();
			FilesUploader.UploadFileInfo upinfo = new FilesUploader.UploadFileInfo();
			// A timestamp name gives each upload a new name, for example 1700000000000.jpg.
			upinfo.fileName = System.currentTimeMillis() + ".jpg";
			upinfo.filePath = tempFile.getAbsolutePath();
			upinfo.isSrc = 0;

			HashMap<FilesUploader.UploadFileInfo, LinkedList<String>> urlMap = filesUploader
					.uploadFile(upinfo);

			// The result map is keyed by the same UploadFileInfo object that was passed in, so the
			// lookup uses upinfo itself.
			if (urlMap != null && urlMap.size() > 0) {
				LinkedList<String> upData = urlMap.get(upinfo);
				if (upData != null && upData.size() > 0) {
					String imageUrl = upData.get(0);
					info.setGravatar(imageUrl);
				}
			}
			return info;
		}

		@Override
		protected void onPostExecute(UserInfoSetRequest.UserInfo info) {
			UserInfoSetRequest request = new UserInfoSetRequest();
			request.setToken(regProvider.getString("token"));
			request.setInfo(info);
			UserSetInfoHttpRequest httpRequest = new UserSetInfoHttpRequest(null, MeActivity.this,
					regProvider);
			httpRequest.startUserInfoSet(request);
		}
	}

	/**
	 * Shares the group-title dialog layout and puts a MessageContentWatcher on the field to hold
	 * the name to one line of at most 16 characters.
	 */
	private void onShowEditeNamePage() {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.update_chat_group_title_dialog,
				(ViewGroup) findViewById(R.id.dialog));
		nameEditText = (EditText) layout.findViewById(R.id.groupchatTitle);
		nameEditText.setText(userName);
		nameEditText.setSingleLine(true);
		nameEditText.addTextChangedListener(new MessageContentWatcher());
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.msg_edite_uname_title))
				.setView(layout)
				.setPositiveButton(getString(R.string.msg_ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Trims, then caps at 16 characters; for example a 20-character entry is
						// cut to its first 16 before being stored and sent.
						String uName = nameEditText.getText().toString().trim();
						if (uName.length() > 16) {
							uName = uName.substring(0, 16);
						}
						regProvider.setString("user_name", uName);
						startSetuserName();
					}
				}).setNegativeButton(getString(R.string.msg_cancel), null);

		builder.show();
	}

	private EditText nameEditText;

	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 结果
	public static final String TAG = "MeActivity";
	/**
	 * True only between confirming the signature dialog and the next successful set event; the
	 * name and avatar paths clear it.
	 */
	private boolean hasResetSignature = false;
	/**
	 * Becomes true after the first successful set and controls the result returned on back press.
	 */
	private boolean hasSetUserInfo = false;
	/**
	 * Ensures startUserSync runs once per activity instance.
	 */
	private boolean hasUserSync = false;
	/**
	 * Holds the pending signature text until a successful set commits it.
	 */
	private String tempSignature = null;
	private LinearLayout setting_joinCorp;

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		switch (index) {
		case 0:
			// 打开图库
			Intent intent = new Intent();
			Bundle data = new Bundle();
			intent.setClass(this, MultiImagePickerActivity.class);
			data.putInt("PICKER_TYPE_EXTRA", 0x03); // 图片
			data.putInt("PICKER_MAX_IMAGE_EXTRA", 1);
			data.putInt("SEND_ORIGIN_EXTRA", 0); // 不发原图
			intent.putExtras(data);
			startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
			break;

		case 1:
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			String tempFilePath1 = Tools.getTempFolder() + File.separator + "temp1.jpg";
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(tempFilePath1)));
			startActivityForResult(cameraIntent, PHOTO_REQUEST_TAKEPHOTO);
			break;

		default:
			break;
		}
	}

	/**
	 * Opens a multi-line editor (five lines) filled with the current signature in display form,
	 * with the cursor placed at its end.
	 */
	private void onShowEditeSignature() {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.update_chat_group_title_dialog,
				(ViewGroup) findViewById(R.id.dialog));
		final EditText editeEditText = (EditText) layout.findViewById(R.id.groupchatTitle);
		editeEditText.setLines(5);
		editeEditText.setSingleLine(false);
		editeEditText.setMaxLines(5);

		SpannableStringBuilder ssb = ParseMsgUtil.convetToHtml(signature, this);

		editeEditText.setText(ssb);
		editeEditText.setSelection(ssb.length());
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.msg_edite_signature_title))
				.setView(layout)
				.setPositiveButton(getString(R.string.msg_ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The flag must be set before the request goes out so case 4 of
						// processHttpSuccess knows to save tempSignature.
						hasResetSignature = true;
						tempSignature = editeEditText.getText().toString().trim();
						startSetuserSignature();
					}

				}).setNegativeButton(getString(R.string.msg_cancel), null).show();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.settingPhoneNumberContainer:
			Intent intent = new Intent();
			intent.setClass(MeActivity.this, UpdatePhoneActivity.class);
			this.startActivity(intent);
			break;
		case R.id.setting_logo_linear:
			this.onShowLogoPage();
			break;
		case R.id.setting_signature_linear:
			this.onShowEditeSignature();
			break;
		case R.id.setting_disturb_linear:
			this.showDisturbSettings();
			break;
		case R.id.setting_corps_contact:
			this.showCorpContact();
			break;
		case R.id.setting_contact_linear:
			onShowContectMe();
			break;
		case R.id.setting_recommend_linear:
			startGetRecommendSMS();
			break;
		}
	}

	private void showCorpContact() {
		Intent intent = new Intent();
		intent.setClass(this, MyTeamStaffManageActivity.class);
		startActivity(intent);
	}

	private void showDisturbSettings() {
		Intent intent = new Intent();
		intent.setClass(this, DisturbSettingsActivity.class);
		this.startActivity(intent);
	}

	/**
	 * Offers the support phone number, and the confirm button opens the dialer with the number
	 * filled in without placing the call.
	 */
	private void onShowContectMe() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.msg_tel_phone);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setPositiveButton(R.string.msg_call, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 转到拨打界面
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(("tel:" + getString(R.string.tel_phone))));
				startActivity(intent);
				builder.create().dismiss();
			}
		});
		builder.setNegativeButton(R.string.msg_cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				builder.create().dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Opens the SMS composer with no recipient and the recommend text as its body.
	 */
	private void onShowRecommendToFirend() {
		Uri smsToUri = Uri.parse("smsto:");
		Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		String smsContent = getResources().getString(R.string.msg_recommend_sms);
		// A non-empty stored recommend text replaces the built-in resource text; empty or missing
		// falls back to the resource.
		String tContent = regProvider.getString("recommend_sms_content");
		if (!TextUtils.isEmpty(tContent))
			smsContent = tContent;

		intent.putExtra("sms_body", smsContent);
		startActivity(intent);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}

	/**
	 * for test
	 * 
	 * @param view
	 */
	public void onCopyDatabase(View view) {
		Tools.copyDatabase(this);
	}

	public void onLogoOutclicked(View view) {
		Tools.logout(this);
	}

	/**
	 * Changing these static values affects requests built after this point, across the app.
	 */
	public void onConnectFormalServerClicked(View view) {
		QiWei.DEBUG = false;
		QiWei.BaseUrl = QiWei.FORMAL_BASE_URL;

	}

	public void onConnectTestServerClicked(View view) {
		QiWei.DEBUG = true;
		QiWei.BaseUrl = QiWei.TEST_BASE_URL;

	}

	/**
	 * Logs the name of every running process visible to this app.
	 */
	public void onGetRunningProcessClicked(View view) {
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();

		for (ActivityManager.RunningAppProcessInfo infor : procList) {
			Log.d(TAG, "process " + infor.processName);
		}
	}

	/**
	 * Resetting the last-receive marker to 0 and then starting SyncService with SYNC_MESSAGE_NOW
	 * asks for an immediate message sync from that point.
	 */
	public void onReceiveMessageClicked(View view) {
		regProvider.setLong("lastReceiveMessage", 0);
		Intent intent = new Intent();
		intent.setAction(SyncService.SYNC_MESSAGE_NOW);
		intent.setClass(this, SyncService.class);
		startService(intent);
	}

	public void onCreateQrCodeClicked(View view) {
		Bitmap bitmap = Tools.createQrCodeBitimap("aksdfhakldjfhalksdjfhlaksjdfhlaksjdfh");
		if (bitmap != null) {
			ImageView qrImageView = (ImageView) findViewById(R.id.qrImageView);
			qrImageView.setImageBitmap(bitmap);
		}
	}

	public void onOpenPactWeb(View view) {
		QivSchemaUtils qivSchemaUtils = new QivSchemaUtils();
		qivSchemaUtils.parse(this, QiWei.PactWebUrl);
	}

	// 测试用：故意触发除零崩溃
	public void onCrashButtonClicked(View view) throws Throwable {
		int i = 1 / 0;
		System.out.println(i);
	}

	public void onDownloadClicked(View view) {
		Uri uri = Uri.parse("http://cdn.downloads.example/clientcdn/crm_android.beta_0.1.0.95.apk");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	public void onCopyRegClicked(View view) {
		Tools.copyRegProvider(this);
	}

	private class MessageContentWatcher implements TextWatcher {
		/**
		 * Removes a trailing newline and caps the name at 16 characters. Each setText runs this
		 * watcher again, and that pass changes nothing once the text is within the limit, for
		 * example 17 characters cut to 16 and then left alone.
		 */
		@Override
		public void afterTextChanged(Editable s) {
			String text = s.toString().trim();
			if (text.length() >= 1) {
				char c = text.charAt(text.length() - 1);
				if (c == '\n') {
					if (text.length() > 1) {
						text = text.substring(0, s.length() - 1);
					} else {
						text = "";
					}
					nameEditText.setText(text);
					nameEditText.setSelection(text.length());
				}
				// The cursor is moved to the end after truncating, since setText would otherwise
				// put it at the start.
				if (text.length() > 16) {
					nameEditText.setText(text.subSequence(0, 16));
					nameEditText.setSelection(16);
				}
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

	}

	@Override
	public void initNeedProcessedHttpTypes() {
		super.initNeedProcessedHttpTypes();
		needProcessedHttpTypes.add(4); // 用户设置事件
		needProcessedHttpTypes.add(3); // 用户同步事件
		needProcessedHttpTypes.add(86);
	}

	@Override
	public void processHttpSuccess(HttpEvent event) {
		RegProvider regProvider = ProviderFactory.getRegProvider(this);
		switch (event.httpEventType) {
		case 3: {
			syncUserInfoProgressDialog.dismiss();
			SpannableStringBuilder ssb = ParseMsgUtil.convetToHtml(signature, this);
			me_signatureTextView.setText(ssb);
			phoneNumberTextView.setText(regProvider.getString("user_phone"));
		}
			break;
		case 4: {
			setuserInfoProgressDialog.dismiss();

			// After a successful set the cropped temp.jpg and the camera's temp1.jpg are no longer
			// needed, so both are removed.
			if (tempFile != null)
				tempFile.delete();
			String tempFilePath = Tools.getTempFolder() + File.separator + "temp1.jpg";
			File temp = new File(tempFilePath);
			if (temp.exists())
				temp.delete();

			// Only a signature edit commits tempSignature, to the store, the in-memory field and
			// the staff row in the local database; the flag is then cleared.
			if (hasResetSignature) {
				regProvider.setString("user_signature", tempSignature);
				signature = tempSignature;
				ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
				contactAO.updateSignature(tempSignature, regProvider.getString("uid"));
				hasResetSignature = false;
			}
			// RESULT_OK tells the caller that user info changed, and onKeyDown keeps it in place
			// on back press.
			hasSetUserInfo = true;
			setResult(RESULT_OK);
		}
			break;

		default:
			break;
		}

		initControl();
	}

	@Override
	public void preProcessHttpResult(HttpEvent event) {
		switch (event.httpEventType) {
		case 3: {
			syncUserInfoProgressDialog.dismiss();
		}
			break;
		case 4: {
			setuserInfoProgressDialog.dismiss();
		}
			break;
		case 86: {
			dismissProgressDialog();
			HttpResponse response = (HttpResponse) event.object;
			if (response.getCode() == 0) {
				onShowRecommendToFirend();
			}
		}
			break;
		}
	}

	/**
	 * Starts fetching the recommend SMS text with the current token and shows a progress dialog,
	 * which type 86 in preProcessHttpResult dismisses.
	 */
	private void startGetRecommendSMS() {

		RegProvider regProvider = ProviderFactory.getRegProvider();
		RecommendSMSRequest recommendSMSRequest = new RecommendSMSRequest();
		recommendSMSRequest.token = regProvider.getString("token");
		RecommendSMSHttpRequest httpRequest = new RecommendSMSHttpRequest(null, context);
		httpRequest.startRecommendSMS(recommendSMSRequest);

		// The progress dialog is shown after the request starts; its message says the send content
		// is being fetched.
		showProgressDialog("", "正在获取发送内容......");
	}

}
