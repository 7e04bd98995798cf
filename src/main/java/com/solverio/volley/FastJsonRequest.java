/*
 * A Volley request that decodes the response body as text and maps it with fastjson onto the class
 * given at construction, then hands the typed object to a success listener. Volley calls
 * parseNetworkResponse off the main thread and then deliverResponse with the value it parsed.
 */
package com.solverio.volley;

import com.alibaba.fastjson.JSON;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

public class FastJsonRequest<T> extends Request<T> {

    private Class<T> clz;
    private Response.Listener<T> mListener;

    public FastJsonRequest(int method, String url, Class<T> clzz, Response.Listener<T> listener, Response.ErrorListener errorlistener){
        super(method, url, errorlistener);
        mListener = listener;
        clz = clzz;
    }

    public FastJsonRequest(String url, Class<T> clzz, Response.Listener<T> listener, Response.ErrorListener errorlistener){
        this(Method.GET, url, clzz, listener, errorlistener);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> result;
        try {
            // The charset comes from the response's Content-Type header, and Volley falls back to
            // ISO-8859-1 when none is named. The cache entry is built from the same headers, so
            // Volley can reuse or revalidate this response.
            String stringResponse = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            result = Response.success(JSON.parseObject(stringResponse, clz), HttpHeaderParser.parseCacheHeaders(response));
        }catch (UnsupportedEncodingException e){
            result = Response.error(new ParseError(e));
        }
        return result;
    }

    @Override
    protected void deliverResponse(T response) {
        mListener.onResponse(response);
    }
}
