/*
 * Parcelable record of one comment on a job execution, made of five strings; JobExecute parcels
 * lists of these through CREATOR.
 */
package com.e2e.project.e2e.orbeon.module;

import android.os.Parcel;
import android.os.Parcelable;

public class JobExecuteComments implements Parcelable {
    public String id;
    public String job_execute_id;
    public String content;
    public String worker;
    public String modify_time;

    public JobExecuteComments() {
    }

    /**
     * Reads in the order writeToParcel writes them: id, job_execute_id, content, worker,
     * modify_time. Any new field must go into the same position on both sides.
     */
    public JobExecuteComments(Parcel in) {
        id = in.readString();
        job_execute_id = in.readString();
        content = in.readString();
        worker = in.readString();
        modify_time = in.readString();
    }

    /**
     * JobExecute passes this to readTypedList to rebuild each element of its comments list.
     */
    public static final Creator<JobExecuteComments> CREATOR = new Creator<JobExecuteComments>() {
        @Override
        public JobExecuteComments createFromParcel(Parcel in) {
            return new JobExecuteComments(in);
        }

        @Override
        public JobExecuteComments[] newArray(int size) {
            return new JobExecuteComments[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(job_execute_id);
        dest.writeString(content);
        dest.writeString(worker);
        dest.writeString(modify_time);
    }

    @Override
    public String toString() {
        return "JobExecuteComments{" +
                "id='" + id + '\'' +
                ", job_execute_id='" + job_execute_id + '\'' +
                ", content='" + content + '\'' +
                ", worker='" + worker + '\'' +
                ", modify_time='" + modify_time + '\'' +
                '}';
    }
}
