/*
 * Loads the Source Sans Pro regular, light and extra-light faces from the fonts folder of the
 * app's assets, each call reading the file through the given context's asset manager.
 */
package com.e2e.project.e2e.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Font provider
 */
public class FontUtils {


    public static Typeface getTypefaceRegular(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-Regular.ttf");
    }


    public static Typeface getTypefaceLight(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-Light.ttf");
    }

    public static Typeface getTypefaceExtraLight(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-ExtraLight.ttf");
    }
}
