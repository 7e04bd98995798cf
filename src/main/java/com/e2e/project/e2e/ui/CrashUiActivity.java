/*
 * Shows a warning dialog after a crash whose only button ends the process. startActivity opens it
 * in a new task and, on Honeycomb and later, clears the existing task first, so the earlier
 * screens are not returned to.
 */
package com.e2e.project.e2e.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.e2e.project.e2e.BeemApplication;
import com.e2e.project.e2e.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CrashUiActivity extends Activity {

    static final Logger logger = LoggerFactory.getLogger(CrashUiActivity.class);
    private static final String TAG = CrashUiActivity.class.getSimpleName();

    public static void startActivity(final Context ctx) {
        Intent i = new Intent(ctx, CrashUiActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_ACTIVITY_CLEAR_TASK exists only from API 11, so older devices just get the new
        // task.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        ctx.startActivity(i);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger.info("About to create");

        new AlertDialog.Builder(this)
                .setTitle(R.string.warning)
                .setMessage(getResources().getString(R.string.app_crashed))
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                logger.info("User closed it.");
                                // Exit status -1 ends the whole process rather than only finishing
                                // this activity.
                                System.exit(-1);
                            }
                        }
                ).show();

        BeemApplication.addTracker(TAG);
    }
}
