/*
 * Holds a title string, an int resource id, a Fragment and an optional type string, and prints all
 * four in toString.
 */
package com.e2e.Entity;

import android.support.v4.app.Fragment;

public class BaseTitle {
	
	public String title;
	
	public int resId;
	
	public Fragment f;
	
	public String type;
	

	
	/**
	 * Leaves type null, so toString shows type='null'.
	 */
	public BaseTitle(String txt,int resId,Fragment f){
		this.title = txt;
		this.resId = resId;
		this.f = f;
	}
	
	public BaseTitle(String txt,int resId,Fragment f,String type){
		this.title = txt;
		this.resId = resId;
		this.f = f;
		this.type=type;
	}
	
	@Override
	public String toString() {
		return "BaseTitle{" +
				"title='" + title + '\'' +
				", resId=" + resId +
				", f=" + f +
				", type='" + type + '\'' +
				'}';
	}
}
