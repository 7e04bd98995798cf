/*
 * Each list sync reads the user name and uid from default shared preferences and builds a URL from
 * a base URL, the stored max time and the uid. It fetches that URL with an isInternal header,
 * parses the reply, and passes its create, update and delete lists to DataDBDao, WorkFlowDao or
 * JobDao with the reply's maxtimestamp. The sync methods are static synchronized and share the
 * class lock. The form and workflow syncs use the caller's client; the other three methods open
 * their own and close it in finally. verifyRepeatFormdata stores nothing and takes no lock.
 */
package com.e2e.project.e2e.orbeon;

import android.content.Context;
import android.preference.PreferenceManager;

import com.e2e.dao.JobDao;
import com.e2e.dao.WorkFlowDao;
import com.e2e.project.e2e.BeemApplication;
import com.e2e.project.e2e.orbeon.db.DBConstants;
import com.e2e.project.e2e.orbeon.db.DataDBDao;
import com.e2e.project.e2e.orbeon.module.JobsBean;
import com.e2e.project.e2e.orbeon.module.JobsBeanService;
import com.e2e.project.e2e.orbeon.module.JobsBeanService2;
import com.e2e.project.e2e.orbeon.module.JobsBeanService3;
import com.e2e.project.e2e.orbeon.module.MessageBean;
import com.e2e.project.e2e.orbeon.module.MessageBeanService;
import com.e2e.project.e2e.orbeon.module.MessageBoardsBeanService;
import com.e2e.project.e2e.orbeon.module.MessageapprovesBean;
import com.e2e.project.e2e.orbeon.module.MessageapprovesBeanService;
import com.e2e.project.e2e.orbeon.module.OrbeonAppBean;
import com.e2e.project.e2e.orbeon.module.OrbeonAppBeanFromService;
import com.e2e.project.e2e.orbeon.module.RetrofitJobsBean;
import com.e2e.project.e2e.orbeon.module.RetrofitMessageapprovesBean;
import com.e2e.project.e2e.orbeon.module.RetrofitMessagesBean;
import com.e2e.project.e2e.orbeon.module.RetrofitWorkflowAppBean;
import com.e2e.project.e2e.orbeon.module.RulesDB;
import com.e2e.project.e2e.orbeon.module.WorkflowAppBean;
import com.e2e.project.e2e.orbeon.module.WorkflowAppBeanCcsService;
import com.e2e.project.e2e.orbeon.module.WorkflowAppBeanService;
import com.e2e.project.e2e.ui.http.MyHttpClient;
import com.e2e.project.e2e.ui.http.MyHttpClientImpl;
import com.e2e.project.e2e.ui.http.MyHttpResponse;
import com.e2e.project.e2e.utils.Constants;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Syncs the server lists into the local database. Each list is fetched as the changes since the
 * stored max timestamp, applied through the DAOs, and then returned as read back from the
 * database, so a failed request still returns the stored data. The syncs run one at a time: each
 * completes before the next one reads the stored max timestamp.
 */
public class OrbeonFormAgent extends AbstractServerAgent {

	static final Logger logger = LoggerFactory.getLogger(OrbeonFormAgent.class);

	/**
	 * Mutable public statics. Each sync appends the stored max time and then the uid: a userid
	 * query for forms, a further path segment for the other lists, e.g. JobsBaseUrl + ts + "/" +
	 * uid.
	 */
	public static String FormBaseUrl = "https://prod01.formhost.example:8080/prod//v2/service/forms/";
	public static String JobsBaseUrl = "https://api.example:8080/prod//v1/job/getjobs/";
	public static String WorkflowBaseUrl = "https://prod01.backend.example:8080/prod//v1/workflownotification/getworkflows/";
	public static String MessageBaseUrl = "https://api.server.example:8080/prod//v1/messagenotification/getMessages/";
	public static String MessageApprovesBaseUrl = "https://api.server.example:8080/prod//v1/messagenotification/getMessageApproves/";

	/**
	 * Shared GET for every request: it logs the URL, sends the isInternal header and returns the
	 * body only after getAndCheckStatusCode. Any IOException or OrbeonException goes to the
	 * caller's catch, which logs it and falls back to the stored data.
	 */
	private static String get(MyHttpClient client, String url) throws IOException, OrbeonException {
		logger.info("GET " + url);
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("isInternal", "isInternal");
		MyHttpResponse response = client.executeGet(url, null, headers);
		getAndCheckStatusCode(response, null);
		return getSimpleString(response);
	}

	/**
	 * The stored user name keys every DAO read and write here; with no account saved it falls back
	 * to an empty string.
	 */
	private static String getUser(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(
				BeemApplication.ACCOUNT_USERNAME_KEY, "");
	}

	/**
	 * Used only in request URLs in this class, never as a DAO key.
	 */
	private static String getUid(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(
				BeemApplication.ACCOUNT_UID_KEY, "");
	}

	public static synchronized List<OrbeonAppBean> getOrbeonAppList(MyHttpClient client, Context context)
			throws InterruptedException {
		String user = getUser(context);
		DataDBDao dao = DataDBDao.getInstance(context);
		try {
			String maxTimeStamp = dao.queryMaxTime(user, DBConstants.MAXTIME_FORM);
			String json = get(client, FormBaseUrl + maxTimeStamp + "?userid=" + getUid(context));
			JSONObject reply = new JSONObject(json);
			// optString returns an empty string when the reply has no maxtimestamp, and that
			// string is stored as the new max time as given.
			String ts = reply.optString("maxtimestamp");
			Gson gson = new Gson();
			List<OrbeonAppBeanFromService> apps = gson.fromJson(reply.optString("apps"),
					new TypeToken<List<OrbeonAppBeanFromService>>() {
					}.getType());
			// When the reply has no apps, no DAO insert runs to store ts, so the max time is
			// advanced here directly. A null list takes the same branch.
			if (apps != null && !apps.isEmpty()) {
				// For each app, created forms are inserted, then changed forms updated, then
				// removed forms deleted; deleteFrom takes no timestamp.
				for (OrbeonAppBeanFromService app : apps) {
					OrbeonAppBean info = new OrbeonAppBean();
					info.appname = app.appname;
					info.created = app.created;
					// Without created forms, info keeps whatever forms value OrbeonAppBean starts
					// with.
					if (app.cforms != null) {
						info.forms = app.cforms;
					}
					// insertApp and updateForm store ts as the form max time.
					dao.insertApp(info, user, ts);
					dao.updateForm(app.uforms, user, ts);
					dao.deleteFrom(app.dforms, user);
				}
			} else {
				DataDBDao.updateMaxTime(user, DBConstants.MAXTIME_FORM, ts);
			}

			// Rule tables read by the dropdowns that have rules.
			try {
				// Rules are fetched only after the form sync succeeds, because any earlier
				// exception jumps to the outer catch. A failure here is caught on its own, so the
				// form data already stored stands.
				String rules = get(client, Constants.GET_RULES_DATA);
				dao.saveRules(gson.fromJson(rules, RulesDB.class));
			} catch (Exception e) {
				logger.error("Failed to save rules", e);
			}
		} catch (Exception e) {
			logger.error("Failed to get forms", e);
		}
		// Always read back from the database, so the result matches what is stored even when the
		// fetch failed.
		return dao.queryOrbeonAppBean(user);
	}

	public static synchronized WorkflowAppBean getWorkflowAppList(MyHttpClient client, Context context)
			throws InterruptedException {
		String user = getUser(context);
		DataDBDao dao = DataDBDao.getInstance(context);
		WorkFlowDao workFlowDao = new WorkFlowDao();
		try {
			String maxTimeStamp = dao.queryMaxTime(user, DBConstants.MAXTIME_WORKFLOW);
			String json = get(client, WorkflowBaseUrl + maxTimeStamp + "/" + getUid(context));
			RetrofitWorkflowAppBean bean = new Gson().fromJson(json, RetrofitWorkflowAppBean.class);
			String ts = bean.getMaxtimestamp();
			// Any group may be absent. insertWorkflowList takes null for a missing group's create
			// list, and ccs has no update step.
			WorkflowAppBeanService applicants = bean.getApplicants();
			WorkflowAppBeanService approves = bean.getApproves();
			WorkflowAppBeanCcsService ccs = bean.getCcs();
			// Both DAO methods store ts as the workflow max time.
			workFlowDao.insertWorkflowList(applicants == null ? null : applicants.create,
					approves == null ? null : approves.create, ccs == null ? null : ccs.create, user, ts);
			if (applicants != null) {
				// Only applicants and approves carry updates; the string literal marks which group
				// the rows belong to.
				workFlowDao.updateWorkflow(applicants.update, user, "applicants", user, ts);
			}
			if (approves != null) {
				workFlowDao.updateWorkflow(approves.update, user, "approves", user, ts);
			}
		} catch (Exception e) {
			logger.error("Failed to get workflows", e);
		}
		WorkflowAppBean workflowAppBean = workFlowDao.queryWorkflow(user);
		// The helper gets the same object the caller receives, so both see the stored state after
		// this sync.
		WorkflowHelper.getInstance().setWorkflowApps(workflowAppBean);
		return workflowAppBean;
	}

	public static synchronized JobsBean getJobsList(Context context) throws InterruptedException {
		String user = getUser(context);
		DataDBDao dao = DataDBDao.getInstance(context);
		// A new client for each call, closed in finally whether or not the fetch succeeded.
		MyHttpClient client = new MyHttpClientImpl(MyHttpClientImpl.CONNECT_TIMEOUT, MyHttpClientImpl.SOCKET_TIMEOUT);
		try {
			String maxTimeStamp = dao.queryMaxTime(user, DBConstants.MAXTIME_JOBS);
			String json = get(client, JobsBaseUrl + maxTimeStamp + "/" + getUid(context));
			RetrofitJobsBean bean = new Gson().fromJson(json, RetrofitJobsBean.class);
			String ts = bean.getMaxtimestamp();

			JobsBean createList = new JobsBean();
			JobsBean updateList = new JobsBean();
			// Stays null when the reply has no createnewticket group.
			List<String> ticketDelete = null;
			// Index 0 is not read by JobDao; 1 mytasklist, 2 pendingassignment, 3 myrequest.
			List<List<String>> deleteList = new ArrayList<List<String>>();
			// Four empty lists are added first so every index exists. A group present in the reply
			// replaces its slot with its own delete list.
			for (int i = 0; i < 4; i++) {
				deleteList.add(new ArrayList<String>());
			}

			JobsBeanService createnewticket = bean.getCreatenewticket();
			if (createnewticket != null) {
				createList.createnewticket = createnewticket.create;
				updateList.createnewticket = createnewticket.update;
				ticketDelete = createnewticket.delete;
			}
			JobsBeanService mytasklist = bean.getMytasklist();
			if (mytasklist != null) {
				createList.mytasklist = mytasklist.create;
				updateList.mytasklist = mytasklist.update;
				deleteList.set(1, mytasklist.delete);
			}
			// pendingassignment contributes creates and deletes but no updates.
			JobsBeanService2 pendingassignment = bean.getPendingassignment();
			if (pendingassignment != null) {
				createList.pendingassignment = pendingassignment.create;
				deleteList.set(2, pendingassignment.delete);
			}
			JobsBeanService myrequest = bean.getMyrequest();
			if (myrequest != null) {
				createList.myrequest = myrequest.create;
				updateList.myrequest = myrequest.update;
				deleteList.set(3, myrequest.delete);
			}
			// The two completed groups contribute only updates.
			JobsBeanService3 mycompletedtasks = bean.getMycompletedtasks();
			if (mycompletedtasks != null) {
				updateList.mycompletedtasks = mycompletedtasks.update;
			}
			JobsBeanService3 mycompletedrequests = bean.getMycompletedrequests();
			if (mycompletedrequests != null) {
				updateList.mycompletedrequests = mycompletedrequests.update;
			}

			// Both store ts as the jobs max time.
			JobDao.saveJobsCreatenewticketData(context, createList, updateList, ticketDelete, user, ts);
			// Both calls get the same createList and updateList. ticketDelete goes only to the
			// first call and deleteList only to the second.
			JobDao.saveJobsData(context, createList, updateList, deleteList, user, ts);
		} catch (Exception e) {
			logger.error("Failed to get jobs", e);
		} finally {
			client.close();
		}
		return dao.queryJobs(user);
	}

	public static synchronized MessageBean getMessageList(Context context) throws InterruptedException {
		String user = getUser(context);
		DataDBDao dao = DataDBDao.getInstance(context);
		MyHttpClient client = new MyHttpClientImpl(MyHttpClientImpl.CONNECT_TIMEOUT, MyHttpClientImpl.SOCKET_TIMEOUT);
		try {
			String maxTimeStamp = dao.queryMaxTime(user, DBConstants.MAXTIME_MESSAGE);
			String json = get(client, MessageBaseUrl + maxTimeStamp + "/" + getUid(context));
			RetrofitMessagesBean bean = new Gson().fromJson(json, RetrofitMessagesBean.class);
			String ts = bean.getMaxtimestamp();
			MessageBoardsBeanService boards = bean.getMessageBoardsBeanService();
			MessageBeanService messages = bean.getMessageBeanService();
			// insertMessageBoard and updateMessageBoard store ts as the message max time.
			dao.insertMessageBoard(boards == null ? null : boards.create,
					messages == null ? null : messages.create, user, ts);
			// Board and message updates both go through updateMessageBoard with the messageBoard
			// label. Their deletions use two different DAO methods.
			if (boards != null) {
				dao.updateMessageBoard(boards.update, "messageBoard", user, ts);
				dao.deleteMessageBoard(boards.delete, "messageBoard", user);
			}
			if (messages != null) {
				dao.updateMessageBoard(messages.update, "messageBoard", user, ts);
				dao.deleteMessage(messages.delete, user);
			}
		} catch (Exception e) {
			logger.error("Failed to get messages", e);
		} finally {
			client.close();
		}
		return dao.queryMessage(user);
	}

	public static synchronized MessageapprovesBean getMessageApprovesList(Context context) throws InterruptedException {
		String user = getUser(context);
		DataDBDao dao = DataDBDao.getInstance(context);
		MyHttpClient client = new MyHttpClientImpl(MyHttpClientImpl.CONNECT_TIMEOUT, MyHttpClientImpl.SOCKET_TIMEOUT);
		try {
			String maxTimeStamp = dao.queryMaxTime(user, DBConstants.MAXTIME_MESSAGEAPPROVE);
			String json = get(client, MessageApprovesBaseUrl + maxTimeStamp + "/" + getUid(context));
			RetrofitMessageapprovesBean bean = new Gson().fromJson(json, RetrofitMessageapprovesBean.class);
			String ts = bean.getMaxtimestamp();
			MessageapprovesBeanService approves = bean.getMessageapprovesBeanService();
			// insertMessageaprovesList and updateMessageapproves store ts as the max time.
			dao.insertMessageaprovesList(approves == null ? null : approves.create, user, ts);
			if (approves != null) {
				dao.updateMessageapproves(approves.update, user, ts);
				// Approval deletions go through deleteMessageBoard and are told apart from board
				// rows by the messageApproves label.
				dao.deleteMessageBoard(approves.delete, "messageApproves", user);
			}
		} catch (Exception e) {
			logger.error("Failed to get message approves", e);
		} finally {
			client.close();
		}
		return dao.queryMessageApproves(user);
	}

	/**
	 * Returns the server status: 1 = already submitted, other = free to submit; 0 when the check
	 * failed.
	 */
	public static int verifyRepeatFormdata(Context context, String type, String formid, String date) {
		MyHttpClient client = new MyHttpClientImpl(MyHttpClientImpl.CONNECT_TIMEOUT, MyHttpClientImpl.SOCKET_TIMEOUT);
		try {
			// After the base URL, the path holds type, formid, date and uid, in that order.
			String json = get(client, Constants.VERIFY_REPEAT_FORMDATA + type + "/" + formid + "/"
					+ date + "/" + getUid(context));
			// optInt returns 0 when the key is absent, the same result as a failed check.
			return new JSONObject(json).optInt(RESULT_STATUS_KEY, 0);
		} catch (Exception e) {
			logger.error("Failed to verify repeat form data", e);
			return 0;
		} finally {
			client.close();
		}
	}
}
