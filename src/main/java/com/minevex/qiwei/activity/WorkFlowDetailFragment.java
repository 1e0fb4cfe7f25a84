package com.minevex.qiwei.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.ClipboardManager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.adapter.models.CustomGallery;
import com.minevex.qiwei.adapter.models.WorkFlowModuleAction;
import com.minevex.qiwei.adapter.models.WorkFlowOperateInfo;
import com.minevex.qiwei.database.MessageAO;
import com.minevex.qiwei.database.WorkFlowAO;
import com.minevex.qiwei.database.contact.Staff;
import com.minevex.qiwei.database.message.ReceivedWorkFlowEvent;
import com.minevex.qiwei.database.message.Session;
import com.minevex.qiwei.database.workflow.WorkFlow;
import com.minevex.qiwei.database.workflow.WorkFlowModule;
import com.minevex.qiwei.database.workflow.WorkFlowTreeNode;
import com.minevex.qiwei.http.models.WorkFlowRequest;
import com.minevex.qiwei.widget.BackgroundTextAwesome;
import com.minevex.qiwei.widget.CreateLocationSelectItem;
import com.minevex.qiwei.widget.RoundedLogoView;
import com.minevex.qiwei.widget.SelectedImageItem;
import com.minevex.qiwei.widget.WorkFlowContentVersionView;
import com.minevex.qiwei.widget.WorkFlowLayerNodeItem;
import com.minevex.qiwei.widget.WorkFlowModuleFormView;
import com.minevex.qiwei.widget.WorkFlowOperateBtnContainer;
import com.minevex.qiwei.widget.WorkFlowReplyContainer;
import com.minevex.qiwei.widget.WorkflowAttachmentsContainer;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 工作流详细信息
 */

public class WorkFlowDetailFragment extends Fragment implements
        SelectedImageItem.SelectdImageClickListener,
        SelectedImageItem.DelImageClickListener,
        WorkFlowLayerNodeItem.SwitchBranchListener,
        WorkFlowOperateBtnContainer.ReplyOperateClickListener, WorkFlowReplyContainer.BtnClickListener, WorkFlowContentVersionView.VersionChange {
    /**
     * Argument keys shared by the two factory methods and onCreate. A key renamed in one place
     * must be renamed in all of them, or the value is silently lost.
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
     * Request codes for results returned to this fragment. Each must stay distinct from the
     * others, including the private ones below, so a result can be told apart.
     */
    public static final int RC_WORKFLOW_SELECT_STAFF = 1001;
    public static final int RC_WORKFLOW_ADD_OBSERVER = 1002;
    public static final int RC_WORKFLOW_ADD_OBSERVER_PREVIEW = 1003;
    public static final int RC_WORKFLOW_SHOW_OBSERVER = 1004;
    public static final int RC_SELECT_ATTACHMENT_IMAGE = 1005;
    private static final int CREATE_RELATIVE_WORKFLOW = 3001;
    private static final int SELECT_ASSOCIATE_MODULE = 3002;
    private boolean isCreatingWorkflow = false;
    private WorkFlow currentWorkFlow = null;
    private WorkFlowModule currentWorkFlowModule;//当前工作流的Module信息
    private String workflowContent; //step3 获取的工作流内容
    private String workflowTitle;//step3 获取的工作流摘要
    private String selectCorpId;
    private long selectModuleType;
    private String[] selectedImages;//step3 获取的所点图片
    private ArrayList<String> selectUIds;    //step3 获取的工作流接收人
    private long selectBranceParentId = -1;
    private String selectedBranceUid = ""; // 当前选中的节点用户id
    private long preAssocaiteWFiD = -1; //前置工作流
    private long preAssocaiteModuleId = -1; //前置模板
    private boolean isRelativeMe = false;
    private String comeinActivity;
    private int sendOriginImage;
    private int sendImageLocation;
    private int currentOption;
    private String optionText;
    private LinearLayout attachmentContainer; //附件容器
    private WorkflowAttachmentsContainer workflowAttachment; //附件内容TextView
    String advAttachmentInfo = "";
    private String advId = "";
    private TextView operate_divider;
    private List<WorkFlowRequest.ReceivedAttachmentInfo> audios = null;
    private int curIndex = -1; //当前工作流在slideview里的位置
    private List<WorkFlowModuleAction> workFlowModuleActions = null;
    private List<WorkFlowOperateInfo> workFlowOperateInfos = null;
    private boolean onCreateCall = false;
    private boolean init = false;
    boolean ishasurl = false;
    public ArrayList<String> titleInfo = new ArrayList<>();
    private ReceivedWorkFlowEvent.WfSnapshot modifySnapshot = null;
    private int isForwardWorkflowWrong = 0;
    private AlertDialog badNetDialog = null;
    private boolean isPreview = false;
    private int operateLayer = -1;
    private int selectedOriginImage = -1;
    boolean showalbum = false;
    boolean showcamera = false;

    /**
     * 创建工作流页面的实例
     */
    public static WorkFlowDetailFragment CreateWorkflowInstance(String workflowContent, ArrayList<String> selectUids, String workflowTitle,
                                                                String selectCorpId, long moduleType, long preorder_wfid, long preorer_moduleid, String advid, String[] images, int curIndex, int sendOriginImage, int sendImageLocation) {
        // WORKFLOW_EXTRA is never set here, and that is what makes onCreate open the fragment in
        // creating mode. -1 for the preorder ids matches the default onCreate uses when those keys
        // are absent.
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
        // Setting WORKFLOW_EXTRA puts onCreate into viewing mode. onCreateView replaces a null or
        // blank branceUid with the user's own uid.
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

    public interface UpdateTitleListener {
        /**
         * curIndex lets the host tell which page of the slide view is reporting. isRelativeMe is
         * always true when onResume calls this.
         */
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
    private LinearLayout operateFrame;
    private LinearLayout preWorkflowFrame, postWorkflowFrame;    //关联的工作流
    private WorkFlowOperateBtnContainer operateBtnNewContainer; //工作流新版操作按钮的容器
    private WorkFlowModuleFormView workflowFormView;
    private LinearLayout workflowContentContainer; //工作流正文框容器
    /**
     * 回复按钮
     */
    private WorkFlowReplyContainer replyContainer;
    WorkFlowTreeNode rootNode;

    /**
     * 数据部分
     */
    private View rootView;
    private RegProvider regProvider;
    private String myselfId;    //本人uid
    private InputMethodManager imm;
    private UpdateTitleListener updateTitleListener;
    private Staff myself;

    private LinearLayout workflowTreeContainer;
    private FrameLayout associateFrame;
    private WorkFlowTreeNode operateNode; //正操作的节点，用于滑动取消的控制
    private WorkFlowModuleAction curClickAction; //当前操作的Action 如果缺少审批人操作，需要记录当前操作
    private ProgressDialog operatProgressDialog, printingDialog, checkProgressDialog;
    private ArrayList<CustomGallery> images; //临时的选中图片路径
    private ArrayList<WorkFlowRequest.ReceivedAttachmentInfo> savedImageFilePaths; //转存进DB和本机存储的选中图片路径
    private WorkflowImageSender workflowImageSender; //选中的图片上传sender
    private int msgType;
    private Bundle curSavedInstanceState;
    private int AssociateWidth;
    private int AssociateHeight;

    /**
     * 需要处理的Http请求类型
     */
    public ArrayList<Integer> needProcessedHttpTypes;

    private WorkFlowContentVersionView versionFrame;

    /**
     * CREATE
     * 读取传入的参数
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);

        // With no arguments, currentWorkFlow stays null, so onCreateView takes the creating path
        // with null content.
        Bundle data = getArguments();
        if (data != null) {
            currentWorkFlow = data.getParcelable(WORKFLOW_EXTRA);
            selectedBranceUid = data.getString(SELECT_BRANCE_UID);
            selectBranceParentId = data.getLong(SELECT_BRANCE_PARENTID, -1);
            comeinActivity = data.getString(COMEIN_ACTIVITY);
            // A missing key yields 0 here, not the field default of -1. Both factory methods
            // always set it.
            curIndex = data.getInt(CUR_SLIDE_INDEX);
            isCreatingWorkflow = false;
            // The parcelled workflow alone decides the mode. The creation fields below are read
            // only in creating mode and keep their defaults otherwise.
            if (currentWorkFlow == null) {
                isCreatingWorkflow = true;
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
        // Relies on onCreateView having run, because workflowFormView is assigned there.
        // Unregistering here pairs with the registration in onResume, so events reach this
        // fragment only while it is resumed.
        super.onPause();
        // 离开Fragment时，暂停位置信息
        CreateLocationSelectItem locationSelectItem = workflowFormView.getLocationItem();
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
        // This registration mirrors the unregister in onPause. EventBus rejects a subscriber that
        // is already registered, so the pair must stay balanced.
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
            if (isRelativeMe) {
                MessageAO messageAO = new MessageAO(ProviderFactory.getConn());
                long wfid = currentWorkFlow.getWorkFlowId();
                // The session lookup uses the workflow id offset by 50000000000. A smaller id is
                // shifted up, e.g. 123 becomes 50000000123. An id already at or above the offset
                // is used unchanged.
                if (wfid < 50000000000l) {
                    wfid += 50000000000l;
                }
                String sid = String.valueOf(wfid);
                Session wfsession = messageAO.getWorkflowSessionByCorpIdAndWorkflowId(selectCorpId, sid);
                // When no session is found, the unread count reported is 0.
                int wfDiscussUnReadCount = 0;
                if (wfsession != null) {
                    wfDiscussUnReadCount = wfsession.getNewMsgCount();
                }
                if (updateTitleListener != null) {
                    updateTitleListener.updateTitle(workflowTitle, wfDiscussUnReadCount, isRelativeMe, curIndex);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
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
        @Override
        public void onClick(View v) {
            // The tag must hold a Staff, and an untagged view ignores the click. getId must not be
            // null, since equals is called on it.
            Staff curstaff = (Staff) v.getTag();
            if (curstaff != null) {
                // Tapping one's own avatar opens the personal page instead of the staff detail
                // page.
                if (curstaff.getId().equals(myselfId)) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), MeActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), StaffDetailActivity.class);
                    Bundle data = new Bundle();
                    data.putString("staffId_extra",
                            curstaff.getId());
                    data.putString("corpId_extra",
                            curstaff.getCorpId());
                    intent.putExtras(data);
                    startActivity(intent);
                }
            }
        }
    };
    private ClipboardManager cm;
    private PopupWindow copyContent = null;
    private PopupWindow switchWindow = null;
    private int errorImgLoadCount = 0;
    private PopupWindow AssociateWindow = null;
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
            // Raw coordinates are relative to the screen, so the copy menu appears at the touch
            // point whichever child view received the event.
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
        curSavedInstanceState = savedInstanceState;
        View view = inflater.inflate(R.layout.workflow_detail, null);
        initNeedProcessedHttpTypes();
        rootView = view;
        regProvider = ProviderFactory.getRegProvider();
        myselfId = regProvider.getString("uid");
        // When no branch uid is passed in, the branch shown is the user's own.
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
        workflowFormView
                .setCopyContentTocuchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Forwarding every touch lets the detector see the whole gesture, so a
                        // long press on the form opens the copy menu.
                        return contentGestureDetector.onTouchEvent(event);
                    }
                });
        attachmentContainer = (LinearLayout) rootView.findViewById(R.id.attachmentContainer);
        // 附件显示
        workflowAttachment = (WorkflowAttachmentsContainer) rootView.findViewById(R.id.workflow_attachmentContent);
        workflowAttachment.setClickListener(this);
        workflowTreeContainer = (LinearLayout) rootView.findViewById(R.id.workflow_event_tree_Frame);
        operate_divider = (TextView) rootView.findViewById(R.id.operate_divider);
        operateFrame = (LinearLayout) rootView.findViewById(R.id.workflow_OperateFrame);
        operateBtnNewContainer = (WorkFlowOperateBtnContainer) rootView.findViewById(R.id.workflow_operateBtn_Frame);
        operateBtnNewContainer.setReplyOperateClickListener(this);
        replyContainer = (WorkFlowReplyContainer) rootView.findViewById(R.id.workflow_reply_Frame);
        replyContainer.setBtnClickListener(this);
        createSwitchBranchOperateWindow();
        initProgressDialog();
        // 初始化数据
        if (currentWorkFlow == null) {
            // 本地新建工作流
            dealPreviewCreate(workflowContent, selectUIds, workflowTitle, selectCorpId, selectModuleType);
            // Setting init here makes later setUserVisibleHint calls skip initWorkflow, which only
            // handles viewing an existing workflow.
            init = true;
        } else {
            // 查看工作流
            ScrollView conentFrame = (ScrollView) rootView.findViewById(R.id.workflow_ContentFrame);
            // Content and operations are hidden at this point. INVISIBLE keeps their space in the
            // layout.
            conentFrame.setVisibility(View.INVISIBLE);
            operateFrame.setVisibility(View.INVISIBLE);
            // Only the page the activity is currently showing loads right away. The others load
            // when setUserVisibleHint reports them visible, so opening the pager does not load
            // every page at once.
            if (curIndex == WorkFlowDetailActivity.curWorkflowIndex) {
                initWorkflow();
            }
        }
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
        super.setUserVisibleHint(isVisibleToUser);
        // The pager may call this before onCreateView. onCreateCall keeps initWorkflow from
        // touching views that do not exist yet. Repeated calls are harmless because initWorkflow
        // does its work at most once.
        if (isVisibleToUser && onCreateCall) {
            initWorkflow();

        }
    }

    private void initWorkflow() {
        if (!init) {
            if (currentWorkFlow != null) {
                // 查看工作流审批流
                String operateJson = getWorkflowOpreateJson();
                if (operateJson != null) {
                    workFlowOperateInfos = FormatWorkFlowOperate(operateJson);
                }
                WorkFlowAO workFlowAO = new WorkFlowAO(
                        ProviderFactory.getConn());
                // 已归档的工作流不自动更新
                long workflowid = currentWorkFlow.getWorkFlowId();
                currentWorkFlow = workFlowAO.getWorkFlowById(currentWorkFlow
                        .getWorkFlowId());
                if (currentWorkFlow == null) {
                    // The workflow is not stored locally, so it is fetched by id.
                    getWorkflowDetailOther(workflowid);
                } else if (currentWorkFlow.getIsArchive() == 0) {
                    // Only workflows that are not archived are checked against the checksum.
                    // Archived ones are shown from local data alone.
                    WorkFlow nowWorkFlow = workFlowAO
                            .getWorkFlowById(currentWorkFlow.getWorkFlowId());
                    currentWorkFlow = nowWorkFlow;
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
            // Set even when a fetch was started, so becoming visible again does not start a second
            // load.
            init = true;
        }
    }

    private void initProgressDialog() {
        operatProgressDialog = new ProgressDialog(getActivity());
        operatProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The user can dismiss the spinner, for example with the back key.
        operatProgressDialog.setCancelable(true);
        operatProgressDialog.setMessage(getString(R.string.msg_operate_workflow));
    }

    public boolean needGetWorkFlow() {
        WorkFlowAO workFlowAO = new WorkFlowAO(ProviderFactory.getConn());
        // A null or blank stored checksum never triggers a refetch.
        if (currentWorkFlow.getChecksum() != null
                && currentWorkFlow.getChecksum().trim().length() > 0) {
            String createdCheckSumNew = getChecksumNew(workFlowAO);
            // The stored checksum is compared with one computed from local data. Any difference
            // means the workflow must be fetched again.
            if (!currentWorkFlow.getChecksum().equals(createdCheckSumNew)) {
                // 校验和不一致，需要重新获取
                return true;
            }
        }
        return false;
    }

}
