/*
 * Turns start intents into server sync jobs and chains them through HTTP result events.
 * handleCommand sends each intent action to one start method, which builds a request and fires an
 * HTTP request object; results come back through EventBus as HttpEvent objects. onEventMainThread
 * filters those events by type and progress, and processHttpSuccess starts the next step: a
 * message receive can lead to a circle fetch, a workflow re-fetch or a version check, and a
 * version check inside its 15-minute window falls through to push sign-set. State is shared
 * through the RegProvider key store and through static fields: two receive flags that keep message
 * receives from overlapping, and the map of uploaded workflow images. Image uploads run on a
 * single background thread, while HTTP events are handled on the main thread.
 */
package com.minevex.qiwei.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.minevex.multiimagepicker.PhotoUpload;
import com.minevex.qiwei.Application;
import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.DatabaseConnection;
import com.minevex.qiwei.database.MessageAO;
import com.minevex.qiwei.database.WorkFlowAO;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.database.contact.Group;
import com.minevex.qiwei.database.contact.StaffUnderMe;
import com.minevex.qiwei.database.workflow.WorkFlow;
import com.minevex.qiwei.http.models.AppConfigRequest;
import com.minevex.qiwei.http.models.AppConfigResponse;
import com.minevex.qiwei.http.models.CheckSuminfo;
import com.minevex.qiwei.http.models.CheckVersionRequest;
import com.minevex.qiwei.http.models.CircleGetNewRequest;
import com.minevex.qiwei.http.models.CrashRequest;
import com.minevex.qiwei.http.models.GetPanelModuleRequest;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.models.MessageReceiveRequest;
import com.minevex.qiwei.http.models.SignSetRequest;
import com.minevex.qiwei.http.models.WorkFlowGetRequest;
import com.minevex.qiwei.http.models.WorkFlowRequest;
import com.minevex.qiwei.http.requests.AppConfigHttpRequest;
import com.minevex.qiwei.http.requests.CheckVersionHttpRequest;
import com.minevex.qiwei.http.requests.CircleGetNewHttpRequest;
import com.minevex.qiwei.http.requests.CrashReportHttpRequest;
import com.minevex.qiwei.http.requests.GetPanelModuleHttpRequest;
import com.minevex.qiwei.http.requests.MessageReceiveHttpRequest;
import com.minevex.qiwei.http.requests.SignSetHttpRequst;
import com.minevex.qiwei.http.requests.WorkFlowGetHttpRequest;
import com.minevex.qiwei.notification.CircleUpdateEvent;
import com.minevex.qiwei.notification.HttpEvent;
import com.minevex.qiwei.notification.NewVersionEvent;
import com.minevex.qiwei.notification.ReceiveMessageEvent;
import com.minevex.qiwei.notification.TooOldToUpgradeEvent;
import com.minevex.qiwei.utils.AppVersionDownloader;
import com.minevex.qiwei.utils.FilesUploader;
import com.minevex.qiwei.utils.StringUtils;
import com.minevex.qiwei.utils.Tools;
import com.google.gson.reflect.TypeToken;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Runs only as a started service: onBind returns null, so other code reaches it through
 * startService intents and the default EventBus.
 */
public class SyncService extends Service {

    public final static String TAG = "SyncService";
    /**
     * Intent action strings matched by handleCommand; an intent whose action matches none of the
     * dispatched ones does nothing.
     */
    public final static String CRASH_REPORT_NOW = "crash_report_now";
    public final static String SEND_WORKFLOW_IMAGES = "send_workflow_images";
    public final static String LOAD_STAFF_UNDER_ME_KEY = "load_staff_under_me_key";
    public final static String SYNC_PANEL_MODULE_KEY = "sync_panel_module_key";
    public final static String WORKFLOW_IMAGES_KEY = "workflow_images_key";

    public final static String RECEIVED_MESSAGE_ACTION = "received_message";
    private RegProvider regProvider;
    /**
     * Set to 1 while a message receive request is in flight, and back to 0 on its finish, failure,
     * success or a code-5 response; static, so every instance of the service sees the same value.
     */
    public static int isReceivingMessage = 0;
    /**
     * Set to 1 when a receive is asked for while one is in flight, so the request is remembered
     * and one follow-up receive can start afterwards instead of a second overlapping request.
     */
    public static int hasMoreReceiveHttpRequest = 0;
    public static final String SIGN_SET_NOW = "sign_set_now";
    public static final String SYNC_MESSAGE_NOW = "sync_message_now";
    public static final String SYNC_CIRCLE_GETNEW = "sync_circle_getnew";
    public static final String SYNC_START_XG_PUSH = "sync_start_xg_push";
    public static final String SYNC_CHECK_VERSION_NOW = "check_version_now";
    public static final String SYNC_GET_APP_CONFIG = "sync_get_app_config";

    public static HashMap<String, WorkFlowRequest.ReceivedAttachmentInfo> imageUrls = new HashMap<String, WorkFlowRequest.ReceivedAttachmentInfo>();
    /**
     * Paths of the command currently being uploaded; cleared at the start of each command, which
     * relies on the single-thread executor below running commands one at a time.
     */
    private ArrayList<String> workflowImages = new ArrayList<String>();
    /** The uploads wait for their answers, so they run one command after another on this thread. */
    private final ExecutorService workflowImagesSender = Executors.newSingleThreadExecutor();


    public final static String CHANNEL_ID_EXTRA = "channel_id_extra";
    public final static String USER_ID_EXTRA = "USRE_ID_extra";

    /**
     * HTTP event types this service reacts to; onEventMainThread drops every event whose type is
     * not in this list.
     */
    public  ArrayList<Integer> needProcessedHttpTypes;

    /**
     * Registers for EventBus before any command can start a request, so the resulting HttpEvents
     * reach this service; the isRegistered check avoids a second registration, which EventBus
     * rejects with an exception.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initNeedProcessedHttpTypes();
        regProvider = ProviderFactory.getRegProvider(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        workflowImagesSender.shutdown();
    }

    @Deprecated
    @Override
    public void onStart(Intent intent, int startId) {
        handleCommand(intent);
    }

    /**
     * START_STICKY lets the system recreate the service after killing it and call this with a null
     * intent, which handleCommand ignores.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleCommand(intent);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Dispatches on the intent action. Every branch except image sending runs on the calling
     * thread. Image sending is queued on workflowImagesSender with the whole intent captured,
     * because its extras are read there. A null intent does nothing.
     */
    private void handleCommand(final Intent intent) {
        if (intent != null) {
            if (intent.getAction().equals(SYNC_START_XG_PUSH))
                startRegisterXGPush();
            else if (intent.getAction().equals(SYNC_MESSAGE_NOW))
                startMessageReceive();
            else if (intent.getAction().equals(SIGN_SET_NOW))
                startSignSet();
            else if (intent.getAction().equals(SYNC_CIRCLE_GETNEW))
                startCircleGetNew();
            else if (intent.getAction().equals(CRASH_REPORT_NOW))
                startCrashReport();
            else if (intent.getAction().equals(SYNC_CHECK_VERSION_NOW))
                startCheckVersion();
            else if(intent.getAction().equals(SEND_WORKFLOW_IMAGES))
                workflowImagesSender.execute(new Runnable() {
                    @Override
                    public void run() {
                        startSendWorkflowImages(intent);
                    }
                });
            else if(intent.getAction().equals(LOAD_STAFF_UNDER_ME_KEY))
                startLoadStaffUnderMeMap();
            else if(intent.getAction().equals(SYNC_PANEL_MODULE_KEY))
                startGetPanelModuleInfo();
        }
    }
    private String AliTag = "AliPush";
    /**
     * Does nothing once a push device id is stored under XinGe_Push_Id. Otherwise it reuses an id
     * already held in Application.deviceId, storing it and signing it to the server at once, or
     * asks the cloud push SDK to register, whose success callback does the same.
     */
    private void startRegisterXGPush()  {
        Context applicationContext = getApplicationContext();
        Log.v(TAG, "startRegisterXGPush packageName = " + applicationContext.getPackageName());

        String deviceId = regProvider.getString("XinGe_Push_Id");
        if (TextUtils.isEmpty(deviceId)) {
            if (TextUtils.isEmpty(Application.deviceId)) {
                initCloudChannel(applicationContext);
            } else {
                regProvider.setString("XinGe_Push_Id", Application.deviceId);
                startSignSet();
            }
        }

    }

    /**
     * On success the SDK's device id is written to both Application.deviceId and the store before
     * startSignSet runs, since startSignSet reads the id from the store. On failure the retry
     * timer starts; a null push service only logs and is never retried.
     */
    private void initCloudChannel(Context applicationContext) {
        final CloudPushService cloudPushService = AlibabaSDK.getService(CloudPushService.class);
        if (cloudPushService != null) {
            cloudPushService.register(applicationContext, new CommonCallback() {
                @Override
                public void onSuccess() {
                    Log.d(AliTag, "init cloudchannel success");
                    Log.d(AliTag, "DeviceId: " + cloudPushService.getDeviceId());
                    Application.deviceId = cloudPushService.getDeviceId();
                    regProvider.setString("XinGe_Push_Id", Application.deviceId);
                    CrashReport.setUserId(regProvider.getString("user_phone"));
                    startSignSet();
                }

                @Override
                public void onFailed(String errorCode, String errorMessage) {
                    Log.d(AliTag, "init cloudchannel failerr:" + errorCode + " - message:" + errorMessage);
                    // retry registration after the timer runs out
                    countDownTimer.start();
                }
            });
        } else {
            Log.i(AliTag, "CloudPushService is null");
        }
    }

    /**
     * One-shot 60-second delay: with the tick interval equal to the total, only onFinish matters,
     * and it re-enters startRegisterXGPush, which first checks whether an id was stored in the
     * meantime.
     */
    CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 60 * 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            startRegisterXGPush();
        }
    };

    /**
     * Sends the stored config timestamp, 0 when none is stored; the type 70 case of
     * processHttpSuccess reads the AppConfigResponse and stores its new timestamp.
     */
    private void startGetAppConfig() {
        long lastAppConfigTimestamp = regProvider.getLong("last_app_config_timestamp", 0);
        AppConfigRequest appConfigRequest = new AppConfigRequest();
        appConfigRequest.setTimestamp(lastAppConfigTimestamp);
        AppConfigHttpRequest appConfigHttpRequest = new AppConfigHttpRequest(null, this);
        appConfigHttpRequest.startGetAppConfig(appConfigRequest);
    }

    /**
     * Clears the in-flight flag before calling startMessageReceive; otherwise that call would see
     * a receive still running and only set the pending flag again. A pending request is retried
     * once, and listeners then get ACTION_RECEIVE_FAILED.
     */
    private void receiveMessageFailed() {
        isReceivingMessage = 0;
        if (hasMoreReceiveHttpRequest ==1) {
            Log.d("SyncService", "hasMoreReceiveHttpRequest");
            startMessageReceive();
            hasMoreReceiveHttpRequest = 0;
        }
        EventBus.getDefault().post(
                new ReceiveMessageEvent("ACTION_RECEIVE_FAILED"));
    }

    /**
     * Synchronized on the service instance, so two callers on this instance cannot both pass the
     * flag check. A call made while a receive is in flight only marks hasMoreReceiveHttpRequest.
     */
    private synchronized void startMessageReceive() {
        if (isReceivingMessage == 1) {
            hasMoreReceiveHttpRequest = 1;
        } else {
            hasMoreReceiveHttpRequest = 0;
            isReceivingMessage = 1;
            Log.i("SyncService", "startMessageReceive");
            RegProvider regProvider = ProviderFactory
                    .getRegProvider(ProviderFactory.getApplicationContext());
            MessageReceiveRequest request = new MessageReceiveRequest();
            // The request carries the lastReceiveMessageInit bits and the lastReceiveMessage
            // timestamp from the store; case 11 of processHttpSuccess may OR 512 into the init
            // value before another receive.
            long init = regProvider.getLong("lastReceiveMessageInit",0);
            request.setInit(init);
            request.setToken(regProvider.getString("token"));
            long timestamp = regProvider
                    .getLong("lastReceiveMessage", 0);

            // A zero timestamp, the default when none is stored, clears the whole local database
            // before the request is sent and records isTimeStampZero = 1; a nonzero timestamp
            // records 0.
            if (timestamp == 0) {
                DatabaseConnection databaseConnection = ProviderFactory
                        .getConn();
                Log.d("SyncService", "clearDatabase");
                databaseConnection.clearDatabase();
                regProvider.setLong("isTimeStampZero", 1);
            }else{
                regProvider.setLong("isTimeStampZero", 0);
            }
            request.setTimeStamp(timestamp);
            MessageReceiveHttpRequest httpRequest = new MessageReceiveHttpRequest(
                    null, this);
            httpRequest.startMessageSync(request);
        }
    }

    /**
     * Asks for circle items after the last recorded fetch; before any fetch is recorded the login
     * timestamp is used instead, and if that is also unset, 0 is sent.
     */
    private void startCircleGetNew() {
        RegProvider regProvider = ProviderFactory
                .getRegProvider(ProviderFactory.getApplicationContext());
        CircleGetNewRequest circleGetNewRequest = new CircleGetNewRequest();
        long lastgetNewTimestamp = regProvider.getLong(
                "lastCircleGetNewTimestamp", 0);
        if (lastgetNewTimestamp == 0)
            lastgetNewTimestamp = regProvider.getLong("loginTimeStamp", 0);
        circleGetNewRequest.setTimestamp(lastgetNewTimestamp);
        circleGetNewRequest.setToken(regProvider.getString("token"));
        CircleGetNewHttpRequest httpRequest = new CircleGetNewHttpRequest(null, this);
        httpRequest.startCircleGetNew(circleGetNewRequest);
    }

    /**
     * Needs both a token and a stored push device id; without either it returns without sending
     * anything.
     */
    public void startSignSet() {
        Log.v(TAG, "startSignSet");
        String token = regProvider.getString("token");
        if (!TextUtils.isEmpty(token)) {
            String deviceId = regProvider.getString("XinGe_Push_Id");
            if (!StringUtils.isEmpty(deviceId)) {
                RegProvider provider = ProviderFactory.getRegProvider();
                long isSignSuccess = provider.getLong("isSignSuccess", 0);
                String lastUserAgetns = provider.getString("last_user_agent");
                String userAgent = Tools.getUserAgent();
                // Sign-set is skipped only when an earlier sign-set is marked successful and the
                // user agent string is unchanged. Example: isSignSuccess 1 with an equal agent
                // sends nothing; isSignSuccess 1 with a changed agent, or isSignSuccess 0, sends.
                boolean isInstallSameVersion = userAgent.equals(lastUserAgetns);

                if (!(isSignSuccess == 1 && isInstallSameVersion)) {

                    SignSetRequest signSetRequest = new SignSetRequest();
                    signSetRequest.setToken(provider.getString("token"));
                    // The sign pairs the fixed push channel id with the stored device id, under
                    // the key Ali.
                    signSetRequest.setKey("Ali");
                    SignSetRequest.Sign sign = new SignSetRequest.Sign();
                    sign.setChannelId(QiWei.PUSH_CHANNEL_ID);
                    sign.setUserId(deviceId);

                    signSetRequest.setSign(sign);
                    SignSetHttpRequst httpRequst = new SignSetHttpRequst(null,this);
                    httpRequst.startSignSet(signSetRequest);
                }
            }

        }
    }


    /**
     * Parses the comma-separated need_reget_workflows store value into unique ids in first-seen
     * order. Entries of two characters or fewer are skipped, so "1024,15,1024,77" yields [1024].
     * The stored value is not changed here.
     */
    private LinkedList<Long> needReGetWorkflow() {
        LinkedList<Long> ids = new LinkedList<Long>();
        String needRegetWorkflows = regProvider
                .getString("need_reget_workflows");
        if (needRegetWorkflows != null && needRegetWorkflows.trim().length() >= 2) {
            String[] workflowIds = needRegetWorkflows.split(",");

            if (workflowIds != null) {
                for (String id : workflowIds) {
                    if (id.length() > 2) {
                        Long workflowId = Long.parseLong(id);
                        if (!ids.contains(workflowId))
                            ids.add(workflowId);
                    }
                }
            }
        }

        return ids;
    }

    /**
     * Requests the listed workflow ids with a zero timestamp and passes the store to the request
     * object as well.
     */
    private void startReGetWorkflow(LinkedList<Long> ids) {
        WorkFlowGetRequest request = new WorkFlowGetRequest();
        String token = regProvider.getString("token");
        request.setToken(token);
        request.setTimeStamp(0l);
        request.setId(ids);
        WorkFlowGetHttpRequest workflowGetRequest = new WorkFlowGetHttpRequest(
                null, request, this, regProvider);
        workflowGetRequest.getWorkFlow(request);
    }

    /**
     * Repeats the read of the pending crash until one read completes without an exception; a null
     * result means there is nothing to send and ends the call. Otherwise the log file at its path
     * is uploaded, and a successful type 60 event calls this method again to look for the next
     * report.
     */
    private void startCrashReport() {
        CrashRequest crashRequest = null;
        Exception e = null;
        // keep retrying while reading the crash request throws
        do {
            e = null;
            try {
                crashRequest = CrashRequest.getCrashRequest();
                if (crashRequest == null)
                    return;
            } catch (Exception e1) {
                e = e1;
            }

        } while (e != null);

        CrashReportHttpRequest httpRequest = new CrashReportHttpRequest(
                null, this, crashRequest.getLogPath());
        httpRequest.startCrashReport();
    }

    /**
     * Runs on the upload thread. Only intents with extras do anything; IMAGE_ORIGIN_EXTRA and
     * SEND_ADDRESS_EXTRA default to -1 when absent, which counts as not original and leaves
     * hasLocation unset.
     */
    private void startSendWorkflowImages(Intent intent){
        workflowImages.clear();
        Bundle tBundle = intent.getExtras();
        if(tBundle!=null){
            ArrayList<String> images = tBundle.getStringArrayList(WORKFLOW_IMAGES_KEY);
            int selectedOriginImage = tBundle.getInt("IMAGE_ORIGIN_EXTRA",-1);
            int selectedLoction = tBundle.getInt("SEND_ADDRESS_EXTRA",-1);
            if(images!=null)
                workflowImages.addAll(images);
            sendWorkFlowImages(selectedOriginImage, selectedLoction);
        }
    }

    /**
     * Uploads each queued image in order and blocks on each upload's answer. An exception is
     * printed and skips only that image, so one bad file does not stop the rest.
     */
    private void sendWorkFlowImages(int original, int uplocation) {
        if (workflowImages.size() > 0) {
            for (int i = 0; i < workflowImages.size(); i++) {
                try {
                    String path = workflowImages.get(i).replace("file:///", "");
                    final Uri selectedImageUri = Uri.fromFile(new File(path));
                    // Each image gets a fresh UUID name, so sending the same source path twice
                    // produces a new upload name while imageUrls keeps only the latest result for
                    // that path.
                    String fileName = UUID.randomUUID().toString() + ".jpg";
                    String savedFilePath = Tools.getWorkFlowTypeImagePath(fileName);
                    // The thumbnail path is the saved path with any .qivI turned into _t.qivI;
                    // prepareSendImage gets both paths, and a false return skips the upload for
                    // this image.
                    String thumbFilePath = savedFilePath.replaceAll(".qivI","_t.qivI");
                    PhotoUpload photoUpload = new PhotoUpload(selectedImageUri);
                    boolean prepareSuccess = Tools.prepareSendImage(this, photoUpload, savedFilePath, thumbFilePath,path);
                    if(prepareSuccess){
                        FilesUploader filesUploader = new FilesUploader();
                        FilesUploader.UploadFileInfo fileInfo = new FilesUploader.UploadFileInfo();
                        fileInfo.fileName = fileName;
                        fileInfo.filePath = savedFilePath;
                        fileInfo.originFilePath = path;
                        // Either an original-quality choice or a network type above 1 uploads the
                        // untouched source file with isSrc 1; otherwise the prepared copy at
                        // savedFilePath is uploaded with isSrc 0.
                        if(original == 1){
                            fileInfo.isSrc = 1;
                            fileInfo.filePath = path;
                        }else if(Tools.getNetworkType(this)>1){
                            fileInfo.isSrc = 1;
                            fileInfo.filePath = path;
                        }else {
                            fileInfo.isSrc = 0;
                        }
                        // hasLocation is only set when the caller passed a value; with -1 it keeps
                        // the UploadFileInfo default.
                        if(uplocation>-1)
                            fileInfo.hasLocation = uplocation;
                        // Image GPS is kept only when it reads as a two-element list of latitude
                        // then longitude; anything else, or null, leaves both as empty strings.
                        List<Float> location = Tools.getImageGps(path);
                        if(location!=null){
                            if(location.size() == 2){
                                fileInfo.latitude = location.get(0).toString();
                                fileInfo.longitude = location.get(1).toString();
                                Log.v("xjg", "latitude:"+fileInfo.latitude+"  longitude:"+fileInfo.longitude);
                            }else{
                                fileInfo.latitude = "";
                                fileInfo.longitude = "";
                            }
                        }else{
                            fileInfo.latitude = "";
                            fileInfo.longitude = "";
                        }
                        // The upload result maps the file info to a list read by position: URL,
                        // address, then source, big and thumbnail checksums. A list shorter than
                        // five throws inside the try, so that image gets no imageUrls entry.
                        HashMap<FilesUploader.UploadFileInfo,LinkedList<String>> urlMap =  filesUploader.uploadFile(fileInfo);
                        if(urlMap!=null){
                            if(urlMap.size()>0){
                                LinkedList<String> upData = urlMap.get(fileInfo);
                                if(upData!=null && upData.size()>0){
                                    String imageUrl = upData.get(0);
                                    WorkFlowRequest.ReceivedAttachmentInfo tInfo = new WorkFlowRequest.ReceivedAttachmentInfo();
                                    tInfo.setType(2);
                                    tInfo.setUrl(imageUrl);
                                    tInfo.setName(fileInfo.fileName);
                                    File file = new File(fileInfo.filePath);
                                    // Source size is only reported for source-file uploads, and
                                    // only when that file still exists.
                                    if(file.exists() && fileInfo.isSrc == 1)
                                        tInfo.setSrcSize(file.length()+"");
                                    tInfo.setAddress(upData.get(1));
                                    tInfo.setHasLocation(fileInfo.hasLocation);
                                    tInfo.setLatitude(fileInfo.latitude);
                                    tInfo.setLongitude(fileInfo.longitude);
                                    CheckSuminfo checksuminfo = new CheckSuminfo();
                                    checksuminfo.srcCheckSum = upData.get(2);
                                    checksuminfo.bigCheckSum = upData.get(3);
                                    checksuminfo.thumbCheckSum = upData.get(4);
                                    tInfo.setCheckSum(checksuminfo);
                                    imageUrls.put(path, tInfo);
                                }
                            }
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the shared static map itself, not a copy, so callers see and can change the live
     * results.
     */
    public static HashMap<String, WorkFlowRequest.ReceivedAttachmentInfo> getWorkflowImageUrls(){
        return imageUrls;
    }

    /**
     * Types missing from this list are dropped by onEventMainThread before any success, failure or
     * finish handling.
     */
    public void initNeedProcessedHttpTypes(){
        needProcessedHttpTypes = new ArrayList<Integer>();
        needProcessedHttpTypes.add(13);
        needProcessedHttpTypes.add(60);
        needProcessedHttpTypes.add(10);
        needProcessedHttpTypes.add(12);
        needProcessedHttpTypes.add(15);
        needProcessedHttpTypes.add(11);
        needProcessedHttpTypes.add(70);
        needProcessedHttpTypes.add(90);
    }

    /**
     * Runs on the main thread for every HttpEvent posted on the default bus, so the type filter
     * comes first. Each progress value then goes to its handler; the start handler does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(HttpEvent event) {
        if(!needProcessedHttpTypes.contains(event.httpEventType))
            return;
        // 5: canceled
        if(event.httpProgress == HttpEvent.HTTP_PROGRESS_BAD_NET) {
            return;
        }
        if (event.httpProgress == HttpEvent.HTTP_PROGRESS_SUCCESS) {
            processHttpSuccess(event);
        }
        if (event.httpProgress == HttpEvent.HTTP_PROGRESS_FAILED) {
            processHttpFailed(event);
        }

        if (event.httpProgress == HttpEvent.HTTP_PROGRESS_START) {
            processHttpStart(event);
        }
        if (event.httpProgress == HttpEvent.HTTP_PROGRESS_FINISHED) {
            processHttpEnd(event);
        }
    }

    public void processHttpStart(HttpEvent httpEvent) {

    }

    /**
     * A success with a null response object only notifies message listeners, and only for type 11.
     * Response codes 5 and 3 are handled before the per-type switch for every listed type: 5
     * clears the receive flag and posts too_old_version, 3 logs the user out, and neither starts a
     * follow-up request.
     */
    public void processHttpSuccess(HttpEvent httpEvent) {
        HttpResponse response = (HttpResponse) httpEvent.object;
        if(response == null){
            switch (httpEvent.httpEventType){
                case 11:{
                    EventBus.getDefault().post(
                            new ReceiveMessageEvent(RECEIVED_MESSAGE_ACTION));
                }
            }
            return;
        }
        long responseCode = response.getCode();
        if (responseCode == 5) {
            isReceivingMessage = 0;
            EventBus.getDefault().post(
                    new TooOldToUpgradeEvent("too_old_version"));
            return;
        }
        if(responseCode == 3){
            Tools.logout(this);
            return;
        }

        // Each case starts the next request in the chain, so the calls here set the order of sync
        // steps after a receive or a circle fetch.
        switch (httpEvent.httpEventType) {
            case 60:
            {
                startCrashReport();
            }
            break;
            case 15: {
                EventBus.getDefault().post(new CircleUpdateEvent("CIRCLE_UPDATE_ACTION"));
                LinkedList<Long> ids = needReGetWorkflow();
                if (ids.size() > 0) {
                    startReGetWorkflow(ids);
                } else {
                    startCheckVersion();
                }
            }
            break;
            case 10:
                startCheckVersion();
                break;
            // Clears the in-flight flag first so the follow-up receives below can start. A pending
            // receive is only replayed when lastReceiveMessageInit is nonzero; with 0 the pending
            // mark is left as it is.
            case 11: {
                isReceivingMessage = 0;
                int needReceive = (int) regProvider
                        .getLong("lastReceiveMessageInit", 0);
                if (hasMoreReceiveHttpRequest == 1) {

                    if(needReceive!=0){
                        Log.d("SyncService", "hasMoreReceiveHttpRequest");
                        startMessageReceive();
                        hasMoreReceiveHttpRequest = 0;
                    }
                }

                EventBus.getDefault().post(
                        new ReceiveMessageEvent(RECEIVED_MESSAGE_ACTION));

                // Lets WorkFlowAO update archive flags, then deletes each archived workflow's
                // message session, workflow row and events from the local store.
                WorkFlowAO workFlowAO = new WorkFlowAO(ProviderFactory.getConn());
                workFlowAO.updateWorkFlowArchiveByNewStatus();
                List<WorkFlow> archiveWfs = workFlowAO.getAllArchiveWorkflows();
                MessageAO messageAO = new MessageAO(ProviderFactory.getConn());
                for (WorkFlow wf : archiveWfs) {
                    long wfid = wf.getWorkFlowId();
                    String tempSid = String.valueOf(wfid);
                    // workflow session ids are offset by 50000000000
                    if(wfid < 50000000000L){
                        long tempId  = 50000000000L + wfid;
                        tempSid = String.valueOf(tempId);
                    }
                    String corpId = wf.getCorpId();
                    messageAO.deleteWorkflowSession(tempSid,corpId);
                    workFlowAO.deleteWorkFlow(String.valueOf(wfid));
                    workFlowAO.deleteWorkflowEvent(wfid);
                }

                // Only one follow-up runs: a circle fetch when circle_update is 1, otherwise a
                // workflow re-fetch when ids are queued, otherwise a version check.
                if (regProvider.getLong("circle_update", 0) == 1) {
                    startCircleGetNew();
                } else {
                    LinkedList<Long> ids = needReGetWorkflow();
                    if (ids.size() > 0) {
                        startReGetWorkflow(ids);
                    } else {
                        startCheckVersion();
                    }
                }

                // The flag is removed before the new receive starts, so that receive's success
                // does not trigger another one. OR keeps the existing init bits and adds 512: an
                // init of 3 becomes 515, and one that already has the 512 bit stays the same.
                if (regProvider.getLong("need_get_column_again", 0) == 1) {
                    regProvider.remove("need_get_column_again");
                    long initReceive = regProvider.getLong("lastReceiveMessageInit", 0);
                    regProvider.setLong("lastReceiveMessageInit", 512 | initReceive);
                    startMessageReceive();
                }

                long lastAppConfigTimestamp = regProvider
                        .getLong("last_app_config_timestamp", 0);
                // Fetches config when at least 3,600,000 ms have passed since the stored config
                // timestamp; with nothing stored (0) the difference is the current time, so it
                // fetches.
                if (System.currentTimeMillis() - lastAppConfigTimestamp >= 3600000l) {
                    startGetAppConfig();
                }
            }
            break;
            // Posts new_version only when the code is 0; other codes end here without a follow-up.
            case 13: {
                if (response.getCode() == 0) {
                    EventBus.getDefault().post(new NewVersionEvent("new_version"));
                }
            }
            break;
            // Stores the server's config timestamp first, then applies each config item by key;
            // keys not listed below are ignored.
            case 70: {
                if (responseCode == 0) {
                    AppConfigResponse appConfigResponse = (AppConfigResponse) response.getResponseData();

                    regProvider.setLong("last_app_config_timestamp", appConfigResponse.getData().getTimestamp());
                    for (AppConfigResponse.AppConfigItem appConfigItem : appConfigResponse.getData().getConfigs()) {
                        String key = appConfigItem.getKey();
                        if (key .equals( "font")) {
                            String appFontPath = Tools.getCachedFolder() + File.separator + "appFont.ttf";
                            String appFontFlag = "ConfigFontVersion";
                            long appFontVersion = regProvider.getLong(appFontFlag, -1);
                            int opCode = appConfigItem.getOpCode();
                            // The three file configs (font, workflow_operate, cover) share one
                            // rule: opCode 1 downloads the value URL into a fixed cache file when
                            // its version exceeds the stored one, which defaults to -1, so version
                            // 0 counts as new; any other opCode deletes the cached file. This
                            // method does not write the stored version; the downloader receives
                            // the flag name and the version.
                            if (opCode == 1) {
                                if (appConfigItem.getVersion() > appFontVersion) {
                                    String appFontUrl = appConfigItem.getValue();
                                    AppVersionDownloader fontDownloader = new AppVersionDownloader(this, appFontFlag, appConfigItem.getVersion());
                                    fontDownloader.execute(appFontUrl, appFontPath);
                                }
                            } else {
                                File appFontFile = new File(appFontPath);
                                if (appFontFile.exists()) {
                                    appFontFile.delete();
                                }
                            }
                        } else if (key .equals( "workflow_operate")) {
                            String appWorkFlowPath = Tools.getCachedFolder() + File.separator + "workflowOpFile.json";
                            String appOpFliesFlag = "ConfigWorkFlowVersion";
                            long appWorkFlowVersion = regProvider.getLong(appOpFliesFlag, -1);
                            int opCode = appConfigItem.getOpCode();
                            if (opCode == 1) {
                                if (appConfigItem.getVersion() > appWorkFlowVersion) {
                                    String appWorkFlowUrl = appConfigItem.getValue();
                                    AppVersionDownloader opFileDownloader = new AppVersionDownloader(this, appOpFliesFlag, appConfigItem.getVersion());
                                    opFileDownloader.execute(appWorkFlowUrl, appWorkFlowPath);
                                }
                            } else {
                                File appOpFliesFile = new File(appWorkFlowPath);
                                if (appOpFliesFile.exists()) {
                                    appOpFliesFile.delete();
                                }
                            }
                        } else if (key.equals( "cover")) {
                            String appCoverUrl = appConfigItem.getValue();
                            String appCoverPath = Tools.getCachedFolder() + File.separator + "cover.png";
                            String appCoverFlag = "ConfigCoverVersion";
                            long appCoverVersion = regProvider.getLong(appCoverFlag, -1);
                            int opCode = appConfigItem.getOpCode();
                            if (opCode == 1) {
                                if (appConfigItem.getVersion() > appCoverVersion) {
                                    AppVersionDownloader coverDownloader = new AppVersionDownloader(this, appCoverFlag, appConfigItem.getVersion());
                                    coverDownloader.execute(appCoverUrl, appCoverPath);
                                }
                            } else {
                                File appCoverFile = new File(appCoverPath);
                                if (appCoverFile.exists()) {
                                    appCoverFile.delete();
                                }
                                // Cover removal also drops the stored startup cover path, so it is
                                // not left pointing at the deleted file.
                                regProvider.remove("startup_cover_file_path");
                            }

                        } else if (key.equals( "pay_appnotify")) {
                            String appPayUrl = appConfigItem.getValue();
                            String appPayFlag = "aliPayNotifyFlag";
                            long appPayNotifyFlagValue = regProvider.getLong(appPayFlag, -1);
                            // Pay URLs ignore opCode: the value is stored when its version exceeds
                            // the stored flag, which defaults to -1. The flag itself is not
                            // updated here.
                            if (appConfigItem.getVersion() > appPayNotifyFlagValue) {
                                regProvider.setString("aliPay_notify_url", appPayUrl);
                            }
                        } else if (key.equals( "pay_wap")) {
                            String aliPayWebUrl = appConfigItem.getValue();
                            String aliPayWebFlag = "aliPayWebFlag";
                            long aliPayWebFlagValue = regProvider.getLong(aliPayWebFlag, -1);
                            if (appConfigItem.getVersion() > aliPayWebFlagValue) {
                                regProvider.setString("aliPay_web_url", aliPayWebUrl);
                            }
                        } else if (key.equals( "pay_wap_callback")) {
                            String aliPayCallbackUrl = appConfigItem.getValue();
                            String aliPayCallbackFlag = "aliPayCallbackFlag";
                            long aliPayCallbackFlagValue = regProvider.getLong(aliPayCallbackFlag, -1);
                            if (appConfigItem.getVersion() > aliPayCallbackFlagValue) {
                                regProvider.setString("aliPay_callback_url", aliPayCallbackUrl);
                            }
                        }

                    }
                }
            }
            break;
        }
    }

    /**
     * Limits version checks to one per 15 minutes using lastCheckVersionTimestamp, which this
     * method only reads; inside the window it goes straight to startSignSet, the last step of the
     * chain. Example: a check 600,000 ms ago is under 900,000 ms, so only sign-set runs. An
     * exception, such as missing package info, is printed and nothing else runs.
     */
    private void startCheckVersion() {
        try {
            long timestamp = regProvider.getLong("lastCheckVersionTimestamp", 0);
            String version = getPackageManager().getPackageInfo(getPackageName(), 4).versionName;
            long nowTime = System.currentTimeMillis();
            long compareTime = 1000l * 60 * 15;
            if (nowTime - timestamp >= compareTime) {
                CheckVersionRequest checkVersionRequest = new CheckVersionRequest();
                checkVersionRequest.setType("android");
                checkVersionRequest.setVersion(version);
                CheckVersionHttpRequest checkVersionHttpRequest = new CheckVersionHttpRequest(
                        null, checkVersionRequest, this, regProvider);
                checkVersionHttpRequest.startCheckVersion(checkVersionRequest);
            } else {
                startSignSet();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For each corp, collects what Tools.getAllMyGroupChildInfo appends for each of the user's
     * groups, then stores the staff of those groups both in the database and in
     * Tools.staffUnderMeList. Corps whose buffer stays empty get no new entry, and an earlier
     * entry for them is left as it was.
     */
    private void startLoadStaffUnderMeMap(){
        ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
        List<Corp> corpList = contactAO.getCorpList();
        for(Corp c: corpList){
            StringBuffer groupBuf = new StringBuffer();
            List<Group> chs = contactAO.getAllMyGroupInCorp(c.getCorpId());
            for(Group g : chs){
                Tools.getAllMyGroupChildInfo(groupBuf, contactAO, g.getId());
            }
            if(groupBuf.length()>0){
                String groupstr = groupBuf.toString();
                // Drops the buffer's last character; the result is both stored as the group list
                // and passed to the staff query.
                String groupSub = groupstr.substring(0, groupBuf.length() - 1);
                LinkedList<String> staffList = contactAO.getAllStaffByGroupIds(groupSub, c.getCorpId());
                StaffUnderMe tStaffUnderMe = new StaffUnderMe();
                tStaffUnderMe.setCorpId(c.getCorpId());
                tStaffUnderMe.setGroups(groupSub);
                tStaffUnderMe.setStaffIdList(staffList);
                contactAO.saveStaffUnderMe(tStaffUnderMe);
                Tools.staffUnderMeList.put(c.getCorpId(), tStaffUnderMe);
            }
        }
    }

    /**
     * Reads the dp_need_delete_corps store value as JSON mapping a panel id to a list of corp id
     * strings, and sends one CorpPanelData per panel. A missing or empty value makes Gson return
     * null or an empty map, and nothing is sent. The stored value is not cleared here.
     */
    private void startGetPanelModuleInfo(){

        RegProvider regProvider = ProviderFactory.getRegProvider();
        Type type = new TypeToken<HashMap<Long, LinkedList<String>>>() {
        }.getType();
        HashMap<Long, LinkedList<String>> delCorpsMap = ProviderFactory.getGson().fromJson(
                regProvider.getString("dp_need_delete_corps"), type);

        if(delCorpsMap==null || delCorpsMap.size() ==0)
            return;
        LinkedList<GetPanelModuleRequest.CorpPanelData> panelDates = new LinkedList<>();

        Set<Long> keys = delCorpsMap.keySet();

        for(Long panelId :keys){
            GetPanelModuleRequest.CorpPanelData  corpPanelData =new GetPanelModuleRequest.CorpPanelData();
            corpPanelData.setPanelId(panelId);
            corpPanelData.setCorpIds(delCorpsMap.get(panelId));

            panelDates.add(corpPanelData);
        }

        if(panelDates.size()>0) {
            GetPanelModuleRequest request = new GetPanelModuleRequest();
            request.setPanelDatas(panelDates);

            GetPanelModuleHttpRequest httpRequest = new GetPanelModuleHttpRequest(null, this);
            httpRequest.startGetPanelModule(request);
        }

    }

    /**
     * Only type 11 failures are acted on; failures of other types are dropped.
     */
    public void processHttpFailed(HttpEvent httpEvent) {
        if (httpEvent.httpEventType == 11) {
            receiveMessageFailed();
        }
    }

    /**
     * Clears the receive flag on the finished event of type 11, whatever the outcome, so a later
     * receive is not blocked.
     */
    public void processHttpEnd(HttpEvent httpEvent) {
        if (httpEvent.httpEventType == 11) {
            isReceivingMessage = 0;
        }
    }
}
