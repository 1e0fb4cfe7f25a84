/*
 * Shows the first file waiting in the static Tools.mShareImages, with an icon chosen by extension,
 * its name and its size, and offers three destinations: chat, circle and work flow. Each choice
 * starts a child screen for result under its own request code. onActivityResult then handles the
 * reply: for chat it caches any shared text for the picked session and opens ChatActivity with the
 * shared images, then clears the shared state and finishes. Back and toolbar navigation also clear
 * it.
 */
package com.minevex.qiwei.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.database.ContentCacheAO;
import com.minevex.qiwei.database.cache.ContentCached;
import com.minevex.qiwei.database.message.Session;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.RoundedLogoView;

import java.io.File;

public class ShareToActivity extends BaseActivity {
    Toolbar toolBar;
    TextView titleTextView;
    @Bind(R.id.fileImageView)
    RoundedLogoView fileImageView;
    @Bind(R.id.fileNameTextView)
    TextView fileNameTextView;
    @Bind(R.id.fileSizeTextView)
    TextView fileSizeTextView;
    @Bind(R.id.caseLayout)
    LinearLayout caseLayout;
    @Bind(R.id.toChatTextView)
    TextView toChatTextView;
    @Bind(R.id.toCircleTextView)
    TextView toCircleTextView;
    @Bind(R.id.toWorkFlowTextView)
    TextView toWorkFlowTextView;

    /**
     * Request codes tell onActivityResult which child returned; RC_SHARE_TO_CHAT is used both for
     * picking a contact and for the later ChatActivity launch.
     */
    public static final int RC_SHARE_TO_CHAT = 10001;
    public static final int RC_SHARE_TO_CIRCLE = 10002;
    public static final int RC_SHARE_TO_WORK_FLOW = 10003;

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_to);
        // Binding must come after setContentView, because the generated binder looks the views up
        // in the inflated layout.
        ButterKnife.bind(this);

        mContext = this;

        initToolbar();

        // Only the first shared path is shown. The name is whatever follows the last slash and the
        // extension whatever follows the last dot, compared case-sensitively. For example,
        // '/sdcard/docs/report.v2.pdf' gives the name 'report.v2.pdf' and the extension 'pdf', so
        // the PDF icon; 'REPORT.PDF' falls through to the generic file icon.
        if(Tools.mShareImages != null){
            String filePath = Tools.mShareImages[0];
            String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
            String extName = fileName.substring(fileName.lastIndexOf(".")+1);
            int resId = 0;
            if(extName.equals("doc") || extName.equals("docx")){
                resId = R.drawable.word2x;
            }else if(extName.equals("pdf") ){
                resId = R.drawable.pdf2x;
            }else if(extName.equals("ppt") || extName.equals("pptx")){
                resId = R.drawable.ppt2x;
            }else if(extName.equals("xls") || extName.equals("xlsx")){
                resId = R.drawable.execl2x;
            }else{
                resId = R.drawable.file2x;
            }
            if(resId > 0){
                fileImageView.setLogoRoundedViewImageByResId(resId);
            }

            fileNameTextView.setText(fileName);
            File file = new File(filePath);
            // File.length() returns 0 for a path that does not exist, and the size reaches the
            // formatter as a decimal string.
            long length =  file.length();
            fileSizeTextView.setText(Tools.getFileFormatSize("" + length));
        }
    }

    private void initToolbar() {
        toolBar = (Toolbar) findViewById(R.id.toolBar);
        titleTextView = (TextView) toolBar.findViewById(R.id.titleTextView);
        titleTextView.setText(R.string.msg_share_to_qiv);

        setSupportActionBar(toolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tools.clearShareInfo();
                onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @OnClick(R.id.toChatTextView)
    public void shareToChat(View view){
        Intent intent = new Intent();
        intent.setClass(this, StaffSearchActivity.class);
        Bundle bundle = new Bundle();
        // The search screen opens in forward mode; its OK result must carry the chosen Session
        // under SELECT_SESSION_EXTRA, which onActivityResult reads.
        bundle.putInt(StaffSearchActivity.SEARCH_TYPE, StaffSearchActivity.STAFF_SEARCH_FORWARD);
        intent.putExtras(bundle);
        startActivityForResult(intent, RC_SHARE_TO_CHAT);
    }

    @OnClick(R.id.toCircleTextView)
    public void shareToCircle(View view){
        Intent intent = new Intent();
        intent.setClass(this, CreateMutlimediaCircleActivity.class);
        startActivityForResult(intent, RC_SHARE_TO_CIRCLE);
    }

    @OnClick(R.id.toWorkFlowTextView)
    public void shareToWorkFlow(View view){
        Intent intent = new Intent();
        intent.setClass(mContext, WorkFlowTypeListActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        startActivityForResult(intent, RC_SHARE_TO_WORK_FLOW);
    }

    @Override
    public void onBackPressed() {
        // Leaving with back discards the pending share, so nothing shared is left behind in Tools.
        Tools.clearShareInfo();
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A contact picked in the search screen comes back as RESULT_OK; any other result code
        // only clears the shared state.
        if(requestCode == RC_SHARE_TO_CHAT){
            if(resultCode == RESULT_OK){
                ContentCacheAO ca = new ContentCacheAO(ProviderFactory.getConn());

                Session selectedSession = data.getParcelableExtra(StaffSearchActivity.SELECT_SESSION_EXTRA);
                // Shared text is kept only when non-empty, stored in the content cache under the
                // chosen session's id with the chat type.
                if(!TextUtils.isEmpty(Tools.mShareString)) {
                    ContentCached cc = new ContentCached();

                    cc.id = selectedSession.getSid();
                    cc.content = Tools.mShareString;
                    cc.type = ContentCached.CONTENT_CACHED_TYPE_CHAT;
                    ca.saveContentCache(cc);
                }

                try{
                    Intent intent = new Intent();
                    intent.setClass(this, ChatActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable(ChatActivity.SESSION_EXTRA, selectedSession);
                    // The images are read before clearShareInfo runs further down, and only a
                    // non-empty array is passed on.
                    String[] images = Tools.mShareImages;
                    if( images != null && images.length > 0) {
                        bundle.putStringArray(ChatActivity.SHARED_IMAGES_EXTRA, images);
                    }
                    intent.putExtras(bundle);
                    startActivityForResult(intent, RC_SHARE_TO_CHAT);
                    Tools.clearShareInfo();
                }catch(Exception e){

                }
            }else{
                Tools.clearShareInfo();
            }
        }
        // Circle and work flow results are not inspected; whatever the result code, the shared
        // state is cleared.
        if(requestCode == RC_SHARE_TO_CIRCLE || requestCode == RC_SHARE_TO_WORK_FLOW){
            Tools.clearShareInfo();
        }
        super.onActivityResult(requestCode, resultCode, data);
        // The screen finishes after every result, including right after ChatActivity has been
        // launched, so this screen does not stay beneath the chat.
        finish();
    }
}
