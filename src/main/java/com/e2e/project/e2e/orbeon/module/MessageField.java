/*
 * Parcelable message field with a checked state and a read flag, sortable by numeric id with the
 * highest first. Its Parcel constructor reads values in the order writeToParcel writes them.
 */
package com.e2e.project.e2e.orbeon.module;

import android.os.Parcel;
import android.os.Parcelable;

import com.e2e.project.e2e.orbeon.db.DataDBDao;

public class MessageField implements Parcelable,Comparable {

	public String id;
	public String name;
	public String content;
	public String modify_time;
	public boolean ischecked; 
	public String flag;

	public static final Parcelable.Creator<MessageField> CREATOR = new Creator<MessageField>() {

		@Override
		public MessageField createFromParcel(Parcel source) {

			return new MessageField(source);
		}

		@Override
		public MessageField[] newArray(int size) {

			return new MessageField[size];

		}
	};

	@Override
	public int describeContents() {

		return 0;
	}

	public MessageField() {
		super();
	}

	public MessageField(Parcel in) {
		this.id = in.readString();
		this.name = in.readString();
		this.content = in.readString();
		this.modify_time = in.readString();
		// The boolean travels as one byte: writeToParcel stores 1 or 0, and any nonzero byte reads
		// back as true.
		this.ischecked= (in.readByte()!=0?true:false);
		this.flag = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(this.id);
		dest.writeString(this.name);
		dest.writeString(this.content);
		dest.writeString(this.modify_time);
		dest.writeByte((byte) (ischecked ? 1 : 0));
		dest.writeString(this.flag);

	}

	// Orders by numeric id, highest first
	@Override
	public int compareTo(Object other) {
		// Example: id "3" against "9" returns 1, placing "3" after "9"; non-numeric or null ids
		// throw NumberFormatException.
		MessageField s = (MessageField)other;

		if (Integer.parseInt(id) < Integer.parseInt(s.id)){
			return 1;
		}else if(Integer.parseInt(id) == Integer.parseInt(s.id)){
			return 0;
		}else {
			return -1;
		}

	}
	/**
	 * Returns true only when flag equals the unread constant as text; a null flag throws
	 * NullPointerException.
	 */
	public boolean isUnread() {
		return flag.equals("" + DataDBDao.FLAG_UNREAD);
	}

	public void markRead() {
		this.flag = DataDBDao.FLAG_READ + "";
	}

}
