/*
 * Parcelable message record with its list of MessageField entries, an unread or read flag and
 * descending numeric-id ordering. writeToParcel puts the field list first and then the strings,
 * and the Parcel constructor reads in that same order, so a new field must be added at the same
 * position in both. Read state is the flag string, compared with DataDBDao's unread constant and
 * overwritten with its read constant.
 */
package com.e2e.project.e2e.orbeon.module;

import android.os.Parcel;
import android.os.Parcelable;

import com.e2e.project.e2e.orbeon.db.DataDBDao;

import java.util.ArrayList;
import java.util.List;

public class MessageBody implements Parcelable,Comparable {

	public String id;
	public String name;
	public String access;
	public String status;
	public String first_approve_value;
	public String first_approve_status;
	public String first_reject_value;
	public String applicant;
	public String active;
	public String flag;

	public String modify_time;

	/**
	 * Starts empty so the Parcel constructor can fill it in place with readTypedList.
	 */
	public List<MessageField> messageFieldlist = new ArrayList<MessageField>();

	public static final Parcelable.Creator<MessageBody> CREATOR = new Creator<MessageBody>() {

		@Override
		public MessageBody createFromParcel(Parcel source) {

			return new MessageBody(source);
		}

		@Override
		public MessageBody[] newArray(int size) {

			return new MessageBody[size];

		}
	};

	public MessageBody() {
		super();
	}

	public MessageBody(Parcel in) {
		// Must stay first to match writeToParcel, where the list is written before id.
		in.readTypedList(messageFieldlist, MessageField.CREATOR);
		this.id = in.readString();
		this.name = in.readString();
		this.access = in.readString();
		this.status = in.readString();
		this.first_approve_value = in.readString();
		this.first_approve_status = in.readString();
		this.first_reject_value = in.readString();
		this.applicant = in.readString();
		this.active = in.readString();
		this.flag = in.readString();
		this.modify_time = in.readString();
	}

	@Override
	public int describeContents() {

		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(messageFieldlist);
		dest.writeString(this.id);
		dest.writeString(this.name);
		dest.writeString(this.access);
		dest.writeString(this.status);
		dest.writeString(this.first_approve_value);
		dest.writeString(this.first_approve_status);
		dest.writeString(this.first_reject_value);
		dest.writeString(this.applicant);
		dest.writeString(this.active);
		dest.writeString(this.flag);
		dest.writeString(this.modify_time);

	}

	@Override
	public String toString() {
		return "MessageBody{" +
				"id='" + id + '\'' +
				", name='" + name + '\'' +
				", access='" + access + '\'' +
				", status='" + status + '\'' +
				", first_approve_value='" + first_approve_value + '\'' +
				", first_approve_status='" + first_approve_status + '\'' +
				", first_reject_value='" + first_reject_value + '\'' +
				", applicant='" + applicant + '\'' +
				", active='" + active + '\'' +
				", flag='" + flag + '\'' +
				", modify_time='" + modify_time + '\'' +
				", messageFieldlist=" + messageFieldlist +
				'}';
	}

	/**
	 * flag must hold the unread constant as decimal text to count as unread; a null flag throws
	 * NullPointerException, and any other text returns false.
	 */
	public boolean isUnread() {
		return flag.equals("" + DataDBDao.FLAG_UNREAD);
	}

	public void markRead() {
		this.flag = DataDBDao.FLAG_READ + "";
	}

	// Orders by numeric id, highest first
	@Override
	public int compareTo(Object other) {
		// Example: ids "30" and "7" give 30 > 7 and return -1, so "30" sorts first; ids that are
		// null or not int text throw NumberFormatException.
		MessageBody s = (MessageBody)other;

		if (Integer.parseInt(id) < Integer.parseInt(s.id)){
			return 1;
		}else if(Integer.parseInt(id) == Integer.parseInt(s.id)){
			return 0;
		}else {
			return -1;
		}

	}
}
