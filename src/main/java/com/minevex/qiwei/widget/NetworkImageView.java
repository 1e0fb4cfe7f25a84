/*
 * A rounded image view that shows a picture from a soft-reference memory cache, a file on external
 * storage, or a download saved to that file, falling back to a default drawable. setImage tries
 * those sources in that order, using sdCardPath as both the file location and the cache key. A
 * download runs in an AsyncTask that writes the file via Tools.getImageFromUrl, then reads it back
 * on the main thread, shows it and caches it. Each call cancels any download still running for
 * this view, and the optional progress view is hidden once a result, a failure or an exception
 * ends the load.
 */
package com.minevex.qiwei.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.minevex.qiwei.R;
import com.minevex.qiwei.utils.Tools;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 耗时
 */
public class NetworkImageView extends RoundedImageView {

    private int defaultImageResourceId;
    /**
     * Supplied by the caller, so several views can share one cache; soft references let the system
     * free the bitmaps, which is why each lookup checks get() for null.
     */
    private HashMap<String, SoftReference<Bitmap>> imageCache;
    private String sdCardPath;
    private String url;
    private NetworkImageViewDownloader imageDownloader;
    private View progressView;

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 加载视图，同时执行下载过程
     *
     * @param defaultImageResourceId
     * @param sdCardPath
     * @param url
     * @param imageCache
     */
    public void setImage(int defaultImageResourceId, String sdCardPath, String url,
                         HashMap<String, SoftReference<Bitmap>> imageCache, View progressView) {
        this.defaultImageResourceId = defaultImageResourceId;
        this.progressView = progressView;

        // Without external storage the default image is shown and the call returns before the
        // cache, path and URL fields are updated.
        if(!Tools.ExistSDCard()) {
            Toast.makeText(this.getContext(), this.getContext().getString(R.string.msg_sd_card_unmounted_tip), Toast.LENGTH_SHORT).show();
            this.setImageResource(this.defaultImageResourceId);
            this.hideProgressView();
            return;
        }

        this.imageCache = imageCache;
        this.sdCardPath = sdCardPath;
        this.url = url;

        // Cancelling first keeps a slow earlier download from replacing the image this call shows,
        // which matters when the view is reused for another URL.
        if (imageDownloader != null) {
            imageDownloader.cancel(true);
            imageDownloader = null;
        }

        try {
            if (imageCache != null
                    && imageCache.containsKey(sdCardPath) && imageCache.get(sdCardPath).get() != null) {

                //数据是否有效
                Bitmap bitmap = imageCache.get(sdCardPath).get();
                this.setImageBitmap(bitmap);
                this.hideProgressView();

            } else {
                // 先显示默认图片
                this.setImageResource(defaultImageResourceId);

                // When Tools.isDrawableImage rejects the path the file is not looked for and a
                // download starts at once; otherwise an existing file is read and a missing one is
                // downloaded.
                boolean isImageFile = Tools.isDrawableImage(sdCardPath);

                if (!isImageFile) {
                    downLoadImage();
                } else {
                    // 读取sd里面的文件
                    File file = new File(sdCardPath);
                    if (file.exists()) {

                        Bitmap logoImage = Tools.readBitmapAutoSize(sdCardPath, 0, 0);

                        // 加载资源
                        this.setImageBitmap(logoImage);

                        if (imageCache != null) {
                            // 保存这一次资源的引用
                            imageCache.put(sdCardPath, new SoftReference<Bitmap>(logoImage));
                        }

                        this.hideProgressView();
                    } else {
                        downLoadImage();
                    }

                }
            }

        } catch (Exception ex) {
            // Any exception above ends the load here with the image as it was last set; no
            // download is started from this point.
            this.hideProgressView();
        }

    }

    private void hideProgressView() {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }

    /**
     * Reads url and sdCardPath from the fields set by setImage, so it must run after they are
     * assigned.
     */
    private void downLoadImage() {
        if (imageDownloader != null) {
            imageDownloader.cancel(true);
            imageDownloader = null;
        }
        imageDownloader = new NetworkImageViewDownloader();
        imageDownloader.execute(url, sdCardPath);
    }

    private class NetworkImageViewDownloader extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object... params) {
            String url = (String) params[0];
            String sdCardPath = (String) params[1];

            // Runs off the main thread; on failure the path is replaced by null as the task's
            // result.
            Boolean sucess = Tools.getImageFromUrl(url, sdCardPath);

            if (!sucess) {
                sdCardPath = null;
            }

            return sdCardPath;

        }

        @Override
        protected void onPostExecute(Object result) {
            // On a null result the default image stays and the progress view is hidden.
            if (result != null) {
                String sdCardPath = (String) result;

                // The saved file is decoded on the main thread, then shown and cached under the
                // same path key that setImage looks up.
                Bitmap publishBitmap = Tools.readBitmapAutoSize(sdCardPath, 0, 0);

                //如果已经设置过资源，先拿出来释放之前的资源
                Bitmap preBitmap = NetworkImageView.this.getDrawingCache();
                if (preBitmap != null && !preBitmap.isRecycled()) {
                    preBitmap.recycle();
                }

                // 加载资源
                NetworkImageView.this.setImageBitmap(publishBitmap);

                if (NetworkImageView.this.imageCache != null) {
                    // 保存这一次资源的引用
                    NetworkImageView.this.imageCache.put(sdCardPath, new SoftReference<Bitmap>(publishBitmap));
                }
            }
            NetworkImageView.this.hideProgressView();
        }
    }
}
