/*
 * Static helpers that subclasses use to build request URLs and read HTTP responses.
 * formatWithSelfPattern swaps the format mark in a pattern for a format name, then runs
 * String.format. encodePath percent-encodes each slash-separated segment. getAndCheckStatusCode
 * turns error statuses into OrbeonException. getSimpleString reads a response body as text and
 * unzips it when the response says it is gzip. The class holds no mutable state, so the helpers
 * can be called in any order.
 */
package com.e2e.project.e2e.orbeon;

import android.text.TextUtils;
import android.util.Log;

import com.e2e.project.e2e.ui.http.MyHttpResponse;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public abstract class AbstractServerAgent {

	private static final String tag = AbstractServerAgent.class.getSimpleName();

	protected static final String HTTPS_PREFIX = "https://";
	protected static final String HTTP_PREFIX = "http://";

	public static final String RESULT_STATUS_KEY = "status";
	public static final String RESULT_STATUS_SUCCESS = "success";

	protected static final String FORMAT_JSON = "json";
	protected static final String FORMAT_XML = "xml";
	private static final String FORMAT_MARK = "${FORMAT}";
	/**
	 * Fixed to json, so format() always puts "json" where the format mark stands.
	 */
	protected static final String FORMAT = FORMAT_JSON;

	/**
	 * Create request url by format which is include FORMAT_MARK such as ${FORMAT}.
	 * @param format Input format
	 * @param pattern String.format pattern
	 * @param args String.format args
	 */
	protected static String formatWithSelfPattern(String format, String pattern, Object... args) {
		// A null or empty pattern is returned as it is, without calling String.format.
		if (!TextUtils.isEmpty(pattern)) {
			// Example: pattern "/forms/list.${FORMAT}?id=%s" with format "json" becomes
			// "/forms/list.json?id=%s", and String.format then fills %s from args. replace swaps
			// every occurrence of the mark.
			if (pattern.contains(FORMAT_MARK)) {
				pattern = pattern.replace(FORMAT_MARK, format);
			}
			return String.format(pattern, args);
		} else {
			return pattern;
		}
	}

	protected static String format(String pattern, Object... args) {
		return formatWithSelfPattern(FORMAT, pattern, args);
	}

	/**
	 * Example: "/a b/c+d" splits into "a b" and "c+d". URLEncoder gives "a+b" and "c%2Bd", and the
	 * result is "/a%20b/c%2Bd". A leading slash is always added, while empty segments and a
	 * trailing slash are dropped.
	 */
	protected static String encodePath(String path) throws UnsupportedEncodingException {
		
		if (!TextUtils.isEmpty(path)) {
			StringBuilder builder = new StringBuilder();
			String[] pathsStr = split(path, "/");
			// split never returns null; it returns an empty array when the path holds only
			// slashes, such as "///", and then the path is kept unchanged.
			if (pathsStr != null && pathsStr.length > 0) {
				for (String field : pathsStr) {
					if (!TextUtils.isEmpty(field)) {
						field = URLEncoder.encode(field, "UTF-8");
						builder.append("/");
						for (int i = 0; i < field.length(); i++) {
							char ch = field.charAt(i);
							// URLEncoder writes a literal '+' as %2B, so any '+' left in its
							// output stands for a space and is rewritten as %20 for a URL path.
							if (ch == '+') {
								builder.append("%20");
							} else {
								builder.append(ch);
							}
						}
					}
				}
			} else {
				builder.append(path);
			}
			path = builder.toString();
		}
		return path;
	}

	/**
	 * Codes below 400, redirects included, pass through and are returned.
	 */
	protected static int getAndCheckStatusCode(MyHttpResponse response, Map<Integer,String> codeMessageMapping) throws OrbeonException {
		int code = response.getStatusCode();
		if (code >= 400) {
			throw new OrbeonException(code, response.getErrorCode(), response.getCompCode(), codeMessageMapping);
		}
		return code;
	}

	protected static boolean isSuccess(MyHttpResponse response) {
		return response.isSuccess();
	}

	/*** Get content string from response */
	protected static String getSimpleString(MyHttpResponse response) {
		// Returns null when reading fails with IllegalStateException or IOException; otherwise
		// every line, the last included, ends with '\n'.
		BufferedReader bufferedReader = null;
		String responseStr = null;
		try {
			HttpEntity entity = response.getResponse().getEntity();
			String responseEncoding = null;

			Header header = entity.getContentEncoding();
			if (header != null && !TextUtils.isEmpty(header.getValue()))
				responseEncoding = header.getValue();

			InputStream in = entity.getContent();

			// Whether to unzip is decided by the response's Content-Encoding header.
			Header contentEncoding = response.getResponse().getFirstHeader("Content-Encoding");
			if (contentEncoding != null && contentEncoding.getValue()
					.equalsIgnoreCase("gzip")) {
				in = new GZIPInputStream(new BufferedInputStream(in));
			}
			// Bytes are decoded with the platform default charset.
			bufferedReader = new BufferedReader(new InputStreamReader(in));
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = bufferedReader.readLine()) != null) {
				sb.append(line).append('\n');
			}
			responseStr = sb.toString();
		} catch (IllegalStateException e) {
			Log.e(tag, "getSimpleString", e);
		} catch (IOException e) {
			Log.e(tag, "getSimpleString", e);
		} finally {
			// Closing the reader also closes the wrapped stream chain down to the entity content.
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
					Log.e(tag, e.getMessage(), e);
				}
			}
		}
		return responseStr;
	}
	
	/**
	 * Every character of delim counts as a separator, and empty tokens are skipped. countTokens
	 * sizes the array exactly before the loop fills it. An empty string gives an empty array, and
	 * a null string makes StringTokenizer throw.
	 */
	public static String[] split(String string, String delim) {
        StringTokenizer st = new StringTokenizer(string, delim);
        String[] fields = new String[st.countTokens()];
        int i=0;
        while (st.hasMoreTokens()) {
            fields[i] = st.nextToken();
            i++;
        }
        return fields;
    }

}
