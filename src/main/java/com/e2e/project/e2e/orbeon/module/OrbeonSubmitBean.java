/*
 * Groups a page's name, title, label and attribution with its list of questions. There are only
 * setters, so the values leave the object through reflection such as Gson. The question list is
 * stored as the reference passed in.
 */
package com.e2e.project.e2e.orbeon.module;

import java.util.ArrayList;

/**
 * One page (form section) of an sfb form submission with its questions.
 */
public class OrbeonSubmitBean {

	private String name;
	private String title;
	private String label;
	private String attribution;
	private ArrayList<OrbeonFormUISubmitBean> questions;

	public void setName(String name) {
		this.name = name;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setAttribution(String attribution) {
		this.attribution = attribution;
	}

	public void setQuestions(ArrayList<OrbeonFormUISubmitBean> questions) {
		this.questions = questions;
	}
}
