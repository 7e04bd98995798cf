/*
 * Moves a list of MessageBody items between components as a Parcelable. writeToParcel writes the
 * list as a typed list, and the Parcel constructor reads it back with MessageBody.CREATOR into the
 * list the field initialiser already created.
 */
package com.e2e.project.e2e.orbeon.module;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * List of message boards.
 */
public class MessageBean implements Parcelable {

	public List<MessageBody> messageboards = new ArrayList<MessageBody>();

	public static final Parcelable.Creator<MessageBean> CREATOR = new Creator<MessageBean>() {

		@Override
		public MessageBean createFromParcel(Parcel source) {

			return new MessageBean(source);
		}

		@Override
		public MessageBean[] newArray(int size) {

			return new MessageBean[size];

		}
	};

	public MessageBean() {
		super();
	}

	public MessageBean(Parcel in) {
		in.readTypedList(messageboards, MessageBody.CREATOR);
	}

	@Override
	public int describeContents() {

		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeTypedList(messageboards);

	}

}
