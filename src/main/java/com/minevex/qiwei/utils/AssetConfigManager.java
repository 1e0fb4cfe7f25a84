/*
 * Reads the face_size dimension in pixels once and caches it as both width and height. 0 means not
 * yet read, so a failed lookup is tried again on the next call.
 */
package com.minevex.qiwei.utils;

import android.content.Context;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;

public class AssetConfigManager {

	private static int faceShowWidth = 0;

	private static int faceShowHeight = 0;

	public static int getFaceShowWidth() {
		Context ctx;
		if (faceShowWidth == 0) {
			try {
				ctx = ProviderFactory.getApplicationContext();
				faceShowWidth = ctx.getResources().getDimensionPixelSize(
						R.dimen.face_size);
				faceShowHeight = faceShowWidth;
			} catch (Exception e) {
			}
		}

		return faceShowWidth;
	}

	public static int getFaceShowHeight() {
		// Called for its side effect of filling both cached sizes.
		getFaceShowWidth();
		return faceShowHeight;
	}
}
