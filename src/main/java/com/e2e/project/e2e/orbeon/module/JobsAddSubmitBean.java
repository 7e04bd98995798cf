/*
 * Request body holding a job id, promoters, a worker, a client uuid and a list of submitted form
 * entries, each with a getter and setter.
 */
package com.e2e.project.e2e.orbeon.module;

import java.util.ArrayList;

/**
 * gson submit data entity
 */

public class JobsAddSubmitBean {

    private String job_id = "";
    private String promoters = "";
    /**
     * Unlike the fields around it, worker has no empty default, so an unset worker is null and a
     * default Gson leaves its key out of the JSON.
     */
    private String worker;
    private String clientuuid = "";

    public String getClientuuid() {
        return clientuuid;
    }

    public void setClientuuid(String clientuuid) {
        this.clientuuid = clientuuid;
    }

    public String getJob_id() {
        return job_id;
    }

    public void setJob_id(String job_id) {
        this.job_id = job_id;
    }

    public String getPromoters() {
        return promoters;
    }

    public void setPromoters(String promoters) {
        this.promoters = promoters;
    }

    public String getWorker() {
        return worker;
    }

    public void setWorker(String worker) {
        this.worker = worker;
    }

    /**
     * This list is also null until set; the class never creates an empty one.
     */
    private ArrayList<JobsAddSubmitFormBean> jobFormField;

    public ArrayList<JobsAddSubmitFormBean> getJobFormField() {
        return jobFormField;
    }

    public void setJobFormField(ArrayList<JobsAddSubmitFormBean> jobFormField) {
        this.jobFormField = jobFormField;
    }

}
