/*
 * Shows short toasts through the static Application main, which must be set before AppToast runs.
 */
package com.e2e;

import android.app.Application;
import android.widget.Toast;

/**
 * 全局的Application和提示
 */
public class GlobleUtils {

    /**
     * Set by the Application's onCreate.
     */
    public static Application main;

    public static void AppToast(String str){
        Toast.makeText(main, str, Toast.LENGTH_SHORT).show();
    }
}
