/*
 * Shows the carbon-copied (ccs) workflow forms from the shared WorkflowFetcher sink as group 2;
 * reFresh starts a new fetch.
 */
package com.e2e.ui.fragment.intray;

import com.e2e.fetcher.WorkflowBaseDataSink;
import com.e2e.fetcher.WorkflowFetcher;
import com.e2e.project.e2e.orbeon.module.WorkflowAppForm;
import com.e2e.ui.fragment.base.WorkFlowBaseFragment;

import java.util.List;

public class ReadFragment extends WorkFlowBaseFragment {
	
    private List<WorkflowAppForm> ccs;
    private final int groupPosition = 2;
    public static final String CHILD_POSITION = "child_position";
    public static final String WORKFLOW_DATA = "workflow_data"; 
    
	@Override
	protected WorkflowBaseDataSink getDataSink() {
		return WorkflowFetcher.getInstance().getWorkflowDataSink();
	}

	@Override
	public List<WorkflowAppForm> getData() {
		// Returns the sink's list directly with no sorting or copy, so it may be null if the bean
		// holds none.
		return getDataSink().getWorkflowAppBean().ccs;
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
