/*
 * Shows the workflow applications whose final approval status is still "N", and keeps the list
 * updated while the fragment is visible. onResume sets a repeating alarm that broadcasts the
 * pending-schedule action to AlarmReceiver and registers a listener on the pending workflow sink.
 * When that sink reports a change, the listener calls reFresh, which refetches through
 * WorkflowFetcher, the source of the shown data. onStop cancels the alarm and unregisters the
 * listener, using the am and sender fields that onResume filled in.
 */
package com.e2e.ui.fragment.pending;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.e2e.fetcher.PendingWorkflowFetcher;
import com.e2e.fetcher.WorkflowBaseDataSink;
import com.e2e.fetcher.WorkflowFetcher;
import com.e2e.project.e2e.BeemApplication;
import com.e2e.project.e2e.orbeon.module.WorkflowAppBean;
import com.e2e.project.e2e.orbeon.module.WorkflowAppForm;
import com.e2e.project.e2e.orbeon.receiver.AlarmReceiver;
import com.e2e.ui.fragment.base.WorkFlowBaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WorkflowFragment extends WorkFlowBaseFragment {
	private final static Logger logger = LoggerFactory
			.getLogger(WorkflowFragment.class);

	private List<WorkflowAppForm> forms;

	private final int groupPosition = 1;

	// The alarm's poll fills the pending sink; the shown list then reloads as a pull does.
	private final WorkflowBaseDataSink.WorkflowChangeListener polled = new WorkflowBaseDataSink.WorkflowChangeListener() {
		@Override
		public void onWorkflowChange(WorkflowAppBean bean) {
			reFresh();
		}
	};

	@Override
	protected WorkflowBaseDataSink getDataSink() {
		return WorkflowFetcher.getInstance().getWorkflowDataSink();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new alarm is built on every resume, and onStop cancels the sender stored here, so
		// onStop relies on this having run first.
		scheduleSubmit();
		PendingWorkflowFetcher.getInstance().getPendingWorkflowDataSink().registerListener(polled);

	}

	// 定义AlarmManager和PendingIntent，用于取消定时服务
	private AlarmManager am;
	private PendingIntent sender;

	/**
	 * Uses the elapsed-realtime clock and wakes the device. With a clock of 10000 ms it first
	 * fires at 13000, then every 5000 ms. FLAG_CANCEL_CURRENT replaces any earlier PendingIntent
	 * with request code 0 and an equal intent.
	 */
	private void scheduleSubmit() {
		am = (AlarmManager) getActivity().getSystemService(
				Context.ALARM_SERVICE);
		Intent intent = new Intent(getActivity(), AlarmReceiver.class);
		intent.setAction(BeemApplication.SCHEDULEPENDING_RECEIVER_ACTION);
		sender = PendingIntent.getBroadcast(getActivity(), 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		long lastTime = SystemClock.elapsedRealtime();
		long firstTime = lastTime + 3000;

		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, 5000, sender);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancelling first and then unregistering means that after a stop no alarm polls and no
		// sink change starts a fetch.
		am.cancel(sender);
		PendingWorkflowFetcher.getInstance().getPendingWorkflowDataSink().unregisterListener(polled);
	}

	@Override
	public List<WorkflowAppForm> getData() {
		// Builds a new forms list on each call, so a list returned earlier is left as it was.
		// Statuses "N", "Y", "N" give two forms out of three applicants.
		List<WorkflowAppForm> list = getDataSink().getWorkflowAppBean().applicants;
		forms = new ArrayList<WorkflowAppForm>();
		for(WorkflowAppForm d : list) {
			if(d.final_approve_status.equals("N")) forms.add(d);
		}
		logger.info("applicants szie =" + list.size()  + " forms size = " + forms.size());
		return forms;
	}

	@Override
	public void reFresh() {
		// A manual pull and the poll listener both end here.
		WorkflowFetcher.getInstance().fetch();
	}


	@Override
	public int getGroupPosition() {
		return groupPosition;
	}


}
