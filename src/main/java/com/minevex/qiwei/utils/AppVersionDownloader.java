/*
 * Downloads the file at the URL in params[0] to params[1] on a background thread and returns a
 * Boolean telling whether the whole body arrived. Bytes are first written to a ".tmp" sibling, and
 * that file replaces the destination only after the stream reaches its end. An optional Handler
 * gets progress messages. On success, onPostExecute records the version and, for one flag, the
 * cover file path. The fields running, urlConn and oldKeepAlive are shared between doInBackground,
 * onCancelled and stopAsynTask.
 */
package com.minevex.qiwei.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.RegProvider;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AppVersionDownloader extends AsyncTask<String, Object, Object> {

	/**
	 * Each message carries arg1 = declared content length and arg2 = bytes written so far.
	 */
	public static final int MSG_PROGRESS = 1;
	public static final int MSG_FINISHED = 2;
	public static final int MSG_NET_BAD = 3;

	private Context curcontext = null;
	private Handler handler = null;
	private String filePath = null;
	private String mConfigFlag;
	/**
	 * -1 means there is no version to store, and onPostExecute writes the flag only when this is
	 * above -1.
	 */
	private int mVersion = -1;
	/**
	 * Saved before the download changes "http.keepAlive", so that the finally block and
	 * onCancelled can put it back.
	 */
	private String oldKeepAlive = null;
	private HttpURLConnection urlConn = null;
	/**
	 * The download loop checks this after every read; clearing it stops the loop at the next
	 * chunk.
	 */
	private boolean running = true;

	public AppVersionDownloader(Context con) {
		curcontext = con;
	}

	public AppVersionDownloader(Context con, String configFlag) {
		curcontext = con;
		mConfigFlag = configFlag;
	}

	public AppVersionDownloader(Context con, String configFlag, int version) {
		curcontext = con;
		mConfigFlag = configFlag;
		mVersion = version;
	}

	public AppVersionDownloader(Handler handler, Context con) {
		this.handler = handler;
		curcontext = con;
	}

	/**
	 * The stop is cooperative: the loop drops the chunk it just read, deletes the temp file and
	 * returns false.
	 */
	public void stopAsynTask() {
		running = false;
	}

	@Override
	protected void onCancelled(Object result) {
		super.onCancelled(result);
		running = false;
		Log.d("AppVersionDownloader","download cancelled object");
		try {
			if (urlConn != null) {
				urlConn.disconnect();
			}
			System.setProperty("http.keepAlive", oldKeepAlive);
		} catch (Exception e) {
		}
	}

	@Override
	protected Object doInBackground(String... params) {
		String urlString = params[0];

		String destFile = params[1];
		// Writing to a temp name keeps an older complete file at destFile until the new one is
		// fully read.
		String tempFileName = destFile + ".tmp";
		boolean keepAliveSet = false;
		BufferedInputStream bis = null;
		FileOutputStream fo = null;
		try {
			if (urlString == null || urlString.length() == 0) {
				return false;
			}
			URL url = new URL(urlString);
			oldKeepAlive = System.getProperty("http.keepAlive");
			// Keep-alive is off only for this download; the finally block restores the old value,
			// or clears it if there was none.
			System.setProperty("http.keepAlive", "false");
			keepAliveSet = true;
			urlConn = (HttpURLConnection) url.openConnection();
			urlConn.setConnectTimeout(10 * 1000);
			urlConn.setReadTimeout(30 * 1000);
			InputStream is = urlConn.getInputStream();
			bis = new BufferedInputStream(is, 8 * 1024);
			// May be -1 when the server gives no length, and it is stored as-is under
			// latestVersionAPKSize.
			int contentLength = urlConn.getContentLength();
			RegProvider prov = ProviderFactory.getRegProvider(curcontext);
			prov.setLong("latestVersionAPKSize", contentLength);
			byte[] buf = new byte[8 * 1024];
			int readSize = 0;
			int propSize = 0;
			File ft = new File(tempFileName);
			// A leftover temp file from an earlier run is deleted and recreated empty before
			// writing.
			if (ft.exists()) {
				ft.delete();
				ft.createNewFile();
			}
			fo = new FileOutputStream(ft);

			// The read comes before the running check, so a stop takes effect only after one more
			// chunk is read, and that chunk is not written.
			while ((readSize = bis.read(buf)) != -1 && running) {
				fo.write(buf, 0, readSize);
				propSize += readSize;
				if (handler != null) {
					try {
						Message msg = handler.obtainMessage();
						msg.arg1 = contentLength;
						msg.arg2 = propSize;
						// For example, a length of 20000 gives PROGRESS at 8192 and 16384 and
						// FINISHED at 20000. With a length of -1, every message is PROGRESS.
						if (contentLength == propSize) {
							msg.what = MSG_FINISHED;
						} else {
							msg.what = MSG_PROGRESS;
						}
						handler.sendMessage(msg);
					} catch (Exception ex) {
					}
				}

			}
			bis.close();
			fo.close();
			// readSize is not -1 only when the loop ended because running was cleared, so the
			// partial file is dropped.
			if (readSize != -1) {
				ft.delete();
				return false;
			}

			if (oldKeepAlive != null) {
				System.setProperty("http.keepAlive", oldKeepAlive);
			}
			// The old destination is deleted before the rename so that the temp file can take its
			// name. filePath is then set for onPostExecute.
			File f = new File(destFile);
			if (f.exists()) {
				f.delete();
			}
			ft.renameTo(f);
			filePath = destFile;
			return true;
		} catch (Exception e) {
			Log.v("AppVersionDownloader", "Exception " + e.getMessage());
			// 更新失败,把上次检测时间减小一个间隔(10mins),以便于下次重新检测更新
			RegProvider regProv = ProviderFactory.getRegProvider();
			long lastTimeStamp = regProv.getLong(
					"last_app_config_timestamp", 0);
			// For example, 1,000,000 becomes 400,000 (minus 600,000 ms). A value of 0 stays 0.
			if (lastTimeStamp > 0) {
				lastTimeStamp -= 10 * 60 * 1000;
			}
			regProv.setLong("last_app_config_timestamp",
					lastTimeStamp);

			running = false;
			return false;
		} finally {
			// This cleanup also runs after the early return for an empty URL, so it needs null
			// checks. Streams already closed on the success path are closed again inside try
			// blocks.
			if (urlConn != null) {
				urlConn.disconnect();
			}
			try {
				if (bis != null) {
					bis.close();
				}
			} catch (Exception e) {
			}
			try {
				if (fo != null) {
					fo.close();
				}
			} catch (Exception e) {
			}
			if (keepAliveSet) {
				if (oldKeepAlive != null) {
					System.setProperty("http.keepAlive", oldKeepAlive);
				} else {
					System.clearProperty("http.keepAlive");
				}
			}
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		// The result is always a Boolean from doInBackground. Nothing is stored on failure.
		Boolean res = (Boolean) result;
		if (res) {
			RegProvider regProv = ProviderFactory.getRegProvider();
			if (mVersion > -1) {
				regProv.setLong(mConfigFlag, mVersion);
			}

			// Only the cover flag also saves where the downloaded file now lives.
			if ("ConfigCoverVersion".equals(mConfigFlag)) {
				regProv.setString("startup_cover_file_path", filePath);
			}
		}
		Log.v("AppVersionDownloader", mConfigFlag + " result " + res);
		running = false;
	}

}
