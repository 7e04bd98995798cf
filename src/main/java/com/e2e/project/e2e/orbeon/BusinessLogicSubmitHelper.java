/*
 * Delivers stored business-logic data to the server in the background. submitFormData saves a row
 * holding the content, customer id, service id and token, then starts or wakes the worker. On each
 * pass the worker POSTs every stored row to a path built from that row's ids, sending its token as
 * a header. It deletes the row once the reply contains "success". Passes repeat every
 * checkInterval until stopWorker; isQuit is both the stop flag and the wait monitor.
 */
package com.e2e.project.e2e.orbeon;

import android.content.Context;
import android.content.SharedPreferences;

import com.e2e.project.e2e.BeemApplication;
import com.e2e.project.e2e.orbeon.db.DataDBDao;
import com.e2e.project.e2e.orbeon.module.BusinessLogicContent;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BusinessLogicSubmitHelper {
	
	static final Logger logger = LoggerFactory.getLogger(BusinessLogicSubmitHelper.class);
	
	private static BusinessLogicSubmitHelper instance = null;
	private SharedPreferences preferences;
	private SharedPreferences.Editor edit;
	
	private String FormDataUrl = "";
	
	/**
	 * Milliseconds between passes, unless a notify wakes the worker early.
	 */
	private long checkInterval = 60000;
	private AtomicBoolean isQuit = new AtomicBoolean(true);
	private Thread workerThread = null;
	private Context context;
	
	public static synchronized BusinessLogicSubmitHelper getInstance() {
		if (instance == null) {
			instance = new BusinessLogicSubmitHelper();
		}
		return instance;
		
	}
	
	private BusinessLogicSubmitHelper(){
		
		context = BeemApplication.getInstance().getApplicationContext();
		
	}
	
	/**
	 * The ids and token are stored with the row, so a later retry still uses the values given
	 * here.
	 */
	public void submitFormData(String data, String customerId , String serviceId, String token) {

	
		DataDBDao.getInstance(context).saveBusinesslogic(data, customerId, serviceId, token);
		startWorker();
	}
	
	private Runnable workerRun = new Runnable() {

		@Override
		public void run() {
			
			while (true && !isQuit.get() && !Thread.interrupted()) {
				try {
					// send the stored business logic data
					List<BusinessLogicContent> contents = DataDBDao.getInstance(context).getAllBusinesslogic();
					
					if(contents.size() > 0){
						
							for(int i = 0; i <  contents.size() && !isQuit.get() && !Thread.interrupted(); i ++ ){

							 // Example: customerId "42" and serviceId "7" give a URL ending
							 // "/customer/data/42/7".
							 FormDataUrl = "https://devapi.example:8080/e2e/customer/data/" +  contents.get(i).customerId + "/" +  contents.get(i).serviceId;		
							String jsonform = URLEncoder.encode(contents.get(i).content, "utf-8");
							URL url = new URL(FormDataUrl);
							HttpURLConnection conn = (HttpURLConnection) url
									.openConnection();
							conn.setDoOutput(true);
							conn.setRequestMethod("POST");
							conn.setRequestProperty("Content-Type", "text/html");
							conn.setRequestProperty("token", contents.get(i).token);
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
									// The body so far is checked after each line, so deletion
									// happens as soon as any line contains "success".
									if(sb.toString().contains("success")){
										DataDBDao.getInstance(context).deleteBusinesslogic(contents.get(i).id);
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
					// A failure ends this pass; the rows not yet sent are tried again after the
					// next wait.
					logger.warn(e.getMessage(), e);
				}

				try {
					if (!isQuit.get()) {
						synchronized (isQuit) {
							// check again after the check interval
							isQuit.wait(checkInterval);
						}
					}
				} catch (InterruptedException e) {
					logger.warn(e.getMessage(), e);
					break;
				}
			}

			logger.debug(">> exit workerRun thread...");
		}

	};
	
	public void startWorker() {
		synchronized (isQuit) {
			// Only the caller that moves the state from stopped to running starts a thread, and a
			// finished thread is replaced because a Thread cannot be started twice. Every caller
			// notifies, which wakes an idle worker.
			if (isQuit.compareAndSet(true, false)) {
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
	 * Sets the flag, wakes the wait and interrupts, so the loop exits after its current step.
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
