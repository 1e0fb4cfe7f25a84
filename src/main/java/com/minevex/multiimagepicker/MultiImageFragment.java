/*
 * Runs the multi-image picker screen: a grid of device images filled by a background MediaStore
 * query, plus preview, original-size, location and next-step controls. Callers set pickerType,
 * maxImageCount, showSendOriginImageOperation and optionally the ImageSelectedInterface before the
 * view is created, because onCreateView and onActivityCreated read them. A tap on a tile's check
 * mark comes back through onImageSelectedStatusChanged, which enforces maxImageCount, toggles the
 * selection and refreshes the buttons. A tap elsewhere opens the gallery activity, whose result
 * replaces the selection. The next step either hands the selection to the interface or returns it
 * as the host activity's result and finishes that activity.
 */
package com.minevex.multiimagepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class MultiImageFragment extends Fragment implements View.OnClickListener, ImageGridAdapter.OnImageSelectedStatusChangedListener {
	private TextView nextStepButton;
	private GridView gridView;
	private TextView previewButton;
	private ImageView originImageSelectedImageView;
	private ImageView locationSelectedImageView;
	private LinearLayout originImageContainer;
	private TextView originImageTextView;
	private LinearLayout sendLocationContainer;
	private TextView timeLineTextView;
	private TextView titleTextView;
	private View rootView;
	/**
	 * When null, the next step returns the selection through the activity result; when set, it
	 * receives the selection instead and the screen stays open.
	 */
	private ImageSelectedInterface imageSelectedInterface;
	private String title;
	private String nextStepTitle;
	private boolean sendOriginImage;
	private boolean sendLocation;

	/**
	 * Read in onCreateView, onActivityCreated and the grid click handler, so it must be set before
	 * the fragment's view is created.
	 */
	public int pickerType;
	public int maxImageCount;

	private int viewType;

	public void setShowSendOriginImageOperation(int showOperate) {
		showSendOriginImageOperation = showOperate;
	}
	/**
	 * 0 hides the original-size toggle; 1 makes refreshButtons keep it updated.
	 */
	private int showSendOriginImageOperation;

	private CameraClickedInterface cameraClickedListener;

	public void setCameraClickedListener(CameraClickedInterface listener) {
		cameraClickedListener = listener;
	}

	public static final String MULTI_IMAGE_VIEW_TYPE = "multi_image_view_type";

	public static final int RC_SHOW_GALLERY = 1020;

	private ImageGridAdapter imageGridAdapter;

	private Context context;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.multi_image_fragment, container, false);

		context = inflater.getContext();

		rootView = view;

		// Without arguments the type stays 0, which refreshNextStep treats as the plain send
		// label.
		viewType = 0;
		Bundle params = getArguments();
		if (params != null) {
			viewType = params.getInt(MULTI_IMAGE_VIEW_TYPE);
		}

		nextStepButton = (TextView)view.findViewById(R.id.nextStepTextView);
		gridView =(GridView) view.findViewById(R.id.gridView);
		previewButton =(TextView) view.findViewById(R.id.previewTextView);

		originImageSelectedImageView = (ImageView)view.findViewById(R.id.originImageSelectedImageView);
		originImageContainer =(LinearLayout) view.findViewById(R.id.originImageContainer);
		originImageTextView = (TextView)view.findViewById(R.id.originImageTextView);

		timeLineTextView =(TextView) view.findViewById(R.id.timeLineTextView);

		titleTextView =(TextView) view.findViewById(R.id.titleTextView);

		sendLocationContainer =(LinearLayout)view.findViewById(R.id.locationImageContainer);
		locationSelectedImageView =(ImageView)view.findViewById(R.id.locationSelectedImageView);

		originImageContainer.setOnClickListener(this);
		nextStepButton.setOnClickListener(this);
		previewButton.setOnClickListener(this);
		sendLocationContainer.setOnClickListener(this);

		// In camera-only mode no adapter is built and imageGridAdapter stays null, which is why
		// onResume checks it.
		if (pickerType != MultiImagePickerActivity.PICKER_TYPE_ONLY_CAMERA) {
			initGridView();
		}

		if (showSendOriginImageOperation == 0) {
			originImageContainer.setVisibility(View.GONE);
			sendOriginImage =false;
		}
		// Default labels apply only when no interface was set; setImageSelectedInterface assigns
		// its own pair.
		if (imageSelectedInterface==null){
			nextStepTitle = "发送";
			title = "选择照片或拍照";
		}

		titleTextView.setText(title);
		nextStepButton.setText(nextStepTitle);

		// Location sending starts switched on each time the view is created.
		sendLocation = true;

		refreshLocationButton();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		if (imageGridAdapter != null) {
			refreshNextStep();
		}
	}

	private void initGridView(){

		// The camera tile is shown for every picker type except photos-only.
		imageGridAdapter = new ImageGridAdapter(context, pickerType != MultiImagePickerActivity.PICKER_TYPE_ONLY_PHOTOS, MultiImageFragment.this);
		gridView.setAdapter(imageGridAdapter);

		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int state) {
				Picasso picasso =Picasso.with(getActivity());
				// Only a fling pauses Picasso requests tagged with the activity; idle and finger
				// drags resume them.
				if (state != SCROLL_STATE_IDLE && state != SCROLL_STATE_TOUCH_SCROLL) {
					picasso.pauseTag(getActivity());
				}
				else{
					picasso.resumeTag(getActivity());
				}

				if (state== android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					timeLineTextView.setVisibility(View.GONE);
				}
				else if (state== android.widget.AbsListView.OnScrollListener.SCROLL_STATE_FLING){
					timeLineTextView.setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				if (timeLineTextView.getVisibility() == View.VISIBLE) {
					// Looks one slot past the first visible item, which skips the camera tile at
					// position 0. At the end it is clamped back, e.g. with count 20 and first
					// visible 19, 20 becomes 19. getItem yields null for the camera tile, and that
					// case is ignored.
					int firstMedia = firstVisibleItem + 1;
					if (firstMedia == absListView.getAdapter().getCount()) {
						firstMedia = absListView.getAdapter().getCount() - 1;
					}
					String media = (String) absListView.getAdapter().getItem(firstMedia);
					if (media != null) {
						timeLineTextView.setText(formatPhotoDate(media));
					}
				}
			}
		});


		int columnSpace = context.getResources().getDimensionPixelOffset(R.dimen.space_size);
		int screentWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();

		int width = screentWidth - columnSpace *2;//remove the space distance

		// Three columns share the screen width minus two spacings, rounded down: a 1080 px screen
		// with 8 px spacing gives 1064 / 3 = 354 px.
		int columnWidth =width / 3;

		imageGridAdapter.setItemSize(columnWidth);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Position 0 counts as the camera tile only for PICKER_TYPE_ALL, and the camera
				// opens only while the selection is below maxImageCount.
				boolean isShowCameraItemClicked = pickerType == MultiImagePickerActivity.PICKER_TYPE_ALL && position == 0;
				if (isShowCameraItemClicked) {

					if(imageGridAdapter.getSelectedImages().size() >= maxImageCount)
					{
						String msg = String.format(getString(R.string.msg_too_many_image_selecte), maxImageCount);
						Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
					}
					else {
						if (cameraClickedListener != null) {
							cameraClickedListener.onCameraClicked();
						}
					}
				} else {

					// Drops the camera slot so the grid position becomes an index into the image
					// list.
					int currentPosition = pickerType == MultiImagePickerActivity.PICKER_TYPE_ALL ? position - 1 : position;
					showGallery(imageGridAdapter.getImages(), currentPosition);
				}
			}
		});
	}

	public static File getCameraPhotoFile() {

		//file in the public pictures directory to hold the camera photo
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// The millisecond timestamp gives each capture its own name; the file itself is not
		// created here.
		File photoFile = new File(pictures, "qiwei_" + System.currentTimeMillis() + ".jpg" );

		return photoFile;
	}

	public static String timeFormat(long time, String format) {
		SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.CHINA);
		return formatter.format(new Date(time));
	}

	public static String formatPhotoDate(long time) {
		return timeFormat(time, "yyyy-MM-dd");
	}

	/**
	 * Uses the file's last-modified time; a missing file yields the fixed epoch date string.
	 */
	public static String formatPhotoDate(String media) {
		String returnFormatString;
		File targetFile = new File(media);
		if (targetFile.exists()) {
			long time = targetFile.lastModified();
			returnFormatString =formatPhotoDate(time);
		}
		else{
			returnFormatString = "1970-01-01";
		}


		return returnFormatString;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Same guard as onCreateView: camera-only mode never queries images.
		if (pickerType != MultiImagePickerActivity.PICKER_TYPE_ONLY_CAMERA) {
			loadImages();
		}
	}

	ImageLoader imageLoader;

	/**
	 * Index 0 is read as the file path and index 2 orders the query, so reordering this array
	 * changes both.
	 */
	public final String[] IMAGE_PROJECTION = {
			MediaStore.Images.Media.DATA,
			MediaStore.Images.Media.DISPLAY_NAME,
			MediaStore.Images.Media.DATE_ADDED,
			MediaStore.Images.Media._ID};

	@Override
	public void onClick(View view) {
		// Independent checks, one handler per view id.
		if (view.getId()==R.id.previewTextView){
			showGallery(imageGridAdapter.getSelectedImages(), 0);
		}

		if (view.getId()==R.id.originImageContainer){
			sendOriginImageClicked();
		}

		if (view.getId()==R.id.nextStepTextView) {
			nextStepButtonClicked();
		}

		if (view.getId()==R.id.locationImageContainer){
			sendLocationImageClicked();
		}
	}

	/**
	 * The gallery always receives the current selection and the limit along with the images to
	 * show, so it can edit the selection; its answer arrives in onActivityResult.
	 */
	private void showGallery(ArrayList<String> needShowImages, int currentIndex) {
		Intent intent =new Intent(getActivity(), MultiImagePickerGalleryActivity.class);

		Bundle bundle = new Bundle();
		bundle.putStringArrayList(MultiImagePickerGalleryActivity.IMAGE_SELECTED_EXTRAS, imageGridAdapter.getSelectedImages());
		bundle.putStringArrayList(MultiImagePickerGalleryActivity.IMAGE_EXTRAS, needShowImages);
		bundle.putInt(MultiImagePickerGalleryActivity.IMAGE_CURRENT_INDEX_EXTRAS, currentIndex);
		bundle.putInt(MultiImagePickerGalleryActivity.IMAGE_MAX_COUNT_EXTRA, maxImageCount);
		intent.putExtras(bundle);
		startActivityForResult(intent, RC_SHOW_GALLERY);
	}

	private void sendOriginImageClicked(){
		sendOriginImage = !sendOriginImage;
		refreshOriginButton();
	}

	private void sendLocationImageClicked(){
		sendLocation = !sendLocation;
		refreshLocationButton();
	}

	private void nextStepButtonClicked() {
		// This is the adapter's own selected list, not a copy.
		ArrayList<String> imageInfos =imageGridAdapter.getSelectedImages();

		if (imageSelectedInterface == null) {
			Intent intent = getActivity().getIntent();
			Bundle bundle = new Bundle();
			bundle.putStringArrayList(MultiImagePickerActivity.IMAGE_SELECT_EXTRA, imageInfos);
			bundle.putInt(MultiImagePickerActivity.IMAGE_ORIGIN_EXTRA, sendOriginImage ? 1 : 0);
            bundle.putInt(MultiImagePickerActivity.SEND_ADDRESS_EXTRA, getSendLocationState());
            intent.putExtras(bundle);
            getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
		} else {
			imageSelectedInterface.onImageSelected(imageInfos, sendOriginImage ? 1 : 0, getSendLocationState());
		}
	}

	public void loadImages(){
		// A running load is cancelled before a new one starts, so the cancelled task's
		// onPostExecute does not run and its result never reaches the adapter.
		if (imageLoader!=null){
			imageLoader.cancel(true);
			imageLoader =null;
		}

		imageLoader =new ImageLoader();
		imageLoader.execute();
	}

	private class ImageLoader extends AsyncTask<Object, Object, ArrayList<String>> {

		@Override
		protected ArrayList<String> doInBackground(Object... objects) {
			ArrayList<String> imagePaths = null;

			// A null context yields null, which onPostExecute ignores.
			if (MultiImageFragment.this.context != null) {
				Cursor cursor = MediaStore.Images.Media.query(MultiImageFragment.this.context.getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						IMAGE_PROJECTION, null, null, IMAGE_PROJECTION[2] + " DESC");

				if (cursor != null && cursor.getCount() != 0) {

					imagePaths = new ArrayList<String>();
					cursor.moveToFirst();
					do {
						String path = cursor.getString(cursor
								.getColumnIndexOrThrow(IMAGE_PROJECTION[0]));
						File fileInfo = new File(path);
						// Files missing on disk or of 10 bytes or fewer are skipped, so such rows
						// never reach the grid.
						if (fileInfo.exists() && fileInfo.length() > 10)
							imagePaths.add(path);
					}
					while (cursor.moveToNext());
				}
				if (cursor != null)
					cursor.close();
			}
			return imagePaths;

		}

		@Override
		protected void onPostExecute(ArrayList<String> imagePaths) {
			// A null or empty result leaves the grid's current data and selection untouched.
			if (imagePaths != null && imagePaths.size() != 0)
				imageGridAdapter.setData(imagePaths);
		}
	}

	@Override
	public void onImageSelectedStatusChanged(int position){

		// position comes from getView and includes the camera slot, which getItem accounts for.
		String imagePath =imageGridAdapter.getItem(position);

		boolean isSelected = imageGridAdapter.isImageSelected(imagePath);
		// The limit applies only to adding; deselecting is always allowed. With a limit of 9 and 9
		// selected, a tenth tap shows the toast and changes nothing.
		if (!isSelected && imageGridAdapter.getSelectedImages().size() >= maxImageCount){
			String msg = String.format(getString(R.string.msg_too_many_image_selecte), maxImageCount);
			Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
			return;
		}

		imageGridAdapter.select(imagePath);

		refreshButtons();
	}

	private void refreshButtons() {

		refreshPreviewButton();

		// The original-size label is refreshed only when that operation is shown.
		if (showSendOriginImageOperation == 1) {
			refreshOriginButton();
		}

		refreshNextStep();
	}

	/**
	 * Sums the file lengths of the selected paths. Under 1024 bytes the value is still shown in K
	 * with two decimals, e.g. 512 bytes gives "0.50 K"; below 1 MiB it is whole K, e.g. 2048 gives
	 * "2 K"; above that it is megabytes, e.g. 3145728 gives "3.00 M". Returns an empty string when
	 * nothing is selected.
	 */
	private String getAllOriginImageSize() {
		String totalSize = "";
		if (imageGridAdapter.getSelectedImages().size() > 0) {
			double size = 0;
			for (String path: imageGridAdapter.getSelectedImages()) {
				File file = new File(path);
				size += file.length();
			}
			double doubleSize = size * 1f;
			if (doubleSize < 1024) {
				totalSize = String.format("%.2f K", doubleSize / 1024);
			} else if (doubleSize < 1024 * 1024){
				totalSize= String.format("%.0f K", doubleSize / 1024);
			} else {
				totalSize= String.format("%.2f M", doubleSize / (1024 * 1024));
			}
		}

		return totalSize;
	}

	private void refreshPreviewButton() {

		if (imageGridAdapter.getSelectedImages().size() > 0) {
			previewButton.setTextColor(context.getResources().getColor(R.color.btn_mormal));
		} else {
			previewButton.setTextColor(context.getResources().getColor(R.color.btn_disable));
		}
	}

	private void refreshOriginButton(){

		if (!sendOriginImage){
			originImageSelectedImageView.setImageResource(R.drawable.ic_origin_unselected);
		}
		else {
			originImageSelectedImageView.setImageResource(R.drawable.ic_origin_selected);
		}


		// The size is appended only while sending originals is on and something is selected.
		if (imageGridAdapter.getSelectedImages().size()>0 && sendOriginImage){
			String allSize = getAllOriginImageSize();
			if (!allSize.isEmpty()) {
				originImageTextView.setText("原图 " + allSize);
			} else {
				originImageTextView.setText("原图");
			}
		}
		else{
			originImageTextView.setText("原图");
		}
	}

	private void refreshLocationButton(){
		if (!sendLocation){
			locationSelectedImageView.setImageResource(R.drawable.ic_origin_unselected);
		}
		else {
			locationSelectedImageView.setImageResource(R.drawable.ic_origin_selected);
		}
	}

	/**
	 * Turns sending originals on when any connected network is Wi-Fi or has an LTE subtype. If
	 * none matches, the current value is kept; only a missing ConnectivityManager forces it off.
	 */
	private void initSendOriginImageSendByNetworkStatus(){
		ConnectivityManager  cm =(ConnectivityManager)getActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null){
			sendOriginImage = false;
		}
		else{
			NetworkInfo[] networkInfos = cm.getAllNetworkInfo();
			if (networkInfos != null && networkInfos.length > 0){
				for(int i =0; i < networkInfos.length; i++){
					if (networkInfos[i].getState() == NetworkInfo.State.CONNECTED){
						if (networkInfos[i].getType() == ConnectivityManager.TYPE_WIFI){
							sendOriginImage = true;
						}else if (networkInfos[i].getSubtype() == TelephonyManager.NETWORK_TYPE_LTE){
							sendOriginImage = true;
						}
					}
				}
			}
		}

		refreshOriginButton();
	}

	/**
	 * With a selection the label shows the count, e.g. three images give the label followed by "
	 * (3)". With none, viewType 0 uses the send label, 1 uses its own label, and any other
	 * positive type keeps the previous label.
	 */
	private void refreshNextStep() {
		if (imageSelectedInterface == null) {
			nextStepTitle = "下一步";
		}
		if (imageGridAdapter.getSelectedImages().size() > 0){
			nextStepTitle = "下一步";
			nextStepButton.setText(nextStepTitle + " (" + imageGridAdapter.getSelectedImages().size() + ")");
		} else{
			if (viewType > 0) {
				if (viewType == 1) {
					nextStepTitle = "发送文字或投票";
				}
			} else {
				nextStepTitle = "发送";
			}
			nextStepButton.setText(nextStepTitle);
		}
	}

	public interface CameraClickedInterface {
		void onCameraClicked();
	}

	public void cameraHasCapturedImage(String photoPath) {
		// addImage prepends the photo and marks it selected, then the button states are
		// recalculated.
		imageGridAdapter.addImage(photoPath);
		refreshButtons();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both handled result codes apply the selection the gallery returned; any other result
		// code leaves the selection unchanged.
		if (requestCode == RC_SHOW_GALLERY) {
			Bundle bundle = data.getExtras();
			ArrayList<String> imageSelectedPathArray =bundle.getStringArrayList(MultiImagePickerGalleryActivity.IMAGE_SELECTED_EXTRAS);

            if (resultCode == Activity.RESULT_OK) {
                imageGridAdapter.setSelectedImages(imageSelectedPathArray, true);
                refreshButtons();
            }

            // RESULT_NEXT_STEP applies the selection without a redraw and proceeds as if the
            // next-step button was pressed.
            if (resultCode == MultiImagePickerGalleryActivity.RESULT_NEXT_STEP)
            {
                imageGridAdapter.setSelectedImages(imageSelectedPathArray, false);
                nextStepButtonClicked();
            }
		}
	}

	/**
	 * Must be called before onCreateView, which puts title and nextStepTitle into the views.
	 */
	public void setImageSelectedInterface(ImageSelectedInterface listener){
		imageSelectedInterface = listener;
		nextStepTitle = "发送";
		title = "选择照片";
	}

	/**
	 * Returns 1 or 0, the form that both the result bundle and the interface take.
	 */
	public int getSendLocationState() {
		return sendLocation ? 1 : 0;
	}

	public interface ImageSelectedInterface{
		void onImageSelected(ArrayList<String> imageSelectedInfos, int sendOriginImage, int sendLocation);
	}

	/**
	 * Clears only the selection; the images stay in the grid.
	 */
	public void clearImages(){
		imageGridAdapter.clear();
		refreshButtons();
	}
}
