/*
 * Lets the user fill in and send one work log entry for a module that is read from the local
 * database by the id in the launching intent. loadWorkFlowItemContainer turns the module's form
 * into one row view per field, indexed by key in KeyToView, and wires computed fields so that
 * keyValueChange recomputes them when a row they read changes. Images are held in images with a
 * trailing "-1" add tile, picked and reviewed through two other activities, and uploaded by
 * ImageSender on a background thread. startSendWorkLog validates through formatWorkLogKeyValues,
 * then either uploads first or saves at once. The activity registers on EventBus only while a
 * request is pending, and a successful save (type 78) returns the new id with RESULT_OK.
 */
package com.minevex.qiwei.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amap.api.services.core.PoiItem;
import com.minevex.multiimagepicker.MultiImagePickerActivity;
import com.minevex.multiimagepicker.PhotoUpload;
import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.R;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.adapter.models.CustomGallery;
import com.minevex.qiwei.adapter.models.WorkFlowContextItem;
import com.minevex.qiwei.adapter.models.WorkFlowItem;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.DynamicPanelsAO;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.database.dynamicpanels.LocationCache;
import com.minevex.qiwei.database.dynamicpanels.WorkLogModule;
import com.minevex.qiwei.http.models.CheckSuminfo;
import com.minevex.qiwei.http.models.GetFormRemoteRequest;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.models.SaveWorkLogRequest;
import com.minevex.qiwei.http.models.WorkFlowRequest;
import com.minevex.qiwei.http.requests.GetFormRemoteHttpRequest;
import com.minevex.qiwei.http.requests.SaveWorkLogHttpRequest;
import com.minevex.qiwei.notification.HttpEvent;
import com.minevex.qiwei.utils.Dialogs;
import com.minevex.qiwei.utils.FilesUploader;
import com.minevex.qiwei.utils.MyDateUtils;
import com.minevex.qiwei.utils.StringUtils;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.CreateLocationSelectItem;
import com.minevex.qiwei.widget.CreateMonthLogDateSelectItem;
import com.minevex.qiwei.widget.CreateWorkFlowItem;
import com.minevex.qiwei.widget.CreateWorkLogDateSelectItem;
import com.minevex.qiwei.widget.CreateWorkLogWeekSelectItem;
import com.minevex.qiwei.widget.CreateWorkflowDaysSelectItem;
import com.minevex.qiwei.widget.CreateWorkflowItemBase;
import com.minevex.qiwei.widget.CreateWorkflowMultiChoiceItem;
import com.minevex.qiwei.widget.CreateWorkflowTypeSelectItem;
import com.minevex.qiwei.widget.SelectedImageContainer;
import com.minevex.qiwei.widget.SelectedImageItem;
import com.minevex.qiwei.widget.TextAwesome;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

/**
 * 日志填写界面
 */
public class CreateWorkLogActivity extends BaseActivity implements SelectedImageItem.SelectdImageClickListener,
        CreateWorkflowItemBase.MonitorUpdate, CreateWorkflowItemBase.GetRemoteUrlListener, CreateLocationSelectItem.SendStateChangListener {
    /**
     * Keys shared by the launching intent and the result. The module and panel ids are read in
     * onCreate, and all four are written into the result after a successful save.
     */
    public static final String WORK_LOG_MODULE_ID_EXTRA = "WORK_LOG_MODULE_ID_EXTRA";
    public static final String CREATED_PANEL_DATA_ID_EXTRA = "CREATED_PANEL_DATA_ID_EXTRA";
    public static final String WORK_LOG_PANEL_ID_EXTRA = "WORK_LOG_PANEL_ID_EXTRA";
    public static final String WORK_LOG_CORP_ID_EXTRA = "WORK_LOG_CORP_ID_EXTRA";
    /**
     * The view fields are filled by ButterKnife.bind in onCreate and cleared by the view binder's
     * unbind.
     */
    @Bind(R.id.titleTextView)
    TextView titleTextView;
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.workflow_item_container)
    LinearLayout workflowItemContainer;
    @Bind(R.id.selectedImageContainer)
    SelectedImageContainer selectedImageContainer;
    @Bind(R.id.create_workflow_btn)
    Button createWorkLogButton;
    @Bind(R.id.histroyTextAwe)
    TextAwesome histroyTextAwe;
    @Bind(R.id.subTitleTextView)
    TextView subTitleTextView;
    /**
     * Request codes that onActivityResult uses to tell the picker's answer apart from the image
     * viewer's answer.
     */
    public static final int RC_SELECT_ATTACHMENT_IMAGE = 1002;
    public static final int RC_SHOW_SELECTED_ATTACHMENT_IMAGES = 1003;
    /**
     * The module's form fields in display order. When the module has no form this stays null and
     * no rows are built.
     */
    private List<WorkFlowItem.ItemKeyValue> KeyValue_items = null;
    /**
     * Maps a form key to its row view. It is used for remote values, computed fields and remote
     * responses. If a key repeats, only the last row stays in the map.
     */
    private Map<String, View> KeyToView = new HashMap<String, View>();
    /**
     * For each source row, the keys of computed (type "9") fields that read it. keyValueChange
     * walks this list when the row reports a change.
     */
    private Map<View, ArrayList<String>> ViewToNeedUpdateKey = new HashMap<View, ArrayList<String>>();
    /**
     * Maps a computed field's key to its expression and the keys it reads.
     */
    private Map<String, ExpressionAndKeys> KeyToExpressionAndNeedKeys = new HashMap<String, ExpressionAndKeys>();
    /**
     * Chosen images as local paths. A "-1" entry acts as the add tile; it is kept last and is
     * present only while there are fewer than nine entries. The list is null until showAttachments
     * first runs.
     */
    private ArrayList<CustomGallery> images;
    private ProgressDialog saveWorkLogDialog;
    private ProgressDialog processImageDialog;
    private int selectedOriginImage = -1; //-1:未选择 0：不发原图 1：发原图
    private int selectedLoction = -1;//-1:未选择 0：不位置 1：发位置
    private boolean sendButtonState = true;//true：发送  false：不能发送
    private long moduleId;
    private long panelId;
    private Context mContext;
    private CreateLocationSelectItem locationSelectItem;
    /**
     * Filled by ImageSender with the uploaded URLs and the matching attachment records that are
     * sent with the log.
     */
    List<String> workLogImages = new ArrayList<String>();
    ArrayList<WorkFlowRequest.ReceivedAttachmentInfo> workLogImagesInfos = new ArrayList<WorkFlowRequest.ReceivedAttachmentInfo>();

    private WorkLogModule module;
    /**
     * The row whose remote values were asked for last.
     */
    private CreateWorkflowItemBase remoteRequestItem;
    /**
     * The period of the log. Both start as today's bounds, and formatWorkLogKeyValues replaces
     * them from the row whose key equals the module's timestamp key. They are sent with the save
     * and passed to the history screen.
     */
    private long workLogStartTimestamp;
    private long workLogEndTimestamp;
    /**
     * Number of images that ended without an uploaded record; set in onPostExecute.
     */
    private int errorImgLoadCount = 0;
    /**
     * Number of real images at send time, used as the baseline for errorImgLoadCount.
     */
    private int prepareSendingImageSize = 0;
    /**
     * Upload cache keyed by local path. It is never cleared here, so sending again after a partial
     * failure uploads only the images that have no record yet. Because it is a TreeMap,
     * attachments come out in path order rather than in selection order.
     */
    private TreeMap<String, WorkFlowRequest.ReceivedAttachmentInfo> prepareSendImages = new TreeMap<>();
    /**
     * Form rows as key/value/type entries for the save request. formatWorkLogKeyValues rebuilds it
     * and leaves it empty when validation fails.
     */
    private ArrayList<WorkFlowRequest.workflowContentInfo> workLogKeyValues = new ArrayList<WorkFlowRequest.workflowContentInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_work_log);
        mContext = this;
        // Defaults to today. A date, week or month row may replace these values when the form is
        // formatted.
        workLogStartTimestamp = MyDateUtils.getTodayStartTimestamp();
        workLogEndTimestamp = MyDateUtils.getTodayEndTimestamp();
        // Selects one of BaseActivity's event bus modes. This activity registers itself by hand in
        // startSaveWorkLog and onGetRemoteUrlClickListener.
        keepEventBusType = KEEP_EVENT_BUS_TYPE_WHEN_NEED;
        // Must run after setContentView so the bound views exist, and before initToolBar and
        // loadAddPage, which use them.
        ButterKnife.bind(this);
        Bundle data = getIntent().getExtras();
        // Without extras there is no module id to load, so the screen is closed.
        if (data != null) {
            moduleId = data.getLong(WORK_LOG_MODULE_ID_EXTRA);
            panelId = data.getLong(WORK_LOG_PANEL_ID_EXTRA);
        } else {
            this.finish();
        }

        initToolBar();
        DynamicPanelsAO dynamicPanelsAO = new DynamicPanelsAO(ProviderFactory.getConn());
        module = dynamicPanelsAO.getWorkLogModuleById(moduleId);
        // An unknown module id also closes the screen, before any row is built.
        if (module == null) {
            this.finish();
        } else {
            titleTextView.setText(getString(R.string.msg_create) + module.getTitle());
            //公司简称
            ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
            Corp corp = contactAO.getSingleCorp(module.getCorpId());
            // The corp's short name is shown only when the corp is found in the local contacts.
            if (null != corp) {
                subTitleTextView.setText(corp.getShortName());
            }

            // Taps on image tiles come back through onClickImage.
            selectedImageContainer.setClickListener(this);
            // The saved state is passed on so the location row can restore itself.
            initInputViews(savedInstanceState);
        }
    }

    @Override
    protected void onResume() {
        // These lifecycle callbacks forward to the location row, which exists only when the form
        // has a type "13" field. With several such fields, only the last one built is forwarded.
        if (locationSelectItem != null) {
            locationSelectItem.onResume();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (locationSelectItem != null) {
            locationSelectItem.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (locationSelectItem != null) {
            locationSelectItem.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (locationSelectItem != null) {
            // The location row's state goes into the same bundle that onCreate later hands to its
            // constructor.
            locationSelectItem.saveInstanceState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Returns RESULT_CANCELED with an empty intent. The toolbar's up arrow takes this same
        // path.
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    private void initToolBar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The title is drawn by titleTextView, so the bar's own title is hidden.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Opens the sent-log history for this panel, corp and current user. It is limited to the
        // current start and end timestamps, which are today's bounds until a send has formatted
        // the form.
        histroyTextAwe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegProvider regProvider = ProviderFactory.getRegProvider();
                String myId = regProvider.getString("uid");
                Intent intent = new Intent(mContext, WorkLogSentActivity.class);
                Bundle data = new Bundle();
                data.putLong("QUERY_PANEL_ID_EXTRA", panelId);
                data.putString("QUERY_MODULE_MODULE_CORP_ID", module.getCorpId());
                data.putString("QUERY_STAFF_ID_EXTRA", myId);
                data.putLong("QUERY_START_TIMESTAMP_EXTRA", workLogStartTimestamp);
                data.putLong("QUERY_END_TIMESTAMPEXTRA", workLogEndTimestamp);
                intent.putExtras(data);
                startActivity(intent);
            }
        });
    }


    private void initInputViews(Bundle saveInstance) {
        loadAddPage(saveInstance);
    }

    private void loadAddPage(Bundle saveInstance) {
        if (module == null) {
            this.finish();
        } else {
            // An attachment limit of zero hides the image strip and its divider. showAttachments
            // still builds the image list either way.
            if (module.getAttachment() > 0) {
                selectedImageContainer.setVisibility(View.VISIBLE);
                findViewById(R.id.selectedImageDivider).setVisibility(View.VISIBLE);
            } else {
                selectedImageContainer.setVisibility(View.GONE);
                findViewById(R.id.selectedImageDivider).setVisibility(View.GONE);
            }
            KeyValue_items = module.getForm();
            if (KeyValue_items != null) {
                loadWorkFlowItemContainer(saveInstance);
            }
            showAttachments();
        }
    }


    /**
     * Every needed key's row must hold content, or an alert names the key and nothing is sent. The
     * requesting row blinks until the answer (type 88) reaches preProcessHttpResult.
     */
    @Override
    public void onGetRemoteUrlClickListener(LinkedList<String> needKeys, String remoteUrl, View requestView) {
        GetFormRemoteRequest request = new GetFormRemoteRequest();
        request.setToken(ProviderFactory.getRegProvider().getString("token"));
        request.setCorpId(module.getCorpId());
        request.setModuleId(module.getModuleId());
        LinkedList<WorkFlowContextItem> remoteNeedKeys = new LinkedList<WorkFlowContextItem>();
        // A needed key with no row is skipped. A key whose row is empty aborts at the first such
        // key, before any request is sent or any progress indicator is shown.
        if (needKeys != null) {
            for (String key : needKeys) {
                CreateWorkflowItemBase itemBase = (CreateWorkflowItemBase) KeyToView.get(key);
                if (itemBase == null) {
                    continue;
                }
                if (StringUtils.isEmpty(itemBase.getContent())) {
                    Dialogs.textAlert(this, key + getString(R.string.msg_cannot_empty), null).show();
                    return;
                }
                WorkFlowContextItem item = new WorkFlowContextItem();
                item.setKey(key);
                item.setValue(itemBase.getContent());
                remoteNeedKeys.add(item);
            }
        }
        // The form is attached only when at least one value was collected.
        if (remoteNeedKeys.size() > 0) request.setForm(remoteNeedKeys);
        // Kept so preProcessHttpResult can stop this row's indicator when the answer arrives. A
        // later request replaces it.
        remoteRequestItem = (CreateWorkflowItemBase) requestView;
        remoteRequestItem.setRemoteProgreebarShow(true);
        // A work log module has no baseUrl of its own: a relative remote URL is taken under QiWei.BaseUrl.
        String tUrl = remoteUrl.startsWith("http://") || remoteUrl.startsWith("HTTP://") || remoteUrl.startsWith("https://")
                ? remoteUrl : QiWei.BaseUrl + remoteUrl;
        // A pending save may already have registered the activity, so it registers only when not
        // yet registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        new GetFormRemoteHttpRequest(null, this).startGetFormRemote(request, tUrl);
    }

    /**
     * Builds the rows in form order, then links computed fields to the rows they read.
     */
    private void loadWorkFlowItemContainer(Bundle saveInstance) {
        if (KeyValue_items != null && KeyValue_items.size() != 0) {
            for (int i = 0; i < KeyValue_items.size(); i++) {
                // The type string picks the row class. Any type not listed here, computed type "9"
                // included, becomes a plain CreateWorkFlowItem.
                if (KeyValue_items.get(i).getType().equals("10")) {
                    CreateWorkLogDateSelectItem dateSelectItem = new CreateWorkLogDateSelectItem(this, KeyValue_items.get(i), this);
                    workflowItemContainer.addView(dateSelectItem);
                    KeyToView.put(KeyValue_items.get(i).getKey(), dateSelectItem);
                } else if (KeyValue_items.get(i).getType().equals("11")) {
                    CreateWorkLogWeekSelectItem dateSelectItem = new CreateWorkLogWeekSelectItem(this, KeyValue_items.get(i), this);
                    workflowItemContainer.addView(dateSelectItem);
                    KeyToView.put(KeyValue_items.get(i).getKey(), dateSelectItem);
                } else if (KeyValue_items.get(i).getType().equals("12")) {
                    CreateMonthLogDateSelectItem dateSelectItem = new CreateMonthLogDateSelectItem(this, KeyValue_items.get(i), this);
                    workflowItemContainer.addView(dateSelectItem);
                    KeyToView.put(KeyValue_items.get(i).getKey(), dateSelectItem);
                } else if (KeyValue_items.get(i).getType().equals("13")) {
                    // The location row also receives the saved state. It reports send-button
                    // changes through sendStateChangListener, which this activity implements as
                    // changeSendState.
                    locationSelectItem = new CreateLocationSelectItem(this, KeyValue_items.get(i), this, saveInstance, this);
                    locationSelectItem.sendStateChangListener = this;
                    workflowItemContainer.addView(locationSelectItem);
                    KeyToView.put(KeyValue_items.get(i).getKey(), locationSelectItem);
                } else if (KeyValue_items.get(i).getType().equals("7")) {
                    CreateWorkflowDaysSelectItem daysSelectItem = new CreateWorkflowDaysSelectItem(this, KeyValue_items.get(i), this);
                    workflowItemContainer.addView(daysSelectItem);
                    KeyToView.put(KeyValue_items.get(i).getKey(), daysSelectItem);
                } else if (KeyValue_items.get(i).getType().equals("6")) {
                    CreateWorkflowTypeSelectItem typeSelectItem = new CreateWorkflowTypeSelectItem(this, KeyValue_items.get(i), this);
                    workflowItemContainer.addView(typeSelectItem);
                    KeyToView.put(KeyValue_items.get(i).getKey(), typeSelectItem);

                } else if (KeyValue_items.get(i).getType().equals("3")) {
                    CreateWorkflowMultiChoiceItem multiChoiceItem = new CreateWorkflowMultiChoiceItem(this, KeyValue_items.get(i), this);
                    workflowItemContainer.addView(multiChoiceItem);
                    KeyToView.put(KeyValue_items.get(i).getKey(), multiChoiceItem);
                } else {
                    CreateWorkFlowItem createWorkFlowItem = new CreateWorkFlowItem(this, KeyValue_items.get(i), this);
                    workflowItemContainer.addView(createWorkFlowItem);
                    KeyToView.put(KeyValue_items.get(i).getKey(), createWorkFlowItem);
                }

            }
            // This second pass runs after all rows exist, so a computed field may read keys that
            // come after it in the form.
            for (WorkFlowItem.ItemKeyValue itemkey : KeyValue_items) {
                // Example: a type "9" field T with keys [A, B] adds T to the lists of rows A and
                // B, and records T's expression and keys.
                if (itemkey.getType().equals("9") && itemkey.getKeys() != null) {
                    for (String needKey : itemkey.getKeys()) {
                        View keyview = KeyToView.get(needKey);
                        ArrayList<String> needUpdateKeys = ViewToNeedUpdateKey.get(keyview);
                        if (needUpdateKeys == null) {
                            needUpdateKeys = new ArrayList<String>();
                        }
                        needUpdateKeys.add(itemkey.getKey());
                        ViewToNeedUpdateKey.put(keyview, needUpdateKeys);
                    }
                    ExpressionAndKeys expressionAndKeys = new ExpressionAndKeys();
                    expressionAndKeys.expression = itemkey.getCompute();
                    expressionAndKeys.keys = itemkey.getKeys();
                    KeyToExpressionAndNeedKeys.put(itemkey.getKey(), expressionAndKeys);
                }

            }
            // Only rows that some computed field reads get the change listener. Plain text rows
            // also need their text watcher attached so that typing triggers keyValueChange.
            for (View view : ViewToNeedUpdateKey.keySet()) {
                CreateWorkflowItemBase baseView = (CreateWorkflowItemBase) view;
                baseView.setMonitorUpdateListener(this);
                if (view instanceof CreateWorkFlowItem) {
                    ((CreateWorkFlowItem) view).EditTextAddTextWatcher();
                }
            }
        }
    }

    @Override
    public void keyValueChange(String key) {
        // Example: T reads A and B. A change in A evaluates T's expression with the current
        // contents of A and B, an empty content counting as "0", and writes the result into T's
        // row.
        View curview = KeyToView.get(key);
        ArrayList<String> needUpdateKeys = ViewToNeedUpdateKey.get(curview);
        if (needUpdateKeys != null && needUpdateKeys.size() > 0) {
            for (String needUpdateKey : needUpdateKeys) {
                ExpressionAndKeys expressionAndKeys = KeyToExpressionAndNeedKeys.get(needUpdateKey);
                Map<String, String> keyValueMap = new HashMap<String, String>();
                for (String needKey : expressionAndKeys.keys) {
                    View view = KeyToView.get(needKey);
                    String value = ((CreateWorkflowItemBase) view).getContent();
                    if (value == null || value.trim().length() == 0)
                        value = new String("0");
                    keyValueMap.put(needKey, value);
                }
                double expressionvalue = Tools.getExpressionValue(expressionAndKeys.expression, keyValueMap);
                View view = KeyToView.get(needUpdateKey);
                //保留小数点后两位
                BigDecimal bd = new BigDecimal(expressionvalue);
                // Rounds half up to two decimal places. A result of 3.5 is shown as "3.50", and
                // 1.0/3 as "0.33".
                bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
                ((CreateWorkflowItemBase) view).setDefaultValue(bd.toString());

            }
        }
    }

    private void insertAddAttachmentItem() {
        // Appends the "-1" entry, which getShowedImages turns into the add tile.
        CustomGallery gallery = new CustomGallery();
        gallery.sdcardPath = "-1";
        images.add(gallery);
    }

    private void showAttachments() {
        // Only the first call creates the list together with its add tile.
        if (images == null) {
            images = new ArrayList<CustomGallery>();
            insertAddAttachmentItem();
        }
        String[] items = getShowedImages(true);
        selectedImageContainer.addAllImages(items);
    }

    private String[] getShowedImages(boolean showAddButton) {
        List<String> items = new ArrayList<String>();
        for (CustomGallery galleryInfo : images) {
            if (galleryInfo.sdcardPath != null) {
                if (!galleryInfo.sdcardPath.equals("-1")) {
                    items.add("file:///" + galleryInfo.sdcardPath);
                } else {
                    if (showAddButton) {
                        items.add(galleryInfo.sdcardPath);
                    }
                }
            }
        }
        return items.size() > 0 ? items.toArray(new String[items.size()]) : new String[]{};
    }

    @Override
    public void onClickImage(int index) {
        String[] items = getShowedImages(true);
        // The add tile is last, so in this branch items.length - 1 is the number of images already
        // chosen.
        if (items[index].equals("-1")) {
            // Example: with a limit of 3 and two images there are three items, and 3 > 2 opens the
            // picker. With three images there are four items, 3 > 3 fails, and the toast reports
            // the limit.
            if (module.getAttachment() > items.length - 1) {
                startSelectImageFromAlbum();
            } else {
                Toast.makeText(this, "已经选择" + module.getAttachment() + "张图片", Toast.LENGTH_LONG).show();
            }
        } else {

            // The viewer gets only real images. Because the add tile is last, dropping it leaves
            // index pointing at the same image.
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
            data.putString("current_corp_id", module.getCorpId());
            intent.putExtras(data);
            // The viewer answers with the images left after deletions, which onActivityResult
            // turns back into the list.
            startActivityForResult(intent, RC_SHOW_SELECTED_ATTACHMENT_IMAGES);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker returns the chosen paths plus the original-image and location choices, which
        // ImageSender then applies to every upload.
        if (requestCode == RC_SELECT_ATTACHMENT_IMAGE && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            ArrayList<String> selectedImages = bundle.getStringArrayList("IMAGE_SELECT_EXTRA");
            selectedOriginImage = bundle.getInt("IMAGE_ORIGIN_EXTRA");
            selectedLoction = bundle.getInt("SEND_ADDRESS_EXTRA");
            ArrayList<CustomGallery> tempGalleries = new ArrayList<CustomGallery>();
            if (selectedImages != null && selectedImages.size() > 0) {
                for (int i = 0; i < selectedImages.size(); i++) {
                    CustomGallery gallery = new CustomGallery();
                    gallery.sdcardPath = selectedImages.get(i);
                    tempGalleries.add(gallery);
                }
                // Drops the add tile before appending, then puts it back only while there are
                // fewer than nine entries. Example: seven images plus a tile, plus two new picks,
                // gives nine entries and no tile.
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
    }

    private void startSelectImageFromAlbum() {
        Intent intent = new Intent();
        Bundle data = new Bundle();
        intent.setClass(this, MultiImagePickerActivity.class);
        data.putInt("PICKER_TYPE_EXTRA", 3);
        // images still holds the add tile, so the +1 cancels it out. With a limit of 5 and two
        // images chosen (three entries), the picker may take 5 - 3 + 1 = 3 more.
        data.putInt("PICKER_MAX_IMAGE_EXTRA", module.getAttachment() - images.size() + 1);
        data.putInt("SEND_ORIGIN_EXTRA", 1);
        intent.putExtras(data);
        startActivityForResult(intent, RC_SELECT_ATTACHMENT_IMAGE);
    }

    @OnClick(R.id.create_workflow_btn)
    public void startSendWorkLog() {
        // sendButtonState is false while the location row has disabled sending through
        // changeSendState. Taps are then ignored.
        if (sendButtonState) {
            // Only real images count against the module's limit. Going over it shows the formatted
            // limit and sends nothing.
            String[] selectImages = getShowedImages(false);
            if (selectImages != null && selectImages.length > module.getAttachment()) {
                String mStr = getString(R.string.msg_circle_multimedia_over_load);
                String overAlert = String.format(mStr, module.getAttachment());
                Dialogs.textAlert(this, overAlert, null).show();
            } else {
                // An empty result means the form has no rows, a required row was empty, or a days
                // row was not positive. formatWorkLogKeyValues clears the list on any such row.
                formatWorkLogKeyValues();
                if (workLogKeyValues.size() == 0) {
                    Dialogs.textAlert(this, getString(R.string.msg_cannot_empty), null).show();
                } else {
                    if (locationSelectItem != null) {
                        PoiItem curItem = locationSelectItem.getFocusItem();
                        // The focused place is stored in the local location cache, with a count of
                        // 1 and the current time, before sending.
                        if (null != curItem) {
                            DynamicPanelsAO dynamicPanelsAO = new DynamicPanelsAO(ProviderFactory.getConn());
                            LocationCache locationCache = new LocationCache();
                            locationCache.setUid(curItem.getPoiId());
                            locationCache.setTitle(curItem.getTitle());
                            locationCache.setAddress(curItem.getSnippet());
                            locationCache.setCount(1);
                            locationCache.setLatitude(curItem.getLatLonPoint().getLatitude() + "");
                            locationCache.setLongitude(curItem.getLatLonPoint().getLongitude() + "");
                            locationCache.setTimestamp(System.currentTimeMillis());
                            dynamicPanelsAO.saveLocationCache(locationCache);
                        }
                    }
                    // Created here so that preProcessHttpResult and processHttpSuccess can dismiss
                    // it. When there are images it is built but not shown, and the image dialog
                    // shows instead.
                    createSaveWorkLogDialog();
                    if (selectImages != null && selectImages.length > 0) {
                        createProcessImageDialog();
                        processImageDialog.show();
                        // counted against the uploaded ones when the sender is done
                        prepareSendingImageSize = selectImages.length;
                        // The upload runs off the main thread, and its onPostExecute decides
                        // whether to save.
                        CreateWorkLogActivity.ImageSender imageSender = new CreateWorkLogActivity.ImageSender();
                        imageSender.execute();
                    } else {
                        saveWorkLogDialog.show();
                        startSaveWorkLog();
                    }
                }

            }
        }

    }

    public void setSendButtonState(boolean state) {
        // Stores the flag that startSendWorkLog checks and swaps the button background to match.
        // The button stays clickable either way.
        sendButtonState = state;
        if (sendButtonState) {
            createWorkLogButton.setBackgroundResource(R.drawable.bg_login_btn);
        } else {
            createWorkLogButton.setBackgroundResource(R.drawable.bg_join_btn_disable);
        }
    }

    private void createSaveWorkLogDialog() {
        saveWorkLogDialog = new ProgressDialog(this);
        saveWorkLogDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so the user waits for the HTTP result, which dismisses it.
        saveWorkLogDialog.setCancelable(false);
        saveWorkLogDialog.setMessage(getString(R.string.worklog_saving) + module.getTitle());
    }


    private void createProcessImageDialog() {
        processImageDialog = new ProgressDialog(this);
        processImageDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Cancelable by the user. ImageSender's onPostExecute dismisses it and clears the field.
        processImageDialog.setCancelable(true);
        processImageDialog.setMessage(getString(R.string.msg_processing_image));
    }

    private void showImageErrorDialog() {
        // Reports how many images failed; it is shown when some, but not all, uploads failed. Any
        // exception while building the dialog is only logged.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.title_alert));
            builder.setMessage((errorImgLoadCount) + "张图片发送失败，是否继续?");
            builder.setPositiveButton(getString(R.string.msg_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }
            );
            builder.setNegativeButton(getString(R.string.msg_cancel), null);
            AlertDialog dialog = builder.create();
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startSaveWorkLog() {
        // Registers before sending so that the response event reaches this activity.
        // preProcessHttpResult undoes the registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        RegProvider regProvider = ProviderFactory.getRegProvider();
        SaveWorkLogRequest request = new SaveWorkLogRequest();
        request.setToken(regProvider.getString("token"));
        request.setModuleId(moduleId);
        request.setPanelId(panelId);
        request.setCorpId(module.getCorpId());
        // The timestamps as left by the last formatWorkLogKeyValues call, or today's bounds.
        request.setPanelDataStartTimestamp(workLogStartTimestamp);
        request.setPanelDataEndTimestamp(workLogEndTimestamp);
        SaveWorkLogRequest.WorkLogInfo content = new SaveWorkLogRequest.WorkLogInfo();
        content.setForm(workLogKeyValues);
        // The attachment list is whatever ImageSender gathered; it is empty if no upload has run.
        content.setAttachments(workLogImagesInfos);
        request.setContent(content);
        SaveWorkLogHttpRequest httpRequest = new SaveWorkLogHttpRequest(null, this);
        httpRequest.startSaveWorkLog(request);
    }

    private void formatWorkLogKeyValues() {
        // Rebuilds workLogKeyValues from the rows in container order, one entry per row.
        workLogKeyValues.clear();
        CreateWorkFlowItem createWorkFlowItem;
        CreateWorkflowMultiChoiceItem multiChoiceItem;
        CreateWorkflowDaysSelectItem daysSelectItem;
        CreateWorkLogDateSelectItem dateSelectItem;
        CreateMonthLogDateSelectItem monthLogDateSelectItem;
        CreateWorkLogWeekSelectItem workLogWeekSelectItem;
        CreateWorkflowTypeSelectItem typeSelectItem;
        CreateLocationSelectItem createLocationSelectItem;
        //判断是否填写完整工作流 是否必填项已经填完
        Boolean isRightFormat = true;
        String content = "";
        String key = "";
        String type = "";
        for (int i = 0; i < workflowItemContainer.getChildCount(); i++) {
            CreateWorkflowItemBase itemBase = (CreateWorkflowItemBase) workflowItemContainer.getChildAt(i);
            WorkFlowItem.ItemKeyValue itemKeyValue;
            // module_type on each row picks the cast. The form's required flag "1" with empty
            // content marks the form invalid, but the loop goes on, so every row is still read.
            if (itemBase.module_type == 1) {
                createWorkFlowItem = (CreateWorkFlowItem) workflowItemContainer.getChildAt(i);
                itemKeyValue = createWorkFlowItem.getItemKeyValue();
                content = createWorkFlowItem.getContent();
                if (itemKeyValue.getRequired().equals("1") && content.equals("")) {
                    isRightFormat = false;
                }
                key = createWorkFlowItem.getItemKeyValue().getKey();
                type = createWorkFlowItem.getItemKeyValue().getType();

            }
            if (itemBase.module_type == 3) {
                multiChoiceItem = (CreateWorkflowMultiChoiceItem) workflowItemContainer.getChildAt(i);
                itemKeyValue = multiChoiceItem.getItemKeyValue();
                content = multiChoiceItem.getContent();
                if (itemKeyValue.getRequired().equals("1") && content.equals("")) {
                    isRightFormat = false;
                }
                key = multiChoiceItem.getItemKeyValue().getKey();
                type = multiChoiceItem.getItemKeyValue().getType();

            }
            if (itemBase.module_type == 10) {
                dateSelectItem = (CreateWorkLogDateSelectItem) workflowItemContainer.getChildAt(i);
                content = dateSelectItem.getContent();
                if (dateSelectItem.getItemKeyValue().getRequired().equals("1") && content.equals("")) {
                    isRightFormat = false;
                }
                key = dateSelectItem.getItemKeyValue().getKey();
                type = dateSelectItem.getItemKeyValue().getType();
                // Only the row whose key equals the module's timestamp key sets the log's period.
                if (key.equals(module.getPanelDataTimestampKey())) {
                    workLogStartTimestamp = dateSelectItem.getStartTimestamp();
                    workLogEndTimestamp = dateSelectItem.getEndTimestamp();
                }
            }
            if (itemBase.module_type == 11) {
                workLogWeekSelectItem = (CreateWorkLogWeekSelectItem) workflowItemContainer.getChildAt(i);
                content = workLogWeekSelectItem.getContent();
                if (workLogWeekSelectItem.getItemKeyValue().getRequired().equals("1") && content.equals("")) {
                    isRightFormat = false;
                }
                key = workLogWeekSelectItem.getItemKeyValue().getKey();
                type = workLogWeekSelectItem.getItemKeyValue().getType();
                if (key.equals(module.getPanelDataTimestampKey())) {
                    workLogStartTimestamp = workLogWeekSelectItem.getStartTimestamp();
                    workLogEndTimestamp = workLogWeekSelectItem.getEndTimestamp();
                }
            }
            if (itemBase.module_type == 12) {
                monthLogDateSelectItem = (CreateMonthLogDateSelectItem) workflowItemContainer.getChildAt(i);
                content = monthLogDateSelectItem.getContent();
                if (monthLogDateSelectItem.getItemKeyValue().getRequired().equals("1") && content.equals("")) {
                    isRightFormat = false;
                }
                key = monthLogDateSelectItem.getItemKeyValue().getKey();
                type = monthLogDateSelectItem.getItemKeyValue().getType();
                if (key.equals(module.getPanelDataTimestampKey())) {
                    workLogStartTimestamp = monthLogDateSelectItem.getStartTimestamp();
                    workLogEndTimestamp = monthLogDateSelectItem.getEndTimestamp();
                }

            }
            if (itemBase.module_type == 13) {
                createLocationSelectItem = (CreateLocationSelectItem) workflowItemContainer.getChildAt(i);
                content = createLocationSelectItem.getContent();
                itemKeyValue = createLocationSelectItem.getItemKeyValue();
                key = itemKeyValue.getKey();
                type = createLocationSelectItem.getItemKeyValue().getType();
                if (itemKeyValue.getRequired().equals("1") && content.equals("")) {
                    isRightFormat = false;
                }

            }
            if (itemBase.module_type == 6) {
                typeSelectItem = (CreateWorkflowTypeSelectItem) workflowItemContainer.getChildAt(i);
                content = typeSelectItem.getContent();
                if (typeSelectItem.getItemKeyValue().getRequired().equals("1") && content.equals("")) {
                    isRightFormat = false;
                }
                key = typeSelectItem.getItemKeyValue().getKey();
                type = typeSelectItem.getItemKeyValue().getType();

            }
            if (itemBase.module_type == 7) {
                daysSelectItem = (CreateWorkflowDaysSelectItem) workflowItemContainer.getChildAt(i);
                content = daysSelectItem.getContent();
                // Days are held as a decimal string. From 1 upward the ".0" is removed, so "2.0"
                // is sent as "2", while "0.5" stays as it is.
                float daysFloat = Float.parseFloat(content);
                if (daysFloat >= 1) {
                    content = content.replace(".0", "");
                }
                if (daysFloat <= 0) {
                    //天数不能为0
                    isRightFormat = false;
                }
                if (daysSelectItem.getItemKeyValue().getRequired().equals("1") && content.equals("")) {
                    isRightFormat = false;
                }
                key = daysSelectItem.getItemKeyValue().getKey();
                type = daysSelectItem.getItemKeyValue().getType();

            }
            WorkFlowRequest.workflowContentInfo wfcInfo = new WorkFlowRequest.workflowContentInfo();
            wfcInfo.key = key;
            wfcInfo.value = content;
            // The form's type string becomes the entry's integer type.
            wfcInfo.type = Integer.parseInt(type);
            workLogKeyValues.add(wfcInfo);
            // The entry is already in the list, so shortening its key changes the stored entry. A
            // 12-character key becomes its first 10 characters followed by "...".
            if (wfcInfo.key.length() > 10) {
                wfcInfo.key = wfcInfo.key.substring(0, 10) + "...";
            }
        }
        // One invalid row empties the whole list, which startSendWorkLog reports as an empty form.
        if (!isRightFormat) {
            workLogKeyValues.clear();
        }
    }


    /**
     * Type 78 is the save response. The temp directory is cleared whether or not the code is 0;
     * the toast and finishing with RESULT_OK happen only when it is 0, any other code shows the
     * server's message.
     */
    @Override
    public void processHttpSuccess(HttpEvent event) {
        if (event.httpEventType == 78) {
            HttpResponse response = (HttpResponse) event.object;
            Tools.clearTempDirectory();
            if (response.getCode() == 0) {
                Toast.makeText(this, "已上传" + module.getTitle(), Toast.LENGTH_SHORT).show();
            }
            // A failure to dismiss is ignored so the response is still handled.
            if (saveWorkLogDialog != null)
                try {
                    saveWorkLogDialog.dismiss();
                } catch (Exception e) {
                }
            if (response.getCode() != 0) {
                Tools.showReturnErrorCode(this, (int) response.getCode());
                return;
            }
            // The launching intent is reused as the result. The new panel data id from the
            // response and the module, panel and corp ids are merged into its extras.
            Intent intent = getIntent();
            Bundle data = new Bundle();
            // The response data must be a Long here, or the cast throws.
            data.putLong(CREATED_PANEL_DATA_ID_EXTRA, (Long) response.getResponseData());
            data.putLong(WORK_LOG_MODULE_ID_EXTRA, module.getModuleId());
            data.putLong(WORK_LOG_PANEL_ID_EXTRA, panelId);
            data.putString(WORK_LOG_CORP_ID_EXTRA, module.getCorpId());
            intent.putExtras(data);
            setResult(RESULT_OK, intent);
            finish();
        } else if (event.httpEventType == 88) {
            // Each returned key's value goes to the row of that key; keys with no row are ignored.
            LinkedList<WorkFlowContextItem> keyValueList = (LinkedList<WorkFlowContextItem>) ((HttpResponse) event.object).getResponseData();
            if (keyValueList != null) {
                for (WorkFlowContextItem item : keyValueList) {
                    if (KeyToView.get(item.getKey()) != null) {
                        ((CreateWorkflowItemBase) KeyToView.get(item.getKey())).setCustContent(item.getValue());
                    }
                }
            }
        }
    }

    /**
     * Adds 78 and 88 so save and remote-value responses reach processHttpSuccess.
     */
    @Override
    public void initNeedProcessedHttpTypes() {
        // Keeps the base class's types before adding this screen's two.
        super.initNeedProcessedHttpTypes();
        needProcessedHttpTypes.add(78);
        needProcessedHttpTypes.add(88);
    }


    /**
     * Undoes the register in startSaveWorkLog or onGetRemoteUrlClickListener and closes the save
     * dialog (or stops the remote row's blinking) once the HTTP result arrives.
     */
    @Override
    public void preProcessHttpResult(HttpEvent event) {
        EventBus.getDefault().unregister(this);
        // The field holds the last requesting row, so only that row's indicator stops. The save
        // dialog is dismissed for either response type.
        if (event.httpEventType == 88 && remoteRequestItem != null) {
            remoteRequestItem.setRemoteProgreebarShow(false);
        }
        if (saveWorkLogDialog != null)
            try {
                saveWorkLogDialog.dismiss();
            } catch (Exception e) {
            }
    }

    @Override
    public void changeSendState(boolean state) {
        // Called by the location row through SendStateChangListener.
        setSendButtonState(state);
    }

    private boolean isSelectedImage(String path) {
        for (CustomGallery gallery : images) {
            if (gallery.sdcardPath != null && gallery.sdcardPath.replace("file:///", "").equals(path)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Uploads each real image not yet cached in prepareSendImages. A failure on one image is
     * logged and does not stop the others. The attachment lists are then rebuilt from the cached
     * entries of the images still chosen.
     */
    private class ImageSender extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object... params) {
            try {
                // Walks images in order, skipping the add tile, and checks isCancelled before each
                // image.
                for (int i = 0; i < images.size(); i++) {
                    if (isCancelled()) {
                        return null;
                    }
                    try {
                        if (!images.get(i).sdcardPath.equals("-1")) {
                            String path = images.get(i).sdcardPath.replace("file:///", "");
                            Uri selectedImageUri = Uri.fromFile(new File(path));
                            // Each attempt gets a new random name for the processed copy and its
                            // thumbnail.
                            String fileName = UUID.randomUUID().toString() + ".jpg";
                            String savedFilePath = Tools.getWorkFlowTypeImagePath(fileName);
                            String thumbFilePath = savedFilePath.replaceAll(".qivI", "_t.qivI");

                            // A path already in the cache is not processed or uploaded again.
                            if (prepareSendImages.get(path) == null) {
                                PhotoUpload photoUpload = new PhotoUpload(selectedImageUri);
                                // Tools.prepareSendImage writes the copies. A false result skips
                                // the upload for this image.
                                if (Tools.prepareSendImage(CreateWorkLogActivity.this, photoUpload, savedFilePath, thumbFilePath, path)) {

                                    FilesUploader filesUploader = new FilesUploader();
                                    FilesUploader.UploadFileInfo info = new FilesUploader.UploadFileInfo();
                                    info.fileName = fileName;
                                    info.filePath = savedFilePath;
                                    info.originFilePath = path;
                                    info.isSrc = selectedOriginImage;//是否是原图
                                    // When the original was chosen (1), the source file itself is
                                    // uploaded instead of the processed copy.
                                    if (selectedOriginImage == 1) {
                                        info.filePath = path;//-1未选择1需要原图
                                    }
                                    info.hasLocation = selectedLoction;

                                    // GPS from the image is used only when exactly two values come
                                    // back. Otherwise both coordinates are empty strings.
                                    List<Float> location = Tools.getImageGps(path);
                                    if (location != null && location.size() == 2) {
                                        info.latitude = location.get(0).toString();
                                        info.longitude = location.get(1).toString();
                                    } else {
                                        info.latitude = "";
                                        info.longitude = "";
                                    }

                                    // The reads below take this info's result list in order: the
                                    // URL, the address, then the source, large and thumbnail
                                    // checksums.
                                    HashMap<FilesUploader.UploadFileInfo, LinkedList<String>> urlMap = filesUploader.uploadFile(info);
                                    if (urlMap != null && urlMap.size() > 0) {
                                        LinkedList<String> upData = urlMap.get(info);
                                        if (upData != null && upData.size() > 0) {
                                            String imageUrl = upData.get(0);
                                            if (prepareSendImages.get(fileName) == null) {
                                                File srcFile = new File(path);
                                                WorkFlowRequest.ReceivedAttachmentInfo attachmentInfo = new WorkFlowRequest.ReceivedAttachmentInfo();
                                                attachmentInfo.setUrl(imageUrl);
                                                attachmentInfo.setName(fileName);

                                                //发送原文件的大小
                                                if (srcFile.exists() && info.isSrc == 1) {
                                                    // The source size is the file length only when the
                                                    // original is sent.
                                                    attachmentInfo.setSrcSize(srcFile.length() + "");
                                                } else {
                                                    attachmentInfo.setSrcSize("0");//不发原文件，将大小设为0
                                                }
                                                attachmentInfo.setAddress(upData.get(1));
                                                attachmentInfo.setHasLocation(info.hasLocation);
                                                attachmentInfo.setLatitude(info.latitude);
                                                attachmentInfo.setLongitude(info.longitude);
                                                CheckSuminfo checksuminfo = new CheckSuminfo();
                                                checksuminfo.srcCheckSum = upData.get(2);
                                                checksuminfo.bigCheckSum = upData.get(3);
                                                checksuminfo.thumbCheckSum = upData.get(4);
                                                attachmentInfo.setCheckSum(checksuminfo);

                                                // Cached by local path, which is what the check
                                                // above and isSelectedImage compare against.
                                                prepareSendImages.put(path, attachmentInfo);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The outgoing lists are rebuilt from the whole cache, including images uploaded
                // by an earlier send, but only for images that are still chosen.
                workLogImages.clear();
                workLogImagesInfos.clear();
                Iterator iterator = prepareSendImages.keySet().iterator();
                while (iterator.hasNext()) {
                    String cachedPath = (String) iterator.next();
                    WorkFlowRequest.ReceivedAttachmentInfo attachmentInfo = prepareSendImages.get(cachedPath);
                    if (attachmentInfo != null && isSelectedImage(cachedPath)) {
                        workLogImagesInfos.add(attachmentInfo);
                        String imgurl = attachmentInfo.getUrl();
                        workLogImages.add(imgurl);
                    }
                }
            } catch (Exception e) {
                // An error outside the per-image handler closes the image dialog and ends the task
                // with whatever was gathered.
                processImageDialog.dismiss();
            }
            return null;
        }


        @Override
        protected void onPostExecute(Object result) {
            if (processImageDialog != null) {
                processImageDialog.dismiss();
                processImageDialog = null;
            }

            // Example: three images at send time with two records gives 1, which asks through
            // showImageErrorDialog. Three failures give 3, equal to the total, which shows the
            // network alert. A result of 0 goes straight to the save.
            errorImgLoadCount = prepareSendingImageSize - workLogImages.size();
            if (errorImgLoadCount > 0) {
                if (errorImgLoadCount == prepareSendingImageSize) {
                    Dialogs.textAlert(CreateWorkLogActivity.this, "网络状态不稳定，请稍后再试！", null).show();
                } else {
                    showImageErrorDialog();
                }
            } else {
                startSaveWorkLog();
            }

        }
    }

    /**
     * Holds one computed field's expression and the keys it reads. keyValueChange evaluates the
     * expression with those keys' row contents, and the outer class reads and writes the fields
     * directly.
     */
    public class ExpressionAndKeys {
        private String expression;
        private LinkedList<String> keys;

        public String getExpression() {
            return expression;
        }

        public void setExpression(String expression) {
            this.expression = expression;
        }

        public LinkedList<String> getKeys() {
            return keys;
        }

        public void setKeys(LinkedList<String> keys) {
            this.keys = keys;
        }
    }

}
