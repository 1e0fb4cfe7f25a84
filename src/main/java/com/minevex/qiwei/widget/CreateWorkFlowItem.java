/*
 * A single text-entry form field built on a MaterialEditText with a floating label, plus an
 * optional button that asks a listener to fetch a value from a remote address. The constructor
 * inflates and binds the views, saves the edit box's key listener and applies the row count for
 * type "1". setItemEnable then switches between an editable mode, which restores that key listener
 * and the row count, and a read-only one-line mode without it. Values come in through setContent,
 * setDefaultValue or setCustContent and go out through getContent. A text watcher can be attached
 * to cap decimals and report changes to a monitor listener.
 */
package com.minevex.qiwei.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.adapter.models.WorkFlowItem;
import com.google.gson.reflect.TypeToken;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.LinkedList;

public class CreateWorkFlowItem extends CreateWorkflowItemBase{

    @Bind(R.id.item_valueEditText)
    MaterialEditText item_valueEditText;

    @Bind(R.id.item_getButton)
    TextAwesome itemGetButton;

    @Bind(R.id.item_layout)
    LinearLayout item_layout;

    /**
     * Stays 1 unless the item is type "1" with rows given. Editable mode restores this count.
     */
    private int moduleRows = 1;
    private int rwTitleColor;
    private int roTitleColor;

    /**
     * Captured from the freshly inflated edit box, before read-only mode can null it, so editable
     * mode can put it back.
     */
    KeyListener editTextListener;

    public CreateWorkFlowItem(Context context, final WorkFlowItem.ItemKeyValue itemKeyValue,
                              GetRemoteUrlListener urlListener) {
        super(context, 1, itemKeyValue, urlListener);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Must run first, because everything below uses the bound views. An override still has to
        // bind all three of them.
        makeLayout(inflater);
        this.rwTitleColor=Color.parseColor("#0091EA");


        this.roTitleColor=Color.parseColor("#777777");


        item_valueEditText.setTextColor(Color.BLACK);
        item_valueEditText.setMetTextColor(Color.BLACK);
        item_valueEditText.setFocusFraction(1.0f);
        editTextListener = item_valueEditText.getKeyListener();

        itemGetButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(itemKeyValue.getRemoteUrl())) {
                    remoteUrlListener.onGetRemoteUrlClickListener(itemKeyValue.getRemoteNeedKeys(), itemKeyValue.getRemoteUrl(), CreateWorkFlowItem.this);
                }
            }
        });

        String remoteUrl = itemKeyValue.getRemoteUrl();
        if (TextUtils.isEmpty(remoteUrl)) {
            itemGetButton.setVisibility(GONE);
        } else {
            itemGetButton.setVisibility(VISIBLE);
        }


        // Only type "1" applies rows here. Integer.parseInt throws on non-numeric rows text. The
        // numeric input of types "8" and "9" is therefore first applied when setItemEnable runs.
        if(itemKeyValue.getType().equals("1") && itemKeyValue.getRows()!=null){
            moduleRows = Integer.parseInt(itemKeyValue.getRows());
            setItemRowInfo(moduleRows);
            item_layout.setBackgroundResource(R.drawable.create_wf_divider);
        }

        item_valueEditText.setHint(formatKey());
        item_valueEditText.setFloatingLabelText(formatKey());
        item_valueEditText.setFloatingLabelTextColor(rwTitleColor);
        item_valueEditText.setPrimaryColor(rwTitleColor);
    }

    /**
     * While the view with id resId is touched, the nearest ScrollView ancestor is told not to
     * intercept, so the edit box can scroll its own text. The lock is released on ACTION_UP. The
     * parent walk requires a ScrollView above the view. Returning false keeps normal touch
     * handling.
     */
    public static void handleEditTextScrollable(final EditText editText, final int resId) {
        editText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == resId) {
                    ViewParent parent = v.getParent();
                    while (!(parent instanceof ScrollView)) {
                        parent = parent.getParent();
                    }
                    parent.requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            parent.requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Not attached by the constructor; callers must call this to enable the decimal cap and change
     * reports.
     */
    public void EditTextAddTextWatcher() {
        item_valueEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // 小数点后最多保留两位
                String temp = s.toString();
                int posDot = temp.indexOf(".");
                // No dot, or a dot in the first position, skips trimming. For example ".123" is
                // kept as typed.
                if (posDot <= 0) {
                } else {
                    if (temp.length() - posDot - 1 > 2) {
                        // Removes the third digit after the dot. Example: "12.345" has the dot at
                        // 2 and 3 digits after it, so delete(5, 6) gives "12.34". The delete fires
                        // this watcher again, so longer pasted tails shrink one character per
                        // pass.
                        s.delete(posDot + 3, posDot + 4);
                    }
                }

                MonitorUpdate updateListener = getMonitorUpdateListener();

                WorkFlowItem.ItemKeyValue curKeyValue = itemKeyValue;
                if (updateListener != null) {
                    // Runs on every change, including the passes caused by the trim above.
                    updateListener.keyValueChange(curKeyValue.getKey());
                }
            }
        });

    }

    @Override
    public void dispatchWindowFocusChanged(boolean hasFocus) {
        super.dispatchWindowFocusChanged(hasFocus);
        if (!hasFocus) {
            // Hides the soft keyboard whenever the window loses focus.
            InputMethodManager imm = (InputMethodManager) getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(item_valueEditText.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    protected void makeLayout(LayoutInflater inflater) {
        inflater.inflate(R.layout.create_workflow_item_widget, this);
        ButterKnife.bind(this);
    }

    @Override
    public void setCustContent(String jsonOptions) {
        // Expects a JSON array of strings and uses only the first. Example: ["abc","def"] sets
        // "abc". Empty input or an empty array leaves the field unchanged.
        if (!TextUtils.isEmpty(jsonOptions)) {
            java.lang.reflect.Type type = new TypeToken<LinkedList<String>>() {
            }.getType();
            LinkedList<String> content = ProviderFactory.getGson().fromJson(
                    jsonOptions, type);
            if (content != null && content.size() > 0) {
                setContent(content.get(0));
            }
        }
    }

    @Override
    public String getContent() {
        // Trims the live text and caches it in content. Example: "  a " gives "a".
        content = item_valueEditText.getText().toString().trim();
        return content;
    }

    @Override
    public void setContent(String content) {
        super.setContent(content);
        setDefaultValue(content);
    }

    @Override
    public void setDefaultValue(String defaultValue){

        if(!TextUtils.isEmpty(defaultValue)) {
            // "0" is shown as an empty field and is not stored in content. An empty value clears
            // the text without touching content.
            if(defaultValue.equals("0")){
                item_valueEditText.setText("");
            } else {
                item_valueEditText.setText(defaultValue);
                // Moves the cursor to the end of the new text.
                item_valueEditText.setSelection(defaultValue.length());
                content = defaultValue;
            }
        } else {
            item_valueEditText.setText("");
        }
    }

    @Override
    public void setItemEnable(boolean mEditable){
        super.setItemEnable(mEditable);
        if(mEditable){
            item_valueEditText.setKeyListener(editTextListener);
            item_valueEditText.setFloatingLabelTextColor(rwTitleColor);
            item_valueEditText.setPrimaryColor(rwTitleColor);
            setItemRowInfo(moduleRows);
        }else{
            // With no key listener the field cannot be typed into. Read-only mode also collapses
            // to one line, and editable mode restores moduleRows. The rows go first, as their
            // numeric input type for types "8" and "9" brings a key listener of its own.
            setItemRowInfo(1);
            item_valueEditText.setKeyListener(null);
            item_valueEditText.setFloatingLabelTextColor(roTitleColor);
            item_valueEditText.setPrimaryColor(roTitleColor);
        }
        // Text is reset to black in both modes, overriding any color from setItemModifyTextColor.
        item_valueEditText.setTextColor(Color.BLACK);
        item_valueEditText.setMetTextColor(Color.BLACK);

    }

    private void setItemRowInfo(int rows){
        // More than one row makes the box multi-line with at least that many lines, able to grow
        // to 2000.
        if(rows==1){
            item_valueEditText.setSingleLine(true);
        }else{
            item_valueEditText.setSingleLine(false);
            item_valueEditText.setMinLines(rows);
            item_valueEditText.setMaxLines(2000);
        }

        if(itemKeyValue.getType().equals("8") ||
                itemKeyValue.getType().equals("9")){
            item_valueEditText.setInputType(InputType.TYPE_CLASS_NUMBER |
                    InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
    }

    /**
     * Exposes the inner edit box. Text changed through it reaches content only when getContent
     * next runs.
     */
    public MaterialEditText getvalueEditText() {
        return item_valueEditText;
    }

    @Override
    public void setItemModifyTextColor(int color) {
        super.setItemModifyTextColor(color);
        item_valueEditText.setFloatingLabelTextColor(color);
        item_valueEditText.setPrimaryColor(color);
        item_valueEditText.setTextColor(color);
        item_valueEditText.setMetTextColor(color);
    }

    @Override
    public void forceHideGetButton() {
        itemGetButton.setVisibility(View.GONE);
    }

    @Override
    public void setRemoteProgreebarShow(boolean show) {
        AlphaAnimation alphanimation = new AlphaAnimation(1, 0);
        alphanimation.setDuration(500L);
        alphanimation.setRepeatMode(Animation.REVERSE);
        alphanimation.setRepeatCount(Animation.INFINITE);
        if (show) {
            itemGetButton.startAnimation(alphanimation);
        } else {
            itemGetButton.clearAnimation();
        }
    }

}
