/*
 * Bundles created, updated and deleted message entries into one Parcelable. The three typed lists
 * are written in the order create, update, delete and read back in that same order.
 */
package com.e2e.project.e2e.orbeon.module;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MessageBeanService implements Parcelable {

	public List<MessageBody> create = new ArrayList<MessageBody>();
	public List<MessageBody> update = new ArrayList<MessageBody>();
	public List<MessageDeleteBean> delete = new ArrayList<MessageDeleteBean>();

	public static final Parcelable.Creator<MessageBeanService> CREATOR = new Creator<MessageBeanService>() {

		@Override
		public MessageBeanService createFromParcel(Parcel source) {

			return new MessageBeanService(source);
		}

		@Override
		public MessageBeanService[] newArray(int size) {

			return new MessageBeanService[size];

		}
	};

	public MessageBeanService() {
		super();
	}

	/**
	 * Fills the lists made by the field initializers; readTypedList needs an existing list, and
	 * the initializers supply one before this body runs.
	 */
	public MessageBeanService(Parcel in) {
		in.readTypedList(create, MessageBody.CREATOR);
		in.readTypedList(update, MessageBody.CREATOR);
		in.readTypedList(delete, MessageDeleteBean.CREATOR);
	}

	@Override
	public int describeContents() {

		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(create);
		dest.writeTypedList(update);
		dest.writeTypedList(delete);

	}

}
