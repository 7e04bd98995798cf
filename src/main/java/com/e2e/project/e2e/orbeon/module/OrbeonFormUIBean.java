/*
 * Describes a form's layout: name, submit target, workflow identifiers, form_id, icon and an
 * ordered list of OrbeonFormUISectionBean sections, which in turn hold the controls. Parcelling
 * nests: writeToParcel writes five strings, the sections list, then form_id and icon, and the
 * Parcel constructor reads in exactly that order.
 */
package com.e2e.project.e2e.orbeon.module;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class OrbeonFormUIBean implements Parcelable {
	/**
	 * Strings start empty, not null; a field later set to null still parcels and reads back as
	 * null.
	 */
	public String name="",submitTo="";
	public List<OrbeonFormUISectionBean> sections = new ArrayList<OrbeonFormUISectionBean>();
	public String workflowid="",formWorkflowid="",workflowrank="";
	public String form_id ="",icon="";
	
	public OrbeonFormUIBean(){}
	public OrbeonFormUIBean(Parcel in){
		name = in.readString();
		submitTo = in.readString();
		workflowid = in.readString();
		formWorkflowid = in.readString();
		workflowrank = in.readString();
		// sections sits between workflowrank and form_id in the stream, and the entries go into
		// the list made by the field initializer.
		in.readTypedList(sections,OrbeonFormUISectionBean.CREATOR);
		form_id = in.readString();
		icon = in.readString();
	}

	
	@Override
	public int describeContents() {
		return 0;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(submitTo);
		dest.writeString(workflowid);
		dest.writeString(formWorkflowid);
		dest.writeString(workflowrank);
		dest.writeTypedList(sections);
		dest.writeString(form_id);
		dest.writeString(icon);
	}
	public static final Creator<OrbeonFormUIBean> CREATOR=new Creator<OrbeonFormUIBean>() {

		@Override
		public OrbeonFormUIBean createFromParcel(Parcel source) {
			return new OrbeonFormUIBean(source);
		}

		@Override
		public OrbeonFormUIBean[] newArray(int size) {
			return new OrbeonFormUIBean[size];
		}
	};
	@Override
	public String toString() {
		return "OrbeonFormUIBean{" +
				"name='" + name + '\'' +
				", submitTo='" + submitTo + '\'' +
				", workflowid='" + workflowid + '\'' +
				", formWorkflowid='" + formWorkflowid + '\'' +
				", workflowrank='" + workflowrank + '\'' +
				", form_id='" + form_id + '\'' +
				", icon='" + icon + '\'' +
				", sections=" + sections +
				'}';
	}
}
