/*
 * Scales and fades each ViewPager page by its offset from the centre. The centred page is drawn at
 * 1.2x and fully opaque, while neighbours shrink toward 0.8x and fade to half opacity.
 */
package com.cyrovo.tubatu;

import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;

public class ScalePageTransformer implements ViewPager.PageTransformer {
	/** 缩放系数 */
	public final static float MAX_SCALE = 1.2f;
	public final static float MIN_SCALE = 0.8f;

	/** view透明度 */
	private static final float MIN_ALPHA = 0.5f;

	@Override
	public void transformPage(View view, float position) {
		if (position < -1) {
			position = -1;
			view.setAlpha(MIN_ALPHA);
		} else if (position > 1) {
			position = 1;
			view.setAlpha(MIN_ALPHA);
		} else if (position <= 1) { // [-1,1]
			// Alpha reaches its 0.5 floor once |position| is 0.2. For example, 0.5 gives a
			// scaleFactor of 0.8 and an alpha of 0.5.
			float scaleFactor = Math.max(MIN_SCALE, 1.0f
					- Math.abs(position));
			float alpha = (scaleFactor - MIN_SCALE)
					/ (1.0f - MIN_SCALE) * (1.0f - MIN_ALPHA) + MIN_ALPHA;
			view.setAlpha(alpha);
		}

		// Offsets beyond ±1 are clamped above, so closeness runs from 0 to 1. For example,
		// position 0.1 gives closeness 0.9 and scale 0.8 + 0.9 × 0.4 = 1.16, with alpha 0.75.
		float closeness = position < 0.0f ? (+1.0f + position) : (+1.0f - position);
		float scale = MIN_SCALE + closeness * (MAX_SCALE - MIN_SCALE);
		view.setScaleX(scale);
		view.setScaleY(scale);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			// fix invalidate
			view.getParent().requestLayout();
		}

	}

}
