/*
 * Parcelable round trip of one list. writeToParcel writes create as a typed list, and CREATOR
 * rebuilds the object through the Parcel constructor, which appends to the list the field
 * initialiser made. describeContents returns 0, so no file descriptors are flagged.
 */
package com.e2e.project.e2e.orbeon.module;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Parcelable wrapper for a single list of WorkflowAppForm items under the key create.
 */
public class WorkflowAppBeanCcsService implements Parcelable{
    /**
     * Initialised here so the list exists before the Parcel constructor fills it.
     */
    public List<WorkflowAppForm> create = new ArrayList<>();
    /**
     * An instance built here starts with an empty create list, so writeToParcel has a list to
     * write unless a caller assigns null.
     */
    public WorkflowAppBeanCcsService() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public WorkflowAppBeanCcsService(Parcel in) {
        // Reads back exactly the one typed list that writeToParcel writes.
        in.readTypedList(this.create,WorkflowAppForm.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.create);
    }

    public static final Creator<WorkflowAppBeanCcsService> CREATOR = new Creator<WorkflowAppBeanCcsService>() {
        @Override
        public WorkflowAppBeanCcsService createFromParcel(Parcel in) {
            return new WorkflowAppBeanCcsService(in);
        }

        @Override
        public WorkflowAppBeanCcsService[] newArray(int size) {
            return new WorkflowAppBeanCcsService[size];
        }
    };
}
