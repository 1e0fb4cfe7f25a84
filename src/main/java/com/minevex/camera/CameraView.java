/*
 * Runs one android.hardware.Camera at a time behind a SurfaceView. setCameraView registers this
 * object as the surface callback and touch listener. onResume opens the camera facing
 * cameraPosition and sets its rotation, sizes, focus and flash. The preview starts only when the
 * camera is open and the surface exists, whichever comes second. onPause releases the camera, and
 * changeCamera flips cameraPosition and then reopens through onPause and onResume. takePicture
 * hands the JPEG to jpegCallback, which saves it and reports to the listener, while a tap focuses
 * on the touched area and reports the result to the FocusView. The takingPicture flag blocks a
 * second shot and tap focus until the shot returns or onPause clears it.
 */
package com.minevex.camera;

import android.app.Activity;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Drives android.hardware.Camera for CameraActivity: preview on the SurfaceView, tap to focus,
 * front/back switch, flash off/on/auto and taking the picture, which is saved as a JPEG in the
 * gallery folder and handed to the listener.
 */
public class CameraView implements SurfaceHolder.Callback, View.OnTouchListener {

    /**
     * Callbacks for the camera screen; every call to them in this class is skipped when no
     * listener is set.
     */
    public interface OnCameraSelectListener {
        void onShake(int where);

        void onTakePicture(boolean success, String filePath);

        /**
         * 0: off, 1: on, 2: auto.
         */
        void onChangeFlashMode(int mode);

        void onChangeCameraPosition(int camera_position);
    }

    /**
     * Indexed by flashMode, so the order matches the 0/1/2 codes passed to onChangeFlashMode.
     */
    private static final String[] FLASH_MODES = {Camera.Parameters.FLASH_MODE_OFF,
            Camera.Parameters.FLASH_MODE_ON, Camera.Parameters.FLASH_MODE_AUTO};

    private Activity activity;

    private OnCameraSelectListener listener;

    private FocusView focusView;

    private SurfaceView surfaceView;

    /**
     * True between surfaceCreated and surfaceDestroyed. startPreview waits for it, so a camera
     * opened before the surface exists gets its preview from surfaceCreated.
     */
    private boolean surfaceReady;

    /**
     * Wanted width-to-height of pictures and preview: 169 for 16:9, otherwise 4:3.
     */
    private int ratio = 43;

    /**
     * Like ratio, this is read only in openCamera, so a change takes effect the next time the
     * camera is opened.
     */
    private int picQuality = 100;

    private int topDistance;

    private Camera camera;

    private int cameraPosition = Camera.CameraInfo.CAMERA_FACING_BACK;

    /**
     * Kept from openCamera so that onTouch can undo the same turn when it maps a tap to sensor
     * coordinates.
     */
    private int displayOrientation;

    /**
     * Index into FLASH_MODES, starting at 0 (off). It survives reopening and is applied again in
     * each openCamera.
     */
    private int flashMode;

    private boolean takingPicture;

    public CameraView(Activity activity) {
        this.activity = activity;
    }

    public void setOnCameraSelectListener(OnCameraSelectListener listener) {
        this.listener = listener;
    }

    public void setFocusView(FocusView focusView) {
        this.focusView = focusView;
    }

    /**
     * Must run before onResume can show a preview, because the callback that sets surfaceReady is
     * registered here.
     */
    public void setCameraView(SurfaceView surfaceView, int ratio) {
        this.surfaceView = surfaceView;
        this.ratio = ratio;
        surfaceView.getHolder().addCallback(this);
        surfaceView.setOnTouchListener(this);
    }

    public void setPicQuality(int picQuality) {
        this.picQuality = picQuality;
    }

    /**
     * Height of the bar over the top of the preview; taps on it do not focus.
     */
    public void setTopDistance(int topDistance) {
        this.topDistance = topDistance;
    }

    /**
     * Opens the camera (throws when there is none or it is in use) and starts the preview.
     */
    public void onResume() {
        if (camera == null) {
            openCamera();
        }
        // If the surface is not ready yet, this returns at once and surfaceCreated starts the
        // preview later.
        startPreview();
    }

    public void onPause() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            // Nulled so that the next onResume opens a fresh camera instead of using the released
            // one.
            camera = null;
        }
        // Cleared here so that a shot cut off by the release does not leave takePicture and tap
        // focus blocked.
        takingPicture = false;
    }

    public void changeCamera() {
        // With fewer than two cameras, the position, the camera and the listener all stay as they
        // are.
        if (Camera.getNumberOfCameras() < 2) {
            return;
        }
        cameraPosition = cameraPosition == Camera.CameraInfo.CAMERA_FACING_BACK
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        // The camera has to be reopened because the camera id, the orientation and the parameters
        // all depend on the facing. openCamera throws if no camera has the new facing.
        onPause();
        onResume();
        if (listener != null) {
            listener.onChangeCameraPosition(cameraPosition);
        }
    }

    public void changeFlash() {
        // Cycles 0 → 1 → 2 → 0 (off, on, auto). The mode is stored even when the camera is closed
        // or does not offer it.
        flashMode = (flashMode + 1) % FLASH_MODES.length;
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            applyFlash(parameters);
            camera.setParameters(parameters);
        }
        if (listener != null) {
            listener.onChangeFlashMode(flashMode);
        }
    }

    /**
     * @param focusFirst focus before taking the picture
     */
    public void takePicture(boolean focusFirst) {
        // A shot is already in flight, so this request is dropped and gets no callback.
        if (takingPicture) {
            return;
        }
        if (camera == null) {
            if (listener != null) {
                listener.onTakePicture(false, null);
            }
            return;
        }
        takingPicture = true;
        if (focusFirst) {
            // The picture is taken whether or not focusing succeeded.
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    camera.takePicture(null, null, jpegCallback);
                }
            });
        } else {
            camera.takePicture(null, null, jpegCallback);
        }
    }

    private Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // Cleared first so that the flag goes down even when saving fails.
            takingPicture = false;
            String filePath = null;
            FileOutputStream out = null;
            try {
                File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
                dir.mkdirs();
                File file = new File(dir, "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg");
                out = new FileOutputStream(file);
                out.write(data);
                // Set only after the write returns, so a failed write reports false with a null
                // path.
                filePath = file.getAbsolutePath();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                }
            }
            // The preview stops with the shot; it runs again for a retake.
            camera.startPreview();
            if (listener != null) {
                listener.onTakePicture(filePath != null, filePath);
            }
        }
    };

    private void openCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        int cameraId = -1;
        // Picks the first camera whose facing equals cameraPosition. Its CameraInfo stays in info
        // and gives the sensor orientation below.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == cameraPosition) {
                cameraId = i;
                break;
            }
        }
        if (cameraId < 0) {
            throw new RuntimeException("no camera facing " + cameraPosition);
        }
        camera = Camera.open(cameraId);

        // Display rotation in degrees; ROTATION_0 matches no case and stays 0.
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        int pictureRotation;
        // Front cameras are mirrored, so the display turn is added and the preview uses the
        // complement. Sensor 270 at rotation 0 gives picture 270 and preview (360 - 270) % 360 =
        // 90. For a back camera the turn is subtracted: sensor 90 at rotation 90 gives (90 - 90 +
        // 360) % 360 = 0 for both.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            pictureRotation = (info.orientation + degrees) % 360;
            displayOrientation = (360 - pictureRotation) % 360;
        } else {
            pictureRotation = (info.orientation - degrees + 360) % 360;
            displayOrientation = pictureRotation;
        }
        camera.setDisplayOrientation(displayOrientation);

        Camera.Parameters parameters = camera.getParameters();
        // Written into the JPEG's EXIF, which the preview screen reads.
        parameters.setRotation(pictureRotation);
        parameters.setJpegQuality(picQuality);
        // The same shape rule picks both the picture size and the preview size, so the preview
        // frames what the picture holds. A null list leaves the driver's default.
        Camera.Size pictureSize = chooseSize(parameters.getSupportedPictureSizes());
        if (pictureSize != null) {
            parameters.setPictureSize(pictureSize.width, pictureSize.height);
        }
        Camera.Size previewSize = chooseSize(parameters.getSupportedPreviewSizes());
        if (previewSize != null) {
            parameters.setPreviewSize(previewSize.width, previewSize.height);
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        // A tap switches to FOCUS_MODE_AUTO. Continuous focus comes back only when the camera is
        // opened again.
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        applyFlash(parameters);
        camera.setParameters(parameters);
    }

    private void applyFlash(Camera.Parameters parameters) {
        List<String> modes = parameters.getSupportedFlashModes();
        // An unsupported mode leaves the flash setting already in the parameters unchanged.
        if (modes != null && modes.contains(FLASH_MODES[flashMode])) {
            parameters.setFlashMode(FLASH_MODES[flashMode]);
        }
    }

    /**
     * The largest size of the wanted shape, or the largest of all when none has it.
     */
    private Camera.Size chooseSize(List<Camera.Size> sizes) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        double wanted = ratio == 169 ? 16.0 / 9.0 : 4.0 / 3.0;
        Camera.Size best = null;
        Camera.Size largest = null;
        for (Camera.Size size : sizes) {
            int area = size.width * size.height;
            if (largest == null || area > largest.width * largest.height) {
                largest = size;
            }
            // Long side over short side, so 1920x1080 and 1080x1920 both give about 1.78. A size
            // counts as the wanted shape when it is within 0.05.
            double shape = (double) Math.max(size.width, size.height) / Math.min(size.width, size.height);
            if (Math.abs(shape - wanted) < 0.05 && (best == null || area > best.width * best.height)) {
                best = size;
            }
        }
        // For 4:3 with 1920x1080 and 1600x1200, 1600x1200 wins even though it is smaller. With
        // only 1920x1080 and 1280x720 offered, the fallback is 1920x1080.
        return best != null ? best : largest;
    }

    private void startPreview() {
        if (camera == null || !surfaceReady) {
            return;
        }
        try {
            camera.setPreviewDisplay(surfaceView.getHolder());
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Restarts the preview so that it follows the surface's new size.
        if (camera != null) {
            camera.stopPreview();
            startPreview();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The preview stops before the surface goes away, and the cleared flag makes startPreview
        // wait for the next surfaceCreated.
        surfaceReady = false;
        if (camera != null) {
            camera.stopPreview();
        }
    }

    /**
     * A tap below the top bar focuses there: the square shows where, and the camera meters and
     * focuses on the matching area of the sensor.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only a finger lift focuses. Returning true for every event, ACTION_DOWN included, keeps
        // the later events of the gesture coming to this listener.
        if (event.getAction() != MotionEvent.ACTION_UP || camera == null || takingPicture
                || event.getY() < topDistance) {
            return true;
        }
        if (focusView != null) {
            focusView.showFocus(event.getX(), event.getY());
        }
        // Driver coordinates run from -1000 to 1000 across the sensor, turned and mirrored like
        // the preview.
        Matrix matrix = new Matrix();
        // Maps driver to view: mirror for the front camera, turn by displayOrientation, scale 2000
        // units to the view size, then move the origin to the view centre. The inverse takes the
        // tap back to driver coordinates.
        matrix.setScale(cameraPosition == Camera.CameraInfo.CAMERA_FACING_FRONT ? -1 : 1, 1);
        matrix.postRotate(displayOrientation);
        matrix.postScale(v.getWidth() / 2000f, v.getHeight() / 2000f);
        matrix.postTranslate(v.getWidth() / 2f, v.getHeight() / 2f);
        Matrix toDriver = new Matrix();
        matrix.invert(toDriver);
        // A 100-pixel square around the tap. On a 1000x2000 view with the back camera and
        // displayOrientation 0, a tap at (500, 1000) maps to (-100, -50, 100, 50).
        RectF area = new RectF(event.getX() - 50, event.getY() - 50, event.getX() + 50, event.getY() + 50);
        toDriver.mapRect(area);
        // Clamped because a tap near an edge maps partly outside -1000..1000.
        Rect rect = new Rect(clamp(area.left), clamp(area.top), clamp(area.right), clamp(area.bottom));
        try {
            Camera.Parameters parameters = camera.getParameters();
            List<Camera.Area> areas = new ArrayList<Camera.Area>();
            areas.add(new Camera.Area(rect, 1000));
            // Each area list is set only when the device accepts at least one area of that kind.
            // Weight 1000 is the top of Camera.Area's range.
            if (parameters.getMaxNumFocusAreas() > 0) {
                parameters.setFocusAreas(areas);
            }
            if (parameters.getMaxNumMeteringAreas() > 0) {
                parameters.setMeteringAreas(areas);
            }
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            camera.setParameters(parameters);
            // Stops any focus in progress so that this autoFocus uses the new area.
            camera.cancelAutoFocus();
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    if (focusView != null) {
                        focusView.onFocusResult(success);
                    }
                }
            });
        } catch (RuntimeException e) {
            // An error in the parameters or in focusing shows as a failed focus, so the square
            // still turns red and hides.
            if (focusView != null) {
                focusView.onFocusResult(false);
            }
        }
        return true;
    }

    /**
     * Rounds to the nearest integer and holds the result to the driver range -1000..1000.
     */
    private static int clamp(float value) {
        return Math.max(-1000, Math.min(1000, Math.round(value)));
    }
}
