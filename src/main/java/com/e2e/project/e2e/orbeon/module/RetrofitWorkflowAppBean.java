package com.e2e.project.e2e.orbeon.module;

/**
 * applicants and approves share WorkflowAppBeanService, while ccs uses WorkflowAppBeanCSSService.
 * All fields, maxtimestamp included, are null until set.
 */
public class RetrofitWorkflowAppBean {

    private String maxtimestamp;
    private WorkflowAppBeanService applicants;
    private WorkflowAppBeanService approves;
    private WorkflowAppBeanCSSService ccs;

    public WorkflowAppBeanService getApplicants() {
        return applicants;
    }

    public void setApplicants(WorkflowAppBeanService applicants) {
        this.applicants = applicants;
    }

    public WorkflowAppBeanService getApproves() {
        return approves;
    }

    public void setApproves(WorkflowAppBeanService approves) {
        this.approves = approves;
    }

    public WorkflowAppBeanCSSService getCcs() {
        return ccs;
    }

    public void setCcs(WorkflowAppBeanCSSService ccs) {
        this.ccs = ccs;
    }

    public String getMaxtimestamp() {
        return maxtimestamp;
    }

    public void setMaxtimestamp(String maxtimestamp) {
        this.maxtimestamp = maxtimestamp;
    }
}
