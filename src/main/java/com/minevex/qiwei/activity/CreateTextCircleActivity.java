/*
 * Lets the user write a plain text circle post for one corp and send it, keeping any unsent text
 * as a draft between visits. onCreate restores the draft from the content cache under the corp id,
 * or replaces it with a title passed in the extras. onDestroy saves the current text as the draft,
 * or deletes the draft when the text is blank. Sending shows a spinner and starts the request. The
 * HTTP event hooks below dismiss the spinner, and on code 0 they clear the text, set RESULT_OK and
 * finish, so that onDestroy deletes the draft after a successful send.
 */
package com.minevex.qiwei.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.database.ContentCacheAO;
import com.minevex.qiwei.database.cache.ContentCached;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.http.models.CircleSendRequest;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.requests.CircleSendHttpRequest;
import com.minevex.qiwei.notification.HttpEvent;
import com.minevex.qiwei.utils.Dialogs;
import com.minevex.qiwei.utils.ParseMsgUtil;
import com.minevex.qiwei.utils.Tools;

public class CreateTextCircleActivity extends BaseActivity
{
    /**
     * Extra key for a text that, when present and non-empty, replaces the restored draft and
     * switches the action bar title to the link alert title.
     */
    public static final String TITLE_EXTRA = "title_extra";

    private Toolbar toolbar;
    private TextView titleTextView;
    private EditText contentEditText;
    /**
     * Read from the "current_corp_extra" parcelable. Its corp id keys both the draft cache entry
     * and the send request, and onCreate, onDestroy and sending all use it without a null check.
     */
    private Corp currentCorp;
    /**
     * Created again on each send and null until the first one, which is why every dismiss first
     * checks for null.
     */
    private ProgressDialog sendingCircleDialog;
    private String urlTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_text_circle);
        Tools.addActivity(this);
        // registered with EventBus, so the send result (type 18) reaches processHttpSuccess
        keepEventBusType = KEEP_EVENT_BUS_TYPE_ALWAYS;
        initToolbar();
        contentEditText = (EditText)findViewById(R.id.contentEditText);
        // The starting intent must carry extras holding the corp, because data and currentCorp are
        // used here without checks.
        Bundle data = getIntent().getExtras();
        currentCorp = (Corp)data.getParcelable("current_corp_extra");
        ContentCacheAO contentCachedAO = new ContentCacheAO(ProviderFactory.getConn());
        // cache type -2 holds the unsent circle text draft
        String contentCached = contentCachedAO.getContentCached(currentCorp.getCorpId(), -2);
        // The draft is stored in message form and turned back into display HTML here; onDestroy
        // does the reverse with convertToMsg.
        contentEditText.setText(ParseMsgUtil.convetToHtml(contentCached, this));
        contentEditText.setSelection(contentEditText.getText().length(), contentEditText.getText().length());
        urlTitle = data.getString(TITLE_EXTRA);
        // A non-empty title wins over the draft, because setText throws away the restored content.
        if (urlTitle != null && urlTitle.length() > 0) {
            contentEditText.setText(urlTitle);
            getSupportActionBar().setTitle(R.string.msg_get_link_alert__title);
        }
        // Moves the cursor to the end of whatever text is now shown, which covers the case where
        // the title replaced the draft.
        String content = contentEditText.getText().toString();
        if (!TextUtils.isEmpty(content)) {
            contentEditText.setSelection(content.length());
        }
    }

    private void initToolbar()
    {
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        titleTextView = (TextView)toolbar.findViewById(R.id.chatTitleTextView);
        titleTextView.setText(R.string.circle_title_send_text);
        toolbar.findViewById(R.id.chatLatestUseTime).setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        Tools.removeActivity(this);
        ContentCacheAO contentCachedAO = new ContentCacheAO(ProviderFactory.getConn());
        // Whitespace-only text counts as empty, so the draft is deleted rather than saved. After a
        // successful send the text has been cleared, so this path also runs then.
        if (contentEditText.getText() != null && contentEditText.getText().toString().trim().length() > 0) {
            ContentCached contentCached = new ContentCached();
            contentCached.id = currentCorp.getCorpId();
            contentCached.content = ParseMsgUtil.convertToMsg(contentEditText.getText().toString());
            contentCached.type = -2;
            contentCachedAO.saveContentCache(contentCached);
        } else {
            contentCachedAO.deleteContentCached(currentCorp.getCorpId(), -2);
        }
    }

    /**
     * Closes without sending. The text is still kept as a draft by onDestroy.
     */
    public void onGoBackClick(View view)
    {
        finish();
    }

    public void onSendTextCircleClicked(View view)
    {
        RegProvider regProvider = ProviderFactory.getRegProvider();
        // The trimmed text is what gets sent. An empty result shows the hint alert and sends
        // nothing.
        String content = contentEditText.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            Dialogs.textAlert(this, R.string.circle_text_hint, null).show();
        } else {
            createSendingCircleDialog();
            sendingCircleDialog.show();
            CircleSendRequest.CircleMultipartSendContentPara para = new CircleSendRequest.CircleMultipartSendContentPara();
            para.setText(content);
            CircleSendRequest circle = new CircleSendRequest();
            circle.setContent(para);
            // The auth token comes from the RegProvider store under the key "token".
            circle.setToken(regProvider.getString("token"));
            circle.setCorpId(currentCorp.getCorpId());
            circle.setType(1);
            // No listener is passed here. The outcome reaches this activity through the HTTP event
            // hooks below.
            CircleSendHttpRequest httpRequest = new CircleSendHttpRequest(null, this, circle);
            httpRequest.startCircleSend();
        }
    }

    private void createSendingCircleDialog()
    {
        sendingCircleDialog = new ProgressDialog(this);
        sendingCircleDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so the spinner stays until one of the HTTP hooks dismisses it.
        sendingCircleDialog.setCancelable(false);
        sendingCircleDialog.setMessage(getString(R.string.circle_sending_message));
    }

    @Override
    public void initNeedProcessedHttpTypes()
    {
        super.initNeedProcessedHttpTypes();
        // http type 18: circle send
        needProcessedHttpTypes.add(18);
    }

    @Override
    public void processHttpSuccess(HttpEvent event)
    {
        // Any exception thrown by dismiss is swallowed so that handling the result still goes
        // ahead.
        HttpResponse object = (HttpResponse)event.object;
        if (sendingCircleDialog != null) {
            try {
                sendingCircleDialog.dismiss();
            } catch (Exception e) {
            }
        }
        // Any code other than 0 shows the server's message and keeps the screen and its text.
        if (object.getCode() != 0) {
            Tools.showReturnErrorCode(this, (int) object.getCode());
            return;
        }
        // Clearing the text makes onDestroy delete the draft instead of saving the text that was
        // just sent.
        contentEditText.setText("");
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void processHttpFailed(HttpEvent event)
    {
        // On failure only the spinner is dismissed, so the text and the screen stay as they are
        // for another try.
        if (sendingCircleDialog != null) {
            try {
                sendingCircleDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void preProcessHttpResult(HttpEvent event)
    {
        // Dismisses the spinner here as well. Each hook checks for null first, so whichever hook
        // runs, the spinner goes away.
        if (sendingCircleDialog != null) {
            try {
                sendingCircleDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }
}
