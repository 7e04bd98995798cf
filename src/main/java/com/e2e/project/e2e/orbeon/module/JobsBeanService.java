/*
 * Parcelable batch holding JobsEnity entries to create, JobsEnity entries to update and string
 * keys to delete, written and read in that order.
 */
package com.e2e.project.e2e.orbeon.module;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class JobsBeanService implements Parcelable {
    public List<JobsEnity> create = new ArrayList<>();
    public List<JobsEnity> update = new ArrayList<>();
    public List<String> delete = new ArrayList<>();

    public JobsBeanService() {
    }

    /**
     * The order mirrors writeToParcel: create, update, then delete. delete is read with
     * readStringList into the existing list, and like the typed lists it must already exist, which
     * is why all three fields start as empty lists.
     */
    public JobsBeanService(Parcel in) {
        in.readTypedList(create, JobsEnity.CREATOR);
        in.readTypedList(update, JobsEnity.CREATOR);
        in.readStringList(delete);
    }

    public static final Creator<JobsBeanService> CREATOR = new Creator<JobsBeanService>() {
        @Override
        public JobsBeanService createFromParcel(Parcel in) {
            return new JobsBeanService(in);
        }

        @Override
        public JobsBeanService[] newArray(int size) {
            return new JobsBeanService[size];
        }
    };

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
