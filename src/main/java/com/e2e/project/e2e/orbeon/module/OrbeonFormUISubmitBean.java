/*
 * Carries nine string fields for one submitted control. Only type has a getter; the rest are set
 * one by one and read back only through reflection, such as Gson turning the bean into JSON. Under
 * Gson's default naming, dependon_id and dependon_value keep their underscores as JSON keys.
 */
package com.e2e.project.e2e.orbeon.module;

/**
 * One question (form control) of an sfb form submission; values holds the submitted value.
 */
public class OrbeonFormUISubmitBean {

	private String label;
	private String name;
	private String options;
	private String type;
	private String required;
	private String dependon_id;
	private String dependon_value;
	private String uid;
	private String values;

	public void setLabel(String label) {
		this.label = label;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOptions(String options) {
		this.options = options;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setRequired(String required) {
		this.required = required;
	}

	public void setDependon_id(String dependon_id) {
		this.dependon_id = dependon_id;
	}

	public void setDependon_value(String dependon_value) {
		this.dependon_value = dependon_value;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setValues(String values) {
		this.values = values;
	}
}
