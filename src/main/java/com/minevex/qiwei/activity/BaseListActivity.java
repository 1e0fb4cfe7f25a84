/*
 * Repeats BaseActivity's EventBus lifecycle, HttpEvent hook dispatch, close-all handling and
 * progress dialog, without adding itself to the Tools list. In the HTTP failure branch, the
 * error-code prompt is shown before preProcessHttpFailed and processHttpFailed run, the reverse of
 * BaseActivity's order. contains is called on needProcessedHttpTypes without a null check, so the
 * list created in onCreate must exist before events arrive. Both progress dialog overloads set the
 * title and message only when they build the dialog.
 */
package com.minevex.qiwei.activity;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.R;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.notification.CloseAllActivitiesEvent;
import com.minevex.qiwei.notification.HttpEvent;
import com.minevex.qiwei.service.PushService;
import com.minevex.qiwei.utils.Dialogs;
import com.minevex.qiwei.utils.Tools;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseListActivity extends AppCompatActivity implements HttpResultProcessHandler {
    /**
     * Default WHEN_NEED: the lifecycle methods never register this activity on EventBus.
     */
    public int keepEventBusType = BaseActivity.KEEP_EVENT_BUS_TYPE_WHEN_NEED;

    /**
     * 1 while resumed, 0 after onPause; gates the dialogs in the HTTP handler.
     */
    public int isActive;


    /**
     * Event types handled; an empty list makes the handler ignore everything.
     */
    public ArrayList<Integer> needProcessedHttpTypes;

    /**
     * Built lazily by the show methods and nulled by dismissProgressDialog.
     */
    public ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before events arrive, since the handler reads this list without a null check.
        initNeedProcessedHttpTypes();
    }

    public void initNeedProcessedHttpTypes(){
        needProcessedHttpTypes = new ArrayList<>();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = 1;
        // ALWAYS and WAKE register here; isRegistered prevents EventBus's double-registration
        // exception.
        if (keepEventBusType != BaseActivity.KEEP_EVENT_BUS_TYPE_WHEN_NEED) {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActive = 0;
        // Only WAKE unregisters on pause; ALWAYS waits until onDestroy.
        if (keepEventBusType == BaseActivity.KEEP_EVENT_BUS_TYPE_WAKE) {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the dialog window does not outlive the activity.
        dismissProgressDialog();
        super.onDestroy();
        if (keepEventBusType == BaseActivity.KEEP_EVENT_BUS_TYPE_ALWAYS) {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        }
        // On every destroy, cancels the push notification and clears the three received_* keys.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(PushService.NOTIFICATION_ID);

        RegProvider regProvider = ProviderFactory.getRegProvider();
        regProvider.remove("received_chat_sid");
        regProvider.remove("received_session_type");
        regProvider.remove("received_corp_id");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CloseAllActivitiesEvent closeAllActivitiesEvent){
        // A non-empty reason equal to BaseActivity.FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION closes
        // the tracked activities and finishes this one.
        if (!TextUtils.isEmpty(closeAllActivitiesEvent.reason)){
            if (closeAllActivitiesEvent.reason.equals(BaseActivity.FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION)){
                Tools.closeAllActivity();
                finish();
            }
        }
    }

    /**
     * Empty hooks for subclasses; the handler below fixes their order.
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
     * Example: a FAILED event with errorCode 2 while active runs preProcessHttpResult, shows the
     * error prompt unless 2 is in QiWei.ACCEPT_ERR_CODE, and then runs preProcessHttpFailed and
     * processHttpFailed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(HttpEvent event){
        if (needProcessedHttpTypes.contains(event.httpEventType)){
            if (event.httpProgress == HttpEvent.HTTP_PROGRESS_SUCCESS|| event.httpProgress == HttpEvent.HTTP_PROGRESS_FAILED || event.httpProgress == HttpEvent.HTTP_PROGRESS_FAILED){
                preProcessHttpResult(event);
            }

            if (event.httpProgress == HttpEvent.HTTP_PROGRESS_BAD_NET
                    || (event.httpProgress == HttpEvent.HTTP_PROGRESS_FAILED && event.errorCode == 1)){
                // Returns early only when the alert is shown; processHttpNetFailed runs from its
                // click listener.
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
                // Runs for every success, even when code 3 or 5 skips processHttpSuccess; the cast
                // expects an HttpResponse.
                preProcessHttpSuccess(event);
                HttpResponse httpResponse = (HttpResponse) event.object;
                long code = httpResponse.getCode();
                // 废弃掉的token，需要重新登录，并且这种情况是不需要提示用户.
                if (code == 3){
                    Tools.logout(this);
                }else if (httpResponse.getCode() == 5){ // 老版本
                    // Code 5 gives no prompt while paused and never reaches processHttpSuccess.
                    if (isActive == 1){
                        Dialogs.textAlert(this, R.string.msg_too_old_version_prompt, null).show();
                    }
                }else {
                    processHttpSuccess(event);
                }
            }

            // The prompt comes first here, and the failure hooks run afterwards whether or not the
            // activity is active.
            if (event.httpProgress == HttpEvent.HTTP_PROGRESS_FAILED){
                if (isActive == 1) {

                    if (!QiWei.ACCEPT_ERR_CODE.contains(event.errorCode)) {
                        Tools.showReturnErrorCode(this, event.errorCode);
                    }
                }
                preProcessHttpFailed(event);
                processHttpFailed(event);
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
     * Title and message are applied only when the dialog is built; later calls reuse the old text
     * until dismissProgressDialog.
     */
    public void showProgressDialog(String title, String message){
        if (progressDialog == null){
            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle(title);
            progressDialog.setMessage(message);
        }
        progressDialog.show();
    }

    /**
     * Same as the String overload, but the title comes from a resource id and is set only at build
     * time.
     */
    public void showProgressDialog(int titleRes, String message){
        if (progressDialog == null){
            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle(titleRes);
            progressDialog.setMessage(message);
        }
        progressDialog.show();
    }

    /**
     * Nulling the field lets the next show build a dialog with new text.
     */
    public void dismissProgressDialog(){
        if (progressDialog!= null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
