package com.minevex.qiwei.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

/**
 * TextView that shows its text in the FontAwesome icon font, so the icon strings (icon_fa_*,
 * private-use code points) draw as icons.
 */
public class TextAwesome extends TextView {

    static final String FONT_PATH = "fonts/fontawesome-webfont.ttf";

    private static Typeface iconTypeface;
    private static boolean fontLoaded;

    public TextAwesome(Context context) {
        super(context);
        init(context);
    }

    public TextAwesome(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TextAwesome(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        Typeface typeface = getIconTypeface(context);
        if (typeface != null) {
            setTypeface(typeface);
        }
    }

    /**
     * Loads the icon font from the assets once and keeps it for every later view. A missing font
     * is reported once and leaves the views in the default typeface.
     */
    static synchronized Typeface getIconTypeface(Context context) {
        if (!fontLoaded) {
            fontLoaded = true;
            try {
                iconTypeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), FONT_PATH);
            } catch (RuntimeException e) {
                Log.e("TextAwesome", "icon font missing: assets/" + FONT_PATH, e);
            }
        }
        return iconTypeface;
    }
}
