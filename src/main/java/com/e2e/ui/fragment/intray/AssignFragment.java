/*
 * Shows the jobs pending assignment from the shared JobsFetcher sink as group 2, sorted on each
 * read. When an opened job returns with resultCode 2, the job is deleted from the database and
 * from the list; every result that carries data causes a redraw.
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
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AssignFragment extends JobListBaseFragment {
static final Logger logger = LoggerFactory.getLogger(AssignFragment.class);

	private int groupPosition = 2;

	@Override
	public List<JobsEnity> getData() {
		List<JobsEnity> requests;
		JobsFetcher fetcher = JobsFetcher.getInstance();
		JobsDataSink dataSink = fetcher.getJobsDataSink();
		JobsBean jobsBean = dataSink.getJobsBean();
		// Sorts pendingassignment in place before returning it, so positions follow the sorted
		// order; dataChange calls getData again, which re-sorts before the opened position is
		// looked up.
		if (jobsBean !=null) {
			Collections.sort(jobsBean.pendingassignment);
		}
		
		if (null == jobsBean) {
			requests = new ArrayList<JobsEnity>();
		} else {
			requests = jobsBean.pendingassignment;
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
	 * resultCode 2 removes the job opened last. Any other code only refreshes the view.
	 */
	@Override
	public void dataChange(int requestCode, int resultCode, Intent data) {
			try {
				if (data != null) {

					List<JobsEnity> jobs = getData();
					int position = openedPosition(jobs);
					logger.info(" dataChange() position ="+position);

					switch (resultCode) {
					case 2: // 删除的任务操作id是resultCode
						DataDBDao dao = DataDBDao.getInstance(BeemApplication
								.getInstance());
						ArrayList<String> id = new ArrayList<String>();
						// position counts from 1, so position 1 maps to index 0. 0 (the opened job
						// is gone) throws and is caught below.
						id.add(jobs.get(position - 1).id);

						SharedPreferences account = PreferenceManager
								.getDefaultSharedPreferences(BeemApplication
										.getInstance());
						String mLogin = account.getString("account_username", "");
						// Turns the job's string id into the List<Integer> that deleteJob takes,
						// for the "pendingassignment" list and the stored login ("" if none).
						List<Integer> delIdList = JobDao.getListId(id, "pendingassignment",
								mLogin);

						dao.deleteJob(delIdList, "pendingassignment", mLogin);

						// Removes the job from the sink's list itself, so later reads no longer
						// show it.
						jobs.remove(position - 1);
						break;

					default:
						break;
					}
					// Runs for every resultCode as long as data is non-null, not only after a
					// delete.
					notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

}
