/*
 * Shows the photo at the path passed under CAPTURED_FILE_PATH in a zoomable view. It answers the
 * caller with RESULT_OK for use, or RESULT_CANCELED for retake or back. No data is returned, so
 * the caller keeps its own copy of the path.
 */
package com.minevex.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

public class PhotoPreviewActivity extends Activity {
    public static final String CAPTURED_FILE_PATH = "CAPTURED_FILE_PATH";

    private SubsamplingScaleImageView photoView;
    private String filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_preview);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            // Finishing without setResult yields RESULT_CANCELED, which CameraActivity treats as a
            // rejected shot.
            finish();
        } else {
            filePath = bundle.getString(CAPTURED_FILE_PATH);

            photoView = (SubsamplingScaleImageView) findViewById(R.id.photo);
            // Reads the EXIF orientation tag so that photos saved rotated by the camera display
            // upright.
            photoView.setOrientation(SubsamplingScaleImageView.ORIENTATION_USE_EXIF);
            photoView.setImage(ImageSource.uri(filePath));

            TextView reCaptureTextView = (TextView) findViewById(R.id.reCapture);
            TextView usePhotoTextView = (TextView) findViewById(R.id.useThePhoto);

            reCaptureTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });

            usePhotoTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the result code is sent; CameraActivity decides what happens to the
                    // file next.
                    setResult(RESULT_OK);
                    finish();
                }
            });

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
