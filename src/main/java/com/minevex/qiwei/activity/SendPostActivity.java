/*
 * Composes a post with a type, a title and a content for the corp passed in the "corpInfo" extra,
 * previews it in a full-screen popup and sends it. The spinner picks the type, but the value
 * actually sent is read from typeEditText, which the spinner fills in or, for its last entry,
 * clears and shows for free input. Sending checks that all three trimmed fields are non-empty,
 * shows a progress dialog that cannot be cancelled, and sends a SendPostRequest built with the
 * stored token. The reply arrives as an HTTP event of type 25: success closes the popup and the
 * activity, while failure only hides the dialog.
 */
package com.minevex.qiwei.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.models.SendPostRequest;
import com.minevex.qiwei.http.requests.SendPostHttpRequest;
import com.minevex.qiwei.notification.HttpEvent;
import com.minevex.qiwei.utils.Dialogs;
import com.minevex.qiwei.utils.StringUtils;
import com.minevex.qiwei.utils.Tools;

public class SendPostActivity extends BaseActivity implements OnItemSelectedListener {

    private EditText typeEditText;

    private EditText titleEditText;

    private EditText postContentEditText;

    /**
     * The last entry is the free-input choice; onItemSelected depends on it staying last.
     */
    private String[] postTypeArray = new String[]{"通知", "公告", "文件", "自定义..."};

    private PopupWindow mPopupWindow;

    private Spinner typeSpinner;

    private Corp currentCorp;

    /**
     * Also serves as the cancel path: the popup's cancel button only dismisses it.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_post);
        keepEventBusType = KEEP_EVENT_BUS_TYPE_ALWAYS;

        Intent intent = getIntent();
        // The launching intent must carry a Parcelable Corp under "corpInfo"; the preview and the
        // request both read it.
        currentCorp = intent.getExtras().getParcelable("corpInfo");

        typeSpinner = (Spinner) findViewById(R.id.postTypeSpinner);
        typeEditText = (EditText) findViewById(R.id.typeEditText);
        titleEditText = (EditText) findViewById(R.id.titleEditText);
        postContentEditText = (EditText) findViewById(R.id.postContentEditText);

        initSPinner();
    }

    private void initSPinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, postTypeArray);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        typeSpinner.setAdapter(adapter);

        typeSpinner.setOnItemSelectedListener(this);
        // Seeds the edit text with the first entry so the type is not empty before any selection
        // callback arrives.
        typeEditText.setText(postTypeArray[0]);
    }

    @SuppressWarnings("deprecation")
    public void onPreviewPostClicked(View view) {
        showPreviewDialog();
    }

    /**
     * Created lazily on the first send and reused after that.
     */
    private ProgressDialog sendPostProgressDialog;

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // With four entries, position 3 is the free-input choice; typing starts from an empty
        // field.
        if (position == (postTypeArray.length - 1)) {
            typeEditText.setVisibility(View.VISIBLE);
            typeEditText.setText("");
        } else {
            typeEditText.setVisibility(View.GONE);
            // The field stays hidden but still holds the chosen type, which startSendPost reads.
            typeEditText.setText(postTypeArray[position]);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    private void createSendPostDialog() {
        sendPostProgressDialog = new ProgressDialog(this);
        sendPostProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The dialog cannot be cancelled, so no second send starts while a request is running.
        sendPostProgressDialog.setCancelable(false);
        sendPostProgressDialog.setMessage(getString(R.string.msg_sending_post));
    }

    @SuppressWarnings("deprecation")
    private void showPreviewDialog() {
        // The preview button anchors the popup; the preview shows the trimmed values as they are
        // now.
        Button previewButton = (Button) findViewById(R.id.previewPostButton);

        String type = typeEditText.getText().toString().trim();
        String title = titleEditText.getText().toString().trim();
        String content = postContentEditText.getText().toString().trim();

        View popupView = getLayoutInflater().inflate(R.layout.post_preview, null);
        TextView appTitleTextView = (TextView) popupView.findViewById(R.id.postTitleTextView);
        TextView appContextTextView = (TextView) popupView.findViewById(R.id.post_item_content);
        TextView appCorpNameTextView = (TextView) popupView.findViewById(R.id.titleTextView);
        TextView appShortCorpNameTextView = (TextView) popupView.findViewById(R.id.postCreaterTextView);
        TextView appCreateTimeTextView = (TextView) popupView.findViewById(R.id.postCreateTimeTextView);
        LinearLayout layout = (LinearLayout) popupView.findViewById(R.id.post_item_linear);

        appTitleTextView.setText(title);

        String corpName = currentCorp.getCorpName();
        String corpShortName = currentCorp.getShortName();
        // The corp name and the type are joined with no separator; the time shown is the current
        // time, formatted.
        appCorpNameTextView.setText(corpName + type);
        appShortCorpNameTextView.setText(corpShortName + getString(R.string.msg_app_qiv_push));
        appCreateTimeTextView.setText(StringUtils.friendlyTime(System.currentTimeMillis()));
        appContextTextView.setText(content);

        // A focusable popup that fills the screen.
        mPopupWindow = new PopupWindow(popupView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

        mPopupWindow.setContentView(popupView);

        mPopupWindow.showAtLocation(previewButton, Gravity.CENTER, 0, 0);
        mPopupWindow.update();

        Button sendPostButton = (Button) popupView.findViewById(R.id.sendPostButton);
        Button cancelSendPostButton = (Button) popupView.findViewById(R.id.cancelSendPostButtton);

        sendPostButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup stays open while sending; it is dismissed before the response
                // finishes the activity.
                startSendPost();
            }
        });

        cancelSendPostButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
    }

    private void startSendPost() {
        // The fields are read again at send time, so edits made after the preview are what gets
        // sent.
        String type = typeEditText.getText().toString().trim();
        String title = titleEditText.getText().toString().trim();
        String content = postContentEditText.getText().toString().trim();

        if (type.length() != 0 && title.length() != 0 && content.length() != 0) {
            if (sendPostProgressDialog == null) {
                createSendPostDialog();
            }

            // Shown before the request starts and dismissed by both response handlers.
            sendPostProgressDialog.show();

            String token = ProviderFactory.getRegProvider().getString("token");

            SendPostRequest request = new SendPostRequest();
            request.setToken(token);
            request.setCorpId(currentCorp.getCorpId());

            SendPostRequest.PostContent postContent = new SendPostRequest.PostContent();
            postContent.setType(type);
            postContent.setTitle(title);
            postContent.setContent(content);

            request.setContent(postContent);

            SendPostHttpRequest httpRequest = new SendPostHttpRequest(null, this);

            httpRequest.startSendPost(request);
        } else {
            // The checks run in the order type, title, content, and a later empty field overwrites
            // the message. For example, an empty title and an empty content show the empty-content
            // message.
            int resourecId = 0;

            if (type.length() == 0) {
                resourecId = R.string.msg_send_post_emtpy_type;
            }

            if (title.length() == 0) {
                resourecId = R.string.msg_send_post_emtpy_title;
            }

            if (content.length() == 0) {
                resourecId = R.string.msg_send_post_emtpy_content;
            }

            Dialogs.textAlert(this, resourecId, null).show();

        }
    }

    @Override
    public void initNeedProcessedHttpTypes() {
        super.initNeedProcessedHttpTypes();
        // Adds type 25 to the base class's set of HTTP event types this activity handles.
        needProcessedHttpTypes.add(25);
    }

    @Override
    public void processHttpSuccess(HttpEvent event) {
        try {
            // Any exception from dismissing the dialog is ignored so the response is still
            // handled.
            sendPostProgressDialog.dismiss();
        } catch (Exception e) {
        }

        HttpResponse response = (HttpResponse) event.object;
        long responseCode = response.getCode();

        // Code 5 shows the version prompt and code 3 logs out; both leave the popup open. Any
        // other code closes the popup first and then finishes the activity.
        if (responseCode == 5) {
            Dialogs.textAlert(this, R.string.msg_too_old_version_prompt, null).show();
        } else if (responseCode == 3) {
            Tools.logout(this);
        }else{
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
            finish();
        }

    }

    @Override
    public void processHttpFailed(HttpEvent event) {
        // On failure the popup stays open, so the user can press send again.
        try {
            sendPostProgressDialog.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * the onclick event of toolbar return
     *
     * @param view
     */
    public void onGoBackClick(View view) {
        finish();
    }

}
