/*
 * Describes one input field of a workflow form section, with its label, page and rules, and
 * carries it across Android Parcels. It adds its own strings to the type, options, values and
 * value fields it inherits from TimeSheetBaseUIControlBean. writeToParcel and the Parcel
 * constructor move twenty strings in one fixed order in which inherited and local fields are
 * interleaved, so a new field must be placed at the same position in both.
 */
package com.e2e.project.e2e.orbeon.module;

import android.os.Parcel;
import android.os.Parcelable;

public class WorkflowSurveyFormField extends TimeSheetBaseUIControlBean implements Parcelable {

    //table area
    public String id;
    public String page_id;
    public String name;
    public String label;
    public String required;
    public String status;
    public String from_location; //table id
    public String page;          //页码
    public String dependon_id;
    public String dependon_value;

    public String visible;
    public String uid;
    public String created;
    public String rules;           // 输入类型
    public String type_status;
    public String limit;

    @Override
    public int describeContents() {
        return 0;
    }

    public WorkflowSurveyFormField(){
    }
    /**
     * Every value comes through readString, so a null written by writeToParcel reads back as null.
     */
    public WorkflowSurveyFormField(Parcel in) {
        this.id = in.readString();
        this.page_id = in.readString();
        this.name = in.readString();
        this.label = in.readString();
        // type is inherited and sits fifth in the order, between label and required; writeToParcel
        // writes it at the same position.
        this.type = in.readString();
        this.required = in.readString();
        this.options = in.readString();
        this.values = in.readString();
        this.status = in.readString();
        this.from_location = in.readString();
        this.page = in.readString();
        this.dependon_id = in.readString();
        this.dependon_value = in.readString();
        this.visible = in.readString();
        // value is inherited and is read fifteenth, after visible; it is a separate field from the
        // inherited values, which is read eighth.
        this.value = in.readString();
        this.uid = in.readString();
        this.created = in.readString();
        this.rules = in.readString();
        this.type_status = in.readString();
        this.limit = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.page_id);
        dest.writeString(this.name);
        dest.writeString(this.label);
        dest.writeString(this.type);
        dest.writeString(this.required);
        dest.writeString(this.options);
        dest.writeString(this.values);
        dest.writeString(this.status);
        dest.writeString(this.from_location);
        dest.writeString(this.page);
        dest.writeString(this.dependon_id);
        dest.writeString(this.dependon_value);
        dest.writeString(this.visible);
        dest.writeString(this.value);
        dest.writeString(this.uid);
        dest.writeString(this.created);
        dest.writeString(this.rules);
        dest.writeString(this.type_status);
        dest.writeString(this.limit);
    }
    public static final Parcelable.Creator<WorkflowSurveyFormField> CREATOR = new Parcelable.Creator<WorkflowSurveyFormField>() {
        @Override
        public WorkflowSurveyFormField createFromParcel(Parcel source) {
            return new WorkflowSurveyFormField(source);
        }

        @Override
        public WorkflowSurveyFormField[] newArray(int size) {
            return new WorkflowSurveyFormField[size];
        }
    };
}
