/*
 * Singleton that refreshes pending workflows in two steps on a background thread. It calls
 * NetUtils.getPendingWorkflow, waits, then reads WorkflowHelper's applicants bean into its
 * PendingWorkflowDataSink. The sink is refilled and its listeners are notified even if that bean
 * is null. Errors are logged and otherwise ignored.
 */
package com.e2e.fetcher;

import android.content.Context;

import com.e2e.net.NetUtils;
import com.e2e.project.e2e.BeemApplication;
import com.e2e.project.e2e.orbeon.WorkflowHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PendingWorkflowFetcher implements Fetcher {
    static final Logger logger = LoggerFactory.getLogger(PendingWorkflowFetcher.class);

    private Context context;

    private PendingWorkflowDataSink workflowDataSink;

    private static PendingWorkflowFetcher instance;

    public static PendingWorkflowFetcher getInstance() {
        if (instance == null) {
            instance = new PendingWorkflowFetcher();
        }
        return instance;
    }

    private PendingWorkflowFetcher() {
        this.context = BeemApplication.getInstance().getApplicationContext();
        workflowDataSink = new PendingWorkflowDataSink();
    }

    public PendingWorkflowDataSink getPendingWorkflowDataSink() {
        return this.workflowDataSink;
    }

    public void setWorkflowDataSink(final PendingWorkflowDataSink workDataSink) {
        this.workflowDataSink = workDataSink;
    }

    @Override
    public void fetch() {
        ExecutorService ex = Executors.newSingleThreadExecutor();
        ex.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    NetUtils.getPendingWorkflow();
                    try {
                        // This is a fixed 10000 ms pause between the request and the read. The
                        // fill picks up whatever WorkflowHelper holds at that moment, and nothing
                        // else here orders the two steps.
                        Thread.currentThread().sleep(10000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    workflowDataSink.fill(WorkflowHelper.getInstance().getWorkflowAppsApplicants());
                } catch (Exception e) {
                    logger.error("Failed to fetch", e);
                }
            }
        });
    }
}
