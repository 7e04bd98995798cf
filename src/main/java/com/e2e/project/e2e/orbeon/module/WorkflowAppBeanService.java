/*
 * Bundles two lists of workflow application forms, one under create and one under update, so they
 * can pass through an Android Parcel; each list is written and read as a typed list of
 * WorkflowAppForm, create first and update second.
 */
package com.e2e.project.e2e.orbeon.module;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class WorkflowAppBeanService implements Parcelable {
    public List<WorkflowAppForm> create = new ArrayList<>();
    public List<WorkflowAppForm> update = new ArrayList<>();

    public WorkflowAppBeanService() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads in the same order writeToParcel writes; swapping the two reads would put the update
     * entries into create and the create entries into update.
     */
    public WorkflowAppBeanService(Parcel in) {
        in.readTypedList(this.create,WorkflowAppForm.CREATOR);
        in.readTypedList(this.update,WorkflowAppForm.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.create);
        dest.writeTypedList(this.update);
    }
    public static final Creator<WorkflowAppBeanService> CREATOR = new Creator<WorkflowAppBeanService>() {
        @Override
        public WorkflowAppBeanService createFromParcel(Parcel in) {
            return new WorkflowAppBeanService(in);
        }

        @Override
        public WorkflowAppBeanService[] newArray(int size) {
            return new WorkflowAppBeanService[size];
        }
    };
}
