/*
 * Lazily builds one shared Picasso that downloads through an OkHttp disk cache, kept in the Tools
 * folder or else an images folder in the app cache.
 */
package com.minevex.qiwei.widget;

import android.content.Context;

import com.minevex.qiwei.utils.Tools;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import java.io.File;

public class PicassoUtil {
	private static Picasso sInstance; 
	private static OkHttpDownloader httpDownloader; 
    /**
     * 1024*1024*1000 is 1,048,576,000 bytes, which stays within int range before widening to long.
     */
    public static final long MAX_CACHE_SIZE = 1024 * 1024 * 1000; 
	/**
	 * Only the first call's context builds the instance, and later contexts are ignored.
	 */
	public static Picasso getPicasso(Context context){
		if(sInstance==null){
			String cachePath = Tools.getCachedFolder();
			if(cachePath == null) {
				cachePath = context.getApplicationContext().getCacheDir().getAbsolutePath()+File.separator+"images";
			}
			File f = new File(cachePath);
			if(!f.exists()) {
				f.mkdirs();
			}
			httpDownloader = new OkHttpDownloader(f, MAX_CACHE_SIZE); 
			Picasso.Builder b = new Picasso.Builder(context);
			b.downloader(httpDownloader);
			sInstance = b.build();
		}
		return sInstance;
	}
}
