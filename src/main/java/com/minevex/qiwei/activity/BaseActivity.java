/*
 * Routes EventBus HttpEvent notifications through a fixed order of overridable hooks, handles
 * shared server result codes, and offers a reusable progress dialog. onCreate adds the activity to
 * the Tools list and creates an empty needProcessedHttpTypes list, which a subclass fills by
 * overriding initNeedProcessedHttpTypes; onEventMainThread(HttpEvent) ignores any event whose type
 * is not in it. keepEventBusType decides when the activity is registered on the default EventBus
 * across onResume, onPause and onDestroy. isActive is 1 while resumed and 0 after a pause, and it
 * gates every dialog. Subclasses override the empty hooks and qivSchemaResult to act on results.
 */
package com.minevex.qiwei.activity;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.R;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.database.contact.Staff;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.notification.CloseAllActivitiesEvent;
import com.minevex.qiwei.notification.HttpEvent;
import com.minevex.qiwei.notification.QivSchemaEvent;
import com.minevex.qiwei.service.PushService;
import com.minevex.qiwei.utils.Dialogs;
import com.minevex.qiwei.utils.Tools;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseActivity extends AppCompatActivity implements HttpResultProcessHandler {
    /**
     * Registers on each onResume and unregisters on each onPause, so events arrive only while the
     * activity is in the foreground.
     */
    public static final int KEEP_EVENT_BUS_TYPE_WAKE = 2;
    /**
     * Registers on onResume and stays registered until onDestroy, so events are delivered while
     * paused too.
     */
    public static final int KEEP_EVENT_BUS_TYPE_ALWAYS = 1;
    /**
     * Default: the lifecycle methods here never register or unregister, so the subscribers receive
     * nothing unless registration happens elsewhere.
     */
    public static final int KEEP_EVENT_BUS_TYPE_WHEN_NEED = 3;

    /**
     * A CloseAllActivitiesEvent must carry exactly this reason to close all activities; other
     * reasons are ignored.
     */
    public static final String FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION
            = "com.minevex.qiwei.FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION";

    public int keepEventBusType = KEEP_EVENT_BUS_TYPE_WHEN_NEED;
    /**
     * 1 between onResume and onPause, 0 otherwise; the HTTP handler shows its dialogs only when it
     * is 1.
     */
    public int isActive;

    /**
     * One lazily built dialog shared by both showProgressDialog overloads; dismissProgressDialog
     * nulls it so the next show builds a fresh one.
     */
    public ProgressDialog progressDialog;

    /**
     * HttpEvent types this activity reacts to; an empty list makes the HTTP handler ignore every
     * event.
     */
    public ArrayList<Integer> needProcessedHttpTypes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tools.addActivity(this);
        // Must run before any HttpEvent arrives, because onEventMainThread calls contains on this
        // list without a null check.
        initNeedProcessedHttpTypes();
    }

    /**
     * Subclass hook; the list it leaves in the field is the only filter the HTTP handler applies.
     */
    public void initNeedProcessedHttpTypes() {
        needProcessedHttpTypes = new ArrayList<>();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = 1;
        // ALWAYS and WAKE both register here; the isRegistered check avoids a second register
        // call, which EventBus rejects with an exception.
        if (keepEventBusType != KEEP_EVENT_BUS_TYPE_WHEN_NEED) {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActive = 0;
        // Only WAKE unregisters on pause; under ALWAYS events keep arriving while paused, and
        // isActive = 0 then suppresses the dialogs.
        if (keepEventBusType == KEEP_EVENT_BUS_TYPE_WAKE) {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the dialog window is not left attached to a
        // destroyed activity.
        dismissProgressDialog();
        super.onDestroy();
        Tools.removeActivity(this);
        if (keepEventBusType == KEEP_EVENT_BUS_TYPE_ALWAYS) {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        }
        // Every destroyed activity cancels the push notification with PushService.NOTIFICATION_ID
        // and clears the three received_* keys, whichever activity it is.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(PushService.NOTIFICATION_ID);

        RegProvider regProvider = ProviderFactory.getRegProvider();
        regProvider.remove("received_chat_sid");
        regProvider.remove("received_session_type");
        regProvider.remove("received_corp_id");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CloseAllActivitiesEvent closeAllActivitiesEvent){
        // The reason must be non-empty and equal FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION;
        // Tools.closeAllActivity handles the tracked activities and finish() ends this one.
        if (!TextUtils.isEmpty(closeAllActivitiesEvent.reason)){
            if (closeAllActivitiesEvent.reason.equals(FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION)){
                Tools.closeAllActivity();
                finish();
            }
        }
    }

    /**
     * Empty hooks for subclasses; onEventMainThread(HttpEvent) below fixes the order in which they
     * run.
     */
    @Override
    public void preProcessHttpResult(HttpEvent event) {

    }

    @Override
    public void preProcessHttpFailed(HttpEvent event) {

    }

    @Override
    public void preProcessHttpSuccess(HttpEvent event) {

    }

    @Override
    public void processHttpEnd(HttpEvent event) {

    }

    @Override
    public void processHttpStart(HttpEvent event) {

    }

    @Override
    public void processHttpSuccess(HttpEvent event) {

    }

    @Override
    public void processHttpFailed(HttpEvent event) {

    }

    @Override
    public void processHttpNetFailed() {

    }

    /**
     * For a listed type, preProcessHttpResult runs first on success or failure, then the
     * bad-network check, then success or failure handling; START and FINISHED go to
     * processHttpStart and processHttpEnd. Example: a FAILED event with errorCode 1 while active
     * runs preProcessHttpResult, shows the alert and returns, so processHttpFailed never runs;
     * while paused it falls through to the failure branch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(HttpEvent event){
        if (needProcessedHttpTypes.contains(event.httpEventType)){
            if (event.httpProgress == HttpEvent.HTTP_PROGRESS_SUCCESS|| event.httpProgress == HttpEvent.HTTP_PROGRESS_FAILED){
                preProcessHttpResult(event);
            }

            if (event.httpProgress == HttpEvent.HTTP_PROGRESS_BAD_NET
                    || (event.httpProgress == HttpEvent.HTTP_PROGRESS_FAILED && event.errorCode == 1)){
                // The early return happens only when the alert is shown; processHttpNetFailed runs
                // from the alert's click listener.
                if (isActive == 1){
                    Dialogs.textAlert(this, R.string.msg_bad_net, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            processHttpNetFailed();
                        }
                    }).show();
                    return;
                }
            }

            if (event.httpProgress == HttpEvent.HTTP_PROGRESS_SUCCESS){
                // Runs for every success, before the code check, even when code 3 or 5 skips
                // processHttpSuccess; the cast below expects an HttpResponse in object.
                preProcessHttpSuccess(event);
                HttpResponse httpResponse = (HttpResponse) event.object;
                long code = httpResponse.getCode();
                // 废弃掉的token，需要重新登录，并且这种情况是不需要提示用户.
                if (code == 3){
                    Tools.logout(this);
                }else if (httpResponse.getCode() == 5){ // 老版本
                    // Code 5 never reaches processHttpSuccess; while paused it is dropped without
                    // any prompt.
                    if (isActive == 1){
                        Dialogs.textAlert(this, R.string.msg_too_old_version_prompt, null).show();
                    }
                }else {
                    processHttpSuccess(event);
                }
            }

            // Both failure hooks run whether or not the activity is active; only the error-code
            // prompt depends on isActive.
            if (event.httpProgress == HttpEvent.HTTP_PROGRESS_FAILED){
                preProcessHttpFailed(event);
                processHttpFailed(event);
                Log.d("MainActivity","onFailure : "+ event.object);
                if (isActive == 1) {

                    // Codes listed in QiWei.ACCEPT_ERR_CODE get no error prompt here.
                    if (!QiWei.ACCEPT_ERR_CODE.contains(event.errorCode)) {
                        Tools.showReturnErrorCode(this, event.errorCode);
                    }
                }
            }

            if (event.httpProgress == HttpEvent.HTTP_PROGRESS_START){
                processHttpStart(event);
            }

            if (event.httpProgress == HttpEvent.HTTP_PROGRESS_FINISHED){
                processHttpEnd(event);
            }
        }
    }

    /**
     * Reuses an existing dialog; a null title or message keeps whatever text the dialog already
     * had.
     */
    public void showProgressDialog(String title, String message){
        if (progressDialog == null){
            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        if (title != null){
            progressDialog.setTitle(title);
        }
        if (message!= null){
            progressDialog.setMessage(message);
        }
        progressDialog.show();
    }

    /**
     * Ids of 0 or less are skipped, so passing 0 keeps the previous title or message; the message
     * is resolved through getString.
     */
    public void showProgressDialog(int title, int message){
        if (progressDialog == null){
            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        if (title > 0){
            progressDialog.setTitle(title);
        }
        if (message > 0){
            progressDialog.setMessage(getString(message));
        }
        progressDialog.show();
    }

    /**
     * Nulling the field makes the next show build a new dialog; with no dialog this does nothing.
     */
    public void dismissProgressDialog(){
        if (progressDialog!= null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQivSchemaEvent(QivSchemaEvent qivSchemaEvent){
        Gson gson = ProviderFactory.getGson();
        if (qivSchemaEvent.qivResult.size() > 0) {
            String resultObj = gson.toJson(qivSchemaEvent.qivResult,new TypeToken<List<Staff>>() {}.getType());
            qivSchemaResult(resultObj);
        }

    }

    /**
     * Empty by default; receives the JSON array string built in onQivSchemaEvent.
     */
    public void qivSchemaResult(String resultObj){

    }
}
