/*
 * Delivers approved workflow content to the server in the background. submitFormData saves the
 * content in the local database and starts or wakes one worker thread. On each pass the worker
 * reads every stored approved row and POSTs it. When a reply contains "success", it deletes the
 * row and, if a user is logged in, the matching local workflow. Passes repeat every checkInterval
 * until stopWorker is called. isQuit serves as both the stop flag and the monitor that startWorker
 * and stopWorker notify.
 */
package com.e2e.project.e2e.orbeon;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.e2e.dao.WorkFlowDao;
import com.e2e.project.e2e.BeemApplication;
import com.e2e.project.e2e.orbeon.db.DataDBDao;
import com.e2e.project.e2e.orbeon.module.OrbeonFormContent;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApprovedSubmitHelper {
	
	static final Logger logger = LoggerFactory.getLogger(ApprovedSubmitHelper.class);
	
	/**
	 * Created lazily under the class lock in getInstance.
	 */
	private static ApprovedSubmitHelper instance = null;

	// the list each queued content was submitted from, kept apart for each row
	private Map<String, String> belongs = Collections.synchronizedMap(new HashMap<String, String>());
	/**
	 * Rebuilt before each request.
	 */
	private String FormDataUrl = "";
	
	/**
	 * Milliseconds: 60000 means a pass at most once a minute, unless a notify wakes the worker
	 * early.
	 */
	private long checkInterval = 60000;
	/**
	 * true means stopped; it starts true so that the first startWorker call's compareAndSet
	 * succeeds.
	 */
	private AtomicBoolean isQuit = new AtomicBoolean(true);
	private Thread workerThread = null;
	private Context context;
	
	public static synchronized ApprovedSubmitHelper getInstance() {
		if (instance == null) {
			instance = new ApprovedSubmitHelper();
		}
		return instance;
		
	}
	
	private ApprovedSubmitHelper(){
		
		// Holds the application context, so the singleton keeps no activity alive.
		context = BeemApplication.getInstance().getApplicationContext();
		
	}
	
	/**
	 * Keyed by the content string, so identical content from two lists shares one entry and the
	 * last belong wins. The row is saved before the worker starts so that the worker's next
	 * database read sees it.
	 */
	public void submitFormData(String data, String belong) {
		belongs.put(data, belong);
		DataDBDao.getInstance(context).saveWorkflowContent(data, "approved");
		startWorker();
	}
	
	private Runnable workerRun = new Runnable() {

		@Override
		public void run() {
			
			// Thread.interrupted clears the interrupt flag as it checks it.
			while (true && !isQuit.get() && !Thread.interrupted()) {
				try {
					// send the stored approved workflow data
					List<OrbeonFormContent> contents = DataDBDao.getInstance(context).getAllWorkflowContent("approved");
					
					if(contents.size() > 0){
						
							for(int i = 0; i <  contents.size() && !isQuit.get() && !Thread.interrupted(); i ++ ){

							FormDataUrl = "https://api.example:8080/prod//v1/workflownotification/" + "addapprove";
							// The URL-encoded body is plain ASCII, which keeps writeBytes, which
							// writes only the low byte of each char, lossless.
							String jsonform = URLEncoder.encode(contents.get(i).content, "utf-8");
							URL url = new URL(FormDataUrl);
							HttpURLConnection conn = (HttpURLConnection) url
									.openConnection();
							conn.setDoOutput(true);
							conn.setRequestMethod("POST");
							conn.setRequestProperty("isInternal", "isInternal");
							conn.setRequestProperty("Content-Type", "text/html");
							DataOutputStream out = new DataOutputStream(
									conn.getOutputStream());

							out.writeBytes(jsonform);
							out.flush();
							out.close();
							InputStream is = conn.getInputStream();
							BufferedReader reader = new BufferedReader(
									new InputStreamReader(is));
							StringBuilder sb = new StringBuilder();
							try {
								String line = null;
								while ((line = reader.readLine()) != null) {
									sb.append(line + "\n");
									// The whole body so far is checked after each line, so the row
									// is deleted as soon as any line contains "success".
									if(sb.toString().contains("success")){
										DataDBDao.getInstance(context).deleteFormWorkflowContent(contents.get(i).id);
										
										WorkFlowDao workflowdao = new WorkFlowDao();
										
										JSONObject jsonObject = new JSONObject(contents.get(i).content);
										
										SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
										
										// The local workflow is deleted only when a username is
										// stored. belongs.remove yields null when the content is
										// not in the in-memory map, for example after the process
										// restarts.
										String mLogin = mSettings.getString("account_username", "");
										
										if(!TextUtils.isEmpty(mLogin))
										
										workflowdao.deleteWorkflow(jsonObject.getString("id"), belongs.remove(contents.get(i).content), mLogin);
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
						
						
							}
					}
					
				} catch (Exception e) {
					// Any failure, whether network or JSON, ends this pass; the rows not yet sent
					// wait for the next pass.
					logger.warn(e.getMessage(), e);
				}

				// The wait ends early when startWorker, on a new submission, or stopWorker calls
				// notifyAll.
				try {
					if (!isQuit.get()) {
						synchronized (isQuit) {
							// check again after the check interval
							isQuit.wait(checkInterval);
						}
					}
				} catch (InterruptedException e) {
					logger.warn(e.getMessage(), e);
					// An interrupt during the wait ends the thread.
					break;
				}
			}

			logger.debug(">> exit workerRun thread...");
		}

	};
	
	/**
	 * Only the caller whose compareAndSet moves the state from stopped to running starts a thread.
	 * Every caller notifies, which wakes an idle worker for an immediate pass.
	 */
	public void startWorker() {
		synchronized (isQuit) {
			if (isQuit.compareAndSet(true, false)) {
				// A Thread can be started only once, so a new one is made when the old one has
				// ended.
				if (workerThread == null || !workerThread.isAlive() 
						|| workerThread.isInterrupted()) {
					// create a new worker thread when there is no usable one
					workerThread = new Thread(workerRun);
				}
				
				workerThread.start();
			}
			isQuit.notifyAll();
		}
	}
	
	/**
	 * Sets the flag, wakes the wait and interrupts the thread, so the loop exits after its current
	 * step.
	 */
	public void stopWorker() {
		synchronized (isQuit) {
			isQuit.set(true);
			isQuit.notifyAll();
			if (workerThread != null && workerThread.isAlive()) {
				workerThread.interrupt();
			}
		}
		workerThread = null;
	}
	
	
}
