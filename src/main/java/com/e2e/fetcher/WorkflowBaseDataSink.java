/*
 * Shared storage and listener fan-out for workflow sinks. It keeps one WorkflowAppBean and passes
 * it to every WorkflowChangeListener on fill or on a replay request. Subclasses choose the
 * starting bean in their constructors.
 */
package com.e2e.fetcher;

import com.e2e.project.e2e.orbeon.WorkflowHelper;
import com.e2e.project.e2e.orbeon.module.WorkflowAppBean;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public abstract class WorkflowBaseDataSink implements DataSink {
    private Set<WorkflowChangeListener> listeners = new CopyOnWriteArraySet<>();

    private WorkflowAppBean workflowAppBean;

    public WorkflowBaseDataSink() {
        super();
        // Seeds the bean from WorkflowHelper's applicants, so a value is present before the first
        // fill when the helper has one. Subclass constructors may overwrite it right after
        // super().
        workflowAppBean = WorkflowHelper.getInstance().getWorkflowAppsApplicants();
    }

    public interface WorkflowChangeListener {
        void onWorkflowChange(WorkflowAppBean bean);
    }

    public void fill(WorkflowAppBean workflowAppBean) {
        this.workflowAppBean = workflowAppBean;
        replayAll();
    }

    public WorkflowAppBean getWorkflowAppBean() {
        return this.workflowAppBean;
    }

    /**
     * Replaces the bean without notifying listeners; use fill to push a change.
     */
    public void setWorkflowAppBean(WorkflowAppBean bean) {
        this.workflowAppBean = bean;
    }

    public void replayAll() {
        for (WorkflowChangeListener listener : listeners) {
            listener.onWorkflowChange(workflowAppBean);
        }
    }

    public void registerListener(WorkflowChangeListener listener) {
        listeners.add(listener);
    }

    public void registerListener(WorkflowChangeListener listener, boolean replay) {
        listeners.add(listener);
        if (replay) {
            replayAll();
        }
    }

    public void unregisterListener(WorkflowChangeListener listener) {
        listeners.remove(listener);
    }
}
