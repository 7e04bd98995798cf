/*
 * Bundles six lists of JobsEnity and sends them through an Android Parcel as a single object.
 * writeToParcel writes the lists in field order, and the Parcel constructor, reached through
 * CREATOR, reads them back in that same order using JobsEnity.CREATOR for every element.
 */
package com.e2e.project.e2e.orbeon.module;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class JobsBean implements Parcelable {
    /**
     * Every list starts empty, so readTypedList has an instance to fill and a fresh bean holds
     * empty lists instead of null.
     */
    public List<JobsEnity> createnewticket = new ArrayList<>();
    public List<JobsEnity> mytasklist = new ArrayList<>();
    public List<JobsEnity> pendingassignment = new ArrayList<>();
    public List<JobsEnity> myrequest = new ArrayList<>();
    public List<JobsEnity> mycompletedtasks = new ArrayList<>();
    public List<JobsEnity> mycompletedrequests = new ArrayList<>();

    public JobsBean() {
    }

    /**
     * The six reads must stay in the order of writeToParcel. All six lists hold JobsEnity, so
     * reordering them would silently put one list's entries into another, with no error raised.
     */
    public JobsBean(Parcel in) {
        in.readTypedList(createnewticket, JobsEnity.CREATOR);
        in.readTypedList(mytasklist, JobsEnity.CREATOR);
        in.readTypedList(pendingassignment, JobsEnity.CREATOR);
        in.readTypedList(myrequest, JobsEnity.CREATOR);
        in.readTypedList(mycompletedtasks, JobsEnity.CREATOR);
        in.readTypedList(mycompletedrequests, JobsEnity.CREATOR);
    }

    public static final Creator<JobsBean> CREATOR = new Creator<JobsBean>() {
        @Override
        public JobsBean createFromParcel(Parcel in) {
            return new JobsBean(in);
        }

        @Override
        public JobsBean[] newArray(int size) {
            return new JobsBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(createnewticket);
        dest.writeTypedList(mytasklist);
        dest.writeTypedList(pendingassignment);
        dest.writeTypedList(myrequest);
        dest.writeTypedList(mycompletedtasks);
        dest.writeTypedList(mycompletedrequests);
    }


    @Override
    public String toString() {
        return "JobsBean{" +
                "createnewticket=" + createnewticket +
                ", mytasklist=" + mytasklist +
                ", pendingassignment=" + pendingassignment +
                ", myrequest=" + myrequest +
                ", mycompletedtasks=" + mycompletedtasks +
                ", mycompletedrequests=" + mycompletedrequests +
                '}';
    }
}
