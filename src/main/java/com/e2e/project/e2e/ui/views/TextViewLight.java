/*
 * A TextView drawn in the light typeface from FontUtils, so a layout can choose the weight by the
 * view class alone.
 */
package com.e2e.project.e2e.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.e2e.project.e2e.utils.FontUtils;

public class TextViewLight extends TextView {


    /**
     * Each constructor runs its matching super constructor before setting the typeface, so
     * inflated and coded labels match.
     */
    public TextViewLight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(FontUtils.getTypefaceLight(context));
    }

    public TextViewLight(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(FontUtils.getTypefaceLight(context));
    }

    public TextViewLight(Context context) {
        super(context);
        setTypeface(FontUtils.getTypefaceLight(context));
    }
}
