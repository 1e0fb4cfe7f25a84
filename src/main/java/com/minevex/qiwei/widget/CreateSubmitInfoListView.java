/*
 * Shows a panel's staff as rows grouped under first-letter section headers, with an A–Z side index
 * that scrolls the list and flashes a floating letter overlay. setSubmitInfoData stores the corp,
 * panel and time range and starts SubmitInfoLoader, which works out on a background thread which
 * staff the current user may see and builds header and staff rows plus a letter-to-position map.
 * On the main thread those rows go to the adapter, and then, depending on listType, a submit-info
 * request or a panel-data-count request is sent. Replies arrive as HttpEvent through EventBus,
 * filtered to two event types, and update read flags, timestamps or per-staff counts. The view
 * registers with EventBus when built and unregisters and removes its overlay window when detached.
 */
package com.minevex.qiwei.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.activity.WorkLogSentActivity;
import com.minevex.qiwei.adapter.SubmitInfoAdapter;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.DynamicPanelsAO;
import com.minevex.qiwei.database.contact.Group;
import com.minevex.qiwei.database.contact.Staff;
import com.minevex.qiwei.database.contact.StaffUnderMe;
import com.minevex.qiwei.database.dynamicpanels.DpPanelSubmit;
import com.minevex.qiwei.database.dynamicpanels.DynamicPanels;
import com.minevex.qiwei.http.models.GetPanelDataCountRequest;
import com.minevex.qiwei.http.models.GetPanelDataCountResponse;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.models.PanelSubmitInfo;
import com.minevex.qiwei.http.models.SubmitInfoRequest;
import com.minevex.qiwei.http.requests.GetPanelDataCountHttpRequest;
import com.minevex.qiwei.http.requests.SubmitInfoHttpRequest;
import com.minevex.qiwei.notification.HttpEvent;
import com.minevex.qiwei.utils.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CreateSubmitInfoListView extends LinearLayout {

    @Bind ( android.R.id.list )
    NoScrollListView list;

    private Context mContext;
    private List<PanelSubmitInfo> mDataList;
    private SubmitInfoAdapter mAdapter;

    /**
     * Either LIST_TYPE_WORK_LOG or LIST_TYPE_HISTORY; it picks which request follows a load and is
     * passed to the adapter.
     */
    private int listType;
    /**
     * corpId, panelId and the two timestamps are set by setSubmitInfoData (timestamps also by
     * getPanelDataCount) and reused by the click handler and both requests.
     */
    private String corpId;
    private long panelId;
    private long startTimestamp;
    private long endTimestamp;
    /**
     * HttpEvent types this view reacts to; onEventMainThread drops every other type.
     */
    private ArrayList<Integer> needProcessedHttpTypes;
    private StaffLetterListView letterListView; // A-Z listview
    /**
     * Values are one past the section header's list position, because index is incremented before
     * being stored; the touch listener subtracts one again.
     */
    private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
    private TextView overlay; // 对话框首字母textview
    private OverlayThread overlayThread; // 隐藏首字母对话框
    private Handler handler;

    /**
     * The load in flight, kept so a newer setSubmitInfoData call can cancel it.
     */
    private SubmitInfoLoader submitInfoLoader;
    /**
     * End time of the submit-info request in flight; written to storage only after a successful
     * reply, then reset to 0.
     */
    private long pendingSubmitInfoTimestamp;
    // 保存每个员工的Id,可以在点击日志详细生成左右滑动列表时使用
    private ArrayList<String> staffIds;
    // 保存要请求的Group的Ids
    private List<Long> allICanSeeGroupIds;

    // 工作日志列表
    public static final int LIST_TYPE_WORK_LOG = 1;
    // 工作日志历史
    public static final int LIST_TYPE_HISTORY = 2;

    public interface SeekAlpahListener {
        public void seekAplpha(int height);
    }

    /**
     * Receives the pixel offset of a touched letter's section so the enclosing scroll container
     * can move; may be null.
     */
    private SeekAlpahListener seekAlpahListener;

    /**
     * letterListView must be non-null, since init attaches its touch listener straight away.
     */
    public CreateSubmitInfoListView(Context context, int listType, StaffLetterListView letterListView) {
        super(context);
        this.listType = listType;
        this.letterListView = letterListView;
        init(context);
    }

    private void init(Context context) {
        needProcessedHttpTypes = new ArrayList<Integer>();
        needProcessedHttpTypes.add(89);
        needProcessedHttpTypes.add(80);

        mContext = context;
        // Must run before the adapter is set, because list is only assigned by ButterKnife.bind
        // inside makeLayout.
        makeLayout();

        mDataList = new ArrayList<PanelSubmitInfo>();
        mAdapter = new SubmitInfoAdapter(mContext, mDataList, this.listType);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SubmitInfoAdapter.SubmitInfoViewHolder viewHolder = (SubmitInfoAdapter.SubmitInfoViewHolder) view.getTag();
                // Header rows or an unknown corp open nothing; a staff row needs its holder to
                // supply the staff id.
                if (viewHolder != null && !TextUtils.isEmpty(corpId)) {
                    Intent intent = new Intent(mContext, WorkLogSentActivity.class);
                    Bundle data = new Bundle();
                    data.putLong("QUERY_PANEL_ID_EXTRA", panelId);
                    data.putString("QUERY_MODULE_MODULE_CORP_ID", corpId);
                    data.putString("QUERY_STAFF_ID_EXTRA", viewHolder.staff.getId());
                    data.putLong("QUERY_START_TIMESTAMP_EXTRA", startTimestamp);
                    data.putLong("QUERY_END_TIMESTAMPEXTRA", endTimestamp);
                    // The ids of all loaded staff in list order travel with the chosen one, so the
                    // detail screen can page through them.
                    data.putStringArrayList("QUERY_STAFF_IDS_EXTRA", staffIds);
                    intent.putExtras(data);

                    mContext.startActivity(intent);

                    // Marks the row read locally at once instead of waiting for the next
                    // submit-info reply.
                    mDataList.get(position).setIsRead(1);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());

        handler = new Handler();
        overlayThread = new OverlayThread();
        initOverlay();

        staffIds = new ArrayList<String>();

        // Registered once here; onDetachedFromWindow unregisters, so the view stops getting
        // HttpEvent after it leaves the window.
        EventBus.getDefault().register(this);
    }

    private void makeLayout() {
        LayoutInflater.from(mContext).inflate(R.layout.staff_list, this);
        ButterKnife.bind(this);
    }

    /**
     * Replaces the query and restarts the load; the previous loader is cancelled first, so per
     * AsyncTask rules its onPostExecute will not run and cannot overwrite the newer rows.
     */
    public void setSubmitInfoData(String corpId, long panelId, long startTimestamp, long endTimestamp) {
        this.corpId = corpId;
        this.panelId = panelId;
        this.startTimestamp = startTimestamp;
        this.endTimestamp = endTimestamp;
        if (submitInfoLoader != null) {
            submitInfoLoader.cancel(true);
            submitInfoLoader = null;
        }
        submitInfoLoader = new SubmitInfoLoader();
        submitInfoLoader.execute(corpId, String.valueOf(panelId));
    }

    /**
     * The panel id is passed as a string because all params share the String type; doInBackground
     * parses it back. Staff, ids and letter map are built in private fields and only copied to the
     * view's fields in onPostExecute on the main thread.
     */
    private class SubmitInfoLoader extends AsyncTask<String, String, List<PanelSubmitInfo>> {

        private List<Staff> staffList;
        private ArrayList<String> loadedStaffIds;
        private HashMap<String, Integer> loadedAlphaIndexer;

        @Override
        protected List<PanelSubmitInfo> doInBackground(String... params) {
            ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
            String tCorpId = params[0];
            long tPanelId = Long.parseLong(params[1]);
            DynamicPanelsAO dynamicPanelsAO = new DynamicPanelsAO(ProviderFactory.getConn());
            // 判断是否有查看此员工数据的权限
            DynamicPanels dynamicPanels = dynamicPanelsAO.getDynamicPanelByCorpId(tPanelId, tCorpId);
            // Starts empty so any branch below that finds nothing, or throws, still yields a
            // usable empty list.
            staffList = new ArrayList<Staff>();
            boolean hasAllRight = false;
            RegProvider provider = ProviderFactory.getRegProvider();
            String myId = provider.getString("uid");
            // 统计员拥有查看所有员工的权限
            if (dynamicPanels != null) {
                String statisticians = dynamicPanels.getStatisticians();
                // The statisticians string is a JSON array of ids; each is compared whole.
                for (JsonElement statistician : new JsonParser().parse(statisticians).getAsJsonArray()) {
                    // Any one matching id makes the user a statistician; once true, the
                    // short-circuit skips further comparisons but the loop still walks the whole
                    // array.
                    hasAllRight = hasAllRight || statistician.getAsString().equals(myId);
                }
            }
            // 保存所能看到的GroupIds
            allICanSeeGroupIds = Tools.getGroupIdsUnderMe(tCorpId);

            // A statistician sees every staff of the corp and every group; everyone else sees only
            // their subordinates, taken from the cache, then the database, then their own groups.
            if (hasAllRight) {
                // 拥有所有员工查看权限
                try {
                    staffList = contactAO.getCorpStaffs(tCorpId, "");
                    // 所有的groupId
                    List<Group> allGroupsOfCorp = contactAO.getAllGroupsOfCorp(tCorpId);
                    // 清空原始数据,拥有查看员工权限则和保存所有的Group的Id
                    allICanSeeGroupIds.clear();
                    for (Group group : allGroupsOfCorp) {
                        // Keeps each group id once even if the corp returns it twice.
                        if (allICanSeeGroupIds.contains(group.getId())) {
                            continue;
                        }
                        allICanSeeGroupIds.add(group.getId());
                    }
                } catch (Exception e) {
                    // On failure the staff list may stay empty and the group list may be only
                    // partly refilled.
                    e.printStackTrace();
                }
            } else {
                // 从缓存中获取我的下属员工id列表
                StaffUnderMe staffUnderMe = Tools.staffUnderMeList.get(tCorpId);
                if (staffUnderMe == null) {
                    // 没有缓存则重新加载
                    staffUnderMe = contactAO.getStaffUnderMeByCorpId(tCorpId);
                }
                // Only this fallback is sorted here, with StaffNameCompare; the other two sources
                // are used in the order they are returned.
                if (staffUnderMe == null) {
                    // 没有下属信息则从我所在的组中加载
                    StringBuffer stringBuffer = new StringBuffer();
                    List<Group> groupList = contactAO.getAllMyGroupInCorp(tCorpId);
                    for (Group group : groupList) {
                        Tools.getAllChildInfo(stringBuffer, staffList, contactAO, tCorpId, group.getId());
                    }
                    // 按拼音首字母排序
                    Collections.sort(staffList, new StaffNameCompare());

                } else {
                    for (String sId : staffUnderMe.getStaffIdList()) {
                        Staff staff = contactAO.getSingleStaff(tCorpId, sId);
                        staffList.add(staff);
                    }
                }
            }
            HashMap<String, DpPanelSubmit> submitMaps = dynamicPanelsAO.getAllDynamicSubmitList(tCorpId, tPanelId);

            List<PanelSubmitInfo> panelSubmitList = new ArrayList<PanelSubmitInfo>();
            loadedStaffIds = new ArrayList<String>();
            String firstword = "";
            int index = 0;
            loadedAlphaIndexer = new HashMap<String, Integer>();
            // Builds rows in one pass: each time the first pinyin letter changes, a header row
            // (type 0) goes in before the staff row (type 1). For staff Bao, Bei, Chen: B header
            // at 0 stores B→1, Bao at 1, Bei at 2, C header at 3 stores C→4, Chen at 4.
            for (Staff staff : staffList) {
                loadedStaffIds.add(staff.getId());
                String sectionWord = staff.getPinyin2().substring(0, 1).toUpperCase();
                if (!sectionWord.equals(firstword)) {
                    PanelSubmitInfo sectionItem = new PanelSubmitInfo();
                    sectionItem.setType(0);
                    firstword = sectionWord;
                    sectionItem.setFirstWord(firstword);
                    panelSubmitList.add(sectionItem);
                    index++;
                    loadedAlphaIndexer.put(firstword, index);
                }
                PanelSubmitInfo panelSubmit = new PanelSubmitInfo();
                panelSubmit.setType(1);
                // 是否已经发布动态面板
                DpPanelSubmit submit = submitMaps.get(staff.getId());
                // Staff with no submit record keep the row's default timestamp and read flag.
                if (submit != null) {
                    panelSubmit.setTimestamp(submit.getTimestamp());
                    panelSubmit.setIsRead(submit.getIsRead());
                }
                panelSubmit.setStaff(staff);
                panelSubmitList.add(panelSubmit);
                index++;
            }
            return panelSubmitList;
        }

        @Override
        protected void onPostExecute(List<PanelSubmitInfo> dpPanelSubmits) {
            // The id list is refilled in place, not replaced, because the click handler reads this
            // same list.
            staffIds.clear();
            staffIds.addAll(loadedStaffIds);
            alphaIndexer = loadedAlphaIndexer;
            // An empty result leaves the adapter as it was and sends no follow-up request.
            if (dpPanelSubmits.size() > 0) {
                mAdapter.updateSubmitInfoData(dpPanelSubmits);
                // 处理完数据后直接开始请求发布情况
                if (listType == LIST_TYPE_WORK_LOG) {
                    startGetSubmitInfo();
                } else {
                    startGetPanelDataInfo();
                }
            }
        }

        /**
         * 把A-Z排序
         * 
         */
        private class StaffNameCompare implements Comparator<Staff> {
            /**
             * Orders only by the first character of the short pinyin, so staff sharing that letter
             * may come out in any relative order.
             */
            @Override
            public int compare(Staff staff, Staff staff2) {
                String s = staff.getShortPinyin().substring(0, 1);
                String s2 = staff2.getShortPinyin().substring(0, 1);
                return s.compareTo(s2);
            }
        }
    }

    /** 获取 欲转向（sectionIndex）的项 之上视图的 高度 */
    private int getAlphaIndexHeight(int sectionIndex) {
        // Sums the measured heights of rows 0 to sectionIndex−1, each built fresh with getView and
        // measured unconstrained. sectionIndex 0 gives 0; an index at or past the row count also
        // gives 0.
        if (list == null)
            return 0;
        if (mAdapter == null)
            return 0;

        if (sectionIndex < mAdapter.getCount()) {
            int height = 0;
            for (int i = 0; i < sectionIndex; i++) {
                View temp = mAdapter.getView(i, null, list);
                temp.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                height += temp.getMeasuredHeight();
            }
            return height;
        }

        return 0;
    }

    /** 让 list view 根据各子项 自适应高度 */
    private void setListViewHeightBasedOnChildren() {
        if (list == null)
            return;

        if (mAdapter == null)
            return;

        // 累加各项高度
        int totalHeight = 0;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            View temp = mAdapter.getView(i, null, list);
            temp.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            totalHeight += temp.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = list.getLayoutParams();
        params.height = totalHeight + (list.getDividerHeight() * (mAdapter.getCount() - 1));
        list.setLayoutParams(params);
    }

    /**
     * Asks only for changes since the last successful fetch for this corp, starting at 0 on first
     * use; the end time is only remembered, so a failed request leaves the stored start point
     * unchanged.
     */
    public void startGetSubmitInfo() {
        RegProvider regProvider = ProviderFactory.getRegProvider();
        // 获取上次获取工作日志详细的时间戳
        long startTimestamp = regProvider.getLong("last_get_submit_info_timestamp" + corpId, 0);
        // 本次获取日志信息时间戳
        long endTimestamp = System.currentTimeMillis();
        // 记录本次获取日志信息时间戳，请求成功后保存
        pendingSubmitInfoTimestamp = endTimestamp;

        SubmitInfoRequest request = new SubmitInfoRequest();
        request.setCorpId(corpId);
        request.setPanelId(panelId);
        request.setTimestamp(startTimestamp);
        SubmitInfoHttpRequest httpRequest = new SubmitInfoHttpRequest(null, mContext);
        httpRequest.startSubmitInfo(request);
    }

    /**
     * 获取member数据信息
     */
    public void getPanelDataCount(long startTimestamp, long endTimestamp) {
        // Stores the new range so later calls and the row-click extras use it too.
        this.startTimestamp = startTimestamp;
        this.endTimestamp = endTimestamp;
        startGetPanelDataInfo();
    }

    /**
     * 发送httpRequest获取panelData信息
     * 
     */
    private void startGetPanelDataInfo() {
        RegProvider regProvider = ProviderFactory.getRegProvider();
        // 获取本地保存的token
        String token = regProvider.getString("token");

        GetPanelDataCountRequest request = new GetPanelDataCountRequest();
        request.setToken(token);
        request.setCorpId(corpId);
        // 设置面板ID
        request.setPanelId(panelId);
        request.setStartTimestamp(startTimestamp);
        request.setEndTimestamp(endTimestamp);
        // Uses the group ids chosen by the last load: every corp group for a statistician,
        // otherwise those from Tools.getGroupIdsUnderMe.
        request.setGroupIds(allICanSeeGroupIds);
        GetPanelDataCountHttpRequest httpRequest = new GetPanelDataCountHttpRequest(null, mContext);
        httpRequest.startGetPanelDataCount(request);
    }

    /**
     * Runs on the main thread, so adapter and list updates here need no posting.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(HttpEvent event) {
        if (needProcessedHttpTypes == null || !needProcessedHttpTypes.contains(event.httpEventType)) {
            return;
        }
        if (event.httpProgress == HttpEvent.HTTP_PROGRESS_SUCCESS
                || event.httpProgress == HttpEvent.HTTP_PROGRESS_FAILED) {
            preProcessHttpResult(event);
        }
        if (event.httpProgress == HttpEvent.HTTP_PROGRESS_SUCCESS) {
            HttpResponse httpResponse = (HttpResponse) event.object;
            // Response code 3 logs the user out and code 5 is ignored; neither reaches
            // processHttpSuccess.
            if (httpResponse.getCode() == 3L) {
                Tools.logout(mContext);
                return;
            } else if (httpResponse.getCode() == 5L) {
                return;
            }
            processHttpSuccess(event);
        }
        if (event.httpProgress == HttpEvent.HTTP_PROGRESS_FAILED) {
            processHttpFailed(event);
        }
    }

    public void processHttpSuccess(HttpEvent event) {
        // Submit-info reply: with code 0 it saves the pending end time, then re-reads the stored
        // submits and refreshes each staff row's read flag and timestamp.
        if (event.httpEventType == 89) {
            HttpResponse httpResponse = (HttpResponse) event.object;
            if (httpResponse != null && httpResponse.getCode() == 0L) {
                if (pendingSubmitInfoTimestamp > 0) {
                    ProviderFactory.getRegProvider().setLong("last_get_submit_info_timestamp" + corpId,
                            pendingSubmitInfoTimestamp);
                    pendingSubmitInfoTimestamp = 0;
                }
                DynamicPanelsAO dynamicPanelsAO = new DynamicPanelsAO(ProviderFactory.getConn());
                HashMap<String, DpPanelSubmit> submitHashMap = dynamicPanelsAO.getAllDynamicSubmitList(corpId, panelId);
                if (submitHashMap != null && submitHashMap.size() > 0) {
                    RegProvider regProvider = ProviderFactory.getRegProvider();
                    String myId = regProvider.getString("uid");
                    for (int i = 0; i < mDataList.size(); i++) {
                        PanelSubmitInfo panelSubmit = mDataList.get(i);
                        if (panelSubmit.getType() == 1) {
                            String staffId = panelSubmit.getStaff().getId();
                            DpPanelSubmit submit = submitHashMap.get(staffId);
                            if (submit != null) {
                                // Someone else's unread submit stays unread; the user's own
                                // submit, or any read one, is shown as read. With myId "u1", a
                                // submit by "u2" with isRead 0 stays 0, while one by "u1" becomes
                                // 1.
                                if (submit.getIsRead() == 0 && !staffId.equals(myId)) {
                                    mDataList.get(i).setIsRead(0);
                                } else {
                                    mDataList.get(i).setIsRead(1);
                                }
                                mDataList.get(i).setTimestamp(submit.getTimestamp());
                            }
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
        // Panel-data-count reply: collapses the nested response into staffId → count, where a
        // later entry for the same staff overwrites an earlier one, and hands the map to the
        // adapter.
        if (event.httpEventType == 80) {
            // 包含发布信息的panelData个数
            HttpResponse httpResponse = (HttpResponse) event.object;
            List<GetPanelDataCountResponse.GetPanelDataCountResponseData> panelDatas = (LinkedList<GetPanelDataCountResponse.GetPanelDataCountResponseData>) httpResponse
                    .getResponseData();
            // An empty or missing payload leaves the adapter's counts as they are.
            if (panelDatas == null || panelDatas.size() == 0) {
                return;
            }
            // 将responseDate数据总数全部放入新的hashMap中
            HashMap<String, Integer> panelDataCountMap = new HashMap<String, Integer>();
            for (GetPanelDataCountResponse.GetPanelDataCountResponseData responseData : panelDatas) {
                for (GetPanelDataCountResponse.GetPanelDataCountResponseStaffData staffData : responseData.getDataInfo()) {
                    // 按员工Id记录面板数据个数
                    int count = staffData.getCount();
                    panelDataCountMap.put(staffData.getStaffId(), count);
                }
            }
            mAdapter.updateSendCount(panelDataCountMap);
        }
    }

    public void processHttpFailed(HttpEvent event) {
        Toast.makeText(mContext, R.string.msg_bad_net, Toast.LENGTH_LONG).show();
    }

    /**
     * 在处理http返回请求结果前，如果有些http返回请求的处理需要一些前期准备工作，则放在这里进行
     */
    public void preProcessHttpResult(HttpEvent event) {

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The overlay lives in the WindowManager rather than in this view tree, so it must be
        // removed here explicitly; having a parent means it is still added.
        EventBus.getDefault().unregister(this);
        if (overlay != null && overlay.getParent() != null) {
            try {
                WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                windowManager.removeView(overlay);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-adds the overlay after a detach removed it, or after an earlier add failed and left
        // it without a parent.
        if (overlay == null || overlay.getParent() == null) {
            initOverlay();
        }
    }

    // 设置首字母对话框
    private void initOverlay() {
        try {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            overlay = (TextView) inflater.inflate(R.layout.overlay, null);
            overlay.setVisibility(View.INVISIBLE);
            // A translucent, wrap-content application window that can neither take focus nor
            // touches, so input passes through to the list beneath.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    PixelFormat.TRANSLUCENT);
            WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            // A failure is printed and leaves overlay assigned but without a parent, which is what
            // onAttachedToWindow checks for its retry.
            windowManager.addView(overlay, lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSeekAlphaListener(SeekAlpahListener listener) {
        this.seekAlpahListener = listener;
    }

    private class LetterListViewListener implements StaffLetterListView.OnTouchingLetterChangedListener {

        @Override
        public void onTouchingLetterChanged(String s) {
            // Letters with no staff section are ignored: no scroll and no overlay.
            if (alphaIndexer != null && alphaIndexer.get(s) != null) {
                int position = alphaIndexer.get(s);
                // Stored values are one-based, so position − 1 is the header row itself and the
                // height covers every row above it; in the Bao/Bei/Chen example, C gives 4 and
                // sums rows 0–2.
                int alphaIndexHeight = getAlphaIndexHeight(position - 1);// 根据首字母得到需要转向的View高度
                if (seekAlpahListener != null) {
                    seekAlpahListener.seekAplpha(alphaIndexHeight);
                }
                overlay.setText(s);
                overlay.setVisibility(View.VISIBLE);
                // Dropping any pending hide first means each new letter restarts the 1.5-second
                // timer instead of being cut short by an older one.
                handler.removeCallbacks(overlayThread);
                // 延迟1.5秒后执行，让overlay为不可见
                handler.postDelayed(overlayThread, 1500);
            }

        }

    }

    // 设置任务，本次任务为让overlay不可见
    private class OverlayThread implements Runnable {

        @Override
        public void run() {
            // Runs on the main thread through handler, so it may touch the view directly.
            overlay.setVisibility(View.GONE);
        }

    }
}
