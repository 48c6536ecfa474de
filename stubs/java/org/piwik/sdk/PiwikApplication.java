/*
 * Stand-in for the Piwik tracking SDK's Application (the SDK is not served by any registry here):
 * a small working replacement that gives the app one Tracker for getTrackerUrl() and getSiteId().
 */
package org.piwik.sdk;

import android.app.Application;

public abstract class PiwikApplication extends Application {
    private Tracker tracker;

    public synchronized Tracker getTracker() {
        if (tracker == null)
            tracker = new Tracker(getTrackerUrl(), getSiteId());
        return tracker;
    }

    public abstract String getTrackerUrl();

    public abstract Integer getSiteId();
}
