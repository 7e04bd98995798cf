/*
 * Declares two blocking calls that return message approvals and messages for a uid. Both take
 * maxTimeStamp and uid as path segments, in that order, and both send the isInternal header.
 */
package com.e2e.rest.service;

import com.e2e.project.e2e.orbeon.module.RetrofitMessageapprovesBean;
import com.e2e.project.e2e.orbeon.module.RetrofitMessagesBean;

import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Path;

public interface MessagesService {

    @GET("/v1/messagenotification/getMessageApproves/{maxTimeStamp}/{uid}")
    @Headers("isInternal: isInternal")
    RetrofitMessageapprovesBean getMessageApproves(@Path("maxTimeStamp") String maxTimeStamp, @Path("uid") String uid);

    @GET("/v1/messagenotification/getMessages/{maxTimeStamp}/{uid}")
    @Headers("isInternal: isInternal")
    RetrofitMessagesBean getMessages(@Path("maxTimeStamp") String maxTimeStamp, @Path("uid") String uid);

}
