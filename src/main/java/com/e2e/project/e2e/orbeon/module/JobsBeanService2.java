/*
 * Parcelable batch with only a create list of JobsEnity and a delete list of strings, laid out
 * like JobsBeanService but without the update list.
 */
package com.e2e.project.e2e.orbeon.module;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class JobsBeanService2 implements Parcelable {
    public List<JobsEnity> create = new ArrayList<>();
    public List<String> delete = new ArrayList<>();

    public JobsBeanService2() {
    }

    /**
     * Reads create and then delete, the order writeToParcel uses. Both fields must already hold
     * lists, because the reads fill them in place.
     */
    public JobsBeanService2(Parcel in) {
        in.readTypedList(create, JobsEnity.CREATOR);
        in.readStringList(delete);
    }

    public static final Creator<JobsBeanService2> CREATOR = new Creator<JobsBeanService2>() {
        @Override
        public JobsBeanService2 createFromParcel(Parcel in) {
            return new JobsBeanService2(in);
        }

        @Override
        public JobsBeanService2[] newArray(int size) {
            return new JobsBeanService2[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(create);
        dest.writeStringList(delete);
    }
}
