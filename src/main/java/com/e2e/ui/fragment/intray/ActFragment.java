/*
 * Shows the user's task list (mytasklist) from the shared JobsFetcher sink as group 1, and removes
 * a job when its opened screen returns with the delete result. The constructor registers requestId
 * with the base, and the same value is the resultCode that dataChange treats as a delete.
 */
package com.e2e.ui.fragment.intray;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.e2e.dao.JobDao;
import com.e2e.fetcher.JobsDataSink;
import com.e2e.fetcher.JobsFetcher;
import com.e2e.project.e2e.BeemApplication;
import com.e2e.project.e2e.orbeon.db.DataDBDao;
import com.e2e.project.e2e.orbeon.module.JobsBean;
import com.e2e.project.e2e.orbeon.module.JobsEnity;
import com.e2e.ui.fragment.base.JobListBaseFragment;

import java.util.ArrayList;
import java.util.List;

public class ActFragment extends JobListBaseFragment {

	
	private int groupPosition =1;
	/**
	 * Passed to setRequestId, and also the only resultCode that dataChange handles.
	 */
	private static final int requestId =1;

	public ActFragment() {
		setRequestId(requestId);
	}
	
	@Override
	public List<JobsEnity> getData() {
		List<JobsEnity>requests  ;
		JobsFetcher fetcher = JobsFetcher.getInstance();
		JobsDataSink dataSink = fetcher.getJobsDataSink();
		JobsBean jobsBean = dataSink.getJobsBean();
		if (null == jobsBean) {
			requests = new  ArrayList<JobsEnity>();
		} else {
			requests = jobsBean.mytasklist;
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
	
	@Override
	public int getGroupPosition() {
		
		return groupPosition;
	}

	/**
	 * Does nothing when data is null; for resultCode 1 it deletes the opened job from the
	 * database, then from the in-memory list, then redraws.
	 */
	@Override
	public void dataChange(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			try {

				List<JobsEnity> jobs = getData();
				// position counts from 1, so position 3 removes jobs.get(2). 0 (the opened job is
				// gone) gives index -1, which throws and is caught below.
				int position = openedPosition(jobs);

				switch (resultCode) {
				case requestId: // 删除任务
					DataDBDao dao = DataDBDao.getInstance(BeemApplication
							.getInstance());
					ArrayList<String> id = new ArrayList<String>();
					id.add(jobs
							.get(position - 1).id);
					
					SharedPreferences account = PreferenceManager
							.getDefaultSharedPreferences(BeemApplication
									.getInstance());
					String mLogin = account.getString("account_username", "");
                     // Turns the job's string id into the List<Integer> that deleteJob takes,
                     // using the list name and the login ("" if no username is stored).
                     List<Integer> delIdList = JobDao.getListId(id, "mytasklist", mLogin);
					
					dao.deleteJob(delIdList, "mytasklist",
							mLogin);

					// Removes the job from the sink's own list, which getData returned directly,
					// so the next getData no longer includes it.
					jobs.remove(position - 1);
					notifyDataSetChanged();

					break;
					
				default:
					// Any other code throws here and is caught below, so unknown results change
					// nothing and do not redraw.
					throw new IllegalArgumentException("未知的ResultCode ="
							+ resultCode);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	
}
