/*
 * Shows one entry of a path array, picked by position, as a zoomable picture overlaid with a text
 * watermark built from the current user's staff record, or as a file-type icon when the extension
 * is not an image type. Images load through the shared Universal Image Loader into the photo view.
 * When a load completes, the bitmap is kept in curbitMap, scanned for a QR code with ZXing, and
 * its disk-cache file is checked against upload checksums and copied to the app's own cache path.
 * Very large or very elongated images are then moved to the subsampling view. curbitMap,
 * showedImagePath and the static loader are shared between the load callbacks, the QR decoder, the
 * huge-image switch and the watermark renderer, so those three only work after a load has
 * completed.
 */
package com.minevex.qiwei.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.database.contact.Group;
import com.minevex.qiwei.database.contact.Staff;
import com.minevex.qiwei.database.contact.StaffDetailCorpInfo;
import com.minevex.qiwei.http.models.UploadImageInfo;
import com.minevex.qiwei.utils.StringUtils;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.WaterMarkPhotoView;
import com.minevex.qiwei.widget.WaterMarkSubsamplingScaleImageView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Instances are built through Instance, which puts every input into the argument Bundle so
 * onCreate can read it back when the fragment is recreated.
 */
@SuppressLint("ValidFragment")
public class ImageFragment extends Fragment {

	private WaterMarkPhotoView waterMarkPhotoView;

	private Bitmap waterMarkBitmap;

	private ProgressBar spinner;

	/**
	 * Index into images, originMiniImages, srcImages and imageInfos, which are all treated as
	 * parallel arrays; it defaults to 1 when there are no arguments.
	 */
	int position;

	private ImageLoadedListener imageLoadedListener;

	/**
	 * Last bitmap delivered by a load callback; it stays null until the first load completes.
	 */
	private Bitmap curbitMap;

	private ViewSwitcher viewSwitcher;

	private WaterMarkSubsamplingScaleImageView waterMarkSubsamplingScaleImageView;

	/**
	 * Built in onCreateView as "name@" plus a group or corp name; it stays null when no staff
	 * record is found for the user.
	 */
	private String waterMarkStr;

	private String corpId;

	/**
	 * Static, so it is shared by every instance; it is set in Instance and set again lazily in
	 * onCreateView if still null.
	 */
	private static ImageLoader imageLoader;

	private DisplayImageOptions options;

	private String[] images;

	private String[] originMiniImages;

	/**
	 * Cached decode result; once it is non-empty, getQrCodeString returns it without decoding
	 * again.
	 */
	private String qrCode;

	private String showedImagePath;

	/**
	 * Becomes true only in showSrcImage's completion callback and false on its failure.
	 */
	private boolean isShowSrcImage = false;

	private ArrayList<UploadImageInfo> imageInfos;

	private UploadImageInfo curImageInfo;

	private String[] srcImages;

	/**
	 * Packs all inputs into the arguments and primes the static loader before the fragment is
	 * attached.
	 */
	public static ImageFragment Instance(int position, String[] images,
			String[] originminiImages, String corpid, String[] srcImages,
			ArrayList<UploadImageInfo> uploadImageInfos) {
		ImageFragment f = new ImageFragment();
		Bundle b = new Bundle();
		b.putInt("num", position);
		b.putStringArray("images", images);
		b.putStringArray("originminiimgs", originminiImages);
		b.putString("corpid", corpid);
		b.putStringArray("srcImages", srcImages);
		b.putParcelableArrayList("uploadImageInfos", uploadImageInfos);
		f.setArguments(b);
		imageLoader = ProviderFactory.getImageLoader();
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		this.position = args != null ? args.getInt("num") : 1;
		this.images = args != null ? args.getStringArray("images") : null;
		this.originMiniImages = args != null ? args
				.getStringArray("originminiimgs") : null;
		this.corpId = args != null ? args.getString("corpid") : null;
		this.srcImages = args != null ?args.getStringArray("srcImages") : null;
		if (args != null)
			this.imageInfos = args.getParcelableArrayList("uploadImageInfos");
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {
		View imageLayout = inflater.inflate(R.layout.image_gallery_item, null);
		assert imageLayout != null;
		// Looks up the user's own staff record by stored uid, scoped to corpId when one was given.
		RegProvider regProvider = ProviderFactory.getRegProvider();
		String myselfId = regProvider.getString("uid");
		Staff staff = null;
		ContactAO contactAO = new ContactAO(ProviderFactory.getConn());

		if (corpId == null) {
			staff = contactAO.getStaffById(myselfId);
		} else {
			staff = contactAO.getSingleStaff(corpId, myselfId);
		}
		if (staff != null) {
			waterMarkStr = staff.getName();
			waterMarkStr += "@";
			try {
				List<StaffDetailCorpInfo.StaffDetailGroupInfo> groupInfos = contactAO
						.getStaffGroupsInCorp(staff.getCorpId(), staff.getId());
				List<Group> groupList = contactAO
						.getGroupList(staff.getCorpId());
				boolean findGroup = false;
				// Group part of the watermark: take the first group with parentId 0 as the root,
				// then append the first of the staff's groups whose name differs from it. For
				// example, root "HQ" with staff groups ["HQ", "Sales"] gives "name@Sales". If no
				// such group exists, the corp name is appended; any exception leaves the string as
				// built so far.
				if (groupInfos.size() > 0 && groupList.size() > 0) {
					String treeGroupName = "";
					for (Group group : groupList) {
						if (group.getParentId() == 0) {
							treeGroupName = group.getName();
							break;
						}
					}
					for (StaffDetailCorpInfo.StaffDetailGroupInfo groupInfo : groupInfos) {
						if (!groupInfo.getGroupName().equals(treeGroupName)) {
							waterMarkStr += groupInfo.getGroupName();
							findGroup = true;
							break;
						}
					}
				}
				if (findGroup == false) {
					Corp corp = contactAO.getSingleCorp(staff.getCorpId());
					waterMarkStr += corp.getCorpName();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Child 0 holds the photo view and child 1 the subsampling view; switches between them
		// fade in and out.
		viewSwitcher = (ViewSwitcher) imageLayout
				.findViewById(R.id.imageViewSwitcher);
		viewSwitcher.setInAnimation(AnimationUtils.loadAnimation(
				inflater.getContext(), android.R.anim.fade_in));
		viewSwitcher.setOutAnimation(AnimationUtils.loadAnimation(
				inflater.getContext(), android.R.anim.fade_out));
		waterMarkPhotoView = (WaterMarkPhotoView) imageLayout
				.findViewById(R.id.photoView);
		waterMarkPhotoView.setMaximumScale(20);
		// Taps on the picture, on the empty area around it, or on the subsampling view all go to
		// the same listener callback.
		waterMarkPhotoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

			@Override
			public void onPhotoTap(View view, float x, float y) {
				if (imageLoadedListener != null) {
					imageLoadedListener.imageTapClick();
				}
			}
		});
		waterMarkPhotoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

			@Override
			public void onViewTap(View view, float x, float y) {
				if (imageLoadedListener != null) {
					imageLoadedListener.imageTapClick();
				}
			}
		});
		waterMarkSubsamplingScaleImageView = (WaterMarkSubsamplingScaleImageView) imageLayout
				.findViewById(R.id.subsamplingScaleImageView);
		waterMarkSubsamplingScaleImageView
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (imageLoadedListener != null) {
							imageLoadedListener.imageTapClick();
						}
					}
				});
		// Both views get the same watermark (size 60, opaque white), because either one may end up
		// being shown.
		if (waterMarkStr != null && waterMarkStr.length() > 0) {
			waterMarkPhotoView.setWaterMaskText(waterMarkStr, 60, 0xFFFFFFFF);
			waterMarkSubsamplingScaleImageView.setWaterMaskText(waterMarkStr,
					60, 0xFFFFFFFF);
		}
		spinner = (ProgressBar) imageLayout.findViewById(R.id.progressBar);

		// With no images, no view is returned at all.
		if (images != null && images.length != 0) {

			// curImageInfo stays null when the info list is shorter than position; this disables
			// the checksum check below.
			if(imageInfos != null && imageInfos.size() > position){
				curImageInfo = imageInfos.get(position);
			}
			String path = images[position];
			if (imageLoader == null) {
				imageLoader = ProviderFactory.getImageLoader();
			}
			viewSwitcher.setDisplayedChild(0);
			// Extension is the text after the last dot; a path without a dot yields the whole
			// path.
			String file_extension = path.substring(path.lastIndexOf(".") + 1,
					path.length());
			file_extension = file_extension.toLowerCase();
			// Only these four extensions are loaded as images; every other extension shows a
			// static icon.
			if (file_extension.equals("qivi") || file_extension.equals("jpg")
					|| file_extension.equals("png")
					|| file_extension.equals("jpeg")) {
				Drawable defaultDrawable = null;
				String defaultImgPath = "";
				if (originMiniImages != null && !path.startsWith("http://")&& !path.startsWith("https://")) {
					defaultImgPath = originMiniImages[position].replace(
							"file:///", "");
				} else {
					Log.d("OriginImage", images[position]);
					File defaultFile = imageLoader.getDiskCache().get(
							Tools.getThumbUrl(images[position]));
					defaultImgPath = defaultFile.getAbsolutePath();
				}

				File thumbFile = new File(defaultImgPath);
				// If the placeholder file is missing or cannot be decoded (including running out
				// of memory), the no_media drawable is used instead.
				if (thumbFile != null && thumbFile.exists()) {
					try {
						defaultDrawable = Drawable
								.createFromPath(defaultImgPath);
					} catch (Exception | OutOfMemoryError e) {
						defaultDrawable = getResources().getDrawable(
								R.drawable.no_media);
					}
				} else {
					defaultDrawable = getResources().getDrawable(
							R.drawable.no_media);
				}
				// Full-size decode (scale NONE) in RGB_565, kept on disk but not in memory; the
				// placeholder is used for loading, empty and failure states alike.
				this.options = ProviderFactory
						.getImageSelectOptionsBuilder()
						.showImageOnLoading(defaultDrawable)
						.showImageForEmptyUri(defaultDrawable)
						.showImageOnFail(defaultDrawable)
						.cacheInMemory(false)
						.cacheOnDisk(true)
						.imageScaleType(ImageScaleType.NONE)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.displayer(new FadeInBitmapDisplayer(300)).build();
				showedImagePath = images[position];
				String srcImageUrl = null;
				// A source URL is used only when srcImages lines up one-to-one with images. If
				// that remote source was already copied to the local cache, the local file is
				// shown in place of the normal image.
				if(srcImages != null && srcImages.length > 0 && srcImages.length == images.length){
					srcImageUrl = srcImages[position];
					if (!TextUtils.isEmpty(srcImageUrl)) {
						String cachedPath = Tools
								.getCachedImagePath(srcImageUrl);
						File file = new File(cachedPath);
						if ((srcImageUrl.startsWith("http://") || srcImageUrl
								.startsWith("https://")) && file != null
								&& file.exists() && file.length() > 0) {
							showedImagePath = "file:///" + file;
						}
					}
				}
				
				imageLoader.displayImage(showedImagePath, waterMarkPhotoView,
						options, new SimpleImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								spinner.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								spinner.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								spinner.setVisibility(View.GONE);
								if (loadedImage != null) {
									curbitMap = loadedImage;
									// Decodes on every completed load, but the listener hears
									// about it only when a code is found.
									if (getQrCodeString() != null
											&& imageLoadedListener != null) {
										imageLoadedListener.qrCodeImageLoaded(
												qrCode, position);
									}
									String cachedPath = Tools
											.getCachedImagePath(imageUri);
									File cachedFile = new File(cachedPath);
									File imageLoaderCachedFile = imageLoader
											.getDiskCache().get(imageUri);

									// Only remote URIs with upload info are verified. URLs
									// containing a "src" segment are compared with srcCheckSum,
									// all others with bigCheckSum. On a mismatch, both cached
									// copies are deleted and the method returns before copying or
									// switching views, so the next load downloads the image again.
									// An empty checksum or MD5 skips the check.
									if (curImageInfo != null && (imageUri.startsWith("http://") || imageUri.startsWith("https://"))) {
										String chesumStr = "";
										if(isSrcUrl(imageUri)){
											if(curImageInfo.checkSum != null){
												chesumStr = curImageInfo.checkSum.srcCheckSum;
											}
										}else{
											if(curImageInfo.checkSum != null){
												chesumStr = curImageInfo.checkSum.bigCheckSum;
											}
										}
										String fileMD5 = Tools
												.getFileMD5(imageLoaderCachedFile);
										if (!StringUtils.isEmpty(chesumStr)
												&& !StringUtils
														.isEmpty(fileMD5)
												&& !fileMD5.equals(chesumStr)) {
											if (cachedFile.exists()) {
												cachedFile.delete();
											}
											if (imageLoaderCachedFile.exists()) {
												imageLoaderCachedFile.delete();
											}
											return;// break imageloader disk
													// cache
										}
									}

									// Copies the loader's cache file into the app's cache path
									// when no copy exists there yet or its size differs.
									if (imageLoaderCachedFile.exists()
											&& (!cachedFile.exists() || cachedFile
													.length() != imageLoaderCachedFile
													.length())) {
										Tools.copyFile(
												imageLoaderCachedFile
														.getAbsolutePath(),
												cachedPath);
									}
									showHugeImage();
								}
							}
						});
			} else {
				// Non-image files show an icon chosen by extension, so the spinner is hidden right
				// away.
				spinner.setVisibility(View.GONE);
				waterMarkPhotoView.setImageResource(getFileTypeResoureId(file_extension));
			}
		} else {
			imageLayout = null;
		}
		return imageLayout;
	}

	/**
	 * Maps office and pdf extensions to matching icons; any other extension gets the generic file
	 * icon.
	 */
	private int getFileTypeResoureId(String file_extension){
		if (file_extension.equals("doc")||file_extension.equals("docx")){
			return R.drawable.word2x;
		}else if(file_extension.equals("pdf")){
			return R.drawable.pdf2x;
		}else if (file_extension.equals("ppt")||file_extension.equals("pptx")){
			return R.drawable.ppt2x;
		}
		else if(file_extension.equals("xls")||file_extension.equals("xlsx")){
			return R.drawable.execl2x;
		}else{
			return R.drawable.file2x;
		}
	}
	/**
	 * Works from curbitMap. Images larger than 720 on either side are first scaled so the longer
	 * side becomes 720; for example, 1440x960 gives scale 0.5 and 720x480. Any exception,
	 * including ZXing's not-found exception, resets qrCode to null.
	 */
	public String getQrCodeString() {
		try {
			if (!TextUtils.isEmpty(qrCode))
				return qrCode;
			if (curbitMap == null || curbitMap.isRecycled())
				return qrCode;
			int w = curbitMap.getWidth();
			int h = curbitMap.getHeight();
			Bitmap scaleBitmap = curbitMap;
			if (w > 720 || h > 720) {
				float scale = 1.0f;
				if (w >= h) {
					scale = 720.0f / w;
				} else {
					scale = 720.0f / h;
				}
				int neww = Math.round(w * scale);
				int newh = Math.round(h * scale);
				scaleBitmap = Bitmap.createScaledBitmap(scaleBitmap, neww, newh,
						true);
			}
			BitmapLuminanceSource luminanceSource = new BitmapLuminanceSource(scaleBitmap);
			BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(luminanceSource));
			MultiFormatReader reader = new MultiFormatReader();
			Result result = reader.decode(bitmap);
			if (result != null)
				qrCode = result.toString();
			return qrCode;
		} catch (Exception e) {
			qrCode = null;
		}
		return qrCode;
	}

	/**
	 * Copies src into a new ARGB_8888 bitmap of the same size, then rotates the canvas by -25
	 * degrees, so the watermark bitmap (alpha 50) and the title (alpha 60) are drawn slanted.
	 * Returns null for a null or recycled src; after an exception, whatever was drawn so far is
	 * returned.
	 */
	public static Bitmap watermarkBitmap(Bitmap src, Bitmap watermark,
			String title) {
		if (src == null || src.isRecycled()) {
			return null;
		}
		Bitmap newBit = null;
		try {
			int w = src.getWidth();
			int h = src.getHeight();
			newBit = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas cv = new Canvas(newBit);
			cv.drawBitmap(src, 0, 0, null);
			cv.rotate(-25);
			Paint paint = new Paint();
			if (watermark != null) {
				int ww = watermark.getWidth();
				int wh = watermark.getHeight();
				paint.setAlpha(50);
				cv.drawBitmap(watermark, w - ww + 5, h - wh + 5, paint);// 在src的右下角画入水印
			}

			if (title != null) {
				String familyName = "宋体";
				Typeface font = Typeface.create(familyName, Typeface.NORMAL);
				// 设置画笔
				TextPaint textPaint = new TextPaint();
				textPaint.setTypeface(font);
				textPaint.setTextSize(60);// 字体大小
				float textwidth = textPaint.measureText(title);

				Paint.FontMetrics fm = textPaint.getFontMetrics();
				float textHeight = (float) Math.ceil(fm.descent - fm.ascent);

				textPaint.setAntiAlias(true);
				textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
				textPaint.setStrokeCap(Paint.Cap.ROUND);
				textPaint.setStrokeJoin(Paint.Join.ROUND);
				textPaint.setTextAlign(Paint.Align.CENTER);
				int i = w / 10;
				// Vertical offset below centre: h/10, but twice the text height once h/10 exceeds
				// 50. For example, h=1000 gives 100, so 2*textHeight is used.
				int rotateYd = h / 10;

				if (rotateYd > 50) {
					rotateYd = (int) (2 * textHeight);
				}

				// With CENTER alignment, x is the text's midpoint. For example, w=1080 and
				// textwidth=400 give 340. The value is raised to at least 110, and landscape
				// images use textwidth/2 instead.
				int cvmovedx = (int) (w / 2 - (textwidth / 2));
				if (cvmovedx < 110)
					cvmovedx = 110;
				if (w > h) {
					cvmovedx = (int) textwidth / 2;
				}
				int cvmovedy = h / 2 + rotateYd;
				// 画文字
				textPaint.setColor(0XFFFFFFFF);
				textPaint.setAlpha(60);
				textPaint.setStrokeWidth(0);
				// 不加粗
				textPaint.setFakeBoldText(false);
				cv.drawText(title, cvmovedx, cvmovedy, textPaint);
			}

			cv.save(Canvas.ALL_SAVE_FLAG);// 保存
			cv.restore();
		} catch (Exception e) {
			Log.e("ImageFragment", " draw watermask exception");
		}
		return newBit;
	}

	/**
	 * Gives ZXing an 8-bit grayscale copy of the bitmap, one byte per pixel, stored row by row.
	 */
	public class BitmapLuminanceSource extends LuminanceSource {

		private byte[] bitmapPixels;

		protected BitmapLuminanceSource(Bitmap bitmap) {
			super(bitmap.getWidth(), bitmap.getHeight());
			try {
				int[] data = new int[bitmap.getWidth() * bitmap.getHeight()];
				this.bitmapPixels = new byte[bitmap.getWidth()
						* bitmap.getHeight()];
				bitmap.getPixels(data, 0, getWidth(), 0, 0, getWidth(),
						getHeight());
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				for (int y = 0; y < height; y++) {
					int offset = y * width;
					for (int x = 0; x < width; x++) {
						int pixel = data[offset + x];
						// Gray channels are copied as is; other pixels use (r+2g+b)/4. For
						// example, r=100, g=200, b=40 gives 540>>2 = 135.
						int r = pixel >> 16 & 0xff;
						int g = pixel >> 8 & 0xff;
						int b = pixel & 0xff;
						if (r == g && g == b) {
							bitmapPixels[offset + x] = (byte) r;
						} else {
							bitmapPixels[offset + x] = (byte) ((r + g + g + b) >> 2);
						}
					}
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public byte[] getMatrix() {
			return this.bitmapPixels;
		}

		@Override
		public byte[] getRow(int y, byte[] row) {
			if (y < 0 || y >= getHeight()) {
				throw new IllegalArgumentException(
						"Requested row is outside the image: " + y);
			}
			int width = getWidth();
			// The caller's buffer is reused when it holds at least one row; otherwise a new one is
			// allocated, and row y is copied from offset width*y.
			if (row == null || row.length < width) {
				row = new byte[width];
			}
			System.arraycopy(bitmapPixels, getWidth() * y, row, 0, getWidth());
			return row;
		}
	}

	/**
	 * Renders the watermark again on every call and falls back to the unmarked bitmap when
	 * rendering returns null.
	 */
	public Bitmap getWaterMaskImage() {
		waterMarkBitmap = watermarkBitmap(curbitMap, null, waterMarkStr);
		return waterMarkBitmap != null ? waterMarkBitmap : curbitMap;
	}

	public Bitmap getCurbitMap() {
		return curbitMap;
	}

	public void setImageLoadedListener(ImageLoadedListener listener) {
		imageLoadedListener = listener;
	}

	public boolean isShowSrcImage(){
		return isShowSrcImage;
	}
	/**
	 * Loads srcUrl with plain options (no placeholder) and then runs the same checksum, copy and
	 * huge-image steps as the initial load. A failure shows a toast naming the path.
	 * isShowSrcImage becomes true on completion even when a checksum mismatch returns early.
	 */
	public void showSrcImage(String srcUrl){
			DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.NONE)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300))
				.build();
		showedImagePath = srcUrl;
		imageLoader.displayImage(srcUrl, waterMarkPhotoView, options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						spinner.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						isShowSrcImage = false;
						spinner.setVisibility(View.GONE);
						Toast.makeText(getActivity(), "显示原图:"+showedImagePath+"失败", Toast.LENGTH_LONG).show();
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						spinner.setVisibility(View.GONE);
						isShowSrcImage = true;
						if (loadedImage != null) {
							curbitMap = loadedImage;
						}
						
						String cachedPath = Tools.getCachedImagePath(imageUri);
						File cachedFile = new File(cachedPath);
						File imageLoaderCachedFile = imageLoader.getDiskCache().get(imageUri);

						if (curImageInfo != null && (imageUri.startsWith("http://") || imageUri.startsWith("https://"))) {
							String chesumStr = "";
							if(isSrcUrl(imageUri)){
								if(curImageInfo.checkSum != null){
									chesumStr = curImageInfo.checkSum.srcCheckSum;
								}
							}else{
								if(curImageInfo.checkSum != null){
									chesumStr = curImageInfo.checkSum.bigCheckSum;
								}
							}
							String fileMD5 = Tools
									.getFileMD5(imageLoaderCachedFile);
							if (!StringUtils.isEmpty(chesumStr)
									&& !StringUtils.isEmpty(fileMD5)
									&& !fileMD5.equals(chesumStr)) {
								if (cachedFile.exists()) {
									cachedFile.delete();
								}
								if (imageLoaderCachedFile.exists()) {
									imageLoaderCachedFile.delete();
								}
								return;// break imageloader disk cache
							}
						}

						if (imageLoaderCachedFile.exists()
								&& (!cachedFile.exists() || cachedFile.length() != imageLoaderCachedFile
										.length())) {
							Tools.copyFile(
									imageLoaderCachedFile.getAbsolutePath(),
									cachedPath);
						}
						showHugeImage();
					}
				});
	}
	/**
	 * Requires curbitMap to be set. It switches to the subsampling view when either side exceeds
	 * 2048 or the aspect ratio is above 5 or below 0.2; for example, 1000x6000 gives a ratio of
	 * about 0.167. The file is read from the loader's disk cache for showedImagePath.
	 */
	public void showHugeImage() {
		double bitmapWidth = curbitMap.getWidth() * 1.0;
		double bitmapHeight = curbitMap.getHeight() * 1.0;
		double ratio = bitmapWidth / bitmapHeight;
		if (bitmapWidth > 2048 || bitmapHeight > 2048
				|| ratio > 5 || ratio < 0.2) {
			try {
				File imageFile = imageLoader.getDiskCache().get(showedImagePath);
				waterMarkSubsamplingScaleImageView.setImage(ImageSource.uri(imageFile
						.getAbsolutePath()));
				viewSwitcher.setDisplayedChild(1);
			} catch (Exception | OutOfMemoryError e) {
				// stay on the regular photo view
			}
		}
	}
	/**
	 * True when any dot-separated segment equals "src"; for example, "x/a.src.jpg" splits into
	 * ["x/a", "src", "jpg"]. A URL without a dot is never treated as a source URL.
	 */
	public boolean isSrcUrl(String url){
		String array[] =  url.split("\\.");
		if(array != null && array.length > 1){
			for(int i = array.length; i > 0;i--){
				if(array[i-1].equals("src")){
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * qrCodeImageLoaded receives the decoded text and this fragment's position; imageTapClick
	 * fires on taps of either view.
	 */
	public interface ImageLoadedListener {
		public void qrCodeImageLoaded(String qrcodeString, int position);

		public void imageTapClick();
	}
}
