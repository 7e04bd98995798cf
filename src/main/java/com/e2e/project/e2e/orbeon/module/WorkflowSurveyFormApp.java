/*
 * Holds one section of a workflow form, made of eight descriptive strings plus a list of
 * WorkflowSurveyFormField entries, and carries it across Android Parcels. The eight strings go
 * first and the field list last, in the same order in both writeToParcel and the Parcel
 * constructor. WorkflowSurveyForm parcels a list of these sections through CREATOR.
 */
package com.e2e.project.e2e.orbeon.module;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class WorkflowSurveyFormApp implements Parcelable{

    public String id;            //table id
    public String from_id;       //表格id
    public String name;          //表格名字(可用于标题)
    public String title;         //工作流程名字
    public String description;
    public String status;
    public String created;
    public String page;

    //工作流组件
    public List<WorkflowSurveyFormField> fieldList = new ArrayList<>();

    public WorkflowSurveyFormApp(){
    }
    public WorkflowSurveyFormApp(Parcel in) {
        this.id = in.readString();
        this.from_id = in.readString();
        this.name = in.readString();
        this.title = in.readString();
        this.description = in.readString();
        this.status = in.readString();
        this.created = in.readString();
        this.page = in.readString();
        // The list is non-null here because field initializers run before the constructor body;
        // readTypedList fills it through the field creator, so a section written with three fields
        // reads back with three.
        in.readTypedList(this.fieldList,WorkflowSurveyFormField.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.from_id);
        dest.writeString(this.name);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.status);
        dest.writeString(this.created);
        dest.writeString(this.page);
        dest.writeTypedList(this.fieldList);
    }
    public static final Parcelable.Creator<WorkflowSurveyFormApp> CREATOR = new Parcelable.Creator<WorkflowSurveyFormApp>() {
        @Override
        public WorkflowSurveyFormApp createFromParcel(Parcel source) {
            return new WorkflowSurveyFormApp(source);
        }

        @Override
        public WorkflowSurveyFormApp[] newArray(int size) {
            return new WorkflowSurveyFormApp[size];
        }
    };
}
