/*
 * Workflow sink whose starting bean is WorkflowHelper's workflow apps, replacing the applicants
 * bean that the base constructor loads.
 */
package com.e2e.fetcher;

import com.e2e.project.e2e.orbeon.WorkflowHelper;

public class WorkflowDataSink extends WorkflowBaseDataSink {

    public WorkflowDataSink() {
        super();
        setWorkflowAppBean(WorkflowHelper.getInstance().getWorkflowApps());
    }

}
