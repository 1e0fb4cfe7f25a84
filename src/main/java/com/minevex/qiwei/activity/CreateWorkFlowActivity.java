/*
 * Builds the screen for filling in and submitting a new workflow from a chosen module, with
 * optional image attachments, a right-hand history drawer and a shake gesture that clears or
 * restores the form. onCreate reads the module and team from the intent extras, loads the module
 * into WorkFlowModuleFormView, and fills the attachment strip from shared files or from the saved
 * instance state. Submitting validates the form and then goes through two screens in turn: staff
 * selection (request code 0) and then a preview (RC_WOKFLOW_CONFIRM). The form values are cached
 * per team id and module id when the user leaves, and that cache is deleted once the preview
 * confirms. The images list is shared by the attachment handlers, and a trailing "-1" entry in it
 * stands for the add button.
 */
package com.minevex.qiwei.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.minevex.multiimagepicker.MultiImagePickerActivity;
import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.R;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.adapter.models.CustomGallery;
import com.minevex.qiwei.database.ContentCacheAO;
import com.minevex.qiwei.database.WorkFlowAO;
import com.minevex.qiwei.database.cache.ContentCached;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.database.workflow.WorkFlowModule;
import com.minevex.qiwei.http.models.WorkFlowRequest;
import com.minevex.qiwei.service.SyncService;
import com.minevex.qiwei.service.SyncWorkFlowModule;
import com.minevex.qiwei.utils.Dialogs;
import com.minevex.qiwei.utils.QivSchemaUtils;
import com.minevex.qiwei.utils.StringUtils;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.CreateLocationSelectItem;
import com.minevex.qiwei.widget.SelectedImageContainer;
import com.minevex.qiwei.widget.SelectedImageItem;
import com.minevex.qiwei.widget.ShakeDetector;
import com.minevex.qiwei.widget.WorkFlowDetailDrawerView;
import com.minevex.qiwei.widget.WorkFlowModuleFormView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Hosts the workflow creation form. It is the click listener for the attachment strip and the
 * listener for shake events.
 */
public class CreateWorkFlowActivity extends BaseFragmentActivity implements SelectedImageItem.SelectdImageClickListener, ShakeDetector.OnShakeListener {


    /**
     * intent extra,关联的微办公ID
     */
    public static final String CREATE_ASSOCIATE_WORKFLOWID = "associate";
    /**
     * Intent extra holding the module id of the associated workflow. It is forwarded to the
     * preview as "preorder_module_id".
     */
    public static final String CREATE_ASSOCIATE_MODULEID = "associate_moduleid";

    /**
     * Intent extra that onCreate reads only when the selected module id is 1189 or 1195.
     */
    public static final String ADVERTISEMENT_ID = "advertisement_id";
    /**
     * Intent extra read under the same module-id condition as ADVERTISEMENT_ID.
     */
    public static final String ADVERTISEMENT_Title = "advertisement_title";

    /**
     * intent extra,初始化时带过来的分享图片等
     */
    public static final String SHARED_FILES = "shared_files";
    /**
     * intent extra,选择的审批模板
     */
    public static final String SELECTED_MODULEID = "workflow_module";
    /**
     * intent extra,选择的团队
     */
    public static final String SELECTED_CORP = "corpInfo";
    /**
     * 确认页面的请求码，返回时有用
     */
    public static final int RC_WOKFLOW_CONFIRM = 1001;

    /**
     * Request code for the multi-image picker that onShowLogoPage opens through
     * startSelectImageFromAlbum.
     */
    public static final int RC_SELECT_ATTACHMENT_IMAGE = 1002;

    /**
     * Request code for the full-size image viewer. Its result carries the images that remain after
     * deletions.
     */
    public static final int RC_SHOW_SELECTED_ATTACHMENT_IMAGES = 1003;

    /**
     * Request code whose RESULT_OK appends photoPath as a new attachment.
     */
    private static final int RC_REQUEST_TAKEPHOTO = 1004;

    private RegProvider regProvider;
    private DrawerLayout mDrawerlayout;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * 相关的微办公ID
     */
    private long associateWorkFlowId = -1;

    /**
     * 相关的模板ID
     */
    private long assocaiteModuleId = -1;

    /**
     * 相关的微广告ID
     */
    private String advId = "";
    /**
     * 相关的微广告名称
     */
    private String adTtile = "";


    /**
     * Attachment entries in display order. Real entries hold a file path, and a final entry whose
     * path is "-1" is the add button. That entry is appended whenever fewer than 9 entries exist.
     */
    private ArrayList<CustomGallery> images;

    /**
     * Value the picker returns under IMAGE_ORIGIN_EXTRA. It is forwarded to the preview and to
     * SyncService.
     */
    private int selectedOriginImage = -1;

    /**
     * 是否选择了地址
     */
    private int selectedLoction = -1;

    private Toolbar toolbar;
    private WorkFlowModuleFormView formView;
    private TextView titleTextView;
    private TextView subTitleTextView;
    private WorkFlowDetailDrawerView rightDrawerView;
    private SelectedImageContainer selectedImageContainer;
    /**
     * 记录分享过来的文件
     */
    private String[] mShareFiles;
    /**
     * 记录摄像头拍摄照片路径
     */
    private String photoPath;

    /**
     * Team passed in the extras. Its corp id keys the draft cache and the drawer.
     */
    private Corp selectCorp;
    /**
     * Module loaded from WorkFlowAO. When it is null, loadAddPage finishes the activity.
     */
    private WorkFlowModule selectModule;
    /**
     * Title validated in onCreateClick. It is held until the staff-selection result arrives, then
     * passed to the preview.
     */
    private String createWorkFlowTitle;
    /**
     * Stays null if its construction or start threw in initShakeDetector. onDestroy checks for
     * this before stopping it.
     */
    private ShakeDetector shakeDetector;
    /**
     * 是否是清空表单，否则是显示被清空的表单
     */
    private boolean clearContent = true;


    /**
     * 是否是第一次摇动
     */
    private boolean firstShake = true;

    /**
     * Cached draft JSON loaded in onCreate. When it is non-empty, the shake toggle can move
     * between clear and restore, and saveCachedContent may delete the cache.
     */
    private String contentCach;

    /**
     * Kept so that onShake does not stack a second dialog and so that onDestroy can dismiss a
     * showing one.
     */
    private AlertDialog clearContentDialog;

    /**
     * Reads the extras, loads the module and form, and rebuilds attachments after a restart. It
     * then sets up the drawer, the cached-draft hint and shake detection. Everything after
     * loadAddPage needs a non-null selectModule.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tools.addActivity(this);
        setContentView(R.layout.create_workflow);
        regProvider = ProviderFactory.getRegProvider(this);
        initToolbar();

        Intent intent = getIntent();
        // With no extras, selectModule stays null, so loadAddPage finishes the activity and
        // onCreate returns early.
        Bundle extra = intent.getExtras();
        //初始化值

        if (extra != null) {
            // -1 means there is no associated workflow or module. The drawer and the preview
            // receive these values as they are.
            associateWorkFlowId = extra.getLong(CREATE_ASSOCIATE_WORKFLOWID, -1);
            assocaiteModuleId = extra.getLong(CREATE_ASSOCIATE_MODULEID, -1);
            // selectCorp is dereferenced right after this, so callers that pass extras must also
            // pass SELECTED_CORP.
            selectCorp = extra.getParcelable(SELECTED_CORP);
            mShareFiles = extra.getStringArray(SHARED_FILES);
            // getLong defaults to 0 when SELECTED_MODULEID is absent, and 0 is then looked up as a
            // module id.
            long modeuleId = extra.getLong(SELECTED_MODULEID);
            // For module ids 1189 and 1195 only, the advertisement id and title are read.
            // onActivityResult later forwards the id to the preview.
            if (modeuleId == 1189L || modeuleId == 1195L) {
                advId = extra.getString(ADVERTISEMENT_ID);
                adTtile = extra.getString(ADVERTISEMENT_Title);
            }
            WorkFlowAO workFlowAO = new WorkFlowAO(ProviderFactory.getConn());
            // The module is looked up by both id and team, so the same module id under another
            // team is a separate row.
            selectModule = workFlowAO.getWorkFlowModule(modeuleId, selectCorp.getCorpId());
        }

        selectedImageContainer = (SelectedImageContainer) findViewById(R.id.selectedImageContainer);
        selectedImageContainer.setClickListener(this);

        //1,如果是旋转屏幕导致的，恢复选择的图片
        if (savedInstanceState != null) {
            // The images are rebuilt from the "SelectedImages" paths. When none were saved, the
            // list stays empty, and showAttachments later appends the add button. The shared
            // files are among the saved images already, so they are not added again.
            images = new ArrayList<>();
            mShareFiles = null;
            // These paths come from onSaveInstanceState and never include the add-button "-1"
            // entry.
            ArrayList<String> tempImages = savedInstanceState.getStringArrayList("SelectedImages");
            if (tempImages != null && tempImages.size() > 0) {
                for (String path : tempImages) {
                    CustomGallery gallery = new CustomGallery();
                    if (!gallery.equals("-1")) {
                        gallery.sdcardPath = path;
                    } else {
                        gallery.sdcardPath = "-1";
                    }
                    images.add(gallery);
                }
            }
        }


        formView = (WorkFlowModuleFormView) findViewById(R.id.workflow_form_view);
        loadAddPage(selectModule, savedInstanceState);
        // Without a module loadAddPage has finished the screen; nothing more is set up.
        if (selectModule == null) {
            return;
        }

        initDrawer();

        //获取缓存的内容
        ContentCached contentCached = new ContentCached();
        // The draft cache key is the pair (corp id, module id cast to int). saveCachedContent and
        // the confirm branch of onActivityResult use the same pair.
        contentCached.id = selectCorp.getCorpId();
        contentCached.type = (int) selectModule.getId();
        ContentCacheAO contentCachedAO = new ContentCacheAO(ProviderFactory.getConn());
        contentCach = contentCachedAO.getContentCached(contentCached.id, contentCached.type);
        // A non-empty cached draft shows the clear-cache hint in the toolbar subtitle; otherwise
        // the subtitle is hidden.
        if (!StringUtils.isEmpty(contentCach)) {

            subTitleTextView.setText(R.string.clear_cached_content);

        } else {

            subTitleTextView.setVisibility(View.GONE);

        }

        // Shake detection starts last, so onShake can rely on formView and subTitleTextView being
        // set.
        initShakeDetector();

    }

    /**
     * 整理分享过来的文件
     */
    private void organizeShareFiles() {
        // Copies at most the first 9 shared paths into images. For example, 12 shared files give 9
        // entries, and showAttachments then adds no add button.
        if (mShareFiles != null && mShareFiles.length > 0) {
            if (images == null) {
                images = new ArrayList<CustomGallery>();
            }
            //拼合数据
            int fileCount = mShareFiles.length;
            if (fileCount > 9) {
                fileCount = 9;
            }
            for (int i = 0; i < fileCount; i++) {
                CustomGallery gallery = new CustomGallery();
                if (!gallery.equals("-1")) {
                    gallery.sdcardPath = mShareFiles[i];
                } else {
                    gallery.sdcardPath = "-1";
                }
                images.add(gallery);
            }
        }
    }

    /**
     * Saves state for the location item and the attachment paths so that onCreate can rebuild them
     * after recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The location item writes its own state into outState before the superclass saves; the
        // shown images (without the add button) go under "SelectedImages" for onCreate.
        CreateLocationSelectItem locationSelectItem = formView.getLocationItem();
        if (null != locationSelectItem) {
            locationSelectItem.saveInstanceState(outState);
        }
        if (images != null) {
            ArrayList<String> selectedImages = new ArrayList<>();
            for (CustomGallery gallery : images) {
                if (gallery.sdcardPath != null && !gallery.sdcardPath.equals("-1")) {
                    selectedImages.add(gallery.sdcardPath);
                }
            }
            outState.putStringArrayList("SelectedImages", selectedImages);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Binds the custom title and subtitle views inside the toolbar and makes it the action bar.
     * The navigation arrow is routed through onBackPressed, so it also saves the draft.
     */
    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleTextView = (TextView) toolbar.findViewById(R.id.chatTitleTextView);
        subTitleTextView = (TextView) toolbar.findViewById(R.id.chatLatestUseTime);
        // Gray color for the subtitle, which carries the cached-draft hint.
        String bgColor = "#BEBEBE";
        subTitleTextView.setTextColor(Color.parseColor(bgColor));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * 初始化抽屉菜单
     */
    private void initDrawer() {
        // The drawer is locked closed, so it cannot be swiped open. openRightLayout and
        // onBackPressed open and close it in code.
        mDrawerlayout = (DrawerLayout) findViewById(R.id.main_drawer_layout);
        mDrawerlayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        rightDrawerView = (WorkFlowDetailDrawerView) findViewById(R.id.right_drawer_layout);
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        // The drawer width is 80% of the display width. For example, a 1080-pixel-wide screen
        // gives 864 pixels.
        int screenWidth = wm.getDefaultDisplay().getWidth();
        ViewGroup.LayoutParams params = rightDrawerView.getLayoutParams();
        params.width = (int) (screenWidth * 0.8);
        rightDrawerView.setLayoutParams(params);


        String myselfUid = regProvider.getString("uid");

        // The drawer is given the current user's uid from RegProvider, the module, the team and
        // the associated workflow id.
        rightDrawerView.init(true, myselfUid, selectModule.getId(), selectCorp.getCorpId(), associateWorkFlowId);


        // The toggle is built here and used by onConfigurationChanged and MyDrawerListener.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerlayout, R.drawable.ic_launcher, R.string.drawer_open, R.string.drawer_close);

    }

    /**
     * Any exception while creating or starting the detector is caught and ignored, leaving the
     * screen without shake handling.
     */
    private void initShakeDetector() {
        try {
            shakeDetector = new ShakeDetector(this);
            shakeDetector.registerOnShakeListener(this);
            shakeDetector.start();
        } catch (Exception e) {

        }
    }

    /**
     * Each shake opens a confirmation dialog. OK either clears the form or restores it, based on
     * clearContent. The mode flips only when a cached draft exists, so without a cache every shake
     * is a clear.
     */
    @Override
    public void onShake() {

        // A shake while the dialog is showing does nothing.
        if (clearContentDialog == null || !clearContentDialog.isShowing()) {
            //摇动后可清除所有表单内容，再次摇动后恢复
            //目前只是可以清空，暂不保存，所以需要验证当前页是否有内容，无内容无需清空
            //如果首页有数据，则需要添加清除的对话框
            if (clearContent && StringUtils.isEmpty(contentCach)) {

                // With no cached draft, a clear is offered only if at least one field has a
                // non-empty value. For example, an all-blank form returns before any dialog.
                boolean hasInfo = false;

                // The false argument reads the current values; onCreateClick's
                // checkSfcInfoList(true) handles validation.
                ArrayList<WorkFlowRequest.workflowContentInfo> contentInfos = formView.getSfcInfoList(false);
                if (contentInfos != null && contentInfos.size() > 0) {
                    for (int i = 0; i < contentInfos.size(); i++) {
                        WorkFlowRequest.workflowContentInfo info = contentInfos.get(i);
                        if (!StringUtils.isEmpty(info.value)) {
                            hasInfo = true;
                            break;
                        }
                    }
                }

                // Nothing to clear, so no dialog is shown.
                if (!hasInfo) {
                    return;

                }
            }


            // message and listener depend on the current mode. Cancel passes a null listener, so
            // it only closes the dialog and changes no state.
            String message = "";

            DialogInterface.OnClickListener listener = null;

            // In clear mode, OK empties the form and hides the subtitle hint. The restore toast is
            // shown once, on the first confirmed clear with a cache.
            if (clearContent) {

                message = getString(R.string.clear_cached_warn);
                listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clears the form values through formView; the cached draft in storage is
                        // not touched here.
                        formView.cleanFormValue();

                        //清空页面后，隐藏右上角的尖角标志
                        subTitleTextView.setVisibility(View.GONE);

                        // firstShake turns false after the first confirmed clear, so the restore
                        // toast appears at most once per screen.
                        if (firstShake) {
                            //第一次摇动，且有缓存，显示恢复的提示
                            if (!StringUtils.isEmpty(contentCach)) {
                                Toast.makeText(CreateWorkFlowActivity.this, getString(R.string.restore_content), Toast.LENGTH_SHORT).show();
                            }
                            firstShake = false;
                        }
                        // Flipping to restore mode happens only with a cache, so the next shake
                        // offers a restore.
                        if (!StringUtils.isEmpty(contentCach)) {
                            clearContent = !clearContent;
                        }
                    }
                };

            } else {

                // Restore mode is reached only after a clear with a non-empty cache.
                message = getString(R.string.restore_cached_content);
                listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Puts back the form values through formView after a clear.
                        formView.restoreFormValue();
                        // Flips back to clear mode, so shakes go clear, restore, clear and so on
                        // while a cache exists.
                        if (!StringUtils.isEmpty(contentCach)) {
                            clearContent = !clearContent;
                        }
                    }
                };

            }

            // The dialog is rebuilt on each qualifying shake and stored in clearContentDialog so
            // that the guard above sees it.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.title_alert));
            builder.setMessage(message);
            builder.setPositiveButton(getString(R.string.msg_ok), listener);
            builder.setNegativeButton(getString(R.string.msg_cancel), null);
            clearContentDialog = builder.create();
            if (!clearContentDialog.isShowing()) {
                clearContentDialog.show();
            }

        }


    }

    /**
     * Forwards onResume to the form's location item, if the form has one.
     */
    @Override
    protected void onResume() {
        super.onResume();
        CreateLocationSelectItem locationSelectItem = formView.getLocationItem();
        if (null != locationSelectItem) {
            locationSelectItem.onResume();
        }
    }

    /**
     * Forwards onPause to the location item, if the form has one.
     */
    @Override
    protected void onPause() {
        super.onPause();
        CreateLocationSelectItem locationSelectItem = formView.getLocationItem();
        if (null != locationSelectItem) {
            locationSelectItem.onPause();
        }
    }

    /**
     * Releases the location item, unregisters from Tools and stops the shake detector.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();
        CreateLocationSelectItem locationSelectItem = formView.getLocationItem();
        if (null != locationSelectItem) {
            locationSelectItem.onDestroy();
        }
        Tools.removeActivity(this);
        // shakeDetector is null when initShakeDetector failed.
        if (shakeDetector != null) {
            try {
                shakeDetector.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Dismisses a dialog still showing when the activity is destroyed.
        if (clearContentDialog != null && clearContentDialog.isShowing()) {
            clearContentDialog.dismiss();
        }
    }


    /**
     * Finishes the screen when there is no module. Otherwise it builds the form, sets the title
     * and decides whether the attachment strip is shown.
     */
    private void loadAddPage(WorkFlowModule workFlowModule, Bundle saveInstance) {
        if (workFlowModule == null) {
            finish();
        } else {

            // The -1 argument is passed to initForm alongside the associated workflow id;
            // saveInstance lets the form restore its own state.
            boolean initOk = formView.initForm(workFlowModule.getCorpId(), workFlowModule.getId(), -1, associateWorkFlowId, saveInstance);

            // The title is set only when initForm reports success, and reads as msg_create, the
            // module title and msg_form joined.
            if (initOk) {
                //获取到的模版是FormView显示的模版
                String title = getString(R.string.msg_create) + workFlowModule.getTitle() + getString(R.string.msg_form);
                titleTextView.setText(title);
            }

            // The strip starts hidden. It becomes visible only for modules other than 1189 and
            // 1195 whose attachment permission is above 0.
            selectedImageContainer.setVisibility(View.GONE);
            //分享过来的文件显示在附件容器区域
            if (workFlowModule.getPower() != null) {
                if (workFlowModule.getId() == 1189L || workFlowModule.getId() == 1195L) {
                    selectedImageContainer.setVisibility(View.GONE);
                } else {
                    //根据模板权限添加logo
                    if (workFlowModule.getPower().getAttachment() > 0) {
                        selectedImageContainer.setVisibility(View.VISIBLE);
                        showAttachments();
                    }
                }
            }

        }

    }


    /**
     * Click handler that saves the draft before closing, the same way onBackPressed does.
     */
    public void onGoBackClick(View view) {
        //需要缓存内容
        saveCachedContent();
        finish();
    }


    /**
     * Validates the form and, on success, opens staff selection for recipients. The result returns
     * to onActivityResult with request code 0.
     */
    public void onCreateClick(View view) {
        try {
            List<WorkFlowRequest.workflowContentInfo> items = new ArrayList<>();
            // null means validation failed. A non-null value is the title from the form, and it
            // may be empty.
            String titleContent = formView.checkSfcInfoList(true);
            if (titleContent != null) {

                // An empty title falls back to the module's own title.
                if (StringUtils.isEmpty(titleContent)) {
                    titleContent = selectModule.getTitle();
                }
                createWorkFlowTitle = titleContent;

                Intent intent = new Intent();
                intent.setClass(this, StaffSearchActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("corp_extra", selectCorp);
                // search_type -4 and module_id tell StaffSearchActivity what to search;
                // need_roles_extra is added only when the module has a power object.
                bundle.putInt("search_type", -4);
                bundle.putInt("module_id", (int) selectModule.getId());
                if (selectModule.getPower() != null) {
                    bundle.putInt("need_roles_extra", selectModule.getPower().getDest());
                }
                intent.putExtras(bundle);
                startActivityForResult(intent, 0);

            } else {
                // The field named by getErrorKey is reported as empty in an alert.
                String errtext = formView.getErrorKey() + getString(R.string.msg_cannot_empty);

                Dialogs.textAlert(this, errtext, null).show();
            }
        } catch (Exception e) {
        }
    }


    /**
     * Dispatches returns from staff selection, the preview, the image picker, the image viewer and
     * photo capture, each by its request code and RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The staff-selection result opens the preview only when at least one staff id was
        // returned.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            // getStringArrayListExtra may return null for a result without this extra, and size()
            // is then called on it.
            ArrayList<String> selectedData = data.getStringArrayListExtra("selected_staff_ids");
            if (selectedData.size() > 0) {
                Intent intent = new Intent();
                intent.setClass(this, WorkFlowDetailActivity.class);
                Bundle newdata = new Bundle();
                ArrayList<WorkFlowRequest.workflowContentInfo> content_list;
                // The form contents are serialized with Gson as a LinkedList of
                // workflowContentInfo and passed as a JSON string.
                content_list = formView.getSfcInfoList(true);
                Type listType = new TypeToken<LinkedList<WorkFlowRequest.workflowContentInfo>>() {
                }.getType();
                Gson gson = ProviderFactory.getGson();
                String content = gson.toJson(content_list, listType);

                newdata.putStringArrayList("selectuid", selectedData);
                newdata.putString("create_workflow_content", content);
                newdata.putString("create_workflow_title", createWorkFlowTitle);
                newdata.putString("select_corpid", selectCorp.getCorpId());
                newdata.putLong("select_module_type", selectModule.getId());
                newdata.putLong("preorder_workflow_id", associateWorkFlowId);
                newdata.putLong("preorder_module_id", assocaiteModuleId);
                // The advertisement id is forwarded only for modules 1189 and 1195 and only when
                // it is not the empty default.
                if (selectModule.getId() == 1189L || selectModule.getId() == 1195L) {
                    if (!advId.equals("")) {
                        newdata.putString("advertisement_id", advId);
                    }
                }
                //获取选择的图片
                String[] selectedImages = getShowedImages(false);
                // getShowedImages(false) leaves out the add button and returns null when there are
                // no images, so the extra is then omitted.
                if (selectedImages != null && selectedImages.length > 0) {
                    newdata.putStringArray("create_workflow_images", selectedImages);
                }
                // create_preview marks the detail screen as a preview of an unsent workflow, and
                // the picker's origin and location flags travel with it.
                newdata.putBoolean("create_preview", true);
                newdata.putInt("SEND_ORIGIN_IMAGE", selectedOriginImage);
                newdata.putInt("SEND_IMAGE_LOCATION", selectedLoction);


                intent.putExtras(newdata);
                // When the preview returns RESULT_OK, the cached draft is deleted and this screen
                // finishes with RESULT_OK.
                startActivityForResult(intent, RC_WOKFLOW_CONFIRM);


            }
        }

        // After a confirmed send, the draft for this team and module is deleted and the result
        // goes back to the caller.
        if (requestCode == RC_WOKFLOW_CONFIRM && resultCode == RESULT_OK) {
            //将缓存的内容清空
            ContentCached contentCached = new ContentCached();
            contentCached.id = selectCorp.getCorpId();
            contentCached.type = (int) selectModule.getId();
            ContentCacheAO contentCachedAO = new ContentCacheAO(ProviderFactory.getConn());
            contentCachedAO.deleteContentCached(contentCached.id, contentCached.type);

            setResult(RESULT_OK);
            finish();
        }


        // Picker result: the new paths replace the trailing add button, the add button is
        // re-appended if room remains, the strip is redrawn, and SyncService is asked to send the
        // images.
        if (requestCode == RC_SELECT_ATTACHMENT_IMAGE && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            ArrayList<String> selectedImages = bundle.getStringArrayList("IMAGE_SELECT_EXTRA");
            // getInt returns 0 when the extra is absent.
            selectedOriginImage = bundle.getInt("IMAGE_ORIGIN_EXTRA");
            selectedLoction = bundle.getInt("SEND_ADDRESS_EXTRA");

            ArrayList<CustomGallery> tempGalleries = new ArrayList<>();
            if (selectedImages != null && selectedImages.size() > 0) {

                for (int i = 0; i < selectedImages.size(); i++) {
                    CustomGallery curGallery = new CustomGallery();
                    curGallery.sdcardPath = selectedImages.get(i);
                    tempGalleries.add(curGallery);
                }

                // Removes the add-button entry. This assumes the picker was opened from it, which
                // makes it the last element.
                images.remove(images.size() - 1);

                images.addAll(tempGalleries);

                // For example, 3 images plus 6 picked gives 9 entries, so no add button is added;
                // with 5 picked there are 8, so one is added.
                if (images.size() < 9) {
                    //添加按钮
                    insertAddAttachmentItem();
                }
                selectedImageContainer.addAllImages(getShowedImages(true));


                Bundle mBundle = new Bundle();
                mBundle.putStringArrayList("workflow_images_key", selectedImages);
                mBundle.putInt("IMAGE_ORIGIN_EXTRA", selectedOriginImage);
                mBundle.putInt("SEND_ADDRESS_EXTRA", selectedLoction);
                Intent intent = new Intent();
                intent.setClass(this, SyncService.class);
                intent.setAction("send_workflow_images");
                intent.putExtras(mBundle);
                // Starts SyncService with the send_workflow_images action, the newly picked paths
                // and the two flags.
                startService(intent);
            }

        }
        if (requestCode == RC_SHOW_SELECTED_ATTACHMENT_IMAGES && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String[] tempImages = bundle.getStringArray("extra_remain_images");

            ArrayList<CustomGallery> tempGalleries = new ArrayList<>();

            for (int i = 0; i < tempImages.length; i++) {
                CustomGallery curGallery = new CustomGallery();
                // Strips the prefix so the stored paths match the form used everywhere else in
                // images.
                curGallery.sdcardPath = tempImages[i].replace("file:///", "");
                if (!curGallery.sdcardPath.equals("-1")) {
                    tempGalleries.add(curGallery);
                }
            }
            // images is replaced wholesale, so any deletions in the viewer take effect here.
            images = tempGalleries;
            if (images.size() < 9) {
                //添加按钮
                insertAddAttachmentItem();
            }
            selectedImageContainer.addAllImages(getShowedImages(true));
        }
        // Camera result: photoPath takes the add button's place, and the add button returns if
        // fewer than 9 entries remain.
        if (requestCode == RC_REQUEST_TAKEPHOTO && resultCode == RESULT_OK) {
            CustomGallery curGallery = new CustomGallery();
            curGallery.sdcardPath = photoPath;
            images.remove(images.size() - 1);
            images.add(curGallery);
            if (images.size() < 9) {
                //添加按钮
                insertAddAttachmentItem();
            }
            selectedImageContainer.addAllImages(getShowedImages(true));
        }
    }

    /**
     * Closes the drawer if it is open. Otherwise it saves the draft and finishes.
     */
    @Override
    public void onBackPressed() {

        //判断是否打开了右边的抽屉
        if (mDrawerlayout.isDrawerOpen(rightDrawerView)) {
            mDrawerlayout.closeDrawer(rightDrawerView);

        } else {
            //保存当前文档内容，如果没有输入什么，不保存
            saveCachedContent();
            this.finish();
            super.onBackPressed();
        }
    }

    /**
     * 保存被缓存的内容
     */
    private void saveCachedContent() {
        // Keeps only the fields with non-empty values and stores them as the draft. When none have
        // a value, it deletes the cache loaded in onCreate.
        ArrayList<WorkFlowRequest.workflowContentInfo> contentInfos = formView.getSfcInfoList(false);
        boolean needSave = false;
        if (contentInfos != null && contentInfos.size() > 0) {

            for (int i = 0; i < contentInfos.size(); i++) {
                WorkFlowRequest.workflowContentInfo info = contentInfos.get(i);
                if (!StringUtils.isEmpty(info.value)) {
                    needSave = true;
                } else {
                    //去掉空缓存
                    contentInfos.remove(i);
                    // Steps the index back after remove(i) so the element that moved into slot i
                    // is checked next.
                    i--;
                }
            }
        }

        // Same (corp id, module id) key as the load in onCreate.
        ContentCached contentCached = new ContentCached();
        contentCached.id = selectCorp.getCorpId();
        contentCached.type = (int) selectModule.getId();

        ContentCacheAO contentCachedAO = new ContentCacheAO(ProviderFactory.getConn());
        // The delete runs only if a cache was loaded in onCreate; an empty form with no prior
        // cache writes nothing.
        if (!needSave) {
            //如果清空，并且有缓存，清除缓存
            if (!StringUtils.isEmpty(contentCach)) {
                contentCachedAO.deleteContentCached(contentCached.id, contentCached.type);
            }
        } else {
            Type listType = new TypeToken<LinkedList<WorkFlowRequest.workflowContentInfo>>() {
            }.getType();
            Gson gson = ProviderFactory.getGson();
            // Only the non-empty entries are serialized, since empty ones were removed above.
            String content = gson.toJson(contentInfos, listType);
            contentCached.content = content;
            contentCachedAO.saveContentCache(contentCached);
        }

    }

    /**
     * 获取准备展示的图片
     */
    private String[] getShowedImages(boolean showAdd) {
        String[] showedImages = null;
        if (images != null) {
            List<String> items = new ArrayList<>();
            for (CustomGallery galleryInfo : images) {
                if (galleryInfo.sdcardPath != null) {
                    if (!galleryInfo.sdcardPath.equals("-1")) {
                        items.add("file:///" + galleryInfo.sdcardPath);
                    } else {
                        if (showAdd) {
                            items.add(galleryInfo.sdcardPath);
                        }
                    }
                }
            }
            // Callers must handle null; onClickImage indexes into this array without a check.
            if (items.size() > 0) {
                showedImages = items.toArray(new String[items.size()]);
            }
        }
        return showedImages;
    }


    /**
     * 插入添加按钮，这个添加按钮总是在列表末尾，添加图片的时候要先去掉它
     */
    private void insertAddAttachmentItem() {
        // The "-1" path is the marker that getShowedImages and onClickImage treat as the add
        // button.
        CustomGallery gallery = new CustomGallery();
        gallery.sdcardPath = "-1";
        images.add(gallery);
    }


    /**
     * Merges shared files into images, appends the add button when there is room and draws the
     * strip. It is called from loadAddPage when attachments are permitted.
     */
    private void showAttachments() {
        //分享过来的文件显示在附件容器区域，先整理分享过来的图片数据
        organizeShareFiles();
        if (images == null) {
            images = new ArrayList<CustomGallery>();
        }
        // With 9 images from shared files the add button is left out, so no more images can be
        // picked.
        if (images.size() < 9) {
            //添加按钮
            insertAddAttachmentItem();
        }
        // true keeps the add button in the array given to the container.
        String[] items = getShowedImages(true);

        selectedImageContainer.addAllImages(items);

    }


    /**
     * index refers to the array from getShowedImages(true), the same one given to the container.
     * The add button opens the picker, and any other entry opens the viewer.
     */
    @Override
    public void onClickImage(int index) {

        // Rebuilt from images on each click, so it matches the strip as last drawn.
        String[] items = getShowedImages(true);
        String selectedPath = items[index];
        // The "-1" entry is the add button.
        if (selectedPath.equals("-1")) {
            onShowLogoPage();
        } else {
            String fileType = selectedPath.substring(selectedPath.lastIndexOf(".") + 1, selectedPath.length()).toLowerCase();

            //将不要的剔掉
            int itemCount = items.length;
            // The add button is the last entry when present and is trimmed off. Indexes of real
            // images are unchanged, so index still points at the clicked one.
            if (items[itemCount - 1].equals("-1")) {
                itemCount = itemCount - 1;
            }
            String[] tempItems = new String[itemCount];

            for (int i = 0; i <= itemCount - 1; i++) {
                tempItems[i] = items[i];
            }
            items = tempItems;

            // The viewer gets the real images with a delete button enabled; its result is handled
            // under RC_SHOW_SELECTED_ATTACHMENT_IMAGES.
            Intent intent = new Intent(this, ShowOriginalImageViewActivity.class);
            Bundle mbundle = new Bundle();
            mbundle.putStringArray("image_array_extra", items);
            mbundle.putBoolean("extra_show_delete_button", true);
            mbundle.putInt("current_click_image", index);
            mbundle.putString("current_corp_id", selectCorp.getCorpId());
            intent.putExtras(mbundle);
            startActivityForResult(intent, RC_SHOW_SELECTED_ATTACHMENT_IMAGES);

        }

    }


    /**
     * 启动多选图片界面
     *
     * @param type 1：只显示摄像头 2：只显示相册 3：显示全部
     */
    private void startSelectImageFromAlbum(int type) {
        // The picker's mode comes from type, and the picker returns to onActivityResult under
        // RC_SELECT_ATTACHMENT_IMAGE.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        intent.setClass(this, MultiImagePickerActivity.class);
        bundle.putInt("PICKER_TYPE_EXTRA", type);
        // images includes the add button here, so the limit is 9 minus the number of real images.
        // For example, 4 images plus the add button give 10 - 5 = 5.
        bundle.putInt("PICKER_MAX_IMAGE_EXTRA", 10 - images.size());
        bundle.putInt("SEND_ORIGIN_EXTRA", 1);

        intent.putExtras(bundle);
        startActivityForResult(intent, RC_SELECT_ATTACHMENT_IMAGE);
    }

    /**
     * Set by onShowLogoPage from the attachment permission bits and reset on each call.
     */
    boolean showalbum = false;
    /**
     * Set with showalbum from the same permission value.
     */
    boolean showcamera = false;

    /**
     * 根据模板的附件权限打开相册、相机或两者
     */
    private void onShowLogoPage() {
        // Both flags are reset so that a module without a given bit does not inherit it from an
        // earlier call.
        showalbum = false;
        showcamera = false;

        // Without a power object, clicking the add button does nothing.
        if (selectModule.getPower() != null) {
            SyncWorkFlowModule.ModulePower power = selectModule.getPower();
            int pwer = power.getAttachment();
            // Bit 1 allows the album. For example, a value of 3 sets both flags and opens picker
            // type 3, and 2 sets only camera and opens type 1.
            if ((pwer & 1) == 1) {
                //表示有附件权限
                showalbum = true;
            }
            // Bit 2 allows the camera.
            if ((pwer & 2) == 2) {
                //表示有附件权限
                showcamera = true;
            }
            // A value with neither bit set opens nothing.
            if (showalbum && showcamera) {
                startSelectImageFromAlbum(3);
            } else if (showalbum) {
                startSelectImageFromAlbum(2);
            } else if (showcamera) {
                startSelectImageFromAlbum(1);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    /**
     * Adds one action-bar item that is always shown; clicking it toggles the history drawer.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuItem item = menu.add("history");
        item.setIcon(R.drawable.ic_workflow_his);

        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                openRightLayout();
                // Returns false after toggling the drawer.
                return false;
            }
        });
        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

    }

    /**
     * Called by the system when the device configuration changes while your
     * activity is running.  Note that this will only be called if
     * you have selected configurations you would like to handle with the
     * {@link android.R.attr#configChanges} attribute in your manifest.  If
     * any configuration change occurs that is not selected to be reported
     * by that attribute, then instead of reporting it the system will stop
     * and restart the activity (to have it launched with the new
     * configuration).
     * <p/>
     * <p>At the time that this function has been called, your Resources
     * object will have been updated to return resource values matching the
     * new configuration.
     *
     * @param newConfig The new device configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Forwards the change to the drawer toggle created in initDrawer.
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * 打开右边的抽屉
     */
    public void openRightLayout() {
        // Toggles the drawer; the menu item and this method share the same open and close
        // behaviour.
        if (mDrawerlayout.isDrawerOpen(rightDrawerView)) {
            mDrawerlayout.closeDrawer(rightDrawerView);
        } else {

            // Hides the soft keyboard before opening, so it does not cover the drawer.
            View view = this.getWindow().peekDecorView();
            if (view != null) {
                InputMethodManager inputmanger = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
                inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            mDrawerlayout.openDrawer(rightDrawerView);
        }
    }

    /**
     * Hands QiWei.CustomQiWeiWebUrl to QivSchemaUtils.parse with this activity as context.
     */
    public void onMoreClicked(View v) {
        QivSchemaUtils qivSchemaUtils = new QivSchemaUtils();
        qivSchemaUtils.parse(this, QiWei.CustomQiWeiWebUrl);
    }

    /**
     * Forwards each drawer event to mDrawerToggle, so the toggle must be built in initDrawer
     * before these events arrive.
     */
    private class MyDrawerListener implements DrawerLayout.DrawerListener {

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            mDrawerToggle.onDrawerSlide(drawerView, slideOffset);
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            mDrawerToggle.onDrawerOpened(drawerView);
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            mDrawerToggle.onDrawerClosed(drawerView);
        }

        @Override
        public void onDrawerStateChanged(int newState) {
            mDrawerToggle.onDrawerStateChanged(newState);
        }

    }
}
