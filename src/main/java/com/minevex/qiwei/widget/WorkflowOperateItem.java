/*
 * Holds one WorkflowOperateButton inflated from its layout and sets it up from plain title and
 * icon text, or from a WorkFlowModuleAction. For an action it parses the hex icon code point and
 * the background and text color strings. Show state 2 grays the button out and disables it without
 * attaching the listener; other states use the action's color and listener. The action is kept as
 * the button's tag for the listener to read.
 */
package com.minevex.qiwei.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.minevex.qiwei.R;
import com.minevex.qiwei.adapter.models.WorkFlowModuleAction;

public class WorkflowOperateItem extends LinearLayout {

    private WorkflowOperateButton replyButton;

    public WorkflowOperateItem(Context context) {
        super(context);
        Init(context);
    }

    public WorkflowOperateItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }

    /**
     * Called by both constructors. The layout must contain a WorkflowOperateButton with id
     * workflow_reply_Btn, and every other method needs replyButton set here.
     */
    private void Init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.workflow_operate_item, this);
        replyButton = (WorkflowOperateButton) findViewById(R.id.workflow_reply_Btn);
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
        // bg and color must be strings Color.parseColor accepts, such as "#3399FF", or it throws
        // IllegalArgumentException.
        replyButton.setBackgroundColor(Color.parseColor(new String(bg)));

        // icon is a hexadecimal code point
        // For example, "f00c" becomes the single char U+F00C.
        replyButton.setIcon(new String(Character.toChars(Integer.parseInt(icon, 16))));

        // A disabled button keeps its title and icon but gets the tab_gray color.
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
