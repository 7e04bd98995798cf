// Stand-in for Google Analytics: a tracker that accepts the app's calls and sends nothing.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void enableExceptionReporting(boolean enable) {
    }

    public void enableAutoActivityTracking(boolean enabled) {
    }

    public void setScreenName(String screenName) {
    }

    /**
     * Drops the hit, where Google Analytics would queue and dispatch it.
     */
    public void send(Map<String, String> params) {
    }
}
