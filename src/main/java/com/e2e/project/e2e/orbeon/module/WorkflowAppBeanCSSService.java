package com.e2e.project.e2e.orbeon.module;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Parcelable wrapper for a single list of WorkflowAppForm items under the key create.
 */
public class WorkflowAppBeanCSSService implements Parcelable{
    /**
     * Initialised here so the list exists before the Parcel constructor fills it.
     */
    public List<WorkflowAppForm> create = new ArrayList<>();
    public WorkflowAppBeanCSSService() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public WorkflowAppBeanCSSService(Parcel in) {
        // Reads back exactly the one typed list that writeToParcel writes.
        in.readTypedList(this.create,WorkflowAppForm.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.create);
    }

    public static final Creator<WorkflowAppBeanCSSService> CREATOR = new Creator<WorkflowAppBeanCSSService>() {
        @Override
        public WorkflowAppBeanCSSService createFromParcel(Parcel in) {
            return new WorkflowAppBeanCSSService(in);
        }

        @Override
        public WorkflowAppBeanCSSService[] newArray(int size) {
            return new WorkflowAppBeanCSSService[size];
        }
    };
}
