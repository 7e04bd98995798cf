/*
 * Plain holder for one workflow record's strings, with no parceling; new instances start with
 * status "d", both approve statuses "N" and empty value and reject strings, while the other fields
 * stay null.
 */
package com.e2e.project.e2e.orbeon.module;

public class WorkflowBean {
    public String id;
    public String formid;                   //表单名
    public String workflowid;               //流程名
    public String first_approve_value = ""; //审批后结果
    public String final_approve_value = ""; //审批最后结果
    public String status = "d";             //工单状态
    public String attribution;              //数据类别
    public String first_approve_status = "N";
    public String final_approve_status = "N";
    public String first_reject_value = "";  //第一次拒绝条目
    public String final_reject_value = "";  //最后拒绝条目
    public String applicant;
    public String workflowrank;
    public String cc;
    public String cc_status;
    public String first_approve_time;
    public String final_approve_time;
}
