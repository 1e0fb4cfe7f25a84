/*
 * Displays a swipeable full-screen pager of images and attachments passed in the launching intent.
 * It runs in one of two modes: a delete mode that returns the remaining paths to the caller, or a
 * bottom operation menu for saving, sharing, forwarding and acting on decoded QR codes. init reads
 * the extras into parallel arrays indexed by page position. ImagePagerAdapter builds an
 * ImageFragment for picture extensions and a WorkFlowOpenAttachmentFragment otherwise, and keeps a
 * position-to-fragment map that the menu actions query for the current page. Fragments report back
 * through the listener callbacks, which fill qrCodeMap and handle taps. Forwarding goes through a
 * staff search screen and resumes in onActivityResult, where the qrCodeForward flag set just
 * before launch picks the branch.
 */
package com.minevex.qiwei.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.minevex.multiimagepicker.HackyViewPager;
import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.database.ContentCacheAO;
import com.minevex.qiwei.database.cache.ContentCached;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.database.message.Session;
import com.minevex.qiwei.http.models.UploadImageInfo;
import com.minevex.qiwei.utils.Dialogs;
import com.minevex.qiwei.utils.ParseMsgUtil;
import com.minevex.qiwei.utils.StringUtils;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.OriginalImageOperateBtnContainer;
import com.minevex.qiwei.widget.TextAwesome;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the listener both for its own page fragments (load and tap events) and for the operation
 * menu's buttons, so every page action ends up in this class.
 */
public class ShowOriginalImageViewActivity extends BaseFragmentActivity implements ImageFragment.ImageLoadedListener, OriginalImageOperateBtnContainer.OperateClickListener {

	/**
	 * Keys for the extras that init reads from the launching intent; EXTRA_SHOW_DELETE_BUTTON
	 * selects delete mode and EXTRA_REMAIN_IMAGES carries the result of that mode.
	 */
	public static final String IMAGE_ARRAY_EXTRA = "image_array_extra";
	public static final String IMAGE_ARRAY_EXTRA_ORIGIN = "image_array_extra_origin";
	public static final String IMAGE_ARRAY_EXTRA_SRC = "image_array_extra_src";
	public static final String IMAGE_ARRAY_EXTRA_SRCSIZE = "image_array_extra_srcsize";
	public static final String IMAGE_UPLOAD_INFO = "image_upload_info";
	public static final String IMAGE_HTTP_URL_EXTRA = "image_http_url_extra";
	public static final String CICLE_MESSAGE_ID = "circle_message_id";
	public static final String CURRENT_CORP_ID = "current_corp_id";
	public static final String COME_IN_ACTIVITY = "COME_IN_ACTIVITY";
	public static final String CORP_ARRAY_EXTRA = "corp_array_extra";
	public static final String THUMB_IMAGE_PATH_EXTRA = "thumb_image_path_extra";
	public static final String ORIGINAL_IMAGE_PATH_EXTRA = "orginal_image_path_extra";
	public static final String CURRENT_CLICK_IMAGE = "current_click_image";
	public static final String EXTRA_REMAIN_IMAGES = "extra_remain_images";
	public static final String EXTRA_SHOW_DELETE_BUTTON = "extra_show_delete_button";

	/**
	 * Request code for the staff search screen; onActivityResult acts only on this code together
	 * with RESULT_OK.
	 */
	public static final int RC_STAFF_SEARCH = 1001;

	/**
	 * True selects delete mode, in which back, tap and go-back return the remaining paths with
	 * RESULT_OK instead of cancelling.
	 */
	private boolean showDeleteButton;
	HackyViewPager pager;

	public static Bitmap showedOriginImage = null;

	/**
	 * Raised while the pager reports scroll movement and cleared when a scroll settles, goes idle
	 * or a page is selected; being static, it can be read without a reference to this activity.
	 */
	public static boolean isScroll = false;
	/**
	 * Index of the page the user is on; it follows onPageSelected, keys qrCodeMap lookups and
	 * tells DeleteImage which page to remove.
	 */
	int currentIndex = 0;
	/**
	 * Display paths or URLs, one per page; imageSrcUrls, imageSrcSize, imageInfo and
	 * imgOriginMinipath are read with the same page index when present.
	 */
	String[] imageUrls = null;
	long circleMessageId;
	String currentCorpId;
	String[] imageSrcUrls = null;
	String[] imageSrcSize = null;
	private ImageLoader imageLoader;
	FragmentManager fm;
	private String comInActivity;
	private OriginalImageOperateBtnContainer imageOperateBtnContainer;
	/**
	 * Set just before the staff search is launched: true when QR text is forwarded, false when the
	 * current image or file is; onActivityResult branches on it.
	 */
	private boolean qrCodeForward;
	private TextAwesome imageDeleteOpeate;
	private TextAwesome imageMoreOperate;
	private Animation inAnimation, outAnimation;
	private ImagePagerChangeListener pageChangeListener;
	private ImagePagerAdapter imgAdapter;
	private ArrayList<UploadImageInfo> imageInfo;
	List<Corp> corps;
	String[] corpIdsArray;
	private MyOrientationDetector orientationDetector;
	/**
	 * Replaced with the real SDK level in onCreate before any orientation request reads it.
	 */
	private int sdkversion = Build.VERSION_CODES.FROYO;
	private String[] imgOriginMinipath = null;
	/**
	 * Decoded QR text per page position, filled by qrCodeImageLoaded; only the first text reported
	 * for a position is kept.
	 */
	private HashMap<Integer, String> qrCodeMap = new HashMap<Integer, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_original_image);
		// Registered here and removed in onDestroy, keeping the Tools activity list in step with
		// this screen's life.
		Tools.addActivity(this);
		// Created here, but it only listens between onResume and onPause.
		orientationDetector = new MyOrientationDetector(this);
		this.sdkversion = Tools.getAndroidSDKVersion();
		// Full-sensor orientation is requested only on Gingerbread and later, the same level guard
		// that MyOrientationDetector uses.
		if (sdkversion >= Build.VERSION_CODES.GINGERBREAD) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
		}

		init();
	}

	/**
	 * Reads the extras, configures either delete mode or the operation menu, then builds the
	 * pager; the extras bundle must be present. The fields are filled before the adapter is set
	 * because getItem reads imageSrcUrls, imageInfo and the corp ids when it creates pages.
	 */
	private void init() {

		// Shared loader, used for disk-cache lookups when saving or forwarding and stopped in
		// onStop.
		imageLoader = ProviderFactory.getImageLoader();

		Bundle extras = getIntent().getExtras();
		circleMessageId = extras.getLong(CICLE_MESSAGE_ID);
		currentCorpId = extras.getString(CURRENT_CORP_ID);
		imageUrls = extras.getStringArray(IMAGE_ARRAY_EXTRA);
		comInActivity = extras.getString(COME_IN_ACTIVITY);
		corpIdsArray = extras.getStringArray(CORP_ARRAY_EXTRA);
		imageSrcUrls = extras.getStringArray(IMAGE_ARRAY_EXTRA_SRC);
		imageSrcSize = extras.getStringArray(IMAGE_ARRAY_EXTRA_SRCSIZE);
		imageInfo = extras.getParcelableArrayList(IMAGE_UPLOAD_INFO);
		imgOriginMinipath = extras.getStringArray(IMAGE_ARRAY_EXTRA_ORIGIN);
		showDeleteButton = extras.getBoolean(EXTRA_SHOW_DELETE_BUTTON, false);
		// Page shown first, default 0; applied by setCurrentItem at the end of init, once the
		// adapter is set.
		currentIndex  = extras.getInt(CURRENT_CLICK_IMAGE, 0);
		imageDeleteOpeate = (TextAwesome) findViewById(R.id.image_del_btn);
		imageMoreOperate = (TextAwesome) findViewById(R.id.image_opreate_btn);
		imageOperateBtnContainer = (OriginalImageOperateBtnContainer) findViewById(R.id.image_opreate_container);
		// Delete mode shows only the delete button; the menu button and container stay hidden and
		// no menu animations are loaded.
		if(showDeleteButton){
			imageDeleteOpeate.setVisibility(View.VISIBLE);
			imageMoreOperate.setVisibility(View.GONE);
			imageOperateBtnContainer.setVisibility(View.GONE);

			imageDeleteOpeate.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					// DeleteImage runs only after the user confirms; the cancel button gets no
					// listener.
					Dialogs.okCancelQuery(ShowOriginalImageViewActivity.this, R.string.title_alert,
							R.string.msg_delete_image_prompt, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							DeleteImage();
						}
					}, null).show();
				}
			});
		}else{
			imageDeleteOpeate.setVisibility(View.GONE);
			
			// Case-insensitive match on the caller name; from that screen the menu button and
			// container are hidden, though the menu listeners below are still set up.
			if (comInActivity != null && comInActivity.toLowerCase().equals("CreateTeamActivity".toLowerCase())) {
				imageMoreOperate.setVisibility(View.GONE);
				imageOperateBtnContainer.setVisibility(View.GONE);
			}
			imageOperateBtnContainer.setOperateClickListener(this);
			// Initial menu state: no original-image button, with the QR buttons prepared; the
			// more-button handler recomputes this for each page before it shows the menu.
			imageOperateBtnContainer.initImageOperateBtn(false);
			imageOperateBtnContainer.initQrcodeOperateBtn();
			inAnimation = AnimationUtils.loadAnimation(this, R.anim.menu_bottombar_in);
			outAnimation = AnimationUtils.loadAnimation(this, R.anim.menu_bottombar_out);
			// The container becomes VISIBLE only when the slide-in ends and INVISIBLE only when
			// the slide-out ends, so the visibility checks elsewhere reflect the finished
			// animation state.
			inAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {

					imageOperateBtnContainer.setVisibility(View.VISIBLE);
				}
			});

			outAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {

					imageOperateBtnContainer.setVisibility(View.INVISIBLE);
				}
			});
			imageMoreOperate.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// With no pages nothing happens. The text after the last dot picks the picture
					// or file menu; for example, dir/a.JPG gives jpg.
					if (imageUrls != null && imageUrls.length > 0) {
						boolean isNeedShowSrcImage = false;
						String filePath = imageUrls[pager.getCurrentItem()];
						String extName = filePath.substring(filePath.lastIndexOf(".")+1).toLowerCase();
						boolean isPic = Tools.isPic(extName);
						if (isPic) {
							Fragment f = imgAdapter.getFragment(pager.getCurrentItem());
							if(f instanceof ImageFragment){
								ImageFragment imageFragment = (ImageFragment)f;
								// The original-image button is offered only when a non-empty
								// source URL exists for this page. It is withheld when the
								// fragment already shows the source image and the container
								// reports its source button as shown.
								if (imageSrcUrls == null) {
									isNeedShowSrcImage = false;
								} else if (imageSrcUrls != null && imageSrcUrls.length > 0) {
									if (StringUtils.isEmpty(imageSrcUrls[pager.getCurrentItem()])) {
										isNeedShowSrcImage = false;
									} else {
										if (imageFragment != null ) {
											if(imageFragment.isShowSrcImage()){
												if(imageOperateBtnContainer.isShowSrcImageBtn()){
													isNeedShowSrcImage = false;
												}else {
													isNeedShowSrcImage = true;
												}
											}else {
												isNeedShowSrcImage = true;
											}
										}
									}
								}
								
								imageOperateBtnContainer.initImageOperateBtn(isNeedShowSrcImage);
								if(isNeedShowSrcImage){
									// imageSrcSize is indexed like imageSrcUrls and is read only
									// when the button is offered.
									imageOperateBtnContainer.setOriginalSize(imageSrcSize[pager.getCurrentItem()]);
								}
								
								// The QR buttons follow the fragment's own decoded text for this
								// page, not qrCodeMap.
								if(imageFragment!=null && !StringUtils.isEmpty(imageFragment.getQrCodeString())){
									imageOperateBtnContainer.showQrcodeOperateBtn();
								}else{
									imageOperateBtnContainer.hideQrcodeOperateBtn();
								}
							}else{
								// Reached when no ImageFragment is registered for the page,
								// including when getFragment returns null; the plain image menu is
								// shown without QR buttons.
								imageOperateBtnContainer.initImageOperateBtn(false);
								imageOperateBtnContainer.hideQrcodeOperateBtn();
							}
						} else {
							imageOperateBtnContainer.initFileOperateBtn();
						}
					
						// Slides the menu in only when it is not already visible; the animation's
						// end listener then makes it visible.
						if (imageOperateBtnContainer.getVisibility() != View.VISIBLE) {
							imageOperateBtnContainer.startAnimation(inAnimation);
						}
					}
				}
			});
		}

		fm = getSupportFragmentManager();

		pager = (HackyViewPager) findViewById(R.id.show_original_pager);
		// The adapter is built from imageUrls as read; thumbnail paths, when supplied, are derived
		// before the pager is attached.
		imgAdapter = new ImagePagerAdapter(fm, imageUrls);
		if (imgOriginMinipath != null) {
			imgAdapter.setoriginMiniImages(imgOriginMinipath);
		}
		pager.setAdapter(imgAdapter);
		// Keeps up to two pages on each side of the current one alive, so their fragments stay
		// reachable through getFragment.
		pager.setOffscreenPageLimit(2);
		pageChangeListener = new ImagePagerChangeListener();
		pager.setOnPageChangeListener(pageChangeListener);
		pager.setCurrentItem(currentIndex);
	}

	/**
	 * Opens the staff picker in forward mode; its result comes back to onActivityResult under
	 * RC_STAFF_SEARCH. Callers set qrCodeForward first.
	 */
	private void showStaffSearchActivity() {

		Intent intent = new Intent();
		intent.setClass(this, StaffSearchActivity.class);
		Bundle data = new Bundle();
		data.putInt(StaffSearchActivity.SEARCH_TYPE, StaffSearchActivity.STAFF_SEARCH_FORWARD);
		data.putString(StaffSearchActivity.COME_IN_ACTIVITY, "ShowOriginalImageViewActivity");
		intent.putExtras(data);
		startActivityForResult(intent, RC_STAFF_SEARCH);
	}

	/**
	 * Creates one fragment per path and remembers live fragments by position, so the activity can
	 * reach the current page's fragment.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		private String[] images;
		private String[] originMiniImages = null;
		private HashMap<Integer, Fragment> mPageReferenceMap = new HashMap<Integer, Fragment>();

		ImagePagerAdapter(FragmentManager fm, String[] images) {

			super(fm);
			this.images = images;
		}

		/**
		 * Stores thumbnail paths derived by inserting _t before .qivI; for example, x/p.qivI
		 * becomes x/p_t.qivI. String.replace changes every occurrence, and paths without it pass
		 * through unchanged.
		 */
		public void setoriginMiniImages(String[] originMiniImages) {

			this.originMiniImages = new String[originMiniImages.length];
			for (int i = 0; i < originMiniImages.length; i++) {
				String originMiniImage = originMiniImages[i];
				originMiniImage = originMiniImage.replace(".qivI", "_t.qivI");
				this.originMiniImages[i] = originMiniImage;
			}
		}

		@Override
		public int getCount() {

			return images.length;
		}

		@Override
		public Fragment getItem(int position) {

			Fragment f = null;
			// Returns null when there are no paths.
			if (images == null || images.length <= 0) {
				return f;
			}
			// Corp id for image pages: currentCorpId when it is not blank, else the first entry of
			// corpIdsArray, else null.
			String corpId = null;
			if (currentCorpId != null && currentCorpId.trim().length() > 0) {
				corpId = currentCorpId;
			} else {
				if (corpIdsArray != null && corpIdsArray.length > 0) {
					corpId = corpIdsArray[0];
				}
			}

			String filePath = images[position];
			// A path without a dot yields the whole lowercased path as its extension, since
			// lastIndexOf returns -1 and substring then starts at 0.
			String extName = filePath.substring(filePath.lastIndexOf(".") + 1).toLowerCase();
			boolean isPic = Tools.isPic(extName);
			if (isPic) {
				ImageFragment imgFragment = ImageFragment.Instance(position, images, originMiniImages, corpId, imageSrcUrls,imageInfo);
				imgFragment.setImageLoadedListener(ShowOriginalImageViewActivity.this);
				f = imgFragment;
			} else {
				String localPath = "";
				// Attachment pages take a local path and upload info only when the parallel arrays
				// reach this position; otherwise they get an empty path and null info.
				if (imageSrcUrls != null && imageSrcUrls.length > position) {
					localPath = imageSrcUrls[position];
				}
				UploadImageInfo uploadImageInfos = null;
				if (imageInfo != null && imageInfo.size() > position){
					uploadImageInfos = imageInfo.get(position);
				}
					WorkFlowOpenAttachmentFragment fragment = WorkFlowOpenAttachmentFragment.newInstance(filePath, localPath, uploadImageInfos);
					
					fragment.setImageLoadedListener(ShowOriginalImageViewActivity.this);
					f = fragment;
			}
			// Recorded so getFragment can find the page; destroyItem removes it, so getFragment
			// returns null for pages never created or already destroyed.
			mPageReferenceMap.put(position, f);
			return f;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			super.destroyItem(container, position, object);
			mPageReferenceMap.remove(Integer.valueOf(position));
		}

		public Fragment getFragment(int key) {

			return mPageReferenceMap.get(key);
		}
	}

	private class ImagePagerChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

			// SCROLL_STATE_SETTLING or SCROLL_STATE_IDLE ends the scroll. Dragging leaves the flag
			// set.
			if (state == ViewPager.SCROLL_STATE_SETTLING || state == ViewPager.SCROLL_STATE_IDLE) {
				isScroll = false;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

			// Called on every scroll step, so the flag is raised as soon as the pager moves.
			isScroll = true;
		}

		@Override
		public void onPageSelected(int position) {
			
			// Tracks the new page and slides the menu out, since its buttons were set up for the
			// previous page.
			currentIndex = position;
			isScroll = false;
			if (imageOperateBtnContainer.getVisibility() == View.VISIBLE) {
				imageOperateBtnContainer.startAnimation(outAnimation);
			}
		}
	}

	/**
	 * Saves the current image to the gallery folder, handling only ImageFragment pages. It prefers
	 * the fragment's watermarked bitmap, re-encoded as PNG at quality 100; without one, it copies
	 * the cached download.
	 */
	private void saveImage() {

		// Without external storage, only the unmounted-storage toast is shown; any exception
		// inside the save ends it with no message.
		if (Tools.ExistSDCard()) {
			try {

				Fragment f = imgAdapter.getFragment(pager.getCurrentItem());
				if(f instanceof ImageFragment){
					ImageFragment imageFragment = (ImageFragment)f;
					if (imageFragment != null) {
						Bitmap bmp = imageFragment.getWaterMaskImage();
						if (bmp != null) {
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
							byte[] bmpToBytes = baos.toByteArray();
							// The file name is the text after the last slash; for example,
							// dir/a.jpg gives a.jpg, and the name is kept even though the bytes
							// are PNG.
							String path = imageUrls[pager.getCurrentItem()];
			
							int index = path.lastIndexOf("/");
							String imageFileName = path.substring(index + 1);
			
							String newPath = Tools.getQiweiGalleryPath(imageFileName);
							Tools.saveBytesToFile(bmpToBytes, newPath);
							Toast.makeText(this, getString(R.string.msg_save_image_OK_tip) + newPath, Toast.LENGTH_LONG).show();
			
							fileScan(newPath);
						} else {
			
							String path = "";
							File file = null;
							// The cache entry for the full source image is tried first; when it is
							// missing or absent on disk, the display image's cache entry is used.
							if (imageSrcUrls != null) {
								path = imageSrcUrls[pager.getCurrentItem()];
								if (!TextUtils.isEmpty(path)) {
									file = imageLoader.getDiscCache().get(path);
								}
							}
			
							if (file == null || !file.exists()) {
								path = imageUrls[pager.getCurrentItem()];
								file = imageLoader.getDiscCache().get(path);
							}
							int index = path.lastIndexOf("/");
							String imageFileName = path.substring(index + 1);
							String newPath = Tools.getQiweiGalleryPath(imageFileName);
							// If neither cached file exists yet, a toast asks the user to wait for
							// the large image to finish downloading.
							if (file.exists()) {
								try {
									byte[] bytes = Tools.fileTobytes(file);
									Tools.saveBytesToFile(bytes, newPath);
									Toast.makeText(this, getString(R.string.msg_save_image_OK_tip) + newPath, Toast.LENGTH_LONG).show();
			
									fileScan(newPath);
								} catch (FileNotFoundException e) {
								}
							} else {
								Toast.makeText(this, "请等待大图下载完毕", Toast.LENGTH_LONG).show();
							}
						}
					}
				}
			} catch (Exception e) {
			}
		} else {
			Toast.makeText(this, getString(R.string.msg_sdcard_unmount), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Broadcasts a media scan request for the saved file as a file URI, so the gallery lists it.
	 */
	public void fileScan(String fName) {

		Uri data = Uri.parse("file://" + fName);
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data));
	}

	/**
	 * Removes the current page by copying the other paths, and their originals when present, in
	 * order into new lists; imgOriginMinipath must be at least as long as imageUrls.
	 */
	private void DeleteImage() {
		ArrayList<String> tempUrls = new ArrayList<String>();
		ArrayList<String> tempOriginImage = new ArrayList<String>();
		for (int i = 0; i < imageUrls.length; i++) {
			if (i != currentIndex) {
				tempUrls.add(imageUrls[i]);
				if (imgOriginMinipath != null) {
					tempOriginImage.add(imgOriginMinipath[i]);
				}
			}
		}

		/* 删除结束后指定position的值为现position的值减1 */
		if (currentIndex == imageUrls.length - 1) {
			// The index moves back only when the last page is deleted. With three pages and index
			// 2, it becomes 1; deleting index 0 keeps 0, which then shows the former second page.
			// With a single page it becomes -1, but the empty-list branch returns first.
			currentIndex = imageUrls.length - 2;
		}

		imageUrls = tempUrls.toArray(new String[tempUrls.size()]);
		// With no pages left, the empty array is returned to the caller and the screen closes.
		if (imageUrls.length <= 0) {
			setRemainImages();
		} else {
			/* 适配器删除此图片 */
			imgAdapter = new ImagePagerAdapter(fm, imageUrls);
			// A fresh adapter is needed because the page set changed; thumbnail paths are replaced
			// only when some remain.
			if (imgOriginMinipath != null && tempOriginImage.size() > 0) {
				imgOriginMinipath = tempOriginImage.toArray(new String[0]);
				imgAdapter.setoriginMiniImages(imgOriginMinipath);
			}
			pager.setAdapter(imgAdapter);
			pager.setCurrentItem(currentIndex);
			
			// Marks that a deletion happened, so back and tap now return the remaining list.
			showDeleteButton = true;
		}
	}

	/**
	 * In delete mode, returns the remaining paths. Otherwise a visible menu is slid out first, and
	 * only a press with the menu hidden cancels and closes.
	 */
	public void onGoBackClick(View view) {
		if (showDeleteButton) {
			setRemainImages();
		} else {
			if (imageOperateBtnContainer.getVisibility() == View.VISIBLE) {
				imageOperateBtnContainer.startAnimation(outAnimation);
			} else {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		}
	}
	
	/**
	 * Result for delete mode: RESULT_OK with the current imageUrls under EXTRA_REMAIN_IMAGES, then
	 * close.
	 */
	private void setRemainImages(){
		Intent data = new Intent();
		Bundle extra = new Bundle();
		extra.putStringArray(EXTRA_REMAIN_IMAGES, imageUrls);
		data.putExtras(extra);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * The back key closes at once in both modes, without first hiding the menu, and is consumed;
	 * other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result = true;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (showDeleteButton) {
				setRemainImages();
			} else {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	@Override
	protected void onResume() {

		super.onResume();
		this.orientationDetector.enable();
	}

	@Override
	protected void onPause() {

		super.onPause();
		this.orientationDetector.disable();
	}

	@Override
	protected void onStop() {

		// Stops the image loader's pending work once the screen is no longer visible.
		imageLoader.stop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Tools.removeActivity(this);
		super.onDestroy();
	}

	/**
	 * Called by a page fragment with its decoded QR text. A null text is ignored, and a repeated
	 * report keeps the first text. The QR buttons appear at once only for the current page while
	 * the menu is visible; otherwise the more-button handler decides when the menu next opens.
	 */
	@Override
	public void qrCodeImageLoaded(String scanRectStr, int position) {

		if (scanRectStr != null) {
			if (this.qrCodeMap.get(position) == null) {
				this.qrCodeMap.put(position, scanRectStr);
			}
			if (position == this.currentIndex && imageOperateBtnContainer.getVisibility() == View.VISIBLE) {
				imageOperateBtnContainer.showQrcodeOperateBtn();
			}
		}
	}

	/**
	 * A tap on the page follows the same rules as the go-back button.
	 */
	@Override
	public void imageTapClick() {

		if (showDeleteButton) {
			setRemainImages();
		} else {
			if (imageOperateBtnContainer.getVisibility() == View.VISIBLE) {
				imageOperateBtnContainer.startAnimation(outAnimation);
			} else {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		}
	}

	/**
	 * Asks the current ImageFragment to load the source URL for its page and slides the menu out;
	 * nothing happens without a non-empty source URL.
	 */
	@Override
	public void onShowOriginalImageClick() {
		
		if (this.imageSrcUrls != null) {
		String imageSrc = this.imageSrcUrls[this.pager.getCurrentItem()];
			if (!TextUtils.isEmpty(imageSrc)) {
				Fragment f = imgAdapter.getFragment(pager.getCurrentItem());
				if(f instanceof ImageFragment){
					ImageFragment imageFragment = (ImageFragment)f;
					if (imageFragment != null) {
						imageFragment.showSrcImage(imageSrc);
						imageOperateBtnContainer.startAnimation(outAnimation);
					}
				}
			}
		}
	}

	@Override
	public void onSaveClick() {

		saveImage();
	}

	@Override
	public void onForwardClick() {
		
		// Cleared so the staff search result forwards the current image or file rather than QR
		// text.
		this.qrCodeForward = false;
		showStaffSearchActivity();
	}

	/**
	 * Opens the circle editor with the current path as the only selected image, adding its upload
	 * info and URL when imageInfo exists, then closes this screen.
	 */
	@Override
	public void onShareClick() {

		String path = imageUrls[pager.getCurrentItem()];
		ArrayList<String> selectedImages = new ArrayList<String>();
		selectedImages.add(path);
		Intent intent = new Intent();
		Bundle putdata = new Bundle();
		putdata.putStringArrayList("IMAGE_SELECT_EXTRA", selectedImages);

		if (imageInfo != null) {
			UploadImageInfo info = imageInfo.get(pager.getCurrentItem());

			putdata.putParcelable(CreateMutlimediaCircleActivity.SHARED_IMG_UPLOADINFO, info);
			putdata.putString(CreateMutlimediaCircleActivity.SHARED_IMG_URL, path);
		}

		intent.putExtras(putdata);
		intent.setClass(this, CreateMutlimediaCircleActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Writes the current image to the gallery folder, like saveImage but from the fragment's
	 * current bitmap, then offers the file to other apps through a send chooser.
	 */
	@Override
	public void onShareTo() {
		
		// Becomes true only after bytes are written; every failure (no storage, no cached file or
		// an exception) ends in the unmounted-storage toast.
		boolean saveImg = false;
		
		String newPath = "";
		
		if (Tools.ExistSDCard()) {
			try {
				Fragment f = imgAdapter.getFragment(pager.getCurrentItem());
				if(f instanceof ImageFragment){
					ImageFragment imageFragment = (ImageFragment)f;
					if (imageFragment != null) {
						Bitmap bmp = imageFragment.getCurbitMap();
						if (bmp != null) {
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
							byte[] bmpToBytes = baos.toByteArray();
							String path = imageUrls[pager.getCurrentItem()];
							int index = path.lastIndexOf("/");
							String imageFileName = path.substring(index + 1);
	
							newPath = Tools.getQiweiGalleryPath(imageFileName);
							Tools.saveBytesToFile(bmpToBytes, newPath);
	
							saveImg = true;
	
							fileScan(newPath);
						} else {
							String path = "";
							File file = null;
							if (imageSrcUrls != null) {
								path = imageSrcUrls[pager.getCurrentItem()];
								if (!TextUtils.isEmpty(path)) {
									file = imageLoader.getDiscCache().get(path);
								}
							}
	
							if (file == null || !file.exists()) {
								path = imageUrls[pager.getCurrentItem()];
								file = imageLoader.getDiscCache().get(path);
							}
	
							// The gallery name comes from whichever path supplied the cached file.
							newPath = Tools.getQiweiGalleryPath(path.substring(path.lastIndexOf("/") + 1));
	
							if (file.exists()) {
								try {
	
									byte[] bytes = Tools.fileTobytes(file);
									Tools.saveBytesToFile(bytes, newPath);
	
									fileScan(newPath);
	
									saveImg = true;
	
								} catch (FileNotFoundException e) {
	
								}
							}
						}
					}
				}
			} catch (Exception ex) {
	
			}
		}
		
		if(saveImg){
			
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_SUBJECT, "Share");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			Uri u = Uri.fromFile(new File(newPath));
			intent.putExtra(Intent.EXTRA_STREAM,u);

			startActivity(Intent.createChooser(intent, "分享到")); 
		} else{
			Toast.makeText(this, getString(R.string.msg_sdcard_unmount), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onQrcodeForwardClick() {

		// Forwards only when QR text is stored for the current page, setting qrCodeForward so
		// onActivityResult sends the text.
		String qrcodeStr = qrCodeMap.get(this.currentIndex);
		if (!StringUtils.isEmpty(qrcodeStr)) {
			this.qrCodeForward = true;
			showStaffSearchActivity();
		}
	}

	@Override
	public void onQrcodeShareClick() {

		// Shares the current page's QR text to the circle editor as text, then closes.
		String qrcodeStr = qrCodeMap.get(this.currentIndex);
		if (!StringUtils.isEmpty(qrcodeStr)) {
			Intent intent = new Intent();
			Bundle putdata = new Bundle();
			putdata.putString("action_extra_text", qrcodeStr);
			intent.putExtras(putdata);
			intent.setClass(this, CreateMutlimediaCircleActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onShowWebView() {

		String qrcodeStr = qrCodeMap.get(this.currentIndex);

		if (qrcodeStr != null && (qrcodeStr.startsWith("http://") || qrcodeStr.startsWith("https://"))) {
			Bundle bundle = new Bundle();
			Intent intent = new Intent();
			bundle.putBoolean(PublishItemDetailActivity.ACTION_EXTRA_OBJECT_TYPE, true);
			bundle.putString(PublishItemDetailActivity.ACTION_EXTRA_OBJECT_URL, qrcodeStr);
			intent.setClass(this, PublishItemDetailActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		} else {
			String scanedString = String.format(new String("无效的二维码:%1$s"), qrcodeStr);
			new AlertDialog.Builder(this).setTitle(R.string.title_alert).setIcon(android.R.drawable.ic_dialog_alert).setMessage(scanedString).create().show();
		}
	}

	@Override
	public void onShowBrowse() {

		// Nothing happens when the page has no QR text.
		String qrcodeStr = qrCodeMap.get(this.currentIndex);
		if (qrcodeStr != null) {
			Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(qrcodeStr));
			// Names a fixed browser component, so the URL opens in that package. A device without it
			// is offered the apps that view the text instead.
			it.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
			try {
				startActivity(it);
			} catch (ActivityNotFoundException e) {
				it.setComponent(null);
				startActivity(Intent.createChooser(it, getString(R.string.msg_btn_qrcode_browser)));
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Handles only the staff search result with RESULT_OK; the branch follows qrCodeForward,
		// set before the search was opened.
		if (requestCode == RC_STAFF_SEARCH && resultCode == RESULT_OK) {
			if (this.qrCodeForward) {
				Session session = data.getParcelableExtra(StaffSearchActivity.SELECT_SESSION_EXTRA);
				// Without a session nothing happens. The cache entry is keyed by the session id
				// with the chat type, and the chat opens even when no QR text is stored.
				if (session != null) {
					String qrcodeStr = qrCodeMap.get(this.currentIndex);
					if (!StringUtils.isEmpty(qrcodeStr)) {

						// 转发二维码作为消息入库
						ContentCacheAO dao = new ContentCacheAO(ProviderFactory.getConn());
						ContentCached content = new ContentCached();
						content.id = session.getSid();
						content.content = ParseMsgUtil.convertToMsg(qrcodeStr);
						content.type = ContentCached.CONTENT_CACHED_TYPE_CHAT;
						dao.saveContentCache(content);
					}
					Bundle extras = new Bundle();
					extras.putParcelable(ChatActivity.SESSION_EXTRA, session);
					Intent intent = new Intent();
					intent.setClass(this, ChatActivity.class);
					intent.putExtras(extras);
					startActivity(intent);
					finish();
				}
			} else {
				// Display path or URL of the current page; its extension, lowercased, decides how
				// the local path is found.
				String path = imageUrls[pager.getCurrentItem()];
				ArrayList<String> staffIds = data.getStringArrayListExtra(StaffSearchActivity.SELECTED_STAFF_IDS_EXTRA);
				Session session = data.getParcelableExtra(StaffSearchActivity.SELECT_SESSION_EXTRA);

				String file_extension = path.substring(path.lastIndexOf(".") + 1, path.length()).toLowerCase();
				UploadImageInfo info = null;
				if (imageInfo != null && imageInfo.size() > pager.getCurrentItem())
					info = imageInfo.get(pager.getCurrentItem());

				boolean isPic = Tools.isPic(file_extension);
				String original_local_path = "";
				if (isPic) {
					// A remote picture must already be in the disk cache, and its cached file
					// becomes the local path; if it is not there yet, a toast asks the user to
					// wait and the result is dropped. A local picture path is used as is.
					if (path.startsWith("http://") || path.startsWith("https://")) {
						File file = imageLoader.getDiskCache().get(path);
						if (!file.exists()) {
							Toast.makeText(this, "请等待大图下载完毕", Toast.LENGTH_LONG).show();
							return;
						}
						original_local_path = file.getAbsolutePath();
					} else {
						original_local_path = path;
					}
				} else {
					//非图片直接使用原路径作为本地路径
					original_local_path = imageUrls[pager.getCurrentItem()];
				}

				// When opened from the chat screen, the forward details are added to this screen's
				// own launching intent, which is returned as the result, with staff ids only for
				// session type 0. From anywhere else, a new chat screen is started with the same
				// details.
				if (comInActivity != null && comInActivity.toLowerCase().equals("ChatActivity".toLowerCase())) {

					Intent intent = ShowOriginalImageViewActivity.this.getIntent();
					if(session.getSessionType()==0){
						intent.putStringArrayListExtra(StaffSearchActivity.SELECTED_STAFF_IDS_EXTRA, staffIds);
					}
					intent.putExtra(ChatActivity.FORWARD_IMAGE_PATH_EXTRA, path);
					intent.putExtra(ChatActivity.FORWARD_IMAGE_LOCAL_PATH_EXTRA, original_local_path);
					intent.putExtra(ChatActivity.FORWARD_IMAGE_INFO_EXTRA, info);
					intent.putExtra(StaffSearchActivity.SELECT_SESSION_EXTRA, session);
					this.setResult(RESULT_OK, intent);
					this.finish();

				} else {

					Intent intent = new Intent();
					intent.setClass(this, ChatActivity.class);
					Bundle extras = new Bundle();
					extras.putParcelable(ChatActivity.SESSION_EXTRA, session);
					extras.putString(ChatActivity.FORWARD_IMAGE_PATH_EXTRA, path);
					extras.putString(ChatActivity.FORWARD_IMAGE_LOCAL_PATH_EXTRA, original_local_path);
					intent.putExtra(ChatActivity.FORWARD_IMAGE_INFO_EXTRA, info);
					intent.putExtras(extras);
					startActivity(intent);
					finish();
				}
			}
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {

		// Reads the index saved by onSaveInstanceState. If the adapter holds a fragment at that
		// index, the activity is reattached as its listener, with any non-image fragment treated
		// as an attachment fragment; otherwise the pager moves to the index.
		int curIndex = savedInstanceState.getInt("currentIndex");
		if (imgAdapter != null) {
			Fragment f = imgAdapter.getFragment(curIndex);
			if (f != null) {
				if(f instanceof ImageFragment){
					((ImageFragment) f).setImageLoadedListener(this);
				}else{
					((WorkFlowOpenAttachmentFragment) f).setImageLoadedListener(this);
				}
			}else{
				pager.setCurrentItem(curIndex);
			}
		} else {
			pager.setCurrentItem(curIndex);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		// Stores only the pager position, under the key that onRestoreInstanceState reads back.
		outState.putInt("currentIndex", pager.getCurrentItem());
	}

	/**
	 * Turns raw orientation degrees into orientation requests, using four bands of about twenty
	 * degrees each.
	 */
	public class MyOrientationDetector extends OrientationEventListener {

		public MyOrientationDetector(Context context) {
			super(context);
		}

		@Override
		public void onOrientationChanged(int orientation) {
			// An unknown reading changes nothing.
			if (orientation == ORIENTATION_UNKNOWN) {
				return;
			}
			// Worked values: 5 or 355 requests full sensor, 90 reverse landscape, 180 full sensor
			// and 270 landscape. Readings between bands, such as 45, keep the current request. The
			// first three bands check the SDK level; the 260 to 280 band does not.
			if ((orientation > 350) || (orientation < 10)) {
				if (sdkversion >= Build.VERSION_CODES.GINGERBREAD) {
					// 竖屏
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
				}
			} else if ((orientation > 80) && (orientation < 100)) {
				if (sdkversion >= Build.VERSION_CODES.GINGERBREAD) {
					// 反向横屏
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				}
			} else if ((orientation > 170) && (orientation < 190)) {
				if (sdkversion >= Build.VERSION_CODES.GINGERBREAD) {
					// 倒置竖屏
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
				}
			} else if ((orientation > 260) && (orientation < 280)) {
				// 横屏
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
	}
}
