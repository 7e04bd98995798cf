package com.e2e.fetcher;

/**
 * every class which stores some data implements this interface
 * then it should register a listener for UI rendering
 * e.g. WorkflowDataSink registerListener(listener);
 * the listener's callback implements the UI rendering process
 *
 * FIXME: to use this interface, the method name in listener should include type:
 * e.g. in WorkflowDataSink registerWorkflowChangeListener();
 *
 */
public interface DataSink {



}
