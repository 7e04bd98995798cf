/*
 * Top-level holder of title, form_id, submituser and the page list. Each setter stores the
 * reference it gets, and fields never set stay null.
 */
package com.e2e.project.e2e.orbeon.module;

import java.util.ArrayList;

/**
 * Gson body of an sfb form submission. Null fields are left out by Gson.
 */
public class OrbeonSubmitFormBean {

	private String title;
	private String form_id;
	private String submituser;
	private ArrayList<OrbeonSubmitBean> pages;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setForm_id(String form_id) {
		this.form_id = form_id;
	}

	public void setSubmituser(String submituser) {
		this.submituser = submituser;
	}

	public void setPages(ArrayList<OrbeonSubmitBean> pages) {
		this.pages = pages;
	}
}
