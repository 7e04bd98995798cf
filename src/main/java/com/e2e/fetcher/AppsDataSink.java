/*
 * Holds the latest EService list and pushes it to OrbeonFormChangeListener callbacks. fill stores
 * the list and then notifies each registered listener.
 */
package com.e2e.fetcher;

import com.e2e.Entity.EService;
import com.e2e.project.e2e.orbeon.OrbeonFormHelper.OrbeonFormChangeListener;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class AppsDataSink implements DataSink {
    private List<EService> appBeanList;
    /**
     * CopyOnWriteArraySet drops duplicate registrations and iterates over a snapshot, so adding or
     * removing a listener during a replay does not disturb the loop.
     */
    private Set<OrbeonFormChangeListener> listeners = new CopyOnWriteArraySet<>();

    public void fill(List<EService> appBeanList) {
        this.appBeanList = appBeanList;
        replayAll();
    }

    private void replayAll() {
        for(OrbeonFormChangeListener listener : listeners) {
            listener.onOrbeonFormChange(appBeanList);
        }
    }

    public void registerListener(OrbeonFormChangeListener listener) {
        listeners.add(listener);
    }

    public void registerListener(OrbeonFormChangeListener listener, boolean replay) {
        listeners.add(listener);
        if(replay) {
            // This notifies every registered listener, not only the new one, and passes null if
            // fill has not run yet.
            replayAll();
        }
    }

    public void unregisterListener(OrbeonFormChangeListener listener) {
        listeners.remove(listener);
    }

    public List<EService> getAppBeanList() {
        return appBeanList;
    }

    public void setAppBeanList(List<EService> appBeanList) {
        // Stores the list without notifying listeners.
        this.appBeanList = appBeanList;
    }
}
