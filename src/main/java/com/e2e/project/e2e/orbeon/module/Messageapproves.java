/*
 * Parcelable approval record for a message, with message and field ids, approval values and
 * status, a read flag and a nested MessageField list. writeToParcel sends the thirteen strings and
 * then the list, and the Parcel constructor reads them back in that same sequence. Read state is
 * tracked only in flag, checked and set against DataDBDao's unread and read constants.
 */
package com.e2e.project.e2e.orbeon.module;

import android.os.Parcel;
import android.os.Parcelable;

import com.e2e.project.e2e.orbeon.db.DataDBDao;

import java.util.ArrayList;
import java.util.List;

public class Messageapproves implements Parcelable {

	public String id;
	public String name;
	public String access;
	public String status;
	public String first_approve_value;
	public String first_approve_status;
	public String first_reject_value;
	public String applicant;
	public String active;
	public String message_id;
	public String message_field_id;
	public String modify_time;
	public String flag;

	/**
	 * Created empty so readTypedList in the Parcel constructor has a list to fill.
	 */
	public List<MessageField> messageFieldlist = new ArrayList<MessageField>();

	public static final Parcelable.Creator<Messageapproves> CREATOR = new Creator<Messageapproves>() {

		@Override
		public Messageapproves createFromParcel(Parcel source) {

			return new Messageapproves(source);
		}

		@Override
		public Messageapproves[] newArray(int size) {

			return new Messageapproves[size];

		}
	};

	@Override
	public int describeContents() {

		return 0;
	}

	public Messageapproves() {
		super();
	}

	public Messageapproves(Parcel in) {
		this.id = in.readString();
		this.name = in.readString();
		this.access = in.readString();
		this.status = in.readString();
		this.first_approve_value = in.readString();
		this.first_approve_status = in.readString();
		this.first_reject_value = in.readString();
		this.applicant = in.readString();
		this.active = in.readString();
		this.message_id = in.readString();
		this.message_field_id = in.readString();
		this.modify_time = in.readString();
		this.flag = in.readString();
		// Read last because the list is written last, unlike MessageBody, whose list comes first.
		in.readTypedList(messageFieldlist, MessageField.CREATOR);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(this.id);
		dest.writeString(this.name);
		dest.writeString(this.access);
		dest.writeString(this.status);
		dest.writeString(this.first_approve_value);
		dest.writeString(this.first_approve_status);
		dest.writeString(this.first_reject_value);
		dest.writeString(this.applicant);
		dest.writeString(this.active);
		dest.writeString(this.message_id);
		dest.writeString(this.message_field_id);
		dest.writeString(this.modify_time);
		dest.writeString(this.flag);
		dest.writeTypedList(messageFieldlist);
	}

	/**
	 * A null flag throws NullPointerException; markRead sets the text this check treats as read.
	 */
	public boolean isUnread() {
		return flag.equals("" + DataDBDao.FLAG_UNREAD);
	}

	public void markRead() {
		this.flag = DataDBDao.FLAG_READ + "";
	}

}
