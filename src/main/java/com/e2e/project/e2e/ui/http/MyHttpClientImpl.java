/*
 * Extends AbstractHttpClient with an Apache DefaultHttpClient that is built lazily from the
 * inherited params field. Cookie handling runs in steps: getHttpClient must create the client
 * before saveCurrentCookies binds its cookie store into a fresh localContext, and printCookie then
 * logs the cookies found there. A static factory picks one of two timeout pairs, and clone passes
 * the timeouts and the cookie store to a new instance.
 */
package com.e2e.project.e2e.ui.http;

import android.util.Log;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;

public class MyHttpClientImpl extends AbstractHttpClient {
    /**
     * The connect timeout (milliseconds)
     */
    public static final int CONNECT_TIMEOUT = 9000;
    /**
     * The connect Lan timeout (milliseconds)
     * 30 seconds
     */
    public static final int LAN_CONNECT_TIMEOUT=30*1000;
    /**
     * The socket timeout (milliseconds)
     */
    public static final int SOCKET_TIMEOUT = 90000;
    /**
     * The socket lan timeout (milliseconds)
     * 30 seconds
     */
    public static final int LAN_SOCKET_TIMEOUT=30*1000;
    /**
     * Log tag for android.util.Log, used only when registering https on the client fails.
     */
    private static final String tag = "DefaultWdHttpClient";
    static final Logger logger = LoggerFactory.getLogger(MyHttpClientImpl.class);

    /**
     * Null until getHttpClient first runs; clone and saveCurrentCookies read this field directly
     * rather than through the getter.
     */
    private DefaultHttpClient mHttpClient;


    public MyHttpClientImpl(int connectionTimeout, int socketTimeout) {
        super(connectionTimeout, socketTimeout);
    }

    /**
     * Synchronized so that concurrent first calls build only one DefaultHttpClient; every later
     * call returns that same instance.
     */
    @Override
    public synchronized HttpClient getHttpClient() {
        if (null == mHttpClient) {
            SchemeRegistry schreg = new SchemeRegistry();
            schreg.register(new Scheme("http", PlainSocketFactory
                    .getSocketFactory(), 80));
            schreg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(),
                    443));
            mHttpClient = new DefaultHttpClient(params);
            try {
                // Registers https on port 443 in the client's own connection manager registry; any
                // exception here is only logged, and the client is still returned.
                SchemeRegistry schemeRegistry = mHttpClient
                        .getConnectionManager().getSchemeRegistry();
                schemeRegistry.register(new Scheme("https",
                        SSLSocketFactory.getSocketFactory(), 443));
            } catch (Exception ex) {
                Log.i(tag, "trustStore", ex);
            }
        }
        return mHttpClient;
    }

    /**
     * Builds an instance with the same timeouts. If this client already exists, the copy's client
     * is created at once and given the same CookieStore object, so both send and record the same
     * cookies; otherwise the copy starts with no client.
     */
    @Override
    public MyHttpClientImpl clone() {
        MyHttpClientImpl brother = new MyHttpClientImpl(mConnectionTimeout,
                mSocketTimeout);
        if (mHttpClient != null) {
            CookieStore cookieStore = mHttpClient.getCookieStore();
            DefaultHttpClient cloneHttpClient = (DefaultHttpClient) brother
                    .getHttpClient();
            cloneHttpClient.setCookieStore(cookieStore);
        }
        return brother;
    }


    /**
     * Requires getHttpClient to have run first, because it reads mHttpClient directly. Each call
     * replaces localContext with a new context holding the client's current cookie store.
     */
    @Override
    public void saveCurrentCookies() {
        CookieStore cookieStore = mHttpClient.getCookieStore();
        localContext = new BasicHttpContext();

        // Bind custom cookie store to the local context
        localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);

    }

    @Override
    public void printCookie() {
        logger.info("Print cookies");
        // Logs only the header line when no context is set or the context holds no cookie store.
        if (localContext != null) {
            CookieStore cookieStore = (CookieStore) localContext.getAttribute(ClientContext.COOKIE_STORE);
            if (cookieStore != null) {
                List<Cookie> cookies = cookieStore.getCookies();
                for (Cookie cookie : cookies) {
                    logger.info(cookie.getName() + "=" + cookie.getValue());
                }
            }
        }
    }

    /**
     * Factory hook that wraps the client, the request and the response in a MyHttpResponse.
     */
    @Override
    protected MyHttpResponse createMyHttpResponse(HttpClient holder,
                                                HttpRequest request, HttpResponse response) {
        return new MyHttpResponse(holder, request, response);
    }

    /**
     * @param  isLan whether the client is used on the local network
     * @return A HTTP client
     */

    public static MyHttpClient getMyHttpClient(boolean isLan){
        MyHttpClient httpClient;
        // A LAN client gets 30000 ms for both the connect and socket timeouts; otherwise the
        // connect timeout is 9000 ms and the socket timeout 90000 ms. Each call returns a new
        // instance.
        if(isLan){
            httpClient= new MyHttpClientImpl(MyHttpClientImpl.LAN_CONNECT_TIMEOUT, MyHttpClientImpl.LAN_SOCKET_TIMEOUT);
        }else{
            httpClient= new MyHttpClientImpl(MyHttpClientImpl.CONNECT_TIMEOUT, MyHttpClientImpl.SOCKET_TIMEOUT);
        }
        logger.info("Create a new httpClient ================= ");
        return httpClient;
    }

}
