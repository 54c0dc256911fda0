/*
 * Replaces the typeface of a TextView with the app's regular font as soon as it is built; each of
 * the three constructors calls init after super, so the style from XML is already in place.
 */
package com.raltavan.AppUtils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView set in the app's regular font (Utils.getRegular).
 */
public class FontText extends TextView {

    public FontText(Context context) {
        super(context);
        init(context);
    }

    public FontText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FontText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Keeps the style (bold, italic) set in XML.
        Typeface current = getTypeface();
        // getTypeface can be null when no typeface was set, so NORMAL is used then.
        setTypeface(Utils.getRegular(context), current != null ? current.getStyle() : Typeface.NORMAL);
    }
}
