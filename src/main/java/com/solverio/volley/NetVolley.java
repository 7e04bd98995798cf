/*
 * Builds and sends Volley requests from one set of settings: method, URL, target class, form
 * params and a callback. fastRequest sends a FastJsonRequest that yields an object of tClass, and
 * stringRequest sends a StringRequest that yields the raw body. Both route success and VolleyError
 * to the same NetListener, and every instance adds to one static RequestQueue created on the first
 * send.
 */
package com.solverio.volley;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;

public class NetVolley<T> {

    private Context context;
    private int method;
    private String url;
    private NetListener netListener;
    private Class tClass;
    private Map<String, String> map;
    /**
     * Shared across every NetVolley instance, and null until getQueue is first called.
     */
    private static RequestQueue queue;

    public NetVolley(Context context, int method, String url, Class tClass, Map<String, String> map, NetListener<T> netListener){
        this.context = context;
        this.method = method;
        this.url = url;
        this.tClass = tClass;
        this.map = map;
        this.netListener = netListener;
    }

    public NetVolley(Context context, String url, Class tClass, Map<String, String> map, NetListener<T> netListener){
        this(context, Request.Method.GET, url, tClass, map, netListener);
    }

    /**
     * 返回对象请求
     */
    public void fastRequest(){

        getQueue().add(new FastJsonRequest<T>(method, url, tClass, new Response.Listener<T>() {
            @Override
            public void onResponse(T response) {
                netListener.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                netListener.onFailure(error);
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // A null or empty map falls back to the base class's getParams, which returns null
                // by default. Otherwise the map stored by reference in the constructor is sent, so
                // changes made to it before Volley reads the params show up in the request.
                return map != null && map.size() > 0 ? map : super.getParams();
            }

        });

    }

    /**
     * 返回String的请求
     */
    public void stringRequest(){
        getQueue().add(new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // netListener is held as a raw type, so the String is passed to onSuccess whatever
                // T the caller declared, and stringRequest therefore only suits listeners whose T
                // is String.
                netListener.onSuccess(s);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                netListener.onFailure(volleyError);
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return map != null && map.size() > 0 ? map : super.getParams();
            }
        });
    }

    private RequestQueue getQueue() {
        if (queue == null) {
            // Keeps the application context rather than the caller's, since the queue outlives any
            // one instance and its caller.
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return queue;
    }



    public interface NetListener<T>{
        void onSuccess(T response);
        void onFailure(VolleyError error);
    }
}
