/*
 * Workflow sink seeded with WorkflowHelper's applicants bean, the same value the base constructor
 * already loads.
 */
package com.e2e.fetcher;

import com.e2e.project.e2e.orbeon.WorkflowHelper;

public class PendingWorkflowDataSink extends WorkflowBaseDataSink {

    public PendingWorkflowDataSink() {
        super();
        setWorkflowAppBean(WorkflowHelper.getInstance().getWorkflowAppsApplicants());
    }

}
