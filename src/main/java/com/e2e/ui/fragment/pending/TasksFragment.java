package com.e2e.ui.fragment.pending;

import android.content.Intent;

import com.e2e.fetcher.JobsDataSink;
import com.e2e.fetcher.JobsFetcher;
import com.e2e.project.e2e.orbeon.module.JobsBean;
import com.e2e.project.e2e.orbeon.module.JobsEnity;
import com.e2e.ui.fragment.base.ListBaseFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TasksFragment extends ListBaseFragment {
	private int groupPosition = 3;

	@Override
	public List<JobsEnity> getData() {
		JobsBean jobs = JobsFetcher.getInstance().getJobsDataSink()
				.getJobsBean();
		if (jobs != null) {
			Collections.sort(jobs.myrequest);
		}
		return jobs == null ? new ArrayList<JobsEnity>() : jobs.myrequest;
	}

	@Override
	public void refresh() {
		JobsFetcher.getInstance().fetch();
	}

	@Override
	protected JobsDataSink getDataSink() {
		return JobsFetcher.getInstance().getJobsDataSink();
	}

	@Override
	public int getGroupPosition() {
		return groupPosition;
	}

	@Override
	public void dataChange(int requestCode , int resultCode ,Intent data) {
		try {
			if (data != null) {
				List<JobsEnity> myrequest = getData();
				// position is 1-based, so 1 removes index 0. 0 (the opened job is gone) makes the
				// remove below throw, and the catch skips the refresh.
				int position = openedPosition(myrequest);
				System.out.println("position = " + position);

				switch (resultCode) {
				case 3:
					// Only the shown list drops it: a rejected job stays in the server's my-request
					// list, and the stored rows follow the server on the next fetch.
					myrequest.remove(position - 1);
					break;

				}
				notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

}
