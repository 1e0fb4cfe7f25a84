/*
 * Acts as a transparent 50×50 pull-to-refresh header that draws nothing. setUp installs a
 * PtrTensionIndicator on the frame and keeps it, and onDraw reads it. So setUp has to run before
 * the view is first drawn. The refresh-begin, refresh-complete and position-change callbacks only
 * call invalidate, so each drag step triggers another onDraw.
 */
package com.minevex.qiwei.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;
import in.srain.cube.views.ptr.indicator.PtrTensionIndicator;

public class EmptyWebViewHeaderView extends View implements PtrUIHandler {
    private PtrFrameLayout mPtrFrameLayout;

    public void setUp(PtrFrameLayout ptrFrameLayout) {
        mPtrFrameLayout = ptrFrameLayout;
        mPtrTensionIndicator = new PtrTensionIndicator();
        mPtrFrameLayout.setPtrIndicator(mPtrTensionIndicator);
    }

    private void init() {
        // The layout params are fixed in pixels rather than taken from XML attributes, and every
        // constructor applies them.
        PtrFrameLayout.LayoutParams lp = new PtrFrameLayout.LayoutParams(50, 50);
        setLayoutParams(lp);

        // Alpha 0 makes the header fully see-through.
        setBackgroundColor(Color.argb(0,0,0,0));
    }

    public EmptyWebViewHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public EmptyWebViewHeaderView(Context context) {
        super(context);
        init();
    }

    public EmptyWebViewHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
       // The over-drag percent is read but not drawn, so nothing appears on the canvas.
       mPtrTensionIndicator.getOverDragPercent();
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        invalidate();
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        invalidate();
    }

    private PtrTensionIndicator mPtrTensionIndicator;
    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        invalidate();
    }
}
