/*
 * Runs a workflow fetch on a background thread and hands the UI lifecycle to either a progress
 * dialog or a pull-to-refresh list. All loading is delegated to the WorkflowFetcher singleton, so
 * this task only brackets that call. With showDialog set, onPreExecute shows the dialog and
 * onPostExecute closes it. Otherwise onPostExecute ends the refresh animation of the lists passed
 * to setListView, which must happen before execute.
 */
package com.e2e.project.e2e.orbeon;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.widget.ListView;

import com.e2e.fetcher.WorkflowBaseDataSink;
import com.e2e.fetcher.WorkflowFetcher;
import com.e2e.project.e2e.R;
import com.e2e.project.e2e.orbeon.ui.widget.PullToRefreshExpandable;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetWorkflowTask extends AsyncTask<Void, Integer, Void> {
    static final Logger logger = LoggerFactory.getLogger(GetWorkflowTask.class);
    /**
     * Starts false, so the two-argument constructor gives pull-to-refresh behaviour.
     */
    private boolean showDialog = false;
    Context context;
    ProgressDialog dialog;
    WorkflowBaseDataSink.WorkflowChangeListener listener;
    PullToRefreshExpandable expanListView;
    PullToRefreshBase<ListView> listView;

    public GetWorkflowTask(Context context, WorkflowBaseDataSink.WorkflowChangeListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public GetWorkflowTask(Context context, WorkflowBaseDataSink.WorkflowChangeListener listener, boolean showDialog) {
        this.context = context;
        this.listener = listener;
        this.showDialog = showDialog;
    }

    public void setListView(PullToRefreshExpandable elv) {
        this.expanListView = elv;
    }

    public void setListView(PullToRefreshBase<ListView> elv) {
        this.listView = elv;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            // If the loading string is missing, the exception is caught before show(), so no
            // dialog appears but the fetch still runs.
            if (showDialog) {
                dialog = new ProgressDialog(context);
                dialog.setMessage(context.getResources().getString(R.string.loading));
                dialog.show();
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        try {
            if (showDialog) {
                // The dialog is non-null only when onPreExecute built it under the same flag.
                dialog.dismiss();
            } else {
                // Both list types may be attached, and each one that is set is completed.
                if (listView != null)
                    listView.onRefreshComplete();
                if (expanListView != null)
                    expanListView.onRefreshComplete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Void doInBackground(Void... strings) {
        try {
            // Any exception from the fetch is logged, and onPostExecute still clears the dialog or
            // refresh indicator.
            WorkflowFetcher.getInstance().fetch();
        } catch (Exception e) {
            logger.error("REST failure", e);
        }
        return null;
    }
}
