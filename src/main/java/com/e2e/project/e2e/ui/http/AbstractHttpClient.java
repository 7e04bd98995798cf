/*
 * Wraps the Apache HttpClient API for GET, DELETE, OPTIONS, TRACE, PUT and POST calls. Subclasses
 * supply the client through getHttpClient and wrap raw replies through createMyHttpResponse. Each
 * public overload goes through executeSimpleMethod, which puts parameters in the query string, or
 * through executeMultMethod, which form-encodes them into a POST or PUT body. Both then call
 * execute, which adds headers and closes expired connections when the target domain changes.
 * execute also sends the cookie context once setCookies has created it. Open responses can be
 * registered in a synchronized list so abortAllResponse can cancel them together.
 */
package com.e2e.project.e2e.ui.http;

import android.text.TextUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpOptions;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpTrace;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractHttpClient implements MyHttpClient {

	static final Logger logger = LoggerFactory.getLogger(AbstractHttpClient.class);

	/**
	 * Charset used both by URLEncoder in composeUrl and by the form entity in executeMultMethod.
	 */
	private static final String DEFAULT_ENCODE = "UTF-8";

	protected int mConnectionTimeout;
	protected int mSocketTimeout;

	/**
	 * Filled in the constructor. setConnectionTimeout and setSoTimeout change the client's own
	 * params, not this object.
	 */
	protected HttpParams params;
	/**
	 * Stays null until setCookies runs; execute sends it with each request once it is set.
	 */
	protected HttpContext localContext;
	private String lastDomain;

	/**
	 * Method codes passed to the two private executors. executeMultMethod only tells PUT apart and
	 * treats every other code as POST.
	 */
	private final static int METHOD_OPTIONS = 0;
	private final static int METHOD_GET = 1;
	private final static int METHOD_HEAD = 2;
	private final static int METHOD_DELETE = 3;
	private final static int METHOD_TRACE = 4;
	private final static int METHOD_PUT = 5;
	private final static int METHOD_POST = 6;

	/**
	 * Guarded by synchronizing on the list itself in add, remove and abortAllResponse.
	 */
	protected final List<MyHttpResponse> mActivedResponses = new ArrayList<MyHttpResponse>();

	public AbstractHttpClient(int connectionTimeout, int socketTimeout) {
		this.mConnectionTimeout = connectionTimeout;
		this.mSocketTimeout = socketTimeout;

		params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, connectionTimeout);
		HttpConnectionParams.setSoTimeout(params, socketTimeout);
		// Follows redirects and uses browser-compatible cookie handling.
		HttpClientParams.setRedirecting(params, true);
		HttpClientParams.setCookiePolicy(params, CookiePolicy.BROWSER_COMPATIBILITY);
	}

	@Override
	public boolean inConnection() {
		return true;
	}

	@Override
	public void close() {
		logger.debug(" shutdown ConnectionManager >>> ");
		getHttpClient().getConnectionManager().shutdown();
	}

	protected MyHttpResponse execute(HttpRequestBase request,
			Map<String, String> headers) throws IOException {
		HttpResponse httpResp = null;
		URI uri = request.getURI();
		String host = uri.getHost();
		int port = uri.getPort();
		// The port is appended only when the URI names one; getPort returns -1 otherwise. Port
		// 8080 adds ":8080", and a URI with no port keeps just scheme, "://" and host.
		String domain = (uri.getScheme() + "://" + host);
		if (port > 0) {
			domain = domain + ":" + port;
		}

		logger.debug(request.getMethod() + " >>> " + uri);

		MyHttpResponse myHttpResponse = null;
		try {

			// Each header is added to the request and also joined for one log line, such as "A:1,
			// B:2".
			if (headers != null) {
				StringBuilder sb = new StringBuilder();
				for (Map.Entry<String, String> entry : headers.entrySet()) {
					String key = entry.getKey();
					String val = entry.getValue();
					logger.debug("HTTP Header " + key + ":" + val);
					request.addHeader(key, val);

					if (sb.length() > 0) {
						sb.append(", ");
					}
					sb.append(key).append(":").append(val);
				}
				logger.debug("headers >>> " + sb);
			}

			HttpClient httpClient = getHttpClient();

			if (httpClient == null) {
				throw new IOException("httpClient is NULL! " + uri);
			}

			// Changing domain closes expired pooled connections before the request is sent.
			if (!domain.equals(lastDomain)) {
				httpClient.getConnectionManager().closeExpiredConnections();
			}

			if (localContext == null) {
				logger.info("HttpClient execute with no cookie =======no====== ");
				httpResp = httpClient.execute(request);
			} else {
				
			    // Only cookie names are logged; the store is sent unchanged with localContext.
			    CookieStore cookies = (CookieStore) localContext.getAttribute(ClientContext.COOKIE_STORE); 
			    if(cookies!=null){
			    	 List<Cookie> cookielist = cookies.getCookies(); 
			    	 for ( Cookie cookie : cookielist ) 
			    		 logger.info("HttpClient execute with cookie ============= " + cookie.getName());
			    }
			   
				httpResp = httpClient.execute(request, localContext);
			}

			if (httpResp != null) {
				// The subclass turns the raw reply into a MyHttpResponse. lastDomain below updates
				// only after this succeeds.
				myHttpResponse = createMyHttpResponse(httpClient, request, httpResp);
			}
			
			lastDomain = domain;

		} catch (IOException e) {
			throw e;
		} finally {
			// If a reply arrived but no wrapper was made, whether from a null return or an
			// unchecked exception, the request is aborted so its connection is let go.
			if (myHttpResponse == null && httpResp != null) {
				request.abort();
			}
		}
		// Null when the client returned no HttpResponse.
		return myHttpResponse;
	}

	private MyHttpResponse executeMultMethod(String urlStr,
			Map<String, String> params, Map<String, String> headers, int method)
			throws IOException {
		// Null params leave the URL text as given, since form parameters travel in the body here.
		urlStr = composeUrl(urlStr, null);
		HttpEntityEnclosingRequestBase request;

		switch (method) {
		case METHOD_PUT:
			request = new HttpPut(urlStr);
			break;
		default:
			request = new HttpPost(urlStr);
			break;
		}

		// Null or empty params send no entity at all. Otherwise the pairs go as a UTF-8
		// url-encoded form in map iteration order.
		if (params != null && !params.isEmpty()) {
			List<NameValuePair> qparams = new ArrayList<NameValuePair>();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				String key = entry.getKey();
				String val = entry.getValue();
				qparams.add(new BasicNameValuePair(key, val));
				logger.debug(key + " = " + val);
			}

			request.setEntity(new UrlEncodedFormEntity(qparams, DEFAULT_ENCODE));
		}

		return this.execute(request, headers);
	}

	private MyHttpResponse executeSimpleMethod(String urlStr,
			Map<String, String> params, Map<String, String> headers, int method)
			throws IOException {
		// Parameters are added to the query string. Any code not listed below falls through to
		// GET.
		urlStr = composeUrl(urlStr, params);

		HttpRequestBase request;

		switch (method) {
		case METHOD_HEAD:
			request = new HttpHead(urlStr);
			break;
		case METHOD_DELETE:
			request = new HttpDelete(urlStr);
			break;
		case METHOD_TRACE:
			request = new HttpTrace(urlStr);
			break;
		case METHOD_PUT:
			request = new HttpPut(urlStr);
			break;
		case METHOD_OPTIONS:
			request = new HttpOptions(urlStr);
			break;
		default:
			request = new HttpGet(urlStr);
			break;
		}
		return this.execute(request, headers);
	}

	/**
	 * Values are URL-encoded, keys are not, and an empty or null value gives "key=". For "/a?x=1"
	 * with {b:"c d"} the result is "/a?x=1&b=c+d". With no "?" the first separator is "?" instead.
	 */
	private String composeUrl(String urlStr, Map<String, String> params) {
		StringBuilder sb = new StringBuilder(urlStr);
		if (params != null && !params.isEmpty()) {
			if (urlStr.contains("?")) {
				sb.append("&");
			} else {
				sb.append("?");
			}
			boolean hasLast = false;
			for (final Map.Entry<String, String> entry : params.entrySet()) {
				try {
					final String key = entry.getKey();
					String val = entry.getValue();
					if (!TextUtils.isEmpty(val)) {
						val = URLEncoder.encode(val, DEFAULT_ENCODE);
					} else {
						val = "";
					}

					if (hasLast) {
						sb.append("&");
					} else {
						hasLast = true;
					}
					sb.append(key).append("=").append(val);
				} catch (UnsupportedEncodingException e) {
					logger.error(e.getMessage(), e);
				}
			}
		}

		return sb.toString();
	}
	
	/**
	 * Replaces the whole cookie store with a new one holding just these cookies. The context is
	 * made on first use.
	 */
	public void setCookies(List<Cookie> cookielist){
		CookieStore cookieStore = new BasicCookieStore();
		for(Cookie cookie : cookielist){
			cookieStore.addCookie(cookie); 
		}
		if(localContext == null){
			localContext = new BasicHttpContext();
		}
		localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore); 
	}
	/**
	 * The shorter overloads pass null for missing params and headers, and both private executors
	 * accept that.
	 */
	@Override
	public MyHttpResponse executeGet(String urlStr,
			Map<String, String> params, Map<String, String> headers)
			throws IOException {
		return executeSimpleMethod(urlStr, params, headers, METHOD_GET);
	}

	@Override
	public MyHttpResponse executeGet(String urlStr, Map<String, String> params)
			throws IOException {
		return executeSimpleMethod(urlStr, params, null, METHOD_GET);
	}

	@Override
	public MyHttpResponse executeGet(String urlStr) throws IOException {
		return executeSimpleMethod(urlStr, null, null, METHOD_GET);
	}

	@Override
	public MyHttpResponse executeDelete(String urlStr,
			Map<String, String> params, Map<String, String> headers)
			throws IOException {
		return executeSimpleMethod(urlStr, params, headers, METHOD_DELETE);
	}

	@Override
	public MyHttpResponse executeDelete(String urlStr,
			Map<String, String> params) throws IOException {
		return executeSimpleMethod(urlStr, params, null, METHOD_DELETE);
	}

	@Override
	public MyHttpResponse executeDelete(String urlStr) throws IOException {
		return executeSimpleMethod(urlStr, null, null, METHOD_DELETE);
	}

	@Override
	public MyHttpResponse executeOptions(String urlStr,
			Map<String, String> params, Map<String, String> headers)
			throws IOException {
		return executeSimpleMethod(urlStr, params, headers, METHOD_OPTIONS);
	}

	@Override
	public MyHttpResponse executeOptions(String urlStr,
			Map<String, String> params) throws IOException {
		return executeSimpleMethod(urlStr, params, null, METHOD_OPTIONS);
	}

	@Override
	public MyHttpResponse executeOptions(String urlStr) throws IOException {
		return executeSimpleMethod(urlStr, null, null, METHOD_OPTIONS);
	}

	@Override
	public MyHttpResponse executeTrace(String urlStr,
			Map<String, String> params, Map<String, String> headers)
			throws IOException {
		return executeSimpleMethod(urlStr, params, headers, METHOD_TRACE);
	}

	@Override
	public MyHttpResponse executeTrace(String urlStr,
			Map<String, String> params) throws IOException {
		return executeSimpleMethod(urlStr, params, null, METHOD_TRACE);
	}

	@Override
	public MyHttpResponse executeTrace(String urlStr) throws IOException {
		return executeSimpleMethod(urlStr, null, null, METHOD_TRACE);
	}

	@Override
	public MyHttpResponse executePost(String urlStr,
			Map<String, String> params, Map<String, String> headers)
			throws IOException {
		return executeMultMethod(urlStr, params, headers, METHOD_POST);
	}

	@Override
	public MyHttpResponse executePost(String urlStr, Map<String, String> params)
			throws IOException {
		return executeMultMethod(urlStr, params, null, METHOD_POST);
	}

	@Override
	public MyHttpResponse executePost(String urlStr) throws IOException {
		return executeMultMethod(urlStr, null, null, METHOD_POST);
	}

	/**
	 * PUT goes through executeSimpleMethod, so its params end up in the query string, not in a
	 * form body.
	 */
	@Override
	public MyHttpResponse executePut(String urlStr,
			Map<String, String> params, Map<String, String> headers)
			throws IOException {
		return executeSimpleMethod(urlStr, params, headers, METHOD_PUT);
	}

	@Override
	public MyHttpResponse executePut(String urlStr, Map<String, String> params)
			throws IOException {
		return executeSimpleMethod(urlStr, params, null, METHOD_PUT);
	}

	@Override
	public MyHttpResponse executePut(String urlStr) throws IOException {
		return executeSimpleMethod(urlStr, null, null, METHOD_PUT);
	}

	@Override
	public void setConnectionTimeout(int timeout) {
		// Acts on the live client's params, so the change applies to later requests through that
		// client.
		HttpParams params = getHttpClient().getParams();
		HttpConnectionParams.setConnectionTimeout(params, timeout);
	}

	@Override
	public void setSoTimeout(int timeout) {
		HttpParams params = getHttpClient().getParams();
		HttpConnectionParams.setSoTimeout(params, timeout);
	}

	void addMyResponse(MyHttpResponse myResp) {
		synchronized (mActivedResponses) {
			mActivedResponses.add(myResp);
		}
	}

	void removeMyResponse(MyHttpResponse myResp) {
		synchronized (mActivedResponses) {
			mActivedResponses.remove(myResp);
		}
	}

	/**
	 * Under the list lock, each tracked response is aborted and then removed, leaving the list
	 * empty.
	 */
	@Override
	public void abortAllResponse() {
		synchronized (mActivedResponses) {
			if (!mActivedResponses.isEmpty()) {
				logger.warn("Abort All Request! " + mActivedResponses.size());
			}

			Iterator<MyHttpResponse> it = mActivedResponses.iterator();
			while (it.hasNext()) {
				MyHttpResponse myResp = it.next();
				myResp.abort();
				it.remove();
			}
		}
	}

	/**
	 * A null return makes execute abort the request and return null.
	 */
	protected abstract MyHttpResponse createMyHttpResponse(HttpClient httpClient, 
			HttpRequest request, HttpResponse httpResp);
	
	@Override
	abstract public AbstractHttpClient clone();
}
