/*
 * Shared base for report rows. The subclasses shown pass a type code (1 text, 4 date, 6 option, 7
 * days) and override getContent and setDefaultValue; the base versions return content and do
 * nothing.
 */
package com.minevex.qiwei.widget;

import android.content.Context;
import android.widget.LinearLayout;

public class CreateReportItemBase extends LinearLayout {
    public String content;
    public int module_type = 0;

    public CreateReportItemBase(Context context, int mtype) {
        super(context);
        module_type = mtype;

    }

    public String getContent() {
        return content;
    }

    public void setDefaultValue(String defaultValue) {

    }

}
