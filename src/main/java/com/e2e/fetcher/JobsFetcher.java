/*
 * Singleton that loads the job list through OrbeonFormAgent on a background thread and stores it
 * in its JobsDataSink, whose listeners are then notified on that thread. The sink is created once
 * in the constructor and can be swapped with setJobsDataSink. fetch reads whichever sink is set
 * when the task runs.
 */
package com.e2e.fetcher;

import android.content.Context;

import com.e2e.project.e2e.BeemApplication;
import com.e2e.project.e2e.orbeon.OrbeonFormAgent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JobsFetcher implements Fetcher {
    static final Logger logger = LoggerFactory.getLogger(JobsFetcher.class);

    private Context context;
    private JobsDataSink jobsDataSink;

    private static JobsFetcher instance;

    public static JobsFetcher getInstance() {
        if (instance == null) {
            instance = new JobsFetcher();
        }
        return instance;
    }

    private JobsFetcher() {
        this.context = BeemApplication.getInstance().getApplicationContext();
        jobsDataSink = new JobsDataSink();
    }

    public JobsDataSink getJobsDataSink() {
        return jobsDataSink;
    }

    public void setJobsDataSink(JobsDataSink jobsDataSink) {
        this.jobsDataSink = jobsDataSink;
    }

    @Override
    public void fetch() {
        ExecutorService ex = Executors.newSingleThreadExecutor();
        ex.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Unlike the message and workflow fetchers, a null result is still passed to
                    // fill, so listeners may receive null. Exceptions are only logged.
                    jobsDataSink.fill(OrbeonFormAgent.getJobsList(context));
                } catch(Exception e) {
                    logger.error("Failed to fetch", e);
                    e.printStackTrace();
                }
            }
        });
    }
}
