/*
 * Holds a workflow form's header strings, its list of WorkflowSurveyFormApp sections and two
 * workflow ids, and carries them across Android Parcels. writeToParcel writes the seven header
 * strings, then the typed section list, then the two ids, and the Parcel constructor reads them
 * back in that exact order. Each section in turn parcels its own field list, so a whole form tree
 * travels in one Parcel.
 */
package com.e2e.project.e2e.orbeon.module;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class WorkflowSurveyForm implements Parcelable {

//工作流表格头信息
    public String id;                               //表格id
    public String name;                             //表格名字(可用于标题)
    public String submitTo;
    public String icon;
    public String fullPath;
    public String fileName;
    public String created;
//工作流内容
    public List<WorkflowSurveyFormApp> fieldList = new ArrayList<>();
//工作流流转
    public String workflowid;                    //工单流状态ID
    public String formWorkflowid;                //工单流名字

    public WorkflowSurveyForm(){

    }
    public WorkflowSurveyForm(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.submitTo = in.readString();
        this.icon = in.readString();
        this.fullPath = in.readString();
        this.fileName = in.readString();
        this.created = in.readString();
        // fieldList is already an empty list from its initializer when this runs, and
        // readTypedList fills it with sections built by the WorkflowSurveyFormApp creator.
        in.readTypedList(this.fieldList,WorkflowSurveyFormApp.CREATOR);
        this.workflowid = in.readString();
        this.formWorkflowid = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.submitTo);
        dest.writeString(this.icon);
        dest.writeString(this.fullPath);
        dest.writeString(this.fileName);
        dest.writeString(this.created);
        dest.writeTypedList(this.fieldList);
        dest.writeString(this.workflowid);
        dest.writeString(this.formWorkflowid);
    }

    /**
     * The static CREATOR is what Parcel uses to rebuild a single form, or an array of them, from
     * parcelled data.
     */
    public static final Parcelable.Creator<WorkflowSurveyForm> CREATOR = new Parcelable.Creator<WorkflowSurveyForm>() {
        @Override
        public WorkflowSurveyForm createFromParcel(Parcel source) {
            return new WorkflowSurveyForm(source);
        }

        @Override
        public WorkflowSurveyForm[] newArray(int size) {
            return new WorkflowSurveyForm[size];
        }
    };
}
