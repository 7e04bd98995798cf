/*
 * Wraps three workflow groups and a maxtimestamp string in private fields with getter and setter
 * pairs that hand back exactly the reference last stored. WorkflowAppBean keeps lists of
 * WorkflowAppForm and parcels them; this class holds service objects and has no Parcel support.
 */
package com.e2e.project.e2e.orbeon.module;

/**
 * applicants and approves share WorkflowAppBeanService, while ccs uses WorkflowAppBeanCcsService.
 * All fields, maxtimestamp included, are null until set.
 */
public class RetrofitWorkflowAppBean {

    private String maxtimestamp;
    private WorkflowAppBeanService applicants;
    private WorkflowAppBeanService approves;
    private WorkflowAppBeanCcsService ccs;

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

    public WorkflowAppBeanCcsService getCcs() {
        return ccs;
    }

    public void setCcs(WorkflowAppBeanCcsService ccs) {
        this.ccs = ccs;
    }

    public String getMaxtimestamp() {
        return maxtimestamp;
    }

    public void setMaxtimestamp(String maxtimestamp) {
        this.maxtimestamp = maxtimestamp;
    }
}
