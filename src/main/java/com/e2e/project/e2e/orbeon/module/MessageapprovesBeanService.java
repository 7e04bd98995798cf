/*
 * Parcelable bundle of Messageapproves entries to create and to update, plus delete strings,
 * written and read in the order create, update, delete.
 */
package com.e2e.project.e2e.orbeon.module;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MessageapprovesBeanService implements Parcelable {

	public List<Messageapproves> create = new ArrayList<Messageapproves>();
	public List<Messageapproves> update = new ArrayList<Messageapproves>();
	/**
	 * Unlike the delete list of MessageBoardsBeanService, this one starts empty, because
	 * readStringList fills an existing list rather than making one.
	 */
	public List<String> delete = new ArrayList<String>();

	public static final Parcelable.Creator<MessageapprovesBeanService> CREATOR = new Creator<MessageapprovesBeanService>() {

		@Override
		public MessageapprovesBeanService createFromParcel(Parcel source) {

			return new MessageapprovesBeanService(source);
		}

		@Override
		public MessageapprovesBeanService[] newArray(int size) {

			return new MessageapprovesBeanService[size];

		}
	};

	public MessageapprovesBeanService() {
		super();
	}

	public MessageapprovesBeanService(Parcel in) {
		// Each list is filled in place; reordering these reads without changing writeToParcel
		// would hand one list's data to another.
		in.readTypedList(create, Messageapproves.CREATOR);
		in.readTypedList(update, Messageapproves.CREATOR);
		in.readStringList(delete);

	}

	@Override
	public int describeContents() {

		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeTypedList(create);
		dest.writeTypedList(update);
		dest.writeStringList(delete);

	}

}
