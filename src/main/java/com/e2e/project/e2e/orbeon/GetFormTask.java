/*
 * Loads the list of form apps off the UI thread. onPreExecute shows a progress dialog when asked
 * to. doInBackground sets the shared default form URL if it is empty, fetches the apps through
 * OrbeonFormAgent, and passes them, with the apps from JobsHelper, to the listener. onPostExecute
 * dismisses the dialog, or else ends the list's pull-to-refresh. On failure the error is only
 * logged and the listener is not called.
 */
package com.e2e.project.e2e.orbeon;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.e2e.project.e2e.R;
import com.e2e.project.e2e.orbeon.module.OrbeonAppBean;
import com.e2e.project.e2e.orbeon.ui.widget.PullToRefreshListView;
import com.e2e.project.e2e.ui.http.MyHttpClientImpl;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetFormTask extends AsyncTask<Void, Integer, Void> {
	static final Logger logger = LoggerFactory.getLogger(GetFormTask.class);
	Context context;
	ProgressDialog dialog;
	OrbeonFormHelper.OrbeonFormChangeListener listener;
	/**
	 * Chooses which indicator onPostExecute closes: the dialog, or the list's refresh state.
	 */
	private boolean showDialog = false;
	PullToRefreshListView listView;

	public GetFormTask(Context context, OrbeonFormHelper.OrbeonFormChangeListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public GetFormTask(Context context, OrbeonFormHelper.OrbeonFormChangeListener listener,
			boolean showDialog) {

		this.context = context;
		this.listener = listener;
		this.showDialog = showDialog;
	}

	/**
	 * Must be set before the task finishes for onPostExecute to end the refresh.
	 */
	public void setListView(PullToRefreshListView listView) {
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
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			MyHttpClientImpl client = new MyHttpClientImpl(MyHttpClientImpl.CONNECT_TIMEOUT, MyHttpClientImpl.SOCKET_TIMEOUT);
			// FormBaseUrl is shared static state, so a value set elsewhere is kept and only an
			// empty one gets the default.
			if (TextUtils.isEmpty(OrbeonFormAgent.FormBaseUrl))
				OrbeonFormAgent.FormBaseUrl = "https://api.example:8080/prod//v1/service/"
						+ "forms/";
			List<OrbeonAppBean> apps = OrbeonFormAgent.getOrbeonAppList(client,
					context);
			if (apps != null) {
				// Runs on the background thread, so the listener must hand any UI work to the main
				// thread itself.
				listener.onOrbeonFormChange(apps, JobsHelper.getInstance().getJobsApps());
			}
		} catch (InterruptedException e1) {
			logger.error(e1.getMessage(), e1);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return null;

	}
}
