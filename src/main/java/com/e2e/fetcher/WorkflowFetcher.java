/*
 * Singleton that loads the workflow app list over HTTP on a background thread and stores it in its
 * WorkflowDataSink, notifying that sink's listeners. It keeps one HTTP client across fetches and
 * sets a default workflow base URL before the request when none is set. A null response leaves the
 * previous bean in place.
 */
package com.e2e.fetcher;

import android.content.Context;
import android.text.TextUtils;

import com.e2e.project.e2e.BeemApplication;
import com.e2e.project.e2e.orbeon.OrbeonFormAgent;
import com.e2e.project.e2e.orbeon.module.WorkflowAppBean;
import com.e2e.project.e2e.ui.http.MyHttpClientImpl;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WorkflowFetcher implements Fetcher {
    static final Logger logger = LoggerFactory.getLogger(WorkflowFetcher.class);

    private MyHttpClientImpl myHttpClientImpl = null;
    private Context context;
    private WorkflowDataSink workflowDataSink;

    private static WorkflowFetcher instance;

    public static WorkflowFetcher getInstance() {
        if (instance == null) {
            instance = new WorkflowFetcher();
        }
        return instance;
    }

    private WorkflowFetcher() {
        this.context = BeemApplication.getInstance().getApplicationContext();
        workflowDataSink = new WorkflowDataSink();
    }

    public WorkflowDataSink getWorkflowDataSink() {
        return workflowDataSink;
    }

    public void setWorkflowDataSink(WorkflowDataSink workDataSink) {
        this.workflowDataSink = workDataSink;
    }

    @Override
    public void fetch() {
        ExecutorService ex = Executors.newSingleThreadExecutor();
        ex.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The client is created on the first run and reused by later fetches through
                    // this field.
                    if (myHttpClientImpl == null) {
                        myHttpClientImpl = new MyHttpClientImpl(MyHttpClientImpl.CONNECT_TIMEOUT, MyHttpClientImpl.SOCKET_TIMEOUT);
                    }
                    // OrbeonFormAgent.WorkflowBaseUrl is a static field shared with other callers,
                    // so once this default is applied it stays set after the fetch.
                    if (TextUtils.isEmpty(OrbeonFormAgent.WorkflowBaseUrl)) {
                        OrbeonFormAgent.WorkflowBaseUrl = "https://prod01.backend.example:8080/prod//v1/workflownotification/getworkflows/";
                    }
                    WorkflowAppBean bean = OrbeonFormAgent.getWorkflowAppList(myHttpClientImpl, context);
                    if (bean != null) {
                        workflowDataSink.fill(bean);
                    }
                } catch (Exception e) {
                    // Failures are only printed as a stack trace and are not sent to the class
                    // logger.
                    e.printStackTrace();
                }
            }
        });
    }
}
