/*
 * Base click listener that runs the subclass's onSubmit only when the application context reports
 * a network connection; otherwise it shows a short toast and onSubmit is not called.
 */
package com.e2e.ui.custom;

import android.view.View;
import android.widget.Toast;

import com.e2e.project.e2e.BeemApplication;
import com.e2e.utils.NetWorkUtils;

public abstract class PostOnClick implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        if (NetWorkUtils.isNetworkConnected(BeemApplication.getInstance())) {
            onSubmit(v);
        } else {
            Toast.makeText(BeemApplication.getInstance(), "NETWORK IS NOT AVAILABLE", Toast.LENGTH_SHORT ).show();
        }
    }

    public abstract void onSubmit(View v);
}
