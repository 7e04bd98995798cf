/*
 * Carries three strings for one job form field. id is write-only here, while type and values can
 * be read back. toString prints all three in single quotes, printing null as the word null.
 */
package com.e2e.project.e2e.orbeon.module;

/**
 * One jobFormField item of a job submission: field id, field type and its values.
 */
public class JobsAddSubmitFormBean {

	private String id;
	private String type;
	private String values;

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValues() {
		return values;
	}

	public void setValues(String values) {
		this.values = values;
	}

	@Override
	public String toString() {
		return "JobsAddSubmitFormBean{" +
				"id='" + id + '\'' +
				", type='" + type + '\'' +
				", values='" + values + '\'' +
				'}';
	}
}
