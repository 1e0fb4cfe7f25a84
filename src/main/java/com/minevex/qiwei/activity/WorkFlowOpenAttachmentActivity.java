/*
 * Shows one workflow attachment, given by a remote path and an optional display name in the
 * launching intent, and lets the user open it in another app or send it by mail. onCreate picks
 * the display name, a MIME type and an icon from the path's extension, and the local cache path,
 * then starts an AttachmentDownloader if the local file is missing. The open button, the mail
 * handler and the clickable re-download text all share the attachmentPath, mimeType and
 * attachmentDownloader fields. onDestroy cancels any running download and dismisses the progress
 * dialog.
 */
package com.minevex.qiwei.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.minevex.qiwei.R;
import com.minevex.qiwei.utils.Tools;

import java.io.File;

public class WorkFlowOpenAttachmentActivity extends BaseActivity {
    /**
     * Intent extra keys: the path extra is read and used without a null check, while an empty or
     * absent name falls back to the path's last segment.
     */
    public static final String PREPARE_FILE_PATH = "prepare_flie_path";
    public static final String FILE_NAME = "file_name";
    /**
     * attachmentPath is the local copy that both open and send act on, and mimeType is set once in
     * onCreate from the extension.
     */
    private String attachmentPath, mimeType = "";
    private Button open_btn;
    private ImageView file_icon;
    private String fileName, filepath;
    private TextView file_name, file_reDownload, hint;
    private String fileExtensionName;
    private ProgressDialog progressDialog;
    /**
     * Holds the latest download task; it stays null when the file was already cached and no
     * re-download was requested.
     */
    private AttachmentDownloader attachmentDownloader;
    public static final String TAG = "WorkFlowOpenAttachmentActivity";
    private TextView titleTextView;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.workflow_open_attachmen);
        Tools.addActivity(this);
        initToolbar();
        file_icon = (ImageView) findViewById(R.id.file_imgicon);
        open_btn = (Button) findViewById(R.id.file_open_btn);
        file_name = (TextView) findViewById(R.id.file_name);
        file_reDownload = (TextView) findViewById(R.id.file_reload);
        // The re-download phrase must occur inside this combined message, because its index is
        // used unchecked as the start of both spans.
        String reloadText=getString(R.string.msg_open_attachment_fail) + "\n" + getString(R.string.msg_attachment_redown);
        int color= Color.rgb(44, 127, 203);
        String reDownloadText=getString(R.string.msg_re_download);
        int pos = reloadText.indexOf(reDownloadText);
        SpannableString ss = new SpannableString(reloadText);
        ss.setSpan(reDownloadSpan, pos, pos+reDownloadText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(color), pos, pos+reDownloadText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        file_reDownload.setText(ss);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        file_reDownload.setMovementMethod(LinkMovementMethod.getInstance());

        hint = (TextView) findViewById(R.id.open_explain_hint);
        hint.setText(new String("企微不支持打开此类文件\n使用其他应用打开并预览"));
        Bundle bundle = getIntent().getExtras();
        filepath = bundle.getString(PREPARE_FILE_PATH);
        fileName = bundle.getString(FILE_NAME);
        String short_filename = fileName;
        // With no name extra, the name is the last path segment, e.g. "/files/a/report.pdf" gives
        // "report.pdf".
        if (TextUtils.isEmpty(short_filename)) {
            fileName =filepath.substring(filepath.lastIndexOf("/") + 1);
            short_filename = fileName;

        }
        file_name.setText(short_filename);

        fileExtensionName = filepath.substring(filepath.lastIndexOf(".") + 1).toLowerCase();
        if (fileExtensionName.equals("doc") || fileExtensionName.equals("docx")) {
            mimeType = "application/msword";
            file_icon.setImageResource(R.drawable.word2x);
        } else if (fileExtensionName.equals("pdf")) {
            mimeType = "application/pdf";
            file_icon.setImageResource(R.drawable.pdf2x);
        } else if (fileExtensionName.equals("ppt") || fileExtensionName.equals("pptx")) {
            mimeType = "application/vnd.ms-powerpoint";
            file_icon.setImageResource(R.drawable.ppt2x);
        } else if (fileExtensionName.equals("xls") || fileExtensionName.equals("xlsx")) {
            mimeType = "application/vnd.ms-excel";
            file_icon.setImageResource(R.drawable.execl2x);
        } else {
            mimeType = "*/*";
            file_icon.setImageResource(R.drawable.file2x);
        }
        open_btn.setClickable(true);
        open_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // The exists check alone is not enough while a task is still running, so open
                    // is also refused until the task reaches FINISHED.
                    if (!new File(attachmentPath).exists() || (attachmentDownloader != null
                            && attachmentDownloader.getStatus() != AsyncTask.Status.FINISHED)) {
                        Toast.makeText(WorkFlowOpenAttachmentActivity.this, "请等待附件下载完毕", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri uri = Uri.fromFile(new File(attachmentPath));
                    intent.setDataAndType(uri, mimeType);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(WorkFlowOpenAttachmentActivity.this);
                    builder.setTitle(R.string.title_alert);
                    builder.setMessage(R.string.open_attachment_warn);
                    builder.setPositiveButton(getString(R.string.msg_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    builder.create().show();
                }
            }
        });

        // The local copy is named after the last path segment of the remote path. It is downloaded
        // automatically only when that file is missing, with no progress dialog. This task is
        // stored in attachmentDownloader, so startDownLoadFile and onDestroy can cancel it.
        int index = filepath.lastIndexOf("/");
        // The lookup can return null, in which case no automatic download starts and the buttons
        // later build a File from that null path.
        attachmentPath = Tools.getWorkflowAttachmentFilePath(filepath.substring(index + 1));
        if (attachmentPath != null) {
            File attachmentFile = new File(attachmentPath);
            if (attachmentFile != null) {
                if (!attachmentFile.exists()) {
                    attachmentDownloader = new AttachmentDownloader();
                    attachmentDownloader.execute();
                }
            }
        }

    }
    /**
     * Replaces the default title with the custom title view and hides its timestamp view; both the
     * up arrow and navigation click just finish the activity.
     */
    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleTextView = (TextView) toolbar.findViewById(R.id.chatTitleTextView);
        titleTextView.setText("文件预览");
        toolbar.findViewById(R.id.chatLatestUseTime).setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Initialised as a field, so it already exists when onCreate attaches it to the message text.
     */
    private ClickableSpan reDownloadSpan = new ClickableSpan() {

        @Override
        public void onClick(View widget) {
            startDownLoadFile();
        }

    };

    /**
     * Shows a cancelable spinner, then cancels any earlier task before starting a new one, so only
     * the latest task writes attachmentPath; the new task's onPostExecute dismisses the shared
     * dialog.
     */
    private void startDownLoadFile() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(true);
        progressDialog.setMessage("正在下载文件...");
        progressDialog.show();
        if (attachmentDownloader != null) {
            attachmentDownloader.cancel(true);
        }
        attachmentDownloader = new AttachmentDownloader();
        attachmentDownloader.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops the task from posting dialogs to a destroyed activity; under
        // AsyncTask rules a cancelled task gets onCancelled instead of onPostExecute.
        if (attachmentDownloader != null) {
            attachmentDownloader.cancel(true);
        }
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * doInBackground runs off the UI thread and copies filepath to attachmentPath through
     * Tools.getImageFromUrl; onPostExecute runs on the UI thread and reports the Boolean outcome.
     */
    private class AttachmentDownloader extends AsyncTask<Object, Object, Boolean> {
        @Override
        protected Boolean doInBackground(Object... params) {
            Boolean downloadSuccess = Tools.getImageFromUrl(filepath, attachmentPath);
            return downloadSuccess;
        }

        /**
         * 处理返回结果
         */
        @Override
        protected void onPostExecute(Boolean result) {
            try {
                // The dialog exists only for user-requested downloads; the automatic one in
                // onCreate never creates it.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // A true result shows nothing; the user then taps the open button, which re-checks
                // the file and task state.
                if (!result) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(WorkFlowOpenAttachmentActivity.this);
                    builder.setTitle(getString(R.string.title_alert));
                    builder.setMessage("下载文件失败，请稍后再试！");
                    builder.create().show();
                    return;
                }
            } catch (Exception e) {
                Log.e("ImageFragment", " draw watermask exception");
            }
        }

    }

    /**
     * Its public View signature fits a layout onClick handler; unlike the open button it only
     * checks that the file exists, not whether a download is still running.
     */
    public void onSendAsMailClicked(View view) {
        File attachmentFile = new File(attachmentPath);
        if (!attachmentFile.exists()) {
            Toast.makeText(this, "请等待附件下载完毕", Toast.LENGTH_SHORT).show();
        } else {
            // Sends the local copy as an EXTRA_STREAM file Uri with the same MIME type and lets
            // the user choose the sending app.
            final Intent email = new Intent(android.content.Intent.ACTION_SEND);
            email.setType(mimeType);
            Uri uri = Uri.fromFile(new File(attachmentPath));
            email.putExtra(Intent.EXTRA_STREAM, uri);
            WorkFlowOpenAttachmentActivity.this.startActivity(Intent.createChooser(email, "请选择邮件发送软件"));
        }

    }

    /**
     * Closes the screen without cancelling anything itself; onDestroy handles the running task.
     */
    public void onGoBackClick(View view) {
        finish();
    }
}
