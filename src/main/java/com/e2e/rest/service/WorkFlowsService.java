/*
 * Declares a blocking workflow fetch by maxTimeStamp and uid, and the approval POST that
 * WorkflowSubmitter uses.
 */
package com.e2e.rest.service;

import com.e2e.project.e2e.orbeon.module.RetrofitWorkflowAppBean;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.mime.TypedString;

public interface WorkFlowsService {

    @GET("/v1/workflownotification/getworkflows/{maxTimeStamp}/{uid}")
    @Headers("isInternal: isInternal")
    RetrofitWorkflowAppBean getWorkFlows(@Path("maxTimeStamp") String maxTimeStamp, @Path("uid") String uid);

    // 流程审批（逻辑）
    // The body is the URL-encoded approval JSON, sent as it is, as WorkflowSubmitter posts it.
    @Headers({"isInternal: isInternal","Content-Type: text/html"})
    @POST("/v1/workflownotification/addapprove")
    Object getWorkApprovedData(@Body TypedString processInfo);
}
