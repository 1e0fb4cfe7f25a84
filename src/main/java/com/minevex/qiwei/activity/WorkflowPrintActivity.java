/*
 * Prints one workflow by scanning a print QR code and sending it with the workflow id to the
 * server. The button handler opens the scanner for request code 2. onActivityResult accepts only
 * codes containing /login/ or /innerprint/ past the first character, shows a blocking progress
 * dialog and posts the print request. The result arrives as HTTP event 29, which either closes the
 * screen on code 0 or shows an error in red.
 */
package com.minevex.qiwei.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.R;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.models.WorkFlowPrintRequest;
import com.minevex.qiwei.http.requests.WorkFlowPrintHttpRequest;
import com.minevex.qiwei.notification.HttpEvent;
import com.minevex.qiwei.utils.Dialogs;
import com.dtr.zxing.activity.CaptureActivity;

public class WorkflowPrintActivity extends BaseActivity {

    /**
     * Extra key for the workflow id to print; without it the id stays 0.
     */
    public final static String EXTRA_PRINT_WORKFLOW_ID = "extra_workflow_id";

    private long needPrintWorkflowId;
    private TextView workflowPrintTextView;
    private Toolbar toolbar;
    private TextView titleTextView;
    /**
     * Null until the first accepted scan, and replaced by a new dialog on each scan.
     */
    private ProgressDialog printingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.workflow_print);
        keepEventBusType = KEEP_EVENT_BUS_TYPE_ALWAYS;
        initToolbar();
        workflowPrintTextView = (TextView) findViewById(R.id.workflowPrintTextView);
        Bundle data = this.getIntent().getExtras();
        if (data != null) {
            needPrintWorkflowId = data.getLong(WorkflowPrintActivity.EXTRA_PRINT_WORKFLOW_ID, 0);
        }
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleTextView = (TextView) toolbar.findViewById(R.id.chatTitleTextView);
        titleTextView.setText("工单打印");
        toolbar.findViewById(R.id.chatLatestUseTime).setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WorkflowPrintActivity.this.finish();
            }
        });
    }


    private void createPrintingDialog() {
        printingDialog = new ProgressDialog(this);
        printingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so the user waits until a success or failure event dismisses it.
        printingDialog.setCancelable(false);
        printingDialog.setMessage(getString(R.string.msg_workflow_printing));
    }

    @Override
    public void initNeedProcessedHttpTypes() {
        super.initNeedProcessedHttpTypes();
        needProcessedHttpTypes.add(29);
    }

    @Override
    public void processHttpSuccess(HttpEvent event) {
        // printingDialog is null until a scan starts a print, so the catch absorbs the failure if
        // an event arrives earlier.
        try {
            printingDialog.dismiss();
        } catch (Exception e) {

        }
        HttpResponse response = (HttpResponse) event.object;
        long code = response.getCode();
        if (event.httpEventType == 29) {
            if (code == 0) {
                finish();
            } else {
                // Codes 1201, 1202, 1006 and 1007 each replace the text; any other nonzero code
                // only turns the existing text red.
                workflowPrintTextView.setTextColor(Color.RED);
                if (code == 1201) {
                    workflowPrintTextView.setText(R.string.msg_workflow_print_not_open_web);
                }
                if (code == 1202) {
                    workflowPrintTextView.setText(R.string.msg_workflow_print_time_out);
                }
                if(code == 1006){
                    workflowPrintTextView.setText("条码已被他人使用");
                }
                if(code == 1007){
                    workflowPrintTextView.setText("二维码已失效");
                }

            }
        }
    }

    @Override
    public void processHttpFailed(HttpEvent event) {
        try {
            printingDialog.dismiss();
        } catch (Exception e) {

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 matches the one scan uses; a cancelled scan or missing data does nothing.
        if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
            String qrCode = data.getExtras().getString(MainActivity.SCAN_CODE_RESULT_EXTRA);
            // indexOf must be greater than 0, so the marker may not start the string. A code like
            // x/innerprint/1 passes, while one beginning with /login/ gives 0 and is rejected.
            if (qrCode.indexOf("/login/") > 0 || qrCode.indexOf("/innerprint/") > 0) {
                createPrintingDialog();
                printingDialog.show();
                WorkFlowPrintRequest request = new WorkFlowPrintRequest();
                String token = ProviderFactory.getRegProvider().getString("token");
                request.setToken(token);
                request.setId(needPrintWorkflowId);
                request.setQrCode(qrCode);
                request.setType(2);
                WorkFlowPrintHttpRequest httpRequest = new WorkFlowPrintHttpRequest(null, this);
                httpRequest.startPrint(request, QiWei.BaseUrl + QiWei.WorkflowNewPrintUrl);
            } else {
                Dialogs.textAlert(this, "扫描到非企微打印二维码,打印终止", null).show();
            }
        }
    }

    public void onPrintWorkflowClickedNew(View view) {
       scan();
    }

    private void scan() {
        Intent intent = new Intent();
        intent.setClass(this, CaptureActivity.class);
        intent.putExtra("from", "WorkflowPrintActivity");
        startActivityForResult(intent, 2);
    }


    public void onCancelWOrkflowClicked(View view) {
        finish();
    }

    public void onGoBackClick(View view) {
        finish();
    }
}
