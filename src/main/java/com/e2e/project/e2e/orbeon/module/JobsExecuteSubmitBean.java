/*
 * Mutable holder for the values of one job execution submission: nine private fields, each with a
 * plain getter and setter and no checks or conversions.
 */
package com.e2e.project.e2e.orbeon.module;

import java.util.ArrayList;

public class JobsExecuteSubmitBean {

	/**
	 * Every field starts as null and stays null until its setter runs; nothing here fills in
	 * defaults.
	 */
	private String jobId;
	private String job_execute_id;
	private String operate;
	private String status_result;
	private String complete_status_result;
	private String worker;
	private String job_status;
	/**
	 * Null until setJobFormField is called; the setter keeps the caller's list object itself, so
	 * later changes to that list show through getJobFormField.
	 */
	private ArrayList<JobsAddSubmitFormBean> jobFormField;
	private String comments;

	public String getJobId() {
		return jobId;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	public String getOperate() {
		return operate;
	}

	public void setOperate(String operate) {
		this.operate = operate;
	}

	public String getJob_execute_id() {
		return job_execute_id;
	}

	public void setJob_execute_id(String job_execute_id) {
		this.job_execute_id = job_execute_id;
	}

	public String getStatus_result() {
		return status_result;
	}

	public void setStatus_result(String status_result) {
		this.status_result = status_result;
	}

	public String getComplete_status_result() {
		return complete_status_result;
	}

	public void setComplete_status_result(String complete_status_result) {
		this.complete_status_result = complete_status_result;
	}

	public String getWorker() {
		return worker;
	}

	public void setWorker(String worker) {
		this.worker = worker;
	}

	public String getJob_status() {
		return job_status;
	}

	public void setJob_status(String job_status) {
		this.job_status = job_status;
	}

	/**
	 * Returns the stored list, not a copy, so callers can change the bean's contents through it.
	 */
	public ArrayList<JobsAddSubmitFormBean> getJobFormField() {
		return jobFormField;
	}

	public void setJobFormField(ArrayList<JobsAddSubmitFormBean> jobFormField) {
		this.jobFormField = jobFormField;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

}
