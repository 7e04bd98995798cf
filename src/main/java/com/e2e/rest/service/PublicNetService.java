/*
 * Repeats the job fetch path of JobsService and adds the approval POST. Its TypedString body is
 * sent as raw text, and the caller must encode it beforehand.
 */
package com.e2e.rest.service;

import com.e2e.project.e2e.orbeon.module.RetrofitJobsBean;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.mime.TypedString;

public interface PublicNetService {

    @GET("/v1/job/getjobs/{maxTimeStamp}/{uid}")
    @Headers("isInternal: isInternal")
    RetrofitJobsBean getJobs(@Path("maxTimeStamp") String maxTimeStamp, @Path("uid") String uid);

    // 流程审批（逻辑）
    @Headers("isInternal: isInternal")
    @POST("/v1/workflownotification/addapprove")
    Object getWorkApprovedData(@Body TypedString args); // the URL-encoded JSON as it is: a String would go out as a JSON string

}
