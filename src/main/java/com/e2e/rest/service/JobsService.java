/*
 * Declares a blocking call that returns the jobs for a uid, with the maxTimeStamp and uid passed
 * as path segments.
 */
package com.e2e.rest.service;

import com.e2e.project.e2e.orbeon.module.RetrofitJobsBean;

import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Path;

public interface JobsService {

    @GET("/v1/job/getjobs/{maxTimeStamp}/{uid}")
    @Headers("isInternal: isInternal")
    RetrofitJobsBean getJobs(@Path("maxTimeStamp") String maxTimeStamp, @Path("uid") String uid);

}
