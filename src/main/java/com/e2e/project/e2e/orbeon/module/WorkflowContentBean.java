/*
 * Wraps a single WorkflowSurveyForm as a plain holder.
 */
package com.e2e.project.e2e.orbeon.module;

public class WorkflowContentBean {

    public WorkflowSurveyForm surveyForm;
}
