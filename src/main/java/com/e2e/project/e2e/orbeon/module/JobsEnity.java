/*
 * Carries one job record between Android components through a Parcel, with its form fields and
 * execute data as nested parcelables. The Parcel constructor reads values in exactly the order
 * writeToParcel writes them, so the two must change together. Read state lives in the string flag,
 * which is tested and set against DataDBDao's unread and read constants. Instances sort by numeric
 * id, highest first.
 */
package com.e2e.project.e2e.orbeon.module;

import android.os.Parcel;
import android.os.Parcelable;

import com.e2e.project.e2e.orbeon.db.DataDBDao;

import java.util.ArrayList;
import java.util.List;

public class JobsEnity implements Parcelable,Comparable {

	public String id;
	public String name;
	public String initialization;
	public String dispatch;
	public String dispatch_values;
	public String distributor;
	public String verification;
	public String type;
	public String parentid;
	public String promoters;
	public String modify_time;
	public String icon;
	public String job_status;
	public String verification_result;
	public String flag;

	/**
	 * Created empty at construction so the Parcel constructor can fill it with readTypedList;
	 * field initializers run before the constructor body.
	 */
	public List<JobFormField> jobFormField = new ArrayList<JobFormField>();
	/**
	 * Replaced, not filled, when built from a Parcel: readParcelable assigns a new instance, or
	 * null if null was written.
	 */
	public JobExecute jobExecute = new JobExecute();

	public int operating;

	/**
	 * The platform uses this to rebuild single instances and arrays; createFromParcel hands off to
	 * the Parcel constructor.
	 */
	public static final Parcelable.Creator<JobsEnity> CREATOR = new Creator<JobsEnity>() {

		@Override
		public JobsEnity createFromParcel(Parcel source) {

			return new JobsEnity(source);
		}

		@Override
		public JobsEnity[] newArray(int size) {

			return new JobsEnity[size];

		}
	};

	public JobsEnity() {
		super();
	}

	/**
	 * Order matters here. icon and flag come after the form field list, and operating comes after
	 * them, mirroring writeToParcel; reading out of order shifts every later value.
	 */
	public JobsEnity(Parcel in) {

		this.id = in.readString();
		this.name = in.readString();
		this.initialization = in.readString();
		this.dispatch = in.readString();
		this.dispatch_values = in.readString();
		this.distributor = in.readString();
		this.verification = in.readString();
		this.type = in.readString();
		this.parentid = in.readString();
		this.promoters = in.readString();
		this.modify_time = in.readString();
		this.job_status = in.readString();
		this.verification_result = in.readString();
		in.readTypedList(jobFormField, JobFormField.CREATOR);

		this.icon = in.readString();
		this.flag = in.readString();

		this.operating = in.readInt();

		this.jobExecute = in.readParcelable(JobExecute.class.getClassLoader());
	}

	@Override
	public int describeContents() {

		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(this.id);
		dest.writeString(this.name);
		dest.writeString(this.initialization);
		dest.writeString(this.dispatch);
		dest.writeString(this.dispatch_values);
		dest.writeString(this.distributor);
		dest.writeString(this.verification);
		dest.writeString(this.type);
		dest.writeString(this.parentid);
		dest.writeString(this.promoters);
		dest.writeString(this.modify_time);
		dest.writeString(this.job_status);
		dest.writeString(this.verification_result);
		// Writes the element count before the elements, and readTypedList uses that count to size
		// jobFormField on the other side.
		dest.writeTypedList(jobFormField);
		dest.writeString(this.icon);
		dest.writeString(this.flag);
		dest.writeInt(operating);
		// PARCELABLE_WRITE_RETURN_VALUE is passed on to jobExecute's own writeToParcel as its
		// flags.
		dest.writeParcelable(jobExecute, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);

	}

	/**
	 * Compares against the unread constant turned into a string, so flag must hold that decimal
	 * text; a null flag throws NullPointerException.
	 */
	public boolean isUnread() {
		return flag.equals("" + DataDBDao.FLAG_UNREAD);
	}

	/**
	 * Stores the read constant as text, the same form isUnread compares against; it only changes
	 * this object's field.
	 */
	public void markRead() {
		this.flag = DataDBDao.FLAG_READ + "";
	}

	@Override
	public String toString() {
		return "JobsEnity{" +
				"id='" + id + '\'' +
				", name='" + name + '\'' +
				", initialization='" + initialization + '\'' +
				", dispatch='" + dispatch + '\'' +
				", dispatch_values='" + dispatch_values + '\'' +
				", distributor='" + distributor + '\'' +
				", verification='" + verification + '\'' +
				", type='" + type + '\'' +
				", parentid='" + parentid + '\'' +
				", promoters='" + promoters + '\'' +
				", modify_time='" + modify_time + '\'' +
				", icon='" + icon + '\'' +
				", job_status='" + job_status + '\'' +
				", verification_result='" + verification_result + '\'' +
				", flag='" + flag + '\'' +
				", jobFormField=" + jobFormField +
				", jobExecute=" + jobExecute +
				", operating=" + operating +
				'}';
	}

	// Orders by numeric id, highest first
	@Override
	public int compareTo(Object other) {
		// Both ids must parse as int. For example, id "5" against "12" gives 5 < 12, so 1 is
		// returned and "5" sorts after "12". A null or non-numeric id throws
		// NumberFormatException, and an argument of another class throws ClassCastException.
		JobsEnity s = (JobsEnity)other;

		if (Integer.parseInt(id) < Integer.parseInt(s.id)){
			return 1;
		}else if(Integer.parseInt(id) == Integer.parseInt(s.id)){
			return 0;
		}else {
			return -1;
		}

	}
}
