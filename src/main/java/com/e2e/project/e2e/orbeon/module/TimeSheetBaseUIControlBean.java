/*
 * Four public string fields shared by subclasses. type and options have getters, value has only a
 * setter, and values is reached directly as a field.
 */
package com.e2e.project.e2e.orbeon.module;

/**
 * Fields shared by the form controls a timesheet can be built from. Subclasses must not declare
 * these names again, or Gson rejects them as duplicates.
 */
public class TimeSheetBaseUIControlBean {

	public String type, options, values, value;

	public TimeSheetBaseUIControlBean() {
	}

	public String getType() {
		return type;
	}

	public String getOptions() {
		return options;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
