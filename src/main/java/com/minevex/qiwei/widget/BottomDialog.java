package com.minevex.qiwei.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

/**
 * Dialog holding the given layout, placed by its subclass: dialogGravity (e.g. Gravity.BOTTOM),
 * dialogWidth in pixels and dialogAnimation (a window animation style).
 */
public abstract class BottomDialog extends Dialog {

    protected Context mContext;

    public BottomDialog(Context context, int layoutResId) {
        super(context);
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutResId);
        Window window = getWindow();
        window.setGravity(dialogGravity());
        window.setWindowAnimations(dialogAnimation());
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = dialogWidth();
        window.setAttributes(lp);
    }

    protected abstract int dialogAnimation();

    protected abstract int dialogGravity();

    protected abstract int dialogWidth();
}
