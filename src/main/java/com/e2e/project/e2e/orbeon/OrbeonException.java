/*
 * Turns failures from network and parsing calls into one checked exception. Each instance carries
 * a numeric status code, optional error and component codes, and a readable description. Caught
 * exceptions are mapped to status codes by their type. Descriptions come first from a per-call
 * message map, then from the shared defaultMsgMap, then from a generic fallback text. Both the
 * superclass message and the one getMessage returns are built as the description followed by a
 * parenthesised code suffix, such as "(404 E12.C3)" for status 404, error code "E12" and component
 * code "C3".
 */
package com.e2e.project.e2e.orbeon;

import android.text.TextUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmlpull.v1.XmlPullParserException;

public class OrbeonException extends Exception {
    
    static final Logger logger = LoggerFactory.getLogger(OrbeonException.class);
    private static final long serialVersionUID = 1L;
    /**
     * 0 is what exceptionToStatusCode returns for any exception type it does not recognise.
     */
    public static final int UNKNOWN_EXCEPTION = 0;
    
    /**
     * exceptionToStatusCode assigns the 903 to 909 codes from exception types. 400, 401, 403, 404,
     * 416 and 500 share their numbers with HTTP status codes.
     */
    public static final int UNKNOWN_HOST = 907;
    public static final int ILLEGAL_STATE = 908;
    public static final int SOCKET_TIMEOUT_EXCEPTION = 905;
    public static final int SOCKET_EXCEPTION = 904;
    public static final int PARSE_ERROR = 903;
    public static final int IO_EXCEPTION = 906;
    public static final int NOT_FOUND = 404;
    public static final int RENAME_FAILURE = 403;
    public static final int UNAUTHORIZED = 401;
    public static final int NETWORK_NOT_ACCESS = 900;
    public static final int CERTIFICATE_ERROR = 909;
    public static final int DEVICE_OFFLINE = 668;
    public static final int INVAILD_REQUEST = 400;
    public static final int OUT_OF_HTTP_RANGE = 416;
    public static final int NO_NETWORK_TO_ACTIVATION_500 = 500;
    
    private String description;
    private int statusCode;
    private String errorCode;
    private String compCode;
    
    /**
     * Shared fallback descriptions keyed by status code. getDescription consults it when the
     * per-call map has no entry, and skips it while it is null.
     */
    public static Map<Integer, String> defaultMsgMap = null;
    
    /**
     * Passes an empty description, so the message falls back to the default lookup.
     * getDescription() on this instance still returns the empty string.
     */
    public OrbeonException(int statusCode, String errorCode, String compCode) {
        this(statusCode, errorCode, compCode, "");
    }
    
    /**
     * The description is resolved once, here. For example, status 404 with a map lacking 404 and
     * no default entry gives "404 orion exception!".
     */
    public OrbeonException(int statusCode, String errorCode, String compCode, Map<Integer, String> msgMap) {
        this(statusCode, errorCode, compCode, getDescription(statusCode, msgMap));
    }
    
    /**
     * The superclass message is fixed from the same four values that getMessage later rebuilds
     * from the fields.
     */
    public OrbeonException(int statusCode, String errorCode, String compCode, String description) {
        super(getDetailMessage(statusCode, errorCode, compCode, description));
        this.statusCode = statusCode;
        this.errorCode = errorCode;
        this.compCode = compCode;
        this.description = description;
        logger.debug("OrbeonException(int statusCode, String errorCode, String compCode, String description)", this);
    }
    
    public OrbeonException(Exception e) {
        this(e, null);
    }
    
    /**
     * The status code depends only on the type of e, so the three exceptionToStatusCode calls
     * agree, and e is kept as the cause. With a null map the description comes from defaultMsgMap
     * or the fallback text.
     */
    public OrbeonException(Exception e, Map<Integer, String> msgMap) {
        super(getDetailMessage(exceptionToStatusCode(e), null, null, getDescription(exceptionToStatusCode(e), msgMap)), e);
        this.statusCode = exceptionToStatusCode(e);
        this.errorCode = null;
        this.compCode = null;
        this.description = getDescription(statusCode, msgMap);
        logger.debug("OrbeonException(Exception e, Map<Integer, String> msgMap)", this);
    }
    
    public OrbeonException(int statusCode) {
        this(statusCode, null);
    }
    
    /**
     * Unlike the other constructors, this path writes no debug log. Error and component codes stay
     * null, so the message suffix is just "(statusCode)".
     */
    public OrbeonException(int statusCode, Map<Integer, String> msgMap) {
        super(getDetailMessage(statusCode, null, null, getDescription(statusCode, msgMap)));
        this.statusCode = statusCode;
        this.errorCode = null;
        this.compCode = null;
        this.description = getDescription(statusCode, msgMap);
    }
    
    /**
     * Checks run in order and the first match wins. UnknownHostException, SocketException,
     * UnsupportedEncodingException and SSLHandshakeException are all IOExceptions. They must be
     * tested before the final IOException branch, or they would all map to 906; an
     * SSLHandshakeException yields 909 only because of this order.
     */
    protected static int exceptionToStatusCode(Exception e) {
        int statusCode = UNKNOWN_EXCEPTION;
        
        if (e instanceof UnknownHostException) {
            statusCode = UNKNOWN_HOST;
        } else if (e instanceof IllegalStateException) {
            statusCode = ILLEGAL_STATE;
        } else if (e instanceof SocketTimeoutException) {
            statusCode = SOCKET_TIMEOUT_EXCEPTION;
        } else if (e instanceof ConnectTimeoutException) {
            statusCode = SOCKET_TIMEOUT_EXCEPTION;
        } else if (e instanceof SocketException) {
            statusCode = SOCKET_EXCEPTION;
        } else if (e instanceof JSONException) {
            statusCode = PARSE_ERROR;
        } else if (e instanceof XmlPullParserException) {
            statusCode = PARSE_ERROR;
        } else if (e instanceof UnsupportedEncodingException) {
            statusCode = PARSE_ERROR;
        } else if (e instanceof SSLHandshakeException) {
            statusCode = CERTIFICATE_ERROR;
        } else if (e instanceof IOException) {
            statusCode = IO_EXCEPTION;
        }
        
        return statusCode;
    }
    
    public int getStatusCode() {
        return statusCode;
    }
    
    public String getErrorCode() {
        return errorCode;
    }
    
    public String getCompCode() {
        return compCode;
    }
    
    public String getDescription() {
        return description;
    }
    
    /**
     * Returns only the parenthesised code suffix, without the description.
     */
    public String getStatusErrorCompCode() {
        return getStatusErrorCompCode(statusCode, errorCode, compCode);
    }
    
    /**
     * Rebuilds the message from the current fields instead of returning the stored superclass
     * message.
     */
    @Override
    public String getMessage() {
        String msg = getDetailMessage(statusCode, errorCode, compCode, description);
        if (msg == null)
            msg = super.getMessage();
        return msg;
    }
    
    /**
     * An empty or null description is replaced by the default lookup, which ignores any per-call
     * map. The code suffix is appended with no separator, giving for example "Not found(404)".
     */
    private static String getDetailMessage(int statusCode, String errorCode, String compCode, String description) {
        StringBuilder msg = new StringBuilder();
        if (!TextUtils.isEmpty(description))
            msg.append(description);
        else
            msg.append(getDescription(statusCode, null));
        msg.append(getStatusErrorCompCode(statusCode, errorCode, compCode));
        return msg.toString();
    }
    
    /**
     * Produces "(status)", "(status error)", "(status error.comp)", or "(status .comp)" when only
     * compCode is set. For example, 401 with an empty error code and compCode "X" gives "(401
     * .X)".
     */
    private static String getStatusErrorCompCode(int statusCode, String errorCode, String compCode) {
        StringBuilder msg = new StringBuilder();
        msg.append("(");
        msg.append(statusCode);
        if (!TextUtils.isEmpty(errorCode) || !TextUtils.isEmpty(compCode)) {
            msg.append(" ");
            if (!TextUtils.isEmpty(errorCode))
                msg.append(errorCode);
            if (!TextUtils.isEmpty(compCode)) {
                msg.append(".");
                msg.append(compCode);
            }
        }
        msg.append(")");
        return msg.toString();
    }
    
    /**
     * The lookup checks containsKey rather than the value, so a map entry holding null returns
     * null instead of falling through.
     */
    public static String getDescription(int statusCode, Map<Integer, String> msgMap) {
        if (msgMap != null && msgMap.containsKey(statusCode))
            return msgMap.get(statusCode);
        if (defaultMsgMap != null && defaultMsgMap.containsKey(statusCode))
            return defaultMsgMap.get(statusCode);
        return statusCode + " orion exception!";
    }
    
}
