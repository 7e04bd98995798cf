/*
 * Shows the completed requests (mycompletedrequests) from the shared JobsFetcher sink as group 5;
 * refresh starts a new fetch.
 */
package com.e2e.ui.fragment.history;

import android.content.Intent;

import com.e2e.fetcher.JobsDataSink;
import com.e2e.fetcher.JobsFetcher;
import com.e2e.project.e2e.orbeon.module.JobsBean;
import com.e2e.project.e2e.orbeon.module.JobsEnity;
import com.e2e.ui.fragment.base.ListBaseFragment;

import java.util.ArrayList;
import java.util.List;

public class TaskRFragment extends ListBaseFragment{

	
	private int groupPosition =5;
	@Override
	public List<JobsEnity> getData() {
		List<JobsEnity>requests  ;
		JobsFetcher fetcher = JobsFetcher.getInstance();
		JobsDataSink dataSink = fetcher.getJobsDataSink();
		JobsBean jobsBean = dataSink.getJobsBean();
		// Before the bean is loaded, an empty list is returned instead of null.
		if (null == jobsBean) {
			requests = new  ArrayList<JobsEnity>();
		} else {
			requests = jobsBean.mycompletedrequests;
		}
		return requests;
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



	/**
	 * Results from opened items are ignored here.
	 */
	@Override
	public void dataChange(int requestCode, int resultCode, Intent data) {
		
	}

	@Override
	public int getGroupPosition() {
		return groupPosition;
	}



}
