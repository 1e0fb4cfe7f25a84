package com.minevex.qiwei.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.R;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.database.DynamicPanelsAO;
import com.minevex.qiwei.database.dynamicpanels.DpDetailPageParam;
import com.minevex.qiwei.database.dynamicpanels.DynamicPanels;
import com.minevex.qiwei.http.models.GetCorpPanelDataRequest;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.models.WebAttachmentRequest;
import com.minevex.qiwei.http.models.WebAttachmentResponse;
import com.minevex.qiwei.http.requests.GetWebAttachmentHttpRequest;
import com.minevex.qiwei.notification.HttpEvent;
import com.minevex.qiwei.notification.NornalMsgEvent;
import com.minevex.qiwei.utils.SaveWebCacheInterface;
import com.minevex.qiwei.utils.StringUtils;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.ProgressWebView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WorkLogWebViewFragment extends Fragment {
    public static final String PANEL_ID_EXTRA = "PANEL_ID_EXTRA";
    public static final String PANEL_CORP_ID_EXTRA = "PANEL_CORP_ID_EXTRA";
    public static final String PANEL_PAGE_TYPE_EXTRA = "PANEL_PAGE_TYPE_EXTRA";
    public static final String PANEL_STAFF_ID_EXTRA = "PANEL_STAFF_ID_EXTRA";
    private Context mContext;
    private RegProvider regProvider;

    public int keepEventBusType = 2;

    public ProgressDialog progressDialog;

    /**
     * HttpEvent types that onEventMainThread acts on. It is null until onCreateView fills it with
     * the single type 83, and the handler checks for that null.
     */
    private ArrayList<Integer> needProcessedHttpTypes;

    public static final String PANEL_START_TIMESTAMP_EXTRA = "panel_start_timestamp_extra";
    public static final String PANEL_END_TIMESTAMP_EXTRA = "panel_end_timestamp_extra";
    private long panelId;
    private String corpId;
    private int pageType;
    private String staffId;
    private DynamicPanels dynamicPanel;
    private ProgressWebView webView;
    private long endTimestamp;
    private long startTimestamp;
    /**
     * Image position parsed from the last intercepted image link. It is kept across the
     * asynchronous attachment request so the viewer can open at that image.
     */
    private int selectedImageIndex = 0;

    /**
     * 0 means inactive. showProgressDialog, loadData(int) and onEventMainThread run for any
     * nonzero value, while onNornalMsgEvent, processHttpSuccess, processHttpFailed and
     * preProcessHttpResult run only when it is exactly 1.
     */
    private int isActive;
    private WebViewClient webViewClient = new WebViewClient() {
        /**
         * 拒绝证书有误的页面
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.indexOf("qiv://dynamicImage/") == 0) {
                int lastSplashIndex = url.lastIndexOf("/");
                String paramString = url.substring(lastSplashIndex + 1);
                String[] params = paramString.split("&");
                if (params.length == 2) {
                    String panelDataId = params[0];
                    String index = params[1];
                    if (!TextUtils.isEmpty(panelDataId) && !TextUtils.isEmpty(index)){
                        // The index must be decimal integer text; otherwise parseInt throws
                        // NumberFormatException here.
                        selectedImageIndex = Integer.parseInt(index);
                        String token = regProvider.getString("token");
                        WebAttachmentRequest request = new WebAttachmentRequest();
                        request.setToken(token);
                        request.setPanelDataId(panelDataId);
                        // The result comes back as an HttpEvent in onEventMainThread, where type
                        // 83 is the case that reads WebAttachmentData.
                        GetWebAttachmentHttpRequest httpRequest = new GetWebAttachmentHttpRequest(null, mContext);
                        httpRequest.startGetWebAttachment(request);
                        // This fragment receives the posted event in onNornalMsgEvent and shows a
                        // spinner until preProcessHttpResult dismisses it. Returning true keeps
                        // the WebView from navigating to the custom link.
                        EventBus.getDefault().post(new NornalMsgEvent("正在请求数据......"));
                        return true;
                    }else {
                        // An empty id or index still returns true, so the custom link is never
                        // passed to the WebView.
                        Toast.makeText(mContext, "获取数据失败!", Toast.LENGTH_LONG).show();
                        return true;
                    }
                }else {
                    // A scheme link that does not split into exactly two parts falls back to the
                    // WebView's default handling.
                    return false;
                }
            }else {
                return false;
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    };

    /**
     * Arguments go into a Bundle via setArguments so that onCreate can read them back, including
     * when the system recreates the fragment.
     */
    public static WorkLogWebViewFragment newInstance(String corpId, long panelId, int pageType, String staffId
            , long startTimeStamp, long endTimeStamp){
        WorkLogWebViewFragment webViewFragment = new WorkLogWebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(PANEL_ID_EXTRA, panelId);
        bundle.putString(PANEL_CORP_ID_EXTRA, corpId);
        bundle.putInt(PANEL_PAGE_TYPE_EXTRA, pageType);
        bundle.putString(PANEL_STAFF_ID_EXTRA, staffId);
        bundle.putLong(PANEL_START_TIMESTAMP_EXTRA, startTimeStamp);
        bundle.putLong(PANEL_END_TIMESTAMP_EXTRA, endTimeStamp);
        webViewFragment.setArguments(bundle);
        return webViewFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity, used later for toasts, the attachment request and the viewer
        // intent.
        mContext = getActivity();
        Bundle bundle = getArguments();
        if (bundle != null){
            panelId = bundle.getLong(PANEL_ID_EXTRA);
            corpId = bundle.getString(PANEL_CORP_ID_EXTRA);
            pageType = bundle.getInt(PANEL_PAGE_TYPE_EXTRA);
            staffId = bundle.getString(PANEL_STAFF_ID_EXTRA);
            startTimestamp = bundle.getLong(PANEL_START_TIMESTAMP_EXTRA);
            endTimestamp = bundle.getLong(PANEL_END_TIMESTAMP_EXTRA);
        }
        // Reset on every onCreate, so nothing loads or shows until the host calls setIsActive with
        // a nonzero value.
        isActive = 0;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both are set up here rather than in onCreate, so loadData and the link handler rely on
        // onCreateView having run first.
        regProvider = ProviderFactory.getRegProvider();
        needProcessedHttpTypes = new ArrayList<>();
        needProcessedHttpTypes.add(Integer.valueOf(83));
        View rootView = inflater.inflate(R.layout.worklog_webview, null);
        webView = (ProgressWebView)rootView.findViewById(R.id.workLogWebView);
        WebSettings webSettings = webView.getSettings();
        // JavaScript is needed for the page to call the object exposed as saveCacheInterface
        // below.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webView.addJavascriptInterface(new SaveWebCacheInterface(getActivity()), "saveCacheInterface");
        webView.setWebViewClient(webViewClient);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads with the stored pageType each time the fragment starts. Because loadData(int)
        // checks isActive, the first start after onCreate loads nothing unless the host has
        // already activated the fragment.
        loadData(pageType);
    }

    public int getIsActive() {
        return isActive;
    }

    public void setIsActive(int isActive) {
        this.isActive = isActive;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNornalMsgEvent(NornalMsgEvent msgEvent){
        if (isActive == 1){
            if (msgEvent != null){
                String titleStr = (String)msgEvent.object;
                // Events whose message is null or empty are ignored, so no blank spinner appears.
                if (!TextUtils.isEmpty(titleStr)){
                    showProgressDialog("", titleStr);
                }
            }
        }
    }

    public void showProgressDialog(String title, String message) {
        if (isActive != 0){
            // The dialog is built lazily and reused until dismissProgressDialog clears it. It can
            // be cancelled with Back but not by touching outside it.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(true);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            }
            if (title != null) {
                progressDialog.setTitle(title);
            }
            if (message != null) {
                progressDialog.setMessage(message);
            }
            progressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the reference makes the next showProgressDialog build a fresh dialog
            // against the current activity.
            progressDialog = null;
        }
    }

    public void loadData(int pageType){
        if (isActive != 0){
            DynamicPanelsAO dynamicPanelsAO = new DynamicPanelsAO(ProviderFactory.getConn());
            // The panel record comes from the local database. If it is missing, nothing loads and
            // pageType keeps its old value.
            dynamicPanel = dynamicPanelsAO.getDynamicPanelByCorpId(panelId, corpId);
            if (dynamicPanel != null){
                this.pageType = pageType;
                Gson gson = ProviderFactory.getGson();
                // The panel's detail params decide whether the page type is sent. Only
                // param.pageType == 1 adds it; otherwise the request keeps its default.
                DpDetailPageParam param = gson.fromJson(dynamicPanel.getDetailParams(), DpDetailPageParam.class);
                GetCorpPanelDataRequest request = new GetCorpPanelDataRequest();
                request.setToken(regProvider.getString("token"));
                request.setStartTimestamp(startTimestamp);
                request.setEndTimestamp(endTimestamp);
                request.setCorpId(corpId);
                request.setStaffId(staffId);
                request.setPanelId(panelId);
                if (param.pageType == 1){
                    request.setPageType(pageType);
                }
                String jsonStr = ProviderFactory.getGson().toJson(request);
                // The request JSON and the full URL (base web URL plus the panel's detail path) go
                // to ProgressWebView's own loader.
                webView.loadUrlWithTokenAndDynamicPanelParamas(QiWei.BaseWebUrl + dynamicPanel.getDetailUrl(), jsonStr);
            }
        }
    }

    public void loadData(int pageType, long startTimestamp, long endTimestamp){
        // The fields are updated even when the fragment is inactive and the delegate loads
        // nothing, so a later onStart uses the new range.
        this.pageType = pageType;
        this.startTimestamp = startTimestamp;
        this.endTimestamp = endTimestamp;
        loadData(pageType);
    }

    /**
     * This overload replaces every query field and loads at once, without the isActive check used
     * by loadData(int).
     */
    public void loadData(long panelId, String corpId, int pageType, String staffId
            , long startTimestamp, long endTimestamp){
        // All fields are stored before the lookup, so they persist even when no panel record is
        // found.
        this.panelId = panelId;
        this.corpId = corpId;
        this.pageType = pageType;
        this.staffId = staffId;
        this.startTimestamp = startTimestamp;
        this.endTimestamp = endTimestamp;
        DynamicPanelsAO dynamicPanelsAO = new DynamicPanelsAO(ProviderFactory.getConn());
        dynamicPanel = dynamicPanelsAO.getDynamicPanelByCorpId(panelId, corpId);
        if (dynamicPanel == null){
            return;
        }
        Gson gson = ProviderFactory.getGson();
        DpDetailPageParam param = gson.fromJson(dynamicPanel.getDetailParams(), DpDetailPageParam.class);
        GetCorpPanelDataRequest request = new GetCorpPanelDataRequest();
        request.setToken(regProvider.getString("token"));
        request.setStartTimestamp(startTimestamp);
        request.setEndTimestamp(endTimestamp);
        request.setCorpId(corpId);
        request.setStaffId(staffId);
        request.setPanelId(panelId);
        if (param.pageType == 1){
            request.setPageType(pageType);
        }
        String jsonStr = ProviderFactory.getGson().toJson(request);
        webView.loadUrlWithTokenAndDynamicPanelParamas(QiWei.BaseWebUrl + dynamicPanel.getDetailUrl(), jsonStr);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration here is paired with unregistration in onPause, which keeps the two calls
        // balanced and limits delivery to the resumed state.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(HttpEvent event) {
        if (isActive != 0){
            // Event types outside needProcessedHttpTypes are ignored, even while the fragment is
            // active.
            if (needProcessedHttpTypes != null && needProcessedHttpTypes.contains(event.httpEventType)) {
                // On both success and failure, the spinner is dismissed before the result is
                // handled.
                if (event.httpProgress == HttpEvent.HTTP_PROGRESS_SUCCESS
                        || event.httpProgress == HttpEvent.HTTP_PROGRESS_FAILED) {
                    preProcessHttpResult(event);
                }
                if (event.httpProgress == HttpEvent.HTTP_PROGRESS_SUCCESS) {
                    HttpResponse httpResponse = (HttpResponse) event.object;
                    // A response code of 3 logs the user out through Tools.logout instead of
                    // processing the result.
                    if (httpResponse.getCode() == 3L) {
                        Tools.logout(mContext);
                    } else {
                        processHttpSuccess(event);
                    }
                }
                if (event.httpProgress == HttpEvent.HTTP_PROGRESS_FAILED) {
                    processHttpFailed(event);
                }
            }
        }
    }

    public void processHttpSuccess(HttpEvent event) {
        if (isActive == 1){
            switch (event.httpEventType) {
                case 83:
                    HttpResponse response = (HttpResponse) event.object;
                    WebAttachmentResponse.WebAttachmentData webAttachmentData = (WebAttachmentResponse.WebAttachmentData)response.getResponseData();
                    // The viewer opens only for response code 0 with attachment data present.
                    if (response.getCode() == 0 && webAttachmentData != null){
                        showOriginalImage(webAttachmentData.getPanelContent().attachments);
                    }
                    break;
            }
        }
    }

    public void processHttpFailed(HttpEvent event) {
        if (isActive == 1){
            Toast.makeText(mContext,
                R.string.msg_bad_net, Toast.LENGTH_LONG).show();
        }
    }

    public void preProcessHttpResult(HttpEvent event) {
        if (isActive == 1){
            dismissProgressDialog();
        }
    }

    //显示大图
    private void showOriginalImage(ArrayList<WebAttachmentResponse.WebAttachmentSubData> attachmentSubDatas) {
        // Builds three lists. images holds every non-empty URL; imagessrc and imagessrcSize hold
        // only the attachments that have srcSize, kept aligned pairwise. For example, A(url,
        // "1M"), B(empty url) and C(url, no size) give images [A, C], imagessrc [A] and
        // imagessrcSize ["1M"].
        if (attachmentSubDatas != null) {
            List<String> images = new ArrayList<>();
            List<String> imagessrc = new ArrayList<>();
            List<String> imagessrcSize = new ArrayList<>();
            for (WebAttachmentResponse.WebAttachmentSubData subData : attachmentSubDatas) {
                if (StringUtils.isEmpty(subData.url)) {
                    continue;
                }
                images.add(subData.url);
                if (subData.srcSize != null) {
                    imagessrc.add(subData.url);
                    imagessrcSize.add(subData.srcSize);
                }
            }
            Bundle bundle;
            // The viewer starts only when at least one non-empty URL was collected.
            if (images.size() > 0) {
                bundle = new Bundle();
                bundle.putString(ShowOriginalImageViewActivity.COME_IN_ACTIVITY, "WorkLogSentActivity");
                // The index parsed from the tapped link is passed unchanged as the current image.
                bundle.putInt(ShowOriginalImageViewActivity.CURRENT_CLICK_IMAGE, selectedImageIndex);
                bundle.putStringArray(ShowOriginalImageViewActivity.IMAGE_ARRAY_EXTRA, images.toArray(new String[images.size()]));
                bundle.putStringArray(ShowOriginalImageViewActivity.IMAGE_ARRAY_EXTRA_SRC, imagessrc.toArray(new String[imagessrc.size()]));
                bundle.putStringArray(ShowOriginalImageViewActivity.IMAGE_ARRAY_EXTRA_SRCSIZE, imagessrcSize.toArray(new String[imagessrcSize.size()]));
                Intent intent = new Intent();
                intent.setClass(mContext, ShowOriginalImageViewActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters the subscription made in onResume, so progress and HTTP events stop reaching
        // a paused fragment.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
