/*
 * Shows the approvals list from the shared WorkflowFetcher sink as group 0, sorted on each read;
 * reFresh starts a new fetch.
 */
package com.e2e.ui.fragment.intray;

import com.e2e.fetcher.WorkflowBaseDataSink;
import com.e2e.fetcher.WorkflowFetcher;
import com.e2e.project.e2e.orbeon.module.WorkflowAppForm;
import com.e2e.ui.fragment.base.WorkFlowBaseFragment;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppRoveFragment extends WorkFlowBaseFragment {
	private static final Logger logger = LoggerFactory
			.getLogger(AppRoveFragment.class);
	private List<WorkflowAppForm> approves;
	private final int groupPosition =0;
	
	@Override
	protected WorkflowBaseDataSink getDataSink() {
		return  WorkflowFetcher.getInstance().getWorkflowDataSink();
	}

	@Override
	public List<WorkflowAppForm> getData() {
		approves = WorkflowFetcher.getInstance().getWorkflowDataSink().getWorkflowAppBean().approves;
		if (approves != null) {
			// Sorts the sink's own list in place using WorkflowAppForm's natural order, so every
			// reader of approves sees the sorted order; a null list is returned as null and logged
			// as size 0.
			Collections.sort(approves);
		}
		logger.info("approves size = "+(approves == null ? 0 : approves.size()));
		return approves;
	}

	@Override
	public void reFresh() {
		WorkflowFetcher.getInstance().fetch(); 
	}
	@Override
	public int getGroupPosition() {
		return groupPosition;
	}

}
