/*
 * Holds one form entry: seven descriptive strings, a list of OrbeonFormDataBean records and an
 * OrbeonFormUIBean layout, and moves them through an Android Parcel. writeToParcel writes the
 * seven strings, then the data list, then the form's own fields inline. The Parcel constructor
 * reads them back in that same order, so a new field must sit at the same position on both sides.
 */
package com.e2e.project.e2e.orbeon.module;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class OrbeonFormBean implements Parcelable {
	public String appName,formname,created,baseurl,createurl,form_type,icon;
	public List<OrbeonFormDataBean> data = new ArrayList<OrbeonFormDataBean>();
	public OrbeonFormUIBean form = new OrbeonFormUIBean();
	
	public OrbeonFormBean(){}
	public OrbeonFormBean(Parcel in){
		this.appName = in.readString();
		this.formname = in.readString();
		this.created = in.readString();
		this.baseurl = in.readString();
		this.createurl = in.readString();
		this.form_type = in.readString();
		this.icon = in.readString();
		// readTypedList fills the list made by the field initializer. The form is then read inline
		// with OrbeonFormUIBean's creator because writeToParcel wrote it without a null marker.
		in.readTypedList(this.data,OrbeonFormDataBean.CREATOR);
		this.form = OrbeonFormUIBean.CREATOR.createFromParcel(in);
	}
	@Override
	public boolean equals(Object o) {
		// Delegates to Object.equals, so two beans are equal only when they are the same instance,
		// whatever their field values.
		return super.equals(o);
	}
	public static final Creator<OrbeonFormBean> CREATOR=new Creator<OrbeonFormBean>() {

		@Override
		public OrbeonFormBean createFromParcel(Parcel source) {
			return new OrbeonFormBean(source);
		}

		@Override
		public OrbeonFormBean[] newArray(int size) {
			return new OrbeonFormBean[size];
		}
	};
		
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(appName);
		dest.writeString(formname);
		dest.writeString(created);
		dest.writeString(baseurl);
		dest.writeString(createurl);
		dest.writeString(form_type);
		dest.writeString(icon);
		dest.writeTypedList(data);
		// form is written by calling its own writeToParcel rather than writeParcelable, so it must
		// be non-null here or the call throws a NullPointerException.
		form.writeToParcel(dest, flags);
	}
	@Override
	public String toString() {
		return "OrbeonFormBean{" +
				"appName='" + appName + '\'' +
				", formname='" + formname + '\'' +
				", created='" + created + '\'' +
				", form_type='" + form_type + '\'' +
				", icon='" + icon + '\'' +
				", baseurl='" + baseurl + '\'' +
				", createurl='" + createurl + '\'' +
				", data=" + data +
				", form=" + form +
				'}';
	}
}
