/*
 * Holds a maxtimestamp string and six job groups, each in a private field with a plain getter and
 * setter that store and return the same reference. createnewticket, mytasklist and myrequest share
 * JobsBeanService, pendingassignment alone uses JobsBeanService2, and the two completed groups use
 * JobsBeanService3, so each setter accepts only its matching type. Every field is null until set,
 * and no setter checks or derives anything.
 */
package com.e2e.project.e2e.orbeon.module;

public class RetrofitJobsBean {

    /**
     * Kept as a string; nothing here parses or compares it.
     */
    private String maxtimestamp;
    private JobsBeanService createnewticket;
    private JobsBeanService mytasklist;
    private JobsBeanService2 pendingassignment;
    private JobsBeanService myrequest;
    private JobsBeanService3 mycompletedtasks;
    private JobsBeanService3 mycompletedrequests;

    public String getMaxtimestamp() {
        return maxtimestamp;
    }

    public void setMaxtimestamp(String maxtimestamp) {
        this.maxtimestamp = maxtimestamp;
    }

    public JobsBeanService getCreatenewticket() {
        return createnewticket;
    }

    public void setCreatenewticket(JobsBeanService createnewticket) {
        this.createnewticket = createnewticket;
    }

    public JobsBeanService getMytasklist() {
        return mytasklist;
    }

    public void setMytasklist(JobsBeanService mytasklist) {
        this.mytasklist = mytasklist;
    }

    public JobsBeanService2 getPendingassignment() {
        return pendingassignment;
    }

    public void setPendingassignment(JobsBeanService2 pendingassignment) {
        this.pendingassignment = pendingassignment;
    }

    public JobsBeanService getMyrequest() {
        return myrequest;
    }

    public void setMyrequest(JobsBeanService myrequest) {
        this.myrequest = myrequest;
    }

    public JobsBeanService3 getMycompletedtasks() {
        return mycompletedtasks;
    }

    public void setMycompletedtasks(JobsBeanService3 mycompletedtasks) {
        this.mycompletedtasks = mycompletedtasks;
    }

    public JobsBeanService3 getMycompletedrequests() {
        return mycompletedrequests;
    }

    public void setMycompletedrequests(JobsBeanService3 mycompletedrequests) {
        this.mycompletedrequests = mycompletedrequests;
    }
}
