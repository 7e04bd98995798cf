package com.e2e.project.e2e.ui.http;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Wraps one Apache response together with the client and the request that produced it.
 */
public class MyHttpResponse {

	private HttpClient httpClient;

	private HttpRequest request;

	private HttpResponse response;

	public MyHttpResponse(HttpClient httpClient, HttpRequest request, HttpResponse response) {
		this.httpClient = httpClient;
		this.request = request;
		this.response = response;
	}

	public int getStatusCode() {
		return response.getStatusLine().getStatusCode();
	}

	/**
	 * The responses carry no error code, so this is always null.
	 */
	public String getErrorCode() {
		return null;
	}

	/**
	 * The responses carry no comp code, so this is always null.
	 */
	public String getCompCode() {
		return null;
	}

	/**
	 * True for a 2xx status.
	 */
	public boolean isSuccess() {
		int code = getStatusCode();
		return code >= 200 && code < 300;
	}

	public HttpResponse getResponse() {
		return response;
	}

	/**
	 * Aborts the request, which releases its connection.
	 */
	public void abort() {
		if (request instanceof HttpUriRequest) {
			((HttpUriRequest) request).abort();
		}
	}
}
