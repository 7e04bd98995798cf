/*
 * A Button whose text uses the regular typeface from FontUtils, so layouts can use it in place of
 * a plain Button.
 */
package com.e2e.project.e2e.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.e2e.project.e2e.utils.FontUtils;

public class ButtonRegular extends Button {


    /**
     * Each constructor runs its matching super constructor before setting the typeface, so
     * inflated and coded buttons match.
     */
    public ButtonRegular(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(FontUtils.getTypefaceRegular(context));
    }

    public ButtonRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(FontUtils.getTypefaceRegular(context));
    }

    public ButtonRegular(Context context) {
        super(context);
        setTypeface(FontUtils.getTypefaceRegular(context));
    }
}
