/*
 * A row pairing a workflow-type icon glyph, drawn on a background drawable, with the type's name.
 * Either constructor inflates the layout and finds both views, after which setRoleInfo fills them.
 */
package com.minevex.qiwei.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minevex.qiwei.R;

/**
 * 流程类型选项的单元
 */
public class WorkflowRoleItem extends LinearLayout {

    private  TextAwesome roleIcon;
    private  TextView roleName;

    public WorkflowRoleItem(Context context) {
        super(context);
        Init(context);
    }

    public WorkflowRoleItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }
    private void Init(Context context){
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.workflow_role_item, this);
        roleIcon = (TextAwesome)findViewById(R.id.workflowIconTextView);
        roleName = (TextView)findViewById(R.id.workflow_type_item_text);
    }

    /**
     *
     * @param text              （流程图标）
     * @param bgId          图标背景资源
     * @param roleText 流程类型名称
     */
    public void setRoleInfo(String text,int bgId,String roleText){
            // A bgId of 0 removes the icon's background, because setBackgroundResource treats 0 as
            // no resource.
            roleIcon.setText(text);
            roleIcon.setBackgroundResource(bgId);
            roleName.setText(roleText);
    }
}
