/*
 * Carries one execution record of a job between Android components: twelve status and identity
 * strings plus nested lists of form fields and comments. writeToParcel flattens the record, and
 * the Parcel constructor, reached through CREATOR, rebuilds it by reading the same values in the
 * same order. The nested lists are handed to the CREATOR of JobFormField and of
 * JobExecuteComments, so those classes' parcel layouts are part of this one.
 */
package com.e2e.project.e2e.orbeon.module;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class JobExecute implements Parcelable {

    public String id;
    public String job_id;
    public String status;
    public String type;
    public String status_result;
    public String complete_status;
    public String complete_status_result;
    public String acceptance_status;
    public String worker;
    public String lastworkers;
    public String reassign_status;
    public String modify_time;
    /**
     * Both lists start empty rather than null because the Parcel constructor fills these existing
     * instances with readTypedList, which needs a list to write into.
     */
    public List<JobFormField> jobFormField = new ArrayList<>();
    public List<JobExecuteComments> jobExecuteComments = new ArrayList<>();

    public JobExecute() {
    }

    /**
     * The reading order must mirror writeToParcel exactly; a field added in a different position
     * on either side shifts every later value into the wrong field.
     */
    public JobExecute(Parcel in) {
        id = in.readString();
        job_id = in.readString();
        status = in.readString();
        type = in.readString();
        status_result = in.readString();
        complete_status = in.readString();
        complete_status_result = in.readString();
        acceptance_status = in.readString();
        worker = in.readString();
        lastworkers = in.readString();
        reassign_status = in.readString();
        modify_time = in.readString();
        in.readTypedList(jobFormField, JobFormField.CREATOR);
        in.readTypedList(jobExecuteComments, JobExecuteComments.CREATOR);
    }

    public static final Creator<JobExecute> CREATOR = new Creator<JobExecute>() {
        @Override
        public JobExecute createFromParcel(Parcel in) {
            return new JobExecute(in);
        }

        @Override
        public JobExecute[] newArray(int size) {
            return new JobExecute[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(job_id);
        dest.writeString(status);
        dest.writeString(type);
        dest.writeString(status_result);
        dest.writeString(complete_status);
        dest.writeString(complete_status_result);
        dest.writeString(acceptance_status);
        dest.writeString(worker);
        dest.writeString(lastworkers);
        dest.writeString(reassign_status);
        dest.writeString(modify_time);
        // Each element is written through its own writeToParcel, so the read and write orders in
        // JobFormField and JobExecuteComments must also agree.
        dest.writeTypedList(jobFormField);
        dest.writeTypedList(jobExecuteComments);
    }

    @Override
    public String toString() {
        return "JobExecute{" +
                "id='" + id + '\'' +
                ", job_id='" + job_id + '\'' +
                ", status='" + status + '\'' +
                ", type='" + type + '\'' +
                ", status_result='" + status_result + '\'' +
                ", complete_status='" + complete_status + '\'' +
                ", complete_status_result='" + complete_status_result + '\'' +
                ", acceptance_status='" + acceptance_status + '\'' +
                ", worker='" + worker + '\'' +
                ", lastworkers='" + lastworkers + '\'' +
                ", reassign_status='" + reassign_status + '\'' +
                ", modify_time='" + modify_time + '\'' +
                ", jobFormField=" + jobFormField +
                ", jobExecuteComments=" + jobExecuteComments +
                '}';
    }
}
