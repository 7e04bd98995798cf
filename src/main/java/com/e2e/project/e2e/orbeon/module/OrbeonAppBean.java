/*
 * Parcelable app record holding an appname, a created string and its OrbeonFormBean list. It is
 * parcelled as appname, created, then forms, and it offers a check for whether any forms exist and
 * a readable dump.
 */
package com.e2e.project.e2e.orbeon.module;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class OrbeonAppBean implements Parcelable {

	/**
	 * Starts empty so readTypedList in the Parcel constructor has a list to fill.
	 */
	public List<OrbeonFormBean> forms = new ArrayList<OrbeonFormBean>();
	public String appname;
	public String created;

	public static final Parcelable.Creator<OrbeonAppBean> CREATOR = new Creator<OrbeonAppBean>() {
		
		@Override
		public OrbeonAppBean createFromParcel(Parcel source) {
			
			return new OrbeonAppBean(source);
		}

		@Override
		public OrbeonAppBean[] newArray(int size) {
			
			return new OrbeonAppBean[size];
			
		}
	};

	public OrbeonAppBean() {
		super();
	}

	public OrbeonAppBean(Parcel in) {
		this.appname = in.readString();

		this.created = in.readString();

		in.readTypedList(forms, OrbeonFormBean.CREATOR);

	}

	@Override
	public int describeContents() {

		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(this.appname);

		dest.writeString(this.created);

	    dest.writeTypedList(forms);

	}

	/**
	 * Returns false when forms is null or empty, and true with one or more entries.
	 */
	public boolean hasForm() {
		if (forms != null && !forms.isEmpty()) {
			return true;
		} else {
			return false;
		}
	}
	
	public String toString() {
		// With two forms A and B this builds "form: A, form: B, " and then wraps it in brackets;
		// no forms gives "[]".
		String formStr = "";
		if (forms != null && !forms.isEmpty()) {
			for (OrbeonFormBean form : forms) {
				formStr += "form: ";
				formStr += form;
				formStr += ", ";
			}
		}
		formStr = "[" + formStr + "]";
		return "OrbeonAppBean [appName=" + appname + ", created=" + created
				+ ", formList=" + formStr + ", hasForm=" + hasForm() + "]";
	}
}
