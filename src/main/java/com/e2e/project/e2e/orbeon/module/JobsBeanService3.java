/*
 * Parcelable wrapper around a single list of JobsEnity updates, written and read with
 * JobsEnity.CREATOR.
 */
package com.e2e.project.e2e.orbeon.module;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class JobsBeanService3 implements Parcelable {
    /**
     * The list starts empty so the Parcel constructor can fill it in place with readTypedList.
     */
    public List<JobsEnity> update = new ArrayList<>();

    public JobsBeanService3() {
    }

    public JobsBeanService3(Parcel in) {
        in.readTypedList(update, JobsEnity.CREATOR);
    }

    public static final Creator<JobsBeanService3> CREATOR = new Creator<JobsBeanService3>() {
        @Override
        public JobsBeanService3 createFromParcel(Parcel in) {
            return new JobsBeanService3(in);
        }

        @Override
        public JobsBeanService3[] newArray(int size) {
            return new JobsBeanService3[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(update);
    }
}
