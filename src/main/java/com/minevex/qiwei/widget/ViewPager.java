package com.minevex.qiwei.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The support library's ViewPager under the widget package, as the work log pages name it.
 */
public class ViewPager extends android.support.v4.view.ViewPager {

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
