/*
 * Parcelable bundle of created and updated MessageBody lists plus a list of delete strings,
 * written and read in the order create, update, delete.
 */
package com.e2e.project.e2e.orbeon.module;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MessageBoardsBeanService implements Parcelable {

	public List<MessageBody> create = new ArrayList<MessageBody>();
	public List<MessageBody> update = new ArrayList<MessageBody>();
	/**
	 * Unlike create and update, this starts null; writeStringList writes null as a -1 count, and
	 * createStringArrayList turns that back into null.
	 */
	public List<String> delete;

	public static final Parcelable.Creator<MessageBoardsBeanService> CREATOR = new Creator<MessageBoardsBeanService>() {

		@Override
		public MessageBoardsBeanService createFromParcel(Parcel source) {

			return new MessageBoardsBeanService(source);
		}

		@Override
		public MessageBoardsBeanService[] newArray(int size) {

			return new MessageBoardsBeanService[size];

		}
	};

	public MessageBoardsBeanService() {
		super();
	}

	public MessageBoardsBeanService(Parcel in) {
		in.readTypedList(create, MessageBody.CREATOR);
		in.readTypedList(update, MessageBody.CREATOR);
		// createStringArrayList builds a new list, so this field needs no initializer.
		this.delete = in.createStringArrayList();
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
