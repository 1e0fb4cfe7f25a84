/*
 * Downloads the resource at the first URL parameter into the file path given as the second, on an
 * AsyncTask background thread. It returns Boolean true on success and false on any failure, and a
 * file left part-written by an exception is deleted.
 */
package com.minevex.qiwei.utils;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageDownloader extends AsyncTask<String, Object, Object> {
	/** Shared executor that runs tasks in parallel. **/
	public static ExecutorService FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();

	@Override
	protected Object doInBackground(String... params) {
		String url = params[0];
		String savedPath = params[1];
		// The old file is deleted before the URL is checked, so even a null or empty URL leaves
		// nothing at savedPath.
		File file = new File(savedPath);
		if (file.exists())
			file.delete();
		HttpURLConnection urlConn = null;
		BufferedInputStream bis = null;
		FileOutputStream fos = null;
		try {
			if (url == null || url.length() == 0)
				return false;
			URL logoUrl = new URL(url);
			urlConn = (HttpURLConnection) logoUrl.openConnection();
			InputStream is = urlConn.getInputStream();

			int bufferSize = 8192;
			bis = new BufferedInputStream(is, bufferSize);
			byte[] buf = new byte[bufferSize];
			int size = bis.read(buf);
			// An empty response body returns false before the output file is created.
			if (size == -1) {
				bis.close();
				return false;
			}
			fos = new FileOutputStream(file);
			fos.write(buf, 0, size);
			while ((size = bis.read(buf)) != -1) {
				fos.write(buf, 0, size);
			}
			bis.close();
			fos.close();
			urlConn.disconnect();
		} catch (Exception e) {
			closeQuietly(fos);
			closeQuietly(bis);
			if (urlConn != null)
				urlConn.disconnect();
			// Removes a partly written file so a failed download does not leave a truncated file
			// at savedPath.
			try {
				if (file.exists())
					file.delete();
			} catch (Exception e1) {
			}
			return false;
		}
		return true;
	}

	private static void closeQuietly(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (Exception e) {
		}
	}

}
