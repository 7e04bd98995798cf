/*
 * Holds three strings for a dispatch. Only id can be read back, so parentid and worker leave the
 * object only through reflection such as Gson.
 */
package com.e2e.project.e2e.orbeon.module;

/**
 * Dispatch submission: the job id, its parent id and the chosen worker.
 */
public class JobsDispatchSubmitBean {

	private String id;
	private String parentid;
	private String worker;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setParentid(String parentid) {
		this.parentid = parentid;
	}

	public void setWorker(String worker) {
		this.worker = worker;
	}
}
