/*
 * Runs a full-screen capture screen that hands each shot to a preview screen and returns the kept
 * photo's path to its caller. onCreate sizes the CameraView to the screen's aspect, the camera
 * resumes whenever the window gains focus, and the capture button shows a spinner and starts
 * takePicture. CameraView reports back through onTakePicture, which opens PhotoPreviewActivity for
 * a result. onActivityResult then deletes the file on cancel, or on OK announces it to the media
 * scanner and finishes with its path in the "data" extra. Back, close and a failed camera start
 * all finish with RESULT_CANCELED.
 */
package com.minevex.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import java.io.File;

public class CameraActivity extends Activity implements CameraView.OnCameraSelectListener, View.OnClickListener {
    public static final int RC_PREVIEW = 1000;
    private CameraView cameraView;
    private RelativeLayout rlTop;
    private ImageButton ib_camera_change, ib_camera_flash, ib_camera_close, ibTakePicture;
    private ProgressDialog progressDialog;

    /**
     * Set by onTakePicture and read after the preview returns, either to delete the file or to
     * return its path.
     */
    private String capturedFilePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            double mScreenWidth = displayMetrics.widthPixels;
            int mScreenHeight = displayMetrics.heightPixels;
            int navigationBarHeight = getNavigationBarHeight();

            // The navigation bar height is added back because heightPixels may exclude it. A
            // 1080-wide screen with 1794 + 126 = 1920 gives 1.78, within 0.1 of 16/9, so ratio
            // becomes 169; 1080 by 1440 gives 1.33 and keeps 43.
            double totalHeight = (mScreenHeight + navigationBarHeight) * 1.0;
            int ratio = 43;

            if (Math.abs((totalHeight / mScreenWidth) - (16.0 / 9.0)) < 0.1) {
                ratio = 169;
            }

            Log.d("CameraActivity", "screenWidth :" + mScreenWidth + " screenHeight: " + mScreenHeight + " total height: " + totalHeight);
            cameraView = new CameraView(this);
            cameraView.setOnCameraSelectListener(this);
            cameraView.setFocusView((FocusView) findViewById(R.id.sf_focus));
            cameraView.setCameraView((SurfaceView) findViewById(R.id.sf_camera), ratio);
            // 设置图片质量
            cameraView.setPicQuality(80);
        } catch (Exception e) {
            e.printStackTrace();
        }

        initViews();
    }

    private void initViews() {
        rlTop = (RelativeLayout) findViewById(R.id.rl_top);
        ib_camera_change = (ImageButton) findViewById(R.id.ib_camera_change);
        ib_camera_flash = (ImageButton) findViewById(R.id.ib_camera_flash);
        ib_camera_close = (ImageButton) findViewById(R.id.ib_camera_close);
        ibTakePicture = (ImageButton) findViewById(R.id.ib_camera_take_picture);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Relies on initViews having run in onCreate; setting the same listener again on every
        // start changes nothing.
        ib_camera_change.setOnClickListener(this);
        ib_camera_flash.setOnClickListener(this);
        ib_camera_close.setOnClickListener(this);
        ibTakePicture.setOnClickListener(this);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus)
            try {
                // The camera is opened here rather than in onResume, so it restarts each time
                // focus returns, such as after the preview screen closes. By then rlTop has been
                // laid out, so getHeight is no longer 0.
                cameraView.onResume();
                cameraView.setTopDistance(rlTop.getHeight());
            } catch (Exception e) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle("提示").setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage("相机不可用（可能相机整备其他程序使用，或设备没有相机），重启程序可能解决此问题")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // Pressing OK ends the screen as cancelled, so the caller gets no
                                // path.
                                setResult(RESULT_CANCELED);
                                finish();
                            }
                        });
                dialog.create().show();
            }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (cameraView != null) {
            cameraView.onPause();
        }
    }

    private void createProgressDialog() {
        this.progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("正在处理...");
    }

    @Override
    public void onClick(View v) {
        // The ids are distinct, so at most one of these independent checks matches a click.
        if (v.getId() == R.id.ib_camera_change) {
            cameraView.changeCamera();
        }

        if (v.getId() == R.id.ib_camera_flash) {
            cameraView.changeFlash();
        }

        if (v.getId() == R.id.ib_camera_take_picture) {
            // The non-cancelable spinner is shown before capture starts; onTakePicture dismisses
            // it when the capture finishes.
            createProgressDialog();
            progressDialog.show();
            cameraView.takePicture(false);
        }

        if (v.getId() == R.id.ib_camera_close && cameraView != null) {
            cameraView.onPause();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onShake(int where) {
    }

    @Override
    public void onTakePicture(final boolean success, String filePath) {
        capturedFilePath = filePath;
        // runOnUiThread lets this callback arrive on any thread, since the dialog and
        // startActivityForResult must be handled on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                    }
                    Intent intent = new Intent(CameraActivity.this, PhotoPreviewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString(PhotoPreviewActivity.CAPTURED_FILE_PATH, capturedFilePath);
                    intent.putExtras(bundle);
                    // The answer comes back in onActivityResult, which acts on the result code
                    // without checking RC_PREVIEW.
                    startActivityForResult(intent, RC_PREVIEW);
                } else {
                    // On failure only the spinner is removed, and the user stays on the camera to
                    // try again.
                    progressDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onChangeFlashMode(int mode) {
        // 0: 关闭, 1: 开启, 2: 自动
        switch (mode) {
            // Any other mode leaves the flash button's background unchanged.
            case 2:
                this.ib_camera_flash.setBackgroundResource(R.drawable.camera_flash_auto);
                break;
            case 0:
                this.ib_camera_flash.setBackgroundResource(R.drawable.camera_flash_off);
                break;
            case 1:
                this.ib_camera_flash.setBackgroundResource(R.drawable.camera_flash_on);
                break;

        }
    }

    @Override
    public void onChangeCameraPosition(int camera_position) {
    }

    private int getNavigationBarHeight() {
        return getPixelSizeByName("navigation_bar_height");
    }

    @SuppressWarnings("unused")
    private int getStatusBarHeight() {
        return getPixelSizeByName("status_bar_height");
    }

    private int getPixelSizeByName(String resName) {
        int result = 0;
        Resources resources = getResources();
        int resourceId = resources.getIdentifier(resName, "dimen", "android");
        // getIdentifier returns 0 when the system has no such dimen, so the height then counts as
        // 0.
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        if (cameraView != null) {
            cameraView.onPause();
        }
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_CANCELED) {
            // Cancelled covers both retake and back in the preview, so the rejected shot is
            // deleted and the camera resumes when focus returns.
            File file = new File(capturedFilePath);
            file.delete();
        }

        if (resultCode == RESULT_OK) {

            // The media scanner broadcast makes the saved file visible to gallery apps. The
            // launching intent is then reused as the result, carrying the path under "data".
            Uri uri = Uri.parse("file://" + capturedFilePath);
            Intent updateIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
            this.sendBroadcast(updateIntent);

            cameraView.onPause();
            Intent intent = getIntent();
            Bundle bundle = new Bundle();
            bundle.putString("data", capturedFilePath);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
