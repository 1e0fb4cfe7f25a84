/*
 * Builds a bottom-anchored button sheet as a DialogFragment. The builder collects titles, the
 * outside-tap flag and a listener, and show() packs the first three into the fragment's arguments;
 * onCreateDialog later reads them back to build the panel. The listener lives only in a field, set
 * directly by show(). isCancel starts true and is cleared only by an other-button tap, and
 * onDismiss reports it.
 */
package com.minevex.qiwei.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * A sheet of buttons that slides up from the bottom: the other buttons in the order given, then
 * the cancel button. A tap on other button i calls onOtherButtonClick(sheet, i); every close
 * calls onDismiss, with isCancel false only when an other button closed it.
 */
public class ActionSheet extends DialogFragment {

    private static final String ARG_CANCEL_TITLE = "cancel_title";
    private static final String ARG_OTHER_TITLES = "other_titles";
    private static final String ARG_CANCELABLE_ONTOUCHOUTSIDE = "cancelable_ontouchoutside";

    private ActionSheetListener mListener;
    /**
     * Starts true so that closing by back press, outside tap or the cancel button reports a
     * cancel; only an other-button tap clears it.
     */
    private boolean isCancel = true;

    public interface ActionSheetListener {
        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }

    public static ActionSheetBuilder createBuilder(Context context, FragmentManager fragmentManager) {
        return new ActionSheetBuilder(context, fragmentManager);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        Bundle args = getArguments();
        float density = context.getResources().getDisplayMetrics().density;

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        // 10 dp in pixels; at density 2.0 this is 20 px of padding, and the same value is reused
        // as the gap above the cancel button.
        int pad = (int) (10 * density);
        panel.setPadding(pad, pad, pad, pad);

        // With no titles set the array is null, and the sheet shows only the cancel button.
        String[] titles = args.getStringArray(ARG_OTHER_TITLES);
        if (titles != null) {
            for (int i = 0; i < titles.length; i++) {
                // A final copy, so each anonymous listener captures its own index rather than the
                // loop variable.
                final int index = i;
                Button button = createButton(context, titles[i], density);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Must be cleared before dismiss(), because the onDismiss override below
                        // reads this flag to tell the listener how the sheet closed.
                        isCancel = false;
                        dismiss();
                        if (mListener != null) {
                            mListener.onOtherButtonClick(ActionSheet.this, index);
                        }
                    }
                });
                panel.addView(button);
            }
        }
        Button cancelButton = createButton(context, args.getString(ARG_CANCEL_TITLE), density);
        ((LinearLayout.LayoutParams) cancelButton.getLayoutParams()).topMargin = pad;
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCancel = true;
                dismiss();
            }
        });
        panel.addView(cancelButton);

        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(panel);
        // The builder always stores this key, so the value is whatever was set there, false if
        // never set.
        dialog.setCanceledOnTouchOutside(args.getBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE));
        Window window = dialog.getWindow();
        // A transparent window background means only the panel's buttons are drawn, and the
        // padding and 1-pixel gaps show through.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        // Full width and only as tall as the buttons, so together with bottom gravity the sheet
        // sits along the lower edge.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    private Button createButton(Context context, String title, float density) {
        Button button = new Button(context);
        button.setText(title);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setBackgroundColor(Color.WHITE);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) (45 * density));
        // A raw 1-pixel margin, not scaled by density, leaves a thin gap under each button.
        lp.bottomMargin = 1;
        button.setLayoutParams(lp);
        return button;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every close, after any other-button callback has been set up, and passes the
        // flag as last written.
        if (mListener != null) {
            mListener.onDismiss(this, isCancel);
        }
    }

    public static class ActionSheetBuilder {
        private final Context mContext;
        private final FragmentManager mFragmentManager;
        private String mCancelButtonTitle;
        private String[] mOtherButtonTitles;
        private boolean mCancelableOnTouchOutside;
        private ActionSheetListener mListener;

        ActionSheetBuilder(Context context, FragmentManager fragmentManager) {
            mContext = context;
            mFragmentManager = fragmentManager;
        }

        public ActionSheetBuilder setCancelButtonTitle(int resId) {
            // Resolves the string at once with the builder's context, so the arguments hold text
            // rather than a resource id.
            mCancelButtonTitle = mContext.getString(resId);
            return this;
        }

        public ActionSheetBuilder setOtherButtonTitles(String... titles) {
            mOtherButtonTitles = titles;
            return this;
        }

        public ActionSheetBuilder setCancelableOnTouchOutside(boolean cancelable) {
            mCancelableOnTouchOutside = cancelable;
            return this;
        }

        public ActionSheetBuilder setListener(ActionSheetListener listener) {
            mListener = listener;
            return this;
        }

        public ActionSheet show() {
            Bundle args = new Bundle();
            args.putString(ARG_CANCEL_TITLE, mCancelButtonTitle);
            args.putStringArray(ARG_OTHER_TITLES, mOtherButtonTitles);
            args.putBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE, mCancelableOnTouchOutside);
            ActionSheet actionSheet = new ActionSheet();
            actionSheet.setArguments(args);
            // Assigned directly rather than put in the arguments, since a listener cannot go into
            // a Bundle.
            actionSheet.mListener = mListener;
            // The dialog is built later, when the fragment manager runs the transaction; the
            // returned instance lets callers dismiss it.
            actionSheet.show(mFragmentManager, "actionSheet");
            return actionSheet;
        }
    }
}
