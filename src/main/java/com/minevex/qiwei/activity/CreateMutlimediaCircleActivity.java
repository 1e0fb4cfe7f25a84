/*
 * Composes and posts a circle message made of text, up to nine images, and an optional location,
 * vote or link, to the selected corp. onCreate fills the images list from the intent extras and
 * any pending share info, then appends a "-1" add tile, which stays last while there are fewer
 * than nine entries. The picker and viewer results rebuild that list. The send button runs
 * ImageSender, which uploads each local file in the background and builds a CircleSendRequest in
 * list order. The UI thread then checks how many images failed, and startCircleSendHttp adds the
 * location and vote and fires the request. The draft text is cached per corp in onDestroy and
 * restored in onCreate.
 */
package com.minevex.qiwei.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.minevex.multiimagepicker.MultiImagePickerActivity;
import com.minevex.multiimagepicker.PhotoUpload;
import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.adapter.models.CustomGallery;
import com.minevex.qiwei.adapter.models.WorkFlowItem;
import com.minevex.qiwei.database.Circle.CircleMessageContent;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.ContentCacheAO;
import com.minevex.qiwei.database.cache.ContentCached;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.database.dynamicpanels.QianDaoLocation;
import com.minevex.qiwei.http.models.CheckSuminfo;
import com.minevex.qiwei.http.models.CircleSendRequest;
import com.minevex.qiwei.http.models.GetLinkTitleRequest;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.models.UploadImageInfo;
import com.minevex.qiwei.http.requests.CircleSendHttpRequest;
import com.minevex.qiwei.http.requests.GetLinkTitleHttpRequest;
import com.minevex.qiwei.notification.HttpEvent;
import com.minevex.qiwei.utils.Dialogs;
import com.minevex.qiwei.utils.FilesUploader;
import com.minevex.qiwei.utils.ParseMsgUtil;
import com.minevex.qiwei.utils.StringUtils;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.CreateLocationSelectItem;
import com.minevex.qiwei.widget.ParallaxScrollView;
import com.minevex.qiwei.widget.SelectedImageContainer;
import com.minevex.qiwei.widget.SelectedImageItem;
import com.cyrovo.tubatu.MultipleCorp;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Acts as the image strip's click listener and the corp picker's selection callback. HTTP results
 * reach it through the base activity's processHttpSuccess, preProcessHttpResult,
 * preProcessHttpFailed and processHttpNetFailed hooks.
 */
public class CreateMutlimediaCircleActivity extends BaseFragmentActivity implements SelectedImageItem.SelectdImageClickListener, MultipleCorp.CorpSelectedInterface {
    /**
     * Extra key for a parcelable UploadImageInfo. ImageSender copies its location, address,
     * checksum, name and size onto the remote image whose URL equals the SHARED_IMG_URL extra.
     */
    public static final String SHARED_IMG_UPLOADINFO = "shared_img_uploadinfo";
    public static final String SHARED_IMG_URL = "shared_img_url";

    /**
     * Extra key for starting text. When it is non-empty it is used instead of the corp's cached
     * draft.
     */
    public final static String ACTION_EXTRA_TEXT = "action_extra_text";
    public final static String ACTION_EXTRA_SHARED_ACTION = "shared_action";

    /**
     * Key the vote screen's result uses for the vote title, which is shown in voteTextView.
     */
    public final static String VOTE_INFO_EXTRA = "vote_info_extra";

    /**
     * Request code for the image viewer. Its result replaces the images list with the images that
     * remain.
     */
    public final static int RC_SHOW_SELECTED_ATTACHMENT_IMAGES = 1003;

    /**
     * Request code for the multi-image picker. Its result appends the picked paths before the add
     * tile.
     */
    public final static int RC_SELECT_ATTACHMENT_IMAGE = 1002;

    /**
     * True only when the launching intent carried a corp. In that case handleShared keeps the corp
     * picker hidden and does not load the shared text or images.
     */
    private boolean hasSelectCorp = false;
    private EditText nameEditText;
    /**
     * Each entry's sdcardPath is a local file path, an http(s) URL, or "-1" for the add tile. When
     * the add tile is present it is always the last entry.
     */
    private ArrayList<CustomGallery> images;
    private RegProvider regProvider;
    /**
     * Uploaders that are still running. doInBackground creates this lazily as a synchronized list
     * because it adds and removes entries while stopUploadConnection copies it from the calling
     * thread.
     */
    private List<FilesUploader> uploaderList;
    private static final int RC_REQUEST_CREATE_VOTE = 1005;
    private CheckBox locationCheckbox;
    private SelectedImageContainer selectedImageContainer;
    private TextView voteTextView;
    private CreateLocationSelectItem createLocationSelectItem;
    private Context mContext;
    private Toolbar toolbar;
    private TextView titleTextView;
    private TextView subTitleTextView;
    private EditText contentEditText;
    private ProgressDialog sendingCircleDialog;
    private ProgressDialog processImageDialog;

    /**
     * Picker flags that every local image in a send shares. A value of 1 sends the untouched
     * original file, and a value of 1 in selectedLoction makes ImageSender read the file's GPS
     * tags.
     */
    private int selectedOriginImage;
    private int selectedLoction;
    /**
     * Set when Tools held pending share info. On a successful send it makes processHttpSuccess
     * return the corp-focused result from gotoMain instead of a bare RESULT_OK.
     */
    private boolean shareFlag;
    /**
     * Expected image count minus the number of images that produced a URL, computed in
     * onPostExecute. For example, 3 expected and 2 uploaded gives 1.
     */
    private int errorImgLoadCount = 0;
    /**
     * Number of real images in the list when sending started, with the trailing add tile excluded.
     */
    private int prepareSendingImageSize = 0;
    /**
     * Maps an images entry's sdcardPath to the info built for it during one run. It is keyed by
     * path, so a path that appears twice is uploaded once. The send order comes from the images
     * list, not from the map.
     */
    private TreeMap<String, CircleSendRequest.CircleImagesInfo> prepareSendImages = new TreeMap<String, CircleSendRequest.CircleImagesInfo>();
    /**
     * The image URLs and their full infos, rebuilt in images order for each request and cleared
     * once the request has been started.
     */
    List<String> circleImages = new ArrayList<String>();
    List<CircleSendRequest.CircleImagesInfo> circleImagesInfos = new ArrayList<CircleSendRequest.CircleImagesInfo>();
    private ImageSender imageSender;
    private MultipleCorp multipleCorp;
    private Corp currentCorp;
    private ParallaxScrollView scrollView;
    private ImageView mIvHead;
    /**
     * Upper bound on images in one message. It is used for the over-limit check and the picker's
     * remaining quota.
     */
    private static final int CHOSE_MAX_IMAGE = 9;
    private ProgressDialog gettingLinkTitleDialog;
    /**
     * The link entered in the link dialog while its title is being fetched. It is appended to the
     * text and reset to "" when the fetch succeeds or fails.
     */
    private String linkUrl = null;
    private String sharedImgUrl;
    private UploadImageInfo sharedUploadInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        regProvider = ProviderFactory.getRegProvider(this);
        setContentView(R.layout.create_multimedia_circle);
        Tools.addActivity(this);
        // keepEventBusType is set to KEEP_EVENT_BUS_TYPE_ALWAYS in onCreate, before any HTTP
        // result can arrive.
        keepEventBusType = BaseActivity.KEEP_EVENT_BUS_TYPE_ALWAYS;
        mContext = this;
        initToolbar();
        scrollView = (ParallaxScrollView) findViewById(R.id.scrollView);

        multipleCorp = (MultipleCorp) findViewById(R.id.multipleCorp);
        contentEditText = (EditText) findViewById(R.id.contentEditText);
        // requestDisallowInterceptTouchEvent(true) stops the scrolling parent from taking over the
        // gesture, so the text box can scroll its own content. Returning false still lets the
        // EditText handle the touch normally.
        contentEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        selectedImageContainer = (SelectedImageContainer) findViewById(R.id.selectedImageContainer);
        selectedImageContainer.setClickListener(this);
        voteTextView = (TextView) findViewById(R.id.voteTextView);

        LinearLayout locationContainer = (LinearLayout) findViewById(R.id.locationContainer);

        // The location picker is built from a key/value item. Its key row is removed, and the
        // whole item stays hidden until onLocationCheckeClicked shows it.
        WorkFlowItem.ItemKeyValue locationItemKeyValue = new WorkFlowItem.ItemKeyValue();
        locationItemKeyValue.setType("13");
        locationItemKeyValue.setKey("位置");
        // savedInstanceState is passed in so the item can restore what it saved in
        // onSaveInstanceState.
        createLocationSelectItem = new CreateLocationSelectItem(this, locationItemKeyValue, this, savedInstanceState, null);
        locationContainer.addView(createLocationSelectItem);
        createLocationSelectItem.findViewById(R.id.keyContainer).setVisibility(View.GONE);
        createLocationSelectItem.setVisibility(View.GONE);

        locationCheckbox = (CheckBox) findViewById(R.id.sendLocationCheckbox);
        currentCorp = null;
        shareFlag = false;
        Intent intent = getIntent();

        // A fresh instance starts with a null list here, so this creates it before extras and
        // shared images are appended.
        if (images == null) {
            images = new ArrayList<CustomGallery>();
        }
        Bundle data = intent.getExtras();
        if (data != null) {
            // Both flags default to 0 when the extra is missing, which means neither original
            // files nor GPS tags are sent.
            selectedOriginImage = data.getInt("IMAGE_ORIGIN_EXTRA", 0);
            selectedLoction = data.getInt("SEND_ADDRESS_EXTRA", 0);

            // The picker is hidden first. handleShared makes it visible again only when no corp
            // was passed in.
            multipleCorp.setVisibility(View.GONE);
            currentCorp = data.getParcelable("current_corp_extra");
            // Without a passed corp, the last corp used (stored under "last_dynamic_corp") is
            // tried, and hasSelectCorp stays false.
            if (currentCorp == null) {

                ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
                String defaultCorpId = ProviderFactory.getRegProvider().getString("last_dynamic_corp");
                if (!TextUtils.isEmpty(defaultCorpId)) {
                    currentCorp = contactAO.getSingleCorp(defaultCorpId);
                }
            } else {
                hasSelectCorp = true;
            }

            // An explicit text extra wins. Otherwise the corp's cached draft is loaded; it is
            // stored with type -3, the same type onDestroy writes, and converted back to HTML form
            // for display.
            String extraString = data.getString(ACTION_EXTRA_TEXT);
            if (TextUtils.isEmpty(extraString)) {
                if (currentCorp != null) {
                    ContentCacheAO contentCachedAO = new ContentCacheAO(ProviderFactory.getConn());

                    String contentCached = contentCachedAO.getContentCached(currentCorp.getCorpId(), -3);
                    contentEditText.setText(ParseMsgUtil.convetToHtml(contentCached, this));
                }
            } else {
                contentEditText.setText(extraString);
            }

            // 将光标移动到最后
            contentEditText.setSelection(contentEditText.getText().length(), contentEditText.getText().length());

            // Image paths from the extras go in first, so shared images that handleShared appends
            // come after them.
            ArrayList<String> selectedImages = data.getStringArrayList("IMAGE_SELECT_EXTRA");

            // The shared image's metadata and URL are kept for ImageSender, which matches the URL
            // against the remote entries in the list.
            sharedUploadInfo = data.getParcelable(SHARED_IMG_UPLOADINFO);
            sharedImgUrl = data.getString(SHARED_IMG_URL);
            if (selectedImages != null && selectedImages.size() > 0) {
                ArrayList<CustomGallery> tempGalleries = new ArrayList<CustomGallery>();
                for (int i = 0; i < selectedImages.size(); i++) {
                    CustomGallery gallery = new CustomGallery();
                    gallery.sdcardPath = selectedImages.get(i);
                    tempGalleries.add(gallery);
                }
                images.addAll(tempGalleries);
            }
        }

        // Runs after the extras are read, so a corp chosen from the extras or the last-used id is
        // respected before falling back to the first corp.
        handleShared();

        // The add tile is appended only below nine entries. For example, 9 images get no tile,
        // while 8 images become 9 entries including the tile.
        if (images.size() < 9) {
            insertAddAttachmentItem();
        }
        showAttachments();

        RegProvider regProvider = ProviderFactory.getRegProvider();
        // Removes any vote stored under "create_vote_temp", so only a vote stored after this point
        // is attached by startCircleSendHttp or counted by the empty-message check.
        regProvider.remove("create_vote_temp");

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The location item is a plain view added to the layout, so the activity forwards resume,
        // pause, destroy and save-state calls to it by hand.
        if (createLocationSelectItem != null) {
            createLocationSelectItem.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (createLocationSelectItem != null) {
            createLocationSelectItem.onPause();
        }
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleTextView = (TextView) toolbar.findViewById(R.id.chatTitleTextView);
        // The subtitle view below shows the current corp's short name. Each place that changes
        // currentCorp updates it.
        titleTextView.setText(R.string.circle_title_send_share);

        subTitleTextView = (TextView) toolbar.findViewById(R.id.chatLatestUseTime);
        String bgColor = "#BEBEBE";
        subTitleTextView.setTextColor(Color.parseColor(bgColor));

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The toolbar's up arrow goes through onBackPressed, so it also records the result that
        // gotoMain builds.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * When there are no corps, this shows an alert whose OK button leaves the screen. Otherwise it
     * makes sure currentCorp is set (the last used corp, else the first in the list) and shows its
     * name. When no corp came from the intent, it also shows the corp picker with its parallax
     * header and loads the pending share text and images.
     */
    private void handleShared() {
        ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
        List<Corp> corps = contactAO.getCorpList();
        int corpCount = corps.size();
        if (corpCount == 0) {
            Dialogs.textAlert(mContext, R.string.msg_no_corp_no_share, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CreateMutlimediaCircleActivity.this.onBackPressed();
                }
            }).show();
        } else {
            if (currentCorp == null) {
                String defaultCorpId = ProviderFactory.getRegProvider().getString("last_dynamic_corp");
                if (!TextUtils.isEmpty(defaultCorpId)) {
                    currentCorp = contactAO.getSingleCorp(defaultCorpId);
                }
                if (currentCorp == null) {
                    // Falls back to the first corp when the stored id is empty or does not match
                    // any corp.
                    currentCorp = corps.get(0);
                }
            }

            subTitleTextView.setText(currentCorp.getShortName());
            if (!hasSelectCorp) {
                multipleCorp.setVisibility(View.VISIBLE);
                multipleCorp.setCorps(corps, null, this, currentCorp);

                // The picker's large image becomes the scroll view's parallax header.
                mIvHead = multipleCorp.getCorpBigImageView();
                scrollView.setParallaxImage(mIvHead);
                final int sdkVersion = Tools.getAndroidSDKVersion();
                // The header is set once more after the first layout pass, and the listener
                // removes itself so it runs only once. removeOnGlobalLayoutListener exists from
                // Jelly Bean onward; older versions use the deprecated name.
                scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                            CreateMutlimediaCircleActivity.this.scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            CreateMutlimediaCircleActivity.this.scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        CreateMutlimediaCircleActivity.this.scrollView.setParallaxImage(mIvHead);
                    }
                });

                // Shared text replaces whatever the box held, including a restored draft, and the
                // cursor moves to its end. Shared image paths are appended after the existing
                // entries, and onCreate adds the add tile afterwards.
                if (Tools.hasShareInfo()) {

                    shareFlag = true;

                    if (!TextUtils.isEmpty(Tools.mShareString)) {
                        contentEditText.setText(Tools.mShareString);
                        contentEditText.setSelection(contentEditText.getText().length(), contentEditText.getText().length());
                    }
                    if (Tools.mShareImages != null) {
                        for (String tPath : Tools.mShareImages) {

                            CustomGallery gallery = new CustomGallery();
                            gallery.sdcardPath = tPath;
                            images.add(gallery);
                        }
                    }
                }
            }
        }
    }

    /**
     * Called by the corp picker. It acts only when the corp id actually changes, and it records
     * the new id as "last_dynamic_corp" so the next launch preselects it. It relies on
     * handleShared having set currentCorp before the picker was filled.
     */
    @Override
    public void onCorpSelected(Corp corp) {
        if (!currentCorp.getCorpId().equals(corp.getCorpId())) {
            currentCorp = corp;
            subTitleTextView.setText(currentCorp.getShortName());
            regProvider.setString("last_dynamic_corp", currentCorp.getCorpId());
        }
    }

    /**
     * Returns false only when there is no corp at all. With a corp already set, it hides the
     * picker. Otherwise it chooses the last-used or first corp and shows the picker.
     */
    private boolean initCorpHorizontalView() {
        boolean flag = false;

        if (currentCorp != null) {
            multipleCorp.setVisibility(View.GONE);
            subTitleTextView.setText(currentCorp.getShortName());
            flag = true;
        } else {

            ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
            List<Corp> corps = contactAO.getCorpList();
            int corpCount = corps.size();

            if (corpCount == 0) {
                flag = false;
            } else {
                String defaultCorpId = ProviderFactory.getRegProvider().getString("last_dynamic_corp");
                if (!TextUtils.isEmpty(defaultCorpId)) {
                    currentCorp = contactAO.getSingleCorp(defaultCorpId);
                }
                if (currentCorp == null) {
                    currentCorp = corps.get(0);
                }

                if (corpCount > 0) {
                    multipleCorp.setVisibility(View.VISIBLE);
                    multipleCorp.setCorps(corps, null, this, currentCorp);
                    subTitleTextView.setText(currentCorp.getShortName());
                }

                flag = true;
            }
        }


        return flag;

    }


    /**
     * The list is copied on the calling thread so the background task's add and remove calls
     * cannot change it during the loop. forceStopUpload then runs on a new thread, off the calling
     * one.
     */
    private void stopUploadConnection() {
        final List<FilesUploader> uploaders = uploaderList == null ? null : new ArrayList<FilesUploader>(uploaderList);
        new Thread(new Runnable() {
            @Override
            public void run() {

                if (uploaders != null && uploaders.size() > 0) {
                    for (int i = 0; i < uploaders.size(); i++) {
                        uploaders.get(i).forceStopUpload();
                    }

                }
            }
        }).start();

    }

    @Override
    protected void onDestroy() {
        // Teardown runs in this order: stop uploads, cancel a running sender, close dialogs, then
        // save or drop the draft.
        super.onDestroy();
        stopUploadConnection();
        if (imageSender != null && imageSender.getStatus() == AsyncTask.Status.RUNNING) {
            imageSender.cancel(true);
        }
        Tools.removeActivity(this);
        if (sendingCircleDialog != null && sendingCircleDialog.isShowing()) {
            sendingCircleDialog.dismiss();
            sendingCircleDialog = null;
        }
        if (processImageDialog != null && processImageDialog.isShowing()) {
            processImageDialog.dismiss();
            processImageDialog = null;
        }
        // The draft is stored per corp with type -3. Non-blank text is converted with convertToMsg
        // and saved, and blank text deletes the entry. Because a successful send clears the box
        // before finish, a sent message is not cached as a draft.
        if (currentCorp != null) {
            ContentCacheAO contentCachedAO = new ContentCacheAO(ProviderFactory.getConn());

            if (contentEditText.getText() != null && contentEditText.getText().toString().trim().length() > 0) {
                ContentCached contentCached = new ContentCached();
                contentCached.id = currentCorp.getCorpId();
                contentCached.content = ParseMsgUtil.convertToMsg(contentEditText.getText().toString());
                contentCached.type = -3;
                contentCachedAO.saveContentCache(contentCached);
            } else {
                contentCachedAO.deleteContentCached(currentCorp.getCorpId(), -3);
            }
        }

        if (createLocationSelectItem != null) {
            createLocationSelectItem.onDestroy();
        }
    }

    /**
     * Not cancelable, so the user cannot dismiss it while the request is in flight.
     * preProcessHttpResult and processHttpSuccess dismiss it.
     */
    private void createSendingCircleDialog() {
        sendingCircleDialog = new ProgressDialog(this);
        sendingCircleDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        sendingCircleDialog.setCancelable(false);
        sendingCircleDialog.setMessage(getString(R.string.circle_sending_message));
    }

    public void onGoBackClick(View view) {
        onBackPressed();
    }

    /**
     * gotoMain sets the result before finish, which is required for the caller to receive it.
     */
    @Override
    public void onBackPressed() {
        gotoMain();
        finish();
    }

    /**
     * Builds the result bundle with focus index 2 and, when a corp is known, its id. It also
     * stores that id as the last corp used.
     */
    private void gotoMain() {
        Bundle bundle = new Bundle();
        bundle.putInt("focus_fragment_index", 2);
        if (currentCorp != null && currentCorp.getCorpId() != null) {
            bundle.putString("circle_focus_corp_id", currentCorp.getCorpId());
            regProvider.setString("last_dynamic_corp", currentCorp.getCorpId());
        }
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
    }

    /**
     * Cancelable by back. Dismissing it only hides the spinner.
     */
    private void createProcessImageDialog() {
        processImageDialog = new ProgressDialog(this);
        processImageDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        processImageDialog.setCancelable(true);
        processImageDialog.setMessage(getString(R.string.msg_processing_image));
    }

    /**
     * Cancels a sender that is still running, shows the spinner, counts the expected images, stops
     * leftover uploaders, and then starts a new ImageSender.
     */
    private void startProcessImage() {
        if (imageSender != null && imageSender.getStatus() == AsyncTask.Status.RUNNING) {
            imageSender.cancel(true);
        }
        createProcessImageDialog();
        processImageDialog.show();

        errorImgLoadCount = 0;
        prepareSendingImageSize = 0;
        // For example, [a, b, c, "-1"] has size 4 and ends with the tile, so the expected count is
        // 3. A one-entry list is the tile alone, so the count stays 0.
        if (images != null && images.size() > 1) {
            //循环中后续处理排除增加按钮
            prepareSendingImageSize = images.size();
            if (images.get(images.size() - 1).sdcardPath == "-1") {
                prepareSendingImageSize = prepareSendingImageSize - 1;
            }
        }
        // Uploaders left over from an earlier run are stopped before the new task starts adding
        // its own.
        stopUploadConnection();

        imageSender = new ImageSender();
        imageSender.execute();
    }

    /**
     * Runs the uploads off the UI thread and returns a CircleSendRequest, or null when cancelled
     * or when building the request threw. AsyncTask calls onCancelled instead of onPostExecute
     * after cancel, so a cancelled run never reaches the send step.
     */
    private class ImageSender extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object... params) {

            CircleSendRequest request = null;
            try {
                RegProvider regProvider = ProviderFactory.getRegProvider();

                // Clears the per-run state so images from a previous attempt are processed again.
                circleImages.clear();
                prepareSendImages.clear();

                CircleSendRequest.CircleMultipartSendContentPara para = new CircleSendRequest.CircleMultipartSendContentPara();
                request = new CircleSendRequest();
                if (uploaderList == null) {
                    uploaderList = Collections.synchronizedList(new ArrayList<FilesUploader>());
                }

                if (images != null && images.size() > 0) {
                    for (int i = 0; i < images.size(); i++) {

                        // Cancellation is checked between images. An upload that has already
                        // started finishes unless stopUploadConnection stops it.
                        if (isCancelled()) {
                            return null;
                        }

                        // Each image has its own try block. When one image throws, the error is
                        // printed and the image gets no map entry, so it counts toward
                        // errorImgLoadCount instead of aborting the whole send.
                        try {
                            if (!images.get(i).sdcardPath.equals("-1")) {


                                if (!images.get(i).sdcardPath.startsWith("http://") && !images.get(i).sdcardPath.startsWith("https://")) {

                                    // Entries are keyed by sdcardPath, so a path listed twice is
                                    // uploaded once in a run. The map is cleared when each
                                    // run starts and after each send, so nothing carries
                                    // over between sends.
                                    if (prepareSendImages.get(images.get(i).sdcardPath) == null) {

                                        String path = images.get(i).sdcardPath.replace("file:///", "");
                                        String extName = path.substring(path.lastIndexOf("."));
                                        Uri selectedImageUri = Uri.fromFile(new File(path));

                                        String fileName = null;
                                        String savedFilePath = null;
                                        boolean prepareSuccess = true;
                                        int originFlag = selectedOriginImage;
                                        int locationFlag = selectedLoction;

                                        // Each upload gets a random UUID name that keeps the
                                        // source extension, except ".qivI", which is replaced by
                                        // ".jpg".
                                        fileName = UUID.randomUUID().toString() + extName;
                                        fileName = fileName.replace(".qivI", ".jpg");
                                        savedFilePath = Tools.getWorkFlowTypeImagePath(fileName);

                                        // A picture is prepared into savedFilePath plus a
                                        // thumbnail path. When prepareSendImage returns false, the
                                        // image is skipped and counts as failed.
                                        if (Tools.isPic(extName)) {
                                            PhotoUpload photoUpload = new PhotoUpload(selectedImageUri);
                                            String thumbFilePath = savedFilePath.replaceAll(".qivI", "_t.qivI");
                                            prepareSuccess = Tools.prepareSendImage(CreateMutlimediaCircleActivity.this, photoUpload, savedFilePath, thumbFilePath, path);
                                        } else {
                                            // A non-picture file is sent unprocessed under its own
                                            // name. Both flags are -1 for this file only.
                                            originFlag = -1;
                                            locationFlag = -1;
                                            fileName = path.substring(path.lastIndexOf("/") + 1);
                                            savedFilePath = path;
                                        }
                                        // The uploader is registered before the synchronous
                                        // uploadFile call so stopUploadConnection can force it to
                                        // stop. It is removed only after a result with URLs comes
                                        // back.
                                        if (prepareSuccess) {

                                            FilesUploader filesUploader = new FilesUploader();
                                            uploaderList.add(filesUploader);

                                            FilesUploader.UploadFileInfo info = new FilesUploader.UploadFileInfo();

                                            info.fileName = fileName;
                                            info.filePath = savedFilePath;
                                            info.originFilePath = path;

                                            // A non-picture file carries -1 in both flags, so no
                                            // GPS is read and the prepared-copy path is not
                                            // swapped out.
                                            info.isSrc = originFlag;
                                            info.hasLocation = locationFlag;

                                            List<Float> location = null;

                                            // GPS is read only when the location flag is 1. It is
                                            // used only as a two-element [latitude, longitude]
                                            // list; anything else yields empty strings.
                                            if (locationFlag == 1) {
                                                location = Tools.getImageGps(path);
                                            }

                                            if (location != null && location.size() == 2) {

                                                info.latitude = location.get(0).toString();
                                                info.longitude = location.get(1).toString();
                                            } else {
                                                info.latitude = "";
                                                info.longitude = "";
                                            }

                                            // With the original flag set, the untouched source
                                            // file is uploaded instead of the prepared copy.
                                            if (originFlag == 1) {
                                                info.filePath = path;
                                            }

                                            HashMap<FilesUploader.UploadFileInfo, LinkedList<String>> urlMap = filesUploader.uploadFile(info);

                                            if (urlMap != null && urlMap.size() > 0) {

                                                // Positions in the uploader's list: 0 is the image
                                                // URL, 1 the address, and 2 to 4 the source, big and
                                                // thumbnail checksums.
                                                LinkedList<String> imageUpdata = urlMap.get(info);

                                                if (imageUpdata != null && imageUpdata.size() > 0) {

                                                    uploaderList.remove(filesUploader);

                                                    String imageUrl = imageUpdata.get(0);

                                                    if (prepareSendImages.get(fileName) == null) {

                                                        File srcFile = new File(path);

                                                        CircleSendRequest.CircleImagesInfo imginfo = new CircleSendRequest.CircleImagesInfo();

                                                        imginfo.setUrl(imageUrl);

                                                        // srcSize is filled only when the original file was
                                                        // sent and still exists. fileSize always uses the
                                                        // source file's length, which File.length reports as
                                                        // 0 when the file is missing.
                                                        if (srcFile.exists() && info.isSrc == 1) {

                                                            imginfo.setSrcSize(srcFile.length() + "");
                                                        }

                                                        imginfo.setAddress(imageUpdata.get(1));
                                                        imginfo.setHasLocation(info.hasLocation);
                                                        imginfo.setLatitude(info.latitude);
                                                        imginfo.setLongitude(info.longitude);
                                                        imginfo.setFileName(info.fileName);
                                                        imginfo.setFileSize(srcFile.length() + "");

                                                        CheckSuminfo checksuminfo = new CheckSuminfo();

                                                        checksuminfo.srcCheckSum = imageUpdata.get(2);
                                                        checksuminfo.bigCheckSum = imageUpdata.get(3);
                                                        checksuminfo.thumbCheckSum = imageUpdata.get(4);
                                                        imginfo.setCheckSum(checksuminfo);

                                                        // Stored under the list entry's sdcardPath so the
                                                        // second pass below finds it by walking images.
                                                        prepareSendImages.put(images.get(i).sdcardPath, imginfo);

                                                    }
                                                }
                                            }
                                        }
                                    }

                                } else {
                                    // 网络图片直接使用原地址
                                    if (prepareSendImages.get(images.get(i).sdcardPath) == null) {

                                        // A remote URL is sent as-is with srcSize "0". Location,
                                        // address, checksum, name and size are copied only when
                                        // the URL equals the shared image URL, with missing values
                                        // written as "".
                                        CircleSendRequest.CircleImagesInfo info = new CircleSendRequest.CircleImagesInfo();

                                        info.setUrl(images.get(i).sdcardPath);
                                        info.setSrcSize("0"); // set default

                                        if (sharedUploadInfo != null && images.get(i).sdcardPath.equals(sharedImgUrl)) {

                                            info.setHasLocation(sharedUploadInfo.hasLocation);
                                            if (!StringUtils.isEmpty(sharedUploadInfo.latitude) && !StringUtils.isEmpty(sharedUploadInfo.longitude)) {
                                                info.setLatitude(sharedUploadInfo.latitude);
                                                info.setLongitude(sharedUploadInfo.longitude);
                                            } else {
                                                info.setLatitude("");
                                                info.setLongitude("");
                                            }
                                            if (!StringUtils.isEmpty(sharedUploadInfo.address)) {
                                                info.setAddress(sharedUploadInfo.address);
                                            } else {
                                                info.setAddress("");
                                            }
                                            if (sharedUploadInfo.checkSum != null) {
                                                info.setCheckSum(sharedUploadInfo.checkSum);
                                            }
                                            if (!StringUtils.isEmpty(sharedUploadInfo.fileName)) {
                                                info.setFileName(sharedUploadInfo.fileName);
                                            } else {
                                                info.setFileName("");
                                            }
                                            if (!StringUtils.isEmpty(sharedUploadInfo.fileSize)) {
                                                info.setFileSize(sharedUploadInfo.fileSize);
                                            } else {
                                                info.setFileSize("");
                                            }
                                        }

                                        prepareSendImages.put(images.get(i).sdcardPath, info);
                                    }
                                }
                            }
                        } catch (Exception cause) {
                            cause.printStackTrace();
                        }
                    }

                    // The second pass rebuilds the URLs and infos in list order, so positions
                    // match the tiles. Entries without a map result, such as failures and the add
                    // tile, are skipped. For example, [a, b, c, "-1"] with b failed gives [a, c].
                    circleImages.clear();
                    circleImagesInfos.clear();

                    for (int i = 0; i < images.size(); i++) {
                        CircleSendRequest.CircleImagesInfo imagesInfo = prepareSendImages.get(images.get(i).sdcardPath);

                        if (imagesInfo != null) {
                            circleImagesInfos.add(imagesInfo);

                            String imgurl = imagesInfo.getUrl();
                            circleImages.add(imgurl);
                        }

                    }

                    // New LinkedLists are passed, so clearing circleImages and circleImagesInfos
                    // after sending does not empty the request.
                    para.setImages(new LinkedList<String>(circleImages));
                    para.setSrcImages(new LinkedList<>(circleImagesInfos));
                    // Type 2 marks a request built with attachments, and type 1 one built without.
                    // onPostExecute uses type 1 to demand text, and startCircleSendHttp sets 2
                    // before sending.
                    request.setType(2);

                } else {
                    request.setType(1);
                }
                request.setContent(para);
                request.setToken(regProvider.getString("token"));
                // A null currentCorp throws here, and the catch returns null, so nothing is sent.
                request.setCorpId(currentCorp.getCorpId());
            } catch (Exception e) {
                processImageDialog.dismiss();
                request = null;
            }
            return request;
        }

        @Override
        protected void onPostExecute(Object result) {
            // The processing spinner is closed in every outcome, including a null result, which
            // ends the flow with no further message.
            if (processImageDialog != null) {
                processImageDialog.dismiss();
                processImageDialog = null;
            }
            if (result != null) {
                String content = contentEditText.getText().toString().trim();
                CircleSendRequest request = (CircleSendRequest) result;
                // A request without images and with blank text is not sent and shows the text hint
                // alert. A vote alone does not pass this check.
                if (request.getType() == 1 && TextUtils.isEmpty(content)) {
                    Dialogs.textAlert(mContext, R.string.circle_text_hint, null).show();
                } else {

                    CircleSendRequest.CircleMultipartSendContentPara para = request.getContent();

                    if (!TextUtils.isEmpty(content)) {
                        para.setText(content);
                    }

                    // For example, with 3 expected images: 0 uploaded shows the network alert, 2
                    // uploaded asks whether to continue with 1 missing, and 3 uploaded sends at
                    // once. Remote URLs count on both sides.
                    errorImgLoadCount = prepareSendingImageSize - circleImages.size();
                    if (errorImgLoadCount > 0) {
                        if (errorImgLoadCount == prepareSendingImageSize) {
                            Dialogs.textAlert(CreateMutlimediaCircleActivity.this, "网络状态不稳定，请稍后再试！", null).show();
                        } else {
                            showImageErrorDialog(request);
                        }
                    } else {

                        //Request Send
                        startCircleSendHttp(request);
                    }

                }
            }
        }


    }

    /**
     * Shows the sending spinner, attaches the checked location and any stored vote, starts the
     * HTTP send, and clears the per-send lists. The outcome is not returned here; it arrives
     * through the HTTP event methods below.
     */
    private void startCircleSendHttp(CircleSendRequest request) {

        // Failure to show the spinner is ignored so the send still goes ahead.
        try {
            createSendingCircleDialog();
            sendingCircleDialog.show();
        } catch (Exception ex) {

        }

        CheckBox sendLocationCheckbox = (CheckBox) findViewById(R.id.sendLocationCheckbox);

        if (sendLocationCheckbox.isChecked()) {

            // The location item's content is JSON parsed with Gson. A null parse result, as Gson
            // returns for empty input, leaves the message without a location.
            String locationStr = createLocationSelectItem.getContent();

            QianDaoLocation qianDaoLocation = ProviderFactory.getGson().fromJson(locationStr, QianDaoLocation.class);

            if (qianDaoLocation != null) {

                CircleMessageContent.CircleLocation location = new CircleMessageContent.CircleLocation();

                location.name = qianDaoLocation.getName();
                location.lat = qianDaoLocation.getLatitude();
                location.lng = qianDaoLocation.getLongitude();

                request.getContent().setLocation(location);
            }

        }

        // A vote stored under "create_vote_temp" is parsed and attached. onCreate removes the key,
        // so only a vote stored while this screen is open is sent.
        String voteStr = ProviderFactory.getRegProvider().getString("create_vote_temp");

        if (!TextUtils.isEmpty(voteStr)) {
            CircleSendRequest.CircleSendVotePara vote = ProviderFactory.getGson().fromJson(voteStr, CircleSendRequest.CircleSendVotePara.class);

            request.getContent().setVote(vote);
        }

        request.setType(2);
        CircleSendHttpRequest httpRequest = new CircleSendHttpRequest(null, CreateMutlimediaCircleActivity.this, request);
        httpRequest.startCircleSend();
        // Clearing after starting the request means the next press of send rebuilds everything,
        // because the request already holds its own lists.
        if (circleImages != null && circleImages.size() > 0) {
            circleImages.clear();
        }
        if (circleImagesInfos != null && circleImagesInfos.size() > 0) {
            circleImagesInfos.clear();
        }
        if (prepareSendImages != null && prepareSendImages.size() > 0) {
            prepareSendImages.clear();
        }

    }

    /**
     * Reports the failed count and offers to send the partial request. Cancel keeps the images, so
     * pressing send again reruns the whole processing. Errors while building or showing the dialog
     * are ignored.
     */
    private void showImageErrorDialog(final CircleSendRequest request) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.title_alert));
            builder.setMessage(errorImgLoadCount + "张图片发送失败，是否继续?");

            builder.setPositiveButton(getString(R.string.msg_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    startCircleSendHttp(request);
                }
            });

            builder.setNegativeButton(getString(R.string.msg_cancel), null);
            builder.create().show();
        } catch (Exception e) {

        }
    }

    public void onSendMultiCircleClicked(View view) {
        String contentStr = contentEditText.getText().toString();
        String voteStr = ProviderFactory.getRegProvider().getString("create_vote_temp");
        // Blank text, a list holding only the add tile (size 1) and no stored vote together mean
        // there is nothing to send.
        if ((TextUtils.isEmpty(contentStr) || contentStr.trim().length() == 0) && (images == null || images.size() == 1) && TextUtils.isEmpty(voteStr)) {
            Dialogs.textAlert(this, R.string.msg_circle_multimedia_empty_alert, null).show();
        } else {
            //判断如果超过了9图，则弹框
            if (images.size() > CHOSE_MAX_IMAGE) {
                String mStr=mContext.getString(R.string.msg_circle_multimedia_over_load);
                //多语言化的提示
                String overAlert = String.format(mStr, CHOSE_MAX_IMAGE);

                Dialogs.textAlert(this, overAlert, null).show();
            } else {
                createSendingCircleDialog();
                startProcessImage();
            }
        }
    }

    /**
     * The "-1" marker is recognised by getShowedImages, onClickImage, startProcessImage and
     * ImageSender as the add tile, not as an image.
     */
    private void insertAddAttachmentItem() {
        CustomGallery gallery = new CustomGallery();
        gallery.sdcardPath = "-1";
        images.add(gallery);
    }

    /**
     * The strip shows display paths with the add tile included.
     */
    private void showAttachments() {
        String[] items = getShowedImages(true);
        selectedImageContainer.addAllImages(items);
    }


    /**
     * index refers to the displayed array, which includes the tile. The tile opens the picker. Any
     * other tile opens the viewer with the add tile trimmed off; because the tile is last, the
     * index still points at the same image.
     */
    @Override
    public void onClickImage(int index) {

        String[] items = getShowedImages(true);

        if (items[index].equals("-1")) {

            onShowLogoPage();
        } else {
            int itemCount = items.length;
            if (items[itemCount - 1].equals("-1")) {
                String[] tempItems = new String[itemCount - 1];
                for (int i = 0; i <= itemCount - 2; i++) {
                    tempItems[i] = items[i];
                }
                items = tempItems;
            }

            Intent intent = new Intent(this, ShowOriginalImageViewActivity.class);
            Bundle data = new Bundle();
            data.putStringArray("image_array_extra", items);
            data.putBoolean("extra_show_delete_button", true);
            data.putInt("current_click_image", index);
            // The viewer returns the remaining images under "extra_remain_images", which
            // onActivityResult reads.
            data.putString("current_corp_id", currentCorp.getCorpId());

            intent.putExtras(data);

            startActivityForResult(intent, RC_SHOW_SELECTED_ATTACHMENT_IMAGES);
        }
    }


    private void onShowLogoPage() {
        startSelectImageFromAlbum();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The location item's state is written before super so it goes into the same bundle that
        // onCreate passes back to the item.
        if (createLocationSelectItem != null) {
            createLocationSelectItem.saveInstanceState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * The picker quota is CHOSE_MAX_IMAGE minus the displayed count plus one, where the +1 cancels
     * out the add tile. For example, 3 images plus the tile gives 4 items, so 9 - 4 + 1 = 6 more
     * may be picked.
     */
    private void startSelectImageFromAlbum() {
        String[] items = getShowedImages(true);

        Intent intent = new Intent();
        Bundle data = new Bundle();
        intent.setClass(this, MultiImagePickerActivity.class);
        data.putInt("PICKER_TYPE_EXTRA", 3);
        data.putInt("PICKER_MAX_IMAGE_EXTRA", CHOSE_MAX_IMAGE - items.length + 1);
        data.putInt("SEND_ORIGIN_EXTRA", 1);
        intent.putExtras(data);
        startActivityForResult(intent, RC_SELECT_ATTACHMENT_IMAGE);
    }

    private String[] getShowedImages(boolean showAddButton) {
        List<String> items = new ArrayList<String>();
        for (CustomGallery galleryInfo : images) {
            if (galleryInfo.sdcardPath != null) {
                if (!galleryInfo.sdcardPath.equals("-1")) {
                    if (galleryInfo.sdcardPath.startsWith("http://") || galleryInfo.sdcardPath.startsWith("https://")) {
                        items.add(galleryInfo.sdcardPath);
                    } else {
                        items.add("file:///" + galleryInfo.sdcardPath);
                    }
                } else {
                    if (showAddButton) {
                        items.add(galleryInfo.sdcardPath);
                    }
                }
            }
        }

        return items.size() > 0 ? items.toArray(new String[items.size()]) : null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SELECT_ATTACHMENT_IMAGE) {
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                ArrayList<String> selectedImages = bundle.getStringArrayList("IMAGE_SELECT_EXTRA");
                // The flags returned by the picker replace the launch flags and apply at send time
                // to every local image, including ones picked earlier.
                selectedOriginImage = bundle.getInt("IMAGE_ORIGIN_EXTRA");
                selectedLoction = bundle.getInt("SEND_ADDRESS_EXTRA");
                // An empty pick returns before the list is touched, so the add tile stays.
                if (selectedImages == null || selectedImages.size() == 0) {
                    return;
                }

                ArrayList<CustomGallery> tempGalleries = new ArrayList<CustomGallery>();
                for (int i = 0; i < selectedImages.size(); i++) {
                    CustomGallery gallery = new CustomGallery();
                    gallery.sdcardPath = selectedImages.get(i);
                    tempGalleries.add(gallery);
                }

                // The last entry is dropped before the picked paths are appended, and a tile is
                // added again when the list is below nine. For example, [a, "-1"] plus three picks
                // gives [a, x, y, z, "-1"].
                images.remove(images.size() - 1);
                images.addAll(tempGalleries);
                if (images.size() < 9) {
                    insertAddAttachmentItem();
                }
                selectedImageContainer.addAllImages(getShowedImages(true));
            }
        }

        if (requestCode == RC_SHOW_SELECTED_ATTACHMENT_IMAGES && resultCode == RESULT_OK) {

            String[] tempImages = data.getExtras().getStringArray("extra_remain_images");

            ArrayList<CustomGallery> tempGalleries = new ArrayList<CustomGallery>();

            for (int i = 0; i < tempImages.length; i++) {
                CustomGallery gallery = new CustomGallery();
                gallery.sdcardPath = tempImages[i].replace("file:///", "");

                if (!gallery.sdcardPath.equals("-1")) {
                    tempGalleries.add(gallery);
                }
            }

            images = tempGalleries;

            if (images.size() < 9) {
                insertAddAttachmentItem();
            }

            selectedImageContainer.addAllImages(getShowedImages(true));

        }
        // An OK result shows the vote's title after an edit label; a cancel restores the add-vote
        // label. Other result codes leave the label unchanged.
        if (requestCode == RC_REQUEST_CREATE_VOTE) {
            TextView voteTextView = (TextView) findViewById(R.id.voteTextView);
            if (resultCode == RESULT_OK) {
                String title = data.getExtras().getString(VOTE_INFO_EXTRA);
                voteTextView.setText("修改投票:" + title);
            }
            if (resultCode == RESULT_CANCELED) {
                voteTextView.setText("添加投票");
            }
        }

    }

    @Override
    public void processHttpSuccess(HttpEvent event) {
        int httpType = event.httpEventType;
        // Finishes only for code 0, after the toast; other codes show the server's message and
        // keep the screen and its text.
        // shareFlag picks the result that carries the corp and tab index.
        if (httpType == 18) {
            HttpResponse response = (HttpResponse) event.object;
            // The temp directory is cleared on every type 18 response, whether or not the server
            // accepted the message.
            Tools.clearTempDirectory();
            if (response.getCode() == 0) {

                Toast.makeText(this, "已分享", Toast.LENGTH_SHORT).show();

            }
            if (sendingCircleDialog != null) {
                try {
                    sendingCircleDialog.dismiss();
                } catch (Exception ex) {

                }
            }

            if (response.getCode() != 0) {
                Tools.showReturnErrorCode(this, (int) response.getCode());
                return;
            }

            // The box is emptied before finish so onDestroy deletes the cached draft instead of
            // saving the sent text.
            contentEditText.setText("");
            if (shareFlag) {
                gotoMain();
            } else {
                setResult(RESULT_OK);
            }

            finish();
        }
        // The link title stored under "link_title_get" is put on the line above the URL, or the
        // URL is used alone when no title was stored. A leading newline is added when the box
        // already has text. For example, box "hi", title "T" and url "u" append "\nT\nu".
        if (httpType == 28) {
            try {
                gettingLinkTitleDialog.dismiss();
            } catch (Exception ex) {

            }

            String url = ProviderFactory.getRegProvider().getString("link_title_get");
            String content = "";
            if (TextUtils.isEmpty(url)) {
                content = linkUrl;
            } else {
                content = url + "\n" + linkUrl;
            }

            if (!TextUtils.isEmpty(contentEditText.getText())) {
                content = "\n" + content;
            }
            contentEditText.append(content);
            linkUrl = "";
        }
    }

    /**
     * Adds the two event types this screen handles in processHttpSuccess to the base list.
     */
    @Override
    public void initNeedProcessedHttpTypes() {

        super.initNeedProcessedHttpTypes();

        needProcessedHttpTypes.add(18);
        needProcessedHttpTypes.add(28);
    }

    /**
     * Both spinners are closed before any result is handled. gettingLinkTitleDialog may not exist
     * yet, and that exception is ignored.
     */
    @Override
    public void preProcessHttpResult(HttpEvent event) {
        int httpType = event.httpEventType;
        if (sendingCircleDialog != null) {
            try {
                sendingCircleDialog.dismiss();
            } catch (Exception ex) {

            }
        }
        if (httpType == 28) {
            try {
                gettingLinkTitleDialog.dismiss();
            } catch (Exception ex) {

            }
        }
    }

    @Override
    public void preProcessHttpFailed(HttpEvent event) {

        // When the title fetch fails, the bare link is still appended so the user's input is not
        // lost.
        if (event.httpEventType == 28) {
            AddLinkUrlToContent();
        }
    }

    /**
     * A newline is added only when the box already has text. linkUrl is reset to "" so
     * processHttpNetFailed's emptiness check cannot append the same link twice.
     */
    private void AddLinkUrlToContent() {
        String content = "";

        if (!TextUtils.isEmpty(contentEditText.getText())) {
            content = "\n" + linkUrl;
        } else {
            content = linkUrl;
        }

        contentEditText.append(content);
        linkUrl = "";
    }

    @Override
    public void processHttpNetFailed() {

        // Appends only while a link is pending, so network failures of other requests leave the
        // text alone.
        if (!TextUtils.isEmpty(linkUrl)) {
            AddLinkUrlToContent();
        }
    }

    public void onAddVoteClicked(View view) {
        Intent intent = new Intent();
        Bundle data = new Bundle();
        // The current corp is passed to the vote screen. Its result comes back under
        // RC_REQUEST_CREATE_VOTE.
        data.putParcelable("current_corp_extra", currentCorp);
        intent.putExtras(data);
        intent.setClass(this, CreateVoteDragCircleActivity.class);
        startActivityForResult(intent, RC_REQUEST_CREATE_VOTE);
    }

    public void onLocationCheckeClicked(View view) {
        // Sets the checkbox to the opposite of the state it reads and shows or hides the location
        // item to match. startCircleSendHttp reads the checkbox to decide whether a location is
        // attached.
        boolean checked = locationCheckbox.isChecked();
        if (!checked) {
            locationCheckbox.setChecked(true);
            createLocationSelectItem.setVisibility(View.VISIBLE);
        } else {
            locationCheckbox.setChecked(false);
            createLocationSelectItem.setVisibility(View.GONE);

        }

    }

    /**
     * nameEditText is kept in a field so the OK listener can read the typed link. An empty or
     * invalid link is appended to the text as typed, and a valid one starts the title fetch.
     */
    public void onAddLinkClicked(View view) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View layout = inflater.inflate(R.layout.update_chat_group_title_dialog, null);
        nameEditText = (EditText) layout.findViewById(R.id.groupchatTitle);
        nameEditText.setHint(R.string.circle_link_hint);

        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        builderSingle.setTitle(getString(R.string.msg_get_link_alert__title));
        builderSingle.setView(layout);
        builderSingle.setPositiveButton(getString(R.string.msg_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                // The trimmed input is kept in linkUrl, which the success and failure handlers
                // append later.
                linkUrl = nameEditText.getText().toString().trim();

                if ((linkUrl == null) || (linkUrl.length() <= 0) || !Tools.isvalidUrl(linkUrl)) {
                    String content = "";
                    if (!TextUtils.isEmpty(contentEditText.getText())) {
                        content = "\n" + linkUrl;
                    } else {
                        content = linkUrl;
                    }
                    contentEditText.append(content);
                } else {
                    startGetLinkTitle(linkUrl);
                }
            }
        });

        builderSingle.setNegativeButton(getString(R.string.msg_cancel), null).show();
    }

    /**
     * Cancelable by back but not by an outside touch.
     */
    private void createGetLinkTitleDialog() {
        gettingLinkTitleDialog = new ProgressDialog(this);
        gettingLinkTitleDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        gettingLinkTitleDialog.setCancelable(true);
        gettingLinkTitleDialog.setCanceledOnTouchOutside(false);
        gettingLinkTitleDialog.setMessage(getString(R.string.msg_getting_link_title));
    }

    /**
     * The request carries the stored token as its from field plus the URL. The reply is handled as
     * event type 28 in processHttpSuccess, and failures go through preProcessHttpFailed and
     * processHttpNetFailed.
     */
    private void startGetLinkTitle(String url) {
        createSendingCircleDialog();
        createGetLinkTitleDialog();
        gettingLinkTitleDialog.show();

        GetLinkTitleRequest request = new GetLinkTitleRequest();
        request.setFrom(ProviderFactory.getRegProvider().getString("token"));
        request.setUrl(url);

        GetLinkTitleHttpRequest httpRequest = new GetLinkTitleHttpRequest(null, this);
        httpRequest.startGetLinkTitle(request);
    }

}
