/*
 * Queues approved workflow content in the local database, then sends every queued "approved" row
 * to the workflow approval endpoint with one HTTP POST per row. A row is deleted from the
 * database, and its workflow removed through WorkFlowDao for the logged-in user, only when the
 * server reply contains "success". Rows that fail stay queued and are retried on the next call.
 * The static belongs map carries each content's list name from the queueing step to that deletion,
 * keyed by the content string. If at least one row went through, the workflow fetcher runs again
 * so the lists match the server.
 */
package com.e2e.submitter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.e2e.dao.WorkFlowDao;
import com.e2e.fetcher.WorkflowFetcher;
import com.e2e.project.e2e.BeemApplication;
import com.e2e.project.e2e.orbeon.db.DataDBDao;
import com.e2e.project.e2e.orbeon.module.OrbeonFormContent;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WorkflowSubmitter implements Submitter {

    static final Logger logger = LoggerFactory.getLogger(WorkflowSubmitter.class);
    private static final String TAG = WorkflowSubmitter.class.getSimpleName();
    // the list each queued content was submitted from, kept apart for each row
    private static final Map<String, String> belongs = Collections.synchronizedMap(new HashMap<String, String>());

    /**
     * Does blocking network I/O on the calling thread, so it must be called off Android's main
     * thread. The data argument is the raw JSON content, which must carry an "id" field.
     */
    public void submitApproved(String data, String belong) {
        Context context = BeemApplication.getInstance().getApplicationContext();

        // Keyed by the content text, so two identical contents share one entry and the later
        // belong value wins.
        belongs.put(data, belong);
        // The new content is stored before any request, so it goes through the same drain loop as
        // older unsent rows and survives a failed attempt.
        DataDBDao.getInstance(context).saveWorkflowContent(data, "approved");
        try {
            boolean submitted = false;
            // Returns every queued approved row, including ones left by earlier failed calls, so
            // each call also retries the backlog.
            List<OrbeonFormContent> contents = DataDBDao.getInstance(context).getAllWorkflowContent("approved");
            if (contents.size() > 0) {
                for (int i = 0; i < contents.size(); i++) {
                    String FormDataUrl = "https://prod01.server.example:8080/prod//v1/workflownotification/addapprove";//workflow approval

                    // The body is the whole JSON text URL-encoded, with no key=value wrapper, and
                    // it is sent with a text/html content type.
                    String jsonform = URLEncoder.encode(contents.get(i).content, "utf-8");
                    HttpURLConnection conn = (HttpURLConnection) new URL(FormDataUrl).openConnection();
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    // A connect or read timeout after 10000 ms raises an IOException, which is
                    // caught at the bottom and ends the loop, so the remaining rows wait for the
                    // next call.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setRequestProperty("isInternal", "isInternal");// 请求头部、告诉应该张服务器发送什么样的数据
                    conn.setRequestProperty("Content-Type", "text/html");

                    DataOutputStream out = new DataOutputStream(conn.getOutputStream()); // 输出流输出post参数
                    // writeBytes keeps only the low byte of each char, which is enough here
                    // because URL-encoded output is plain ASCII.
                    out.writeBytes(jsonform);
                    out.flush();
                    out.close();
                    // 获取内容
                    InputStream is = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    StringBuilder sb = new StringBuilder();
                    try {
                        // The reply is built up line by line, and the success check runs again
                        // after every line.
                        for (String line = null; (line = reader.readLine()) != null; ) {
                            sb.append(line + "\n");
                            // This is a substring test on the text read so far, so a reply such as
                            // {"result":"success"} counts as accepted.
                            if (sb.toString().contains("success")) {
                                //remove from db
                                DataDBDao.getInstance(context).deleteFormWorkflowContent(contents.get(i).id);
                                WorkFlowDao dao = new WorkFlowDao();
                                // The content is parsed again only to read its "id" as the
                                // notification id. A missing id throws JSONException, which ends
                                // the whole call.
                                JSONObject jsonObject = new JSONObject(contents.get(i).content);
                                //delete workflow by notification id
                                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
                                String mLogin = pref.getString("account_username", "");
                                // With no logged-in user the local workflow deletion is skipped,
                                // but the queued row is already gone and its belongs entry is
                                // kept.
                                if (!TextUtils.isEmpty(mLogin)) {
                                    // remove both reads the list name recorded in submitApproved
                                    // and drops it from the map.
                                    dao.deleteWorkflow(jsonObject.getString("id"), belongs.remove(contents.get(i).content), mLogin);
                                }
                                submitted = true;
                            }
                        }
                    } finally {
                        // The stream is closed even when JSON parsing or the database calls throw
                        // inside the loop.
                        try {
                            is.close();
                        } catch (IOException e) {
                            logger.error(TAG + "---" + e.getMessage(), e.toString());
                        }
                    }
                    logger.debug(">> ret: " + sb.toString());
                }
            }
            // Refetching happens once after all rows, not once per accepted row.
            if (submitted) {
                logger.info("Submitted, fetch again.");
                WorkflowFetcher.getInstance().fetch();
            }
        } catch (UnsupportedEncodingException e) {
            logger.error(TAG + "---Failed to submit:", e.toString());
        } catch (MalformedURLException e) {
            logger.error(TAG + "---Failed to submit:", e.toString());
        } catch (ProtocolException e) {
            logger.error(TAG + "---Failed to submit:", e.toString());
        } catch (JSONException e) {
            logger.error(TAG + "---Failed to submit:", e.toString());
        } catch (IOException e) {
            logger.error(TAG + "---Failed to submit:", e.toString());
        }
    }
}
