/*
 * Fetches forms and workflow lists from the server over HTTP with Volley, sending every request
 * through one request queue built on first use. Each public fetch reads the signed-in username and
 * uid from default shared preferences, looks up the stored sync time for its kind of data in the
 * local database, and puts that time in the URL so the server can return only newer entries. The
 * two workflow fetches parse the JSON reply with Gson and pass it to saveWorkFlow, which writes
 * the entries and then stores the server's new maxtimestamp as the next sync time. The queue is
 * built from GlobleUtils.main, so BeemApplication.onCreate must have run before the first fetch.
 */
package com.e2e.net;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.e2e.GlobleUtils;
import com.e2e.dao.WorkFlowDao;
import com.e2e.project.e2e.BeemApplication;
import com.e2e.project.e2e.orbeon.db.DBConstants;
import com.e2e.project.e2e.orbeon.db.DataDBDao;
import com.e2e.project.e2e.orbeon.module.WorkflowAppBeanService;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetUtils {
	private static final Logger logger = LoggerFactory
			.getLogger(NetUtils.class);
	/**
	 * Built by getQueue on first use and then shared by all three fetches.
	 */
	private static RequestQueue queue = null;
	/**
	 * Read when the class loads; BeemApplication.getInstance blocks until onCreate has published
	 * the application, so loading this class earlier makes that thread wait.
	 */
	private static SharedPreferences mSettings = PreferenceManager
			.getDefaultSharedPreferences(BeemApplication.getInstance());
	// last sync timestamp read from the local db, used to fetch only newer data
	private static String maxTimeStamp;

	private static RequestQueue getQueue() {
		if (queue == null) {
			queue = Volley.newRequestQueue(GlobleUtils.main);
		}
		return queue;
	}

	/**
	 * Asks for forms newer than the stored form sync time; the reply is only logged, and neither
	 * the database nor the sync time is changed here.
	 */
	public static void getApps() {
		String mLogin = mSettings.getString(BeemApplication.ACCOUNT_USERNAME_KEY,
                "");
        String uid=mSettings.getString(BeemApplication.ACCOUNT_UID_KEY, "");
        // Whatever queryMaxTime returns goes into the URL path as it is, with no encoding.
        maxTimeStamp=DataDBDao.getInstance(BeemApplication.getInstance()).queryMaxTime(mLogin, DBConstants.MAXTIME_FORM);
		String url = "https://prod01.formhost.example:8080/prod//v2/service/forms/"
				+ maxTimeStamp + "?userid=" + uid;
		logger.info("getApps() url = " + url);
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						logger.info("getApps() Response = " + response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						logger.info("getApps() Error ="
								+ error.getMessage());
					}
				}) {
			// Overriding getHeaders replaces Volley's default empty header map, so gzip is the
			// only header this request sends.
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept-Encoding", "gzip");
				return headers;
			}
		};

		getQueue().add(stringRequest);
	}

	/**
	 * Fetches the applicant workflows with path flag Y that are newer than the stored history
	 * time, then saves them and moves the history time forward to the reply's maxtimestamp.
	 */
	public static void getHistoryWorkflow() {
		String mLogin = mSettings.getString(BeemApplication.ACCOUNT_USERNAME_KEY,
                "");
        String uid=mSettings.getString(BeemApplication.ACCOUNT_UID_KEY, "");
		maxTimeStamp = DataDBDao.getInstance(BeemApplication.getInstance())
				.queryMaxTime(mLogin, DBConstants.MAXTIME_HISTORY_WORKFLOW);
		String url = "https://prod01.formhost.example:8080/prod/"
				+ "/v2/workflownotification/ApplicantsStatus/Y/" + maxTimeStamp
				+ "/" + uid;
		logger.info("getHistoryWorkflow() url = " + url);
		// A null request body makes Volley send this JsonObjectRequest as a GET.
		JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						String maxtimestamp = response.optString("maxtimestamp");
						Gson gson = new Gson();
						// The applicants value is a nested object; optString gives it back as JSON
						// text, which Gson parses into the create and update lists.
						WorkflowAppBeanService workflows =gson.fromJson(response.optString("applicants"),
										WorkflowAppBeanService.class);
						saveWorkFlow(workflows, mLogin, maxtimestamp,
								DBConstants.MAXTIME_HISTORY_WORKFLOW);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept-Encoding", "gzip");
				// Both workflow fetches send isInternal next to gzip; getApps sends only gzip.
				headers.put("isInternal",
						"isInternal");
				return headers;
			}
		};
		getQueue().add(jsonRequest);
	}

	/**
	 * The sync time is written last: if either DAO call throws, updateMaxTime is not reached, the
	 * stored time stays as it was and the next fetch asks again from that time.
	 */
	private static void saveWorkFlow(WorkflowAppBeanService workflows,
			String mLogin, String maxtimestamp, String column) {
		logger.info("saveWorkflow in v2");
		WorkFlowDao dao = new WorkFlowDao();
		// No time to the DAO: the In-Tray's own sync time stays; this list's time goes to column.
		dao.insertWorkflowList(workflows.create, null, null, mLogin,
				null);
		dao.updateWorkflow(workflows.update, mLogin, "applicants", mLogin,
				null);
		DataDBDao.updateMaxTime(mLogin, column, maxtimestamp);
	}

	/**
	 * Same flow as getHistoryWorkflow with path flag N and the pending column; unlike it, failures
	 * are logged.
	 */
	public static void getPendingWorkflow() {
		String mLogin = mSettings.getString(BeemApplication.ACCOUNT_USERNAME_KEY,
                "");
        String uid=mSettings.getString(BeemApplication.ACCOUNT_UID_KEY, "");
		maxTimeStamp = DataDBDao.getInstance(BeemApplication.getInstance())
				.queryMaxTime(mLogin, DBConstants.MAXTIME_PENDING_WORKFLOW);
		String url = "https://prod01.formhost.example:8080/prod/"
				+ "/v2/workflownotification/ApplicantsStatus/N/" + maxTimeStamp
				+ "/" + uid;
		logger.info("getPendingWorkflow() url = " + url);
		JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						String maxtimestamp = response.optString("maxtimestamp");
						logger.info("Done getting pending workflow, maxtimestamp="+maxtimestamp);
						Gson gson = new Gson();
						WorkflowAppBeanService workflows =gson.fromJson(response.optString("applicants"),
										WorkflowAppBeanService.class);
						saveWorkFlow(workflows, mLogin, maxtimestamp,
								DBConstants.MAXTIME_PENDING_WORKFLOW);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						logger.error("Failed to get pending workflow:"+error);
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept-Encoding",
						"gzip");
				headers.put("isInternal",
						"isInternal");
				return headers;
			}
		};
		getQueue().add(jsonRequest);
	}
}
