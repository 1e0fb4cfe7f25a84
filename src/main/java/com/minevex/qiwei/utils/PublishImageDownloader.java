/*
 * Downloads an image for an ImageView off the UI thread; constructing an instance starts the task
 * at once with the URL and save path. doInBackground hands the download to Tools and turns failure
 * into a null result, and onPostExecute either paints a grey placeholder or decodes the saved
 * file, shows it and caches it.
 */
package com.minevex.qiwei.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class PublishImageDownloader extends AsyncTask<String, Object, Object> {

	private ProgressBar	progressBar;
	private ImageView	imageView;
	private String imagePath;
	private HashMap<String, SoftReference<Bitmap>> imageCache;

	public PublishImageDownloader(ImageView iv, String path,HashMap<String, SoftReference<Bitmap>> cache, ProgressBar pb,String url)
	{
		imageView = iv;
		imagePath = path;
		imageCache = cache;
		progressBar = pb;
		this.execute(url, path);
	}

	@Override
	protected Object doInBackground(String... params)
	{
		String url = params[0];
		String imagePath = params[1];
		Boolean success = Tools.getImageFromUrl(url,imagePath);
		// A null result tells onPostExecute the download failed.
		if(!success)
			imagePath = null;
		return imagePath;
	}

	@Override
	protected void onPostExecute(Object result) {
		if (progressBar != null)
			progressBar.setVisibility(View.GONE);
		imageView.setVisibility(View.VISIBLE);
		{
			if (result == null) {
				int defaultColor = Color.rgb(236, 236, 236);
				imageView.setBackgroundColor(defaultColor);
			} else {
				String filePath = (String) result;
				Bitmap publishBitmap = Tools.readBitmapAutoSize(filePath, 0, 0);
				// The view's previous drawing-cache bitmap is recycled before the new image
				// replaces it.
				Bitmap preBitmap = imageView.getDrawingCache();
				if (preBitmap != null && !preBitmap.isRecycled()) {
					preBitmap.recycle();
				}
				imageView.setImageBitmap(publishBitmap);
				// The cache is keyed by the file path and holds the bitmap only through a soft
				// reference.
				if (imageCache != null)
					imageCache.put(filePath, new SoftReference<Bitmap>(publishBitmap));
			}
		}
	}
}
