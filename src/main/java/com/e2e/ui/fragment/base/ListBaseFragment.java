/*
 * Shows a pull-to-refresh list of jobs supplied by a subclass, opens a tapped job in the Jobs
 * screen for a result, and hands that result to the subclass. The subclass provides the data, the
 * refresh action, the group position and the result handling. This class keeps the view, the
 * adapter and the id of the job opened last, which dataChange can turn back into a position
 * through openedPosition. The view and adapter exist only between onCreateView and onDestroyView.
 */
package com.e2e.ui.fragment.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.e2e.fetcher.JobsDataSink;
import com.e2e.project.e2e.BeemApplication;
import com.e2e.project.e2e.R;
import com.e2e.project.e2e.orbeon.db.DataDBDao;
import com.e2e.project.e2e.orbeon.module.JobsEnity;
import com.e2e.project.e2e.orbeon.ui.local.Jobs;
import com.e2e.project.e2e.ui.JobsFragment;
import com.e2e.ui.activity.MainActivity;
import com.e2e.ui.adapter.JobBaseAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Pull-to-refresh list of jobs. A tap opens the job in Jobs; the result goes to dataChange.
 */
public abstract class ListBaseFragment extends Fragment {

	private PullToRefreshListView listView;
	private JobBaseAdapter adapter;
	/**
	 * Kept as an id rather than a position, so the job can be found again in the list as it is
	 * when the result comes back.
	 */
	private String openedId;

	public abstract List<JobsEnity> getData();

	public abstract void refresh();

	protected abstract JobsDataSink getDataSink();

	/**
	 * 1 mytasklist, 2 pendingassignment, 3 myrequest, 4 mycompletedtasks, 5 mycompletedrequests.
	 */
	public abstract int getGroupPosition();

	/**
	 * Jobs answers with the group as result code; the result is for the job opened last (see
	 * openedPosition).
	 */
	public abstract void dataChange(int requestCode, int resultCode, Intent data);

	/**
	 * 1-based position in jobs of the job opened last, found by its id; 0 when it is gone.
	 */
	protected int openedPosition(List<JobsEnity> jobs) {
		for (int i = 0; i < jobs.size(); i++) {
			if (jobs.get(i).id.equals(openedId)) {
				// Adds 1 to match the list's header offset: the job at index 2 gives 3, the same
				// number a tap on it sends as CHILD_POSITION.
				return i + 1;
			}
		}
		return 0;
	}

	/**
	 * Request code of the Jobs screen started from this list.
	 */
	protected int getRequestCode() {
		return getGroupPosition();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_list_base, container, false);
		listView = (PullToRefreshListView) view.findViewById(R.id.list_base_lv);

		// The adapter registers itself with the jobs sink.
		List<JobsEnity> data = getData();
		// A null list from getData is replaced by an empty one, so the adapter always has a list;
		// taps still index getData() directly.
		adapter = new JobBaseAdapter(this, data == null ? new ArrayList<JobsEnity>() : data);
		listView.setAdapter(adapter);

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refresh();
				// The refresh spinner is closed one second later, whatever refresh did; the null
				// check covers a view destroyed within that second.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (listView != null) {
							listView.onRefreshComplete();
						}
					}
				}, 1000);
			}
		});

		// The list has a header, so positions count from 1.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 1 is the first job, at index 0.
				JobsEnity job = getData().get(position - 1);
				// Recorded before Jobs starts, so openedPosition can find this job when the result
				// arrives.
				openedId = job.id;
				if (job.isUnread()) {
					job.markRead();
					// Integer.parseInt throws unless the job id is a decimal integer; after the
					// flag is saved, the row and the section badges are redrawn.
					DataDBDao.getInstance(BeemApplication.getInstance()).updateJobFlag(Integer.parseInt(job.id), DataDBDao.FLAG_READ);
					adapter.notifyDataSetChanged();
					((MainActivity) getActivity()).redrawSectionBadges();
				}
				Intent intent = new Intent(getActivity(), Jobs.class);
				intent.putExtra(JobsFragment.GROUP_POSITION, getGroupPosition());
				intent.putExtra(JobsFragment.CHILD_POSITION, position);
				Bundle bundle = new Bundle();
				bundle.putParcelable(JobsFragment.JOBS_FIELD_CONTENT, job);
				intent.putExtra(JobsFragment.JOBS_FIELD, bundle);
				// Started from the fragment, so the result comes back to this fragment's
				// onActivityResult; the code is getRequestCode, which JobListBaseFragment can
				// override.
				startActivityForResult(intent, getRequestCode());
			}
		});
		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result reaches dataChange, whatever its request code; any filtering is left to
		// subclasses.
		dataChange(requestCode, resultCode, data);
	}

	public void notifyDataSetChanged() {
		// Does nothing while no view exists.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Undoes the registration the adapter made with the jobs sink when it was created.
		adapter.unregisterDataSink();
		adapter = null;
		listView = null;
	}
}
