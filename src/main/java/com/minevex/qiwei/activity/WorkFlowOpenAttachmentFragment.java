/*
 * Shows one workflow attachment, picks its icon and MIME type from the file extension, and lets
 * the user open it in another app or send it through a share chooser. newInstance packs the path,
 * display name, checksum and an optional local copy into the fragment arguments, and onCreateView
 * reads them back. For http or https paths, onCreateView also decides which local file the open
 * and send actions use. When that file is missing or its MD5 differs from the checksum, an
 * AttachmentDownloader AsyncTask fetches it into attachmentPath in the background. Tapping the
 * re-download link starts the same task, and results are reported only while setUserVisibleHint
 * has marked the fragment visible.
 */
package com.minevex.qiwei.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.minevex.qiwei.R;
import com.minevex.qiwei.http.models.UploadImageInfo;
import com.minevex.qiwei.utils.StringUtils;
import com.minevex.qiwei.utils.Tools;

import java.io.File;

public class WorkFlowOpenAttachmentFragment extends Fragment {
    public static final String TAG = "WorkFlowOpenAttachmentFragment";
    /**
     * Argument keys shared by newInstance, which writes them, and onCreateView, which reads them
     * back.
     */
    public static final String PREPARE_FILE_PATH = "prepare_flie_path";
    public static final String FILE_NAME = "file_name";
    public static final String CHECKSUM_STR = "checksum_str";
    public static final String FILE_LOCAL_PATH = "file_local_path";
    private ImageView file_icon;
    private Button open_btn;
    private Button sendMainFileButton;
    private Context mContext;
    private TextView file_name;
    private TextView file_reDownload;
    private ProgressDialog progressDialog;
    private ImageFragment.ImageLoadedListener fileLoadedListener;
    private TextView hint;
    private AttachmentDownloader attachmentDownloader;

    /**
     * A null info or a blank name or checksum is stored as an empty string. A blank name later
     * falls back to the last path segment, and a blank checksum turns off the MD5 comparison in
     * needReload.
     */
    public static WorkFlowOpenAttachmentFragment newInstance(String file, String fileLocalPath, UploadImageInfo uploadImageInfo) {
        WorkFlowOpenAttachmentFragment f = new WorkFlowOpenAttachmentFragment();
        Bundle args = new Bundle();
        args.putString(PREPARE_FILE_PATH, file);
        if (uploadImageInfo != null &&  !StringUtils.isEmpty(uploadImageInfo.fileName)) {
            args.putString(FILE_NAME, uploadImageInfo.fileName);
        } else {
            args.putString(FILE_NAME, "");
        }
        if (uploadImageInfo != null &&  uploadImageInfo.checkSum != null && !StringUtils.isEmpty(uploadImageInfo.checkSum.bigCheckSum)) {
            args.putString(CHECKSUM_STR, uploadImageInfo.checkSum.bigCheckSum);
        } else {
            args.putString(CHECKSUM_STR, "");
        }
        args.putString(FILE_LOCAL_PATH, fileLocalPath);
        f.setArguments(args);
        return f;
    }

    private String filepath;
    private String fileName;
    private String fileExtensionName;
    /**
     * Local file that open and send use when filepath is a URL. It starts as the Tools workflow
     * attachment path for the URL's last segment and is replaced by the caller's local path when
     * that copy needs no reload.
     */
    private String attachmentPath;
    /**
     * Set from the extension in onCreateView and reused for both the view intent and the send
     * intent.
     */
    private String mimeType = "";
    private String checksumStr;
    /**
     * Updated only through setUserVisibleHint, so a page that never receives that call shows no
     * download result.
     */
    private boolean isVisible;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        View v = inflater.inflate(R.layout.workflow_open_attachmen, null);
        file_icon = (ImageView) v.findViewById(R.id.file_imgicon);
        open_btn = (Button) v.findViewById(R.id.file_open_btn);
        file_name = (TextView) v.findViewById(R.id.file_name);
        file_reDownload = (TextView) v.findViewById(R.id.file_reload);
        hint = (TextView) v.findViewById(R.id.open_explain_hint);
        sendMainFileButton = (Button) v.findViewById(R.id.sendMainFileButton);
        sendMainFileButton.setClickable(true);
        sendMainFileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSendAsMailClicked(view);
            }
        });

        // The clickable and coloured spans cover the first occurrence of msg_re_download inside
        // this combined text. That string must appear in the combined message for the link to sit
        // on the right words.
        String reloadText = getString(R.string.msg_open_attachment_fail) + "\n" + getString(R.string.msg_attachment_redown);
        int spanColor = Color.rgb(44, 127, 203);
        String reDownloadText = getString(R.string.msg_re_download);
        int loadIndex = reloadText.indexOf(reDownloadText);
        SpannableString reloadSpan = new SpannableString(reloadText);
        reloadSpan.setSpan(reDownloadSpan, loadIndex, reDownloadText.length() + loadIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        reloadSpan.setSpan(new ForegroundColorSpan(spanColor), loadIndex, reDownloadText.length() + loadIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        file_reDownload.setText(reloadSpan);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan, and
        // the re-download link would do nothing.
        file_reDownload.setMovementMethod(LinkMovementMethod.getInstance());
        hint.setText(new String("企微不支持打开此类文件\n使用其他应用打开并预览"));


        Bundle bundle = getArguments();
        if (bundle == null) {
            getActivity().finish();
        }
        filepath = bundle.getString(PREPARE_FILE_PATH);
        fileName = bundle.getString(FILE_NAME);
        checksumStr = bundle.getString(CHECKSUM_STR);
        String localPath = bundle.getString(FILE_LOCAL_PATH);
        String short_filename = fileName;
        if (TextUtils.isEmpty(short_filename)) {
            fileName = filepath.substring(filepath.lastIndexOf("/") + 1);
            short_filename = fileName;
        }
        file_name.setText(short_filename);

        // The extension is the lowercased text after the last dot, so "Report.PDF" gives "pdf". A
        // path with no dot yields the whole lowercased path, which lands in the generic branch.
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
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // URLs open the downloaded copy at attachmentPath, while local paths are
                    // opened directly.
                    Uri uri = Uri.fromFile(new File(filepath.startsWith("http://") || filepath.startsWith("https://") ? attachmentPath : filepath));
                    intent.setDataAndType(uri, mimeType);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(
                            mContext);
                    dialog.setTitle(R.string.title_alert);
                    dialog.setMessage(R.string.open_attachment_warn);
                    dialog.setPositiveButton(
                            getString(R.string.msg_ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });
                    dialog.create().show();
                }
            }
        });


        // Computed for every path, but read only in the URL branches below and in the open and
        // send handlers.
        int index = filepath.lastIndexOf("/");
        attachmentPath = Tools.getWorkflowAttachmentFilePath(filepath
                .substring(index + 1));
        if (filepath.startsWith("http://") || filepath.startsWith("https://")) {
            file_reDownload.setVisibility(View.VISIBLE);
            // When the caller passes a local path, that file's state decides whether to download
            // into attachmentPath; otherwise the local copy is the one opened and sent.
            if(!StringUtils.isEmpty(localPath)) {
                File attachmentFile = new File(localPath);
                // When the caller's copy is stale, the download writes to attachmentPath rather
                // than localPath, so open and send then use the fresh file.
                if (needReload(attachmentFile) && attachmentPath != null) {
                    AttachmentDownloader attachmentDownlaoder = new AttachmentDownloader();
                    attachmentDownlaoder.execute();
                } else {
                    // The caller's copy exists and matches the checksum, or there is no checksum
                    // to compare, so it is used as is.
                    attachmentPath = localPath;
                }
            } else  if (attachmentPath != null) {
                File attachmentFile = new File(attachmentPath);
                if (needReload(attachmentFile)) {
                    AttachmentDownloader attachmentDownlaoder = new AttachmentDownloader();
                    attachmentDownlaoder.execute();
                }
            }
        } else {
            // Local files are never downloaded, so the re-download link is hidden while keeping
            // its layout space.
            file_reDownload.setVisibility(View.INVISIBLE);
        }

        return v;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
    }

    /**
     * 需要重新下载返回true
     */
    private boolean needReload(File attachmentFile) {
        // A missing file always needs a reload. An existing file is reloaded only when both the
        // expected checksum and its computed MD5 are non-empty and differ; if either is empty, the
        // file is kept.
        boolean result = false;
        if (attachmentFile != null && attachmentFile.exists()) {
            if (!StringUtils.isEmpty(checksumStr)) {
                String currentFileMD5 = Tools.getFileMD5(attachmentFile);
                if (!StringUtils.isEmpty(currentFileMD5) && !checksumStr.equals(currentFileMD5)) {
                    result = true;
                }
            }
        } else {
            result = true;
        }

        return result;
    }

    /**
     * Built as a field initializer, so it already exists when onCreateView attaches it to the
     * reload text.
     */
    private ClickableSpan reDownloadSpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            startDownLoadFile();
        }
    };

    private void startDownLoadFile() {
        // Only this manual path shows a progress dialog; downloads started from onCreateView or
        // the send button run without one.
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(true);
        progressDialog.setMessage("正在下载文件...");
        progressDialog.show();
        // Only the task kept in this field can be cancelled. Downloads started elsewhere are not
        // stored here and may still run alongside it.
        if (attachmentDownloader != null) attachmentDownloader.cancel(true);
        attachmentDownloader = new AttachmentDownloader();
        attachmentDownloader.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog still showing when the fragment is destroyed mid-download.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Downloads filepath into attachmentPath and reads both fields when it runs. It reports
     * success or failure on the UI thread.
     */
    private class AttachmentDownloader extends AsyncTask<Object, Object, Boolean> {
        @Override
        protected Boolean doInBackground(Object... params) {
            // Runs off the main thread; the Boolean from Tools is the only signal of success.
            return Tools.getImageFromUrl(filepath, attachmentPath);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                // The dialog exists only for manual downloads, so a null or hidden dialog is
                // skipped.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // An invisible page dismisses the dialog but shows neither the failure alert nor
                // the success toast.
                if (isVisible) {
                    if (!result) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(
                                mContext);
                        dialog.setTitle(getString(R.string.title_alert));
                        dialog.setMessage("下载文件失败，请稍后再试！");
                        dialog.create().show();
                    } else {
                        Toast.makeText(mContext, "文件下载成功", Toast.LENGTH_LONG).show();
                    }
                }
            } catch (Exception e) {
                Log.e("AttachmentFragment", " down file exception");
            }
        }
    }

    /**
     * Local paths are sent as they are. URL attachments are sent from attachmentPath, but only
     * once that file exists.
     */
    public void onSendAsMailClicked(View view) {
        String sendFilePath = filepath;
        if (filepath.startsWith("http://") || filepath.startsWith("https://")) {
            sendFilePath = attachmentPath;
            File downloadedAttachmentFile = new File(attachmentPath);
            // When the download is not finished, a toast is shown and a download is started; the
            // user must tap send again afterwards.
            if (!downloadedAttachmentFile.exists()) {
                Toast.makeText(mContext, "请等待附件下载完毕", Toast.LENGTH_SHORT).show();
                AttachmentDownloader attachmentDownlaoder = new AttachmentDownloader();
                attachmentDownlaoder.execute();
                return;
            }
        }
        Intent email = new Intent(Intent.ACTION_SEND);
        email.setType(mimeType);
        email.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(sendFilePath)));
        startActivity(Intent.createChooser(email, "请选择邮件发送软件"));
    }

    /**
     * Only stores the listener; nothing in this class calls it.
     */
    public void setImageLoadedListener(ImageFragment.ImageLoadedListener listener) {
        fileLoadedListener = listener;
    }
}
