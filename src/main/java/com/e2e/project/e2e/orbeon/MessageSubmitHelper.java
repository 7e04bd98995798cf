/*
 * Queues outgoing message actions in the local database and sends them from a background thread
 * that drains the queue once a minute, or sooner when woken by a new submission. Each queued row
 * has a type, "create", "delete" or "approve", which picks the endpoint. Its content is
 * URL-encoded and POSTed. When the response text contains "success", the row is removed from the
 * queue and the same change is applied to the locally stored message board for the logged-in user.
 * isQuit is both the run flag and the monitor the worker waits on, and submitFormData reaches it
 * through startWorker.
 */
package com.e2e.project.e2e.orbeon;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.e2e.project.e2e.BeemApplication;
import com.e2e.project.e2e.orbeon.db.DataDBDao;
import com.e2e.project.e2e.orbeon.module.MessageBody;
import com.e2e.project.e2e.orbeon.module.OrbeonFormContent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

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
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageSubmitHelper {

    static final Logger logger = LoggerFactory.getLogger(MessageSubmitHelper.class);

    private static MessageSubmitHelper instance = null;

    private Context context = BeemApplication.getInstance().getApplicationContext();

    /**
     * Set for each row from its type, then read again after the response to choose which local
     * table to update.
     */
    private String FormDataUrl = "";

    /**
     * 60 * 1000 = 60000 ms, the longest wait between queue passes.
     */
    private long checkInterval = 60 * 1000;

    private AtomicBoolean isQuit = new AtomicBoolean(true);

    private Thread workerThread = null;

    public static synchronized MessageSubmitHelper getInstance() {
        if (instance == null) {
            instance = new MessageSubmitHelper();
        }
        return instance;
    }

    private MessageSubmitHelper() {
    }

    public void submitFormData(String form, String type) {
        DataDBDao dao = DataDBDao.getInstance(context);
        // Saving before sending means the action outlives a failed request or an app restart, and
        // it is retried on every pass until the server reports success.
        dao.saveMessageContent(form, type);
        Log.i("MessageSubmitHelper", form + "---" + type);
        // Starts the worker if it is stopped, or wakes it from its wait if it is running, so the
        // new row goes out promptly.
        startWorker();
    }

    public void startWorker() {
        synchronized (isQuit) {
            // Only the caller that flips the flag from true to false starts a thread; a dead
            // Thread cannot be restarted, so a fresh one replaces it.
            if (isQuit.compareAndSet(true, false)) {
                if (workerThread == null || !workerThread.isAlive() || workerThread.isInterrupted()) {
                    workerThread = new Thread(workerRun);
                }

                workerThread.start();
            }

            // Runs even when the worker was already running, cutting its current wait short.
            isQuit.notifyAll();
        }

    }


    private Runnable workerRun = new Runnable() {

        @Override
        public void run() {
            while (!isQuit.get() && !Thread.interrupted()) {
                try {
                    List<OrbeonFormContent> listContent = null;
                    DataDBDao dao = DataDBDao.getInstance(context);
                    listContent = dao.getAllMessageContent();
                    // Each pass reads the whole queue again, so rows that failed earlier are tried
                    // again in stored order.
                    if (listContent.size() > 0) {
                        for (int i = 0; i < listContent.size(); i++) {
                            // Stops mid-batch once a stop is requested; rows not yet sent stay
                            // queued for the next start.
                            if (isQuit.get() || Thread.interrupted()) {
                                break;
                            }

                            if ("create".equalsIgnoreCase(listContent.get(i).type)) {
                                FormDataUrl = "https://api.server.example:8080/prod//v1/messagenotification/addMessage";
                            } else if ("delete".equalsIgnoreCase(listContent.get(i).type)) {
                                FormDataUrl = "https://api.server.example:8080/prod//v1/messagenotification/delMessage";
                            } else if ("approve".equalsIgnoreCase(listContent.get(i).type)) {
                                FormDataUrl = "https://api.server.example:8080/prod//v1/messagenotification/addMessageApproves";
                            }
                            // After URL encoding every character is ASCII, which is why
                            // writeBytes, which keeps only the low byte of each char, loses
                            // nothing.
                            String jsonform = URLEncoder.encode(listContent.get(i).content, "utf-8");
                            URL url = new URL(FormDataUrl);
                            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                            // 向connection中写入数据，需要将doOutput设置为true
                            conn.setDoOutput(true);
                            // 设置请求方式
                            conn.setRequestMethod("POST");
                            // 设置header
                            conn.setRequestProperty("isInternal", "isInternal");
                            // Sent as a header so the server can treat the call as internal.
                            conn.setRequestProperty("Content-Type", "application/json");

                            // 获取输出流---post的数据就写在这里
                            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
                            // 写东西(这里写我们的post参数)
                            out.writeBytes(jsonform);
                            // 刷子---强制将数据写出
                            out.flush();
                            // 关闭输出流
                            out.close();

                            // HttpURLConnection throws here for an error status, so the outer
                            // catch logs it and the row stays queued.
                            InputStream is = conn.getInputStream();
                            BufferedReader reader = new BufferedReader(new InputStreamReader(is));



                            StringBuilder sb = new StringBuilder();
                            try {
                                String line;
                                while ((line = reader.readLine()) != null) {
                                    sb.append(line + "\n");
                                    // Success is judged by the text "success" appearing anywhere
                                    // in the response read so far, not by a parsed field or the
                                    // HTTP status.
                                    if (sb.toString().contains("success")) {
                                        dao.deleteMessageContent(listContent.get(i).id);
                                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                                        String mLogin = prefs.getString("account_username", "");
                                        DataDBDao dao1 = DataDBDao.getInstance(context);
                                        // "delete" posts an array of ids, "create" an object without an id
                                        JSONObject jsonObject = listContent.get(i).content.startsWith("[") ? new JSONObject() : new JSONObject(listContent.get(i).content);
                                        List<String> l = new ArrayList<String>();
                                        // The local record to change is named by the "id" field of
                                        // the posted object.
                                        l.add(jsonObject.optString("id"));
                                        // The endpoint chosen for this row also picks the local
                                        // update: approve removes the id from "messageApproves",
                                        // delete removes it from "messageDetails", and create
                                        // parses the posted JSON into a MessageBody and inserts
                                        // it, each keyed by the stored login.
                                        if (FormDataUrl.equals("https://api.server.example:8080/prod//v1/messagenotification/addMessageApproves")) {
                                            dao1.deleteMessageBoard(l, "messageApproves", mLogin);
                                        } else if (FormDataUrl.equals("https://api.server.example:8080/prod//v1/messagenotification/delMessage")) {
                                            dao1.deleteMessageBoard(l, "messageDetails", mLogin);
                                        } else if (FormDataUrl.equals("https://api.server.example:8080/prod//v1/messagenotification/addMessage")) {
                                            List<MessageBody> list = new ArrayList<MessageBody>();
                                            Gson gson = new Gson();
                                            MessageBody info = gson.fromJson(jsonObject.toString(), new TypeToken<MessageBody>() {
                                            }.getType());
                                            list.add(info);
                                            dao1.insertMessageBoard(null, list, mLogin, "");
                                        }

                                    }
                                }
                            } finally {
                                try {
                                    // The stream is closed even when parsing or a database call in
                                    // the loop throws, and that exception then reaches the outer
                                    // catch.
                                    is.close();
                                } catch (IOException e) {
                                    logger.error(e.getMessage(), e);
                                }
                            }
                            // The full response is logged once reading ends.
                            logger.debug(">> ret: " + sb.toString());

                        }

                    }
                } catch (final Exception e) {
                    // Any failure (network, HTTP status, JSON or database) ends this pass; the
                    // failing row and all later rows stay queued and are retried after the wait.
                    logger.warn(e.getMessage(), e);
                }

                try {
                    // sleep
                    if (!isQuit.get()) {
                        synchronized (isQuit) {
                            // The wait releases the lock and ends early on notifyAll from
                            // submitFormData, startWorker or stopWorker.
                            isQuit.wait(checkInterval);
                        }
                    }
                } catch (final InterruptedException e) {
                    logger.warn(e.getMessage(), e);
                    break;
                }

            }

            logger.debug(">> exit workerRun thread...");
        }
    };

    public void stopWorker() {
        synchronized (isQuit) {
            // Setting the flag and notifying under the worker's monitor wakes a waiting worker,
            // and the interrupt also breaks a blocked one.
            isQuit.set(true);
            isQuit.notifyAll();
            if (workerThread != null && workerThread.isAlive()) {
                workerThread.interrupt();
            }
        }
        // Cleared so that the next startWorker always builds a fresh thread.
        workerThread = null;

    }

}
