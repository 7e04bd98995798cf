/*
 * Holds the fixed endpoint strings the app uses for its network calls: login, employee lookup,
 * form submission and upload, push device registration, message notifications, workflow approval,
 * jobs, and two external weather and geocoding lookups. Every backend entry is a full literal on
 * the same host and port, so moving the server means editing each line, not only BASE_URL. Entries
 * ending in a slash or an equals sign are prefixes that a caller completes by appending a value.
 */
package com.e2e.project.e2e.utils;

public class Constants {
    /**
     * Root of the backend paths; the other backend constants repeat this prefix as literal text
     * rather than concatenating it, so they do not follow a change here.
     */
    public static final String BASE_URL = "https://api.server.example:8080/prod/";
    public static final String LOGIN_URL = "https://api.server.example:8080/prod//loginAPI/loginAuthentication";
    /**
     * Ends in a slash, so an appended value becomes the last path segment; the same prefix pattern
     * holds for the other constants ending in a slash, such as the message, workflow, job, annex
     * and file-size lookups.
     */
    public static final String EMPLOYEE_GETUSER = "https://api.server.example:8080/prod//employee/getUser/";
    public static final String EMPLOYEE_SEARCHUSER = "https://api.server.example:8080/prod//employee/searchUser/";
    public static final String SUBMIT_URL_SFB = "https://api.server.example:8080/prod//v1/service/addsimpleform";
    public static final String SUBMIT_URL = "https://api.server.example:8080/prod//service/addform";
    public static final String UPLOAD_FILE_URL = "https://api.server.example:8080/prod//service/fileupload";
    /**
     * The query text is already percent-encoded and stops right after the woeid parameter name, so
     * whatever is appended is read as that parameter's value.
     */
    public static final String WEATHER_URL = "https://query.yahooapis.com/v1/public/yql?format=json&diagnostics=true&q=SELECT%20*%20FROM%20weather.forecast%20WHERE%20u='c'%20and%20woeid=";
    public static final String WEATHER_WOEID_URL = "https://query.yahooapis.com/v1/public/yql?format=json&diagnostics=true&q=select%20woeid%20from%20geo.placefinder%20where%20gflags='R'%20and%20text=";
    /**
     * Ends with the latlng parameter, so appended text forms the coordinate value of the geocoding
     * request.
     */
    public static final String GEO_MAP_URL = "https://maps.googleapis.com/maps/api/geocode/json?sensor=true&language=en&latlng=";
    public static final String PUSH_MESSAGE_INFO = "https://api.server.example:8080/prod//pushnotification/adddevice";
    public static final String GET_MESSAGE_DATA = "https://api.server.example:8080/prod//v1/messagenotification/getMessages/";
    public static final String GET_MESSAGEAPPROVES_DATA = "https://api.server.example:8080/prod//v1/messagenotification/getMessageApproves/";
    public static final String APPROVE_MESSAGE_URL = "https://api.server.example:8080/prod//v1/messagenotification/addMessageApproves";
    public static final String DELETE_MESSAGE_URL = "https://api.server.example:8080/prod//v1/messagenotification/delMessage";
    public static final String CREATE_MESSAGE_URL = "https://api.server.example:8080/prod//v1/messagenotification/addMessage";
    /**
     * Same forms path as GET_FORM_DATA, but under the v2 segment instead of v1.
     */
    public static final String Eservice="https://api.server.example:8080/prod//v2/service/forms/";
    public static final String GET_FORM_DATA = "https://api.server.example:8080/prod//v1/service/forms/";
    public static final String GET_BUSINESS_LOGIC_DATA = "https://api.server.example:8080/prod//customer/data";
    public static final String GET_WORKFLOW_DATA = "https://api.server.example:8080/prod//v1/workflownotification/getworkflows/";
    public static final String APPROVED_SUBMIT_DATA = "https://api.server.example:8080/prod//v1/workflownotification/addapprove";
    public static final String GET_FIRST_APPROVE = "https://api.server.example:8080/prod//v1/workflownotification/getfirstapproveuser";
    public static final String HISTORY_WORKFLOW = "https://api.server.example:8080/prod//v2/workflownotification/ApplicantsStatus/";
    public static final String APPLICANT_SUBMIT_DATA = "https://api.server.example:8080/prod//v1/workflownotification/addapplicant";
    public static final String GET_FILE_SIZE = "https://api.server.example:8080/prod//service/imgsize/";
    public static final String GET_FILE_SIZE_AUDIO = "https://api.server.example:8080/prod//service/audiosize/";
    public static final String ADD_JOBS_URL = "https://api.server.example:8080/prod//v1/job/addjob";
    public static final String DISPATCH_JOBS_URL = "https://api.server.example:8080/prod//v1/job/dispatchjob";
    public static final String GET_JOBS_DATA = "https://api.server.example:8080/prod//v1/job/getjobs/";
    public static final String EXECUTE_JOBS_URL = "https://api.server.example:8080/prod//v1/job/jobexecute";
    public static final String VERIFICATION_JOBS_URL = "https://api.server.example:8080/prod//v1/job/verificationjob";
    public static final String VERIFY_REPEAT_FORMDATA = "https://api.server.example:8080/prod//v2.5/service/verifyRepeatFormdata/";
    public static final String GET_ANNEX = "https://api.server.example:8080/prod//service/annex/";
    public static final String GET_RULES_DATA = "https://api.server.example:8080/prod//service/rulesdata";

}
