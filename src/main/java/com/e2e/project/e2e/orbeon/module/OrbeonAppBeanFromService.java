/*
 * Parcelable app update that carries OrbeonFormBean entries in cforms, OrbeonFormUIBean entries in
 * uforms, and the string lists dforms and djobs alongside appname and created. writeToParcel
 * writes appname, created, cforms, uforms, dforms and djobs in that order. The Parcel constructor
 * reads them back in the same order into lists made by the field initializers.
 */
package com.e2e.project.e2e.orbeon.module;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class OrbeonAppBeanFromService implements Parcelable {

	public String appname;
	public String created;

	public List<OrbeonFormBean> cforms = new ArrayList<OrbeonFormBean>();
	public List<OrbeonFormUIBean> uforms = new ArrayList<OrbeonFormUIBean>();

	public List<String> dforms = new ArrayList<String>();
	public List<String> djobs = new ArrayList<String>();

	public static final Parcelable.Creator<OrbeonAppBeanFromService> CREATOR = new Creator<OrbeonAppBeanFromService>() {

		@Override
		public OrbeonAppBeanFromService createFromParcel(Parcel source) {

			return new OrbeonAppBeanFromService(source);
		}

		@Override
		public OrbeonAppBeanFromService[] newArray(int size) {

			return new OrbeonAppBeanFromService[size];

		}
	};

	public OrbeonAppBeanFromService() {
		super();
	}

	public OrbeonAppBeanFromService(Parcel in) {
		this.appname = in.readString();

		this.created = in.readString();

		in.readTypedList(cforms, OrbeonFormBean.CREATOR);
		in.readTypedList(uforms, OrbeonFormUIBean.CREATOR);

		in.readStringList(dforms);
		in.readStringList(djobs);

	}

	@Override
	public int describeContents() {

		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(this.appname);

		dest.writeString(this.created);

		dest.writeTypedList(cforms);

		dest.writeTypedList(uforms);

		dest.writeStringList(dforms);

		dest.writeStringList(djobs);

	}

	/**
	 * Looks only at cforms: uforms, dforms and djobs do not affect the result, and null or empty
	 * cforms gives false.
	 */
	public boolean hasForm() {
		if (cforms != null && !cforms.isEmpty()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Relies on each list's own toString, so lists print as bracketed, comma-separated elements.
	 */
	public String toString() {
		return "OrbeonAppBeanFromService{" + "appname='" + appname + '\''
				+ ", created='" + created + '\'' + ", cforms=" + cforms
				+ ", uforms=" + uforms + ", dforms=" + dforms + ", djobs="
				+ djobs + '}';
	}

	/**
	 * Produces the same bracketed "form: X, " text as OrbeonAppBean.toString, for example "[form:
	 * A, ]" for one form and "[]" for null or empty.
	 */
	private String getFormString(List<OrbeonFormBean> forms) {
		String formStr = "";
		if (forms != null && !forms.isEmpty()) {
			for (OrbeonFormBean form : forms) {
				formStr += "form: ";
				formStr += form;
				formStr += ", ";
			}
		}
		formStr = "[" + formStr + "]";
		return formStr;
	}

}
