package com.e2e.ui.fragment.pending;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.e2e.dao.JobDao;
import com.e2e.fetcher.JobsDataSink;
import com.e2e.fetcher.JobsFetcher;
import com.e2e.project.e2e.BeemApplication;
import com.e2e.project.e2e.orbeon.db.DataDBDao;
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
				// delete_position is 1-based, so 1 removes index 0. A missing extra gives -1, the
				// get below throws, and the catch skips the refresh.
				int position = data.getIntExtra("delete_position", -1);
				System.out.println("position = " + position);

				switch (resultCode) {
				case 3:
					DataDBDao dao = DataDBDao.getInstance(BeemApplication
							.getInstance());
					ArrayList<String> list = new ArrayList<String>();
					// The id is read and the database rows deleted before the in-memory removal,
					// so if the delete throws, the list keeps the entry.
					list.add(myrequest.get(position - 1).id);

					String mLogin = PreferenceManager
							.getDefaultSharedPreferences(
									BeemApplication.getInstance()).getString(
									"account_username",
									"");
					List<Integer> delIdList = JobDao.getListId(list,
							"myrequest", mLogin);
					dao.deleteJob(delIdList, "myrequest",
							mLogin);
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
