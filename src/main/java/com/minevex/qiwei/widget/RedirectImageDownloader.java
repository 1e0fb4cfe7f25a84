/*
 * An image downloader for Universal Image Loader that follows HTTP 3xx redirects by hand, up to
 * five hops, and only while each Location stays on the same host as the first URI. The final
 * response body is wrapped in a 32 KB buffered stream that carries the reported content length.
 */
package com.minevex.qiwei.widget;

import android.content.Context;

import com.nostra13.universalimageloader.core.assist.ContentLengthInputStream;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class RedirectImageDownloader extends BaseImageDownloader {
	
	public RedirectImageDownloader(Context context) {
		super(context);
	}
	
	@Override
	protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
		// Every hop is compared against the first URI, passed to shouldRedirect, not against the
		// previous hop.
		final int MAX_REDIRECT_COUNT = 5;
		// With five hops allowed, at most six connections are opened; once five redirects have
		// been followed the loop stops and the sixth response is read as is, even if it is another
		// 3xx.
		int redirectCount = 0;
		
		HttpURLConnection conn = createConnection(imageUri, extra);
		
		// 只跟随同一主机内的跳转
		while (conn.getResponseCode() / 100 == 3 && redirectCount < MAX_REDIRECT_COUNT) {         
	        String redirectedUrl = conn.getHeaderField("Location");  
	        if (!shouldRedirect(imageUri, redirectedUrl)) break;
	        
	        conn.disconnect();
	        conn = createConnection(redirectedUrl, extra);
	        redirectCount++;
	    }
	
		InputStream imageStream;
		try {
			imageStream = conn.getInputStream();
		} catch (IOException e) {
			// Read all data to allow reuse connection
			IoUtils.readAndCloseStream(conn.getErrorStream());
			throw e;
		}
		return new ContentLengthInputStream(new BufferedInputStream(imageStream, 32 * 1024), conn.getContentLength());
	}
	
	/**
	 * Any parse failure, including a missing or relative Location, returns false; hosts must match
	 * exactly with String.equals, so a.example and b.a.example do not.
	 */
	private boolean shouldRedirect(String originUri, String redirectedUrl) {
		try {
			URL originUrl = new URL(originUri);
			URL redirectedUrlObj = new URL(redirectedUrl);
			
			String originHost = originUrl.getHost();
			String redirectedHost = redirectedUrlObj.getHost();
			
			return originHost.equals(redirectedHost);
		} catch (Exception e) {
			
		}
		return false;
	}
}
