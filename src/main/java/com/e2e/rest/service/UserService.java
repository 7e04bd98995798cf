/*
 * Declares asynchronous user calls. Each returns void and delivers its result or error to the
 * Callback it is given, not to the caller.
 */
package com.e2e.rest.service;

import com.e2e.ui.fragment.user.Employee;

import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Path;
import retrofit.http.Query;

public interface UserService {

    @GET("/employee/getUser/{user}")
    @Headers("isInternal: isInternal")
    void getUser(@Path("user") String user, Callback<Employee> cb);

    /**
     * The user goes into the path, while the search text goes out as the query parameter named
     * search.
     */
    @GET("/employee/searchUser/{user}")
    @Headers("isInternal: isInternal")
    void searchUser(@Path("user") String user, @Query("search") String query, Callback<List<Employee>> cb);
}
