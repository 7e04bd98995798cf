/*
 * A raw-typed Volley request, GET unless a method is given, whose deliverResponse hands whatever
 * value it receives to the stored listener. Errors go to the error listener, which the Request
 * base class keeps.
 */
package com.solverio.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

public class FileRequest extends Request {

    private Response.Listener listener;

    public FileRequest(int method, String url, Response.Listener listener, Response.ErrorListener errorListener){
        super(method, url, errorListener);
        this.listener = listener;
    }

    public FileRequest(String url, Response.Listener listener, Response.ErrorListener errorListener){
        this(Method.GET, url, listener, errorListener);
    }

    @Override
    protected Response parseNetworkResponse(NetworkResponse response) {
        return null;
    }

    @Override
    protected void deliverResponse(Object response) {
        listener.onResponse(response);
    }
}
