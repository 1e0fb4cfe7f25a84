/*
 * A gallery cell that inflates image_select_gallery_item and always measures as a square of
 * itemWidth pixels, whatever its parent asks for.
 */
package com.minevex.qiwei.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.minevex.qiwei.R;

public class ImageSelectItem extends FrameLayout {
	public ImageView imgQueue;

	public ImageView imgQueueMultiSelected;

    /**
     * Stays 0 until a caller sets it, which measures the cell as 0 by 0; a value of 240 gives a
     * 240 by 240 cell at the next measure pass.
     */
    public int itemWidth;

    public ImageSelectItem(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.image_select_gallery_item, this);

        imgQueue = (ImageView) findViewById(R.id.imgQueue);
        imgQueueMultiSelected = (ImageView) findViewById(R.id.imgQueueMultiSelected);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(MeasureSpec.makeMeasureSpec(this.itemWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(this.itemWidth, MeasureSpec.EXACTLY));
    }

}
