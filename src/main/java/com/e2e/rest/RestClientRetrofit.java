/*
 * Builds the Retrofit 1 proxies for the user, job, workflow and message services against one
 * endpoint. Each proxy is created in the constructor and returned unchanged by its getter.
 */
package com.e2e.rest;

import com.e2e.rest.service.JobsService;
import com.e2e.rest.service.MessagesService;
import com.e2e.rest.service.UserService;
import com.e2e.rest.service.WorkFlowsService;

import retrofit.RestAdapter;

public class RestClientRetrofit {

    private static RestClientRetrofit instance;

	private static final String BASE_URL = "https://server.example:8080/prod/"; // prod
    private UserService userService;
    private JobsService jobsService;
    private WorkFlowsService workFlowsService;
    private MessagesService messagesService;

    /**
     * The class lock stops two threads from each creating an instance. The constructor is public,
     * though, so callers can still make their own.
     */
    public static final synchronized RestClientRetrofit getInstance() {
        if (instance == null) {
            instance = new RestClientRetrofit();
        }
        return instance;
    }

    public RestClientRetrofit() {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.FULL).setEndpoint(BASE_URL)
                .build();
        userService = restAdapter.create(UserService.class);
        jobsService = restAdapter.create(JobsService.class);
        workFlowsService = restAdapter.create(WorkFlowsService.class);
        messagesService = restAdapter.create(MessagesService.class);
    }

    public UserService getUserService() {
        return userService;
    }

    public JobsService getJobsService() {
        return jobsService;
    }

    public WorkFlowsService getWorkFlowsService() {
        return workFlowsService;
    }

    public MessagesService getMessagesService() {
        return messagesService;
    }

}
