/*
 * Holds one workflow application record, made of its survey form content plus approval, rejection,
 * copy and read-flag strings, and carries it across Android Parcels. The Parcel constructor and
 * writeToParcel handle the same nineteen values in the same order, so any added field must go into
 * both at the same position. compareTo orders records by numeric id, highest first. markRead and
 * isUnread keep the read flag as the string form of constants from DataDBDao.
 */
package com.e2e.project.e2e.orbeon.module;

import android.os.Parcel;
import android.os.Parcelable;

import com.e2e.project.e2e.orbeon.db.DataDBDao;

public class WorkflowAppForm implements Parcelable, Comparable{
    public WorkflowSurveyForm surveyForm;          //表单内容
    public String id;                              //真实id
    public String formid;                          //表单ID
    public String workflowid;                      //workflowID
    public String first_approve_value;             //第一审批人员用户名
    public String final_approve_value;             //审批完成人员用户名
    public String status;                          //状态
    public String attribution;//(1:本人创建 2:审批已结束 3:未审批)
    public String first_approve_status;
    public String final_approve_status;
    public String first_reject_value;//第一审批拒绝原因
    public String final_reject_value;//申请拒绝原因
    public String applicant;
    public String workflowrank;
    public String cc;//抄送人名
    public String cc_status;
    public String first_approve_time;
    public String final_approve_time;
    public String flag;         //   已读/未读标记


    /**
     * Compares the stored flag text with the unread constant turned into a string, so flag must be
     * non-null before this is called; markRead stores the matching read form.
     */
    public boolean isUnread(){
        return flag.equals(DataDBDao.FLAG_UNREAD+"");
    }
    public void markRead(){
        flag = DataDBDao.FLAG_READ+"";
    }
    @Override
    public int describeContents() {
        return 0;
    }

    public WorkflowAppForm(){
    }
    public WorkflowAppForm(Parcel in) {
        // writeParcelable stores the class name ahead of the contents, so a class loader is needed
        // to rebuild the object; a surveyForm written as null comes back as null.
        this.surveyForm = in.readParcelable(WorkflowSurveyForm.class.getClassLoader());
        this.id = in.readString();
        this.formid = in.readString();
        this.workflowid = in.readString();
        this.first_approve_value = in.readString();
        this.final_approve_value = in.readString();
        this.status = in.readString();
        this.attribution = in.readString();
        this.first_approve_status = in.readString();
        this.final_approve_status = in.readString();
        this.first_reject_value = in.readString();
        this.final_reject_value = in.readString();
        this.applicant = in.readString();
        this.workflowrank = in.readString();
        this.cc = in.readString();
        this.cc_status = in.readString();
        this.first_approve_time = in.readString();
        this.final_approve_time = in.readString();
        this.flag = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written first so that it lines up with the first read in the Parcel constructor.
        dest.writeParcelable(this.surveyForm,flags);
        dest.writeString(this.id);
        dest.writeString(this.formid);
        dest.writeString(this.workflowid);
        dest.writeString(this.first_approve_value);
        dest.writeString(this.final_approve_value);
        dest.writeString(this.status);
        dest.writeString(this.attribution);
        dest.writeString(this.first_approve_status);
        dest.writeString(this.final_approve_status);
        dest.writeString(this.first_reject_value);
        dest.writeString(this.final_reject_value);
        dest.writeString(this.applicant);
        dest.writeString(this.workflowrank);
        dest.writeString(this.cc);
        dest.writeString(this.cc_status);
        dest.writeString(this.first_approve_time);
        dest.writeString(this.final_approve_time);
        dest.writeString(this.flag);
    }
    public static final Parcelable.Creator<WorkflowAppForm> CREATOR = new Parcelable.Creator<WorkflowAppForm>() {
        @Override
        public WorkflowAppForm createFromParcel(Parcel source) {
            return new WorkflowAppForm(source);
        }

        @Override
        public WorkflowAppForm[] newArray(int size) {
            return new WorkflowAppForm[size];
        }
    };

    @Override
    public int compareTo(Object o) {
        WorkflowAppForm s = (WorkflowAppForm)o;
        return Integer.parseInt(this.id) < Integer.parseInt(s.id) ? 1 : Integer.parseInt(this.id) == Integer.parseInt(s.id) ?
                0 : -1;
    }
}
