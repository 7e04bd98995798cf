/*
 * Queues job actions (add, dispatch, execute, verification) in the local database and POSTs each
 * one to the endpoint for its type. submitFormData stores an entry and then runs submitPendingData
 * on the calling thread, which reads the whole queue. It skips entries whose attachments are still
 * uploading, URL-encodes each entry's JSON and sends it. A reply containing "success" deletes the
 * entry and applies a local follow-up for dispatch and execute. A successful send also records the
 * queue's string form, so that an identical queue is not resent. If any entry was sent, jobs are
 * fetched again.
 */
package com.e2e.submitter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.e2e.dao.JobDao;
import com.e2e.fetcher.JobsFetcher;
import com.e2e.project.e2e.BeemApplication;
import com.e2e.project.e2e.orbeon.db.DataDBDao;
import com.e2e.project.e2e.orbeon.module.JobsAddSubmitBean;
import com.e2e.project.e2e.orbeon.module.JobsAddSubmitFormBean;
import com.e2e.project.e2e.orbeon.module.JobsDispatchSubmitBean;
import com.e2e.project.e2e.orbeon.module.JobsExecuteSubmitBean;
import com.e2e.project.e2e.orbeon.module.OrbeonFormContent;
import com.e2e.project.e2e.orbeon.module.OrbeonFormImage;
import com.e2e.project.e2e.orbeon.ui.local.Jobs;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 对Job的创建等操作的提交
 */
public class JobsSubmitter implements Submitter {
	static final Logger logger = LoggerFactory.getLogger(JobsSubmitter.class);
	/**
	 * Holds the URL chosen for the current entry. An entry whose type matches none of the four
	 * keeps the previous value.
	 */
	private String JobsDataUrl = "";
	private Context context = BeemApplication.getInstance().getApplicationContext();
	/**
	 * The queue string saved after the last success, read back for the duplicate check.
	 */
	private String preContents;
	private SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
	private static JobsSubmitter instance = null;

	private JobsSubmitter() {
	}

	public void submitPendingData() throws IOException {
		logger.info("===== begin NetWork ======");
		// Reads every queued entry, including the one just saved by submitFormData.
		List<OrbeonFormContent> contents = DataDBDao.getInstance(context).getAllJobsAddContent();
		boolean submitted = false;
		if (contents.size() > 0) {
			// 重复提交验证
			preContents = settings.getString(BeemApplication.SUBMIT_CONTENT, "");
			// If the queue prints the same as it did at the last success, nothing is sent and no
			// refetch happens.
			if (contents.toString().equals(preContents)) {
				return;
			}
			for (int i = 0; i < contents.size(); i++) {
				boolean attachmentUploadInprogress = isAttachmentUploadInProgress(contents.get(i).content);
				logger.debug("isAttachmentUploadInprogress = " + attachmentUploadInprogress);
				// The entry stays queued for a later call and does not set submitted. Each skip
				// costs a two-second pause on the calling thread.
				if (attachmentUploadInprogress) {
					try {
						Thread.sleep(2 * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				}
				// Set before any network work. An IOException from any entry leaves the method
				// entirely, which skips the remaining entries and the refetch.
				submitted = true;
				if (Jobs.ADD.equals(contents.get(i).type)) {
					JobsDataUrl = "https://server.example:8080/prod//v1/job/addjob";
				} else if (Jobs.DISPATCH.equals(contents.get(i).type)) {
					JobsDataUrl = "https://server.example:8080/prod//v1/job/dispatchjob";
				} else if (Jobs.EXECUTE.equals(contents.get(i).type)) {
					JobsDataUrl = "https://server.example:8080/prod//v1/job/jobexecute";
				} else if (Jobs.VERIFICATION.equals(contents.get(i).type)) {
					JobsDataUrl = "https://server.example:8080/prod//v1/job/verificationjob";
				}
				// URL-encoded output is pure ASCII, so writeBytes, which keeps only the low byte
				// of each char, loses nothing.
				String jsonform = URLEncoder.encode(contents.get(i).content, "utf-8");
				logger.debug("Job submit Data : " + contents.get(i).content);
				URL url = new URL(JobsDataUrl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("isInternal", "isInternal");
				conn.setRequestProperty("Content-Type", "application/json");
				DataOutputStream out = new DataOutputStream(conn.getOutputStream());
				out.writeBytes(jsonform);
				out.flush();
				out.close();
				InputStream is = conn.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is));
				StringBuilder sb = new StringBuilder();
				String line;
				try {
					while ((line = reader.readLine()) != null) {
						sb.append(line + "\n");
						if (sb.toString().contains("success")) {
							SharedPreferences.Editor editor = settings.edit();
							// Stores the queue as it was read at the start, before this entry is
							// removed.
							editor.putString(BeemApplication.SUBMIT_CONTENT, contents.toString()).commit();
							logger.info("Job data submit success");
							DataDBDao.getInstance(context).deleteJobsAddContent(contents.get(i).id);
							// After a dispatch succeeds, the dispatched job's local
							// pendingassignment rows for the logged-in account_username are
							// removed.
							if (Jobs.DISPATCH.equals(contents.get(i).type)) {
								SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
								String mLogin = mSettings.getString("account_username", "");
								List<String> deleteIdList = new ArrayList<String>();

								Gson gson = new Gson();
								JobsDispatchSubmitBean bean = gson.fromJson(contents.get(i).content, JobsDispatchSubmitBean.class);
								deleteIdList.add(bean.getId());
								DataDBDao dao = DataDBDao.getInstance(context);
								List<Integer> delIdList = JobDao.getListId(deleteIdList, "pendingassignment", mLogin);
								dao.deleteJob(delIdList, "pendingassignment", mLogin);// 待分配－>待执行
								// This continue resumes reading response lines, not the loop over
								// entries.
								continue;
							} else if (Jobs.EXECUTE.equals(contents.get(i).type)) {
								logger.info("Job executed");
								Gson gson = new Gson();
								JobsExecuteSubmitBean bean = gson.fromJson(contents.get(i).content, JobsExecuteSubmitBean.class);
								DataDBDao dao = DataDBDao.getInstance(context);
								// jobId goes through Integer.valueOf, so a non-numeric id throws
								// NumberFormatException out of the read loop.
								dao.updateJobOperating(Integer.valueOf(bean.getJobId()), 0);
							}
						}
					}
				} finally {
					try {
						is.close();
					} catch (IOException e) {
						logger.error(e.getMessage(), e);
					}
				}
				logger.debug(">> ret: " + sb.toString());
				// A fixed two-second gap follows every sent entry, whether or not it succeeded.
				try {
					Thread.sleep(2 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}
		// Refreshes local jobs so that the server's view replaces the entries just sent.
		if (submitted) {
			logger.info("Job data submitted, fetch again.");
			JobsFetcher.getInstance().fetch();
		}

	}

	public static synchronized JobsSubmitter getInstance() {
		if (instance == null)
			instance = new JobsSubmitter();
		return instance;
	}

	/**
	 * Runs on the caller's thread. An IOException is only logged, and the saved entry waits for
	 * the next call.
	 */
	@Override
	public void submitFormData(String data, String type) {

		DataDBDao.getInstance(context).saveJobsAddContent(data, type);
		try {
			submitPendingData();
		} catch (IOException e) {
			e.printStackTrace();
			logger.error("Failed to submit pending data:", e);
		}

	}

	/**
	 * 查看本地新增的Job中的图片是否已成功提交
	 */
	private boolean isAttachmentUploadInProgress(String content) {
		// Every entry is parsed as JobsAddSubmitBean, whatever its type. It returns true if any
		// UUID in an annex field's pipe-separated values still has a row in the upload log. For
		// example, values "a|b" with a logged uuid "b" gives true.
		Gson gson = new Gson();
		JobsAddSubmitBean jobsAddSubmitBean = gson.fromJson(content, JobsAddSubmitBean.class);
		if (null != jobsAddSubmitBean.getJobFormField() && jobsAddSubmitBean.getJobFormField().size() != 0) {
			for (JobsAddSubmitFormBean bean : jobsAddSubmitBean.getJobFormField()) {
				if ("annex".equals(bean.getType())) {
					String[] uuids = bean.getValues().split("\\|");
					// split never returns null or an empty array here. Values "" give [""], which
					// returns false for the whole entry without checking later fields.
					if (null == uuids || uuids.length <= 0 || TextUtils.isEmpty(uuids[0])) {
						return false;
					}
					List<OrbeonFormImage> images = DataDBDao.getInstance(context).getAllUploadLog();
					if (null != images && images.size() > 0) {
						// Only the first log row is checked for null before every row's uuid is
						// compared.
						if (null != images.get(0)) {
							// 图片未提交的UUID列表
							for (int j = 0; j < uuids.length; j++) {
								for (int k = 0; k < images.size(); k++) {
									if (uuids[j].equals(images.get(k).uuid)) {
										return true;
									}
								}
							}
						}
					}
				}
			}
		}
		return false;
	}
}
