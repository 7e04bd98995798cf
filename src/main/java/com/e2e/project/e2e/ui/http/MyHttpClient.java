/*
 * Declares the HTTP client contract used by the UI layer. GET, POST, PUT, OPTIONS, TRACE and
 * DELETE each come in three overloads: with params and headers, with params only, or with the URI
 * alone. Each returns a MyHttpResponse or throws IOException. Beyond requests, it covers timeouts,
 * copying, aborting and closing, access to the underlying Apache HttpClient, and saving and
 * logging cookies.
 */
package com.e2e.project.e2e.ui.http;

import java.io.IOException;
import java.util.Map;

import org.apache.http.client.HttpClient;

public interface MyHttpClient {
    /**
     * Network status codes, ordered from -1 for none through 0 for no network, 1 for a local
     * network and 2 for a wide-area one.
     */
    public static final int NETWORK_STATUS_NONE = -1;
    public static final int NETWORK_STATUS_NO_NETWORK = 0;
    public static final int NETWORK_STATUS_LAN = 1;
    public static final int NETWORK_STATUS_WAN = 2;

    MyHttpResponse executePost(String uri, Map<String, String> params, Map<String, String> headers)
            throws IOException;
    MyHttpResponse executePost(String uri,Map<String, String> params) throws IOException;

    MyHttpResponse executePost(String uri) throws IOException;

    MyHttpResponse executeGet(String uri, Map<String, String> params, Map<String, String> headers)
            throws IOException;
    MyHttpResponse executeGet(String uri, Map<String, String> params) throws IOException;

	MyHttpResponse executeGet(String uri) throws IOException;

    MyHttpResponse executePut(String uri, Map<String, String> params, Map<String, String> headers)
            throws IOException;
    MyHttpResponse executePut(String uri, Map<String, String> params) throws IOException;

    MyHttpResponse executePut(String uri) throws IOException;

    MyHttpResponse executeOptions(String uri, Map<String, String> params, Map<String, String> headers)
            throws IOException;
    MyHttpResponse executeOptions(String uri, Map<String, String> params) throws IOException;

    MyHttpResponse executeOptions(String uri) throws IOException;

    MyHttpResponse executeTrace(String uri,Map<String, String> params, Map<String, String> headers)throws IOException;

    MyHttpResponse executeTrace(String uri,Map<String, String> params)throws IOException;

    MyHttpResponse executeTrace(String uri)throws IOException;

    MyHttpResponse executeDelete(String uri,Map<String, String> params, Map<String, String> headers)throws IOException;

    MyHttpResponse executeDelete(String uri,Map<String, String> params)throws IOException;

    MyHttpResponse executeDelete(String uri)throws IOException;

    boolean inConnection();

    void setConnectionTimeout(int timeout);

    void setSoTimeout(int timeout);

    /**
     * Returns a new client of the same kind; MyHttpClientImpl narrows the return type and hands
     * its cookie store to the copy.
     */
    MyHttpClient clone();

    void abortAllResponse();

    void close();

    HttpClient getHttpClient();

    void saveCurrentCookies();

    void printCookie();
}
