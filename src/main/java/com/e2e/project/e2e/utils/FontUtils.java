package com.e2e.project.e2e.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Font provider
 */
public class FontUtils {


    public static Typeface getTypefaceRegular(Context context) {
        Typeface typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-Regular.ttf");

        return typeFace;
    }


    public static Typeface getTypefaceLight(Context context) {
        Typeface typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-Light.ttf");

        return typeFace;
    }

    public static Typeface getTypefaceExtraLight(Context context) {
        Typeface typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-ExtraLight.ttf");

        return typeFace;
    }
}
