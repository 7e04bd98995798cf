/*
 * Keeps the latest JobsBean and forwards it to JobsChangeListener callbacks; fill replaces the
 * bean and notifies every registered listener.
 */
package com.e2e.fetcher;

import com.e2e.project.e2e.orbeon.module.JobsBean;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class JobsDataSink implements DataSink {
    private JobsBean jobsBean;

    /**
     * Snapshot iteration lets a listener unregister during its callback without breaking the loop,
     * and a duplicate registration is stored once.
     */
    private Set<JobsChangeListener> listeners = new CopyOnWriteArraySet<>();

    public JobsBean getJobsBean() {
        return jobsBean;
    }

    public void fill(JobsBean jobsBean) {
        this.jobsBean = jobsBean;
        replayAll();
    }

    /**
     * This is public so callers can push the current bean again; listeners receive null until the
     * first fill.
     */
    public void replayAll() {
        for(JobsChangeListener listener : listeners) {
            listener.onJobsChange(jobsBean);
        }
    }

    public void registerListener(JobsChangeListener listener) {
        listeners.add(listener);
    }

    public void registerListener(JobsChangeListener listener, boolean replay) {
        listeners.add(listener);
        if(replay) {
            replayAll();
        }
    }

    public void unregisterListener(JobsChangeListener listener) {
        listeners.remove(listener);
    }

    public interface JobsChangeListener {
        void onJobsChange(JobsBean bean);
    }
}
