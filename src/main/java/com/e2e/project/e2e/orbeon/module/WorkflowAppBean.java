/*
 * Holds three lists of WorkflowAppForm, applicants, approves and ccs, and parcels them as three
 * typed lists in that order. The Parcel constructor reads them back in the same order. The lists
 * start empty, and the setters store the caller's list object itself, so later changes to that
 * list show here.
 */
package com.e2e.project.e2e.orbeon.module;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class WorkflowAppBean implements Parcelable {
    public List<WorkflowAppForm> applicants = new ArrayList<WorkflowAppForm>();
    public List<WorkflowAppForm> approves = new ArrayList<WorkflowAppForm>();
    public List<WorkflowAppForm> ccs = new ArrayList<WorkflowAppForm>();

    public WorkflowAppBean() {
    }

    /**
     * Each readTypedList fills the list made by the field initializer, so those lists must exist
     * before the constructor body runs.
     */
    public WorkflowAppBean(Parcel in) {
        in.readTypedList(this.applicants, WorkflowAppForm.CREATOR);
        in.readTypedList(this.approves, WorkflowAppForm.CREATOR);
        in.readTypedList(this.ccs, WorkflowAppForm.CREATOR);
    }

    public static final Creator<WorkflowAppBean> CREATOR = new Creator<WorkflowAppBean>() {

        @Override
        public WorkflowAppBean createFromParcel(Parcel source) {
            return new WorkflowAppBean(source);
        }

        @Override
        public WorkflowAppBean[] newArray(int size) {
            return new WorkflowAppBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here fixes the read order in the Parcel constructor; swapping two lines
        // would load approves into applicants.
        dest.writeTypedList(applicants);
        dest.writeTypedList(approves);
        dest.writeTypedList(ccs);
    }

    public List<WorkflowAppForm> getApplicants() {
        return applicants;
    }

    public void setApplicants(List<WorkflowAppForm> applicants) {
        this.applicants = applicants;
    }

    public List<WorkflowAppForm> getApproves() {
        return approves;
    }

    public void setApproves(List<WorkflowAppForm> approves) {
        this.approves = approves;
    }

    public List<WorkflowAppForm> getCcs() {
        return ccs;
    }

    public void setCcs(List<WorkflowAppForm> ccs) {
        this.ccs = ccs;
    }
}
