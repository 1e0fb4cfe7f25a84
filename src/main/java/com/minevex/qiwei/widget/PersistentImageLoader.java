/*
 * Extends the image loader as a singleton that keeps a lasting copy of each loaded image at a path
 * given by Tools.getCachedImagePath and prefers that copy on later displays. When displayImage is
 * called without a listener, it swaps the URI for the local file if one exists and installs an
 * internal listener. After a load completes, that listener copies the library's disk-cache file to
 * the lasting path when no copy exists there yet.
 */
package com.minevex.qiwei.widget;

import android.graphics.Bitmap;
import android.view.View;

import com.minevex.qiwei.utils.Tools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;

/**
 * 根据原始url镜像化的图片文件
 */
public class PersistentImageLoader extends ImageLoader {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile PersistentImageLoader instance;

    private SimpleImageLoadingListener persistentImageLoadingListener = new SimpleImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
            super.onLoadingStarted(imageUri, view);

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            super.onLoadingFailed(imageUri, view, failReason);

        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // 如果本地有文件缓存判断是否存在对应的映射文件,没有就拷贝一份
            String cachedPath = Tools.getCachedImagePath(imageUri);
            File cachedFile = new File(cachedPath);
            // Looks up the library's own disk-cache file for this URI; it is null when the image
            // is not in the disk cache.
            File imageLoaderCachedFile = getDiskCache().get(imageUri);
            // Copies only when no lasting copy exists yet and the disk-cache file is present, so
            // existing copies are never overwritten.
            if (!cachedFile.exists() && imageLoaderCachedFile != null && imageLoaderCachedFile.exists()) {
                Tools.copyFile(imageLoaderCachedFile.getAbsolutePath(), cachedPath);
            }
        }


        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            super.onLoadingCancelled(imageUri, view);
        }
    };

    public static PersistentImageLoader getInstance() {
        if (instance == null) {
            // The lock is taken on ImageLoader.class, and the second null check inside it stops
            // two threads from both creating an instance.
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new PersistentImageLoader();
                }
            }
        }
        return instance;
    }

    /**
     * Protected, so instances are normally obtained through getInstance.
     */
    protected PersistentImageLoader() {
    }

    @Override
    public void displayImage(String uri, ImageAware imageAware, DisplayImageOptions options,
                             ImageLoadingListener listener, ImageLoadingProgressListener progressListener) {
        // Callers that pass their own listener skip both the local-file swap and the copying done
        // after loading.
        if (listener == null && uri != null) {
            listener = persistentImageLoadingListener;
            // 如果本地有文件缓存则读取本地文件路径
            String cachedPath = Tools.getCachedImagePath(uri);
            File cachedFile = new File(cachedPath);
            if (cachedFile.exists()) {
                // Rewrites the URI to a file URI, so the image is read from the lasting copy
                // instead of the original source.
                uri = "file:///" + cachedPath;
            }
        }
        super.displayImage(uri, imageAware, options, listener, progressListener);
    }
}
