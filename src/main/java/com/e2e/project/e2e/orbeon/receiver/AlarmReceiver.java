/*
 * Dispatches on the intent action. The scheduled submit action hands one Runnable to SubmitWorker,
 * which drains the queues in a fixed order: jobs, then forms, then file uploads, then workflow
 * approvals. Only the job step has its own try, so an exception there is logged and the later
 * steps still run. The scheduled pending action starts the pending workflow fetch, and any other
 * action is ignored.
 */
package com.e2e.project.e2e.orbeon.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.e2e.fetcher.PendingWorkflowFetcher;
import com.e2e.project.e2e.BeemApplication;
import com.e2e.project.e2e.orbeon.ApprovedSubmitHelper;
import com.e2e.project.e2e.orbeon.SubmitWorker;
import com.e2e.submitter.JobsSubmitter;
import com.e2e.submitter.OrbeonFormSubmitter;
import com.e2e.submitter.OrbeonImageSubmitter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Alarm actions: "submit" re-sends the queued offline data, "pending" refreshes the pending
 * workflows.
 */
public class AlarmReceiver extends BroadcastReceiver {
	static final Logger logger = LoggerFactory.getLogger(AlarmReceiver.class);

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (BeemApplication.SCHEDULESUMIT_RECEIVER_ACTION.equals(action)) {
			SubmitWorker.run(new Runnable() {
				@Override
				public void run() {
					try {
						// Job posts; those whose attachments are still queued are skipped here and
						// sent by the upload drain below once their files are uploaded.
						JobsSubmitter.getInstance().submitPendingData();
					} catch (Exception e) {
						logger.error("Failed to submit jobs", e);
					}
					// Queued forms only (nothing is added to the queue).
					new OrbeonFormSubmitter().submitFormData(BeemApplication.UPLOAD_IN_SQLDATA, "");
					// Queued uploads only (nothing is added to the queue).
					new OrbeonImageSubmitter().uploadFile(BeemApplication.UPLOAD_IN_SQLDATA, "", "", "");
					// Queued workflow approvals.
					ApprovedSubmitHelper.getInstance().startWorker();
				}
			});
		} else if (BeemApplication.SCHEDULEPENDING_RECEIVER_ACTION.equals(action)) {
			// Called directly in onReceive, not through SubmitWorker.
			PendingWorkflowFetcher.getInstance().fetch();
		}
	}
}
