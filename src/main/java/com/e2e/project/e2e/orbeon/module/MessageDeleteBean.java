/*
 * Parcelable pairing one mbid string with a list of message strings, written and read as mbid
 * first, then the list.
 */
package com.e2e.project.e2e.orbeon.module;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MessageDeleteBean implements Parcelable {

	public String mbid;
	public List<String> messagelist = new ArrayList<String>();

	public static final Parcelable.Creator<MessageDeleteBean> CREATOR = new Creator<MessageDeleteBean>() {

		@Override
		public MessageDeleteBean createFromParcel(Parcel source) {

			return new MessageDeleteBean(source);
		}

		@Override
		public MessageDeleteBean[] newArray(int size) {

			return new MessageDeleteBean[size];

		}
	};

	public MessageDeleteBean() {
		super();
	}

	public MessageDeleteBean(Parcel in) {
		this.mbid = in.readString();
		// readStringList fills an existing list, so this relies on messagelist having been created
		// by its initializer before this body runs.
		in.readStringList(messagelist);

	}

	@Override
	public int describeContents() {

		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(mbid);
		dest.writeStringList(messagelist);

	}

}
