/*
 * Shows workflow forms from a subclass in a pull-to-refresh list whose adapter listens to the
 * subclass's workflow sink. A tap marks the form read, remembers its id and starts Workflow with
 * REQUEST_WORKFLOW. When result 1 comes back, the form with that id is removed from all three
 * lists of the sink's WorkflowAppBean, and replayAll passes the change on. Registration happens in
 * onCreateView and is undone in onDestroyView.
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

import com.e2e.dao.WorkFlowDao;
import com.e2e.fetcher.WorkflowBaseDataSink;
import com.e2e.project.e2e.R;
import com.e2e.project.e2e.orbeon.db.DataDBDao;
import com.e2e.project.e2e.orbeon.module.WorkflowAppBean;
import com.e2e.project.e2e.orbeon.module.WorkflowAppForm;
import com.e2e.project.e2e.orbeon.ui.local.Workflow;
import com.e2e.ui.activity.MainActivity;
import com.e2e.ui.adapter.WorkFlowBaseAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Pull-to-refresh list of workflow forms. A tap opens the form in Workflow; a result of 1 means
 * the form was handled and it leaves the list.
 */
public abstract class WorkFlowBaseFragment extends Fragment {

	private static final Logger logger = LoggerFactory.getLogger(WorkFlowBaseFragment.class);
	/**
	 * A fixed request code shared by every list of this kind, unlike ListBaseFragment, which uses
	 * the group position.
	 */
	private static final int REQUEST_WORKFLOW = 1;

	private PullToRefreshListView listView;
	private WorkFlowBaseAdapter adapter;
	/**
	 * Kept as an id rather than a position, so the form can be found again in the list as it is
	 * when the result arrives.
	 */
	private String openedId;

	protected abstract WorkflowBaseDataSink getDataSink();

	public abstract List<WorkflowAppForm> getData();

	public abstract void reFresh();

	/**
	 * 0 approves, 1 applicants, 2 ccs.
	 */
	public abstract int getGroupPosition();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_list_base, container, false);
		listView = (PullToRefreshListView) view.findViewById(R.id.list_base_lv);

		List<WorkflowAppForm> data = getData();
		// A null list from getData becomes an empty one; taps still index getData() directly.
		adapter = new WorkFlowBaseAdapter(this, data == null ? new ArrayList<WorkflowAppForm>() : data);
		listView.setAdapter(adapter);
		// Registered here and unregistered in onDestroyView.
		getDataSink().registerListener(adapter);

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				reFresh();
				// The spinner closes one second after reFresh, whatever it did; the null check
				// covers a view destroyed within that second.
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
				// Position 1 is the first form, at index 0.
				WorkflowAppForm form = getData().get(position - 1);
				openedId = form.id;
				if (form.isUnread()) {
					form.markRead();
					// Integer.parseInt throws unless form.id is a decimal integer; after the flag
					// is saved, the row and the section badges are redrawn.
					new WorkFlowDao().updateWorkflowFlag(Integer.parseInt(form.id), DataDBDao.FLAG_READ);
					adapter.notifyDataSetChanged();
					((MainActivity) getActivity()).redrawSectionBadges();
				}
				Intent intent = new Intent(getActivity(), Workflow.class);
				// The extras use literal keys, which Workflow has to read by the same names.
				intent.putExtra("WorkflowFragment", getGroupPosition());
				intent.putExtra("child_position", position);
				intent.putExtra("workflow_data", form);
				startActivityForResult(intent, REQUEST_WORKFLOW);
			}
		});
		return view;
	}

	/**
	 * Workflow answers 1 once the form is submitted. The form opened last, found by its id in the
	 * list as it is now, is taken out of the sink's lists and the listeners are told; nothing
	 * happens when a refresh already took it out.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_WORKFLOW && resultCode == 1 && data != null) {
			try {
				WorkflowAppForm form = null;
				// The loop runs to the end, so with duplicate ids the last match wins.
				for (WorkflowAppForm f : getData()) {
					if (f.id.equals(openedId)) {
						form = f;
					}
				}
				if (form == null) {
					// Leaves before the sink is touched, which also covers a result that arrives
					// before any tap, when openedId is null.
					return;
				}
				WorkflowAppBean bean = getDataSink().getWorkflowAppBean();
				// Removed from all three lists whatever this fragment's group is; List.remove of
				// an object a list lacks only returns false.
				bean.approves.remove(form);
				bean.applicants.remove(form);
				bean.ccs.remove(form);
				// Called only after all three removals, so the listeners see the form gone from
				// every list at once.
				getDataSink().replayAll();
			} catch (Exception e) {
				// Any failure, such as a null list from getData or a null bean, is logged and the
				// result is ignored.
				logger.error("remove workflow failed", e);
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getDataSink().unregisterListener(adapter);
		listView = null;
	}
}
