/*
 * Shows one workflow, either as a local preview of a workflow about to be created or as a stored
 * workflow with its form, attachments, version history, associated workflows and a tree of branch
 * layers. Arguments read in onCreate pick the mode, and onCreateView binds the views. A preview is
 * built at once by dealPreviewCreate. A stored workflow is loaded by initWorkflow, either right
 * away or once the page becomes visible. initWorkflow checks the local copy against its checksum
 * and may fetch it again over HTTP, and the answer comes back on EventBus in onEventMainThread.
 * Rendering runs initInfo, then initContent, then InitTreeView, and updateOperateRegion chooses
 * the bottom buttons. A button press sets msgType and operateNode, onEnterPress sends the request,
 * and a successful answer is applied by updateTree. The shared field msgType tells each HTTP
 * answer what it belongs to, so it must be set before the request goes out.
 */
package com.minevex.qiwei.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.dtr.zxing.activity.CaptureActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minevex.multiimagepicker.MultiImagePickerActivity;
import com.minevex.multiimagepicker.PhotoUpload;
import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.R;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.adapter.models.CustomGallery;
import com.minevex.qiwei.adapter.models.WorkFlowContextItem;
import com.minevex.qiwei.adapter.models.WorkFlowItem;
import com.minevex.qiwei.adapter.models.WorkFlowItem.ItemKeyValue;
import com.minevex.qiwei.adapter.models.WorkFlowModuleAction;
import com.minevex.qiwei.adapter.models.WorkFlowOperateInfo;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.MessageAO;
import com.minevex.qiwei.database.WorkFlowAO;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.database.contact.Staff;
import com.minevex.qiwei.database.contact.StaffDetailCorpInfo;
import com.minevex.qiwei.database.dynamicpanels.QianDaoLocation;
import com.minevex.qiwei.database.message.ReceivedWorkFlow;
import com.minevex.qiwei.database.message.ReceivedWorkFlow.ContentKeyValue;
import com.minevex.qiwei.database.message.ReceivedWorkFlowEvent;
import com.minevex.qiwei.database.message.ReceivedWorkFlowEvent.WfTargetInfo;
import com.minevex.qiwei.database.message.Session;
import com.minevex.qiwei.database.workflow.WorkFlow;
import com.minevex.qiwei.database.workflow.WorkFlowEvent;
import com.minevex.qiwei.database.workflow.WorkFlowModule;
import com.minevex.qiwei.database.workflow.WorkFlowTreeNode;
import com.minevex.qiwei.http.models.CheckSuminfo;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.models.UploadImageInfo;
import com.minevex.qiwei.http.models.WorkFlowGetRequest;
import com.minevex.qiwei.http.models.WorkFlowRequest;
import com.minevex.qiwei.http.models.WorkFlowRequest.ReceivedAttachmentInfo;
import com.minevex.qiwei.http.models.WorkFlowRequest.workflowContentInfo;
import com.minevex.qiwei.http.requests.StatisticsWorkFlowGetHttpRequest;
import com.minevex.qiwei.http.requests.WorkFlowGetHttpRequest;
import com.minevex.qiwei.http.requests.WorkFlowHttpRequest;
import com.minevex.qiwei.notification.HttpEvent;
import com.minevex.qiwei.service.SyncService;
import com.minevex.qiwei.service.SyncWorkFlowModule;
import com.minevex.qiwei.utils.Dialogs;
import com.minevex.qiwei.utils.FilesUploader;
import com.minevex.qiwei.utils.HttpHeadRequester;
import com.minevex.qiwei.utils.QivSchemaUtils;
import com.minevex.qiwei.utils.StringUtils;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.BackgroundTextAwesome;
import com.minevex.qiwei.widget.CreateLocationSelectItem;
import com.minevex.qiwei.widget.CreateWorkFlowCascadeItem;
import com.minevex.qiwei.widget.CreateWorkFlowCascadeItem.CascadeSelection;
import com.minevex.qiwei.widget.RoundedLogoView;
import com.minevex.qiwei.widget.SelectedImageItem;
import com.minevex.qiwei.widget.SelectedImageItem.DelImageClickListener;
import com.minevex.qiwei.widget.SelectedImageItem.SelectdImageClickListener;
import com.minevex.qiwei.widget.ShowWorkFlowContent;
import com.minevex.qiwei.widget.WorkFlowContentVersionView;
import com.minevex.qiwei.widget.WorkFlowContentVersionView.VersionChange;
import com.minevex.qiwei.widget.WorkFlowCreateSendStaffsItem;
import com.minevex.qiwei.widget.WorkFlowLayerNodeItem;
import com.minevex.qiwei.widget.WorkFlowLayerNodeItem.SwitchBranchListener;
import com.minevex.qiwei.widget.WorkFlowModuleFormView;
import com.minevex.qiwei.widget.WorkFlowOperateBtnContainer;
import com.minevex.qiwei.widget.WorkFlowOperateBtnContainer.ReplyOperateClickListener;
import com.minevex.qiwei.widget.WorkFlowReplyContainer;
import com.minevex.qiwei.widget.WorkFlowReplyContainer.BtnClickListener;
import com.minevex.qiwei.widget.WorkflowAttachmentsContainer;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 工作流详细信息
 * Shows one workflow's detail, or a preview of one being created, and handles the image, branch
 * switch, reply and version-change callbacks of its child views.
 * Shows one workflow as stacked branch layers with a bottom area for operation buttons and
 * replies. Button visibility depends on the workflow status, the user's role bits, the module
 * power and the event at the selected leaf.
 * Shows one workflow's detail, its branches and versions, and a popup of associated workflows.
 */

public class WorkFlowDetailFragment extends Fragment implements
        SelectedImageItem.SelectdImageClickListener,
        SelectedImageItem.DelImageClickListener,
        WorkFlowLayerNodeItem.SwitchBranchListener,
        WorkFlowOperateBtnContainer.ReplyOperateClickListener, WorkFlowReplyContainer.BtnClickListener, WorkFlowContentVersionView.VersionChange {
    /**
     * Argument keys written by the two factory methods and read back in onCreate. CUR_SLIDE_INDEX
     * is the only key that both factories write; the rest belong to one mode each.
     */
    public static final String SELECT_CORPID = "select_corpid";
    public static final String SELECT_MODULETYPE = "select_module_type";
    public static final String SELECT_UID = "selectuid";
    public static final String SELECT_BRANCE_UID = "select_brance_uid";
    public static final String SELECT_BRANCE_PARENTID = "branch_parent_eventid";
    public static final String ADVERTISEMENT_ID = "advertisement_id";
    public static final String SEND_ORIGIN_IMAGE = "SEND_ORIGIN_IMAGE";
    public static final String SEND_IMAGE_LOCATION = "SEND_IMAGE_LOCATION";
    public static final String CUR_SLIDE_INDEX = "cur_slide_index";
    public static final String COMEIN_ACTIVITY = "comein_activity";
    public static final String WORKFLOW_EXTRA = "workflow_extra";
    public static final String CREATE_WORKFLOW_CONTENT = "create_workflow_content";
    public static final String CREATE_WORKFLOW_TITLE = "create_workflow_title";
    public static final String CREATE_WORKFLOW_IMAGES = "create_workflow_images";
    public static final String PREORDER_WORKFLOW_ID = "preorder_workflow_id";
    public static final String PREORDER_MODULE_ID = "preorder_module_id";
    /**
     * Request codes for startActivityForResult. onActivityResult and onForwardWorkFlow compare
     * against the literal values (1001 to 1005, 3001, 3002), not these constants, so a change here
     * must also be made there.
     */
    public static final int RC_WORKFLOW_SELECT_STAFF = 1001;
    public static final int RC_WORKFLOW_ADD_OBSERVER = 1002;
    public static final int RC_WORKFLOW_ADD_OBSERVER_PREVIEW = 1003;
    public static final int RC_WORKFLOW_SHOW_OBSERVER = 1004;
    public static final int RC_SELECT_ATTACHMENT_IMAGE = 1005;
    private static final int CREATE_RELATIVE_WORKFLOW = 3001;
    private static final int SELECT_ASSOCIATE_MODULE = 3002;
    /** 是否是创建工作流 **/
    private boolean isCreatingWorkflow = false;
    /** 当前工作流 **/
    private WorkFlow currentWorkFlow = null;
    //当前workflow的module对象,只有受邀时才有值,流程发起人时此值为null
    private WorkFlowModule currentWorkFlowModule;//当前工作流的Module信息
    /**
     * JSON array of key/value items. In preview mode it comes from the arguments and is parsed
     * both by dealPreviewCreate and by WorkflowImageSender. In view mode it is copied from
     * currentWorkFlow after initContent and after updateTree.
     */
    private String workflowContent; //step3 获取的工作流内容
    private String workflowTitle;//step3 获取的工作流摘要
    private String selectCorpId;
    /**
     * Module id of the workflow shown or being created. The ids 1189 and 1195 hide an empty
     * attachment area in dealPreviewCreate and add a type-4 attachment in WorkflowImageSender.
     */
    private long selectModuleType;
    private String[] selectedImages;//step3 获取的所点图片
    /**
     * Recipient uids. In create mode they come from the arguments. In view mode they are replaced
     * by the staff picked under request code 1001, then sent as the request targets and as preview
     * targets when msgType is 42.
     */
    private ArrayList<String> selectUIds;    //step3 获取的工作流接收人
    // 点击分支后父工作流的 OID
    private long selectBranceParentId = -1;
    /**
     * Uid that InitTreeView passes to getBestPath together with selectBranceParentId to open a
     * given branch. When empty, onCreateView sets it to the current user.
     */
    private String selectedBranceUid = ""; // 当前选中的节点用户id
    /**
     * -1 means no predecessor. Otherwise WorkflowImageSender copies it and preAssocaiteModuleId
     * into the create request as the association.
     */
    private long preAssocaiteWFiD = -1; //前置工作流
    private long preAssocaiteModuleId = -1; //前置模板
    /**
     * Set by initInfo when role bit 1 or bit 2 is present. onResume refreshes the title and unread
     * count only when it is true.
     */
    private boolean isRelativeMe = false;// 相关我的
    private String comeinActivity;
    private int sendOriginImage;
    private int sendImageLocation;
    private int currentOption;
    /**
     * Reply text read from the reply container in onEnterPress and sent as the operation content.
     */
    private String optionText;
    private LinearLayout attachmentContainer; //附件容器
    private WorkflowAttachmentsContainer workflowAttachment; //附件内容TextView
    /**
     * URL of the type-4 attachment found in initInfo. WorkflowImageSender sends it back as a
     * type-4 attachment for modules 1189 and 1195.
     */
    String advAttachmentInfo = "";
    private String advId = "";
    private TextView operate_divider;
    /**
     * Working list of attachment infos. dealPreviewCreate, initInfo and getModifyAttachments each
     * rebuild it before use.
     */
    private List<WorkFlowRequest.ReceivedAttachmentInfo> audios = null;
    /**
     * This page's position in the host's slide view. onCreateView compares it with
     * WorkFlowDetailActivity.curWorkflowIndex to decide whether to load at once.
     */
    private int curIndex = -1; //当前工作流在slideview里的位置
    /**
     * Buttons offered by the module, parsed from its actions JSON in initInfo. When the module is
     * missing and the user is the creator, updateOperateRegion replaces it with a single cancel
     * action.
     */
    private List<WorkFlowModuleAction> workFlowModuleActions = null; //module的工作流数据源
    /**
     * Display rules for each option, parsed from workflowOpFile.json. updateOperateRegion matches
     * each action against them by option number.
     */
    private List<WorkFlowOperateInfo> workFlowOperateInfos = null; //底部操作集合
    /**
     * Set at the end of onCreateView, so a visibility callback that arrives before the views exist
     * does not try to load data.
     */
    private boolean onCreateCall = false;
    /**
     * One-shot guard for initWorkflow. dealPreviewCreate also sets it, so preview pages never go
     * down the loading path.
     */
    private boolean init = false;
    /**
     * Set when initInfo finds a type-4 attachment. Together with module 1195 it decides whether
     * the distribute warning is shown.
     */
    boolean ishasurl = false;
    /**
     * Title and unread count as strings, refilled by initInfo only when a title listener is
     * attached.
     */
    public ArrayList<String> titleInfo = new ArrayList<>();
    /**
     * Snapshot sent with the latest operation. After a successful answer, updateTree applies it to
     * the local content and attachments, then clears it.
     */
    private ReceivedWorkFlowEvent.WfSnapshot modifySnapshot = null;
    /**
     * Limits refetching on response code 803 to one try. The first 803 sets it to 1 and fetches
     * again. An 803 on a detail fetch (msgType 44) while it is 1 closes the activity with
     * RESULT_CANCELED instead.
     */
    private int isForwardWorkflowWrong = 0;
    /**
     * Created on first network trouble and reused, so repeated failures show one dialog, not a
     * stack of them.
     */
    private AlertDialog badNetDialog = null;
    /**
     * True from previewBtnClick until backBtnClick or a successful operation. While it is true,
     * branch switching is refused so the temporary preview layer stays in place.
     */
    private boolean isPreview = false;
    /**
     * Number of layer views when the preview started. It is both the index where the preview layer
     * is inserted and removed, and one past the layer updateTree refreshes.
     */
    private int operateLayer = -1;
    /**
     * Original-image flag returned by the image picker under request code 1005.
     */
    private int selectedOriginImage = -1;
    /**
     * Picker modes allowed by the module's attachment power bits. onShowLogoPage resets and
     * recomputes them on each call.
     */
    boolean showalbum = false;
    boolean showcamera = false;

    /**
     * 创建工作流页面的实例
     */
    public static WorkFlowDetailFragment CreateWorkflowInstance(String workflowContent, ArrayList<String> selectUids, String workflowTitle,
                                                                String selectCorpId, long moduleType, long preorder_wfid, long preorer_moduleid, String advid, String[] images, int curIndex, int sendOriginImage, int sendImageLocation) {
        // Packs the creation parameters. No WORKFLOW_EXTRA is written, and that absence is what
        // puts onCreate into create mode.
        WorkFlowDetailFragment wfDetailFragment = new WorkFlowDetailFragment();
        Bundle args = new Bundle();
        args.putString(CREATE_WORKFLOW_CONTENT, workflowContent);
        args.putString(CREATE_WORKFLOW_TITLE, workflowTitle);
        args.putString(SELECT_CORPID, selectCorpId);
        args.putLong(SELECT_MODULETYPE, moduleType);
        args.putStringArray(CREATE_WORKFLOW_IMAGES, images);
        args.putLong(PREORDER_WORKFLOW_ID, preorder_wfid);
        args.putLong(PREORDER_MODULE_ID, preorer_moduleid);
        args.putStringArrayList(SELECT_UID, selectUids);
        args.putString(ADVERTISEMENT_ID, advid);
        args.putInt(CUR_SLIDE_INDEX, curIndex);
        args.putInt(SEND_ORIGIN_IMAGE, sendOriginImage);
        args.putInt(SEND_IMAGE_LOCATION, sendImageLocation);
        wfDetailFragment.setArguments(args);
        return wfDetailFragment;
    }

    /**
     * 查看工作流页面的实例
     */
    public static WorkFlowDetailFragment Instance(WorkFlow workFlow, String branceUid, long branceParentId, String comein_activity, int curIndex) {
        // Packs a stored workflow for viewing. If workFlow were null, onCreate would treat the
        // page as a creation.
        WorkFlowDetailFragment wfDetailFragment = new WorkFlowDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(WORKFLOW_EXTRA, workFlow);
        args.putString(SELECT_BRANCE_UID, branceUid);
        args.putLong(SELECT_BRANCE_PARENTID, branceParentId);
        args.putString(COMEIN_ACTIVITY, comein_activity);
        args.putInt(CUR_SLIDE_INDEX, curIndex);
        wfDetailFragment.setArguments(args);
        return wfDetailFragment;
    }

    /**
     * Implemented by the host so the fragment can push its title, its discussion unread count,
     * whether the user is involved, and its page index. initInfo and onResume call it.
     */
    public interface UpdateTitleListener {
        public void updateTitle(String titleText, int unreadCount, boolean isRelativeMe, int curIndex);
    }

    /**
     * 控件部分
     */
    private RoundedLogoView createrImgView;
    private TextView createrName, createrWorkInfo; //工作流创建者信息
    private TextView createTime;                   //工作流创建时间信息
    private BackgroundTextAwesome preWorkflowIcon, curWorkflowIcon, postWorkflowIcon;
    private TextView preWorkflowName, postWorkflowName;
    private ImageView preNextArrow, postNextArrow;   //引用父工作流的返回箭头
    private LinearLayout operateFrame; //底部操作区域
    private LinearLayout preWorkflowFrame, postWorkflowFrame;    //关联的工作流
    private WorkFlowOperateBtnContainer operateBtnNewContainer; //工作流新版操作按钮的容器
    private WorkFlowModuleFormView workflowFormView;
    private LinearLayout workflowContentContainer; //工作流正文框容器
    /**
     * 回复按钮
     */
    private WorkFlowReplyContainer replyContainer;
    /**
     * Root of the event tree. InitTreeView builds it from the first event, and updateTree rebuilds
     * it from the database after each operation.
     */
    WorkFlowTreeNode rootNode;

    /**
     * 数据部分
     */
    private View rootView;
    /**
     * Source of the current uid and token, of the need_reget_workflows list and of the id of a
     * newly created workflow.
     */
    private RegProvider regProvider;
    private String myselfId;    //本人uid
    private InputMethodManager imm;
    private UpdateTitleListener updateTitleListener;
    private Staff myself;

    private LinearLayout workflowTreeContainer;
    private FrameLayout associateFrame;
    /**
     * Node whose event receives the next operation. updateOperateRegion and
     * updateWorkFlowStateToProcessing set it; onEnterPress, previewBtnClick, onForwardWorkFlow and
     * updateTree read it. An operation can only be built after it has been set.
     */
    private WorkFlowTreeNode operateNode; //正操作的节点，用于滑动取消的控制
    /**
     * Kept so that, after the staff picker returns under request code 1001, the reply container
     * can be reopened for the same action.
     */
    private WorkFlowModuleAction curClickAction; //当前操作的Action 如果缺少审批人操作，需要记录当前操作
    /**
     * operatProgressDialog covers operations and creation, checkProgressDialog covers detail
     * fetches, and printingDialog is dismissed by print answers of type 29.
     */
    private ProgressDialog operatProgressDialog, printingDialog, checkProgressDialog;
    /**
     * Galleries built from selectedImages in dealPreviewCreate. WorkflowImageSender uploads them
     * in the background.
     */
    private ArrayList<CustomGallery> images; //临时的选中图片路径
    /**
     * Filled by WorkflowImageSender with the uploaded attachments. On a successful creation,
     * processhttpSuccess writes them to the new workflow's database row.
     */
    private ArrayList<WorkFlowRequest.ReceivedAttachmentInfo> savedImageFilePaths; //转存进DB和本机存储的选中图片路径
    /**
     * Current creation task. startCreateWorkflow stops and cancels an older one before starting a
     * new one.
     */
    private WorkflowImageSender workflowImageSender; //选中的图片上传sender
    /**
     * Operation code shared by the whole request flow. It is set to 41 for a creation, 44 or -48
     * for detail fetches, 46 for the processing mark, and to the action's operation for button
     * presses. processhttpSuccess, updateTree and previewBtnClick branch on whatever value was set
     * last.
     */
    private int msgType;
    /**
     * Kept from onCreateView so initInfo can hand it to the form's initForm.
     */
    private Bundle curSavedInstanceState;
    /**
     * Size of the associated-workflow popup, clamped in showAssociateWorkFlowList and reused for
     * its x offset in showAssociatePopupWindow.
     */
    private int AssociateWidth;
    private int AssociateHeight;

    /**
     * 需要处理的Http请求类型
     */
    public ArrayList<Integer> needProcessedHttpTypes;

    /**
     * Version switcher. initContent and updateTree refill it with the workflow's events and
     * register this fragment for its callbacks.
     */
    private WorkFlowContentVersionView versionFrame;

    /**
     * CREATE
     * 读取传入的参数
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only reads state here: which mode the page is in and the parameters for that mode. Views
        // do not exist yet.
        super.onCreate(savedInstanceState);
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);

        // With no arguments, both mode fields keep their defaults and currentWorkFlow stays null,
        // so onCreateView takes the preview path.
        Bundle data = getArguments();
        if (data != null) {
            currentWorkFlow = data.getParcelable(WORKFLOW_EXTRA);
            selectedBranceUid = data.getString(SELECT_BRANCE_UID);
            selectBranceParentId = data.getLong(SELECT_BRANCE_PARENTID, -1);
            comeinActivity = data.getString(COMEIN_ACTIVITY);
            // getInt returns 0 when the key is missing, so a page created without an index counts
            // as position 0.
            curIndex = data.getInt(CUR_SLIDE_INDEX);
            isCreatingWorkflow = false;
            if (currentWorkFlow == null) {
                isCreatingWorkflow = true;
                // The creation code. processhttpSuccess treats a success while msgType is 41 as
                // the end of the creation: it saves the attachments and closes the activity.
                msgType = 41;
                workflowContent = data.getString(CREATE_WORKFLOW_CONTENT);
                workflowTitle = data.getString(CREATE_WORKFLOW_TITLE);
                selectCorpId = data.getString(SELECT_CORPID);
                selectModuleType = data.getLong(SELECT_MODULETYPE);
                selectedImages = data.getStringArray(CREATE_WORKFLOW_IMAGES);
                preAssocaiteWFiD = data.getLong(PREORDER_WORKFLOW_ID, -1);
                preAssocaiteModuleId = data.getLong(PREORDER_MODULE_ID, -1);
                selectUIds = data.getStringArrayList(SELECT_UID);
                advId = data.getString(ADVERTISEMENT_ID);
                sendOriginImage = data.getInt(SEND_ORIGIN_IMAGE);
                sendImageLocation = data.getInt(SEND_IMAGE_LOCATION);
            }
        }
    }

    /**
     * 暂停位置信息
     */
    @Override
    public void onPause() {
        // The location selector is paused and EventBus is unregistered, matching what onResume
        // starts, so HTTP events are only handled while the page is in front.
        super.onPause();
        // 离开Fragment时，暂停位置信息
        CreateLocationSelectItem locationSelectItem = workflowFormView.getLocationItem();
        // The form view may return no selector, and only an existing one is paused.
        if (locationSelectItem != null) {
            locationSelectItem.onPause();
        }
        // 注销EventBus
        EventBus.getDefault().unregister(this);
    }

    /**
     * 恢复注册EventBus
     * 恢复获取定位信息
     */
    @Override
    public void onResume() {
        // Resumes the location selector, registers for EventBus, and refreshes the title for
        // involved viewers, since the discussion unread count may have changed while away.
        super.onResume();
        // 重新打开Fragment，恢复位置信息
        CreateLocationSelectItem locationSelectItem = workflowFormView.getLocationItem();
        if (locationSelectItem != null) {
            locationSelectItem.onResume();
        }
        // 注册EventBus
        EventBus.getDefault().register(this);
        // 设置消息提示
        if (!isCreatingWorkflow) {
            // isRelativeMe is only true after initInfo has run, so a page that has not loaded yet
            // skips the refresh.
            if (isRelativeMe) {
                MessageAO messageAO = new MessageAO(ProviderFactory.getConn());
                long wfid = currentWorkFlow.getWorkFlowId();
                // Discussion sessions are stored under the workflow id plus this offset, so id 123
                // is looked up as 50000000123. Ids already at or above the offset are used
                // unchanged.
                if (wfid < 50000000000l) {
                    wfid += 50000000000l;
                }
                String sid = String.valueOf(wfid);
                Session wfsession = messageAO.getWorkflowSessionByCorpIdAndWorkflowId(selectCorpId, sid);
                int wfDiscussUnReadCount = 0;
                if (wfsession != null) {
                    wfDiscussUnReadCount = wfsession.getNewMsgCount();
                }
                // The listener is optional, so a host that never attached one gets no refresh.
                if (updateTitleListener != null) {
                    updateTitleListener.updateTitle(workflowTitle, wfDiscussUnReadCount, isRelativeMe, curIndex);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Releases the location selector when the fragment is destroyed, after the onPause and
        // onResume pairing has ended.
        super.onDestroy();
        // 销毁位置信息
        CreateLocationSelectItem locationSelectItem = workflowFormView.getLocationItem();
        if (locationSelectItem != null) {
            locationSelectItem.onDestroy();
        }
    }

    // Gesture detection
    private GestureDetector contentGestureDetector;

    /**
     * 创建者头像点击事件
     */
    private View.OnClickListener imgClickListener = new View.OnClickListener() {
        // Opens the profile of the staff stored in the clicked view's tag.
        @Override
        public void onClick(View v) {
            // The tag is a Staff set by dealPreviewCreate or initInfo. It is null when the creator
            // could not be found, and then the click does nothing.
            Staff curstaff = (Staff) v.getTag();
            if (curstaff != null) {
                // The user's own id goes to MeActivity; anyone else goes to StaffDetailActivity
                // with their id and corp.
                if (curstaff.getId().equals(myselfId)) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), MeActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), StaffDetailActivity.class);
                    Bundle data = new Bundle();
                    data.putString(StaffDetailActivity.STAFFID_EXTRA,
                            curstaff.getId());
                    data.putString(StaffDetailActivity.CURRENT_CORPID_EXTRA,
                            curstaff.getCorpId());
                    intent.putExtras(data);
                    startActivity(intent);
                }
            }
        }
    };
    /**
     * System clipboard that receives the form text from the long-press copy menu.
     */
    private ClipboardManager cm;
    /**
     * Long-press copy popup, built on first use by showCopyContentMenu and reused after that.
     */
    private PopupWindow copyContent = null; //长按的弹出内容
    /**
     * Full-screen mask shown during the delayed branch switch. It is built once in onCreateView.
     */
    private PopupWindow switchWindow = null; // 切换分支操作遮罩框
    /**
     * Number of uploads that failed. Both upload tasks reset and fill it, and the dialogs quote
     * it.
     */
    private int errorImgLoadCount = 0;//加载失败的图片数目
    /**
     * Popup that lists several successor workflows. showAssociateWorkFlowDetail dismisses it
     * before moving to one of them.
     */
    private PopupWindow AssociateWindow = null;
    /**
     * Set when the page moves to an associated workflow, so InitTreeView plays the slide-in
     * animation once and then clears it.
     */
    private boolean showAssociate = false;

    /**
     * 长按手势事件
     */
    public class ContentGestureListener extends
            GestureDetector.SimpleOnGestureListener {

        private Context mContext;

        ContentGestureListener(Context context) {
            mContext = context;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // Raw coordinates are screen-based. showCopyContentMenu converts the y value relative
            // to the root view.
            float x = e.getRawX();
            float y = e.getRawY();
            showCopyContentMenu(rootView, (int) x, (int) y);
        }
    }

    /**
     * 初始化创建工作流页面
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept so that initInfo, which may run much later after an HTTP answer, can still hand the
        // saved state to the form.
        curSavedInstanceState = savedInstanceState;
        View view = inflater.inflate(R.layout.workflow_detail, null);
        // Must run before any HTTP event can arrive, since onEventMainThread filters on this list.
        initNeedProcessedHttpTypes();
        rootView = view;
        regProvider = ProviderFactory.getRegProvider();
        myselfId = regProvider.getString("uid");
        // A missing or blank branch uid falls back to the current user, so InitTreeView always has
        // a uid for getBestPath.
        if (selectedBranceUid == null || selectedBranceUid.trim().length() == 0) {
            selectedBranceUid = myselfId;
        }

        createrImgView = (RoundedLogoView) rootView
                .findViewById(R.id.workflow_creater_ImageView);
        createrImgView.setOnClickListener(imgClickListener);
        createrName = (TextView) rootView
                .findViewById(R.id.workflow_creater_Name);
        createTime = (TextView) rootView
                .findViewById(R.id.workflow_creater_time);
        createrWorkInfo = (TextView) rootView
                .findViewById(R.id.workflow_creater_CorpInfo);

        // 版本切换
        versionFrame = (WorkFlowContentVersionView) rootView.findViewById(R.id.versionFrame);

        associateFrame = (FrameLayout) rootView.findViewById(R.id.workflow_associate_Frame);
        preWorkflowFrame = (LinearLayout) rootView.findViewById(R.id.workflow_prewf);
        preWorkflowIcon = (BackgroundTextAwesome) rootView.findViewById(R.id.workflow_pre_IconTextView);
        preWorkflowName = (TextView) rootView.findViewById(R.id.workflow_pre_type_item_text);
        preNextArrow = (ImageView) rootView.findViewById(R.id.workflow_pre_arrow);
        curWorkflowIcon = (BackgroundTextAwesome) rootView.findViewById(R.id.workflow_cur_IconTextView);

        postNextArrow = (ImageView) rootView.findViewById(R.id.workflow_post_arrow);
        postWorkflowFrame = (LinearLayout) rootView.findViewById(R.id.workflow_postorderwf);
        postWorkflowIcon = (BackgroundTextAwesome) rootView.findViewById(R.id.workflow_post_IconTextView);
        postWorkflowName = (TextView) rootView.findViewById(R.id.workflow_post_type_item_text);
        preNextArrow = (ImageView) rootView.findViewById(R.id.workflow_pre_arrow);
        // 长按事件
        contentGestureDetector = new GestureDetector(getActivity(),
                new ContentGestureListener(getActivity()));

        workflowContentContainer = (LinearLayout) rootView
                .findViewById(R.id.workflow_content);

        workflowFormView = (WorkFlowModuleFormView) rootView.findViewById(R.id.workflow_form_view);
        workflowFormView.setLongClickable(true);
        // Touches on the form go to the gesture detector, so a long press anywhere on the form
        // opens the copy menu.
        workflowFormView
                .setCopyContentTocuchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return contentGestureDetector.onTouchEvent(event);
                    }
                });
        attachmentContainer = (LinearLayout) rootView.findViewById(R.id.attachmentContainer);
        // 附件显示
        workflowAttachment = (WorkflowAttachmentsContainer) rootView.findViewById(R.id.workflow_attachmentContent);
        // Attachment image clicks come back through onClickImage.
        workflowAttachment.setClickListener(this);
        workflowTreeContainer = (LinearLayout) rootView.findViewById(R.id.workflow_event_tree_Frame);
        operate_divider = (TextView) rootView.findViewById(R.id.operate_divider);
        operateFrame = (LinearLayout) rootView.findViewById(R.id.workflow_OperateFrame);
        operateBtnNewContainer = (WorkFlowOperateBtnContainer) rootView.findViewById(R.id.workflow_operateBtn_Frame);
        operateBtnNewContainer.setReplyOperateClickListener(this);
        replyContainer = (WorkFlowReplyContainer) rootView.findViewById(R.id.workflow_reply_Frame);
        replyContainer.setBtnClickListener(this);
        // The branch mask must exist before any layer can report a branch switch.
        createSwitchBranchOperateWindow();
        initProgressDialog();
        // 初始化数据
        if (currentWorkFlow == null) {
            // 本地新建工作流
            dealPreviewCreate(workflowContent, selectUIds, workflowTitle, selectCorpId, selectModuleType);
            // Marks the preview as initialised, so a later visibility callback does not run
            // initWorkflow with no workflow.
            init = true;
        } else {
            // 查看工作流
            ScrollView conentFrame = (ScrollView) rootView.findViewById(R.id.workflow_ContentFrame);
            // Content and buttons stay hidden until initInfo or a successful fetch makes them
            // visible, so half-loaded data is never shown.
            conentFrame.setVisibility(View.INVISIBLE);
            operateFrame.setVisibility(View.INVISIBLE);
            // Only the page the activity currently shows loads now. Other pages wait for
            // setUserVisibleHint, so neighbouring pages do not all load at once.
            if (curIndex == WorkFlowDetailActivity.curWorkflowIndex) {
                initWorkflow();
            }
        }
        // From here on, setUserVisibleHint may start loading because the views are bound.
        onCreateCall = true;
        keyboardListen();
        return view;
    }

    /**
     * 判断是否可见，可见再进行数据初始化，避免卡顿
     *
     * @param isVisibleToUser 是否对用户可见
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Loads the workflow the first time the page becomes visible after its views exist. Later
        // calls return early through the init flag in initWorkflow.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && onCreateCall) {
            initWorkflow();

        }
    }

    /**
     * Runs at most once per fragment. The workflow is reloaded from the database. If it is missing
     * locally, it is fetched with getWorkflowDetailOther. If it is not archived and its checksum
     * disagrees, it is fetched with getWorkflowDetail. Otherwise it is rendered from local data
     * with initInfo.
     */
    private void initWorkflow() {
        if (!init) {
            if (currentWorkFlow != null) {
                // 查看工作流审批流
                String operateJson = getWorkflowOpreateJson();
                // On a read error the JSON is null and workFlowOperateInfos stays unset.
                if (operateJson != null) {
                    workFlowOperateInfos = FormatWorkFlowOperate(operateJson);
                }
                WorkFlowAO workFlowAO = new WorkFlowAO(
                        ProviderFactory.getConn());
                // 已归档的工作流不自动更新
                long workflowid = currentWorkFlow.getWorkFlowId();
                // The id is saved first because this reload may return null, and the fallback
                // fetch still needs it.
                currentWorkFlow = workFlowAO.getWorkFlowById(currentWorkFlow
                        .getWorkFlowId());
                if (currentWorkFlow == null) {
                    getWorkflowDetailOther(workflowid);
                } else if (currentWorkFlow.getIsArchive() == 0) {
                    WorkFlow nowWorkFlow = workFlowAO
                            .getWorkFlowById(currentWorkFlow.getWorkFlowId());
                    currentWorkFlow = nowWorkFlow;
                    // A checksum mismatch means local events are stale, so the page waits for the
                    // HTTP answer; otherwise it renders at once.
                    if (needGetWorkFlow()) {
                        getWorkflowDetail();
                    } else {
                        initInfo();
                    }
                } else {
                    // 已归档
                    initInfo();
                }
            }
            // Set even when a fetch is still pending; the fetch answer calls initInfo itself
            // through processhttpSuccess.
            init = true;
        }
    }

    /**
     * The operation spinner can be cancelled, which hides it but does not stop the request.
     */
    private void initProgressDialog() {
        operatProgressDialog = new ProgressDialog(getActivity());
        operatProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        operatProgressDialog.setCancelable(true);
        operatProgressDialog.setMessage(getString(R.string.msg_operate_workflow));
    }

    /**
     * True only when the stored checksum is non-blank and differs from the one recomputed from
     * local events. A blank checksum gives nothing to compare, so local data is trusted.
     */
    public boolean needGetWorkFlow() {
        WorkFlowAO workFlowAO = new WorkFlowAO(ProviderFactory.getConn());
        if (currentWorkFlow.getChecksum() != null
                && currentWorkFlow.getChecksum().trim().length() > 0) {
            String createdCheckSumNew = getChecksumNew(workFlowAO);
            if (!currentWorkFlow.getChecksum().equals(createdCheckSumNew)) {
                // 校验和不一致，需要重新获取
                return true;
            }
        }
        return false;
    }



    /**
     * Fetches the current workflow together with any ids in the comma-separated preference
     * need_reget_workflows, using timestamp 0. msgType 44 tells processhttpSuccess to reload from
     * the database and render.
     */
    private void getWorkflowDetail() { // 获取工作流详细数据
        if (null == checkProgressDialog)
            initCheckProgressDialog();
        checkProgressDialog.show();
        msgType = 44;

        String needRegetWorkflows = regProvider.getString("need_reget_workflows");
        LinkedList<Long> ids = new LinkedList<Long>();
        if (needRegetWorkflows != null && needRegetWorkflows.trim().length() > 0) {
            String[] workflowIds = needRegetWorkflows.split(",");
            if (workflowIds != null) {
                for (String workflowId : workflowIds) {
                    // Entries of two characters or fewer are skipped, so "12,3456" adds only 3456.
                    if (workflowId.length() > 2 && !ids.contains(workflowId))
                        ids.add(Long.parseLong(workflowId));
                }
            }
        }
        WorkFlowGetRequest request = new WorkFlowGetRequest();
        String token = regProvider.getString("token");
        request.setToken(token);
        request.setTimeStamp(0);
        // The current workflow is always requested, after the listed ones.
        ids.add(currentWorkFlow.getWorkFlowId());
        request.setId(ids);

        WorkFlowGetHttpRequest workflowGetRequest = new WorkFlowGetHttpRequest(null, request, getActivity(), regProvider);
        workflowGetRequest.getWorkFlow(request);
    }

    /**
     * Used when the workflow is not in the local database. msgType -48 makes processhttpSuccess
     * take the WorkFlow object straight from the response instead of reading it from the database.
     */
    private void getWorkflowDetailOther(long wfid) { // 获取工作流详细数据
        if (null == checkProgressDialog)
            initCheckProgressDialog();
        checkProgressDialog.show();
        msgType = -48;

        LinkedList<Long> ids = new LinkedList<Long>();
        ids.add(wfid);
        WorkFlowGetRequest request = new WorkFlowGetRequest();
        String token = regProvider.getString("token");
        request.setToken(token);
        request.setTimeStamp(0);
        request.setId(ids);

        StatisticsWorkFlowGetHttpRequest statisticsWorkflowGetRequest = new StatisticsWorkFlowGetHttpRequest(null, request, getActivity(), regProvider);
        statisticsWorkflowGetRequest.getWorkFlow(request);
    }

    /**
     * Builds the string "workflowId + status + for each event: its id followed by uid, isEnd,
     * state and timestamp of each target" and returns its MD5. Workflow 7 with status 0 and event
     * 31 whose target is "u1" (isEnd 0, state 1, timestamp 1000) gives "7031u1011000". Event order
     * and every target field change the result.
     */
    private String getChecksumNew(WorkFlowAO workFlowAO) {//计算checksum
        String eventIdStr = "";
        List<WorkFlowEvent> workFlowEvents = workFlowAO.getWorkFlowEventByWorkFlowId(currentWorkFlow.getWorkFlowId());
        for (WorkFlowEvent event : workFlowEvents) {
            eventIdStr += String.valueOf(event.getId());
            String targetStr = "";
            // An event without targets adds only its id.
            if (event.getTargetInfo() != null && event.getTargetInfo().size() > 0) {
                for (ReceivedWorkFlowEvent.WfTargetInfo targetInfo : event.getTargetInfo()) {
                    targetStr += targetInfo.getUid();
                    targetStr += String.valueOf(targetInfo.getIsEnd());
                    targetStr += String.valueOf(targetInfo.getState());
                    targetStr += String.valueOf(targetInfo.getTimestamp());
                }
                eventIdStr += targetStr;
            }
        }
        String md5Text = String.valueOf(currentWorkFlow.getWorkFlowId()) + String.valueOf(currentWorkFlow.getStatus())
                + eventIdStr;
        String wfChecksum = Tools.toMD5(md5Text);
        return wfChecksum;
    }

    /**
     * Spinner shown while detail fetches are running. It is created lazily by both fetch methods.
     */
    private void initCheckProgressDialog() {
        checkProgressDialog = new ProgressDialog(getActivity());
        checkProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        checkProgressDialog.setCancelable(true);
        checkProgressDialog.setMessage(this.getString(R.string.msg_check_workflow));
    }

    /**
     * Builds the pre-submit preview from the arguments: creator header, read-only content rows,
     * attachments, recipient row and the create buttons. It then leaves an in-memory WorkFlow in
     * currentWorkFlow for later code.
     */
    private void dealPreviewCreate(String workflowContent, ArrayList<String> selectUids, String workflowTitle, String selectCorpId, long moduleType) {
        // A preview shows plain content rows instead of the editable form view.
        workflowFormView.setVisibility(View.GONE);
        workflowContentContainer.setVisibility(View.VISIBLE);

        WorkFlowAO workFlowAO = new WorkFlowAO(ProviderFactory.getConn());
        // May be null. The form map then stays empty and every value is shown as stored.
        currentWorkFlowModule = workFlowAO.getWorkFlowModule(moduleType, selectCorpId);
        // Creater
        ContactAO contactAO = new ContactAO(ProviderFactory.getConn());

        Staff createrStaff = contactAO.getSingleStaff(selectCorpId, myselfId);
        createrImgView.setTag(createrStaff);
        try {
            Tools.setStaffLogoView(createrStaff, createrImgView);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        createrName.setText(createrStaff.getName());

        // 当前时间
        long curtime = new Date().getTime();
        // The current time stands in as the creation time, because nothing has been sent yet.
        String time = Tools.getFriendlyTimeStr(curtime, 2);
        createTime.setText(time);

        // 职业
        List<StaffDetailCorpInfo.StaffDetailGroupInfo> groupInfo = contactAO.getStaffGroupsInCorp(selectCorpId, myselfId);
        List<String> workNames = new ArrayList<String>();
        String groupName, workstr;
        // Each group becomes "group:job" when a job is recorded, otherwise just "group"; lines are
        // joined with newlines.
        for (int i = 0; i < groupInfo.size(); i++) {
            StaffDetailCorpInfo.StaffDetailGroupInfo info = groupInfo.get(i);
            groupName = info.getGroupName();
            workstr = info.getWork();
            if (workstr != null && workstr.trim().length() > 0)
                workNames.add(groupName + ":" + workstr);
            else
                workNames.add(groupName);
        }
        String workinfStr = TextUtils.join("\n", workNames.toArray());
        // No groups give an empty string, which shows the "no position recorded" text.
        if (workinfStr == null || workinfStr.length() == 0 || workinfStr.trim().length() == 0 || workinfStr.trim().equals(""))
            createrWorkInfo.setText("未记录职位");
        else
            createrWorkInfo.setText(workinfStr);

        associateFrame.setVisibility(View.GONE);
        HashMap<String, WorkFlowItem.ItemKeyValue> formHash = new HashMap<String, WorkFlowItem.ItemKeyValue>();
        if (currentWorkFlowModule != null) {
            // The module form lists each field's key and type, and is indexed by key so content
            // items can look up how to format themselves.
            Type formType = new TypeToken<LinkedList<WorkFlowItem.ItemKeyValue>>() {
            }.getType();
            LinkedList<WorkFlowItem.ItemKeyValue> tempList = ProviderFactory.getGson().fromJson(currentWorkFlowModule.getForm(), formType);
            for (WorkFlowItem.ItemKeyValue formItem : tempList) {
                formHash.put(formItem.getKey(), formItem);
            }
        }

        // 内容
        Type itemListType = new TypeToken<LinkedList<WorkFlowContextItem>>() {
        }.getType();
        // The JSON is assumed to be a non-empty parse; a null workflowContent would leave nothing
        // to iterate.
        LinkedList<WorkFlowContextItem> workContextItems = (LinkedList<WorkFlowContextItem>) ProviderFactory.getGson().fromJson(workflowContent, itemListType);

        for (int i = 0; i < workContextItems.size(); i++) {
            WorkFlowContextItem contextItem = workContextItems.get(i);

            String formatContent = contextItem.getValue();
            WorkFlowItem.ItemKeyValue formKey = formHash.get(contextItem.getKey());
            if (formKey != null) {
                // Type "14" holds a JSON list of cascade selections, shown as their values each
                // followed by a space, so [{value:"A"},{value:"B"}] becomes "A B ". An empty list
                // keeps the raw value.
                if (formKey.getType().equals("14")) {// 级联
                    Gson gson = ProviderFactory.getGson();
                    Type itemType = new TypeToken<LinkedList<CreateWorkFlowCascadeItem.CascadeSelection>>() {
                    }.getType();
                    LinkedList<CreateWorkFlowCascadeItem.CascadeSelection> defaultList =
                            gson.fromJson(contextItem.getValue(), itemType);
                    if (defaultList != null && defaultList.size()> 0) {
                        formatContent = "";
                        for (CreateWorkFlowCascadeItem.CascadeSelection selection : defaultList) {
                            formatContent += selection.value + " ";
                        }
                    }
                } else if (formKey.getType().equals("13")) {//签到
                    // Type "13" holds a location, shown as its address alone, or as name, newline
                    // and address when a name exists.
                    Gson gson = ProviderFactory.getGson();
                    Type itemType = new TypeToken<QianDaoLocation>() {
                    }.getType();
                    QianDaoLocation location = gson.fromJson(contextItem.getValue(), itemType);
                    if (location != null) {
                        formatContent = location.getName() == null ? location.getAddress()
                                : location.getName() + "\n" + location.getAddress();
                    }
                }
            }

            ShowWorkFlowContent createWorkFlowItem = new ShowWorkFlowContent(getActivity(),
                    workContextItems.get(i).getKey(), formatContent);
            workflowContentContainer.addView(createWorkFlowItem);
        }

        // 附件
        if (selectedImages != null && selectedImages.length > 0) {
            images = new ArrayList<CustomGallery>();
            audios = new ArrayList<WorkFlowRequest.ReceivedAttachmentInfo>();
            int attachmentType;
            for (int i = 0; i < selectedImages.length; i++) {
                WorkFlowRequest.ReceivedAttachmentInfo tempinfo = new WorkFlowRequest.ReceivedAttachmentInfo();
                String path = selectedImages[i].replace("file:///", "");
                int pos = path.lastIndexOf(".");
                String extendStr = path.substring(pos + 1).toLowerCase();
                if (Tools.isPic(extendStr)) {
                    attachmentType = 2;
                } else {
                    attachmentType = 3;
                }
                tempinfo.setUrl(selectedImages[i].replace("file:///", ""));
                tempinfo.setType(attachmentType);
                audios.add(tempinfo);

                CustomGallery gallery = new CustomGallery();
                gallery.sdcardPath = selectedImages[i].replace("file:///", "");
                images.add(gallery);
            }
            // Preview attachments go through the same renderer as viewed ones; isCreatingWorkflow
            // keeps them read-only.
            initAttachment(audios);

        } else {// 无附件时部分模块隐藏附件区域
            // For modules 1189 and 1195, the area is hidden when there are no attachments, since
            // it would be empty.
            if (selectModuleType == 1189L || selectModuleType == 1195L) {
                attachmentContainer.setVisibility(View.GONE);
            }
        }

        // Placeholder workflow with no id and status 0, so later code that reads currentWorkFlow
        // gets the creator, corp and title.
        currentWorkFlow = new WorkFlow();
        currentWorkFlow.setUid(myselfId);
        currentWorkFlow.setCorpId(selectCorpId);
        currentWorkFlow.setTitle(workflowTitle);
        currentWorkFlow.setModuleId((int) moduleType);
        currentWorkFlow.setStatus(0);
        currentWorkFlow.setContent(workflowContent);
        currentWorkFlow.setCreateTime(new Date().getTime());
        // In a preview, the tree area shows only the chosen recipients.
        WorkFlowCreateSendStaffsItem nodeItem = new WorkFlowCreateSendStaffsItem(getActivity(), selectUids, selectCorpId, imgClickListener);
        workflowTreeContainer.addView(nodeItem);

        // A preview has no reply step; the button container switches to its create-preview set.
        replyContainer.setVisibility(View.GONE);
        operateBtnNewContainer.setVisibility(View.VISIBLE);
        operateBtnNewContainer.initForCreatePreview();
    }

    /**
     * Looks up at most one address for the location. Returns null when the location is null or the
     * geocoder throws.
     */
    private List<Address> getAddressbyGeoPoint(Location location) { // 根据坐标反查地址
        Geocoder gc;
        List<Address> result = null;
        if (location != null) {
            try {
                gc = new Geocoder(getActivity(), Locale.getDefault());
                result = gc.getFromLocation(location.getLatitude(), location.getLongitude(), 1); // 返回1个地址
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return result;
    }

    /**
     * Joins the first three address lines and the feature name with no separators.
     */
    private String parseAddr(Address address) {
        return address.getAddressLine(0) + address.getAddressLine(1) + address.getAddressLine(2) + address.getFeatureName();
    }

    /**
     * Lets the host match this fragment to its slide position.
     */
    public int getCurSlideIndex() {
        return this.curIndex;
    }

    /**
     * Holds data only after initInfo has run with a listener attached.
     */
    public ArrayList<String> getTitleInfo() {
        return titleInfo;
    }

    public boolean isRelativeMe() {
        return isRelativeMe;
    }

    // 将JSON数据格式化成List对象
    private List<WorkFlowModuleAction> FormatWorkflowModuleActions(String json) {
        LinkedList<WorkFlowModuleAction> list = null;
        if (json != null) {
            Type itemListType = new TypeToken<LinkedList<WorkFlowModuleAction>>() {
            }.getType();
            list = ProviderFactory.getGson().fromJson(json, itemListType);
        }
        return list;
    }

    /**
     * Reads the operation rules from the cached copy when it exists, otherwise from the bundled
     * asset of the same name. Lines are joined without separators, which is fine for JSON. Returns
     * null on an IOException.
     */
    private String getWorkflowOpreateJson() {
        BufferedReader bf = null;
        StringBuilder stringBuilder = null;
        try {
            stringBuilder = new StringBuilder();
            String FileName = "workflowOpFile.json";
            String wfoperateFilePath = Tools.getCachedFolder() + File.separator + FileName;
            File wfoperateFile = new File(wfoperateFilePath);
            if (wfoperateFile.exists()) { //若缓存文件存在，读缓存文件，否则读assets
                FileReader fileReader = new FileReader(wfoperateFilePath);
                bf = new BufferedReader(fileReader);
            } else {
                AssetManager assetManager = getActivity().getAssets();
                bf = new BufferedReader(new InputStreamReader(
                        assetManager.open(new String(FileName))));
            }

            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
            // Reached only when no read failed, so on an exception the reader is left to garbage
            // collection.
            bf.close();

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return stringBuilder.toString();
    }

    /**
     * A null or malformed string fails inside Gson; initWorkflow only calls this with a non-null
     * string.
     */
    private List<WorkFlowOperateInfo> FormatWorkFlowOperate(String json) {
        Type itemListType = new TypeToken<LinkedList<WorkFlowOperateInfo>>() {
        }.getType();
        LinkedList<WorkFlowOperateInfo> workFlowOperateInfos = ProviderFactory.getGson().fromJson(json, itemListType);
        return workFlowOperateInfos;
    }

    /**
     * Rebuilds the current content and attachments by replaying every event snapshot in event
     * order. It also recomputes whether the workflow waits on the user, writes both results to the
     * database, and refills the version switcher.
     */
    private void initContent() {//合并当前工作流 生成新的内容和附件数据包
        WorkFlowAO workFlowAO = new WorkFlowAO(ProviderFactory.getConn());
        LinkedList<ReceivedWorkFlow.ContentKeyValue> workContextItems = new LinkedList<>();
        LinkedList<WorkFlowRequest.ReceivedAttachmentInfo> oldAttachments = new LinkedList<>();

        List<WorkFlowEvent> workflowEvents = workFlowAO.getWorkFlowEventByWorkFlowId(currentWorkFlow.getWorkFlowId());
        // The stored flag is kept to compare with the recomputed one, so the database is written
        // only when they differ.
        int oldIsDealForMe = currentWorkFlow.getIsDealForMe();//原有的是否需要处理标识
        int modifyDealForMe = 0;//根据事件记录判断的是否需要处理标识 取代原有标识
        for (WorkFlowEvent event : workflowEvents) {
            LinkedList<ReceivedWorkFlowEvent.WfTargetInfo> targetInfoList = event.getTargetInfo();
            if (targetInfoList == null || targetInfoList.size() <= 0)
                continue;
            for (ReceivedWorkFlowEvent.WfTargetInfo wfTargetInfo : targetInfoList) {
                String tUid = wfTargetInfo.getUid();
                // The workflow waits on the user when it is open (status 0) and any event still
                // has the user as a target that has not ended. break leaves only the inner loop,
                // but the value can only be set to 1.
                if (tUid.equals(myselfId) && wfTargetInfo.getIsEnd() == 0 && currentWorkFlow.getStatus() == 0) {
                    modifyDealForMe = 1;
                    break;
                }
            }
        }
        if (modifyDealForMe != oldIsDealForMe) {//如果两个标示不相同 重新更新
            workFlowAO.updateWorkFlowIsDealForMe(currentWorkFlow.getWorkFlowId(), modifyDealForMe);
            currentWorkFlow.setIsDealForMe(modifyDealForMe);
        }

        for (WorkFlowEvent event : workflowEvents) {
            ReceivedWorkFlowEvent.WfSnapshot snapshot = event.getSnapshot();
            if (snapshot == null)
                continue;

            LinkedList<ReceivedWorkFlow.ContentKeyValue> update_content = snapshot.getContent();
            if (update_content != null && update_content.size() > 0) {
                // The first snapshot with content seeds the list, and later snapshots only
                // overwrite keys it already has. Event 1 {a:1, b:2} followed by event 2 {b:3, c:4}
                // gives a:1, b:3, and c is dropped.
                if (workContextItems.size() > 0) {
                    for (ReceivedWorkFlow.ContentKeyValue updateKeyValue : update_content) {
                        for (ReceivedWorkFlow.ContentKeyValue contentKeyValue : workContextItems) {
                            if (updateKeyValue.getKey().equals(contentKeyValue.getKey())) {
                                contentKeyValue.setValue(updateKeyValue.getValue());
                                break;
                            }
                        }
                    }
                } else {
                    // Copies are taken so later overwrites do not change the snapshot objects held
                    // by the events.
                    for (int i = 0; i < update_content.size(); i++) {
                        ReceivedWorkFlow.ContentKeyValue oldContent = update_content.get(i);
                        ReceivedWorkFlow.ContentKeyValue contentKeyValue = new ReceivedWorkFlow.ContentKeyValue();
                        contentKeyValue.setKey(oldContent.getKey());
                        contentKeyValue.setValue(oldContent.getValue());
                        contentKeyValue.setId(oldContent.getId());
                        workContextItems.add(contentKeyValue);
                    }
                }
            }

            LinkedList<WorkFlowRequest.ReceivedAttachmentInfo> update_attachment = snapshot.getAttachment();
            if (update_attachment != null && update_attachment.size() > 0) {
                for (WorkFlowRequest.ReceivedAttachmentInfo updateAttach : update_attachment) {
                    // A removal entry (opCode 2) drops the first attachment with the same URL; any
                    // other entry is appended in order.
                    if (updateAttach.getOpCode() == 2 && oldAttachments.size() > 0) {//移除操作
                        for (int i = 0; i < oldAttachments.size(); i++) {//移除第一个url相同的附件
                            if (oldAttachments.get(i).getUrl().equals(updateAttach.getUrl())) {
                                oldAttachments.remove(i);
                                break;
                            }
                        }
                    } else {
                        oldAttachments.add(updateAttach);
                    }
                }
            }
        }

        Gson gson = ProviderFactory.getGson();
        Type itemListType = new TypeToken<LinkedList<ReceivedWorkFlow.ContentKeyValue>>() {
        }.getType();
        String newContentStr = gson.toJson(workContextItems, itemListType);

        Type attachListType = new TypeToken<LinkedList<WorkFlowRequest.ReceivedAttachmentInfo>>() {
        }.getType();
        String newAttachmentsStr = gson.toJson(oldAttachments, attachListType);

        // Gson writes "[]" for an empty list, so both strings are normally non-empty and the row
        // is written.
        if (!newContentStr.equals("") || !newAttachmentsStr.equals("")) {
            workFlowAO.updateWorkFlowContent(currentWorkFlow.getWorkFlowId(), newContentStr, newAttachmentsStr);
        }
        // Later steps such as initForm and initAttachment read these replayed values, not the
        // originally stored ones.
        currentWorkFlow.setContent(newContentStr);//更新后的内容包
        currentWorkFlow.setAttachment(newAttachmentsStr);//更新后的附件包

        // The switcher gets the full event list, so any version can be picked later in
        // onVersionChanged.
        versionFrame.InitInfo(currentWorkFlow.getCorpId(), workflowEvents);
        versionFrame.setVersionChangeListener(this);
    }

	/**
	 * Rebuilds the content as it stood at eventId by replaying snapshots from the first event up
	 * to and including that one. The replay rule is the same as in initContent. The result and the
	 * supplied values go to the form. If eventId is not found, every event is replayed.
	 */
	@Override
	public void onVersionChanged(LinkedList<ReceivedWorkFlow.ContentKeyValue> values, long eventId) {
		 WorkFlowAO workFlowAO = new WorkFlowAO(ProviderFactory.getConn());
		 LinkedList<ReceivedWorkFlow.ContentKeyValue> workContextItems = new LinkedList<ReceivedWorkFlow.ContentKeyValue>();
		 List<WorkFlowEvent> workflowEvents = workFlowAO.getWorkFlowEventByWorkFlowId(currentWorkFlow.getWorkFlowId());
		 List<WorkFlowEvent> versionEvents = new ArrayList<WorkFlowEvent>();
		 for (int i = 0; i < workflowEvents.size(); i++) {
			 WorkFlowEvent event = workflowEvents.get(i);
			 if (event.getId() == eventId) {
				 versionEvents.add(event);
				 break;
			 } else {
				 versionEvents.add(event);
			 }
		 }
		 for (WorkFlowEvent workFlowEvent : versionEvents) {
			 ReceivedWorkFlowEvent.WfSnapshot snapshot = workFlowEvent.getSnapshot();
			 if (snapshot == null) {
				 continue;
			 } else {
				 LinkedList<ReceivedWorkFlow.ContentKeyValue> update_content = snapshot.getContent();
				 if (update_content != null && update_content.size() > 0) {
					 if (workContextItems.size() > 0) {
						 for (ReceivedWorkFlow.ContentKeyValue updateKeyValue : update_content) {
							 for (ReceivedWorkFlow.ContentKeyValue contentKeyValue : workContextItems) {
								 if (updateKeyValue.getKey().equals(contentKeyValue.getKey())) {
									 contentKeyValue.setValue(updateKeyValue.getValue());
									 break;
								 }
							 }
						 }
					 } else {
						 // The first snapshot's items are taken as they are, so later replays
						 // update those objects directly.
						 workContextItems.addAll(update_content);
						 continue;
					 }
				 }
			 }
		}
		 	
		 // The form receives both the content replayed up to eventId and the values supplied by
		 // the switcher for that version.
		 workflowFormView.contentVersion(workContextItems,values);    	 
	}

	/**
	 * Back from a version view, the form is editable again only if the workflow still waits on the
	 * user.
	 */
	@Override
	public void shrinkVersion() {
		if (currentWorkFlow.getIsDealForMe() == 1) {
			workflowFormView.activeEdit(true);
		} else {
			workflowFormView.activeEdit(false);
		}
   }
	 
	/**
	 * Renders a stored workflow: header, cancel reason, associated workflows, replayed content,
	 * form, attachments and finally the event tree. It is called after loading or fetching, and
	 * when moving to an associated workflow, so every view it touches is reset each time.
	 */
	private void initInfo() {// 显示基本信息

		ScrollView conentFrame = (ScrollView) rootView.findViewById(R.id.workflow_ContentFrame);
		conentFrame.setVisibility(View.VISIBLE);
		workflowFormView.setVisibility(View.VISIBLE);
		workflowContentContainer.setVisibility(View.GONE);

		// A fetch that ends here leaves its spinner open, so it is closed first.
		if(checkProgressDialog != null) {
			checkProgressDialog.dismiss();
		}
		selectCorpId = currentWorkFlow.getCorpId();
		final ContactAO contactAO = new ContactAO(
				ProviderFactory.getConn());
		Corp corp = contactAO.getSingleCorp(selectCorpId);

		// An unknown corp gets a non-cancelable alert that closes the activity with RESULT_OK.
		// Rendering still continues below, so the screen stays filled behind the dialog.
		if (corp == null) {
			AlertDialog invalid = Dialogs.textAlert(getContext(),
					R.string.workflow_invalid, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							FragmentActivity parentActivity = WorkFlowDetailFragment.this.getActivity();
							if (parentActivity != null) {
								parentActivity.setResult(Activity.RESULT_OK);
								parentActivity.finish();
							}
						}
					});
            invalid.setCancelable(false);
            invalid.show();
		}
		
		myself = contactAO.getSingleStaff(selectCorpId, myselfId);
		final MessageAO messageAO = new MessageAO(ProviderFactory.getConn());
		long wfid = currentWorkFlow.getWorkFlowId();
		// 工作流讨论会话的 id 偏移
		if(wfid < 50000000000L){
			wfid = wfid + 50000000000L;
		}
		String sid = String.valueOf(wfid);
		Session wfsession = messageAO.getWorkflowSessionByCorpIdAndWorkflowId(selectCorpId, sid);
		int wfDiscussUnReadCount = 0;
		if(wfsession != null) {
			wfDiscussUnReadCount = wfsession.getNewMsgCount();
		}
		WorkFlowAO workFlowAO = new WorkFlowAO(ProviderFactory.getConn());
		// 设置标题
		isRelativeMe = false;

		// Either role bit marks the user as involved, which allows the title refresh in onResume.
		if ((currentWorkFlow.getRole() & 1) == 1
				|| (currentWorkFlow.getRole() & 2) == 2) {
			isRelativeMe = true;
		}
		

		// The module title plus the suffix "详情" becomes the page title. Without a module, a
		// generic title is used and workFlowModuleActions keeps its earlier value.
		currentWorkFlowModule=workFlowAO.getWorkFlowModule(currentWorkFlow.getModuleId(), currentWorkFlow.getCorpId());
		if (currentWorkFlowModule != null) {
			workflowTitle = (currentWorkFlowModule.getTitle()) + "详情";
			workFlowModuleActions = FormatWorkflowModuleActions(currentWorkFlowModule.getActions());
		}else{
			workflowTitle = "工作流详情";
		}
		
		// titleInfo is filled only when the listener exists, so it stays empty for hosts that read
		// it without listening.
		if (updateTitleListener != null) {
			titleInfo.clear();
			titleInfo.add(workflowTitle);
			titleInfo.add("" + wfDiscussUnReadCount);
			updateTitleListener.updateTitle(workflowTitle, wfDiscussUnReadCount, isRelativeMe, curIndex);
		}

		// The creator is looked up in the workflow's corp first, then by id alone. Any exception
		// is dropped, and a null result is shown as anonymous.
		Staff createrStaff = null;
		try{
			createrStaff = contactAO.getSingleStaff(currentWorkFlow.getCorpId(), currentWorkFlow.getUid());
			if(createrStaff == null) {
				createrStaff = contactAO.getStaffById(currentWorkFlow.getUid());
			}
		}catch(Exception e){
		}
		// 设置创建者名称
		Tools.setStaffLogoView(createrStaff, createrImgView);
		String ceaterStr;
		if (createrStaff != null) {
			ceaterStr = createrStaff.getName();
		} else {
			ceaterStr = getString(R.string.anonymous);
		}
		createrImgView.setTag(createrStaff);
		createrName.setText(ceaterStr);
		// 设置创建时间
		long curtime = currentWorkFlow.getCreateTime();
		String time = Tools.getFriendlyTimeStr(curtime, 2);
		createTime.setText(time);
		List<StaffDetailCorpInfo.StaffDetailGroupInfo> groupInfo = contactAO.getStaffGroupsInCorp(
				currentWorkFlow.getCorpId(),
				currentWorkFlow.getUid());
		List<String> workNames = new ArrayList<String>();
		for (int i = 0; i < groupInfo.size(); i++) {
			StaffDetailCorpInfo.StaffDetailGroupInfo info = groupInfo.get(i);
			String groupName = info.getGroupName();
			String workstr = info.getWork();
			if (workstr != null && workstr.trim().length() > 0) {
				workNames.add(groupName + ":" + workstr);
			}else{
				workNames.add(groupName);
			}
		}
		String workinfStr = TextUtils.join("\n", workNames.toArray());
		if (workinfStr == null || workinfStr.length() == 0 || workinfStr.trim().length() == 0 ||workinfStr.trim().equals("")) {
			createrWorkInfo.setText("未记录职位");
		} else {
			createrWorkInfo.setText(workinfStr);
		}
		
		// 取消原因
		LinearLayout cancelFrame = (LinearLayout)rootView.findViewById(R.id.cancelFrame);
		// Status 2 shows the cancel frame with a bare label, or a label with a colon followed by
		// the reason when one exists.
		if(currentWorkFlow.getStatus() == 2) {
			cancelFrame.setVisibility(View.VISIBLE);
			TextView cancelLabel = (TextView) rootView.findViewById(R.id.cancleLabel);
			TextView cancelContent = (TextView) rootView.findViewById(R.id.cancelCotent);
			if(StringUtils.isEmpty(currentWorkFlow.getCancelContent())) {
				cancelLabel.setText("已取消");
			} else {
				cancelLabel.setText("已取消：");
				cancelContent.setText(currentWorkFlow.getCancelContent());
			}
		} else {
			cancelFrame.setVisibility(View.GONE);
		}
		//关联工作流
		associateFrame.setVisibility(View.GONE);
		int radius;
		float[] outerR;
		ShapeDrawable bgDrawable;
		boolean showAssocaite = false;
		// The predecessor shows its module's icon, colour and title, with a globe icon and light
		// grey as defaults when the module is unknown.
		if(currentWorkFlow.getPreOder() != null) {
			showAssocaite = true;
			associateFrame.setVisibility(View.VISIBLE);
			preWorkflowFrame.setVisibility(View.VISIBLE);
			preNextArrow.setVisibility(View.VISIBLE);
			String preText = "前序工作流";
			String icon = "icon-fa-globe";
			String bgColor = "#ECECEC";
			WorkFlowModule workflowModule = workFlowAO.getWorkFlowModule(currentWorkFlow.getPreOder().getModuleId(), currentWorkFlow.getCorpId());
			if(workflowModule != null) {
				if(workflowModule.getIcon() != null) {
					icon = workflowModule.getIcon();
				}
				if(workflowModule.getBgColor() != null) {
					bgColor = workflowModule.getBgColor();
				}
				preText = workflowModule.getTitle();
			}
			// 图标的背景色
			radius = getResources().getDimensionPixelSize(R.dimen.staff_logo_size) / 2;
			// All eight corner radii equal half the logo size, which rounds the square icon
			// background into a circle.
			outerR = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
			bgDrawable = new ShapeDrawable(new RoundRectShape(outerR, null, null));
			bgDrawable.getPaint().setColor(Color.parseColor(bgColor));
			preWorkflowIcon.setBackGroundWithDrawable(bgDrawable);

			// Icon names map to font glyphs, and an unknown name falls back to the globe glyph.
			Integer font = Tools.FontMap.get(icon);
			if (font == null) {
				font = Tools.FontMap.get("icon-fa-globe");
			}
			preWorkflowIcon.setText(font.intValue());
			preWorkflowName.setText(preText);
			// The click handler reads the predecessor's info back from this tag.
			preWorkflowFrame.setTag(currentWorkFlow.getPreOder());
			preWorkflowFrame.setClickable(true);
			preWorkflowFrame.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ReceivedWorkFlow.AssociateWfInfo itemInfo = (ReceivedWorkFlow.AssociateWfInfo)v.getTag();
					showAssociateWorkFlowDetail(itemInfo);
				}
			});
		} else {
			preWorkflowFrame.setVisibility(View.GONE);
			preNextArrow.setVisibility(View.GONE);
		}
		// One successor is shown with its own module style. Several are shown with a grey "more"
		// icon and a count text, and clicking that opens the list popup.
		if(currentWorkFlow.getPostOders() != null && currentWorkFlow.getPostOders().size() > 0) {
			showAssocaite = true;
			associateFrame.setVisibility(View.VISIBLE);
			postWorkflowFrame.setVisibility(View.VISIBLE);
			postNextArrow.setVisibility(View.VISIBLE);
			String postText = "后序工作流";
			String icon = "icon-fa-globe";
			String bgColor = "#ECECEC";
			// 图标的背景色
			radius = getResources().getDimensionPixelSize(R.dimen.staff_logo_size) / 2;
			outerR = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
			bgDrawable = new ShapeDrawable(new RoundRectShape(outerR, null, null));
			if(currentWorkFlow.getPostOders().size() == 1) {
				WorkFlowModule workflowModule = workFlowAO.getWorkFlowModule(
									currentWorkFlow.getPostOders().get(0).getModuleId(),
									currentWorkFlow.getCorpId());
				if(workflowModule != null) {
					if(workflowModule.getIcon() != null) {
						icon = workflowModule.getIcon();
					}
					if(workflowModule.getBgColor() != null) {
						bgColor = workflowModule.getBgColor();
					}
					postText = workflowModule.getTitle();
				}
				
				bgDrawable.getPaint().setColor(Color.parseColor(bgColor));
				postWorkflowIcon.setBackGroundWithDrawable(bgDrawable);
				
				Integer font = Tools.FontMap.get(icon);
				if (font == null) {
					font = Tools.FontMap.get("icon-fa-globe");
				}
				postWorkflowIcon.setText(font.intValue());
				postWorkflowName.setText(postText);
			} else {
				bgDrawable.getPaint().setColor(Color.parseColor("#717171"));
				postWorkflowIcon.setBackGroundWithDrawable(bgDrawable);
				postWorkflowIcon.setText(R.string.icon_workflow_create_more);
				String data = getResources().getString(R.string.workflow_postorders_hint);
				// The hint's format pattern receives the number of successors.
				data = String.format(data, Integer.valueOf(currentWorkFlow.getPostOders().size()));
				postWorkflowName.setText(data);
			}
			postWorkflowFrame.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					List<ReceivedWorkFlow.AssociateWfInfo> posts = currentWorkFlow.getPostOders();
					if(posts.size() == 1) {
						ReceivedWorkFlow.AssociateWfInfo itemInfo = posts.get(0);
						showAssociateWorkFlowDetail(itemInfo);
					} else {
						showAssociateWorkFlowList(v);
					}
				}
			});
		} else {
			postWorkflowFrame.setVisibility(View.GONE);
			postNextArrow.setVisibility(View.GONE);
		}
		// The current workflow's own icon is drawn only when there is an association row to place
		// it in.
		if(showAssocaite) {
			String icon = "icon-fa-globe";
			String bgColor = "#ECECEC";
			if(currentWorkFlowModule != null) {
				if(currentWorkFlowModule.getIcon() != null) {
					icon = currentWorkFlowModule.getIcon();
				}
				if(currentWorkFlowModule.getBgColor() != null) {
					bgColor = currentWorkFlowModule.getBgColor();
				}

			}
			// 图标的背景色
			radius = getResources().getDimensionPixelSize(R.dimen.workflow_item_height) / 2;
			// Radius from the item height instead of the logo size, so this icon is rounded to its
			// own row height.
			outerR = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
			bgDrawable = new ShapeDrawable(new RoundRectShape(outerR, null, null));
			bgDrawable.getPaint().setColor(Color.parseColor(bgColor));
			curWorkflowIcon.setBackGroundWithDrawable(bgDrawable);

			Integer font = Tools.FontMap.get(icon);
			if (font == null) {
				font = Tools.FontMap.get("icon-fa-globe");
			}
			curWorkflowIcon.setText(font.intValue());

		}
		// Must run before the form is filled, because it replaces the content with the replayed
		// snapshots and recomputes the deal-for-me flag that decides editing.
		initContent();
		workflowContent = currentWorkFlow.getContent();

		// The form builds its fields from the replayed content and restores them from the saved
		// state when one exists.
		workflowFormView.initForm(currentWorkFlow, curSavedInstanceState);
		
		if (currentWorkFlow.getIsDealForMe() == 1) {
			workflowFormView.activeEdit(true);
		} else {
			workflowFormView.activeEdit(false);
		}

		//处理附件
		if (currentWorkFlow.getAttachmetInfos().size() > 0) {
			// All attachments are collected in order. The last type-4 entry supplies
			// advAttachmentInfo, advId and ishasurl.
			audios = new ArrayList<WorkFlowRequest.ReceivedAttachmentInfo>();

			for (Iterator<WorkFlowRequest.ReceivedAttachmentInfo> iter = currentWorkFlow.getAttachmetInfos().iterator(); iter.hasNext();){
				WorkFlowRequest.ReceivedAttachmentInfo attachmentInfo = iter.next();
				audios.add(attachmentInfo);
				if(attachmentInfo.getType() == 4){
					advAttachmentInfo = attachmentInfo.getUrl();
					advId = attachmentInfo.getName();
					ishasurl = true;
				}
			}

			// A copy is passed because initAttachment may append the add-button placeholder, which
			// must not end up in audios.
			List<WorkFlowRequest.ReceivedAttachmentInfo> tempAudios = new ArrayList<>();
			tempAudios.addAll(audios);
			initAttachment(tempAudios);
		}else{
			// Passing an empty list still runs initAttachment, which may add the placeholder or
			// hide the area.
			List<WorkFlowRequest.ReceivedAttachmentInfo> tempAudios = new ArrayList<>();
			initAttachment(tempAudios);
		}
		if (!isCreatingWorkflow) {
			// The distribute warning shows only for module 1195 with a type-4 attachment, while
			// the workflow is open and waiting on the user.
			if (currentWorkFlowModule != null && ishasurl) {
				if (currentWorkFlowModule.getId() == 1195L) {
					if (currentWorkFlow != null && currentWorkFlow.getStatus() == 0 && currentWorkFlow.getIsDealForMe() == 1) {
						rootView.findViewById(R.id.distributeWarn).setVisibility(View.VISIBLE);
					}


				}

			}
		}

		// The tree is built last, because updateOperateRegion inside it reads the module and
		// actions prepared above.
		InitTreeView();
	}

	/**
	 * Renders an attachment list and decides whether it is editable. Editing needs a viewed
	 * workflow that waits on the user, a module whose attachment power is above 0, and
	 * attachmentEdit set to 1. When editable and under nine items, it appends to the passed list a
	 * type-2 placeholder with URL "-1" that acts as the add button. Eight items become nine; nine
	 * stay nine with no add button.
	 */
	private void initAttachment(List<WorkFlowRequest.ReceivedAttachmentInfo> audios) {
		int edit = 0;
		if (!isCreatingWorkflow && currentWorkFlow.getIsDealForMe() == 1 && currentWorkFlowModule != null
				&& currentWorkFlowModule.getPower() != null
				&& currentWorkFlowModule.getPower().getAttachment() > 0) {
			if (currentWorkFlowModule.getAttachmentEdit() == 1) {//附件可编辑
				edit = 1;
			}
		}
		if (edit == 1 && audios.size() < 9) { // FIXME:数量写死了
			WorkFlowRequest.ReceivedAttachmentInfo addInfo = new WorkFlowRequest.ReceivedAttachmentInfo();
			addInfo.setType(2);
			addInfo.setUrl("-1");
			audios.add(addInfo);
		}
		// Deletion prompts from the container come back through onDelClick.
		workflowAttachment.setDelClickListener(this);

		// With no items, not even a placeholder, the area is hidden.
		if (audios.size() > 0) {
			attachmentContainer.setVisibility(View.VISIBLE);
			workflowAttachment.addAllAttachment(audios, edit);
		} else {
			attachmentContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the branch layers. The first event is the creator's event with parent 0, and the tree
	 * below it comes from getSubTreePath. The chosen path runs through the requested branch or the
	 * default one. Each neighbouring pair on the path becomes a layer view tagged with its index.
	 * A four-node path gives three layers tagged 0 to 2, and its fourth node decides the bottom
	 * buttons.
	 */
	private void InitTreeView() {
		rootNode = new WorkFlowTreeNode();
		WorkFlowAO workFlowAO = new WorkFlowAO(ProviderFactory
				.getConn());
		WorkFlowEvent firstEvent = workFlowAO
				.getWorkFlowEventByParentId(0,
						currentWorkFlow.getUid(),
						currentWorkFlow
								.getWorkFlowId());
		// Without a first event nothing is drawn and the bottom area keeps its state.
		if (firstEvent != null) {
			rootNode = rootNode.getSubTreePath(firstEvent
					.getId());
			if (rootNode != null) {
				// Old layers are removed so the method can run again for a refreshed or associated
				// workflow.
				if (workflowTreeContainer.getChildCount() > 0) {
					workflowTreeContainer.removeAllViews();
				}
				ArrayList<WorkFlowTreeNode> paths = new ArrayList<WorkFlowTreeNode>();
				// The branch given in the arguments is tried first; an empty result falls back to
				// the default path from the root.
				if (selectBranceParentId != -1) {
					paths = rootNode.getBestPath(
							selectedBranceUid,
							selectBranceParentId, rootNode);
				}

				if (paths == null || paths.size() == 0) {
					paths = rootNode.getBestPath("",
							0, rootNode);
				}

				if (paths.size() > 0) {
					for (int i = 0; i < paths.size() - 1; i++) {
						WorkFlowTreeNode brachnode = paths
								.get(i);
						int cur_layer_index = i;
						WorkFlowLayerNodeItem layerEventItem = new WorkFlowLayerNodeItem(
								getActivity(), selectCorpId,
								brachnode,
								paths.get(i + 1),
								currentWorkFlow);
						layerEventItem.setTag(cur_layer_index);
						layerEventItem.setSwitchBranchListener(this);
						layerEventItem
								.setBigImageClickListener(imgClickListener);
						workflowTreeContainer
								.addView(layerEventItem);
					}
					updateOperateRegion(paths
							.get(paths.size() - 1));
				}
				// Only a jump to an associated workflow animates, and the flag is cleared so later
				// rebuilds do not.
				if (showAssociate) {
					// 关联开始动画
					showLinkwfAnimation();
				}
				showAssociate = false;
			} else {
				// A first event with no tree means local events are incomplete, so the workflow is
				// fetched again.
				getWorkflowDetail();
			}
		}

	}

	/**
	 * The spinner stays up until the creation answer arrives or the upload task reports failed
	 * images.
	 */
	private void onCreateConfirmWorkFlow() {
		operatProgressDialog.show();
		startCreateWorkflow();
	}

	/**
	 * Any earlier creation task is stopped and cancelled before a new one starts, so only one
	 * request is prepared at a time.
	 */
	private void startCreateWorkflow() {
		if (workflowImageSender != null) {
			workflowImageSender.stopAsy();
			workflowImageSender.cancel(true);
			workflowImageSender = null;
		}
		workflowImageSender = new WorkflowImageSender();
		workflowImageSender.execute();
	}

	/**
	 * Starts a forward (msgType 42) by opening the staff search. The creator, the module's
	 * destination roles and a relay uid are passed along. The relay is the uid of the nearest
	 * event above the operated node whose type is 1.
	 */
	private void onForwardWorkFlow() {
		regProvider.getString("uid");
		msgType = 42;
		Intent intent = new Intent();
		intent.setClass(getActivity(),
				WorkflowStaffSearchActivity.class);
		Bundle data = new Bundle();
		Corp currentCorp = new Corp();
		currentCorp.setCorpId(currentWorkFlow.getCorpId());
		data.putParcelable("corp_extra", currentCorp);
		data.putInt("search_type", -4);
		data.putInt("module_id",
				currentWorkFlow.getModuleId());

		// 创建人
		data.putString("workflow_creater_id",
				currentWorkFlow.getUid());
		workflowTreeContainer.getChildCount();
		// 中继人
		String transponderId = "";
		// An id of -1 marks a virtual unread node, so the search starts from its parent event.
		WorkFlowEvent parentEvent = operateNode.event;
		WorkFlowAO workFlowAO = new WorkFlowAO(ProviderFactory
				.getConn());
		if (parentEvent.getId() == -1) {
			parentEvent = workFlowAO
					.getWorkFlowEventByEventId(parentEvent
							.getParentId());
		}
		long parentId = operateNode.event.getParentId();
		// Walks up through parents until a type-1 event or the root (parent 0) is reached. For
		// node -1 under event 20 (type 2), whose parent is event 10 (type 1), the relay is the uid
		// of event 10.
		while (parentEvent != null && parentEvent.getType() != 1 && parentId != 0) {
			parentEvent = workFlowAO
					.getWorkFlowEventByEventId(parentId);
			if (parentEvent != null)
				parentId = parentEvent.getParentId();
		}
		if (parentEvent != null) {
			transponderId = parentEvent.getUid();
		}
		data.putString("workflow_transponder_id",
				transponderId);
		// Destination roles are passed only when the module has power settings.
		if (currentWorkFlowModule != null) {
			if (currentWorkFlowModule.getPower() != null) {
				data.putInt("need_roles_extra",
						currentWorkFlowModule.getPower()
								.getDest());
			}
		}
		intent.putExtras(data);
		// The chosen staff come back under 1001, where they replace selectUIds and reopen the
		// reply container.
		startActivityForResult(intent, 1001);
	}

	/**
	 * The scanner's result comes back under request code 2; a 10001 result starts a new scan.
	 */
	public void scan() {
		Intent intent = new Intent();
		intent.setClass(getActivity(),
				CaptureActivity.class);
		intent.putExtra("from", "WorkflowDetailActivity");
		startActivityForResult(intent, 2);
	}

	/**
	 * With observers, opens their list under 1004 so the workflow is reloaded on return. Otherwise
	 * opens the staff search for the corp under 1002, which leads to a preview under 1003. Any
	 * exception is printed and ignored.
	 */
	public void operateObserve() {
		// 有观察者时跳转至观察者列表，否则选择观察者
		try {
			List<String> observers = currentWorkFlow.getObservers();
			if (observers != null && observers.size() > 0) {
				Intent intent = new Intent();
				intent.setClass(getActivity(),
						WorkflowObserversActivity.class);
				Bundle data = new Bundle();
				data.putLong("workflowid",
						currentWorkFlow.getWorkFlowId());
				intent.putExtras(data);
				startActivityForResult(intent,
						1004);
			} else {
				ContactAO contactAO = new ContactAO(ProviderFactory
						.getConn());
				Corp joinChatSelectedCorp = contactAO
						.getSingleCorp(currentWorkFlow
								.getCorpId());
				Intent intent = new Intent();
				intent.setClass(getActivity(),
						StaffSearchActivity.class);
				Bundle data = new Bundle();
				data.putParcelable(
						"corp_extra",
						joinChatSelectedCorp);
				data.putInt(
						"search_type",
						-11);
				intent.putExtras(data);
				startActivityForResult(intent,
						1002);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Applies a successful operation locally. First the sent snapshot is written into the stored
	 * content and attachments. Then the tree and workflow are reloaded, editing and attachments
	 * are refreshed, and only the layers touched by the operation kind in msgType are updated.
	 */
	private void updateTree() {
		WorkFlowAO workFlowAO = new WorkFlowAO(ProviderFactory
				.getConn());
		// The content is taken from the form's current values, not from the snapshot. Attachment
		// entries with opCode 2 remove the first entry with the same URL, and any other entry is
		// appended, as in initContent.
		if (modifySnapshot != null) {
			// 表单与附件修改时
			Gson gson = ProviderFactory.getGson();
			String newContentStr = "";
			String newAttachmentsStr = "";
			// 表单内容
			LinkedList<ContentKeyValue> modifyContent = modifySnapshot
					.getContent();
			if (modifyContent != null && modifyContent.size() > 0) {
				ArrayList<workflowContentInfo> contentInfos = workflowFormView
						.getSfcInfoList(true);
				Type itemListType = new TypeToken<ArrayList<ContentKeyValue>>() {
				}.getType();
				newContentStr = gson.toJson(contentInfos, itemListType);
			}
			LinkedList<ReceivedAttachmentInfo> modifyAttachment = modifySnapshot
					.getAttachment();
			// 附件内容
			if (modifyAttachment != null && modifyAttachment.size() > 0) {
				LinkedList<ReceivedAttachmentInfo> oldAttachments = currentWorkFlow
						.getAttachmetInfos();
				for (ReceivedAttachmentInfo modifyInfo : modifyAttachment) {
					if (modifyInfo.getOpCode() == 2) {
						for (int i = 0; i < oldAttachments.size(); i++) {
							ReceivedAttachmentInfo oldAttachment = oldAttachments
									.get(i);
							if (oldAttachment.getUrl().equals(
									modifyInfo.getUrl())) {
								oldAttachments.remove(i);
								break;
							}
						}
					} else {
						oldAttachments.add(modifyInfo);
					}
				}
				Type attachListType = new TypeToken<LinkedList<ReceivedAttachmentInfo>>() {
				}.getType();
				newAttachmentsStr = gson.toJson(oldAttachments,
						attachListType);
			}
			// The workflow object and its database row are updated only when at least one part
			// changed.
			if (!newContentStr.equals("") || !newAttachmentsStr.equals("")) {
				currentWorkFlow
						.setContent(newContentStr);
				currentWorkFlow
						.setAttachment(newAttachmentsStr);
				workFlowAO.updateWorkFlowContent(
						currentWorkFlow.getWorkFlowId(),
						newContentStr, newAttachmentsStr);
			}
			// 表单有修改时刷新版本信息
			if (modifyContent != null && modifyContent.size() > 0) {
				// Only a form change can add versions, so the switcher is reloaded just in that
				// case.
				List<WorkFlowEvent> workflowEvents = workFlowAO
						.getWorkFlowEventByWorkFlowId(currentWorkFlow
								.getWorkFlowId());
				versionFrame
						.InitInfo(currentWorkFlow.getCorpId(),
								workflowEvents);
				versionFrame
						.setVersionChangeListener(this);
			}
		}
		modifySnapshot = null;
		// Read before the tree is rebuilt, because operateNode still refers to the old tree.
		long operateEventId = operateNode.event.getId();
		// The tree is rebuilt from the root event's id, so the database rows written for the
		// operation are included.
		rootNode = rootNode.getSubTreePath(rootNode.event
				.getId());
		int oldDealForMe = currentWorkFlow.getIsDealForMe();
		currentWorkFlow = workFlowAO
				.getWorkFlowById(currentWorkFlow.getWorkFlowId());
		workflowContent = currentWorkFlow.getContent();
		int newDealForMe = currentWorkFlow.getIsDealForMe();
		// Editing is switched only on a change, so an unchanged form keeps its current fields.
		if (oldDealForMe != newDealForMe) {// 待我处理状态改变,更改表单是否可编辑
			if (newDealForMe == 1) {
				workflowFormView.activeEdit(true);
			} else {
				workflowFormView.activeEdit(false);
			}
		}
		// 恢复当前工作流中的附件
		initAttachment(currentWorkFlow.getAttachmetInfos());
		switch (msgType) {
		case 42:
		case 43:
		case 45:
		case 48:
		case 49:
			// The new event is a child of the operated event, or of its parent when the operated
			// node was a virtual -1 node.
			if (operateEventId == -1) {
				operateEventId = operateNode.event
						.getParentId();
			}
			WorkFlowEvent event = workFlowAO
					.getWorkFlowEventByParentId(operateEventId,
							operateNode.event.getUid(),
							currentWorkFlow.getWorkFlowId());
			WorkFlowTreeNode updateNode = rootNode
					.getNode(event.getId());
			// For a type-2 operated event, the node to refresh is the parent of the new event
			// instead of the new event.
			if (operateNode.event.getType() == 2) {
				updateNode = rootNode
						.getNode(event.getParentId());
			}
			// Fallback when the event id is not in the rebuilt tree: look up by parent id instead.
			if (updateNode == null) {
				updateNode = rootNode
						.getNodeByParentId(event.getParentId());
			}
			if (updateNode != null) {
				// The layer just above operateLayer shows the operated branch; its selected slot
				// is replaced with the refreshed node.
				WorkFlowLayerNodeItem operateLayerItem = (WorkFlowLayerNodeItem) workflowTreeContainer
						.getChildAt(operateLayer - 1);
				int bottomlayerSelectedIndex = operateLayerItem
						.getSelectIndex();
				operateLayerItem.updateNodeByIndex(
						bottomlayerSelectedIndex, updateNode);
				// A refreshed node with children also refreshes the bottom layer, which lists
				// them.
				if (updateNode.subNodes.size() > 0) {
					int viewCount = workflowTreeContainer
							.getChildCount();
					WorkFlowLayerNodeItem bottomLayerItem = (WorkFlowLayerNodeItem) workflowTreeContainer
							.getChildAt(viewCount - 1);
					bottomLayerItem
							.updateAllNode(updateNode);
				}
			}
			// The bottom layer's selected node decides the buttons, since the operation may have
			// moved the workflow to another step.
			int viewCount = workflowTreeContainer.getChildCount();
			WorkFlowLayerNodeItem bottomLayerItem = (WorkFlowLayerNodeItem) workflowTreeContainer
					.getChildAt(viewCount - 1);
			WorkFlowTreeNode bottomLeaf = bottomLayerItem
					.getCurNode();
			updateOperateRegion(bottomLeaf);
			break;
		case 46:
			// The processing mark (46) changes no tree structure. The user's target gets state 1,
			// and the bottom layer's selected slot shows the "processing" text.
			List<WfTargetInfo> targetInfos = operateNode.event
					.getTargetInfo();
			for (WfTargetInfo targetInfo : targetInfos) {
				if (targetInfo.getUid().equals(myselfId)) {
					targetInfo
							.setState(1);
				}
			}
			operateNode.event.setContent("正在处理...");
			WorkFlowLayerNodeItem operateLayerItem = (WorkFlowLayerNodeItem) workflowTreeContainer
					.getChildAt(workflowTreeContainer.getChildCount() - 1);
			int bottomlayerSelectedIndex = operateLayerItem
					.getSelectIndex();
			operateLayerItem.updateNodeByIndex(
					bottomlayerSelectedIndex, operateNode);
			break;
		case 47:
			// A cancel (47) updates the cancel label and gives the bottom layer the reloaded
			// workflow.
			TextView cancelLabel = (TextView) rootView
					.findViewById(R.id.cancleLabel);
			if (StringUtils.isEmpty(currentWorkFlow
					.getCancelContent())) {
				cancelLabel.setText("已取消");
			} else {
				cancelLabel.setText("已取消：");
			}
			viewCount = workflowTreeContainer.getChildCount();
			bottomLayerItem = (WorkFlowLayerNodeItem) workflowTreeContainer
					.getChildAt(viewCount - 1);
			bottomLayerItem.updateWorkflow(currentWorkFlow);
			break;
		}
	}

	/**
	 * 获取在发起时或者修改时，修改过内容的表单信息
	 * 
	 * @return 修改过的表单内容
	 */
	private LinkedList<ContentKeyValue> getModifyContent() {

		// Lists the editable fields whose values differ from the stored content. Each stored key
		// is matched to the form item with the same key. Only fields whose form definition has
		// edit 1 count. A matched editable item is removed so it cannot match again. Untouched and
		// read-only fields are left out.
		LinkedList<ContentKeyValue> modifyContent = new LinkedList<ContentKeyValue>();
		Type itemListType = new TypeToken<LinkedList<workflowContentInfo>>() {
		}.getType();
		// The stored content is parsed as the same workflowContentInfo type the form returns, so
		// keys and values compare directly.
		LinkedList<workflowContentInfo> oldWorkContextItems = ProviderFactory
				.getGson().fromJson(
						currentWorkFlow.getContent(),
						itemListType);
		LinkedList<workflowContentInfo> sfcInfoList = new LinkedList<workflowContentInfo>();// 表单当前数据
		HashMap<String, ItemKeyValue> formHash = workflowFormView
				.getForm();// 关系表
		sfcInfoList.addAll(workflowFormView.getSfcInfoList(true));
		for (int i = 0; i < oldWorkContextItems.size(); i++) {
			workflowContentInfo oldContent = oldWorkContextItems
					.get(i);

			for (int j = 0; j < sfcInfoList.size(); j++) {
				workflowContentInfo tempContent = sfcInfoList
						.get(j);
				ItemKeyValue itemKeyValue = formHash
						.get(tempContent.key);
				if (oldContent.key.equals(tempContent.key)) {
					if (itemKeyValue != null
							&& itemKeyValue.getEdit() == 1) {
						if (!oldContent.value
								.equals(tempContent.value)) {
							// 如果是级联选择或者地址选择,还需要判断内容是否变过
							boolean needAdd = true;
							// Cascade (14) and location (13) values are compared after parsing the
							// old JSON and writing it again with Gson. This way, a value that
							// differs only in formatting from what the form writes is not counted
							// as a change.
							if (tempContent.type == 14) {
								Gson gson = ProviderFactory
										.getGson();
								Type itemType = new TypeToken<LinkedList<CascadeSelection>>() {
								}.getType();
								LinkedList<CascadeSelection> oldList = gson
										.fromJson(oldContent.value,
												itemType);
								if (oldList != null) {
									String oldValue = gson
											.toJson(oldList,
													itemType);
									if (oldValue
											.equals(tempContent.value)) {
										needAdd = false;
									}
								}
							} else if (tempContent.type == 13) {// 地址

								// An empty or "{}" old location is not normalised, so any form
								// value counts as a change.
								if (!TextUtils
										.isEmpty(oldContent.value)
										&& !oldContent.value
												.equals("{}")) {
									Gson gson = ProviderFactory
											.getGson();
									QianDaoLocation location = gson
											.fromJson(
													oldContent.value,
													QianDaoLocation.class);
									if (location != null) {
										String oldValue = gson
												.toJson(location,
														QianDaoLocation.class);
										if (oldValue
												.equals(tempContent.value)) {
											needAdd = false;
										}
									}
								}
							}
							if (needAdd) {
								ContentKeyValue modifyContentItem = new ContentKeyValue();
								modifyContentItem
										.setKey(tempContent.key);
								modifyContentItem
										.setValue(tempContent.value);
								modifyContent
										.add(modifyContentItem);
							}
						}
						// Removal is safe because the inner loop breaks right after it.
						sfcInfoList.remove(j);
						break;
					}
				}
			}
		}

		return modifyContent;
	}

	/**
	 * 获取发起或修改时修改过的附件信息
	 * 
	 * @return 修改的附件信息
	 */
	private LinkedList<ReceivedAttachmentInfo> getModifyAttachments() {
		// Compares the displayed attachments with the stored ones by URL. A stored URL no longer
		// displayed becomes a removal (opCode 2) with its name and URL. A displayed URL not stored
		// becomes an addition (opCode 1, type 2). Stored [u1, u2] and displayed [u2, p3] give
		// remove u1, add p3.
		LinkedList<ReceivedAttachmentInfo> modifyAttachment = new LinkedList<ReceivedAttachmentInfo>();
		LinkedList<ReceivedAttachmentInfo> attachmentInfos = new LinkedList<ReceivedAttachmentInfo>();// 当前工作流附件内容
		List<ReceivedAttachmentInfo> oldInfos = workflowAttachment
				.getAttachmentInfos();
		if (oldInfos != null && oldInfos.size() > 0) {
			attachmentInfos.addAll(oldInfos);
		}

		// The add-button placeholder is always last and is no attachment, so it is dropped before
		// comparing.
		if (workflowAttachment.getAddBtnShow()) {
			attachmentInfos.remove(attachmentInfos.size() - 1);
		}

		// Rebuilt from the stored workflow, so the comparison never uses an older list.
		audios = new ArrayList<ReceivedAttachmentInfo>();// 旧的工作流附件属性
		if (currentWorkFlow.getAttachmetInfos().size() > 0) {
			Iterator<ReceivedAttachmentInfo> iter = currentWorkFlow
					.getAttachmetInfos().iterator();
			while (iter.hasNext()) {
				ReceivedAttachmentInfo attachmentInfo = iter.next();
				audios.add(attachmentInfo);
			}
		}
		for (int i = 0; i < audios.size(); i++) {// 附件中被删除的图片
			ReceivedAttachmentInfo oldInfo = audios.get(i);
			boolean isExist = false;
			for (int j = 0; j < attachmentInfos.size(); j++) {
				ReceivedAttachmentInfo tempInfo = attachmentInfos
						.get(j);
				if (oldInfo.getUrl().equals(tempInfo.getUrl())) {
					isExist = true;
					// Matched entries are removed so that only new ones remain for the additions
					// pass.
					attachmentInfos.remove(j);
					break;
				}
			}
			if (!isExist) {// 该附件已经被删除, opcode=2
				ReceivedAttachmentInfo delInfo = new ReceivedAttachmentInfo();
				delInfo.setName(oldInfo.getName());
				delInfo.setUrl(oldInfo.getUrl());
				delInfo.setOpCode(2);
				modifyAttachment.add(delInfo);
			}
		}
		if (attachmentInfos.size() > 0) {// 附件中新添加的图片,opcode=1
			ArrayList<String> addImages = new ArrayList<String>();
			for (int i = 0; i < attachmentInfos.size(); i++) {
				ReceivedAttachmentInfo addInfo = new ReceivedAttachmentInfo();
				addInfo.setOpCode(1);
				addInfo.setType(2);
				addInfo.setUrl(attachmentInfos.get(i).getUrl());
				modifyAttachment.add(addInfo);
				addImages.add(attachmentInfos.get(i).getUrl());
			}
		}
		return modifyAttachment;
	}

    /**
     * Entry point of the reply container's "enter" button. The button is disabled and the spinner
     * shown until a request or an error releases them. Form edits are gathered only when the
     * workflow waits on the user, the module is known and the operation is not a cancel (47).
     */
    private void organizeModifyInfo() {
        replyContainer.setNextBtnEnable(false);
        operatProgressDialog.show();
        boolean isEditForm = false;
        if (!isCreatingWorkflow) {
            isEditForm = currentWorkFlow.getIsDealForMe() == 1
                    && currentWorkFlowModule != null
                    && msgType != 47;
        }
        if (isEditForm) {
            // A null result means a required field is empty. The form names that field in the
            // alert, and the button and spinner are released.
            String wrongJson = workflowFormView.checkEditSfcInfoList();
            if (wrongJson == null) {// 表单必填项没有填写完整
                String msg = workflowFormView.getErrorKey();
                msg += getString(R.string.msg_cannot_empty);
                Dialogs.textAlert(getActivity(), msg, null).show();
                replyContainer.setNextBtnEnable(true);
                operatProgressDialog.dismiss();
            } else {// 步骤附件可编辑时先处理附件，否则把编辑结果放入snapshot
                // With editable attachments, AddImageSender uploads the new files first and then
                // calls onEnterPress from its onPostExecute. Otherwise only changed content goes
                // into the snapshot, or no snapshot when nothing changed.
                if (currentWorkFlowModule.getAttachmentEdit() == 1) {
                    LinkedList<WorkFlowRequest.ReceivedAttachmentInfo> attachmentInfos = getModifyAttachments();
                    AddImageSender addImageSender = new AddImageSender();
                    addImageSender.execute(attachmentInfos);
                } else {
                    ReceivedWorkFlowEvent.WfSnapshot snapshot = new ReceivedWorkFlowEvent.WfSnapshot();
                    LinkedList<ReceivedWorkFlow.ContentKeyValue> content = getModifyContent();
                    if (content.size() > 0) {
                        snapshot.setContent(content);
                        onEnterPress(snapshot);
                    } else {
                        onEnterPress(null);
                    }
                }
            }
        } else {
            onEnterPress(null);
        }
    }

    /**
     * Sends the operation named by msgType. The operated event is operateNode's event, or its
     * parent when that node is a virtual -1 node. Any other msgType builds no request and sends
     * nothing.
     */
    private void onEnterPress(ReceivedWorkFlowEvent.WfSnapshot snapshot) {
        replyContainer.setVisibility(View.GONE);

        optionText = replyContainer.getOperateText();

        long operateEventId;
        WorkFlowRequest request = null;

        String token = regProvider.getString("token");

        // Kept so updateTree can apply the same changes locally once the server accepts them.
        if (snapshot != null) {
            modifySnapshot = snapshot;
        }

        switch (msgType) {
            case 42: {
                WorkFlowRequest.WorkFlowBase workflow = new WorkFlowRequest.WorkFlowBase();

                request = new WorkFlowRequest();
                request.setType(msgType);

                workflow.workflowId = currentWorkFlow.getWorkFlowId();
                workflow.content = optionText;
                operateEventId = operateNode.event.getId();
                if (operateEventId == -1) {
                    operateEventId = operateNode.event.getParentId();
                }
                workflow.eventId = operateEventId;
                if (snapshot != null)
                    workflow.snapshot = snapshot;

                request.setworkflow(workflow);

                request.setToken(token);
                request.setChannel(0);
                request.setCorpId(currentWorkFlow.getCorpId());
                // A forward (42) sends to the staff chosen under request code 1001.
                request.setTargets(selectUIds.toArray(new String[0]));

                break;
            }
            case 43:
            case 45:
            case 47:
            case 48:
            case 49: {
                WorkFlowRequest.WorkFlowBase workflow = new WorkFlowRequest.WorkFlowBase();

                request = new WorkFlowRequest();
                request.setType(msgType);

                workflow.workflowId = currentWorkFlow.getWorkFlowId();
                workflow.content = optionText;
                operateEventId = operateNode.event.getId();
                if (operateEventId == -1) {
                    operateEventId = operateNode.event.getParentId();
                }
                workflow.eventId = operateEventId;
                // A cancel (47) never carries a snapshot, even when one was built.
                if (snapshot != null && msgType != 47)
                    workflow.snapshot = snapshot;
                // Only progress updates (45) carry the progress value from the reply container.
                if (msgType == 45)
                    workflow.state = replyContainer.getCurProgess();

                request.setworkflow(workflow);

                request.setToken(token);
                request.setChannel(0);
                request.setCorpId(currentWorkFlow.getCorpId());
                break;
            }
            default:
                break;
        }

        if (request != null) {
            WorkFlowHttpRequest workFlowHttpRequest = new WorkFlowHttpRequest(null, request, getActivity(),
                    regProvider);
            workFlowHttpRequest.startWorkFlow(request);
        }
    }

    /**
     * Only HTTP events of types 10, 87 and 29 reach this fragment's handlers; every other type is
     * ignored.
     */
    public void initNeedProcessedHttpTypes() {
        needProcessedHttpTypes = new ArrayList<Integer>();
        needProcessedHttpTypes.add(10);
        needProcessedHttpTypes.add(87);
        needProcessedHttpTypes.add(29);
    }

    /**
     * Delivered on the main thread, so views can be touched directly. It only fires while EventBus
     * is registered, from onResume to onPause.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final HttpEvent httpEvent) {
        if (!needProcessedHttpTypes.contains(httpEvent.httpEventType))
            return;

        // 5: no connection, 2: success, 4: failure
        if (httpEvent.httpProgress == HttpEvent.HTTP_PROGRESS_BAD_NET) {
            // The shared network-trouble dialog is shown once, and the operation spinner is closed
            // so the user can try again.
            if (badNetDialog == null)
                badNetDialog = Dialogs.textAlert(getActivity(), R.string.msg_bad_net, null);
            if (!badNetDialog.isShowing())
                badNetDialog.show();
            if (operatProgressDialog != null && operatProgressDialog.isShowing()) {
                operatProgressDialog.dismiss();
            }
            return;
        }
        // Code 3 logs out and code 5 asks for an update before processhttpSuccess runs, which
        // checks both codes again for direct callers.
        if (httpEvent.httpProgress == HttpEvent.HTTP_PROGRESS_SUCCESS) {
            HttpResponse response = (HttpResponse) httpEvent.object;
            if (response.getCode() == 3) {
                Tools.logout(getActivity());
            } else if (response.getCode() == 5) {
                Dialogs.textAlert(getActivity(), R.string.msg_too_old_version_prompt, null).show();
            } else {
                processhttpSuccess(httpEvent);
            }

        }
        if (httpEvent.httpProgress == HttpEvent.HTTP_PROGRESS_FAILED) {
            processHttpFailed(httpEvent);

            Log.d("MainActivity", "onFailure : " + httpEvent.object);
        }
    }

    /**
     * Handles a finished request by what msgType says it was. Code 0 completes a creation, applies
     * an operation, or renders fetched data. 803 refetches once and then closes. 8 and 805 show
     * their own dialogs. Other codes show print messages or the generic error text.
     */
    public void processhttpSuccess(HttpEvent httpEvent) {
        try {
            // Dismiss errors are ignored, since a dialog may not have been created or shown.
            operatProgressDialog.dismiss();
            if (msgType == 44 && checkProgressDialog != null) {
                checkProgressDialog.dismiss();
            }
        } catch (Exception e) {
        }

        HttpResponse response = (HttpResponse) httpEvent.object;

        long resultCode = response.getCode();

        if (resultCode == 5) {
            Dialogs.textAlert(getActivity(), R.string.msg_too_old_version_prompt, null).show();
            return;
        }
        if (resultCode == 3) {
            Tools.logout(getActivity());
            return;
        }
        if (response.getCode() == 0) {
            if (msgType == 41
                    || msgType == 42
                    || msgType == 45
                    || msgType == 43
                    || msgType == 47
                    || msgType == 46
                    || msgType == 48
                    || msgType == 49) {
                // After a creation, the new workflow's id is read from the preference (-1 when
                // absent), and the uploaded attachment infos are saved to its row before the
                // activity closes with RESULT_OK.
                if (msgType == 41) {
                    long workflowId = regProvider.getLong("work_flow_created_id", -1);
                    if (workflowId != -1) {
                        WorkFlowAO workFlowAO = new WorkFlowAO(ProviderFactory.getConn());
                        TypeToken<LinkedList<WorkFlowRequest.ReceivedAttachmentInfo>> listToken = new TypeToken<LinkedList<WorkFlowRequest.ReceivedAttachmentInfo>>() {
                        };
                        Gson gson = ProviderFactory.getGson();
                        Type listType = listToken.getType();

                        if (savedImageFilePaths != null && savedImageFilePaths.size() > 0) {
                            String fileInfos = gson.toJson(savedImageFilePaths, listType);
                            workFlowAO.updateWorkFlowAttachment(workflowId, fileInfos);
                        }
                    }

                    Tools.clearTempDirectory();
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    }
                } else {
                    // Other operations leave preview mode and apply the change locally through
                    // updateTree.
                    isPreview = false;

                    updateTree();
                }
            } else if (msgType == 44) {
                // A detail fetch has stored fresh rows, so the workflow is reloaded from the
                // database and rendered. The flag records that one fetch has been made.
                WorkFlowAO workFlowAO = new WorkFlowAO(ProviderFactory.getConn());
                WorkFlow workFlow = workFlowAO.getWorkFlowById(currentWorkFlow.getWorkFlowId());
                currentWorkFlow = workFlow;

                ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.workflow_ContentFrame);
                scrollView.setVisibility(View.VISIBLE);
                operateFrame.setVisibility(View.VISIBLE);
                isForwardWorkflowWrong = 1;
                initInfo();
            } else if (msgType == -48) {
                // A remote-only fetch is rendered from the WorkFlow object in the response, since
                // nothing was stored locally.
                if (response.getResponseData() != null && response.getResponseData() instanceof WorkFlow) {
                    WorkFlow workFlow = (WorkFlow) response.getResponseData();

                    currentWorkFlow = workFlow;

                    ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.workflow_ContentFrame);
                    scrollView.setVisibility(View.VISIBLE);
                    operateFrame.setVisibility(View.VISIBLE);
                    isForwardWorkflowWrong = 1;
                    initInfo();
                }
            } else if (httpEvent.httpEventType == 29) {
                printingDialog.dismiss();
            }

        } else if (response.getCode() == 803) {
            // An 803 after a detail fetch that was already tried closes the page. Any other 803
            // triggers one refetch and leaves preview mode.
            if (msgType == 44 && isForwardWorkflowWrong == 1) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.setResult(Activity.RESULT_CANCELED);
                    activity.finish();
                }
            } else {
                isForwardWorkflowWrong = 1;
                isPreview = false;
                getWorkflowDetail();
            }
        } else if (response.getCode() == 8) {
            Dialogs.textAlert(getActivity(), "参数错误", null).show();
        } else if (response.getCode() == 805) {
            // A duplicate submission starts an immediate sync and offers to open the workflow list
            // with state 5, closing this page with RESULT_OK.
            Intent intent = new Intent();
            intent.setAction(SyncService.SYNC_MESSAGE_NOW);
            intent.setClass(getActivity(), SyncService.class);
            getActivity().startService(intent);
            Dialogs.okCancelQuery(getActivity(), R.string.title_alert, "您已提交过相同内容的工作流!您可以在【我发起的】界面查看该工作流信息。",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            FragmentActivity activity = getActivity();
                            // 跳转
                            Intent intent = new Intent();
                            Bundle data = new Bundle();
                            data.putInt("workflow_state", 5);

                            intent.setClass(getActivity(), WorkFlowStateListActivity.class);
                            intent.putExtras(data);
                            startActivity(intent);
                            if (activity != null) {
                                activity.setResult(Activity.RESULT_OK);
                                activity.finish();
                            }
                        }
                    }, null).show();
        } else {
            // Print answers (type 29) map codes 1201, 1202, 1006 and 1007 to their own messages;
            // any other code falls through to the generic error text.
            if (httpEvent.httpEventType == 29) {
                String errorString = "";
                if (resultCode == 1201) {
                    errorString = getString(R.string.msg_workflow_print_not_open_web);
                }
                if (resultCode == 1202) {
                    errorString = getString(R.string.msg_workflow_print_time_out);
                }
                if (resultCode == 1006) {
                    errorString = "条码已被他人使用";
                }
                if (resultCode == 1007) {
                    errorString = "二维码已失效";
                }
                if (errorString.trim().length() > 0) {
                    Dialogs.textAlert(getActivity(), errorString, null).show();
                    return;
                }
            }
            Tools.showReturnErrorCode(getActivity(), (int) response.getCode());
        }
    }

    /**
     * Closes the operation spinner, and the fetch spinner for detail fetches (44 or -48), then
     * shows the shared network dialog once. Exceptions are ignored.
     */
    public void processHttpFailed(HttpEvent httpEvent) {
        try {
            operatProgressDialog.dismiss();
            if (msgType == 44
                    || msgType == -48) {
                if (checkProgressDialog != null)
                    checkProgressDialog.dismiss();
            }
            if (badNetDialog == null)
                badNetDialog = Dialogs.textAlert(getActivity(), R.string.msg_bad_net, null);
            if (!badNetDialog.isShowing())
                badNetDialog.show();
        } catch (Exception e) {
        }

    }

    /**
     * Undoes a reply step. Step 0 goes back to the buttons. A pending preview removes its
     * temporary layer at operateLayer and puts operateNode back into the bottom layer's selected
     * slot. A cancel preview hides the cancel frame again.
     */
    @Override
    public void backBtnClick(int step) {
        if (step == 0) {
            operateBtnNewContainer.setVisibility(View.VISIBLE);
            replyContainer.setVisibility(View.GONE);
        }
        if (isPreview) {
            // 如果显示了预览的底部面板，则应该先删除预览的底部面板
            int layersCount = workflowTreeContainer.getChildCount();
            if (layersCount > operateLayer)
                workflowTreeContainer.removeViews(operateLayer, 1);
            WorkFlowLayerNodeItem layerNodeItem = (WorkFlowLayerNodeItem) workflowTreeContainer
                    .getChildAt(workflowTreeContainer.getChildCount() - 1);
            int bottomlayerSelectedIndex = layerNodeItem.getSelectIndex();

            layerNodeItem.updateNodeByIndex(bottomlayerSelectedIndex, operateNode);
        }
        isPreview = false;

        if (msgType == 47) {
            LinearLayout cancelFrame = (LinearLayout) rootView.findViewById(R.id.cancelFrame);
            cancelFrame.setVisibility(View.GONE);
        }
    }

    /**
     * Shows what the pending operation will look like. It builds a temporary event with id -100
     * under the operated event, or under its parent when the node is a virtual -1 node. It then
     * places the event in the bottom layer and, when the preview has children, adds a new layer at
     * operateLayer. A cancel (47) instead shows the cancel frame with the pending reason.
     */
    @Override
    public void previewBtnClick() {
        isPreview = true;
        operateLayer = workflowTreeContainer.getChildCount();

        long operateEventId = operateNode.event.getId();

        WorkFlowEvent event;

        int eventType = -1;
        // Operation codes map to event types: 42 to 1, 43 to 0, 45 to 2, 48 to 5, 49 to 6.
        // Anything else keeps -1.
        switch (msgType) {
            case 42:
                eventType = 1;
                break;
            case 43:
                eventType = 0;
                break;
            case 45:
                eventType = 2;
                break;
            case 48:
                eventType = 5;
                break;
            case 49:
                eventType = 6;
                break;
            default:
                break;
        }
        switch (msgType) {
            case 42:
            case 43:
            case 45:
            case 48:
            case 49:
                if (operateEventId == -1) {
                    operateEventId = operateNode.event.getParentId();
                }
                event = new WorkFlowEvent();

                event.setWorkFlowId(currentWorkFlow.getWorkFlowId());

                // 预览节点使用的临时id
                event.setId(-100L);
                event.setParentId(operateEventId);

                event.setUid(myselfId);

                event.setLatestModifyTime(System.currentTimeMillis());
                event.setCreatetime(event.getLatestModifyTime());
                event.setContent(replyContainer.getOperateText());

                event.setType(eventType);

                LinkedList<ReceivedWorkFlowEvent.WfTargetInfo> targetInfo = new LinkedList<ReceivedWorkFlowEvent.WfTargetInfo>();

                // A forward targets every chosen recipient with state 0. Other operations target
                // only the user, carrying the chosen progress for 45.
                if (msgType == 42) {
                    for (String uid : selectUIds) {
                        ReceivedWorkFlowEvent.WfTargetInfo wfTargetInfo = new ReceivedWorkFlowEvent.WfTargetInfo();
                        wfTargetInfo.setUid(uid);
                        wfTargetInfo.setTimestamp(event.getLatestModifyTime());
                        wfTargetInfo.setState(0);
                        targetInfo.add(wfTargetInfo);
                    }
                } else {
                    ReceivedWorkFlowEvent.WfTargetInfo wfTargetInfo = new ReceivedWorkFlowEvent.WfTargetInfo();
                    wfTargetInfo.setUid(myselfId);
                    wfTargetInfo.setTimestamp(event.getLatestModifyTime());
                    if (msgType == 45) {
                        wfTargetInfo.setState(replyContainer.getCurProgess());
                    } else {
                        wfTargetInfo.setState(0);
                    }
                    targetInfo.add(wfTargetInfo);
                }

                event.setTargetInfo(targetInfo);

                // A fresh node holding the operated event, so the real tree node is not changed
                // during the preview.
                WorkFlowTreeNode tmpNode = new WorkFlowTreeNode();

                tmpNode.event = operateNode.event;

                organizePreviewTree(tmpNode, event);

                WorkFlowLayerNodeItem layerNodeItem = (WorkFlowLayerNodeItem) workflowTreeContainer
                        .getChildAt(workflowTreeContainer.getChildCount() - 1);
                int bottomlayerSelectedIndex = layerNodeItem.getSelectIndex();
                layerNodeItem.updateNodeByIndex(bottomlayerSelectedIndex, tmpNode);

                // Only a preview with child nodes, such as the recipients of a forward, gets its
                // own layer below.
                if (tmpNode.subNodes.size() > 0) {
                    WorkFlowLayerNodeItem tmpNodeItem = new WorkFlowLayerNodeItem(getActivity(), selectCorpId,
                            tmpNode, tmpNode.subNodes.get(0), currentWorkFlow);
                    tmpNodeItem.setTag(operateLayer);
                    tmpNodeItem.setSwitchBranchListener(this);
                    tmpNodeItem.setBigImageClickListener(imgClickListener);
                    workflowTreeContainer.addView(tmpNodeItem);
                }

                break;
            case 47:
                scrollTop();
                LinearLayout cancelFrame = (LinearLayout) rootView.findViewById(R.id.cancelFrame);
                cancelFrame.setVisibility(View.VISIBLE);
                TextView cancleLabel = (TextView) rootView.findViewById(R.id.cancleLabel);
                TextView cancelCotent = (TextView) rootView.findViewById(R.id.cancelCotent);
                if (StringUtils.isEmpty(replyContainer.getOperateText())) {
                    cancleLabel.setText("即将取消");
                } else {
                    cancleLabel.setText("即将取消：");
                    cancelCotent.setText(replyContainer.getOperateText());
                }
                break;
            default:

        }

        // The view is scrolled to the bottom for the new layer; a cancel preview scrolls up to the
        // cancel frame instead.
        if (msgType != 47)
            scrollFull();
    }

    /**
     * 遍历工作流实体类，生成展示的预览树
     */
    private void organizePreviewTree(WorkFlowTreeNode operateNode, WorkFlowEvent event) {
        // When the operated event has type 2, the preview event becomes a new child node;
        // otherwise the node's event is replaced by it. In both cases a type-1 preview event gets
        // one virtual child per target (id -1, parent -100). The child reads "not read yet", or
        // "processing" when the target's state is 1.
        if (operateNode.event.getType() == 2) {
            WorkFlowTreeNode node = new WorkFlowTreeNode();
            node.event = event;
            node.subNodes = new ArrayList<WorkFlowTreeNode>();
            LinkedList<ReceivedWorkFlowEvent.WfTargetInfo> targetInfos = event.getTargetInfo();
            for (ReceivedWorkFlowEvent.WfTargetInfo wfTargetInfo : targetInfos) {
                if (event.getType() == 1) {
                    //未读取
                    WorkFlowTreeNode readNode = new WorkFlowTreeNode();
                    WorkFlowEvent readEvent = new WorkFlowEvent();
                    readEvent.setWorkFlowId(event.getWorkFlowId());
                    readEvent.setUid(wfTargetInfo.getUid());
                    readEvent.setParentId(event.getId());
                    readEvent.setCreatetime(wfTargetInfo.getTimestamp());
                    readEvent.setLatestModifyTime(wfTargetInfo.getTimestamp());
                    readEvent.setType(1);
                    readEvent.setId(-1L);
                    LinkedList<ReceivedWorkFlowEvent.WfTargetInfo> tempInfo = new LinkedList<ReceivedWorkFlowEvent.WfTargetInfo>();
                    tempInfo.add(wfTargetInfo);
                    readEvent.setTargetInfo(tempInfo);
                    String content = "尚未读取";
                    if (wfTargetInfo.getState() == 1) {
                        content = "正在处理...";
                    }
                    readEvent.setContent(content);
                    readEvent.setSnapshot(event.getSnapshot());
                    readNode.event = readEvent;
                    node.leafs.add(readNode);
                    node.subNodes.add(readNode);
                }
            }
            operateNode.subNodes.add(node);
        } else {
            operateNode.event = event;
            operateNode.subNodes = new ArrayList<WorkFlowTreeNode>();
            LinkedList<ReceivedWorkFlowEvent.WfTargetInfo> targetInfos = event.getTargetInfo();
            for (ReceivedWorkFlowEvent.WfTargetInfo wfTargetInfo : targetInfos) {
                if (event.getType() == 1) {
                    //未读取
                    WorkFlowTreeNode readNode = new WorkFlowTreeNode();
                    WorkFlowEvent readEvent = new WorkFlowEvent();
                    readEvent.setWorkFlowId(event.getWorkFlowId());
                    readEvent.setUid(wfTargetInfo.getUid());
                    readEvent.setParentId(event.getId());
                    readEvent.setCreatetime(wfTargetInfo.getTimestamp());
                    readEvent.setLatestModifyTime(wfTargetInfo.getTimestamp());
                    readEvent.setType(1);
                    readEvent.setId(-1L);
                    LinkedList<ReceivedWorkFlowEvent.WfTargetInfo> tempInfo = new LinkedList<ReceivedWorkFlowEvent.WfTargetInfo>();
                    tempInfo.add(wfTargetInfo);
                    readEvent.setTargetInfo(tempInfo);
                    String content = "尚未读取";
                    if (wfTargetInfo.getState() == 1) {
                        content = "正在处理...";
                    }
                    readEvent.setContent(content);
                    readEvent.setSnapshot(event.getSnapshot());
                    readNode.event = readEvent;
                    operateNode.leafs.add(readNode);
                    operateNode.subNodes.add(readNode);
                }
            }
        }
    }


    /**
     * Gathers form and attachment edits, then sends the operation.
     */
    @Override
    public void enterBtnClick() {
        organizeModifyInfo();
    }


    /**
     * Closes the soft keyboard opened for the reply input.
     */
    public void forceHideSoftInput() {
        EditText replyContentEdit = replyContainer.getReplyInputEdit();
        imm.hideSoftInputFromWindow(replyContentEdit.getWindowToken(), 0);
    }


    /**
     * 关联其他模块
     */
    private void createAssociateModuleWindow() {
        // Opens the module list in association mode; the chosen module comes back under 3002 and
        // starts a linked creation.
        Intent intent = new Intent();
        intent.setClass(getActivity(), WorkFlowTypeListActivity.class);
        Bundle data = new Bundle();
        data.putString("corp", currentWorkFlow.getCorpId());
        data.putBoolean("associate", true);
        data.putParcelable("module", currentWorkFlowModule);
        intent.putExtras(data);
        startActivityForResult(intent, 3002);
    }

    /**
     * Shows an alert with the app name and the camera message.
     */
    private void displayFrameworkBugMessageAndExit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(getString(R.string.msg_camera_framework_bug));
        builder.show();
    }

    /**
     * 处理扫描结果
     */
    public void processScanCode(String qrCodeUrl) {
        if (!TextUtils.isEmpty(qrCodeUrl)) {
            if (qrCodeUrl.startsWith("http://") || qrCodeUrl.startsWith("https://")) {
                HeadLoader headLoader = new HeadLoader("" + currentWorkFlow.getWorkFlowId());
                headLoader.execute(qrCodeUrl, "x-scan-action", "2");
            } else if (qrCodeUrl.startsWith("qiv://")) {
                processQivUrl(qrCodeUrl);
            } else {
                Dialogs.textAlert(getActivity(), "扫描到非企微打印二维码,打印终止", null).show();
            }

        }
    }

    /**
     * Only a parse result with state 3 opens a page. Its first object is a path that is prefixed
     * with QiWei.BaseAppUiUrl.
     */
    public void processQivUrl(String qrCodeUrl) {
        QivSchemaUtils qivSchemaUtils = new QivSchemaUtils();
        QivSchemaUtils.QivSchemaResult result = qivSchemaUtils.parse(getActivity(), qrCodeUrl, "" + currentWorkFlow.getWorkFlowId());

        if (result.resultState == 3 || result.resultState == 3) {
            String url = (String) result.objects.get(0);
            if (result.resultState == 3) {
                url = QiWei.BaseAppUiUrl + url;
            }
            showWebView(url);
        }
    }

    /**
     * Opens the URL in PublishItemDetailActivity, with the flag that marks it as a URL item.
     */
    public void showWebView(String url) {
        Intent intent = new Intent();
        Bundle data = new Bundle();
        data.putBoolean(PublishItemDetailActivity.ACTION_EXTRA_OBJECT_TYPE, true);
        data.putString(PublishItemDetailActivity.ACTION_EXTRA_OBJECT_URL, url);
        intent.setClass(getActivity(), PublishItemDetailActivity.class);
        intent.putExtras(data);
        startActivity(intent);
    }

    /**
     * Handles the results of the pickers and screens opened by this fragment. Only RESULT_OK
     * enters the main branches. The codes 10001 (scan again) and 10002 (camera problem on the
     * scanner request) are checked after them.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1001) {
                ArrayList<String> staffIds = data.getStringArrayListExtra("selected_staff_ids");
                // An empty selection keeps the old recipients and leaves the reply container
                // closed.
                if (staffIds.size() > 0) {
                    if (selectUIds == null) {
                        selectUIds = new ArrayList<String>(staffIds);
                    } else {
                        selectUIds.clear();
                        selectUIds.addAll(staffIds);
                    }
                    initReplyContainer(curClickAction);
                }
            } else if (requestCode == 3001) {
                getActivity().finish();
            } else if (requestCode == 3002) {
                // A missing module id (-1) means the association screen returned nothing to
                // create.
                Long associateModuleId = data.getLongExtra("ASSOCIATEMODULE", -1L);
                if (associateModuleId == -1L) {
                    return;
                }
                Intent intent = new Intent(getActivity(), CreateWorkFlowActivity.class);
                Bundle indata = new Bundle();
                long workflowid = currentWorkFlow.getWorkFlowId();
                ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
                Corp selectCorp = contactAO.getSingleCorp(currentWorkFlow.getCorpId());
                indata.putLong("associate", workflowid);
                indata.putLong("associate_moduleid", currentWorkFlow.getModuleId());
                indata.putParcelable(CreateWorkFlowActivity.SELECTED_CORP, selectCorp);
                indata.putLong(CreateWorkFlowActivity.SELECTED_MODULEID, associateModuleId);
                intent.putExtras(indata);
                startActivityForResult(intent, 3001);
            } else if (requestCode == 2) {
                if (data != null) {
                    String resultString = data.getExtras().getString(MainActivity.SCAN_CODE_RESULT_EXTRA);
                    if (resultCode == Activity.RESULT_OK) {
                        processScanCode(resultString);
                    }
                } else {
                    if (resultCode == 10002) {
                        displayFrameworkBugMessageAndExit();
                    }
                }
            } else if (requestCode == 1002) {
                // Only staff found in the returned corp are kept; lookup errors are printed and
                // skip that id. The result goes to a preview screen (operation 30) together with
                // the current observers, and that screen returns under 1003.
                ArrayList<String> staffIds = data.getStringArrayListExtra("selected_staff_ids");
                ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
                String selectCorpId = data.getStringExtra("SELECTED_CORPID");
                Corp selectCorp = contactAO.getSingleCorp(selectCorpId);
                List<String> staffIdList = new ArrayList<String>();
                if (staffIds.size() > 0) {
                    for (int i = 0; i < staffIds.size(); i++) {
                        String selectId = staffIds.get(i);
                        try {
                            if (contactAO.getSingleStaff(selectCorp.getCorpId(), selectId) != null) {
                                staffIdList.add(selectId);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                String staffIdStr = "";
                if (staffIdList.size() > 0) {
                    staffIdStr = StringUtils.listToString(staffIdList);
                }
                String inStaffIdStr = "";
                List<String> inStaffIds = currentWorkFlow.getObservers();
                if (inStaffIds != null && inStaffIds.size() > 0) {
                    inStaffIdStr = StringUtils.listToString(inStaffIds);
                }
                Bundle putData = new Bundle();
                putData.putString(AddStaffChatPreviewActivity.SELECTED_CORPID, selectCorp.getCorpId());
                putData.putString(AddStaffChatPreviewActivity.SELECTED_STAFFS, staffIdStr);
                putData.putString(AddStaffChatPreviewActivity.IN_STAFFS, inStaffIdStr);
                putData.putInt(AddStaffChatPreviewActivity.SELECTED_OPERTYPE, 30);
                putData.putLong(AddStaffChatPreviewActivity.WORKFLOWID, currentWorkFlow.getWorkFlowId());
                Intent intent = new Intent();
                intent.setClass(getActivity(), AddStaffChatPreviewActivity.class);
                intent.putExtras(putData);
                startActivityForResult(intent, 1003);
            } else if (requestCode == 1003) {
                // Observers changed, so the workflow is reloaded before their list is opened.
                WorkFlowAO workFlowAO = new WorkFlowAO(ProviderFactory.getConn());
                currentWorkFlow = workFlowAO.getWorkFlowById(currentWorkFlow.getWorkFlowId());
                Intent intent = new Intent();
                intent.setClass(getActivity(), WorkflowObserversActivity.class);
                Bundle bundle = new Bundle();
                bundle.putLong("workflowid", currentWorkFlow.getWorkFlowId());
                intent.putExtras(bundle);
                startActivity(intent);
            } else if (requestCode == 1004) {
                WorkFlowAO workFlowAO = new WorkFlowAO(ProviderFactory.getConn());
                currentWorkFlow = workFlowAO.getWorkFlowById(currentWorkFlow.getWorkFlowId());
            } else if (requestCode == 1005) {
                Bundle bundle = data.getExtras();
                // New picks are appended after the displayed attachments. The placeholder is
                // dropped first and added back by initAttachment. The picked paths are also handed
                // to SyncService with the action "send_workflow_images".
                ArrayList<String> selimages = bundle.getStringArrayList("IMAGE_SELECT_EXTRA");
                selectedOriginImage = bundle.getInt("IMAGE_ORIGIN_EXTRA");
                ArrayList<CustomGallery> tempGalleries = new ArrayList<CustomGallery>();
                ArrayList<WorkFlowRequest.ReceivedAttachmentInfo> addImgs = new ArrayList<WorkFlowRequest.ReceivedAttachmentInfo>();
                if (selimages != null && selimages.size() > 0) {
                    for (int i = 0; i < selimages.size(); i++) {
                        CustomGallery gallery = new CustomGallery();
                        gallery.sdcardPath = selimages.get(i);
                        tempGalleries.add(gallery);

                        //放到界面上显示的
                        WorkFlowRequest.ReceivedAttachmentInfo addImage = new WorkFlowRequest.ReceivedAttachmentInfo();
                        addImage.setType(2);
                        addImage.setUrl(gallery.sdcardPath);
                        addImgs.add(addImage);
                    }

                    List<WorkFlowRequest.ReceivedAttachmentInfo> attachments = new ArrayList<WorkFlowRequest.ReceivedAttachmentInfo>();
                    List<WorkFlowRequest.ReceivedAttachmentInfo> temp = workflowAttachment.getAttachmentInfos();
                    if (temp != null && temp.size() > 0)
                        attachments.addAll(temp);
                    if (workflowAttachment.getAddBtnShow())
                        attachments.remove(attachments.size() - 1);

                    attachments.addAll(addImgs);
                    initAttachment(attachments);
                    Bundle mBundle = new Bundle();
                    mBundle.putStringArrayList("workflow_images_key", selimages);
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), SyncService.class);
                    intent.setAction("send_workflow_images");
                    intent.putExtras(mBundle);
                    getActivity().startService(intent);
                }
            }
        }
        // Checked for any request code, so a 10001 result starts a new scan.
        if (resultCode == 10001) {
            scan();
        }
        if (requestCode == 2 && resultCode == 10002) {
            displayFrameworkBugMessageAndExit();
        }

    }

    /**
     * Non-cancelable print spinner, dismissed by a successful print answer (type 29).
     */
    private void createPrintingDialog() {
        printingDialog = new ProgressDialog(getActivity());
        printingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        printingDialog.setCancelable(false);
        printingDialog.setMessage(getString(R.string.msg_workflow_printing));
    }

    // 点击图片附件
    @Override
    public void onClickImage(int index) {
        int cur_img_index = 0;
        List<WorkFlowRequest.ReceivedAttachmentInfo> attachmentInfos = workflowAttachment.getAttachmentInfos();
        if (index < attachmentInfos.size()) {
            WorkFlowRequest.ReceivedAttachmentInfo curattinfo = attachmentInfos.get(index);
            if (curattinfo.getType() == 2 ||
                    curattinfo.getType() == 3) {
                if (curattinfo.getUrl().equals("-1")) {
                    onShowLogoPage();
                } else {
                    List<String> imgshow = new ArrayList<String>();
                    List<String> imgSrcShow = new ArrayList<String>();
                    List<String> imgSrcSize = new ArrayList<String>();
                    ArrayList<UploadImageInfo> uploadImageInfos = new ArrayList<UploadImageInfo>();
                    for (int i = 0; i < attachmentInfos.size(); i++) {
                        WorkFlowRequest.ReceivedAttachmentInfo info = attachmentInfos.get(i);
                        if ((info.getType() == 2
                                || info.getType() == 3)
                                && (!info.getUrl().equals("-1"))) {
                            String item;
                            if (info.getUrl().startsWith("http://") || info.getUrl().startsWith("https://")) {
                                item = info.getUrl();
                            } else {
                                if (info.getType() == 2)
                                    item = "file:///" + info.getUrl();
                                else {
                                    item = info.getUrl();
                                }
                            }
                            if (i == index) {
                                imgshow.add(item);
                                cur_img_index = imgshow.size() - 1;
                            } else {
                                imgshow.add(item);
                            }
                            imgSrcShow.add(info.getSrcUrl());
                            imgSrcSize.add(info.getSrcSize());
                            // 已发送的缩略图需要地理信息
                            UploadImageInfo uploadImageInfo = new UploadImageInfo();
                            uploadImageInfo.hasLocation = info.getHasLocation();
                            uploadImageInfo.latitude = info.getLatitude();
                            uploadImageInfo.longitude = info.getLongitude();
                            uploadImageInfo.address = info.getAddress();
                            uploadImageInfo.checkSum = info.getCheckSum();
                            uploadImageInfo.fileName = info.getFileName();
                            uploadImageInfo.fileSize = info.getFileSize();
                            uploadImageInfos.add(uploadImageInfo);
                        }
                    }
                    String[] showedImages = imgshow.toArray(new String[imgshow.size()]);
                    String[] srcImages = imgSrcShow.toArray(new String[imgSrcShow.size()]);
                    String[] srcSizes = imgSrcSize.toArray(new String[imgSrcSize.size()]);
                    Intent intent = new Intent(getActivity(), ShowOriginalImageViewActivity.class);
                    intent.putExtra(ShowOriginalImageViewActivity.IMAGE_ARRAY_EXTRA, showedImages);

                    // 非本人创建的工作流才传原图信息
                    if (!currentWorkFlow.getUid().equals(myselfId)) {
                        intent.putExtra(ShowOriginalImageViewActivity.IMAGE_ARRAY_EXTRA_SRC, srcImages);
                        intent.putExtra(ShowOriginalImageViewActivity.IMAGE_ARRAY_EXTRA_SRCSIZE, srcSizes);
                    }

                    // The viewer's original path is the clicked item with the file prefix removed.
                    intent.putExtra(ShowOriginalImageViewActivity.ORIGINAL_IMAGE_PATH_EXTRA, showedImages[cur_img_index].replace("file:///", ""));
                    intent.putExtra(ShowOriginalImageViewActivity.COME_IN_ACTIVITY, "WorkFlowDetailActivity");
                    intent.putExtra(ShowOriginalImageViewActivity.CURRENT_CLICK_IMAGE, cur_img_index);
                    intent.putExtra(ShowOriginalImageViewActivity.CURRENT_CORP_ID, currentWorkFlow.getCorpId());
                    intent.putExtra(ShowOriginalImageViewActivity.IMAGE_UPLOAD_INFO, uploadImageInfos);
                    startActivity(intent);
                }
            } else if (curattinfo.getType() == 4) {
            }
        }
    }

    // 删除选择的图片
    @Override
    public void onDelClick(int index) {
        final int delIndex = index;
        Dialogs.okCancelQuery(getActivity(), R.string.title_alert, R.string.msg_delete_image_prompt, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LinkedList<WorkFlowRequest.ReceivedAttachmentInfo> attachmentInfos = new LinkedList<WorkFlowRequest.ReceivedAttachmentInfo>();
                attachmentInfos.addAll(workflowAttachment.getAttachmentInfos());
                if (workflowAttachment.getAddBtnShow())
                    attachmentInfos.remove(attachmentInfos.size() - 1);
                attachmentInfos.remove(delIndex);
                initAttachment(attachmentInfos);
            }
        }, null).show();
    }

    /**
     * Opens the image picker in the mode allowed by the module's attachment power.
     */
    private void onShowLogoPage() {
        showalbum = false;
        showcamera = false;

        // No power settings means no picker is opened.
        if (currentWorkFlowModule.getPower() != null) {
            SyncWorkFlowModule.ModulePower power = currentWorkFlowModule.getPower();
            int attachment = power.getAttachment();
            // Bit 0x01 allows the album and bit 0x02 the camera. Both bits give picker type 3, the
            // album alone type 2, and the camera alone type 1; with neither bit set, nothing
            // opens. Attachment power 3 gives type 3.
            if ((attachment & 0x01) == 0x01) {
                showalbum = true;
            }
            if ((attachment & 0x02) == 0x02) {
                showcamera = true;
            }
            if (showalbum && showcamera) {
                startSelectImageFromAlbum(3);
            } else if (showalbum) {
                startSelectImageFromAlbum(2);
            } else if (showcamera) {
                startSelectImageFromAlbum(1);
            }
        }

    }


    /**
     * Lets the picker add images up to a total of nine, not counting the placeholder. Four slots
     * including the placeholder leave room for six. The result comes back under 1005.
     */
    private void startSelectImageFromAlbum(int type) {
        int existImgsize = workflowAttachment.getAttachmentInfos().size();
        int maxSelectSize = 9;
        boolean addBtnShow = workflowAttachment.getAddBtnShow();
        if (addBtnShow)
            existImgsize = existImgsize - 1;
        Intent intent = new Intent();
        Bundle data = new Bundle();
        intent.setClass(getActivity(), MultiImagePickerActivity.class);
        data.putInt("PICKER_TYPE_EXTRA", type);
        data.putInt("PICKER_MAX_IMAGE_EXTRA", maxSelectSize - existImgsize);
        data.putInt("SEND_ORIGIN_EXTRA", 1);
        intent.putExtras(data);
        startActivityForResult(intent, 1005);
    }

    /**
     * Refused while a preview is shown. Otherwise the mask covers the layers at once, and
     * updateBranch runs after 550 ms.
     */
    @Override
    public void onSwitchBranch(final View v, final WorkFlowTreeNode parentNode) {

        if (isPreview == true) {//预览时不能进行切换分支操作
            return;
        }

        if (parentNode != null) {
            if (switchWindow != null && !switchWindow.isShowing())
                showSwitchBranchWindow(v);

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateBranch(v, parentNode);
                }
            }, 550);
        }

    }

    /**
     * Switches the clicked layer and rebuilds everything below it. The layer's tag is its index,
     * so with five layers and tag 1 the three layers from index 2 on are removed. A node with no
     * children updates the buttons after 550 ms. Otherwise the best path from that node adds
     * layers tagged tag+1+i, stopping at a node with no children, and its last node updates the
     * buttons after 300 ms. The mask is dismissed in both cases.
     */
    private void updateBranch(View v, WorkFlowTreeNode parentNode) {
        WorkFlowLayerNodeItem curlayerView = (WorkFlowLayerNodeItem) v;
        curlayerView.changeBranch();
        int topBranchLevel = (Integer) v.getTag();

        int layersCount = workflowTreeContainer.getChildCount();   //当前流程一共多少层
        if (layersCount > topBranchLevel + 1) //如果当前有下一层分支时,去除掉所有下一层分支
        {
            workflowTreeContainer.removeViews(topBranchLevel + 1, layersCount - topBranchLevel - 1);
        }

        if (parentNode.subNodes.size() == 0) //如果当前层没有后续的层了
        {
            final WorkFlowTreeNode destParentNode = parentNode;
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    switchWindow.dismiss();
                    updateOperateRegion(destParentNode);
                }
            }, 550);
            return;
        } else {

            ArrayList<WorkFlowTreeNode> paths = parentNode.getBestPath("", parentNode.event.getId(), parentNode);
            if (paths.size() > 0) {

                for (int i = 0; i < paths.size() - 1; i++) {
                    WorkFlowTreeNode brachnode = paths.get(i);
                    int cur_layer_index = topBranchLevel + 1 + i;
                    ArrayList<WorkFlowTreeNode> layerNodes = brachnode.subNodes;
                    if (layerNodes.size() == 0) {

                        break;
                    }
                    WorkFlowLayerNodeItem layerEventItem = new WorkFlowLayerNodeItem(getActivity(), selectCorpId, brachnode, paths.get(i + 1), currentWorkFlow);
                    layerEventItem.setTag(cur_layer_index);
                    layerEventItem.setSwitchBranchListener(WorkFlowDetailFragment.this);
                    layerEventItem.setBigImageClickListener(imgClickListener);
                    workflowTreeContainer.addView(layerEventItem);
                }
                WorkFlowTreeNode brachnode = paths.get(paths.size() - 1);
                final WorkFlowTreeNode node = brachnode;
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        switchWindow.dismiss();
                        updateOperateRegion(node);

                    }
                }, 300);


            }
        }
    }

    /**
     * Decides how one option's button appears for the given node: 3 hides it, while 1 and 2 both
     * show it, and updateOperateRegion passes the value to setShowState. It is hidden when the
     * status is not listed, when the option is creator-only and the user did not create the
     * workflow, when the node's end state differs from the one required, or when the option needs
     * the user's own node.
     */
    private int getOptionButtonState(WorkFlowOperateInfo operateInfo, WorkFlowTreeNode node) {
        int state = 1;
        LinkedList<Integer> supportStatus = operateInfo.getWorkflowStatus();
        boolean columnValid = false;
        for (int status : supportStatus) {
            if (currentWorkFlow.getStatus() == status) {

                columnValid = true;
                break;
            }
        }

        if (!columnValid) { //过滤status
            return 3;
        } else {
            if (operateInfo.getCreater() == 1) {  //过滤仅前插结点创建人
                if (!currentWorkFlow.getUid().equals(myselfId))//如果要求是仅发起者,则判断当前用户是否是泳道发起者
                {
                    return 3;
                }
            }
            LinkedList<ReceivedWorkFlowEvent.WfTargetInfo> targetInfos = node.event.getTargetInfo();
            int eventIsend = 1;
            // A node ends only when every target has ended; a node with no targets counts as
            // ended.
            for (ReceivedWorkFlowEvent.WfTargetInfo info : targetInfos) {
                if (info.getIsEnd() == 0) {
                    eventIsend = 0;
                    break;
                }

            }
            if (eventIsend != operateInfo.getEventIsEnd()) {   //过滤是否能保存 和 普通操作按钮

                return 3;
            }

            if (operateInfo.getEventToMe() == 2 &&//过滤仅限自己可操作的事件
                    !node.event.getUid().equals(myselfId)) {//判断当前泳道的uid是否为自己的uid
                return 3;
            }

            SyncWorkFlowModule.ModulePower curMoudlePower = null;
            if (currentWorkFlowModule != null)
                curMoudlePower = currentWorkFlowModule.getPower();
            SyncWorkFlowModule.ModulePower operatePower = operateInfo.getPower();

            // With both module and option power: an audit option the module allows gives 1 if the
            // corp has staff returned by getCorpStaffsRole and 2 if it has none or the lookup
            // fails. A pause option gives 1 when the module's pause matches and 2 otherwise.
            // Without option power the button gets 1.
            if (curMoudlePower != null) {  //过滤审核以及停止

                if (operatePower != null) {
                    //需要审核且module具有审核权限(位运算)时,判断企业内是否有审核人
                    if (operatePower.getAudit() == 1
                            && (operatePower.getAudit() & curMoudlePower.getAudit()) == operatePower.getAudit()) {
                        ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
                        try {
                            List<Staff> auitors = contactAO.getCorpStaffsRole(currentWorkFlow.getCorpId());
                            if (auitors == null || auitors.size() == 0) {

                                return 2;
                            }
                            return 1;
                        } catch (Exception e) {

                            e.printStackTrace();
                            return 2;
                        }
                    }
                    //否则判断是否需要显示结束按钮，并做出相应
                    if (operatePower.getPause() == 1) {
                        if (curMoudlePower.getPause() == operatePower.getPause()) {
                            return 1;
                        } else {
                            return 2;
                        }
                    }
                } else {
                    return 1;
                }

            }

        }
        return state;
    }

    /**
     * Decides the bottom area for the selected leaf. It is hidden for status 2, or when role bit 2
     * is missing. Open workflows (status 0) show the module actions that getOptionButtonState
     * allows. Statuses 1, 5 and 6 show the association button to the creator when the module has
     * associate ids. Exceptions are printed and leave the area as it was.
     */
    private void updateOperateRegion(WorkFlowTreeNode node) {

        try {
            if (currentWorkFlow.getStatus() == 2) {   //已经停止了的工作流不显示底部区域
                operateFrame.setVisibility(View.GONE);
                operate_divider.setVisibility(View.GONE);
            } else {
                if ((currentWorkFlow.getRole() & 2) != 2) {  //不具备终端操作能力

                    operateFrame.setVisibility(View.GONE);
                    operate_divider.setVisibility(View.GONE);

                } else {
                    if (currentWorkFlowModule != null)
                        currentWorkFlowModule.getPower();

                    // Every later operation acts on this leaf until another leaf or branch is
                    // chosen.
                    operateNode = node;
                    List<WorkFlowModuleAction> needAddActions = new ArrayList<WorkFlowModuleAction>(); // 临时变量,用于存放计算后需要显示的按钮


                    if (currentWorkFlow.getStatus() == 0) {

                        String leafuid = operateNode.event.getUid();
                        // Without a module, the creator is offered a single cancel action (option
                        // 3). The generated list replaces any actions parsed earlier.
                        if (currentWorkFlowModule == null && currentWorkFlow.getUid().equals(myselfId)) { //module为空说明当前用户为发起者,只需要显示带有取消按钮的MODULE
                            WorkFlowModuleAction action = new WorkFlowModuleAction();
                            action.setTitle("取消");
                            action.setBg("#00000000");
                            action.setIcon("E897");
                            action.setOperation(0);
                            action.setAudit(0);
                            action.setOption(3);
                            action.setColor("#DC0000");
                            workFlowModuleActions = new ArrayList<WorkFlowModuleAction>();
                            workFlowModuleActions.add(action);
                        }
                        if (workFlowModuleActions != null && workFlowModuleActions.size() > 0) {
                            for (WorkFlowModuleAction action : workFlowModuleActions) {
                                int option = action.getOption();
                                // Show state and audit are reset, so values left over from an
                                // earlier leaf do not carry over.
                                action.setShowState(0);
                                action.setAudit(0);
                                int optionState = 0;
                                for (WorkFlowOperateInfo operateInfo : workFlowOperateInfos) {

                                    // Each action takes the operation and state of its matching
                                    // rules; if several match, the last one decides. Option 0 gets
                                    // audit 2, or 1 when the rule's power requires audit, and
                                    // optionBtnClick forwards first whenever audit is above 0.
                                    if (operateInfo.getOption() == option) {
                                        action.setOperation(operateInfo.getOperation());

                                        optionState = getOptionButtonState(operateInfo, node);
                                        if (operateInfo.getOption() == 0) {
                                            action.setAudit(2);

                                            if (operateInfo.getPower() != null && operateInfo.getPower().getAudit() == 1) {
                                                action.setAudit(1);
                                            }

                                        }
                                    }
                                }


                                if (optionState == 1 || optionState == 2) {

                                    action.setShowState(optionState);
                                    needAddActions.add(action);
                                }

                            }
                        }

                        if (needAddActions.size() > 0) {
                            operate_divider.setVisibility(View.VISIBLE);
                            operateFrame.setVisibility(View.VISIBLE);
                            replyContainer.setVisibility(View.GONE);
                            operateBtnNewContainer.setVisibility(View.VISIBLE);
                            operateBtnNewContainer.init(needAddActions);


                            // Showing buttons on the user's own leaf also sends the processing
                            // mark, through updateWorkFlowStateToProcessing.
                            if (leafuid.equals(myselfId)) { //如果当前泳道是自己,并且操作区为显示状态,则尝试将状态修改为处理中
                                updateWorkFlowStateToProcessing(node);
                            }

                        } else {
                            operate_divider.setVisibility(View.GONE);
                            operateFrame.setVisibility(View.GONE);
                        }
                    }

                    if (currentWorkFlow.getStatus() == 1
                            || currentWorkFlow.getStatus() == 5
                            || currentWorkFlow.getStatus() == 6) //完成或终止的状态,显示横向关联样式
                    {

                        boolean canAssociate = false;

                        if (currentWorkFlow.getUid().equals(myselfId) && currentWorkFlowModule != null
                                && currentWorkFlowModule.getAssociateMids() != null) { //只有发起者才可以关联别的审批流程
                            canAssociate = true;
                        }

                        if (!canAssociate) {
                            operate_divider.setVisibility(View.GONE);
                            operateFrame.setVisibility(View.GONE);
                        } else {
                            operate_divider.setVisibility(View.VISIBLE);
                            operateFrame.setVisibility(View.VISIBLE);
                            replyContainer.setVisibility(View.GONE);
                            operateBtnNewContainer.setVisibility(View.VISIBLE);
                            operateBtnNewContainer.initForWorkflowFinished(canAssociate);

                        }

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Marks the user's unread leaf as being processed. The condition is a type-1 event whose first
     * target is the user with state 0. The state is set to 1 locally before the request is sent,
     * and msgType 46 makes updateTree refresh only that leaf when the answer comes back.
     */
    private void updateWorkFlowStateToProcessing(final WorkFlowTreeNode leaf) {

        // 如果当前是叶子节点并且State为0 ,则切换状态为1.
        if (leaf.event.getType() == 1
                && leaf.event.getTargetInfo().get(0).getState() == 0
                && leaf.event.getTargetInfo().get(0).getUid().equals(myselfId)) //如果当前泳道是自己,并且操作区为显示状态,则尝试将状态修改为处理中

        {
            operateNode = leaf;
            leaf.event.getTargetInfo().get(0).setState(1);
            msgType = 46;
            WorkFlowRequest request = new WorkFlowRequest();
            String token = regProvider.getString("token");
            request.setToken(token);
            request.setType(msgType);
            request.setCorpId(currentWorkFlow.getCorpId());
            request.setChannel(0);
            String[] targets = new String[1];
            targets[0] = myselfId;
            request.setTargets(targets);
            WorkFlowRequest.WorkFlowBase wf = new WorkFlowRequest.WorkFlowBase();
            wf.workflowId = currentWorkFlow.getWorkFlowId();
            wf.content = "";

            // A virtual -1 leaf has no server event, so its parent event is sent instead.
            if (leaf.event.getId() == -1) { //如果当前编辑的是虚拟节点则修改其父节点
                wf.eventId = operateNode.event.getParentId();
            } else {
                wf.eventId = leaf.event.getId();
            }

            request.setworkflow(wf);
            WorkFlowHttpRequest workflowHttpRequest = new WorkFlowHttpRequest(null,
                    request, getActivity(), regProvider);
            workflowHttpRequest.startWorkFlow(request);


        }
    }

    /**
     * Shows the copy popup horizontally centred on the screen and below the touch point.
     */
    private void showCopyContentMenu(View view, int location_x, int loction_y) {
        // The popup and its click listener are built once; the content is read again on each
        // click.
        if (copyContent == null) {
            LinearLayout copyLayout = (LinearLayout) LayoutInflater.from(getActivity())
                    .inflate(R.layout.workflow_copy_content, null);
            copyLayout.measure(0, 0);
            int popupWindowWidth = copyLayout.getMeasuredWidth();
            int popupWindowHeight = copyLayout.getMeasuredHeight();
            copyContent = new PopupWindow(getActivity());
            copyContent.setBackgroundDrawable(new BitmapDrawable());

            copyContent.setWidth(popupWindowWidth);
            copyContent.setHeight(popupWindowHeight);
            copyContent.setOutsideTouchable(true);
            copyContent.setFocusable(true);
            copyContent.setContentView(copyLayout);
            copyContent.setAnimationStyle(android.R.style.Animation_Toast);

            TextView praiseTextView = (TextView) copyLayout.findViewById(R.id.CopyContent);
            praiseTextView.setClickable(true);
            praiseTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cm.setText(workflowFormView.getCopyContent());
                    copyContent.dismiss();
                }
            });
        }
        if (!copyContent.isShowing()) {
            int[] location = new int[2];
            view.getLocationInWindow(location);

            WindowManager wm = (WindowManager) getActivity().getSystemService(getActivity().WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();


            // With a screen width of 1080, a popup width of 200 and the view at x 0, the offset is
            // 1080/2 - 200/2 - 0 = 440. Vertically, the popup sits one popup height below the
            // touch, measured from the view's top.
            int offsetX = width / 2 - copyContent.getWidth() / 2 - location[0];
            int offsetY = loction_y - location[1] + copyContent.getHeight();
            copyContent.showAtLocation(view,
                    Gravity.NO_GRAVITY, offsetX, offsetY);
        }
    }

    /**
     * Watches layout changes to tell when the soft keyboard is open. A height difference of more
     * than 400 px counts as open, and then the reply list is hidden; otherwise it is shown. A 1920
     * px root above an 1100 px layout gives 820, so the list is hidden. This only applies while
     * the reply list is wanted and the input is visible.
     */
    private void keyboardListen() {
        final LinearLayout rootLayout = (LinearLayout) rootView.findViewById(R.id.leaerFrame);
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                int heightDiff = rootLayout.getRootView().getHeight() - rootLayout.getHeight();
                Log.v("xjg", "heightDiff:" + heightDiff);
                if (replyContainer.needReplyList == true && replyContainer.getInputReplyVisibility() == View.VISIBLE) {
                    if (heightDiff > 400) { // 说明键盘是弹出状态
                        Log.v("xjg", "键盘弹出状态");
                        replyContainer.changeReplyListState(WorkFlowReplyContainer.LIST_STATE_DISMISS);


                    } else {     //键盘收起状态
                        Log.v("xjg", "键盘收起状态");
                        replyContainer.changeReplyListState(WorkFlowReplyContainer.LIST_STATE_SHOW);
                    }

                }
            }

        });

    }

    /**
     * Create-preview submit button: shows the spinner and starts the upload and creation task.
     */
    @Override
    public void submitCreate() { //提交创建流程申请

        onCreateConfirmWorkFlow();
    }

    /**
     * Association button for finished workflows: opens the module list under 3002.
     */
    @Override
    public void associateClick() {

        createAssociateModuleWindow();
    }

    /**
     * Every bottom button sets msgType to its operation. Actions with audit above 0 first pick
     * recipients through onForwardWorkFlow, and the result under 1001 reopens the reply container
     * with curClickAction. Other actions open the reply container at once.
     */
    @Override
    public void optionBtnClick(WorkFlowModuleAction action) { //底部操作按钮

        replyContainer.setNextBtnEnable(true);

        curClickAction = action;
        msgType = action.getOperation();
        if (action.getAudit() > 0)
        {
            onForwardWorkFlow();
        } else {
            initReplyContainer(action);
        }


    }

    /**
     * Posted so the scroll runs after the cancel frame has been laid out.
     */
    private void scrollTop() {

        final ScrollView conentFrame = (ScrollView) rootView.findViewById(R.id.workflow_ContentFrame);
        Handler handler = new Handler();
        handler.post(new Runnable() {

            @Override
            public void run() {
                conentFrame.fullScroll(2);

            }
        });


    }

    /**
     * Posted so the scroll reaches the preview layer added just before it.
     */
    private void scrollFull() {
        final ScrollView conentFrame = (ScrollView) rootView.findViewById(R.id.workflow_ContentFrame);
        Handler handler = new Handler();
        handler.post(new Runnable() {

            @Override
            public void run() {
                conentFrame.fullScroll(ScrollView.FOCUS_DOWN);

            }
        });


    }

    /**
     * Replaces the buttons with the reply container for the action. A progress update (45) on a
     * type-2 event starts from the first target's current state when it is above 0.
     */
    public void initReplyContainer(WorkFlowModuleAction action) {
        operateBtnNewContainer.setVisibility(View.GONE);
        replyContainer.setVisibility(View.VISIBLE);

        if (action.getOperation() == 45 && operateNode.event.getType() == 2) {//如果是终端事件，需要通过当前事件状态设置默认进度

            LinkedList<ReceivedWorkFlowEvent.WfTargetInfo> targetInfos = operateNode.event.getTargetInfo();
            if (targetInfos != null && targetInfos.size() > 0) {
                int curState = targetInfos.get(0).getState();
                if (curState > 0) {
                    replyContainer.setDefaultProgress(curState);
                }
            }
        }
        replyContainer.initReplyContainer(action, currentWorkFlow);

    }

    /**
     * Full-screen, focusable mask that covers the layers while the delayed branch rebuild runs.
     */
    private void createSwitchBranchOperateWindow() {

        LinearLayout layout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.workflow_mask, null);
        switchWindow = new PopupWindow(getActivity());

        switchWindow.setContentView(layout);
        switchWindow.setFocusable(true);
        switchWindow.setBackgroundDrawable(new BitmapDrawable());
        switchWindow.setWidth(LayoutParams.MATCH_PARENT);
        switchWindow.setHeight(LayoutParams.MATCH_PARENT);
        switchWindow.setAnimationStyle(R.style.anim_menu_bottombar);

    }


    /**
     * The mask starts at the top of the clicked layer and reaches the bottom of the main frame. A
     * frame at y 100 that is 1500 tall ends at 1600, so a layer at y 700 gets a 900 px mask.
     */
    private void showSwitchBranchWindow(View curlayerView) {

        int[] operateLocation = new int[2];
        View leaderFrame = rootView.findViewById(R.id.leaerFrame);
        leaderFrame.getLocationInWindow(operateLocation);
        int end_locatio_y = operateLocation[1] + leaderFrame.getHeight();

        int[] location = new int[2];
        curlayerView.getLocationOnScreen(location);
        //下边界高度.
        switchWindow.setHeight(end_locatio_y - location[1]);
        switchWindow.showAtLocation(curlayerView, Gravity.NO_GRAVITY, location[0], location[1]);
    }

    private void startCreatWorkflowHttp(WorkFlowHttpRequest workflowHttpRequest, WorkFlowRequest request) {
        workflowHttpRequest.startWorkFlow(request);
    }

    /**
     * Lets the user send the creation even though some files failed to upload. "Continue" sends
     * it; "cancel" leaves the spinner closed and sends nothing.
     */
    private void showAttachmentErrorDialog(final WorkFlowHttpRequest workflowHttpRequest,
                                           final WorkFlowRequest request) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.title_alert));
        builder.setMessage(errorImgLoadCount + "张图片发送失败，是否继续?");
        builder.setPositiveButton(getString(R.string.msg_ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        operatProgressDialog.show();
                        startCreatWorkflowHttp(workflowHttpRequest, request);
                    }
                });
        builder.setNegativeButton(getString(R.string.msg_cancel), null);
        builder.create().show();
    }

    /**
     * Replaces the shown workflow with an associated one inside this same fragment. The branch
     * choice is reset to the default path for the user. A local copy is rendered, or fetched again
     * when not archived and stale. A workflow missing locally is fetched remotely with msgType
     * -48. The slide-in animation is armed for the next tree build.
     */
    private void showAssociateWorkFlowDetail(ReceivedWorkFlow.AssociateWfInfo itemInfo){
        showAssociate = true;
        if ((AssociateWindow != null) && AssociateWindow.isShowing()) {
            AssociateWindow.dismiss();
        }

        selectBranceParentId = -1;
        selectedBranceUid = myselfId;

        WorkFlowAO workFlowAO = new WorkFlowAO(ProviderFactory.getConn());
        WorkFlow showWf = workFlowAO.getWorkFlowById(itemInfo.getId());

        if(showWf != null){
            currentWorkFlow = showWf;

            //currentWorkFlow.getWorkFlowId()用来获取当前工作流的最新版本
            if(currentWorkFlow.getIsArchive() == 0){                  //currentWorkFlow为旧版本
                WorkFlow nowWorkFlow = workFlowAO.getWorkFlowById(currentWorkFlow.getWorkFlowId());
                currentWorkFlow = nowWorkFlow;
                if (needGetWorkFlow()) {
                    ScrollView conentFrame = (ScrollView) rootView.findViewById(R.id.workflow_ContentFrame);
                    conentFrame.setVisibility(View.INVISIBLE);
                    operateFrame.setVisibility(View.INVISIBLE);
                    getWorkflowDetail();

                    return;
                }
            }
            initInfo();
        } else {
            ScrollView conentFrame = (ScrollView) rootView.findViewById(R.id.workflow_ContentFrame);
            conentFrame.setVisibility(View.INVISIBLE);
            operateFrame.setVisibility(View.INVISIBLE);
            getWorkflowDetailOther(itemInfo.getId());
        }
    }


    //显示关联工作流列表
    private void showAssociateWorkFlowList(View view){
        // Builds a new popup on each call, listing every successor with its module icon and
        // summary. Separators go only between items.
        AssociateWindow = null;
        List<ReceivedWorkFlow.AssociateWfInfo> associateInf = new ArrayList<>(currentWorkFlow.getPostOders());

        // 创建PopupWindow的view
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.workflow_show_associate, null);
        LinearLayout container = (LinearLayout)layout.findViewById(R.id.AssociateListFrame);

        WorkFlowAO workFlowAO = new WorkFlowAO(ProviderFactory.getConn());

        for (int i=0;i<associateInf.size();i++){
            ReceivedWorkFlow.AssociateWfInfo item = associateInf.get(i);
            LinearLayout itemview = (LinearLayout) LayoutInflater.from(getActivity()).inflate(
                    R.layout.workflow_type_item, null);
            int sdk = Build.VERSION.SDK_INT;
            if (sdk < 16) {
                itemview.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.bg_alpha_change_btn_sel));
            } else {
                itemview.setBackground(getResources().getDrawable(
                        R.drawable.bg_alpha_change_btn_sel));
            }

            BackgroundTextAwesome typeIcon = (BackgroundTextAwesome)itemview.findViewById(R.id.workflowIconTextView);
            WorkFlowModule workflowModule = workFlowAO.getWorkFlowModule(item.getModuleId(),currentWorkFlow.getCorpId());

            String icon = "icon-fa-globe";
            String bgColor = "#ECECEC";
            if(workflowModule != null) {
                if(workflowModule.getIcon() != null){
                    icon = workflowModule.getIcon();
                }
                if(workflowModule.getBgColor() != null){
                    bgColor = workflowModule.getBgColor();
                }
            }

            //设置图标
            int radius = getResources().getDimensionPixelSize(R.dimen.staff_logo_size) / 2;
            float[] outerR = new float[] {radius, radius, radius,radius,radius,radius,radius,radius};
            ShapeDrawable bgDrawable = new ShapeDrawable(new RoundRectShape(outerR, null, null));
            bgDrawable.getPaint().setColor(Color.parseColor(bgColor));
            typeIcon.setBackGroundWithDrawable(bgDrawable);

            Integer font = Tools.FontMap.get(icon);
            if(font == null){
                font = Tools.FontMap.get("icon-fa-globe");
            }
            typeIcon.setText(font.intValue());

            TextView itemText = (TextView)itemview.findViewById(R.id.workflow_type_item_text);
            itemText.setTextColor(getResources().getColor(R.color.white));
            itemText.setText(item.getSummary());

            itemview.setClickable(true);
            itemview.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ReceivedWorkFlow.AssociateWfInfo itemInfo = (ReceivedWorkFlow.AssociateWfInfo)v.getTag();
                    showAssociateWorkFlowDetail(itemInfo);
                }
            });
            itemview.setTag(item);

            View seperatorView = new View(getActivity());
            seperatorView.setPadding(0, 0, 0, 0);
            seperatorView.setBackgroundColor(Color.GRAY);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,1);
            seperatorView.setLayoutParams(params);
            params.setMargins(0, 5, 0, 5);

            container.addView(itemview);
            if(i< associateInf.size() - 1) {
                container.addView(seperatorView);
            }

        }//end for

        // The popup is measured, then clamped to 50 px less than the screen width and to at most
        // 350 px tall.
        layout.measure(0, 0);
        AssociateWidth = layout.getMeasuredWidth();
        int maxWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth() - 50;
        if(AssociateWidth > maxWidth){
            AssociateWidth = maxWidth;
        }
        AssociateHeight = layout.getMeasuredHeight();
        if(AssociateHeight > 350){
            AssociateHeight = 350;
        }

        AssociateWindow = new PopupWindow(getActivity());
        AssociateWindow.setBackgroundDrawable(new BitmapDrawable());
        AssociateWindow.setWidth(AssociateWidth);
        AssociateWindow.setHeight(AssociateHeight);
        AssociateWindow.setOutsideTouchable(true);
        AssociateWindow.setFocusable(true);
        AssociateWindow.setContentView(layout);
        AssociateWindow.setAnimationStyle(android.R.style.Animation_Toast);
        if (!AssociateWindow.isShowing()) { // 显示PopupWindow
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int y = location[1] + view.getHeight() + 2;
            // The popup's top is 2 px below the row, and its right edge is 20 px past the centre
            // of the successor icon: icon centre 900 with width 400 gives a left edge at 520.
            postWorkflowIcon.getLocationOnScreen(location);
            int x = location[0] + postWorkflowIcon.getWidth()/2;
            showAssociatePopupWindow(x, y, view);
        }
    }

    private void showAssociatePopupWindow(int x, int y, View v) {
        AssociateWindow.showAtLocation(v, Gravity.NO_GRAVITY,
                x - AssociateWidth + 20, y);
    }

    /**
     * The listener receives title updates from initInfo and onResume.
     */
    public void setUpdateTitleListener(UpdateTitleListener listener) {
        this.updateTitleListener = listener;
    }

    public WorkFlow getCurrentWorkFlow(){
        return currentWorkFlow;
    }

    /**
     * Opened from a discussion chat, the page just closes with RESULT_CANCELED to return there.
     * Otherwise it opens a chat session of type 8 whose sid is the workflow id, and sets the same
     * result.
     */
    public void callDiscuss() {
        if (comeinActivity != null
                && comeinActivity.equals("ChatActivityByDiscuss")) {
            getActivity().setResult(Activity.RESULT_CANCELED);
            getActivity().finish();
        }else {
            Intent intent = new Intent();
            intent.setClass(getActivity(), ChatActivity.class);
            Bundle bundle = new Bundle();
            Session workflowSession = new Session();
            workflowSession.setSid(String.valueOf(currentWorkFlow.getWorkFlowId()));
            workflowSession.setCorpId(currentWorkFlow.getCorpId());
            workflowSession.setSessionType(8);
            workflowSession.setTitle(currentWorkFlow.getTitle());
            bundle.putParcelable(ChatActivity.SESSION_EXTRA, workflowSession);
            intent.putExtras(bundle);
            startActivity(intent);
            getActivity().setResult(Activity.RESULT_CANCELED);
        }
    }

    /**
     * A single slide-in animation is shared by the buttons, tree, attachments and form, while the
     * creator header fades in over 500 ms. It runs after a jump to an associated workflow.
     */
    private void showLinkwfAnimation(){
        //设置要加载的动画
        Animation rightInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.push_left_in);
        //播放从右向左进入的动画
        operateFrame.setAnimation(rightInAnimation);
        workflowTreeContainer.setAnimation(rightInAnimation);
        attachmentContainer.setAnimation(rightInAnimation);
        FrameLayout formContent = (FrameLayout)rootView.findViewById(R.id.workflow_form_content);
        formContent.setAnimation(rightInAnimation);
        RelativeLayout createInfo = (RelativeLayout)rootView.findViewById(R.id.workflow_create_info);
        AlphaAnimation alphanimation = new AlphaAnimation(0.0f,1.0f);
        alphanimation.setDuration(500);
        createInfo.setAnimation(alphanimation);
        //启动动画
        formContent.startAnimation(rightInAnimation);
        attachmentContainer.startAnimation(rightInAnimation);
        workflowTreeContainer.startAnimation(rightInAnimation);
        operateFrame.startAnimation(rightInAnimation);
        createInfo.startAnimation(alphanimation);
    }

	/**
	 * Prepares a creation request off the main thread. It uploads each selected file, builds the
	 * attachment and content lists, and hands the request to onPostExecute. onPostExecute either
	 * sends it or asks first when uploads failed.
	 */
	private class WorkflowImageSender extends AsyncTask<Object, Object, Object> {
		private WorkFlowHttpRequest workflowHttpRequest = null;

		@Override
		protected Object doInBackground(Object... params) {
			errorImgLoadCount = 0;
			savedImageFilePaths = new ArrayList<WorkFlowRequest.ReceivedAttachmentInfo>();
			String token = regProvider.getString("token");

			WorkFlowRequest request = new WorkFlowRequest();

			request.setToken(token);
			request.setType(41);
			request.setTargets(selectUIds.toArray(new String[] {}));
			request.setChannel(0);
			request.setCorpId(selectCorpId);

			WorkFlowRequest.workflow wf = new WorkFlowRequest.workflow();
			wf.title = workflowTitle;
			wf.moduleId = (int) selectModuleType;
			ArrayList<WorkFlowRequest.ReceivedAttachmentInfo> attachments = new ArrayList<WorkFlowRequest.ReceivedAttachmentInfo>();

			if (images != null && images.size() > 0) {
				for (int index = 0; index < images.size(); index++) {
					try {
						String sdpath = images.get(index).sdcardPath;
						String path = sdpath.replace("file:///", "");
						String fileExtensionName = path.substring(path
								.lastIndexOf(".") + 1);
						// The comparison ignores case, so "JPG" or "PNG" is also treated as an
						// image.
						if (fileExtensionName.equalsIgnoreCase("qivI")
								|| fileExtensionName.equalsIgnoreCase("jpg")
								|| fileExtensionName.equalsIgnoreCase("png")
								|| fileExtensionName.equalsIgnoreCase("jpeg")) { // 图片类型
							// Files already uploaded by SyncService are found in its cache by path
							// and reused without uploading again.
							WorkFlowRequest.ReceivedAttachmentInfo attachmentInfo = SyncService.imageUrls.get(path);
							if (attachmentInfo == null) {
								Uri selectedImageUri = Uri
										.fromFile(new File(path));
								// Each upload gets a random UUID name, so repeated picks of the
								// same file do not collide.
								String fileName = UUID.randomUUID().toString()
										+ ".jpg";
								String savedFilePath = Tools.getWorkFlowTypeImagePath(fileName);
								String thumbFilePath = savedFilePath.replaceAll(
										".qivI", "_t.qivI");
								PhotoUpload photo_upload = new PhotoUpload(
										selectedImageUri);
								boolean prepareSuccess = Tools.prepareSendImage(
										getActivity(), photo_upload,
										savedFilePath, thumbFilePath, path);
								if (prepareSuccess) {
									FilesUploader filesUploader = new FilesUploader();
									FilesUploader.UploadFileInfo info = new FilesUploader.UploadFileInfo();
									info.fileName = fileName;
									info.filePath = savedFilePath;
									info.isSrc = sendOriginImage;
									info.originFilePath = path;
									// With original-image sending, the untouched source file is
									// uploaded instead of the prepared copy.
									if (sendOriginImage == 1)
										info.filePath = path;
									info.hasLocation = sendImageLocation;
									// Get the img gps info
									List<Float> location = Tools.getImageGps(path);
									if (location != null && location.size() == 2) {
										info.latitude = location.get(0).toString();
										info.longitude = location.get(1).toString();
									} else {
										info.latitude = "";
										info.longitude = "";
									}

									// The uploader's list holds the URL at index 0, the address at
									// 1, and the source, big and thumbnail checksums at 2 to 4.
									HashMap<FilesUploader.UploadFileInfo, LinkedList<String>> urlMap = filesUploader.uploadFile(info);
									if (urlMap != null && urlMap.size() > 0) {
										LinkedList<String> upData = urlMap.get(info);
										if (upData != null && upData.size() > 0) {
											String imageUrl = upData.get(0);
											attachmentInfo = new WorkFlowRequest.ReceivedAttachmentInfo();
											attachmentInfo.setType(2);
											attachmentInfo.setUrl(imageUrl);
											attachmentInfo.setName(info.fileName);

											File file = new File(info.filePath);
											if (file.exists() && info.isSrc == 1) {
												attachmentInfo.setSrcSize("" + file.length());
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
											
											attachments.add(attachmentInfo);
										}
									}
								}
							} else
								attachments.add(attachmentInfo);
							// When no upload result exists, this step does not complete for the
							// file. The catch below skips it and it counts toward the failures.
							WorkFlowRequest.ReceivedAttachmentInfo receivedAttachInfo = new WorkFlowRequest.ReceivedAttachmentInfo();
							receivedAttachInfo.setName(attachmentInfo.getName());
							receivedAttachInfo.setUrl(attachmentInfo.getUrl());
							receivedAttachInfo.setType(2);
							if (!StringUtils.isEmpty(attachmentInfo.getSrcSize()))
								receivedAttachInfo.setSrcSize(attachmentInfo.getSrcSize());
							receivedAttachInfo.setHasLocation(attachmentInfo.getHasLocation());
							receivedAttachInfo.setLatitude(attachmentInfo.getLatitude());
							receivedAttachInfo.setLongitude(attachmentInfo.getLongitude());
							receivedAttachInfo.setAddress(attachmentInfo.getAddress());
							receivedAttachInfo.setCheckSum(attachmentInfo.getCheckSum());
							savedImageFilePaths.add(receivedAttachInfo);
						} else { // 非图片类型进行文件上传
							// Non-image files keep their own name and are uploaded unchanged as
							// type 3, with no location.
							String fileName = path.substring(path
									.lastIndexOf("/") + 1);
							FilesUploader filesUploader = new FilesUploader();
							FilesUploader.UploadFileInfo info = new FilesUploader.UploadFileInfo();
							info.fileName = fileName;
							info.filePath = path;
							info.hasLocation = -1;
							info.isSrc = -1;
							HashMap<FilesUploader.UploadFileInfo, LinkedList<String>> urlMap = filesUploader
									.uploadFile(info);
							if (urlMap != null && urlMap.size() > 0) {
								LinkedList<String> fileUpData = urlMap
										.get(info);
								if (fileUpData != null && fileUpData.size() > 0) {
									String url = fileUpData.get(0);
									CheckSuminfo checksuminfo = new CheckSuminfo();
									checksuminfo.srcCheckSum = fileUpData
											.get(2);
									checksuminfo.bigCheckSum = fileUpData
											.get(3);
									checksuminfo.thumbCheckSum = fileUpData
											.get(4);
									WorkFlowRequest.ReceivedAttachmentInfo otherTypeAttachmentInfo = new WorkFlowRequest.ReceivedAttachmentInfo();
									otherTypeAttachmentInfo.setType(3);
									otherTypeAttachmentInfo.setUrl(url);
									otherTypeAttachmentInfo
											.setName(info.fileName);
									otherTypeAttachmentInfo
											.setFileName(info.fileName);
									File file = new File(info.filePath);
									if (file.exists()) {
										otherTypeAttachmentInfo
												.setFileSize(""
														+ file.length());
									}
									otherTypeAttachmentInfo.setAddress("");
									otherTypeAttachmentInfo
											.setHasLocation(info.hasLocation);
									otherTypeAttachmentInfo.setLatitude("");
									otherTypeAttachmentInfo.setLongitude("");
									otherTypeAttachmentInfo
											.setCheckSum(checksuminfo);
									attachments
											.add(otherTypeAttachmentInfo);
									savedImageFilePaths
											.add(otherTypeAttachmentInfo);
								}
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Failures are the files that did not reach attachments: three files with two
				// uploaded give 1. The type-4 entry is added only afterwards, so it does not
				// change the count.
				errorImgLoadCount = images.size() - attachments.size();
			}

			// Modules 1189 and 1195 always carry a type-4 attachment named advId with the stored
			// URL.
			if (selectModuleType == 1189 || selectModuleType == 1195) {
				WorkFlowRequest.ReceivedAttachmentInfo attachmentInfo = new WorkFlowRequest.ReceivedAttachmentInfo();
				attachmentInfo.setType(4);
				attachmentInfo.setName(advId);
				attachmentInfo.setUrl(advAttachmentInfo);
				attachments.add(attachmentInfo);
			}

			if (attachments.size() > 0)
				wf.attachment = new ArrayList<WorkFlowRequest.ReceivedAttachmentInfo>(attachments);
			
			if (!TextUtils.isEmpty(workflowContent)) {
				Type itemList = new TypeToken<LinkedList<WorkFlowContextItem>>() {
				}.getType();
				LinkedList<WorkFlowRequest.workflowContentInfo> workContextItems = ProviderFactory
						.getGson().fromJson(workflowContent, itemList);
				wf.content = new ArrayList<WorkFlowRequest.workflowContentInfo>(
						workContextItems);
			}

			if (preAssocaiteWFiD != -1) {
				wf.associateId = preAssocaiteWFiD;
				wf.associateModuleId = preAssocaiteModuleId;
			}
			// The upload cache is emptied once its entries have been used for this request.
			SyncService.imageUrls.clear();
			request.setworkflow(wf);
			return request;
		}

		/**
		 * Runs on the main thread. The HTTP request object is kept so stopAsy can cancel it if a
		 * new creation starts.
		 */
		@Override
		protected void onPostExecute(Object result) {
			WorkFlowRequest request = (WorkFlowRequest) result;
			workflowHttpRequest = new WorkFlowHttpRequest(null, request,
					getActivity(), regProvider);
			if (errorImgLoadCount > 0) {
				operatProgressDialog.dismiss();
				showAttachmentErrorDialog(workflowHttpRequest, request);
			} else
				startCreatWorkflowHttp(workflowHttpRequest, request);
		}

		/**
		 * Cancels the HTTP request built in onPostExecute; errors while cancelling are ignored.
		 */
		private void stopAsy() {
			if (workflowHttpRequest != null) {
				try {
					workflowHttpRequest.cancelRequests();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Sends a HEAD request with one header and the workflow id in the background, then acts on
	 * where the scanned link redirects.
	 */
	class HeadLoader extends AsyncTask<String, Objects, HttpHeadRequester.HeadRequestInfo> {
		private String wfId;

		public HeadLoader(String wfId) {
			this.wfId = wfId;
		}

		@Override
		protected HttpHeadRequester.HeadRequestInfo doInBackground(String... params) {
			String url = params[0];
			String key = params[1];
			String value = params[2];
			HttpHeadRequester httpHeadRequester = new HttpHeadRequester();
			HashMap<String, String> headMap = new HashMap<String, String>();
			headMap.put(key, value);
			HttpHeadRequester.HeadRequestInfo info = httpHeadRequester.getHeadInfoOfRequest(url,
					headMap, wfId);
			return info;

		}

		@Override
		protected void onPostExecute(HttpHeadRequester.HeadRequestInfo info) {
			// Codes 1 to 3 open the redirect location in the web view, code 4 parses it as a qiv
			// link, and any other code does nothing.
			if (info.code == 1 || info.code == 2 || info.code == 3) {
				// 加载重定向的url
				showWebView(info.location);
			} else if (info.code == 4) {
				String location = info.location;
				processQivUrl(location);
			}
		}

	}

	/**
	 * Uploads the attachments added during an edit, then builds the snapshot and sends the
	 * operation. Removals pass through unchanged, and additions are uploaded like in
	 * WorkflowImageSender and marked opCode 1.
	 */
	private class AddImageSender extends AsyncTask<Object, Object, Object> {


		@Override
		protected Object doInBackground(Object... params) {
			LinkedList<WorkFlowRequest.ReceivedAttachmentInfo> addAttachments = new LinkedList<WorkFlowRequest.ReceivedAttachmentInfo>();
			errorImgLoadCount = 0;

			@SuppressWarnings("unchecked")
			LinkedList<WorkFlowRequest.ReceivedAttachmentInfo> modifyInfos = (LinkedList<WorkFlowRequest.ReceivedAttachmentInfo>) params[0];

			// With nothing to change, the result is null, so the snapshot carries no attachment
			// part.
			if (modifyInfos == null || modifyInfos.size() == 0) {
				addAttachments = null;
			} else {
				for (int i = 0; i < modifyInfos.size(); i++) {
					try {
						WorkFlowRequest.ReceivedAttachmentInfo modifyInfo = modifyInfos.get(i);
						if (modifyInfo.getOpCode() == 2) {
							addAttachments.add(modifyInfo);
						} else {
							String sdpath = modifyInfo.getUrl();
							String path = sdpath.replace("file:///", "");

							// 图片类型
							WorkFlowRequest.ReceivedAttachmentInfo attachmentInfo = SyncService.imageUrls
									.get(path);
							if (attachmentInfo == null) {
								Uri selectedImageUri = Uri.fromFile(new File(
										path));
								String fileName = UUID.randomUUID().toString()
										+ ".jpg";
								String savedFilePath = Tools
										.getWorkFlowTypeImagePath(fileName);
								String thumbFilePath = savedFilePath
										.replaceAll(".qivI", "_t.qivI");
								PhotoUpload photo_upload = new PhotoUpload(
										selectedImageUri);
								boolean prepareSuccess = Tools
										.prepareSendImage(getActivity(),
												photo_upload, savedFilePath,
												thumbFilePath, path);
								if (prepareSuccess) {
									FilesUploader filesUploader = new FilesUploader();
									FilesUploader.UploadFileInfo info = new FilesUploader.UploadFileInfo();
									info.fileName = fileName;
									info.filePath = savedFilePath;
									info.isSrc = sendOriginImage;
									info.originFilePath = path;
									if (sendOriginImage == 1)
										info.filePath = path;
									info.hasLocation = sendImageLocation;
									// Get the img gps info
									List<Float> location = Tools
											.getImageGps(path);
									if (location != null && location.size() == 2) {
										info.latitude = location.get(0)
												.toString();
										info.longitude = location.get(1)
												.toString();
									} else {
										info.latitude = "";
										info.longitude = "";
									}

									HashMap<FilesUploader.UploadFileInfo, LinkedList<String>> urlMap = filesUploader
											.uploadFile(info);
									if (urlMap != null && urlMap.size() > 0) {
										LinkedList<String> upData = urlMap
												.get(info);
										if (upData != null && upData.size() > 0) {
											String imageUrl = upData.get(0);
											attachmentInfo = new WorkFlowRequest.ReceivedAttachmentInfo();
											attachmentInfo.setType(2);
											attachmentInfo.setUrl(imageUrl);
											attachmentInfo
													.setName(info.fileName);

											File file = new File(info.filePath);
											if (file.exists() && info.isSrc == 1) {
												attachmentInfo
														.setSrcSize(""
																+ file.length());
											}
											// 设置地理位置信息字符串
											attachmentInfo.setAddress(upData
													.get(1));
											attachmentInfo
													.setHasLocation(info.hasLocation);
											attachmentInfo
													.setLatitude(info.latitude);
											attachmentInfo
													.setLongitude(info.longitude);

											CheckSuminfo checksuminfo = new CheckSuminfo();
											checksuminfo.srcCheckSum = upData
													.get(2);
											checksuminfo.bigCheckSum = upData
													.get(3);
											checksuminfo.thumbCheckSum = upData
													.get(4);
											attachmentInfo
													.setCheckSum(checksuminfo);
										}
									}
								}
							}
							WorkFlowRequest.ReceivedAttachmentInfo receivedAttachInfo = new WorkFlowRequest.ReceivedAttachmentInfo();
							receivedAttachInfo.setName(attachmentInfo.getName());
							receivedAttachInfo.setUrl(attachmentInfo.getUrl());
							receivedAttachInfo.setType(2);
							if (!StringUtils.isEmpty(attachmentInfo
									.getSrcSize()))
								receivedAttachInfo.setSrcSize(attachmentInfo
										.getSrcSize());
							receivedAttachInfo.setOpCode(1);
							receivedAttachInfo.setHasLocation(attachmentInfo
									.getHasLocation());
							receivedAttachInfo.setLatitude(attachmentInfo
									.getLatitude());
							receivedAttachInfo.setLongitude(attachmentInfo
									.getLongitude());
							receivedAttachInfo.setAddress(attachmentInfo
									.getAddress());
							receivedAttachInfo.setCheckSum(attachmentInfo
									.getCheckSum());

							addAttachments.add(receivedAttachInfo);
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Each file that throws counts as one failure. Any failure stops the
						// operation in onPostExecute.
						errorImgLoadCount++;
					}
				}
				SyncService.imageUrls.clear();
			}
			return addAttachments;
		}

		@Override
		protected void onPostExecute(Object result) {
			// A failed upload stops the operation. The spinner is closed, the button enabled again
			// and the count shown, so the user can retry.
			if (errorImgLoadCount > 0) {
				operatProgressDialog.dismiss();
				replyContainer.setNextBtnEnable(true);
				Dialogs.textAlert(getActivity(), errorImgLoadCount + "张图片发送失败", null).show();
				return;
			}
			ReceivedWorkFlowEvent.WfSnapshot modifySnapshot = new ReceivedWorkFlowEvent.WfSnapshot();
			boolean modify = false;
			if (result != null) {
				@SuppressWarnings("unchecked")
				LinkedList<WorkFlowRequest.ReceivedAttachmentInfo> modifyInfo = (LinkedList<WorkFlowRequest.ReceivedAttachmentInfo>) result;
				if (modifyInfo.size() > 0) {
					modify = true;
					modifySnapshot.setAttachment(modifyInfo);
				}
			}

			// Content edits are gathered on the main thread after the uploads, so they match the
			// form as it is now.
			LinkedList<ReceivedWorkFlow.ContentKeyValue> modifyContent = getModifyContent();
			if (modifyContent.size() > 0) {
				modify = true;
				modifySnapshot.setContent(modifyContent);
			}

			// A snapshot is sent only when attachments or content changed; otherwise the operation
			// goes without one.
			if (modify) {
				onEnterPress(modifySnapshot);
			} else
				onEnterPress(null);
		}

	}

}
