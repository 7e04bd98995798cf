/*
 * Loads the jobs data off the UI thread. onPreExecute shows a progress dialog when asked to.
 * doInBackground sets the shared default jobs URL if it is empty, fetches a JobsBean through
 * OrbeonFormAgent, and passes it to the listener. onPostExecute dismisses the dialog, or else ends
 * pull-to-refresh on whichever list views were set. On failure the error is only logged and the
 * listener is not called.
 */
package com.e2e.project.e2e.orbeon;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ListView;

import com.e2e.fetcher.JobsDataSink;
import com.e2e.project.e2e.R;
import com.e2e.project.e2e.orbeon.module.JobsBean;
import com.e2e.project.e2e.orbeon.ui.widget.PullToRefreshExpandable;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetJobsTask extends AsyncTask<Void, Integer, Void> {
	static final Logger logger = LoggerFactory.getLogger(GetJobsTask.class);
	Context context;
	ProgressDialog dialog;
	JobsDataSink.JobsChangeListener listener;
	/**
	 * When true, the dialog is closed at the end instead of the list refresh indicators.
	 */
	private boolean showDialog = false;
	PullToRefreshBase<ListView> listView;
	PullToRefreshExpandable expanListView;

	public GetJobsTask(Context context, JobsDataSink.JobsChangeListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public GetJobsTask(Context context, JobsDataSink.JobsChangeListener listener,
			boolean showDialog) {

		this.context = context;
		this.listener = listener;
		this.showDialog = showDialog;
	}

	/**
	 * Both overloads may be used on one task, and each list given is refreshed at the end.
	 */
	public void setListView(PullToRefreshExpandable listView) {
		this.expanListView = listView;
	}

	public void setListView(PullToRefreshBase<ListView> listView) {
		this.listView = listView;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		try {
			if (showDialog) {
				dialog = new ProgressDialog(context);
				dialog.setMessage(context.getResources().getString(
						R.string.loading));
				dialog.show();
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		try {
			// When a failed resource lookup leaves dialog null, the broad catch absorbs the
			// resulting exception.
			if (showDialog)
				dialog.dismiss();
			else {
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
	protected Void doInBackground(Void... params) {
		try {

			// JobsBaseUrl is shared static state; only an empty value is replaced with the
			// default.
			if (TextUtils.isEmpty(OrbeonFormAgent.JobsBaseUrl))
				OrbeonFormAgent.JobsBaseUrl = "https://api.example:8080/prod//v1/job/"
						+ "getjobs/";
			JobsBean apps = OrbeonFormAgent.getJobsList(context);
			if (apps != null) {
				// Runs on the background thread, so the listener must move any UI work to the main
				// thread.
				listener.onJobsChange(apps);
			}
		} catch (InterruptedException e1) {
			logger.error(e1.getMessage(), e1);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return null;

	}
}
