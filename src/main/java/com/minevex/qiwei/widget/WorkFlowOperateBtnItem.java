/*
 * Wraps one WorkflowReplyButton inflated from a layout and configures it either from plain title
 * and icon text or from a WorkFlowModuleAction, whose hex icon code, background and text colors it
 * parses. An action with show state 2 is drawn gray and disabled with no click listener, while any
 * other state gets the action's color and the given listener. The action is stored as the button's
 * tag so a shared listener can read it back.
 */
package com.minevex.qiwei.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.minevex.qiwei.R;
import com.minevex.qiwei.adapter.models.WorkFlowModuleAction;

public class WorkFlowOperateBtnItem extends LinearLayout {

    private WorkflowReplyButton replyButton;

    public WorkFlowOperateBtnItem(Context context) {
        super(context);
        Init(context);
    }

    public WorkFlowOperateBtnItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }

    /**
     * Both constructors call this, and replyButton stays null until it runs. The inflated layout
     * must hold a WorkflowReplyButton with id workflow_reply_Btn, or the cast fails.
     */
    private void Init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.workflow_opreate_btn_item, this);
        replyButton = (WorkflowReplyButton) findViewById(R.id.workflow_reply_Btn);
    }

    public void initButton(String title, String iconText, OnClickListener clickListener) {
        replyButton.setTitle(title);
        replyButton.setIcon(iconText);
        replyButton.setOnClickListener(clickListener);
    }

    public void initButton(WorkFlowModuleAction action, OnClickListener clickListener) {
        String icon = action.getIcon();
        String bg = action.getBg();
        String color = action.getColor();
        replyButton.setTitle(action.getTitle());
        // Color.parseColor throws IllegalArgumentException on a string it cannot read, so bg and
        // color must be color strings such as "#FF8800".
        replyButton.setBackgroundColor(Color.parseColor(new String(bg)));

        // icon is a hexadecimal code point
        // For example, "f00c" parses to 0xF00C and becomes a one-char string.
        replyButton.setIcon(new String(Character.toChars(Integer.parseInt(icon, 16))));

        if (action.getShowState() == 2) {
            replyButton.setTextColor(getResources().getColor(R.color.tab_gray));
            replyButton.setEnabled(false);
        } else {
            replyButton.setTextColor(Color.parseColor(new String(color)));
            replyButton.setOnClickListener(clickListener);
        }
        replyButton.setTag(action);
    }

    public void setIconColor(int color) {
        replyButton.setIconColor(color);
    }

    public void setTextColor(int color) {
        replyButton.setTitleTextColor(color);
    }

    public void setButtonTitle(String title) {
        replyButton.setTitle(title);
    }
}
