/*
 * Wraps a response failure in a checked exception holding a status code and a description. The
 * superclass message is the description followed by the code in parentheses. Wrapped exceptions
 * map to 903 for JSON errors, 906 for other I/O errors and 0 otherwise, and default descriptions
 * read "<code> exception!".
 */
package com.e2e.project.e2e.orbeon;

import android.text.TextUtils;

import java.io.IOException;

import org.json.JSONException;

public class ResponseException extends Exception {
    private static final long serialVersionUID = 1L;
    public static final int UNKNOWN_EXCEPTION = 0;
    public static final int INVAILD_REQUEST = 400;
    public static final int UNAUTHORIZED = 401;
    public static final int REQUEST_FORBIDDEN = 403;
    public static final int NOT_FOUND = 404;
    public static final int PARSE_ERROR = 903;
    public static final int IO_EXCEPTION = 906;
    public static final int INTERNAL_SERVER_ERROR = 500;
    
    private int statusCode;
    private String description;
    
    public ResponseException(int statusCode) {
        this(statusCode, getDescription(statusCode));
    }
    
    /**
     * An empty or null description is replaced only in the message, while the field keeps the
     * value as given. For example, (404, "") gives the message "404 exception!(404)", while
     * getDescription() returns "".
     */
    public ResponseException(int statusCode, String description) {
        super(getDetailMessage(statusCode, description));
        this.statusCode = statusCode;
        this.description = description;
    }
    
    /**
     * The status code depends only on the type of e, so all three calls agree, and e is kept as
     * the cause.
     */
    public ResponseException(Exception e) {
        super(getDetailMessage(exceptionToStatusCode(e), getDescription(exceptionToStatusCode(e))), e);
        this.statusCode = exceptionToStatusCode(e);
        this.description = getDescription(statusCode);
    }
    
    public int getStatusCode() {
        return statusCode;
    }
    
    public String getDescription() {
        return description;
    }
    
    private static String getDetailMessage(int statusCode, String description) {
        StringBuilder msg = new StringBuilder();
        if (!TextUtils.isEmpty(description))
            msg.append(description);
        else
            msg.append(getDescription(statusCode));
        msg.append("(");
        msg.append(statusCode);
        msg.append(")");
        return msg.toString();
    }
    
    private static String getDescription(int statusCode) {
        return statusCode + " exception!";
    }
    
    private static int exceptionToStatusCode(Exception e) {
        int statusCode = ResponseException.UNKNOWN_EXCEPTION;
        
        // JSONException is not an IOException, so swapping these two checks would not change any
        // result.
        if (e instanceof JSONException) {
            statusCode = ResponseException.PARSE_ERROR;
        } else if (e instanceof IOException) {
            statusCode = ResponseException.IO_EXCEPTION;
        }
        
        return statusCode;
    }
    
}
