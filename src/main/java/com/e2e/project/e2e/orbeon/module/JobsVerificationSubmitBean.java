/*
 * Mutable pair of a job id and its verification status, both private strings with plain accessors,
 * null until set.
 */
package com.e2e.project.e2e.orbeon.module;

public class JobsVerificationSubmitBean {

	private String job_id;
	private String verification_status;

	public String getJob_id() {
		return job_id;
	}

	public void setJob_id(String job_id) {
		this.job_id = job_id;
	}

	public String getVerification_status() {
		return verification_status;
	}

	public void setVerification_status(String verification_status) {
		this.verification_status = verification_status;
	}

}
