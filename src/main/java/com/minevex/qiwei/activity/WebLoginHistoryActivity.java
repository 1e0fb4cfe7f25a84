/*
 * Lists saved web login records and lets the user agree to or decline a pending web login. On
 * start, and after each successful request, a background task reads the saved records and the
 * session with sid "-4" and type 4. It puts a header row and an optional pending row in front of
 * the records and hands the list to the adapter. The adapter's OK and Cancel callbacks remember
 * the choice and send a WebLoginRequest with the stored token, and a success response of HTTP type
 * 24 saves a record for that choice and reloads the list.
 */
package com.minevex.qiwei.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.adapter.WebLoginHistoryAdapter;
import com.minevex.qiwei.database.MessageAO;
import com.minevex.qiwei.database.WebLoginHistoryAO;
import com.minevex.qiwei.database.message.Session;
import com.minevex.qiwei.database.webloginhistory.WebLoginHistory;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.models.WebLoginRequest;
import com.minevex.qiwei.http.requests.WebLoginHttpRequest;
import com.minevex.qiwei.notification.HttpEvent;
import com.minevex.qiwei.utils.Tools;

import java.util.List;

public class WebLoginHistoryActivity extends BaseActivity
        implements WebLoginHistoryAdapter.LoginButtonClickListener {
    /**
     * These values are sent as the agree field and also pick the status text that is saved.
     */
    public static final int WEB_LOGIN_AGREE = 1;
    public static final int WEB_LOGIN_DISAGREE = 2;
    private WebLoginHistoryLoader historyLoader;
    private ListView listView;
    private WebLoginHistoryAdapter historyAdapter;
    private ProgressDialog webLoginDialog;
    /**
     * Holds the latest choice, because processHttpSuccess receives only the response and needs
     * this to pick the saved status.
     */
    private int lastWebLoginCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_login_history);
        keepEventBusType = KEEP_EVENT_BUS_TYPE_ALWAYS;
        Tools.addActivity(this);
        listView = (ListView) findViewById(android.R.id.list);
        loadHistories();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Tools.removeActivity(this);
    }

    public void onGoBackClick(View view) {
        this.finish();
    }

    private void loadHistories() {
        // Cancelling an older loader means it will not reach onPostExecute, so a stale list cannot
        // overwrite a newer one.
        if (historyLoader != null) {
            historyLoader.cancel(true);
            historyLoader = null;
        }
        historyLoader = new WebLoginHistoryLoader();
        historyLoader.execute();
    }

    @Override
    public void onOkButtonClicked() {
        lastWebLoginCode = WEB_LOGIN_AGREE;
        startWebLogin(WEB_LOGIN_AGREE);
    }

    @Override
    public void onCancelButtonClicked() {
        lastWebLoginCode = WEB_LOGIN_DISAGREE;
        startWebLogin(WEB_LOGIN_DISAGREE);
    }

    private class WebLoginHistoryLoader extends AsyncTask<Object, Object, List<WebLoginHistory>> {

        @Override
        protected List<WebLoginHistory> doInBackground(Object... params) {
            WebLoginHistoryAO webLoginHistoryAO = new WebLoginHistoryAO(ProviderFactory.getConn());
            List<WebLoginHistory> histories = webLoginHistoryAO.getAllHistories();

            MessageAO messageAO = new MessageAO(ProviderFactory.getConn());
            // This session supplies the header timestamp and decides whether a pending row is
            // added.
            Session loginSession = messageAO.getSessionBySidAndSessionType("-4", 4);
            //对已操作的网页登录历史进行标识
            if (histories.size() > 0) {
                // Stored records are marked type 1, and only the header row below uses type 0.
                for (WebLoginHistory history : histories) {
                    history.type = 1;
                }
                WebLoginHistory firstTip = new WebLoginHistory();
                firstTip.status = "最近几次登录";
                // The header takes the session's last timestamp when the session exists, and
                // otherwise the first stored record's timestamp.
                firstTip.timestmap = loginSession != null ? loginSession.getLastTimestamp() : histories.get(0).timestmap;
                firstTip.type = 0;
                histories.add(0, firstTip);
            }
            //对当前的网页登录操作进行标识
            if (null != loginSession) {
                // The pending row is added only when the new message count is exactly 1. It goes
                // in front of the header, giving the order pending row, header, records; with no
                // stored records it appears alone.
                if (loginSession.getNewMsgCount() == 1) {
                    WebLoginHistory lastTip = new WebLoginHistory();
                    lastTip.status = getString(R.string.msg_web_login_unknown);
                    lastTip.timestmap = loginSession.getLastTimestamp();
                    lastTip.type = 1;
                    histories.add(0, lastTip);
                }
            }

            return histories;
        }

        @Override
        protected void onPostExecute(List<WebLoginHistory> histories) {
            // The adapter is created once on the first result, and later loads only replace its
            // data through update.
            if (histories != null) {
                if (historyAdapter == null) {
                    historyAdapter = new WebLoginHistoryAdapter(WebLoginHistoryActivity.this, R.layout.web_login_his_item,
                            histories, WebLoginHistoryActivity.this);
                    listView.setAdapter(historyAdapter);
                } else {
                    historyAdapter.update(histories);
                }
            }
        }
    }

    @Override
    public void initNeedProcessedHttpTypes() {
        super.initNeedProcessedHttpTypes();
        // Adds type 24 so this activity's success and failure handlers run for the web login
        // request.
        needProcessedHttpTypes.add(24);
    }

    @Override
    public void processHttpSuccess(HttpEvent event) {
        // dismiss dialog
        try {
            // The dialog exists only after startWebLogin has run, so a failed dismiss is swallowed
            // and the record is still saved.
            webLoginDialog.dismiss();
        } catch (Exception e) {
            //do nothing
        }

        HttpResponse response = (HttpResponse) event.object;
        response.getCode();
        //save the last sent status.
        WebLoginHistoryAO webLoginHistoryAO = new WebLoginHistoryAO(ProviderFactory.getConn());
        WebLoginHistory webLoginHistory = new WebLoginHistory();
        if (lastWebLoginCode == WEB_LOGIN_AGREE) {
            webLoginHistory.status = getString(R.string.msg_web_login_ok);
        } else {
            webLoginHistory.status = getString(R.string.msg_web_login_cancel);
        }
        // The record is stamped with the current wall clock time in milliseconds.
        webLoginHistory.timestmap = System.currentTimeMillis();
        webLoginHistoryAO.saveWebLoginHistory(webLoginHistory);
        // Reloading shows the record just saved, together with the refreshed pending state.
        loadHistories();
    }

    @Override
    public void processHttpFailed(HttpEvent event) {
        try {
            // A failure only closes the dialog; nothing is saved and the list stays as it is.
            webLoginDialog.dismiss();
        } catch (Exception e) {
            //do nothing
        }
    }

    private void startWebLogin(int agree) {
        // A new dialog is built for each request, replacing the reference to the previous one.
        createWebLoginDialog();
        webLoginDialog.show();
        WebLoginRequest request = new WebLoginRequest();
        request.setToken(ProviderFactory.getRegProvider().getString("token"));
        request.setAgree(agree);
        WebLoginHttpRequest httRequest = new WebLoginHttpRequest(null, WebLoginHistoryActivity.this);
        httRequest.startWebLogin(request);
    }

    private void createWebLoginDialog() {
        webLoginDialog = new ProgressDialog(this);
        webLoginDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        webLoginDialog.setCancelable(true);
        webLoginDialog.setMessage(getString(R.string.msg_web_logining));
    }
}
