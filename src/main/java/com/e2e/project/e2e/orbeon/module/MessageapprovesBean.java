/*
 * Parcelable wrapper of a Messageapproves list and a messageapprovesMD5 string; the list is
 * written before the string and read back in that same order.
 */
package com.e2e.project.e2e.orbeon.module;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MessageapprovesBean implements Parcelable {

	public String messageapprovesMD5;

	/**
	 * Starts empty so the Parcel constructor can fill it with readTypedList, which rebuilds each
	 * element through Messageapproves.CREATOR.
	 */
	public List<Messageapproves> messageapproves = new ArrayList<Messageapproves>();

	public static final Parcelable.Creator<MessageapprovesBean> CREATOR = new Creator<MessageapprovesBean>() {

		@Override
		public MessageapprovesBean createFromParcel(Parcel source) {

			return new MessageapprovesBean(source);
		}

		@Override
		public MessageapprovesBean[] newArray(int size) {

			return new MessageapprovesBean[size];

		}
	};

	public MessageapprovesBean() {
		super();
	}

	public MessageapprovesBean(Parcel in) {
		in.readTypedList(messageapproves, Messageapproves.CREATOR);
		// Read after the list to match the order in writeToParcel.
		this.messageapprovesMD5 = in.readString();

	}

	@Override
	public int describeContents() {

		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeTypedList(messageapproves);
		dest.writeString(this.messageapprovesMD5);

	}

}
