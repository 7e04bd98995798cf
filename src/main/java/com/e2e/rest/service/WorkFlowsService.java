package com.e2e.rest.service;

import com.e2e.project.e2e.orbeon.module.RetrofitWorkflowAppBean;

import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Path;

public interface WorkFlowsService {

    @GET("/v1/workflownotification/getworkflows/{maxTimeStamp}/{uid}")
    @Headers("isInternal: isInternal")
    RetrofitWorkflowAppBean getWorkFlows(@Path("maxTimeStamp") String status, @Path("uid") String filter);

    // 流程审批（逻辑）
    @FormUrlEncoded
    @Headers({"isInternal: isInternal","Content-Type: text/html"})
    @POST("/v1/workflownotification/addapprove")
    Object getWorkApprovedData(String processInfo);
}
