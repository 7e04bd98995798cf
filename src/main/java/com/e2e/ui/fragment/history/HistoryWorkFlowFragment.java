/*
 * Lists the workflow applications whose final_approve_status is "Y", taken from the shared
 * WorkflowFetcher sink, as group 1 of the base fragment; reFresh starts a new fetch.
 */
package com.e2e.ui.fragment.history;

import com.e2e.fetcher.WorkflowBaseDataSink;
import com.e2e.fetcher.WorkflowFetcher;
import com.e2e.project.e2e.orbeon.module.WorkflowAppForm;
import com.e2e.ui.fragment.base.WorkFlowBaseFragment;

import java.util.ArrayList;
import java.util.List;

public class HistoryWorkFlowFragment extends WorkFlowBaseFragment {

	private List<WorkflowAppForm> forms;
	private final int groupPosition =1;


	@Override
	protected WorkflowBaseDataSink getDataSink() {
		return  WorkflowFetcher.getInstance().getWorkflowDataSink();
	}
	
	@Override
	public List<WorkflowAppForm> getData() {
		// Builds a new list on each call, so the returned list is separate from the sink's
		// applicants list; for example, statuses Y, N, Y give two forms.
		List<WorkflowAppForm> applicants = getDataSink().getWorkflowAppBean().applicants;
		forms = new ArrayList<WorkflowAppForm>();
		for (WorkflowAppForm applicant : applicants) {
			if (applicant.final_approve_status.equals("Y")) {
				forms.add(applicant);
			}
		}
		
		return forms;
	}

	@Override
	public  void reFresh() {
		WorkflowFetcher.getInstance().fetch();
		
	}
	
	@Override
	public int getGroupPosition() {
		return groupPosition;
	}

	
}
