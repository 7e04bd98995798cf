/*
 * Carries one data record of a form, its form name, data URL and creation value as strings, and
 * parcels them. writeToParcel and the Parcel constructor both use the order formName, dataUrl,
 * created, and null strings come back as null.
 */
package com.e2e.project.e2e.orbeon.module;

import android.os.Parcel;
import android.os.Parcelable;

public class OrbeonFormDataBean implements Parcelable {
	public String formName;
	public String dataUrl;
	public String created;

	@Override
	public String toString() {
		return "OrbeonFormDataBean [formName=" + formName + ", dataUrl=" + dataUrl + ", created=" + created + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<OrbeonFormDataBean> CREATOR=new Creator<OrbeonFormDataBean>() {

		@Override
		public OrbeonFormDataBean createFromParcel(Parcel source) {
			return new OrbeonFormDataBean(source);
		}

		@Override
		public OrbeonFormDataBean[] newArray(int size) {
			return new OrbeonFormDataBean[size];
		}
	};
	/**
	 * Reads in the same order writeToParcel writes; reordering either side shifts every later
	 * value into the wrong field.
	 */
	public OrbeonFormDataBean(Parcel in){
		this.formName = in.readString();
		this.dataUrl = in.readString();
		this.created = in.readString();
	}
	
	public OrbeonFormDataBean(){}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(formName);
		dest.writeString(dataUrl);
		dest.writeString(created);
	}
}
