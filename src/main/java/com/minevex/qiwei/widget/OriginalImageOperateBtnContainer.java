/*
 * Builds and manages a bar of action buttons for an image or file viewer: a first row of image or
 * file actions and an optional second row of actions for a scanned QR code, separated by a center
 * divider. The constructors inflate the layout and record the screen width, and then
 * initImageOperateBtn or initFileOperateBtn rebuilds the first row while initQrcodeOperateBtn
 * fills and shows the second. Every button forwards its click to the single OperateClickListener
 * if one is set and does nothing otherwise. Whether the QR row is showing is read from the
 * divider's visibility, and setOriginalSize only has an effect after initImageOperateBtn(true).
 */
package com.minevex.qiwei.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.minevex.qiwei.R;
import com.minevex.qiwei.utils.Tools;

/**
 * Two rows of buttons share one screen-width measurement, and each row is split into equal slots
 * with each button centered in its slot by margins.
 */
public class OriginalImageOperateBtnContainer extends LinearLayout {
    /**
     * Number of equal slots the screen width is divided into for the image row and the QR row,
     * e.g. 1080 px / 4 = 270 px per slot.
     */
    private int maxSize = 4;
    /**
     * Slot width of the first row, recomputed by each init method: width / 4 for images, width / 2
     * for files.
     */
    private int img_btnItemWidth = 0;
    private int qrcode_btnItemWidth = 0;
    private LinearLayout imageBtnContainer;
    private LinearLayout qrcodeBtnContainer;
    private FrameLayout centerDividerView;
    /**
     * Set only when the image row was built with the original-image button, so setOriginalSize can
     * retitle it; null otherwise.
     */
    private WorkFlowOperateBtnItem showOriginalBtn;
    private OperateClickListener operateClickListener;
    private Context currentContext;
    /**
     * Screen width captured once in makeLayout; a later rotation does not update it.
     */
    private int hviewWidth;
    private boolean showSrcImageBtn = false;

    public OriginalImageOperateBtnContainer(Context context) {
        super(context);
        currentContext = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Both constructors run makeLayout, so the child container fields are set before any init
        // method can be called.
        makeLayout(inflater);
    }

    public OriginalImageOperateBtnContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        currentContext = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        makeLayout(inflater);
    }

    /**
     * 生成内部布局
     *
     * @param inflater
     */
    protected void makeLayout(LayoutInflater inflater) {
        // Inflating with this as the root attaches the layout's children directly to this view,
        // which is why the findViewById calls below find them.
        inflater.inflate(R.layout.original_img_operate_contanier, this);
        WindowManager wm = (WindowManager) currentContext.getSystemService(Context.WINDOW_SERVICE);
        // Uses the full display width, not this view's measured width, because the view has not
        // been laid out yet at construction time.
        @SuppressWarnings("deprecation") int screenWidth = wm.getDefaultDisplay().getWidth();
        hviewWidth = screenWidth;
        imageBtnContainer = findViewById(R.id.img_opreate_btn_group);
        qrcodeBtnContainer = findViewById(R.id.qrcode_opreate_btn_group);
        centerDividerView = findViewById(R.id.center_divider);
    }

    /**
     * 初始化操作按钮
     *
     * @param showSrcImage
     */
    public void initImageOperateBtn(boolean showSrcImage) {
        showSrcImageBtn = showSrcImage;
        // Clearing first lets the method be called again without stacking a second set of buttons.
        imageBtnContainer.removeAllViews();

        // UNSPECIFIED specs let the button measure to its natural size, so its measured width can
        // be used to compute margins before layout.
        int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        // Four slots, e.g. 1080 / 4 = 270 px each.
        img_btnItemWidth = hviewWidth / maxSize;

        WorkFlowOperateBtnItem saveBtn = new WorkFlowOperateBtnItem(this.currentContext);
        saveBtn.initButton(currentContext.getString(R.string.msg_btn_save), currentContext.getString(R.string.fa_save_btn), new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operateClickListener != null) {
                    operateClickListener.onSaveClick();
                }
            }
        });
        // The save button's measured width is the one used for the margins of every button in this
        // row.
        saveBtn.measure(w, h);
        int itemWidth = saveBtn.getMeasuredWidth();
        // This single LayoutParams instance is given to all buttons in the row, so they all get
        // the same margins and gravity.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // Splits the free space of a slot evenly on both sides, e.g. slot 270, button 120 gives 75
        // px left and right, so 75 + 120 + 75 = 270. A button wider than the slot yields a
        // negative margin.
        int itemMargin = (img_btnItemWidth - itemWidth) / 2;
        layoutParams.setMargins(itemMargin, 0, itemMargin, 0);
        layoutParams.gravity = Gravity.CENTER;

        saveBtn.setLayoutParams(layoutParams);
        saveBtn.setIconColor(Color.parseColor(new String("#3194FE")));
        saveBtn.setTextColor(currentContext.getResources().getColor(R.color.black));
        // Add order sets the row order: save, forward, circle share, share to.
        imageBtnContainer.addView(saveBtn);


        WorkFlowOperateBtnItem forwardBtn = new WorkFlowOperateBtnItem(this.currentContext);
        forwardBtn.initButton(currentContext.getString(R.string.msg_btn_transpond), currentContext.getString(R.string.fa_image_forward), new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operateClickListener != null) {
                    operateClickListener.onForwardClick();
                }
            }
        });

        forwardBtn.setLayoutParams(layoutParams);
        forwardBtn.setIconColor(Color.parseColor(new String("#3194FE")));
        forwardBtn.setTextColor(currentContext.getResources().getColor(R.color.black));
        imageBtnContainer.addView(forwardBtn);


        WorkFlowOperateBtnItem sharedBtn = new WorkFlowOperateBtnItem(this.currentContext);
        sharedBtn.initButton(currentContext.getString(R.string.tab_circle), currentContext.getString(R.string.fa_share_square_o), new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operateClickListener != null) {
                    operateClickListener.onShareClick();
                }
            }
        });
        sharedBtn.setLayoutParams(layoutParams);
        sharedBtn.setIconColor(Color.parseColor(new String("#3194FE")));
        sharedBtn.setTextColor(currentContext.getResources().getColor(R.color.black));
        imageBtnContainer.addView(sharedBtn);


        WorkFlowOperateBtnItem shareToBtn = new WorkFlowOperateBtnItem(this.currentContext);
        shareToBtn.initButton(currentContext.getString(R.string.msg_btn_shareto), currentContext.getString(R.string.fa_share_square_o), new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operateClickListener != null) {
                    operateClickListener.onShareTo();
                }
            }
        });
        shareToBtn.setLayoutParams(layoutParams);
        shareToBtn.setIconColor(Color.parseColor(new String("#3194FE")));
        shareToBtn.setTextColor(currentContext.getResources().getColor(R.color.black));
        imageBtnContainer.addView(shareToBtn);


        // When the original-image button is requested, it is created with the same shared params
        // and becomes a fifth button in the row.
        if (showSrcImage) {
            WorkFlowOperateBtnItem showOriginalBtn = new WorkFlowOperateBtnItem(this.currentContext);
            showOriginalBtn.initButton(currentContext.getString(R.string.msg_btn_original), currentContext.getString(R.string.fa_picture_o),
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (operateClickListener != null) {
                                operateClickListener.onShowOriginalImageClick();
                            }
                        }
                    });
            showOriginalBtn.setLayoutParams(layoutParams);
            showOriginalBtn.setIconColor(Color.parseColor(new String("#3194FE")));
            showOriginalBtn.setTextColor(currentContext.getResources().getColor(R.color.black));
            // Index 0 places the original-image button first, ahead of save.
            imageBtnContainer.addView(showOriginalBtn, 0);
            // Remembered so setOriginalSize can update its title; the else branch clears the
            // reference so a stale button is never retitled.
            this.showOriginalBtn = showOriginalBtn;
        } else
            this.showOriginalBtn = null;
    }

    /**
     * 初始化其他文件操作按钮
     */
    public void initFileOperateBtn() {
        // The file row has no QR actions, so the QR row and divider are hidden before the first
        // row is rebuilt.
        hideQrcodeOperateBtn();
        imageBtnContainer.removeAllViews();

        int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        // Two slots for the two file buttons, e.g. 1080 / 2 = 540 px each.
        img_btnItemWidth = hviewWidth / 2;

        WorkFlowOperateBtnItem forwardBtn = new WorkFlowOperateBtnItem(this.currentContext);
        forwardBtn.initButton(currentContext.getString(R.string.msg_btn_transpond), currentContext.getString(R.string.fa_image_forward), new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operateClickListener != null) {
                    operateClickListener.onForwardClick();
                }
            }
        });
        // In this row the forward button's measured width drives the margins for both buttons.
        forwardBtn.measure(w, h);
        int itemWidth = forwardBtn.getMeasuredWidth();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        int itemMargin = (img_btnItemWidth - itemWidth) / 2;
        layoutParams.setMargins(itemMargin, 0, itemMargin, 0);
        layoutParams.gravity = Gravity.CENTER;

        forwardBtn.setLayoutParams(layoutParams);
        forwardBtn.setIconColor(Color.parseColor(new String("#3194FE")));
        forwardBtn.setTextColor(currentContext.getResources().getColor(R.color.black));
        imageBtnContainer.addView(forwardBtn);

        WorkFlowOperateBtnItem sharedBtn = new WorkFlowOperateBtnItem(this.currentContext);
        sharedBtn.initButton(currentContext.getString(R.string.tab_circle), currentContext.getString(R.string.fa_share_square_o), new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operateClickListener != null) {
                    operateClickListener.onShareClick();
                }
            }
        });
        sharedBtn.setLayoutParams(layoutParams);
        sharedBtn.setIconColor(Color.parseColor(new String("#3194FE")));
        sharedBtn.setTextColor(currentContext.getResources().getColor(R.color.black));
        // The file row holds only forward and circle share; the original-image button reference is
        // left unchanged here.
        imageBtnContainer.addView(sharedBtn);
    }

    /**
     * 设置原始图大小按钮的大小显示
     */
    public void setOriginalSize(String orSize) {
        // No-op unless initImageOperateBtn(true) created the original-image button.
        if (this.showOriginalBtn != null) {
            // Title is the original label, a line break, then the size formatted by
            // Tools.getFileFormatSize, so the size shows on a second line.
            String title = currentContext.getString(R.string.msg_btn_original) + "\n" + Tools.getFileFormatSize(orSize);
            this.showOriginalBtn.setButtonTitle(title);
        }
    }

    /**
     * 显示二维码扫描出的操作按钮
     */
    public void showQrcodeOperateBtn() {
        // The divider's visibility acts as the QR row's on/off state, so this only changes views
        // when the row is currently hidden.
        if (!(centerDividerView.getVisibility() == View.VISIBLE)) {
            centerDividerView.setVisibility(View.VISIBLE);
            this.findViewById(R.id.qrcode_horizontalScrollView).setVisibility(View.VISIBLE);
            qrcodeBtnContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏二维码扫描出的操作按钮
     */
    public void hideQrcodeOperateBtn() {
        // Hiding uses GONE, so the divider and scroll view take no space; the inner button
        // container's own visibility is not changed here.
        if (centerDividerView.getVisibility() == View.VISIBLE) {
            centerDividerView.setVisibility(View.GONE);
            this.findViewById(R.id.qrcode_horizontalScrollView).setVisibility(View.GONE);
        }
    }

    /**
     * 初始化二维码扫描出的操作按钮
     */
    public void initQrcodeOperateBtn() {
        // Rebuilds the QR row from scratch and makes it visible unconditionally, unlike
        // showQrcodeOperateBtn, which only toggles visibility.
        qrcodeBtnContainer.removeAllViews();
        centerDividerView.setVisibility(View.VISIBLE);
        this.findViewById(R.id.qrcode_horizontalScrollView).setVisibility(View.VISIBLE);

        int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        // Same four-slot split as the image row, e.g. 1080 / 4 = 270 px per QR button slot.
        qrcode_btnItemWidth = hviewWidth / maxSize;
        WorkFlowOperateBtnItem qrcodeForwardBtn = new WorkFlowOperateBtnItem(this.currentContext);
        qrcodeForwardBtn.initButton(currentContext.getString(R.string.msg_btn_transpond), currentContext.getString(R.string.fa_image_forward), new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operateClickListener != null) {
                    operateClickListener.onQrcodeForwardClick();
                }
            }
        });
        // The QR forward button's measured width sets the margins shared by all four QR buttons.
        qrcodeForwardBtn.measure(w, h);
        int itemWidth = qrcodeForwardBtn.getMeasuredWidth();
        // One LayoutParams instance shared by all QR buttons, so they share the same margins.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        int itemMargin = (qrcode_btnItemWidth - itemWidth) / 2;
        layoutParams.setMargins(itemMargin, 0, itemMargin, 0);
        layoutParams.gravity = Gravity.CENTER;
        qrcodeForwardBtn.setLayoutParams(layoutParams);
        qrcodeForwardBtn.setIconColor(Color.parseColor(new String("#3194FE")));
        qrcodeForwardBtn.setTextColor(currentContext.getResources().getColor(R.color.black));
        qrcodeBtnContainer.addView(qrcodeForwardBtn);
        WorkFlowOperateBtnItem qrcodeSharedBtn = new WorkFlowOperateBtnItem(this.currentContext);
        qrcodeSharedBtn.initButton(currentContext.getString(R.string.tab_circle), currentContext.getString(R.string.fa_share_square_o), new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operateClickListener != null) {
                    operateClickListener.onQrcodeShareClick();
                }
            }
        });
        qrcodeSharedBtn.setLayoutParams(layoutParams);
        qrcodeSharedBtn.setIconColor(Color.parseColor(new String("#3194FE")));
        qrcodeSharedBtn.setTextColor(currentContext.getResources().getColor(R.color.black));
        qrcodeBtnContainer.addView(qrcodeSharedBtn);
        WorkFlowOperateBtnItem qrcodeGotoBtn = new WorkFlowOperateBtnItem(this.currentContext);
        // Third QR button: opens the QR content in a web view through onShowWebView.
        qrcodeGotoBtn.initButton(currentContext.getString(R.string.msg_btn_qrcode_show),currentContext.getString(R.string.icon_fa_arrow_circle_o_right), new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operateClickListener != null) {
                    operateClickListener.onShowWebView();
                }
            }
        });
        qrcodeGotoBtn.setLayoutParams(layoutParams);
        qrcodeGotoBtn.setIconColor(Color.parseColor(new String("#3194FE")));
        qrcodeGotoBtn.setTextColor(currentContext.getResources().getColor(R.color.black));
        qrcodeBtnContainer.addView(qrcodeGotoBtn);

        WorkFlowOperateBtnItem qrcodeBrowserBtn = new WorkFlowOperateBtnItem(
                this.currentContext);
        // Fourth QR button: hands the QR content to an external browser through onShowBrowse.
        qrcodeBrowserBtn.initButton(currentContext.getString(R.string.msg_btn_qrcode_browser), currentContext.getString(R.string.icon_circle_webbrowse),
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (operateClickListener != null) {
                            operateClickListener.onShowBrowse();
                        }
                    }
                });
        qrcodeBrowserBtn.setLayoutParams(layoutParams);
        qrcodeBrowserBtn.setIconColor(Color.parseColor(new String("#3194FE")));
        qrcodeBrowserBtn.setTextColor(currentContext.getResources().getColor(R.color.black));
        qrcodeBtnContainer.addView(qrcodeBrowserBtn);
    }

    /**
     * 是否显示原图按钮
     */
    public boolean isShowSrcImageBtn() {
        // Reflects the flag passed to the last initImageOperateBtn call, not whether the button is
        // currently in the row.
        return showSrcImageBtn;
    }

    /**
     * 是否显示二维码按钮
     */
    public boolean isShowQrCodeOperateBtn() {
        // Derived from the divider, the same flag show and hide check, so it stays in step with
        // those methods.
        return (centerDividerView.getVisibility() == View.VISIBLE);
    }

    /**
     * 设置实现按钮点击事件接口
     */
    public void setOperateClickListener(OperateClickListener opc) {
        // Only one listener is held; setting another replaces it, and null makes every button
        // click a no-op.
        operateClickListener = opc;
    }

    /**
     * Callbacks for the buttons; onForwardClick and onShareClick serve both the image row and the
     * file row, while the onQrcode methods belong to the QR row.
     */
    public interface OperateClickListener {
        /**
         * 转发
         */
        void onForwardClick();

        /**
         * 保存
         */
        void onSaveClick();

        /**
         * 分享
         */
        void onShareClick();

        /**
         * 原图
         */
        void onShowOriginalImageClick();

        /**
         * 扫描出的二维码转发
         */
        void onQrcodeForwardClick();

        /**
         * 扫描出的二维码分享
         */
        void onQrcodeShareClick();

        /**
         * 查看二维码页面
         */
        void onShowWebView();

        /**
         * 二维码web浏览
         */
        void onShowBrowse();

        /**
         * 分享到
         */
        void onShareTo();
    }
}
