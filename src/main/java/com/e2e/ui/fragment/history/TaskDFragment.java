/*
 * Shows the completed tasks (mycompletedtasks) from the shared JobsFetcher sink as group 4;
 * refresh starts a new fetch.
 */
package com.e2e.ui.fragment.history;

import android.content.Intent;

import com.e2e.fetcher.JobsDataSink;
import com.e2e.fetcher.JobsFetcher;
import com.e2e.project.e2e.orbeon.module.JobsEnity;
import com.e2e.ui.fragment.base.ListBaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskDFragment extends ListBaseFragment {
	private static final Logger logger = LoggerFactory
			.getLogger(TaskDFragment.class);
	private int groupPosition = 4;

	@Override
	public List<JobsEnity> getData() {
		List<JobsEnity> jobs;
		// Any exception while reading the sink, such as a bean that is not loaded yet, is logged
		// and gives an empty list, so callers never get null from here.
		try {
			JobsFetcher fetcher = JobsFetcher.getInstance();
			JobsDataSink dataSink = fetcher.getJobsDataSink();
			jobs = dataSink.getJobsBean().mycompletedtasks;
			logger.info("MyCompletedTasks Size = "+jobs.size());
		} catch (Exception e) {
			logger.error("TaskDFragment getData() crash: " + e.toString());
			jobs = new ArrayList<JobsEnity>();
		}
		return jobs;
	}

	@Override
	public void refresh() {
		JobsFetcher fetcher = JobsFetcher.getInstance();
		fetcher.fetch();
	}

	@Override
	protected JobsDataSink getDataSink() {
		JobsFetcher fetcher = JobsFetcher.getInstance();
		return fetcher.getJobsDataSink();
	}

	@Override
	public int getGroupPosition() {

		return groupPosition;
	}

	/**
	 * Results from opened items are ignored; this list never changes after a return.
	 */
	@Override
	public void dataChange(int requestCode, int resultCode, Intent data) {
		
	}
}
