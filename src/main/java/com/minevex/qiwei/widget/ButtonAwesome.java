/*
 * Gives a Button the icon font, so its text is rendered as icons. Each of the three constructors
 * runs the same init after the superclass has applied any XML attributes.
 */
package com.minevex.qiwei.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button whose label is drawn in the FontAwesome icon font, like TextAwesome.
 */
public class ButtonAwesome extends Button {

    public ButtonAwesome(Context context) {
        super(context);
        init(context);
    }

    public ButtonAwesome(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ButtonAwesome(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The typeface is swapped only when one is returned; on null the button keeps its default
     * font.
     */
    private void init(Context context) {
        Typeface typeface = TextAwesome.getIconTypeface(context);
        if (typeface != null) {
            setTypeface(typeface);
        }
    }
}
